// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.filter.AndFilter.
package org.jivesoftware.smack.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

/** Accepts a packet that every one of its filters accepts. */
public class AndFilter implements PacketFilter {

    private final List<PacketFilter> filters = new ArrayList<PacketFilter>();

    public AndFilter(PacketFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    public void addFilter(PacketFilter filter) {
        filters.add(filter);
    }

    public boolean accept(Packet packet) {
        for (PacketFilter filter : filters) {
            if (!filter.accept(packet)) {
                return false;
            }
        }
        return true;
    }
}
