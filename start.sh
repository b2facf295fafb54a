#!/usr/bin/env bash
# Starts the stand-in servers and the app (Robolectric), prints each screen; steps as arguments:
#   ./start.sh "tap:agree" "tap:accept" "type:login=900000001" back sync "menu:Log out"
cd "$(dirname "$0")"
steps=$(printf '%s;' "$@")
exec mvn -q ${MVN_FLAGS:-} -Dbuild.dir="${BUILD_DIR:-target}" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" -DtrimStackTrace=false
