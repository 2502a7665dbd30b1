/*
 * Holds one contact row that may be a friend, a group or a call-center room, keyed by the pair rid
 * and ctype. equals and hashCode use only that pair, so a friend and a group sharing an id stay
 * distinct in sets and maps. isEquals compares every displayed and permission field to tell
 * whether a stored row has changed. For call-center rooms the name doubles as a resource name,
 * which the two getShowCallcenter methods resolve to a localized string and a drawable id.
 */
package com.synoria.im.tablebean;

import android.text.TextUtils;

import com.synoria.im.util.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import java.io.Serializable;
import java.util.List;

/***
 联系人table，包括（所有好友、群组、自己创建的群组、我加入的群组、我的通讯录）相关ID
 ***/
public class BaseContactBean implements Serializable {
    public int id;//主键ID，自增长
    public long rid;//好友／群ID
    public String image;//用户／群组头像
    public String name;
    public long owner;//群主ID
    /**
     * Nullable, so equals, hashCode and isEquals all compare it with null-aware checks.
     */
    public Integer ctype;//联系人类型
    public Integer relation;//用户与群组或者用户与用户之间的关系
    public int isNotice;//群消息免打扰
    public String permission;//群权限（包括自己）
    public String fpermission;//群通讯录对好友的权限设置
    /**
     * Member list for group contacts; it takes no part in equals, hashCode or isEquals.
     */
    public List<GroupMemberBean> groupmembers;//群成员列表
    private boolean bLetter;
    public int itemType;
    /**
     * Snapshot of the logged-in user id taken at construction; isOwner reads the current id
     * instead.
     */
    public long selfId = SettingUtil.getInstance().getUserId();
    public int callcenterRole;//坐席状态   1：坐席  2：留言  3：好友,  0:不是好友或一言不发
    public int callcenterType;//呼叫中心群类型  2：世界  3：国家  4：个人
    public int type;//通讯录类型 1:好友会话  2:群会话  3:呼叫中心会话

    public int getCallcenterRole() {
        return callcenterRole;
    }

    public void setCallcenterRole(int callcenterRole) {
        this.callcenterRole = callcenterRole;
    }

    public int getCallcenterType() {
        return callcenterType;
    }

    public void setCallcenterType(int callcenterType) {
        this.callcenterType = callcenterType;
    }

    public boolean isbLetter() {
        return bLetter;
    }

    public void setbLetter(boolean bLetter) {
        this.bLetter = bLetter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOwner() {
        return owner;
    }

    /**
     * The Integer argument is unboxed and widened into the long owner field.
     */
    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    public Integer getCtype() {
        return ctype;
    }

    public void setCtype(Integer ctype) {
        this.ctype = ctype;
    }

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }

    public int getIsNotice() {
        return isNotice;
    }

    public void setIsNotice(int isNotice) {
        this.isNotice = isNotice;
    }

    public long getSelfId() {
        return selfId;
    }

    public void setSelfId(long selfId) {
        this.selfId = selfId;
    }

    /**
     * Compares the group owner with the user id read at call time, not with the selfId field.
     */
    public boolean isOwner() {
        return owner == SettingUtil.getInstance().getUserId();
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getFpermission() {
        return fpermission;
    }

    public void setFpermission(String fpermission) {
        this.fpermission = fpermission;
    }

    public List<GroupMemberBean> getGroupmembers() {
        return groupmembers;
    }

    public void setGroupmembers(List<GroupMemberBean> groupmembers) {
        this.groupmembers = groupmembers;
    }

    /**
     * Checks identity first, then requires matching rid and ctype, with two null ctypes counting
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        BaseContactBean itemData = (BaseContactBean) o;
        if (this == o) {
            return true;
        }
        return rid == itemData.rid && (ctype == null ? itemData.ctype == null : ctype.equals(itemData.ctype));
    }

    /**
     * Mixes the same two fields as equals, so equal contacts share a hash; for example, rid 5 and
     * ctype 1 give 31 * 5 + 1 = 156.
     */
    @Override
    public int hashCode() {
        int result = (int) (rid ^ (rid >>> 32));
        return 31 * result + (ctype != null ? ctype.hashCode() : 0);
    }

    /**
     * Deeper than equals: it also compares owner, relation, notice, the call-center fields, and
     * the name, image and both permission strings. For the strings, null and empty count as the
     * same, so a null name matches an empty one. The argument must not be null.
     */
    public boolean isEquals(BaseContactBean o) {
        return rid == o.rid && owner == o.owner && (relation == null ? o.relation == null : relation.equals(o.relation)) && isNotice == o.isNotice
                && (ctype == null ? o.ctype == null : ctype.equals(o.ctype)) && callcenterRole == o.callcenterRole && callcenterType == o.callcenterType
                && (TextUtils.isEmpty(name) ? TextUtils.isEmpty(o.name) : name.equals(o.name))
                && (TextUtils.isEmpty(image) ? TextUtils.isEmpty(o.image) : image.equals(o.image))
                && (TextUtils.isEmpty(permission) ? TextUtils.isEmpty(o.permission) : permission.equals(o.permission))
                && (TextUtils.isEmpty(fpermission) ? TextUtils.isEmpty(o.fpermission) : fpermission.equals(o.fpermission))
                ;
    }

    /**
     * For world and country rooms, name is treated as a string resource name in the app package,
     * and the localized text is returned when such a resource exists. Otherwise, and for every
     * other room type, the raw name is returned. Any exception during the lookup yields an empty
     * string.
     */
    public String getShowCallcenterName(){
        try {
            if(callcenterType == Constant.CALLCENTER_TYPE_WORLD || callcenterType == Constant.CALLCENTER_TYPE_COUNTRY) {
                int resId = SynoriaApplication.getInstance().getResources().getIdentifier(name, "string",
                        SynoriaApplication.getInstance().getPackageName());
                if(resId > 0){
                    return SynoriaApplication.getInstance().getResources().getString(resId);
                }else {
                    return name;
                }
            }else {
                return name;
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Looks up a drawable whose resource name is the lowercased room name. getIdentifier gives 0
     * when no such drawable exists, and a null name throws inside the try, which also returns 0.
     */
    public int getShowCallcenterImgResId(){
        try {
            return SynoriaApplication.getInstance().getResources().getIdentifier(name.toLowerCase(), "drawable",
                    SynoriaApplication.getInstance().getPackageName());
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public String toString() {
        return "BaseContactBean{" +
                "id=" + id +
                ", rid=" + rid +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", owner=" + owner +
                ", ctype=" + ctype +
                ", relation=" + relation +
                ", permission='" + permission + '\'' +
                ", fpermission='" + fpermission + '\'' +
                ", bLetter=" + bLetter +
                ", itemType=" + itemType +
                ", selfId=" + selfId +
                ", callcenterRole=" + callcenterRole +
                ", callcenterType=" + callcenterType +
                ", type=" + type +
                ", groupmembers=" + groupmembers +
                '}';
    }
}
