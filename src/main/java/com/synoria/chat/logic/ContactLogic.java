/*
 * Loads and maintains the signed-in user's friend and group lists by combining the XMPP roster, a
 * profile lookup over HTTP, the local contact tables and a group-room query. Friends are roster
 * entries with mutual (both) subscription. Their numeric ids are joined with semicolons into a
 * profile request, and the answers become ContactBean rows that replace the stored contacts. The
 * static flags bGetContact and bGetGroup move later loads from the network to the database once a
 * network load has succeeded, and status tracks the latest combined load. The class also sends
 * subscription presences to add, accept, refuse and remove friends, answers roster and presence
 * queries, orders contact lists for display and opens contact detail pages.
 */
package com.synoria.chat.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.synoria.chat.bean.GroupRoomBean;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.SortListView.LetterUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance, although several members are static and
 * can be called without an instance.
 */
public class ContactLogic {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    public static ContactLogic instance = null;
    /**
     * Set once a profile lookup returns pulled data. While it is true, getAllContacts reads
     * friends from the database, and getContactList refreshes only the ids already stored.
     */
    public static boolean bGetContact = false;
    /**
     * Set once a group-room query returns a non-null list. While it is true, getAllContacts reads
     * groups from the database instead of querying rooms.
     */
    public static boolean bGetGroup = false;

    /**
     * Holds one of the STATUS_ constants. getAllContacts sets STATUS_IN on entry, and
     * returnCallBack sets STATUS_FAILED or STATUS_SUCCESS once both halves have reported.
     */
    public static int status = 0;
    public static final int STATUS_IN = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_NO_GET = 0;

    private ContactLogic() {

    }

    /**
     * Double-checked creation. The outer null test avoids taking the lock after the first call,
     * and the inner test stops two threads that both passed the outer test from each creating an
     * instance. The lock is taken on CallCenterLogic.class.
     */
    public static ContactLogic getInstance() {
        if (instance == null) {
            synchronized (CallCenterLogic.class) {
                if (instance == null) {
                    instance = new ContactLogic();
                }
            }
        }
        return instance;
    }


    /**
     * Receives the friend and group lists together. An argument is null when that half failed, and
     * an empty list when it succeeded but found nothing.
     */
    public interface Callback {
        void callback(List<ContactBean> friendList, List<ContactBean> groupList);
    }
    /**
     * Receives the profile records parsed from the server and the ContactBean list built from
     * them, or the caller's stored list when no roster map was given.
     */
    public interface UserPhotoCallback {
        void callback(List<BoobuzInfoBean> list, List<ContactBean> mList);
    }

