#!/bin/bash
# Starts Tetris Revolution in MicroEmulator's window (240x320), straight into the MIDlet, with the JAD's properties.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/phone.cp
exec java -cp "target/classes:$(cat target/phone.cp)" org.microemu.app.Main \
  --resizableDevice 240 320 --propertiesjad tetrisrevolution.jad tetrisrevolution
