#!/usr/bin/env bash
# Builds the stubs and the plug-in (no tests) and starts the IDE on a workspace folder.
# Usage: start.sh WORKSPACE [-Dname=value ...]   (the further arguments go to the IDE's JVM, which runs
# in the current folder: relative paths in them are taken from there)
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 WORKSPACE [-Dname=value ...]" >&2; exit 2; }
root="$(cd "$(dirname "$0")" && pwd)"
# -Dmaven.jar.forceCreation: a changed MANIFEST.MF alone rebuilds the jar
mvn -B -q install -f "$root/stubs/pom.xml" -Dmaven.jar.forceCreation
mvn -B -q install -f "$root/pom.xml" -Dmaven.test.skip=true -Dmaven.jar.forceCreation
mvn -B -q package -f "$root/stubs/host/pom.xml" -Dmaven.jar.forceCreation
"$root/ide/assemble.sh"
exec "$root/ide/run.sh" "$@"
