// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.RosterPacket, the jabber:iq:roster query (RFC 6121 2).
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class RosterPacket extends IQ {

    public static final String NAMESPACE = "jabber:iq:roster";

    /** The subscription state of an item; remove marks an item taken off the roster. */
    public enum ItemType {
        none, to, from, both, remove;

        public static ItemType fromString(String value) {
            if (value != null) {
                for (ItemType type : values()) {
                    if (type.name().equals(value)) {
                        return type;
                    }
                }
            }
            return none;
        }
    }

    /**
     * One roster item. Besides the standard attributes it keeps the fork's permission and
     * permissionToRoster attributes, which the app's server put on its items.
     */
    public static class Item {
        private final String user;
        private final String name;
        private ItemType itemType = ItemType.none;
        private String ask;
        private String permission;
        private String permissionToRoster;
        private final List<String> groupNames = new ArrayList<String>();

        public Item(String user, String name) {
            this.user = user;
            this.name = name;
        }

        public String getUser() {
            return user;
        }

        public String getName() {
            return name;
        }

        public ItemType getItemType() {
            return itemType;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType == null ? ItemType.none : itemType;
        }

        public String getAsk() {
            return ask;
        }

        public void setAsk(String ask) {
            this.ask = ask;
        }

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public String getPermissionToRoster() {
            return permissionToRoster;
        }

        public void setPermissionToRoster(String permissionToRoster) {
            this.permissionToRoster = permissionToRoster;
        }

        public List<String> getGroupNames() {
            return Collections.unmodifiableList(groupNames);
        }

        public void addGroupName(String groupName) {
            groupNames.add(groupName);
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<item jid=\"").append(StringUtils.escapeForXML(user)).append('"');
            if (name != null) {
                buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append('"');
            }
            if (itemType == ItemType.remove) {
                buf.append(" subscription=\"remove\"");
            }
            buf.append('>');
            for (String group : groupNames) {
                buf.append("<group>").append(StringUtils.escapeForXML(group)).append("</group>");
            }
            return buf.append("</item>").toString();
        }
    }

    private final List<Item> items = new ArrayList<Item>();

    public void addRosterItem(Item item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public Collection<Item> getRosterItems() {
        synchronized (items) {
            return Collections.unmodifiableList(new ArrayList<Item>(items));
        }
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
        for (Item item : getRosterItems()) {
            buf.append(item.toXML());
        }
        return buf.append("</query>").toString();
    }
}
