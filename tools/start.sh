#!/usr/bin/env bash
# The start: builds what is needed, starts the backend stand-in (stubs/backend) on 127.0.0.1:$PORT (8080),
# then runs the app under Robolectric from the manifest's launcher (src/test/kotlin/.../StartApp.kt) with the
# app's host setting pointed at the stand-in. Each screen it reaches is printed as a view tree and written as
# a PNG into the folder given (default: start-out/). The backend stops when the run ends.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
out=$(realpath -m "${1:-start-out}")
mvn -B -q -f stubs/backend/pom.xml compile
mvn -B -q -f stubs/backend/pom.xml exec:java -Dexec.mainClass=stubs.backend.BackendServer -Dexec.args="$port" &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
  (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break
  sleep 1
done
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.host="http://127.0.0.1:$port/" -Dstart.out="$out"
echo "screens written to $out"
