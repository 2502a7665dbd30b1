-- Gives each message a local client sends the confirmation the app's own chat server gave: right
-- away, a message back to the sender with the same id and type, the JSON body
-- {"receiveTime":<ms>,"serverMsgid":"<id>","MsgSendResult":"1"} and a
-- <received xmlns="urn:xmpp:received"/> element (which the app's listeners skip). The message
-- itself is then routed as usual.
local st = require "util.stanza";
local uuid = require "util.uuid".generate;
local now = require "util.time".now;

local confirmed_types = { chat = true, groupchat = true, media = true, callcenterchat = true };

local function confirm(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not confirmed_types[stanza.attr.type] then return; end
	if not stanza.attr.id or not stanza:get_child("body") then return; end
	if stanza:get_child("received", "urn:xmpp:received") then return; end
	local body = string.format('{"receiveTime":%d,"serverMsgid":"%s","MsgSendResult":"1"}',
		math.floor(now() * 1000), uuid());
	origin.send(st.message({ to = origin.full_jid, from = stanza.attr.to, type = stanza.attr.type, id = stanza.attr.id })
		:text_tag("body", body)
		:tag("received", { xmlns = "urn:xmpp:received", id = stanza.attr.id }):up());
end

module:hook("pre-message/bare", confirm, 10);
module:hook("pre-message/full", confirm, 10);
module:hook("pre-message/host", confirm, 10);
