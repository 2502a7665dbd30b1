package com.synoria.bean;

import java.io.Serializable;

/**
 * Serializable icon data for one boobuz on the map. Fields are public and read directly; only
 * lBoobuzId has accessors.
 */
public class MrBoobuzIconBean  implements Serializable {
    /* database member
     * 数据库成员
     */
    public long     lBoobuzId = 0;       // MrBoobuz ID Mr.Boobuz ID
    public boolean bMale = true;         // male (Mr. Boobuz) or female (boobuzzess) 男性或女性
    public float x, y, z;                // boobuz position X:longitude, Y:latitude, Z:unused Boobuz位置 X：经度，Y：纬度，Z：未使用
    public float fHeading;               // Heading 方向
    public int nAvatarType = 1; //dress
    public int nHatType = 1;
    public int nProfileType = 1;
    /**
     * No initializer, so this is false unless set.
     */
    public boolean bIsMe;
    public boolean bShowPhoto = false;
    /* net version member 网络版成员 */
    public boolean bIsMyFollower = false;  //是否在我的关注列表中
    public boolean bChatShareLocation = false;
    public long updateTime = 0; //update time 更新时间
    public String sNickName = "";
    public String sImageUrl = "";

    public long getlBoobuzId() {
        return lBoobuzId;
    }

    public void setlBoobuzId(long lBoobuzId) {
        this.lBoobuzId = lBoobuzId;
    }
}
