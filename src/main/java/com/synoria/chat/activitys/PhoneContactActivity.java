/*
 * Reads the device's raw contacts once the contacts permission is granted, collecting every
 * phone-number row into a comma-joined string, a list, and a phone-to-name map. With a network
 * connection it sends the numbers to the chat service. Each returned user other than the signed-in
 * one becomes an OnlineUser entry, each returned number is removed from the map, and a second
 * request attaches category and miles to those users. Both network paths post to a handler, which
 * builds a grouped list (registered users, then leftover contacts to invite) and hands it to the
 * adapter. addFriend sends a friend request and stores the invited contact in the local IM
 * database.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.Group;
import com.synoria.chat.adapters.PhoneContactAdapter;
import com.synoria.chat.adapters.RecommendFriendAdapter;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundLightBarView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContactActivity extends BaseActivity implements RecommendFriendAdapter.OnItemClickListener {

    private String TAG = PhoneContactActivity.class.getSimpleName();
    private RecyclerView rvContact;
    private PhoneContactAdapter phoneContactAdapter;

    /**
     * Registered users from the server response, in response order, without the signed-in user;
     * the second request later writes category and miles into them by index.
     */
    private List<PhoneContactAdapter.OnlineUser> onBuzList = new LinkedList<>();


    /**
     * Flat list for the adapter that mixes Group headers with OnlineUser and OffUser rows; it is
     * cleared and rebuilt on every dealAllthePhone call.
     */
    private List<Object> lastData = new LinkedList<>();


    private LinearLayout llSearch;
    private RoundLightBarView roundLightBarView;
    private TextView tvIng;
    private TextView tvCue;

    private String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Numbers with spaces stripped, joined by commas: contacts "138 0000" and "139 1111" give
     * "1380000,1391111", which is sent unchanged to getContactInfoByPhone.
     */
    private String phoneList = "";
    /**
     * Only its size is read, to choose between the network lookup and the empty state.
     */
    private List<String> phList = new LinkedList<>();


    /**
     * Phone to display name; a number that appears on two contacts keeps the name of the last one
     * read. Numbers the server returns are removed, so whatever remains fills the invite section.
     */
    private Map<String, String> allPone = new HashMap<String, String>();

    /**
     * Semicolon-terminated ids, e.g. users 12 and 34 give "12;34;".
     */
    private String idList = "";

    /**
     * Built during field initialisation on the thread that creates the activity, so network
     * callbacks post here and the UI work runs on that thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Message codes for the handler, which switches on GET_SUCCESS, GET_FAILED, ADD_SUCCESS,
     * ADD_FAILED and READ_DONE.
     */
    private final int GET_SUCCESS = 0;
    private final int DEAL_DONE = 1;
    private final int GET_FAILED = 2;
    private final int READ_DONE = 3;
    private final int ADD_SUCCESS = 4;
    private final int ADD_FAILED = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);
        initView();
        initListener();
        // Views must already be bound, because both the denial branch and getContact's empty path
        // touch roundLightBarView, llSearch and tvIng.
        requesPermission();

    }

    private void initView() {

        // The title id and string come from the login module's R; the null check covers a layout
        // that has no top bar.
        TextView title = (TextView) findViewById(com.login.R.id.top_bar_title);
        if (title != null)
            title.setText(getString(com.login.R.string.sContact));

        llSearch = (LinearLayout) findViewById(R.id.llSearch);


        roundLightBarView = (RoundLightBarView) findViewById(R.id.roundLightBarView);


        tvIng = (TextView) findViewById(R.id.tvIng);
        tvCue = (TextView) findViewById(R.id.tvCue);

        rvContact = (RecyclerView) findViewById(R.id.rvContact);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvContact.setLayoutManager(layoutManager);

        // Starts with no data; dealAllthePhone supplies it through setData.
        phoneContactAdapter = new PhoneContactAdapter(this, null);

        rvContact.setAdapter(phoneContactAdapter);

    }


    private void initData() {

        ChatHttpImp.getContactInfoByPhone(phoneList, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean success) {


                if (success) {

                    String str = (String) data;

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A missing or empty "obj" array is reported as success, so every contact
                    // lands in the invite section.
                    JSONArray jsonArray = obj.optJSONArray("obj");

                    if (jsonArray != null && jsonArray.length() > 0) {


                        int lenth = jsonArray.length();


                        StringBuffer sb = new StringBuffer();

                        for (int i = 0; i < lenth; i++) {

                            JSONObject jsonData = jsonArray.optJSONObject(i);

                            PhoneContactAdapter.OnlineUser onlineUser = new PhoneContactAdapter.OnlineUser();


                            // optLong gives 0 when "userid" is absent, and such an entry still
                            // passes the current-user check.
                            long userId = jsonData.optLong("userid");
                            String phone = jsonData.optString("phone");


                            // The current user is not listed among the registered contacts
                            if (userId != SettingUtil.getInstance().getUserId()) {
                                // Each id ends with its own semicolon, so the last id is also
                                // followed by one.
                                sb.append(userId + ";");


                                String image = jsonData.optString("image");
                                String nickName = jsonData.optString("nickName");
                                int gender = jsonData.optInt("gender");
                                int relation = jsonData.optInt("relation");


                                onlineUser.setUserId(userId);
                                onlineUser.setImage(image);
                                onlineUser.setPhone(phone);
                                onlineUser.setNickName(nickName);
                                onlineUser.setGender(gender);
                                onlineUser.setRelation(relation);

                                String name = "";

                                if (!TextUtils.isEmpty(phone)) {
                                    // The name is read before allPone.remove below; get returns
                                    // null when the server's phone string is not a stored key.
                                    name = allPone.get(phone);
                                }

                                onlineUser.setPhoneContactName(name);


                                onBuzList.add(onlineUser);

                            }


                            // Runs for the signed-in user's own entry too, so that number appears
                            // in neither section.
                            allPone.remove(phone);

                        }


                        idList = sb.toString();

                        // The second request is made only when at least one id was collected;
                        // otherwise the list is shown right away.
                        if (!TextUtils.isEmpty(idList)) {
                            HttpServicesImp.getInstance().getBoobuzInforList(idList, new HttpServicesImp.HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String result, boolean success) {

                                    if (success) {


                                        try {
                                            JSONObject respJson = new JSONObject(result);

                                            JSONArray array = respJson.optJSONArray("boobuzInfo");


                                            if (array != null && array.length() > 0) {

                                                Gson gson = new Gson();

                                                List<BoobuzInfoBean> boobuzInfoBeanList = gson.fromJson(array.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                                }.getType());


                                                // Matches the beans to onBuzList by position, so it
                                                // relies on the server returning them in the same
                                                // order as the ids were sent.
                                                int position = 0;

                                                for (BoobuzInfoBean boobuzInfoBean : boobuzInfoBeanList) {
                                                    onBuzList.get(position).setCategroy(boobuzInfoBean.getCategory());
                                                    onBuzList.get(position).setMiles(boobuzInfoBean.getMiles());
                                                    position++;

                                                }
                                            }

                                            // Posted even when "boobuzInfo" is empty, so users
                                            // without category or miles are still listed.
                                            success();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } else {

                                        failed();
                                    }


                                }

                                @Override
                                public void onFailure(HttpException e, String msg) {
                                    failed();

                                }
                            });

                        } else {
                            success();
                        }


                    } else {
                        success();
                    }

                } else {
                    failed();
                }

            }

            @Override
            public void onFailure(Exception e, String msg) {
                failed();

            }
        });
    }


    /**
     * The handler treats both messages the same way; either one shows whatever has been collected
     * so far.
     */
    private void success() {
        myHandler.sendEmptyMessage(GET_SUCCESS);
    }


    private void failed() {
        myHandler.sendEmptyMessage(GET_FAILED);
    }


    /**
     * Without a connection only a toast appears and no handler message is sent.
     */
    private void checkNet() {
        if (!Tools.isNetworkConnected()) {
            ToastUtils.showToast(this, getString(com.login.R.string.sAlertNetError));

            return;
        }


        initData();
    }


    /**
     * Runs on the thread that delivers the permission result. For each raw contact it queries that
     * contact's data rows and keeps only phone entries.
     */
    private void getContact() {
        ContentResolver resolver = this.getContentResolver();

        // 获取手机联系人 URI
        Uri contactsUri = Uri.parse("content://com.android.contacts/raw_contacts");

        // 获取一个指向联系人数据的指针
        Cursor contactsCursor = resolver.query(contactsUri, null, null, null, null);

        // 循环遍历
        while (contactsCursor.moveToNext()) {
            // 获取联系人ID号

            String raw_ContactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.RawContacts._ID));

            // The raw contact's primary display name; it becomes the phone-contact name and the
            // OffUser nickname.
            String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));

            Log.i(TAG, raw_ContactId + "\t\t\t" + name);

            // 根据 ContactID 来获取联系人电话,邮箱等
            // 查询 data 表 执行查询 根据联系人ID来获取电话,邮箱等数据
            Cursor phoneCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts/" + raw_ContactId + "/data"), null, null, null, null);

            // A null data cursor ends the whole scan here, before the phone-count check, so
            // neither the lookup nor the empty state runs.
            if (phoneCursor == null) {
                contactsCursor.close();
                return;
            }


            // 循环遍历
            while (phoneCursor.moveToNext()) {
                String mimetype = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.RawContacts.Data.MIMETYPE));
                // 获取数据类型数据
                String raw_data = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.RawContacts.Data.DATA1));

                //判断是否为电话
                if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {

                    // Only spaces are removed, so "138-0000" and "1380000" stay separate keys and
                    // separate entries in the request.
                    String phone = raw_data.replace(" ", "");


                    if (!TextUtils.isEmpty(phoneList)) {

                        phoneList = phoneList + "," + phone;
                    } else {
                        phoneList = phone;
                    }
                    phList.add(phone);


                    // put overwrites the name of an earlier contact with the same number.
                    allPone.put(phone, name);

                    Log.i(TAG, mimetype + "\t\t\t" + phone.replace(" ", ""));

                }

            }
            phoneCursor.close();
        }
        contactsCursor.close();


        if (phList != null) {
            if (phList.size() > 0) {
                // Only reached once every raw contact has been read, so phoneList is complete
                // before it is sent.
                checkNet();
            } else {
                empty();
            }
        }


    }


    /**
     * An empty reason string is passed. When the permission is refused and no tip list comes back,
     * the view is left unchanged.
     */
    private void requesPermission() {
        requestPermissionWithReason("", new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean allGranted, List<String> showTipsPermissions, List<String> rejectPermissions, int requestCode) {

                if (allGranted) {
                    getContact();
                } else {

                    if (showTipsPermissions != null && showTipsPermissions.size() > 0) {

                        // Stops the search animation and keeps the search panel visible, now
                        // showing the access-denied text and the cue.
                        roundLightBarView.setStop();
                        llSearch.setVisibility(View.VISIBLE);
                        tvIng.setText(getString(com.login.R.string.sContactAccessNotAllowed));
                        tvIng.setVisibility(View.VISIBLE);
                        tvCue.setVisibility(View.VISIBLE);

                    }


                }

            }
        }, permissions);


    }


    /**
     * Builds the displayed list. For example, 2 registered users and 3 leftover contacts give 1
     * header + 2 rows + 1 header + 3 rows = 7 items.
     */
    private void dealAllthePhone() {

        lastData.clear();


        if (onBuzList.size() > 0) {


            Group group = new Group(getString(com.login.R.string.sRegistedBoobuz));

            lastData.add(group);
            lastData.addAll(onBuzList);
        }


        if (allPone.size() > 0) {

            Group group = new Group(getString(com.login.R.string.sInviteContactRegisterBoobuz));


            lastData.add(group);


            // HashMap iteration order is unspecified, so the invite rows have no fixed order.
            Iterator it = allPone.entrySet().iterator();
            while (it.hasNext()) {

                PhoneContactAdapter.OffUser offUser = new PhoneContactAdapter.OffUser();

                Map.Entry entry = (Map.Entry) it.next();


                offUser.setNickName((String) entry.getValue());
                offUser.setPhone((String) entry.getKey());


                lastData.add(offUser);

            }

        }


        // lastData is empty only when both sections are empty; then the search panel stays visible
        // with the no-contact text.
        if (lastData.size() > 0) {

            llSearch.setVisibility(View.GONE);


            phoneContactAdapter.setData(lastData);

        } else {

            empty();

        }


    }


    @Override
    public void onItemClick(View view, int position, Object object) {


    }



    /**
     * Shows a blocking progress dialog and sends request type 1 for this user. The handler
     * dismisses the dialog on both success and failure.
     */
    public void addFriend(final PhoneContactAdapter.OnlineUser onlineUser) {


        DialogShowLogic.showDialog(this, getString(com.login.R.string.sProcessing), true);


        ChatHttpImp.becomeFriendRequest(1, onlineUser.getUserId(), new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object data, boolean success) {

                if (success) {


                    BaseContactBean baseContactBean = new BaseContactBean();

                    baseContactBean.image = onlineUser.getImage();
                    baseContactBean.name = onlineUser.getNickName();
                    baseContactBean.rid = onlineUser.getUserId();
                    // A local record for the invitation, stored with relation -1 and ctype 1.
                    baseContactBean.relation = -1;
                    baseContactBean.ctype = 1;


                    ImDb.insertInvitedFriendBean(baseContactBean);


                    myHandler.sendEmptyMessage(ADD_SUCCESS);

                    // Only the in-memory row changes here; this path does not call setData again.
                    onlineUser.setAskType(0);


                } else {

                    myHandler.sendEmptyMessage(ADD_FAILED);
                }


            }

            @Override
            public void onFailure(Exception e, String msg) {

                myHandler.sendEmptyMessage(ADD_FAILED);

            }
        });
    }

    /**
     * Leaves llSearch visible and only swaps its text, so the empty message appears in the search
     * panel.
     */
    private void empty() {

        roundLightBarView.setStop();
        tvIng.setText(getString(com.login.R.string.sNoContact));


    }


    private void initListener() {


    }


    /**
     * An inner class, so it can call dealAllthePhone and reach the views. It does nothing once the
     * weak reference to the activity has been cleared.
     */
    private class MyHandler extends Handler {
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            reference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity reference = this.reference.get();
            if (reference == null)
                return;
            switch (msg.what) {


                // A failed lookup still shows what exists: on a first-request failure every
                // contact goes to the invite section. On a second-request failure the registered
                // users appear without category or miles.
                case GET_FAILED:

                    dealAllthePhone();

                    break;

                case GET_SUCCESS:

                    dealAllthePhone();


                    break;


                // Both add results only close the progress dialog; the list is not rebuilt.
                case ADD_SUCCESS:

                    DialogShowLogic.dimissDialog();

                    break;


                case ADD_FAILED:
                    DialogShowLogic.dimissDialog();

                    break;

                // Hides the search panel without loading any data.
                case READ_DONE:
                    llSearch.setVisibility(View.GONE);
                    break;


            }


        }


    }


}
