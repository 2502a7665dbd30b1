-- Local XMPP server for the chat code (Debian's prosody 0.12), started by build/xmpp-server.sh,
-- which fills in the @...@ values and writes the result to target/xmpp/prosody.cfg.lua.
-- Plain TCP on 127.0.0.1 only: no TLS, SASL PLAIN, in-band registration, MUC, offline storage,
-- ping. No server-to-server links, so no other host is ever contacted.

run_as_root = true
pidfile = "@RUN_DIR@/prosody.pid"
data_path = "@RUN_DIR@/data"
certificates = "@RUN_DIR@/data"
plugin_paths = { "@CONF_DIR@/modules" }
synoria_iq_answers = "@RUN_DIR@/iq"
log = {
	{ levels = { min = "info" }, to = "file", filename = "@RUN_DIR@/prosody.log" };
}

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
component_ports = { }

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true
min_seconds_between_registrations = 0

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"register";
	"offline";
	"posix";
	"synoria_ack";
	"synoria_iq";
}
modules_disabled = { "s2s"; "tls"; }

VirtualHost "@DOMAIN@"

Component "conference.@DOMAIN@" "muc"
	restrict_room_creation = false
