#!/usr/bin/env bash
# The start: builds the app, starts the backend replacement (stubs/server) on 127.0.0.1, and runs
# the app under Robolectric from its launcher activity (src/test/java/com/cyrenex/app/StartApp.java),
# printing the screen's texts and writing target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8080}
bash build/prepare.sh
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
java -cp "target/classes:$(cat target/classpath.txt)" stubs.server.BackendServer "$PORT" > target/backend.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
mvn -q -B surefire:test -Dtest=StartApp -DtrimStackTrace=false -Dapp.server=http://127.0.0.1:$PORT \
  -Dsurefire.useFile=false
