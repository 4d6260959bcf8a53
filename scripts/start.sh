#!/usr/bin/env bash
# Starts the app: builds it, then runs it under Robolectric (its host here) from its launcher, or from the
# activity given first (e.g. .ui.navigation.NavigationActivity, extras as key=value), against the server
# stand-in; prints the texts on screen and saves target/screenshot.png. Arguments -Dkey=value go to the
# JVM: a remote-config key set so is the value the config service would deliver (e.g. -Dreview_enabled=true).
# Spinners report a selection on layout, as on a device (robolectric.useRealSpinnerSelection).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
props=() args=()
for a in "$@"; do case "$a" in -D*) props+=("$a") ;; *) args+=("$a") ;; esac; done
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.useRealSpinnerSelection=true "${props[@]}" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  ru.quavinia.android.StartApp "${args[@]}"
