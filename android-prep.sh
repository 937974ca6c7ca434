#!/bin/sh
# Called by Maven (generate-sources) after dependency:copy-dependencies has put the AARs into
# target/aar/compile, target/aar/runtime and target/aar/test. Unzips each AAR's classes.jar into
# target/classes (test AARs such as androidx.test:monitor into target/test-classes), then runs
# Debian's aapt over src/main/res plus every compile AAR's res/ to write R.java for the app and
# each AAR package, and target/resources.ap_ (resources and assets) for Robolectric.
set -e
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $fw ] ||
  { echo "missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
res="-S src/main/res" pkgs=""
for scope in compile runtime test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  mkdir -p $out
  for aar in target/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf $d && unzip -q $aar -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
    [ $scope = compile ] || continue
    [ -d $d/res ] && res="$res -S $d/res"
    [ -s $d/R.txt ] && pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw $res -A src/main/assets \
  -J target/generated-sources/r --extra-packages $pkgs -F target/resources.ap_
