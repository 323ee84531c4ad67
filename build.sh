#!/usr/bin/env bash
# One command: installs Debian's aapt, the API 29 framework-res and unzip when missing, then builds and runs the tests.
# Extra arguments go to Maven: `bash build.sh -Dtest=AppStart` starts the app against the stand-in server instead.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res unzip
fi
exec mvn -B test "$@"
