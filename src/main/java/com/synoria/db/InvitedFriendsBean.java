package com.synoria.db;

/**
 * A friend invitation the signed-in user (ownerId) received from userId (table row).
 */
public class InvitedFriendsBean {

    public int id;
    private long ownerId;
    private long userId;

    public long getUserId() {
        return userId;
    }
}
