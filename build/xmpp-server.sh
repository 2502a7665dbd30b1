#!/usr/bin/env bash
# Local XMPP server (prosody) for the chat code: 127.0.0.1:$XMPP_PORT, domain $XMPP_DOMAIN,
# data under target/xmpp. Installs prosody with apt when it is missing.
#   build/xmpp-server.sh start               start it with empty data (no accounts, rosters, rooms or
#                                            offline messages of an earlier run); no-op when it already answers
#   build/xmpp-server.sh stop                stop it
#   build/xmpp-server.sh adduser USER PASS   create an account (the server may be up or down)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"
PORT="${XMPP_PORT:-25222}"
DOMAIN="${XMPP_DOMAIN:-chatcn.travelsvc-alt.example}"
CONF_DIR="$ROOT/src/test/resources/xmpp"
RUN_DIR="$ROOT/target/xmpp"
CFG="$RUN_DIR/prosody.cfg.lua"

install() {
  if ! command -v prosody >/dev/null; then
    sudo_cmd=""; [ "$(id -u)" -ne 0 ] && sudo_cmd=sudo
    # policy-rc.d keeps apt from starting the system-wide prosody service.
    if [ ! -e /usr/sbin/policy-rc.d ]; then
      printf '#!/bin/sh\nexit 101\n' | $sudo_cmd tee /usr/sbin/policy-rc.d >/dev/null
      $sudo_cmd chmod +x /usr/sbin/policy-rc.d
      made_policy=1
    fi
    $sudo_cmd apt-get update -qq
    DEBIAN_FRONTEND=noninteractive $sudo_cmd apt-get install -y -qq prosody >/dev/null
    if [ -n "${made_policy:-}" ]; then $sudo_cmd rm -f /usr/sbin/policy-rc.d; fi
  fi
}

configure() {
  mkdir -p "$RUN_DIR/data"
  sed -e "s|@RUN_DIR@|$RUN_DIR|g" -e "s|@CONF_DIR@|$CONF_DIR|g" -e "s|@PORT@|$PORT|g" -e "s|@DOMAIN@|$DOMAIN|g" \
    "$CONF_DIR/prosody.cfg.lua" > "$CFG"
}

answers() {
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null
}

case "${1:-}" in
  start)
    if answers; then echo "xmpp server already answers on 127.0.0.1:$PORT"; exit 0; fi
    install
    rm -rf "$RUN_DIR/data"
    configure
    nohup prosody --config "$CFG" -F > "$RUN_DIR/stdout.log" 2>&1 &
    echo $! > "$RUN_DIR/server.pid"
    for _ in $(seq 1 100); do
      if answers; then echo "xmpp server up on 127.0.0.1:$PORT (domain $DOMAIN)"; exit 0; fi
      if ! kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then break; fi
      sleep 0.1
    done
    echo "xmpp server did not start:" >&2
    cat "$RUN_DIR/stdout.log" "$RUN_DIR/prosody.log" >&2 2>/dev/null || true
    exit 1
    ;;
  stop)
    if [ -f "$RUN_DIR/server.pid" ]; then
      kill "$(cat "$RUN_DIR/server.pid")" 2>/dev/null || true
      rm -f "$RUN_DIR/server.pid"
    fi
    ;;
  adduser)
    [ $# -eq 3 ] || { echo "usage: $0 adduser USER PASS" >&2; exit 2; }
    install
    configure
    prosodyctl --config "$CFG" register "$2" "$DOMAIN" "$3"
    ;;
  *)
    echo "usage: $0 start|stop|adduser USER PASS" >&2
    exit 2
    ;;
esac
