package com.login.tablebean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The signed-in user as kept in login.db (one row), so that the apps sharing it know who is
 * signed in.
 */
@Table(name = "UserInfoBean")
public class UserInfoBean {

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "userId")
    private long userId;

    @Column(name = "nickName")
    private String nickName;

    @Column(name = "userType")
    private int userType;

    @Column(name = "image")
    private String image;

    @Column(name = "nativeImageUrl")
    private String nativeImageUrl;

    @Column(name = "boobuzFilled")
    private boolean boobuzFilled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserType() {
        return userType;
    }

    public String getImage() {
        return image;
    }

    public String getNativeImageUrl() {
        return nativeImageUrl;
    }

    public boolean isBoobuzFilled() {
        return boobuzFilled;
    }
}
