#!/usr/bin/env bash
# Starts the stand-in servers and the app (Robolectric), prints each screen; steps as arguments:
#   ./start.sh tap:English tap:agree tap:accept tap:intro_tx_skip tap:login_form_continue_as_guest
# The whole Maven output is kept in $BUILD_DIR/start.log.
cd "$(dirname "$0")"
steps=$(printf '%s;' "$@")
dir="${BUILD_DIR:-target}"
mkdir -p "$dir"
mvn -q ${MVN_FLAGS:-} -Dbuild.dir="$dir" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsteps="$steps" -DtrimStackTrace=false > "$dir/start.log" 2>&1
rc=$?
grep -E '^(>>> |== |  [[(]|  toast|\[[a-z][a-z0-9 ]*[]:])' "$dir/start.log"
if [ $rc -ne 0 ]; then
  echo "--- the start failed; from $dir/start.log:"
  grep -A12 -E '<<< (ERROR|FAILURE)!' "$dir/start.log" | head -40
fi
exit $rc
