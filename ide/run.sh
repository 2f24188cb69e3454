#!/usr/bin/env bash
# Starts the IDE laid out in target/ide (see assemble.sh) on the workspace folder $1; the further
# arguments (e.g. -Dname=value) go to the JVM. Under Xvfb when DISPLAY is unset. Ends with the IDE.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)" ide="$(cd "$(dirname "$0")/.." && pwd)/target/ide"
mkdir -p "$1"; ws="$(cd "$1" && pwd)"; shift
# org.eclipse.core.runtime.adaptor.EclipseStarter, through Launcher.java so that the JVM ends with the IDE
cmd=(java "$@" -cp "$(ls "$ide"/plugins/org.eclipse.osgi-[0-9]*.jar)" "$here/Launcher.java"
     -configuration "$ide/configuration" -data "$ws" -consoleLog)
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}"
else
    exec "${cmd[@]}"
fi
