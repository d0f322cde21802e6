#!/usr/bin/env bash
# Installs the Debian tools the build needs (aapt 1 from Android 10, framework-res.apk for -I).
set -euo pipefail
[ "$(id -u)" = 0 ] || SUDO=sudo
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  ${SUDO:-} apt-get update -qq
  ${SUDO:-} apt-get install -y -qq --no-install-recommends aapt android-framework-res >/dev/null
fi
aapt version
