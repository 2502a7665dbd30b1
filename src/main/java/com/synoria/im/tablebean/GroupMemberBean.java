/*
 * Holds one group member row. Two members are equal when both their user id and group id match,
 * and hashCode combines the same pair so members work as set and map keys.
 */
package com.synoria.im.tablebean;

import com.synoria.utils.SettingUtil;

/***
 群成员table，包括群成员姓名，群ID，创建时间
 ***/
public class GroupMemberBean {
    public int id;
    public long userid;//群成员id
    public long groupid;//群id
    public String userName;//群成员姓名
    public String userImage;//群成员头像
    public long ct;//群成员创建时间
    public int change = 0;//(为0是有效，1是无效)
    public long selfId = SettingUtil.getInstance().getUserId();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupMemberBean)) {
            return false;
        }
        GroupMemberBean itemData = (GroupMemberBean) o;
        if (this == o) {
            return true;
        }

        return userid == itemData.userid && groupid == itemData.groupid;
    }

    @Override
    public int hashCode() {
        // Folds each long to an int and mixes the two; for example, userid 1 and groupid 2 give 31
        // * 1 + 2 = 33.
        return 31 * (int) (userid ^ (userid >>> 32)) + (int) (groupid ^ (groupid >>> 32));
    }
}
