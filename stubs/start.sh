#!/usr/bin/env bash
# Starts the launcher together with its stand-ins from stubs/: the update host (which serves the
# game stand-in) on port 8471 and the sign-in host on port 8472, and points the launcher at them.
# The stand-ins stop when the launcher closes. Profile name: SOMMERCLIENT_PROFILE (default Spiller).
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests package
mkdir -p target/stubs
javac -nowarn -d target/stubs -cp target/classes stubs/*.java
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp target/stubs:target/classes stubs.UpdateHost 8471 &
java -cp target/stubs:target/classes stubs.AuthHost 8472 "${SOMMERCLIENT_PROFILE:-Spiller}" &
java -Dsommerclient.manifestUrl=http://localhost:8471/manifest.json -Dsommerclient.authUrl=http://localhost:8472 \
    -jar target/sommerclient-launcher.jar
