-- The app's own IQs (namespaces below) as the app's chat server answered them, to a local client:
-- with the payload a test put in @RUN_DIR@/iq/<namespace>/<action>.json (the reply carries it as
-- the text of an element like the request's), or else with an error that, as that server's
-- errors did, carries the request's element (the app parses every reply with that element's
-- provider). Other IQs are left to prosody.
local st = require "util.stanza";

local answers = module:get_option_string("synoria_iq_answers");
local namespaces = {
	["com.synoria.history"] = true, ["com.synoria.multi.room"] = true,
	["org.jingcailvtu.callcenter.iq"] = true, ["com.synoria.permission"] = true,
	["com.synoria.media"] = true, ["jabber:iq:permission"] = true,
};

local function read(path)
	local file = io.open(path, "r");
	if not file then return nil; end
	local text = file:read("*a");
	file:close();
	return text;
end

local function handle(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or (stanza.attr.type ~= "get" and stanza.attr.type ~= "set") then return; end
	local child = stanza.tags[1];
	if not child or not namespaces[child.attr.xmlns] then return; end
	local action = child.attr.action or "";
	local text = answers and read(answers .. "/" .. child.attr.xmlns .. "/" .. action .. ".json");
	if text then
		origin.send(st.reply(stanza):tag(child.name, { xmlns = child.attr.xmlns, action = child.attr.action }):text(text));
	else
		local reply = st.reply(stanza);
		reply.attr.type = "error";
		reply:add_child(st.clone(child));
		reply:tag("error", { type = "cancel" })
			:tag("service-unavailable", { xmlns = "urn:ietf:params:xml:ns:xmpp-stanzas" });
		origin.send(reply);
	end
	return true;
end

module:hook("iq/self", handle, 10);
module:hook("iq/bare", handle, 10);
module:hook("iq/host", handle, 10);
