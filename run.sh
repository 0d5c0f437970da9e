#!/usr/bin/env bash
# Installs what the build needs from Debian (aapt, framework-res.apk), then builds from a clean
# target and runs the tests. Extra arguments go to Maven: bash run.sh -Dtest=AppStart starts the app.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mvn -B clean test "$@"
