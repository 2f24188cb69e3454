#!/usr/bin/env bash
# Lays out the IDE in target/ide from what the build made: plugins/ holds the root pom's runtime jars
# (plain jars wrapped as bundles), the plug-in, the stubs bundle and the stand-in host contributions;
# configuration/config.ini starts them.
# With --tests it adds the JUnit bundles and the test fragment (target/*-tests.jar).
set -euo pipefail
cd "$(dirname "$0")/.."
ide=target/ide plugins=target/ide/plugins deps=target/ide-deps tools=target/ide-tools
scope=runtime; [ "${1:-}" = --tests ] && scope=test
rm -rf "$ide" "$deps"; mkdir -p "$plugins" "$ide/configuration" "$tools"
mvn -B -q dependency:copy-dependencies -DincludeScope=$scope -DoutputDirectory=$deps
javac -d $tools ide/Wrap.java

wrap() { # artifactId symbolic-name bundle-version [package-version]
    local jar; jar=$(ls $deps/$1-[0-9]*.jar)
    java -cp $tools Wrap "$jar" "$plugins/$2-$3.jar" "$2" "$3" ${4:-} && rm "$jar"
}
# symbolic names as the requirers ask for them (org.eclipse.e4.ui.css.core: org.apache.batik.css;
# org.eclipse.xtext: org.antlr.runtime [3.2.0,3.2.1); org.eclipse.e4.emf.xpath: org.apache.commons.jxpath)
wrap batik-css org.apache.batik.css 1.17.0
wrap batik-util org.apache.batik.util 1.17.0
wrap batik-constants org.apache.batik.constants 1.17.0
wrap batik-i18n org.apache.batik.i18n 1.17.0
wrap xmlgraphics-commons org.apache.xmlgraphics 2.9.0
wrap commons-logging org.apache.commons.logging 1.0.4
wrap xml-apis-ext org.w3c.css.sac 1.3.4 1.3.0
wrap antlr-runtime org.antlr.runtime 3.2.0
wrap aopalliance org.aopalliance 1.0.0  # com.google.inject imports org.aopalliance.intercept
# commons-jxpath has headers, but imports servlet, jdom and beanutils packages as mandatory
wrap commons-jxpath org.apache.commons.jxpath 1.3.0

# the rest are bundles, but for a few plain jars that nothing needs (e.g. batik-shared-resources, no classes)
for jar in $(java -cp $tools Wrap --plain $deps/*.jar); do echo "left out (not a bundle): ${jar##*/}"; rm "$jar"; done
mv $deps/*.jar $plugins/
cp target/com._1c.g5.v8.dt.debug.ui-1.0.0.jar stubs/host/target/com._1c.g5.v8.dt.stubs.host-1.0.0.jar $plugins/
[ $scope = test ] && cp target/com._1c.g5.v8.dt.debug.ui-1.0.0-tests.jar $plugins/

# every bundle installed from its place (relative to the framework jar); the core ones started early
bundles=$(cd $plugins && ls *.jar | grep -v '^org\.eclipse\.osgi-[0-9]' | sed -E \
    -e 's/^(org\.eclipse\.equinox\.common|org\.apache\.felix\.scr|org\.eclipse\.equinox\.event)-[0-9].*/&@2:start/' \
    -e 's/^org\.eclipse\.core\.runtime-[0-9].*/&@start/' | paste -sd, -)
cat > $ide/configuration/config.ini <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.clean=true
eclipse.application=org.eclipse.ui.ide.workbench
EOF
echo "IDE assembled in $ide: $(ls $plugins | wc -l) bundles"
