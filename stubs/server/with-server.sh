#!/usr/bin/env bash
# Runs a command (from the repo root) with the stub data server up on 127.0.0.1, and stops the server after.
# DATA_FILE picks another data file for the server.
set -u
cd "$(dirname "$0")/../.."
mkdir -p target
java stubs/server/DataServer.java "${DATA_FILE:-stubs/server/jiangsu.txt}" > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 600); do
	grep -q "listening" target/server.log && break
	kill -0 $server 2>/dev/null || { cat target/server.log; exit 1; }
	sleep 0.1
done
"$@"
