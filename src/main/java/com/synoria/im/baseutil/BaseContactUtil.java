/*
 * Keeps a process-wide contact list and answers contact, ctype-2 and ctype-3 queries from it,
 * falling back to ImDb whenever that list is null or empty. Several list builders share
 * sortContact, which orders entries by lowercase pinyin and moves names whose header letter is a
 * space to the end. Server actions go through ChatHttpImp. getContact stores the fetched list in
 * ImDb before it reports back. jump2Chat chains a contact fetch and then a session fetch, watching
 * the static status field, before it opens the chat screen.
 */
package com.synoria.im.baseutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.im.activity.ImActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterUtil;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseContactUtil implements Serializable {
    /**
     * Shared loading state read by jump2Chat; it is compared against the three STATUS_ constants
     * below.
     */
    public static int status;
    public static final int STATUS_IN=1;
    public static final int STATUS_FAILED=2;
    public static final int STATUS_SUCCESS=3;
    /**
     * Lazily created in getInstance with double-checked locking; the field is public and not
     * volatile, so callers can also read or replace it directly.
     */
    public static BaseContactUtil instance;
    /**
     * In-memory contact entries; when null or empty, every getAll query reads ImDb instead.
     */
    private List<BaseContactBean> obj;

    public static BaseContactUtil getInstance() {
        if (null == instance) {
            synchronized (BaseContactUtil.class) {
                if (null == instance) {
                    instance = new BaseContactUtil();
                }
            }
        }
        return instance;
    }

    public BaseContactUtil() {
    }

    public List<BaseContactBean> getObj() {
        return obj;
    }

    public void setObj(List<BaseContactBean> obj) {
        this.obj = obj;
    }

    /**
     * Keeps entries with ctype 2 from the cached list. With no cached list, the result is whatever
     * ImDb.getAllGroup returns, not a fresh list.
     */
    public List<BaseContactBean> getAllGroups() {
        List<BaseContactBean> groupList = new ArrayList<>();
        if (obj != null && obj.size() > 0) {
            for (BaseContactBean contactBean : obj) {
                if (contactBean.ctype == 2)
                    groupList.add(contactBean);
            }
        } else {
            groupList = ImDb.getAllGroup();
        }
        return groupList;
    }


    /**
     * Keeps only entries that have both ctype 1 and relation 3, so a ctype 1 entry with any other
     * relation is left out.
     */
    public List<BaseContactBean> getAllContact() {
        List<BaseContactBean> list = new ArrayList<>();
        if (obj != null && obj.size() > 0) {
            for (BaseContactBean contactBean : obj) {
                if (contactBean.ctype == 1 && contactBean.relation == 3)
                    list.add(contactBean);
            }
        } else {
            list = ImDb.getAllContact();
        }
        return list;
    }

    /**
     * Combines the two filters above in one pass and keeps the cached order; callers that want
     * sorting use getSortAllContact.
     */
    public List<BaseContactBean> getAllContactAndGroup() {
        List<BaseContactBean> contactlist = new ArrayList<>();
        if (obj != null && obj.size() > 0) {
            for (BaseContactBean contactBean : obj) {
                if ((contactBean.ctype == 1 && contactBean.relation == 3) || contactBean.ctype == 2)
                    contactlist.add(contactBean);
            }
        } else
            contactlist = ImDb.getAllContactAndGroup();
        return contactlist;
    }

    /**
     * Builds a sectioned list for a list view from ctype-3 entries. callcenterType 2 and
     * callcenterType 4 go to separate sections, and other types are dropped. Each non-empty
     * section is sorted and then headed by a synthetic bean with itemType 1. For example, two
     * type-2 entries and one type-4 entry give five items: header, two sorted entries, header, one
     * entry.
     */
    public List<BaseContactBean> getAllCallcenterList() {
        List<BaseContactBean> CallList = new ArrayList<>();
        List<BaseContactBean> callwrold = new ArrayList<>();
        List<BaseContactBean> callmy = new ArrayList<>();
        if (obj == null || obj.isEmpty()) {
            callwrold = ImDb.getAllWorldCallcenter();
            callmy = ImDb.getAllPrivateCallcenter();
        } else {
            for (BaseContactBean baseContactBean : obj) {
                if (baseContactBean.ctype == 3) {
                    if (baseContactBean.callcenterType == 2) {
                        callwrold.add(baseContactBean);
                    } else if (baseContactBean.callcenterType == 4) {
                        callmy.add(baseContactBean);
                    }
                }
            }
        }
        if (callwrold != null && callwrold.size() > 0) {
            // Sorting must happen before the header is inserted at index 0, or the header would be
            // sorted in with the real entries.
            sortContact(callwrold);
            BaseContactBean bean = new BaseContactBean();
            bean.itemType = 1;
            bean.name = SynoriaApplication.getInstance().getString(R.string.sWorldGroup);
            if (callwrold != null) {
                callwrold.add(0, bean);
            }
            CallList.addAll(callwrold);
        }
        if (callmy != null && callmy.size() > 0) {
            sortContact(callmy);
            BaseContactBean bean = new BaseContactBean();
            bean.itemType = 1;
            bean.name = SynoriaApplication.getInstance().getString(R.string.sMyServiceCenter);
            if (callmy != null) {
                callmy.add(0, bean);
            }
            CallList.addAll(callmy);
        }

        return CallList;
    }

    /**
     * Sorts the combined contact and ctype-2 list in place; an empty result is returned unsorted
     * as it is.
     */
    public List<BaseContactBean> getSortAllContact() {
        List<BaseContactBean> list = getAllContactAndGroup();
        if (list != null && list.size() > 0)
            sortContact(list);
        return list;
    }

    /**
     * Rewrites memberList in place rather than returning a new list. Lists of size 0 or 1 are left
     * untouched. For example, names with a space header letter, in the order [x, y], stay in that
     * relative order after all the sorted names.
     */
    public void sortContact(List<BaseContactBean> memberList) {
        List<BaseContactBean> list = new ArrayList<>();
        List<BaseContactBean> numList = new ArrayList<>();
        if (memberList != null && memberList.size() > 1) {
            for (BaseContactBean exactUserBean : memberList) {

                char reg0 = LetterUtil.getHeaderLetter(exactUserBean.getName());
                // A header letter of ' ' means LetterUtil gave no letter for this name; such
                // entries skip the pinyin sort.
                if (reg0 == ' ') {
                    numList.add(exactUserBean);
                    continue;
                }
                list.add(exactUserBean);
            }
            Collections.sort(list, new Comparator<BaseContactBean>() {
                @SuppressLint("DefaultLocale")
                @Override
                public int compare(BaseContactBean lhs, BaseContactBean rhs) {
                    // The pinyin strings are lowercased before comparing so that case does not
                    // split names starting with the same sound.
                    return Tools.getPinYin(lhs.getName()).toLowerCase().compareTo(Tools.getPinYin(rhs.getName()).toLowerCase());
                }
            });
            memberList.clear();
            memberList.addAll(list);
            memberList.addAll(numList);
        }
    }

    /**
     * Runs on a new thread, so it returns before the deletes finish. The conversation and messages
     * are removed first, then the contact, then members for ctype 2 or 3. The three broadcasts are
     * sent only after all of these deletes, so listeners reload data that is already updated.
     */
    public void delContact(final long rid, final int ctype) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImDb.delConversionAndMsg(rid, ctype);
                ImDb.delContact(rid, ctype);
                if (ctype == 2 || ctype == 3)
                    ImDb.delGroupMember(rid);
                Intent intent = new Intent();
                intent.setAction("db.chat.action.session");
                SynoriaApplication.getInstance().sendBroadcast(intent);

                Intent intent1 = new Intent();
                intent1.setAction("db.chat.action.contact");
                SynoriaApplication.getInstance().sendBroadcast(intent1);

                Intent intent2 = new Intent();
                intent2.setAction("adapter.notify");
                SynoriaApplication.getInstance().sendBroadcast(intent2);
            }
        }).start();

    }

    /**
     * Fetches the contact list from the server and passes the result to callback. When the result
     * holds a list, callback runs on the fixed thread executor after ImDb is written, not on the
     * calling thread.
     */
    public void getContact(final ChatHttpImp.ChatCallback callback) {
        ChatHttpImp.getContactList("getcontact", new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(final Object obj, final boolean isSuccess) {
                if (isSuccess) {
                    // The success payload is expected to be a BaseContactUtil; any other type
                    // would throw ClassCastException here.
                    final BaseContactUtil baseContactUtil = (BaseContactUtil) obj;
                    if (baseContactUtil.getObj() != null) {
                        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                //更新联系人数据库
                                ImDb.insertContactList(baseContactUtil.getObj());
                                Intent intent = new Intent();
                                intent.setAction("db.chat.action.session");
                                SynoriaApplication.getInstance().sendBroadcast(intent);
                                if (callback != null) {
                                    callback.onSuccess(obj, isSuccess);
                                }
                            }
                        });
                    } else {
                        // A successful reply with no list still marks contacts as fetched, so an
                        // empty server list counts as success.
                        SettingUtil.getInstance().setGetContactSuccess();
                        if (callback != null) {
                            callback.onSuccess(obj, isSuccess);
                        }
                    }
                } else {
                    if (callback != null)
                        callback.onSuccess(obj, isSuccess);
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                if (callback != null) {
                    callback.onFailure(e, msg);
                }
            }
        });
    }

    /**
     * Reads a JSON permission string. null, "default" and malformed JSON all give false. An
     * explicit isAllowContactsGetPosition of false also gives false. Otherwise isCanSeePos
     * decides, and a missing isCanSeePos throws inside getBoolean and so gives false too. For
     * example, {"isCanSeePos":true} gives true.
     */
    public boolean isShowPosition(String permissionToMe) {
        if (permissionToMe == null) return false;
        try {
            if (permissionToMe.equals("default")) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(permissionToMe);
            boolean isAllowContactsGetPosition = jsonObject.optBoolean("isAllowContactsGetPosition", true);
            if (!isAllowContactsGetPosition)
                return false;
            return jsonObject.getBoolean("isCanSeePos");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike isShowPosition, this defaults to allowing chat: empty, "default", malformed JSON and
     * a missing isCanChat key all give true. Only {"isCanChat":false} blocks chat.
     */
    public static boolean isCanChat(long contactId) {
        String permissionToMe = ImDb.getPermissionToMe(contactId);
        if (!TextUtils.isEmpty(permissionToMe)) {
            if (permissionToMe.equals("default")) {
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject(permissionToMe);
                return jsonObject.optBoolean("isCanChat", true);
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    /**
     * Dispatches on ctype: 3 and 2 use different endpoints. Any other ctype does nothing, and
     * callback is never invoked.
     */
    public void inviteFriends(String memberList, long groupId, int ctype, final ChatHttpImp.ChatCallback callback) {
        if (ctype == 3) {
            ChatHttpImp.inviteFriendsToCallcenter(memberList, groupId, callback);
        } else if (ctype == 2) {
            ChatHttpImp.inviteFriendsToGroup(memberList, groupId, callback);
        }
    }

    /**
     * The ctype dispatch matches inviteFriends; note that these calls take groupId before
     * memberList.
     */
    public void removeMember(String memberList, long groupId, int ctype, final ChatHttpImp.ChatCallback callback) {
        if (ctype == 3) {
            ChatHttpImp.removeGroupMemberFromCallcenter(groupId, memberList, callback);
        } else if (ctype == 2) {
            ChatHttpImp.removeGroupMember(groupId, memberList, callback);
        }
    }

    /**
     * The same ctype 3 and 2 split; other values return without calling callback.
     */
    public void exitGroup(long groupId, int ctype, final ChatHttpImp.ChatCallback callback) {
        if (ctype == 3) {
            ChatHttpImp.outCallcenterGroup(groupId, callback);
        } else if (ctype == 2) {
            ChatHttpImp.outGroup(groupId, callback);
        }
    }
    /**
     * A user id of 0 or below sends the user to login. If ContactLogic allows it, the chat screen
     * opens at once. Otherwise a loading dialog is shown, and the method either waits on status
     * when a load is already running, or fetches contacts and then sessions itself.
     */
    public void jump2Chat(final Context context){
        if (SettingUtil.getInstance().getUserId()>0) {
            if (!ContactLogic.getInstance().isCanJumpToChatPage()) {
                DialogShowLogic.showDialog(context, context.getString(R.string.sContactsLoding), true);
                if (status == BaseContactUtil.STATUS_IN) {
                    DialogShowLogic.showDialog(context, context.getString(R.string.sLoading), true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Spins on the static status until some other code changes it away
                            // from STATUS_IN; then success opens the chat screen and failure shows
                            // a toast.
                            while (status == BaseContactUtil.STATUS_IN) {
                                Debuglog.i("getcontact", "获取中。。。");
                            }
                            if (status == BaseContactUtil.STATUS_SUCCESS) {
                                Intent intent = new Intent(context, ImActivity.class);
                                context.startActivity(intent);
                            } else if(status == BaseContactUtil.STATUS_FAILED){
                                Tools.showToast(R.string.sFailed);
                            }
                            DialogShowLogic.dimissDialog();
                        }
                    }).start();
                } else {
                    getInstance().getContact(new ChatHttpImp.ChatCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isSuccess) {
                            if (isSuccess) {
                                // Sessions are fetched only after contacts succeed.
                                // setGetContactSuccess is called only once the session list is
                                // stored.
                                ChatHttpImp.getSessionList("getsession", new ChatHttpImp.ChatCallback() {
                                    @Override
                                    public void onSuccess(Object obj, boolean isSuccess) {
                                        if (isSuccess){
                                            BaseSessionUtil baseSessionUtil=(BaseSessionUtil)obj;
                                            ImDb.insertConversationList(baseSessionUtil.getObj());
                                            SettingUtil.getInstance().setGetContactSuccess();
                                        }
                                        DialogShowLogic.dimissDialog();
                                    }

                                    @Override
                                    public void onFailure(Exception e, String msg) {
                                        DialogShowLogic.dimissDialog();
                                    }
                                });
                            } else {
                                DialogShowLogic.dimissDialog();
                            }
                            // This line is reached right after the session request is issued or
                            // after a contact failure, so the chat screen opens without waiting
                            // for the session result.
                            Intent intent = new Intent(context, ImActivity.class);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
            }else {
                Intent intent=new Intent(context, ImActivity.class);
                context.startActivity(intent);
            }
        }else {
            Intent intent=new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
}
