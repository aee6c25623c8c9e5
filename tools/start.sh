#!/usr/bin/env bash
# The start command: builds if needed, then starts the stand-in API server and the app's launcher
# activity under Robolectric (PicoPico as the application) and writes a PNG of the screen.
#   tools/start.sh [out.png] [millis to run before the picture]
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/test-classes/net/oblelix/Screenshot.class ] || mvn -q test-compile
exec java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  net.oblelix.Screenshot "${1:-target/screenshot.png}" "${2:-1000}"
