#!/usr/bin/env bash
# Installs what the build needs and a clean machine lacks: Debian's aapt and the framework
# resources it links against, and the hosts line that points the channel API's host name at the
# API stand-in on this machine (stubs/api, started by the tests and the start).
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
if ! grep -qE '^127\.0\.0\.1[[:space:]]+sandbox\.tvchannel\.example' /etc/hosts; then
  echo '127.0.0.1 sandbox.tvchannel.example' >> /etc/hosts
fi
