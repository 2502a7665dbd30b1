package com.synoria.bean;

import java.util.List;

/**
 * One row of the contact search: a friend (type 1) or a group (type 2) with its member names.
 */
public class ContactSearchResultBean implements java.io.Serializable {

    private long id;
    private int type;
    private String name;
    private String avatarUrl;
    private List<String> memberNames;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<String> getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(List<String> memberNames) {
        this.memberNames = memberNames;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A null type (as some session beans hold) leaves the type 0. */
    public void setType(Integer type) {
        this.type = type == null ? 0 : type;
    }
}
