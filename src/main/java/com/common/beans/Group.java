package com.common.beans;

/**
 * A section header row in a mixed list; it shows only its name.
 */
public class Group {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public Group(String groupName) {
        this.groupName = groupName;
    }
}