    /**
     * 获取所有联系人和群组
     * @param callBack 两者都返回后回调
     */
    public void getAllContacts(final Callback callBack)
    {
        // Shared by both halves of the load: key 0 records the friend result and key 1 the group
        // result. The map is synchronized because the halves may write from different threads.
        final Map<Integer, String> map = Collections.synchronizedMap(new HashMap<Integer, String>());
        final List<ContactBean> contactList = new ArrayList<>();
        final List<ContactBean> groupList = new ArrayList<>();

        status = STATUS_IN;
        // When friends were loaded before, the stored rows are used directly on the calling
        // thread. Otherwise the roster read and the profile lookup run on a new thread.
        if(!bGetContact)
        {
            new Thread(new Runnable() {
                public void run() {
                    try{
                        Debuglog.i("xmppconnect", XmppTools.isConnected()+"dd");
                        if(XmppTools.isConnected())
                        {
                            Debuglog.i("xmppconnect", "true");
                            // Maps each mutual friend's numeric id to its roster entry, so the
                            // profile answers, which carry only ids, can pick up the permission
                            // fields.
                            final HashMap<Long, RosterEntry> permissions = new HashMap<Long, RosterEntry>();
                            if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()) {
                                String nickids = "";
                                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                                Collection<RosterEntry> entries = roster.getEntries();
                                for (RosterEntry entry : entries) {
                                    String nickname = entry.getName();
                                    // Only entries with subscription both count as friends;
                                    // one-way or pending subscriptions are skipped.
                                    if(entry.getType() == RosterPacket.ItemType.both)
                                    {
                                        // The id is the part of the JID before '@', so for
                                        // 1024@host the key is 1024. A JID without '@' or with a
                                        // non-numeric prefix throws, and the outer catch reports
                                        // the friend half as failed.
                                        long userid = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                                        permissions.put(userid, entry);
                                        // The entry is put in the map before this check, but an id
                                        // of -1 is kept out of the id string.
                                        if (userid == -1) {
                                            continue;
                                        }
                                        ContactBean contactBean = new ContactBean();
                                        contactBean.setUserId(userid);
                                        contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                        contactBean.setNickName(nickname);

                                        // Builds a string such as 12;34; and the trailing
                                        // semicolon is cut off before the request, giving 12;34.
                                        nickids = nickids + userid + ";";
                                    }
                                }

                                // With no mutual friends no request is made, and the else branch
                                // reports success with an empty list.
                                if (!TextUtils.isEmpty(nickids)) {
                                    HttpServicesImp.getInstance().getBoobuzInforList(nickids.substring(0, nickids.length() - 1), new HttpServicesImp.HttpRequestCallBack() {
                                        @Override
                                        public void onSuccess(String result, boolean isPullData) {
                                            // Only pulled data is parsed; in any other case
                                            // control falls through and the friend half is
                                            // reported as failed.
                                            if (isPullData) {
                                                // Set before parsing, so later calls take the
                                                // database path even if the parsing below throws.
                                                bGetContact = true;
                                                try {
                                                    JSONObject jObj = new JSONObject(result);
                                                    JSONArray jsonArray = jObj.optJSONArray("boobuzInfo");
                                                    if (jsonArray != null && jsonArray.length() > 0) {
                                                        Gson gson = new Gson();
                                                        // Gson turns the boobuzInfo array into beans. A
                                                        // missing or empty array leaves contactList empty,
                                                        // and that still counts as success.
                                                        List<BoobuzInfoBean> allInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                                        }.getType());
                                                        if (allInfos != null && allInfos.size() > 0) {
                                                            for (int h = 0; h < allInfos.size(); h++) {
                                                                BoobuzInfoBean boobuzInfoBean = allInfos.get(h);
                                                                ContactBean contactBean = new ContactBean();
                                                                contactBean.setUserId(boobuzInfoBean.getId());
                                                                contactBean.setNickName(boobuzInfoBean.getNickname());
                                                                // The permission fields come from the roster entry
                                                                // with the same id, looked up in the map built from
                                                                // the roster.
                                                                contactBean.setPermission(permissions.get(boobuzInfoBean.getId()).getPermission());
                                                                contactBean.setPermissionToRoster(permissions.get(boobuzInfoBean.getId()).getPermissionToRoster());
                                                                long loginID = SettingUtil.getInstance().getUserId();
                                                                contactBean.setMiles(boobuzInfoBean.getMiles());
                                                                contactBean.setCategory(boobuzInfoBean.getCategory());
                                                                contactBean
                                                                        .setOwnerId(loginID);
                                                                contactBean
                                                                        .setAvatarUrl(boobuzInfoBean.getImage());
                                                                contactBean
                                                                        .setGender(boobuzInfoBean
                                                                                .getGender());
                                                                contactBean.setCity(boobuzInfoBean.getCity());
                                                                // Stores the server's update time as text in the
                                                                // reserved field.
                                                                contactBean.setReserved("" + boobuzInfoBean.getUpdateTime());
                                                                contactList.add(contactBean);
                                                            }
                                                        }
                                                    }

                                                    // Stored friends are replaced as a whole: every row
                                                    // for the signed-in owner is deleted, then the new
                                                    // list is saved. An empty answer therefore leaves no
                                                    // friends stored.
                                                    ContactOperDb.getInstance().deleteAllContacts(
                                                            SettingUtil
                                                                    .getInstance()
                                                                    .getUserId());
                                                    if (contactList.size() != 0) {
                                                        ContactOperDb.getInstance().saveOrUpdateAll(
                                                                contactList);
                                                    }

                                                    // Records success and returns at once, so the
                                                    // failure report after the catch does not run for
                                                    // the same half.
                                                    map.put(0, "aa");
                                                    returnCallBack(map, contactList, groupList, callBack);
                                                    return;
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Reached when the data was not pulled or the JSON
                                            // could not be parsed.
                                            map.put(0, null);
                                            returnCallBack(map, contactList, groupList, callBack);
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            map.put(0, null);
                                            returnCallBack(map, contactList, groupList, callBack);
                                        }
                                    });
                                } else {
                                    map.put(0, "aa");
                                    returnCallBack(map, contactList, groupList, callBack);
                                }
                            } else {
                                // Connected but with no authenticated session, so the friend half
                                // fails.
                                map.put(0, null);
                                returnCallBack(map, contactList, groupList, callBack);
                            }
                        }
                        else
                        {
                            map.put(0, null);
                            returnCallBack(map, contactList, groupList, callBack);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        map.put(0, null);
                        returnCallBack(map, contactList, groupList, callBack);
                    }
                }
            }).start();
        }
        else
        {
            // Success is recorded before the read, so the stored list is reported even when it is
            // empty.
            map.put(0, "aa");
            List<ContactBean> allContact = ContactOperDb
                    .getInstance()
                    .getAllContacts(
                            SettingUtil
                                    .getInstance()
                                    .getUserId());
            if (allContact != null
                    && allContact.size() > 0) {
                contactList.addAll(allContact);
            }

            // On the database path the callback can run here, on the caller's thread, if the group
            // half has already reported.
            returnCallBack(map, contactList, groupList, callBack);
        }



        // The group half runs independently of the friend half. Whichever half reports second
        // triggers the callback, on its own thread.
        if(!bGetGroup)
        {
            new Thread(new Runnable(){

                @Override
                public void run() {

                    // A null list from the room query counts as failure; a non-null list, even an
                    // empty one, counts as success.
                    List<GroupRoomBean> list = MultiChatLogic.getInstance().getGroupRooms();
                    if(list == null)
                    {
                        map.put(1, null);
                        returnCallBack(map, contactList, groupList, callBack);
                    }
                    else
                    {
                        bGetGroup = true;

                        for(int i = 0; i < list.size(); i++)
                        {
                            ContactBean contactBean = new ContactBean();
                            GroupRoomBean groupRoomBean = list.get(i);
                            contactBean.setUserId(groupRoomBean.getRoomID());
                            // Type 7 marks the row as a group. The room id serves as the user id,
                            // and the room JID is kept in the city field.
                            contactBean.setType(7);
                            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                            contactBean.setNickName(groupRoomBean.getRoomName());
                            contactBean.setCity(groupRoomBean.getRoomJid());
                            groupList.add(contactBean);
                        }

                        // As with friends, every stored group for the owner is deleted before the
                        // fresh list is saved.
                        ContactOperDb.getInstance()
                                .deleteAllGroups(
                                        SettingUtil.getInstance()
                                                .getUserId());
                        ContactOperDb.getInstance().saveOrUpdateAll(
                                groupList);

                        map.put(1, "aa");
                        returnCallBack(map, contactList, groupList, callBack);
                    }
                }
            }).start();
        }
        else
        {
            map.put(1, "bb");
            List<ContactBean> allGroup = ContactOperDb
                    .getInstance()
                    .getAllGroups(
                            SettingUtil
                                    .getInstance()
                                    .getUserId());
            if (allGroup != null
                    && allGroup.size() > 0) {
                groupList.addAll(allGroup);
            }

            returnCallBack(map, contactList, groupList, callBack);
        }
    }

