#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in server and walks it from the country list
# to the home screen; arguments are drawer pages to open after that, e.g. tools/start.sh News "TV Shows".
cd "$(dirname "$0")/.." || exit 1
mvn -B -q -DskipTests test-compile || exit 1
export APP_TOUR_PAGES="$(IFS=,; echo "$*")"
exec mvn -B -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-classpath %classpath start.StartApp"
