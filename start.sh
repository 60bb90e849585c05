#!/usr/bin/env bash
# Builds the program, starts the web API stand-in (stubs/standin) on a free port and then
# MicroEmulator with the MIDlet, its HTTP pointed at the stand-in through the proxy settings.
# Needs a display (e.g. Xvfb: DISPLAY=:99). Files of the phone go to ~/.microemulator.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
LOG=target/standin.log
java -cp "$CP" standin.WebApiServer 0 > "$LOG" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do PORT=$(sed -n 's/^PORT //p' "$LOG"); [ -n "$PORT" ] && break; sleep 0.1; done
echo "web API stand-in on port $PORT"
java -Dmicroedition.locale=en -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
  org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem app.main.Mystiq "$@"
