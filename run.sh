#!/usr/bin/env bash
# Starts the book-store stand-in (stubs/bookstore) and the MIDlet in MicroEmulator's window
# (240x320 resizable device, JSR-75 file system on), the emulator's HTTP going through the
# stand-in as its proxy, so no request leaves this machine.
# Usage: ./run.sh [CARD]   CARD: the folder that stands for the phone's file system; each of its
# sub-folders is one root (file:///c/, file:///e/ ...). Default: ./phone (made with c/ and e/).
# PORT (default 8631) is the stand-in's port. With no display: xvfb-run -s "-screen 0 800x600x24" ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
card=$(realpath -m "${1:-phone}")
port=${PORT:-8631}
mkdir -p "$card/c" "$card/e"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/run-cp.txt
java -Dbookstore.delay=200 stubs/bookstore/BookStoreServer.java "$port" > target/bookstore.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
home=target/phone-home
mkdir -p "$home/.microemulator"
ln -sfn "$card" "$home/.microemulator/filesystem"
java -Duser.home="$(realpath "$home")" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp "target/classes:$(cat target/run-cp.txt)" \
  org.microemu.app.Main --resizableDevice 240 320 --rms file \
  --impl org.microemu.cldc.file.FileSystem com.tencent.mqqreader.MQQReader
