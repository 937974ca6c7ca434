#!/bin/sh
# One command on a clean checkout: installs aapt, Debian's framework-res.apk and unzip when
# missing, then builds and runs all tests. Extra arguments go to mvn.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null ||
   [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq aapt android-framework-res unzip >/dev/null ||
    { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
fi
exec mvn -B -ntp test "$@"
