// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.RosterEntry, with the fork's permission fields.
package org.jivesoftware.smack;

import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

/** One contact on the roster. */
public class RosterEntry {

    private final String user;
    private final String name;
    private final RosterPacket.ItemType type;
    private final String permission;
    private final String permissionToRoster;
    private final List<String> groupNames;

    RosterEntry(RosterPacket.Item item) {
        this.user = item.getUser();
        this.name = item.getName();
        this.type = item.getItemType();
        this.permission = item.getPermission();
        this.permissionToRoster = item.getPermissionToRoster();
        this.groupNames = item.getGroupNames();
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    /** The subscription state: both for mutual friends. */
    public RosterPacket.ItemType getType() {
        return type;
    }

    /** The item's permission attribute (what this contact lets the user see), or null. */
    public String getPermission() {
        return permission;
    }

    /** The item's permissionToRoster attribute (what the user lets this contact see), or null. */
    public String getPermissionToRoster() {
        return permissionToRoster;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    @Override
    public String toString() {
        return name == null ? user : name + ": " + user;
    }
}
