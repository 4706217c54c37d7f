#!/usr/bin/env bash
# Starts MQQReader in MicroEmulator's window (240x320 resizable device, JSR-75 file system on).
# Usage: ./run.sh [CARD]   CARD: the folder that stands for the phone's file system; each of its
# sub-folders is one root (file:///c/, file:///e/ ...). Default: ./phone (made with c/ and e/).
# Under no display, run it under Xvfb: xvfb-run -s "-screen 0 800x600x24" ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
card=$(realpath -m "${1:-phone}")
mkdir -p "$card/c" "$card/e"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/run-cp.txt
home=target/phone-home
mkdir -p "$home/.microemulator"
ln -sfn "$card" "$home/.microemulator/filesystem"
exec java -Duser.home="$(realpath "$home")" -cp "target/classes:$(cat target/run-cp.txt)" \
  org.microemu.app.Main --resizableDevice 240 320 --rms file \
  --impl org.microemu.cldc.file.FileSystem com.tencent.mqqreader.MQQReader
