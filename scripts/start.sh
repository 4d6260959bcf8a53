#!/usr/bin/env bash
# Starts the app: builds it, then runs it under Robolectric (its host here) from its launcher, or from the
# activity given first (e.g. .ui.navigation.NavigationActivity, extras as key=value), against the server
# stand-in; prints the texts on screen and saves target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  ru.quavinia.android.StartApp "$@"
