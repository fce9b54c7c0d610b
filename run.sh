#!/bin/sh
# Starts the audit analyzer from target/runtime (built by 'mvn package').
# JVM options via JAVA_OPTS, e.g. JAVA_OPTS="-Danalyzer.server.port=5433" ./run.sh
cd "$(dirname "$0")/target/runtime" || exit 1
exec java -Dosgi.framework="file:$PWD/$(ls plugins/org.eclipse.osgi-*.jar)" $JAVA_OPTS \
  -jar plugins/org.eclipse.equinox.launcher-*.jar \
  -configuration configuration -data workspace -consoleLog -nosplash "$@"
