#!/usr/bin/env bash
# Builds the stubs, the plug-in and the stand-in host contributions (stubs/host), then runs the JUnit 5 tests (src/test/java) inside the started IDE:
# target/test-classes become the fragment com._1c.g5.v8.dt.debug.ui.tests, whose TestRunner runs them
# on the UI thread and writes target/test-result.txt and the JUnit XML report in target/surefire-reports.
# Exits non-zero when a test failed or none ran.
# TEST_TIMEOUT (seconds, default 900) bounds the IDE's run.
set -euo pipefail
cd "$(dirname "$0")"
# -Dmaven.jar.forceCreation: a changed MANIFEST.MF alone rebuilds the jar
mvn -B install -f stubs/pom.xml -Dmaven.jar.forceCreation
mvn -B install -Dmaven.jar.forceCreation
mvn -B package -f stubs/host/pom.xml -Dmaven.jar.forceCreation
ide/assemble.sh --tests

result=target/test-result.txt log=target/test-ide.log
rm -rf "$result" target/test-workspace target/surefire-reports
setsid ide/run.sh target/test-workspace -Dtests.result="$PWD/$result" > "$log" 2>&1 &
ide=$! waited=0
tail -n +1 -f --pid=$ide "$log" &
# the IDE closes itself after the tests; stop it early when the plug-in or the fragment did not resolve
unresolved="^Bundle com\._1c\.g5\.v8\.dt\.debug\.ui(\.tests)? did not resolve"
while kill -0 $ide 2>/dev/null; do
    if grep -qE "$unresolved" "$log" || ((waited++ >= ${TEST_TIMEOUT:-900})); then
        echo "build.sh: stopping the IDE after ${waited} s"; kill -- -$ide || true; break
    fi
    sleep 1
done
wait $ide || true
wait # for tail

if [ ! -s "$result" ]; then
    echo "build.sh: the IDE did not run the tests (see $log)"
    grep -A3 -E "$unresolved" "$log" || true
    exit 1
fi
echo "tests: $(cat "$result")"
read -r passed _ failed _ < "$result"
[ "$passed$failed" != 00 ] || { echo "build.sh: no test ran"; exit 1; }
[ "$failed" = 0 ]
