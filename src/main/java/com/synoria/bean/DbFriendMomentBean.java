package com.synoria.bean;

import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SettingUtil;

/**
 * A friend's moment kept on the device (table row), for the signed-in user (loginUserId) and
 * for either the personal or the friends' list. sendState 0 marks a published moment. Two rows
 * are equal when they hold the same moment (id and type).
 */
public class DbFriendMomentBean extends DbWorldMomentBean {

    private long loginUserId;
    private long userId;
    private int sendState;
    private long createTime;
    private boolean isPersonal;

    @Override
    public void setMomentBean(MomentBean momentBean) {
        super.setMomentBean(momentBean);
        loginUserId = SettingUtil.getInstance().getUserId();
        userId = momentBean.getUserId();
        createTime = momentBean.getCreateTime();
    }

    public void setPersonal(boolean personal) {
        isPersonal = personal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DbFriendMomentBean)) {
            return false;
        }
        DbFriendMomentBean other = (DbFriendMomentBean) o;
        return getMomentId() == other.getMomentId() && getMomentType() == other.getMomentType();
    }

    @Override
    public int hashCode() {
        return (int) (getMomentId() ^ (getMomentId() >>> 32)) * 31 + getMomentType();
    }
}
