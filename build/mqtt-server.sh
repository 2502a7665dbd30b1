#!/usr/bin/env bash
# Local MQTT broker (Debian's mosquitto) for the push code: 127.0.0.1:$MQTT_PORT (default 1888,
# one of the broker ports PushService picks by user id), anonymous, no persistence, data under
# target/mqtt. Installs mosquitto with apt when it is missing, without starting its system service.
#   build/mqtt-server.sh start   start it (no-op when it already answers)
#   build/mqtt-server.sh stop    stop it
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"
PORT="${MQTT_PORT:-1888}"
RUN_DIR="$ROOT/target/mqtt"
CFG="$RUN_DIR/mosquitto.conf"

install() {
  if ! command -v mosquitto >/dev/null && [ ! -x /usr/sbin/mosquitto ]; then
    sudo_cmd=""; [ "$(id -u)" -ne 0 ] && sudo_cmd=sudo
    # policy-rc.d keeps apt from starting the system-wide mosquitto service.
    if [ ! -e /usr/sbin/policy-rc.d ]; then
      printf '#!/bin/sh\nexit 101\n' | $sudo_cmd tee /usr/sbin/policy-rc.d >/dev/null
      $sudo_cmd chmod +x /usr/sbin/policy-rc.d
      made_policy=1
    fi
    $sudo_cmd apt-get update -qq
    DEBIAN_FRONTEND=noninteractive $sudo_cmd apt-get install -y -qq mosquitto >/dev/null
    if [ -n "${made_policy:-}" ]; then $sudo_cmd rm -f /usr/sbin/policy-rc.d; fi
  fi
}

configure() {
  mkdir -p "$RUN_DIR"
  cat > "$CFG" <<CONF
listener $PORT 127.0.0.1
allow_anonymous true
persistence false
log_dest stdout
CONF
}

answers() {
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null
}

case "${1:-}" in
  start)
    if answers; then echo "mqtt broker already answers on 127.0.0.1:$PORT"; exit 0; fi
    install
    configure
    mosquitto_bin=$(command -v mosquitto || echo /usr/sbin/mosquitto)
    nohup "$mosquitto_bin" -c "$CFG" > "$RUN_DIR/stdout.log" 2>&1 &
    echo $! > "$RUN_DIR/server.pid"
    for _ in $(seq 1 100); do
      if answers; then echo "mqtt broker up on 127.0.0.1:$PORT"; exit 0; fi
      if ! kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then break; fi
      sleep 0.1
    done
    echo "mqtt broker did not start:" >&2
    cat "$RUN_DIR/stdout.log" >&2 2>/dev/null || true
    exit 1
    ;;
  stop)
    if [ -f "$RUN_DIR/server.pid" ]; then
      kill "$(cat "$RUN_DIR/server.pid")" 2>/dev/null || true
      rm -f "$RUN_DIR/server.pid"
    fi
    ;;
  *)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