    /**
     * 更新数据库里联系人的权限
     */
    public void updateContactPermissionInfos()
    {
        // Reloads the roster from the server instead of using the cached one, then writes each
        // mutual friend's permission fields into its stored row. This method deletes nothing, and
        // any exception is only printed.
        try {
            if (XmppTools.isConnected()) {
                Roster roster = SynoriaApplication.xmppConnection.reLoadRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                for (RosterEntry entry : entries) {
                    String nickname = entry.getName();
                    if(entry.getType() == RosterPacket.ItemType.both)
                    {
                        long userid = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                        ContactBean contactBean = new ContactBean();
                        contactBean.setUserId(userid);
                        contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                        contactBean.setNickName(nickname);
                        contactBean.setPermission(entry.getPermission());
                        contactBean.setPermissionToRoster(entry.getPermissionToRoster());
                        ContactOperDb.getInstance().updateContactPermissionInfo(contactBean);
                    }
                }

                // Reads back all stored contacts for the owner and prints them to standard output.
                List<ContactBean> all = ContactOperDb.getInstance().  getAllContacts(  SettingUtil.getInstance().getUserId());
                System.out.print(all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refreshes profile data for friends and hands it to callback through getBoobuzInfo. After a
     * successful load it requests the stored ids and leaves the table unchanged; before one it
     * requests the roster ids and replaces the table. Nothing is called back when the user id is
     * not positive, or when the connection is not both connected and authenticated on the roster
     * path.
     */
    public static void getContactList(final UserPhotoCallback callback) {
        try {
            if(bGetContact){
                long userId = SettingUtil.getInstance().getUserId();
                if(userId > 0){
                    List<ContactBean> mList= ContactOperDb.getInstance().getAllContacts(userId);
                    // When connected, the roster map is built only for its permission fields. The
                    // ids requested still come from the stored list, because isDb is true.
                    if(XmppTools.isConnected())
                    {
                        final HashMap<Long, RosterEntry> map = new HashMap<Long, RosterEntry>();
                        if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()) {
                            String nickids = "";
                            Roster roster = SynoriaApplication.xmppConnection.getRoster();
                            Collection<RosterEntry> entries = roster.getEntries();
                            for (RosterEntry entry : entries) {
                                String nickname = entry.getName();
                                if(entry.getType() == RosterPacket.ItemType.both)
                                {
                                    long ruserid = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                                    map.put(ruserid, entry);
                                    if (ruserid == -1) {
                                        continue;
                                    }
                                    ContactBean contactBean = new ContactBean();
                                    contactBean.setUserId(ruserid);
                                    contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                    contactBean.setNickName(nickname);
                                    nickids = nickids + ruserid + ";";
                                }
                            }
                            getBoobuzInfo(true, mList, nickids,map,callback);
                        }
                    }else{
                        // Offline, the null map makes getBoobuzInfo return the stored list
                        // unchanged alongside the server records.
                        getBoobuzInfo(true, mList, "",null,callback);
                    }
                }
            }else{
                if (XmppTools.isConnected()) {
                    final HashMap<Long, RosterEntry> map = new HashMap<Long, RosterEntry>();

                    if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()) {
                            String nickids = "";
                            long userid = -1;
                            Roster roster = SynoriaApplication.xmppConnection.getRoster();
                            Collection<RosterEntry> entries = roster.getEntries();
                            for (RosterEntry entry : entries) {
                                String nickname = entry.getName();
                                if(entry.getType() == RosterPacket.ItemType.both)
                                {
                                    userid = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                                    map.put(userid, entry);
                                    if (userid == -1) {
                                        continue;
                                    }
                                    ContactBean contactBean = new ContactBean();
                                    contactBean.setUserId(userid);
                                    contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                    contactBean.setNickName(nickname);
                                    nickids = nickids + userid+ ";";
                                }
                            }
                            // With isDb false the roster ids are requested, and on success they
                            // replace the stored contacts.
                            getBoobuzInfo(false, null,nickids,map,callback);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests profile records for a semicolon-separated id list and reports them to callback.
     * When isDb is true the ids are rebuilt from mList, which must then be non-null, and nickids
     * is ignored; for stored ids 5 and 9 the request carries 5;9. The callback runs only when
     * pulled data parses into a non-empty array. An empty id string, a failure, unpulled data, an
     * empty array or a JSON error ends without any callback.
     */
    public static void getBoobuzInfo(final boolean isDb, final List<ContactBean> mList, String nickids, final HashMap<Long, RosterEntry> map, final UserPhotoCallback callback) {
        if(isDb){
            String strids = "";
            for (int i = 0; i < mList.size(); i++) {
                strids = strids + mList.get(i).getUserId() + ";";
            }
            nickids = strids;
        }
        if (!TextUtils.isEmpty(nickids)) {
            HttpServicesImp.getInstance().getBoobuzInforList(nickids.substring(0, nickids.length() - 1), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isPullData) {
                    if (isPullData) {
                        // Sets the shared flag, so getAllContacts and getContactList take their
                        // database paths afterwards.
                        bGetContact = true;

                        try {
                            JSONObject jObj = new JSONObject(result);
                            JSONArray jsonArray = jObj.optJSONArray("boobuzInfo");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                List<BoobuzInfoBean> allInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                }.getType());
                                if (allInfos != null && allInfos.size() > 0) {
                                    // With a roster map, fresh ContactBeans are built from the
                                    // server records. Without one, the caller's list is passed
                                    // back as it was.
                                    if(map != null){
                                        List<ContactBean> lists = new LinkedList<ContactBean>();
                                        for (int h = 0; h < allInfos.size(); h++) {
                                            BoobuzInfoBean boobuzInfoBean = allInfos.get(h);
                                            ContactBean contactBean = new ContactBean();
                                            contactBean.setUserId(boobuzInfoBean.getId());
                                            contactBean.setNickName(boobuzInfoBean.getNickname());
                                            RosterEntry rosterEntry = map.get(boobuzInfoBean.getId());
                                            // An id with no roster entry leaves the permission
                                            // fields unset instead of stopping the loop.
                                            if (rosterEntry != null) {
                                                contactBean.setPermission(rosterEntry.getPermission());
                                                contactBean.setPermissionToRoster(rosterEntry.getPermissionToRoster());
                                            }
                                            contactBean.setOwnerId(SettingUtil.getInstance().getUserId());
                                            contactBean
                                                    .setAvatarUrl(boobuzInfoBean.getImage());
                                            contactBean
                                                    .setGender(boobuzInfoBean
                                                            .getGender());
                                            contactBean.setCity(boobuzInfoBean.getCity());
                                            contactBean.setMiles(boobuzInfoBean.getMiles());
                                            contactBean.setCategory(boobuzInfoBean.getCategory());
                                            contactBean.setReserved("" + boobuzInfoBean.getUpdateTime());
                                            contactBean.setVisibleToFriends(boobuzInfoBean.isVisibleToFriends());
                                            lists.add(contactBean);
                                        }

                                        // Only a load that used roster ids, for a signed-in user,
                                        // replaces the stored contacts. A refresh of stored ids
                                        // does not write back.
                                        if(!isDb && SettingUtil
                                                .getInstance()
                                                .getUserId() > 0){
                                            ContactOperDb.getInstance()
                                                    .deleteAllContacts(
                                                            SettingUtil
                                                                    .getInstance()
                                                                    .getUserId());
                                            if (lists.size() != 0) {
                                                ContactOperDb.getInstance()
                                                        .saveOrUpdateAll(
                                                                lists);
                                            }
                                        }
                                        if(callback!=null)
                                            callback.callback(allInfos, lists);
                                    }else if(callback!=null){
                                        callback.callback(allInfos, mList);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // A failure is ignored, so the caller gets no callback in this case.
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }

    /**
     * Synchronized so that two halves reporting at the same moment cannot both see a size of 2 and
     * both fire the callback.
     */
    private  synchronized void returnCallBack(Map<Integer, String> map, List<ContactBean> contactList, List<ContactBean> groupList, Callback callBack)
    {
        // The callback fires only once both halves have reported: key 0 for contacts and key 1 for
        // groups. Key 2 is put when the callback fires, so a call to getAllContacts reaches the
        // caller once. A null value marks that half as failed; any non-null value marks it as
        // succeeded.
        if(map.size() == 2)
        {
            map.put(2, "cc");
            boolean bGetError = false;
            if(map.get(0) == null)
            {
                Debuglog.i("HH", "contact null");
                // Nulling the parameter changes only what the callback receives, not the lists the
                // loaders filled.
                contactList = null;
                bGetError = true;
            }

            if(map.get(1) == null)
            {
                Debuglog.i("HH", "group contact null");
                groupList = null;
                bGetError = true;
            }

            // One failed half is enough for STATUS_FAILED.
            if(bGetError)
                status = STATUS_FAILED;
            else
                status = STATUS_SUCCESS;

            Debuglog.i("contact", "callback");
            if(callBack != null)
            {

                callBack.callback(contactList, groupList);
            }
        }
    }

    /**
     * Answers from the live roster, not the database. The result is true only for a mutual entry
     * whose id before '@' equals userId, and false when disconnected or when the check throws
     * XMPPException.
     */
    public boolean isExistContact(long userId)
    {
        try {
            if(XmppTools.isConnected())
            {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                Collection<RosterEntry> entries = roster.getEntries();
                if(entries !=null && entries.size() >0)
                {
                    for (RosterEntry entry : entries) {
                        if(entry.getType() == RosterPacket.ItemType.both
                                && Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@"))) == userId)
                        {
                            return true;
                        }
                    }

                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the ids of mutual roster entries. The result is null when disconnected, when the
     * roster is empty or on XMPPException, and an empty list when entries exist but none are
     * mutual. Unlike the loaders, an id of -1 is not filtered out here.
     */
    public List<Long> getAllContactsId()
    {
        List<Long> mList = null;

        try {
            if(XmppTools.isConnected())
            {
                Roster roster = SynoriaApplication.xmppConnection.getRoster();
                Collection<RosterEntry> collection = null;

                collection = roster.getEntries();

                if(collection !=null && collection.size() >0)
                {
                    mList = new ArrayList<Long>();
                    for (RosterEntry entry : collection) {
                        if(entry.getType() == RosterPacket.ItemType.both)
                        {
                            long userid = Long.parseLong(entry.getUser().substring(0, entry.getUser().indexOf("@")));
                            mList.add(userid);
                        }
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Searches the server's search service at search.<service name>, asking it to match key in the
     * Name field. Returns null when disconnected. Once connected, the list is created before the
     * search, so a search that throws XMPPException yields an empty list.
     */
    public List<SearchUserResultBean> searchUsers(String key)
    {
        List<SearchUserResultBean> mList = null;

        try {
            if(XmppTools.isConnected())
            {
                mList = new ArrayList<SearchUserResultBean>();
                UserSearchManager search = new UserSearchManager(SynoriaApplication.xmppConnection);
                try {
                    Form searchForm;
                    searchForm = search.getSearchForm("search."+SynoriaApplication.xmppConnection.getServiceName());
                    Form answerForm = searchForm.createAnswerForm();
                    answerForm.setAnswer("Name", true);
                    answerForm.setAnswer("search", key);
                    ReportedData data = search.getSearchResults(answerForm, "search."+SynoriaApplication.xmppConnection
                            .getServiceName());

                    @SuppressWarnings("unchecked")
                    Iterator<ReportedData.Row> it = data.getRows();
                    ReportedData.Row row = null;
                    while (it.hasNext()) {
                        row = it.next();
                        SearchUserResultBean bean = new SearchUserResultBean();
                        // Each row contributes the first value of its Name, Username, Email and
                        // Image columns, and Username is parsed as the numeric user id.
                        bean.setNickName(row.getValues("Name").next().toString());
                        bean.setUserId(Long.parseLong(row.getValues("Username").next().toString()));
                        bean.setEmail(row.getValues("Email").next().toString());
                        bean.setAvatarUrl(row.getValues("Image").next().toString());
                        mList.add(bean);
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            }
        } catch (XMPPException e1) {
            e1.printStackTrace();
        }

        return mList;
    }

    /**
     * Sends a subscribe presence to userId at the configured service, carrying a JSON property
     * jsonStr with the request text and names. The sender's name is taken from friendName and the
     * recipient's from nickname, and String.valueOf turns a null argument into the text null. True
     * means the packet was handed to the connection, not that the other side accepted.
     */
    public boolean addFriend(long userId, String nickname, String reason, String friendName)
    {
        try {
            if(XmppTools.isConnected())
            {
                Presence subscription = new Presence(Presence.Type.subscribe);
                subscription.setTo(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("msgBody", String.valueOf(reason));
                jsonStr.put("fromUserName", String.valueOf(friendName));
                jsonStr.put("toUserName", String.valueOf(nickname));
                jsonStr.put("fromImgUrl", String.valueOf(SettingUtil
                        .getInstance().getUserImgUrl()));
                subscription.setProperty("jsonStr", jsonStr.toString());
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Accepts a request from item's sender with a subscribed presence, then records the friendship
     * locally as an outgoing read message of type msg_type_i_add_friend and a text session for the
     * same pair. Both records share one timestamp. Any exception after the send, including a
     * database error, returns false even though the presence has already gone out.
     */
    public boolean agreedToBeFriends(ChatSessionBean item) {
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.subscribed);
                subscription.setTo(item.getFromUserId() + "@" + VersionDef.XMPP_SERVICE_NAME);
                JSONObject jsonStr = new JSONObject();
                jsonStr.put("msgBody", "你好，我们成为朋友吧");
                jsonStr.put("fromUserName", String.valueOf(SettingUtil.getInstance().getUserNick()));
                jsonStr.put("fromImgUrl", String.valueOf(SettingUtil.getInstance().getUserImgUrl()));
                subscription.setProperty("jsonStr", jsonStr.toString());
                SynoriaApplication.xmppConnection.sendPacket(subscription);

                long nowTime = DateUtils.getCurrTime();

                ChatMsgBean chatMsgBean = new ChatMsgBean();
                chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
                chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
                chatMsgBean.setFromUserId(item.getFromUserId());
                chatMsgBean.setFromUserNickName(item.getFromUserNickName());
                chatMsgBean.setFromUserImgUrl("");
                chatMsgBean.setIsComing(0);
                chatMsgBean.setTime(nowTime);
                chatMsgBean.setIsReaded(1);
                chatMsgBean.setType("msg_type_i_add_friend");
                ChatOperDb.getInstance().insertChatMsg(chatMsgBean);

                // The session is saved with chat type chat and no unread count, so it is stored as
                // a read one-to-one conversation.
                ChatSessionBean chatSessionBean = new ChatSessionBean();
                chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                chatSessionBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
                chatSessionBean.setFromUserId(item.getFromUserId());
                chatSessionBean.setFromUserNickName(item.getFromUserNickName());
                chatSessionBean.setType("msg_type_text");
                chatSessionBean.setChatType("chat");
                chatSessionBean.setContent("开始聊天吧");
                chatSessionBean.setTime(nowTime);
                chatSessionBean.setNotReadCount(0);

                ChatOperDb.getInstance().insertOrUpdateSession(chatSessionBean,"msg_type_add_friend");

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Declines a request with an unsubscribed presence. Unlike acceptance, nothing is stored
     * locally.
     */
    public boolean refuseAddFriend(ChatSessionBean item) {
        try {
            if (XmppTools.isConnected()) {
                    Presence subscription = new Presence(Presence.Type.unsubscribed);
                    subscription.setTo(item.getFromUserId() + "@" + VersionDef.XMPP_SERVICE_NAME);
                    SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same as the session-based overload, but addressed by a bare user id.
     */
    public boolean refuseAddFriend(long userId) {
        try {
            if (XmppTools.isConnected()) {
                Presence subscription = new Presence(Presence.Type.unsubscribed);
                subscription.setTo(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                SynoriaApplication.xmppConnection.sendPacket(subscription);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the roster entry on the server first and only then deletes the stored contact. If
     * the lookup or the removal throws, the stored row stays and false is returned.
     */
    public static boolean removeFriend(long userId) {
        try {
            if(XmppTools.isConnected())
            {
                try {
                    Roster roster = SynoriaApplication.xmppConnection.getRoster();
                    RosterEntry entry = roster.getEntry(userId + "@" + VersionDef.XMPP_SERVICE_NAME);
                    roster.removeEntry(entry);
                    ContactOperDb.getInstance().deleteContact(userId, SettingUtil.getInstance().getUserId());
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * jid is the bare id without a domain, and the service name is appended here. Only presence
     * type available counts as online; every other type gives false.
     */
    public static boolean isOnlineByJID(String jid)
    {
        try{
            if(XmppTools.isConnected())
            {
                Presence presence = SynoriaApplication.xmppConnection.getRoster().getPresence(jid + "@" + VersionDef.XMPP_SERVICE_NAME);
                if(presence.getType() == Presence.Type.available)
                {
                    return true;
                }
            }
        }
        catch (XMPPException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Orders the list in place for display and returns how many hidden entries there were. Normal
     * nicknames come first, sorted by sort name, then nicknames whose header letter is a space,
     * then nicknames containing the marker string. Lists of zero or one entry are left untouched
     * and give 0, even when the single entry would be hidden.
     */
    public int sortContact(List<ContactBean> mList) {
        List<ContactBean> hiddenList = new ArrayList<ContactBean>();
        List<ContactBean> normalList = new ArrayList<ContactBean>();
        List<ContactBean> specialList = new ArrayList<ContactBean>();

        String nick = null;
        if (mList != null && mList.size() > 1) {
            ContactBean item = null;
            for (int i = 0; i < mList.size(); i++) {
                item = mList.get(i);
                nick = item.getNickName();
                // The marker test runs before the header-letter test, so a marked nickname goes to
                // the hidden group even if its first character would also make it special.
                if (nick != null && nick.contains("%-1*!")) {
                    hiddenList.add(item);
                } else if (LetterUtil.getHeaderLetter(item.getNickName()) == ' ') {
                    specialList.add(item);
                } else {
                    normalList.add(item);
                }
            }
            // Only normal entries are sorted; special and hidden entries keep their original
            // relative order.
            Collections.sort(normalList, new Comparator<ContactBean>() {
                @SuppressLint("DefaultLocale")
                @Override
                public int compare(ContactBean lhs, ContactBean rhs) {
                    String sortName1 = "";
                    // A missing sort name is computed from the nickname's pinyin, lower-cased, and
                    // written back to the bean, so later sorts reuse it without recomputing.
                    if (!TextUtils.isEmpty(lhs.getSortName())) {
                        sortName1 = lhs.getSortName();
                    } else {
                        sortName1 = Tools.getPinYin(lhs.getNickName()).toLowerCase();
                        lhs.setSortName(sortName1);
                    }
                    String sortName2 = "";
                    if (!TextUtils.isEmpty(rhs.getSortName())) {
                        sortName2 = rhs.getSortName();
                    } else {
                        sortName2 = Tools.getPinYin(rhs.getNickName()).toLowerCase();
                        rhs.setSortName(sortName2);
                    }
                    // Plain String compareTo, so the order follows the UTF-16 code units of the
                    // lower-cased sort names.
                    return sortName1.compareTo(sortName2);
                }
            });
            // The caller's list object is refilled instead of replaced, so other references to it
            // see the new order.
            mList.clear();
            mList.addAll(normalList);
            mList.addAll(specialList);
            mList.addAll(hiddenList);
        }
        return hiddenList.size();
    }

    /**
     * 根据联系人权限，判断是否可以点击Chat
     */
    public boolean isCanChat(long userId) {
        // Reads the stored permission first and falls back to PermissionSetLogic when it is empty.
        // Only a JSON value with isCanChat set to false blocks chat; default, an empty value, a
        // missing key or unparsable text all allow it.
        String permission = ContactOperDb.getInstance().getPermission(userId);
        if (TextUtils.isEmpty(permission))
            permission = PermissionSetLogic.getInstance().getPermission(userId);
        if (!TextUtils.isEmpty(permission)) {
            if (permission.equals("default")) {
                return true;
            } else {
                try {
                    JSONObject param = new JSONObject(permission);
                    return param.optBoolean("isCanChat", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 跳转到联系人详情
     *
     * @param type      0.个人聊天跳转，1 群
     */
    public void jump2contactInfoPage(Context context, long contactId, String nick, String imgUrl, int type) {
        // While the navigation activity exists, no detail page is opened and a short toast is
        // shown instead.
        if(!ActivityUtils.isExitNavActivity()){
            if (contactId == -1) {
                return;
            }
            // Type 1 opens the single-id form of the page. Any other type passes a one-element id
            // list with contactId preselected and the friend flag false.
            if (type == 1) {
                Tools.jump2BoobuzPage(context, contactId,true);
            } else {
                List<Long> lists = new ArrayList<Long>();
                lists.add(contactId);
                Tools.jump2BoobuzPage(context, lists, contactId, false,true,0);
            }
        }else{
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Opens the sender's detail page for a chat message. The friend flag is true only when a
     * contact exists for the message's toId and ctype and no group-member record is found for
     * fromId and toId.
     */
    public void callcenterJump2contactInfoPage(Context context, BaseChatMsgBean bean, int type){
        if(!ActivityUtils.isExitNavActivity()){
            long friendId = bean.fromId;
            GroupMemberBean groupMemberBean=ImDb.getGroupMember(bean.fromId, bean.toId);

            boolean isFriend = ImDb.getContact(bean.toId, bean.ctype) != null &&  groupMemberBean==null;
            List<Long> lists = new ArrayList<Long>();
            lists.add(friendId);
            Tools.jump2BoobuzPage(context, lists, bean.fromId, isFriend,true,0);
        }else{
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 跳转到联系人详情
     *
     * @param from 从哪进入boobuz页面
     */
    public void jump2contactInfoPage(Context context, long contactId, String nick, String imgUrl, int type, int from) {
        // Unlike the five-argument overload, this one skips the navigation-activity check and
        // passes from through to the page.
        if (contactId == -1) {
            return;
        }
        if (type == 1) {
            Tools.jump2BoobuzPage(context, contactId,true);
        } else {
            List<Long> lists = new ArrayList<Long>();
            lists.add(contactId);
            Tools.jump2BoobuzPage(context, lists, contactId, false,true,from);
        }
    }

    /**
     * Builds a bean for the signed-in user with type -1, which sets it apart from friend rows and
     * from group rows of type 7. When no user is signed in, an empty bean is returned instead of
     * null.
     */
    public ContactBean getMyContact(Context context) {
        if(SettingUtil.getInstance().getUserId()>0){
            ContactBean mContactBean = new ContactBean();
            mContactBean.setUserId(SettingUtil.getInstance().getUserId());
            mContactBean.setType(-1);
            mContactBean.setNickName(SettingUtil.getInstance().getUserNick());
            mContactBean.setAvatarUrl(SettingUtil.getInstance().getUserImgUrl());
            return mContactBean;
        }
        return new ContactBean();
    }
    /**
     * 数据从服务器获取成功后才能跳到联系人chat页面
     */
    public static boolean isCanJumpToChatPage(){
        // Reads a success flag kept by SettingUtil; no method in this class writes it.
        return SettingUtil.getInstance().isGetContactSuccess();
    }



    /**
     * Opens the detail page for a list of users with defaultUserId preselected. A null or empty
     * list does nothing, and while the navigation activity exists a toast is shown instead.
     */
    public static void jump2ContactInfopage(Context context,
                                            List<Long> userIds, long defaultUserId, List<List<PhotoInfo>> photoInfos) {
        if(!ActivityUtils.isExitNavActivity()){
            if (userIds == null || userIds.size() == 0) {
                return;
            }

            Tools.jump2BoobuzPage(context, userIds, defaultUserId, false,true,0);
        }else{
            Toast.makeText(context, R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
        }
    }
}
