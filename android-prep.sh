#!/bin/sh
# Called by Maven (generate-sources) after dependency:copy-dependencies has put the AARs into
# target/aar/compile. Unzips each AAR's classes.jar into target/classes, then runs Debian's aapt
# over src/main/res plus every AAR's res/ to write R.java for the app and each AAR package, and
# target/resources.ap_ (resources and assets) for Robolectric.
set -e
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $fw ] ||
  { echo "missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
res="-S src/main/res" pkgs=""
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/compile/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -q $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw $res -A src/main/assets \
  -J target/generated-sources/r --extra-packages $pkgs -F target/resources.ap_
