#!/usr/bin/env bash
# Local S3 server (Adobe's S3Mock, the executable jar from Maven Central) for the app's uploads:
# 127.0.0.1:$S3_PORT (default 29090), path-style, with the app's buckets, data under target/s3.
# Maven fetches the jar when it is missing; Java 17 runs it.
# Test classes run in parallel and share it: each start is one more user, each stop one less,
# and the last stop ends it.
#   build/s3-server.sh start   start it with empty buckets, or count one more user when it answers
#   build/s3-server.sh stop    one user less; the last one stops it
#   build/s3-server.sh install fetch the jar when it is missing (.ci/run)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"
PORT="${S3_PORT:-29090}"
VERSION=4.11.0
RUN_DIR="$ROOT/target/s3"
JAR="$RUN_DIR/s3mock-$VERSION-exec.jar"
# the buckets CommonAmazonS3Util writes to
BUCKETS=resource.storage.example,resourceeu.storage.example,newresource.storage.example,newresourceeu.storage.example

install() {
  if [ ! -f "$JAR" ]; then
    mvn -B -q dependency:copy -Dartifact=com.adobe.testing:s3mock:$VERSION:jar:exec -DoutputDirectory="$RUN_DIR"
  fi
}

answers() {
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null
}

mkdir -p "$RUN_DIR"
exec 9>"$RUN_DIR/lock"
flock 9
users=$(cat "$RUN_DIR/users" 2>/dev/null || echo 0)

case "${1:-}" in
  start)
    if answers; then echo $((users + 1)) > "$RUN_DIR/users"; echo "s3 server already answers on 127.0.0.1:$PORT"; exit 0; fi
    install
    rm -rf "$RUN_DIR/data"
    mkdir -p "$RUN_DIR/data"
    # S3Mock's own plain-HTTP connector has no address setting, so the server's main connector
    # serves plain HTTP on 127.0.0.1:$PORT and that extra one takes a free port of its own.
    nohup java -Xmx256m -jar "$JAR" --server.ssl.enabled=false --server.address=127.0.0.1 --server.port="$PORT" \
      --com.adobe.testing.s3mock.httpPort=0 --com.adobe.testing.s3mock.store.root="$RUN_DIR/data" \
      --com.adobe.testing.s3mock.store.initialBuckets="$BUCKETS" > "$RUN_DIR/stdout.log" 2>&1 9>&- &
    echo $! > "$RUN_DIR/server.pid"
    for _ in $(seq 1 300); do
      if answers; then echo 1 > "$RUN_DIR/users"; echo "s3 server up on 127.0.0.1:$PORT"; exit 0; fi
      if ! kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then break; fi
      sleep 0.1
    done
    echo "s3 server did not start:" >&2
    cat "$RUN_DIR/stdout.log" >&2 2>/dev/null || true
    exit 1
    ;;
  stop)
    if [ "$users" -gt 1 ]; then echo $((users - 1)) > "$RUN_DIR/users"; exit 0; fi
    rm -f "$RUN_DIR/users"
    if [ -f "$RUN_DIR/server.pid" ]; then
      pid="$(cat "$RUN_DIR/server.pid")"
      kill "$pid" 2>/dev/null || true
      # gone before the next start looks for it
      for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
      rm -f "$RUN_DIR/server.pid"
    fi
    ;;
  install)
    install
    ;;
  *)
    echo "usage: $0 start|stop|install" >&2
    exit 2
    ;;
esac
