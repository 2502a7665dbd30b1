/*
 * Reads the device contacts once the contacts-read permission is held, builds a sorted list of
 * names with phone numbers, and lets the user send a prefilled SMS share invitation. A contact can
 * get the invitation alone, or several contacts can get it together after the send button switches
 * the list into selection mode. onCreate sets up the views and the side-bar letter jump, then
 * either shows the grant prompt, which opens the app settings screen, or calls getContact.
 * getContact fills list, initData sorts it and attaches SortAdapter, and initItemClick sends each
 * tap to the single-send or selection logic. list, seleList and the adapter's checked flags
 * describe the same contacts and are changed together.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.pinyin.ISideBarSelectCallBack;
import com.synoria.utils.pinyin.SideBar;
import com.synoria.utils.pinyin.SortAdapter;
import com.synoria.utils.pinyin.User;
import com.synoria.views.RoundLightBarView;
import com.synoria.views.SelectionPhoneDialog;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Collections;

public class SharingAddressBookActivity extends BaseActivity {
    private SideBar sideBar;
    /**
     * Contacts that have at least one phone number, sorted in initData. Positions here match
     * adapter positions, which the side-bar jump and every click handler rely on. The field stays
     * null until getContact runs.
     */
    private ArrayList<User> list;
    private RoundLightBarView roundLightBarView;
    private SortAdapter adapter;
    private Button send;
    private TextView tip;
    private Button toGrantAuthorization;
    private RecyclerView listView;
    private TextView content;
    private TextView title;
    /**
     * Contacts checked in selection mode. The send button looks active only while this is
     * non-empty, and initSendSMS texts the first phone number of each entry.
     */
    private ArrayList<User> seleList = new ArrayList<>();
    private TextView selectionRecy;
    private SelectionPhoneDialog selectionPhoneDialog;
    AlertDialog dialog;

    /**
     * The one permission this screen needs. onCreate and onActivityResult check it, and
     * startRequestPermission requests it.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

    private void startRequestPermission() {
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharin_address_book_activity);
        initView();
        // One dialog is built here and reused for every contact with two numbers. Each click
        // installs a new selection listener on it, replacing the previous one.
        selectionPhoneDialog = new SelectionPhoneDialog(SharingAddressBookActivity.this);
        selectionRecy.setVisibility(View.GONE);
        sideBar.setOnStrSelectCallBack(new ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                //根据字母滑动
                if (list != null) {
                    // Scans from the top and stops at the first match, so on the sorted list it
                    // lands on the head of that letter's group. For example, with [Anna, Mark,
                    // Mia], picking "M" scrolls to position 1. If no name starts with the letter,
                    // nothing happens.
                    for (int i = 0; i < list.size(); i++) {
                        if (selectStr.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                            listView.scrollToPosition(i);
                            return;
                        }
                    }
                }
            }
        });
        // Without the permission, the tip and grant button are shown, the send button and side bar
        // are hidden, and the light-bar animation is stopped. The grant button opens the app
        // settings screen, and onActivityResult handles the return from it.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            tip.setVisibility(View.VISIBLE);
            toGrantAuthorization.setVisibility(View.VISIBLE);
            tip.setText(getString(com.login.R.string.sContactAccessNotAllowed));
            content.setVisibility(View.VISIBLE);
            send.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            roundLightBarView.setStop();
            toGrantAuthorization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogTipUserGoToAppSettting();
                }
            });
        } else {
            tip.setVisibility(View.GONE);
            toGrantAuthorization.setVisibility(View.GONE);

            // If permission is still missing and no rationale is due, it is requested with code 1,
            // whose answer arrives in onRequestPermissionsResult. When the permission is held,
            // contacts load at once.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(SharingAddressBookActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }

            } else {
                getContact();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showDialogTipUserRequestPermission() {
        startRequestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is acted on, and only on API 23 or higher.
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "获取成功", Toast.LENGTH_SHORT).show();
                        getContact();
                    } else {//没有获取到权限

                        // Here permissions is the callback parameter, not the field. When no
                        // rationale will be shown after a denial, the system dialog will not
                        // appear again, so the user is sent to app settings instead.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            showDialogTipUserGoToAppSettting();
                            sideBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }


    private void showDialogTipUserGoToAppSettting() {
        goToAppSetting();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        // Opens the system details screen for this package. Request code 123 lets onActivityResult
        // recognise the return from it.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }


    private void initView() {
        sideBar = (SideBar) findViewById(R.id.bar);
        roundLightBarView = (RoundLightBarView) findViewById(R.id.roundLightBarView);
        send = (Button) findViewById(R.id.send);
        tip = (TextView) findViewById(R.id.tv_Tips);
        toGrantAuthorization = (Button) findViewById(R.id.btn_shouquan);
        listView = (RecyclerView) findViewById(R.id.listview_shart);
        content = (TextView) findViewById(R.id.connent);
        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(getString(com.login.R.string.sShareAppToContact));
        selectionRecy = (TextView) findViewById(R.id.selectionRecy);
        // The first tap turns on selection mode: the adapter shows check state, the button text
        // becomes the share label, and the selected-names strip appears. The button is grey while
        // nothing is selected. Outside selection mode a tap sends directly and never fills
        // seleList, so the first press only enters the mode. A later press, with the share label
        // showing and at least one contact checked, passes the check below and starts the group
        // SMS.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.setVis(true);
                    send.setText(getString(com.login.R.string.btnShare));
                    selectionRecy.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    if (seleList != null && seleList.size() == 0) {
                        send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg_gray));
                    } else {
                        send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
                    }
                }
                if (send.getText().toString().equals(getString(com.login.R.string.btnShare)) && seleList != null && seleList.size() != 0) {
                    initSendSMS();
                }
            }
        });
        send.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // Sorting before the adapter is built keeps list order and displayed order identical. The
        // order comes from User's own compareTo.
        Collections.sort(list);
        adapter = new SortAdapter(list, SharingAddressBookActivity.this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        initItemClick();
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getContact() {
        sideBar.setVisibility(View.VISIBLE);
        list = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        // Goes through every raw contact, then queries that contact's data rows by its _id to find
        // the phone entries.
        Cursor rawCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts"), null, null, null, null);
        while (rawCursor.moveToNext()) {
            //获取当前联系人的ID
            String contactId = rawCursor.getString(rawCursor.getColumnIndex("_id"));
            //获取当前联系人的姓名
            String name = rawCursor.getString(rawCursor.getColumnIndex("display_name"));
            Cursor dataCursor = resolver.query(Uri.parse("content://com.android.contacts/raw_contacts/" + contactId + "/data"), null, null, null, null);
            // Collects the numbers comma-joined with spaces removed. For example, "138 0000 1111"
            // and "021 555" give "13800001111,021555,". The trailing comma is then cut and the
            // rest split into a two-element array.
            StringBuffer phoneBuf = new StringBuffer();
            while (dataCursor.moveToNext()) {
                //获取当前手机数据类型
                String type = dataCursor.getString(dataCursor.getColumnIndex("mimetype"));
                //只收集电话号码类型的数据
                String data = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                if ("vnd.android.cursor.item/phone_v2".equals(type)) {
                    phoneBuf.append(data.replace(" ", "") + ",");
                }
            }
            dataCursor.close();
            // A contact with no phone row gets no User entry.
            if (phoneBuf.length() == 0)
                continue;
            String[] phone = phoneBuf.substring(0, phoneBuf.length() - 1).split(",");
            User user = new User(name, phone);
            list.add(user);
        }
        rawCursor.close();
        // initData runs even for an empty list, so adapter is never null after getContact. The
        // empty case then swaps in the no-contacts tip and hides the list controls.
        initData();
        if (list == null || list.size() == 0) {
            tip.setText(getString(com.login.R.string.sNoContact));
            tip.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            roundLightBarView.setStop();
            roundLightBarView.setVisibility(View.VISIBLE);
        } else {
            roundLightBarView.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
        }

    }

    /**
     * Handles a tap on a contact; initItemClick calls it only for contacts with at most one
     * number. In selection mode the tap toggles the checked flag and seleList membership together.
     * Otherwise the SMS composer opens for the contact's number.
     */
    private void SendingShortMessageLogic(final int position) {
        if (adapter.isVis()) {
            if (adapter.isItemChecked(position)) {
                adapter.setItemChecked(position, false);
                // Removes the same User object that was taken from list when it was added.
                seleList.remove(list.get(position));
            } else {
                adapter.setItemChecked(position, true);
                seleList.add(list.get(position));
            }

            adapter.notifyItemChanged(position);
            // Refreshes the comma-joined names strip after every toggle.
            selectionRecy.setText(getSeletiongData());
            if (seleList.size() != 0) {
                send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
            } else {
                if (adapter.isVis()) {
                    send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg_gray));
                }
            }
        } else {
            send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
            if (list.get(position).getPhone().length > 1) {
                // The number update is posted to the main looper, so it runs after this handler
                // returns, by which time show() below has been called.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        selectionPhoneDialog.setText(list.get(position).getPhone()[0], list.get(position).getPhone()[1]);
                    }
                });
                selectionPhoneDialog.setSelectionItemClick(new SelectionPhoneDialog.SelectionItemClick() {
                    @Override
                    public void onClickSelectiong_one(TextView s) {
                        String phone = s.getText().toString();
                        sendASingleSMS(phone);
                        selectionPhoneDialog.dismiss();
                    }

                    @Override
                    public void onClickSelectiong_two(TextView s) {
                        String phone = s.getText().toString();
                        sendASingleSMS(phone);
                        selectionPhoneDialog.dismiss();
                    }
                });
                selectionPhoneDialog.show();
            } else {
                sendASingleSMS(list.get(position).getPhone()[0]);
            }


        }
    }


    /**
     * Handles the number chosen in the two-number dialog; sName is that number. In selection mode,
     * choosing a number other than the first rewrites the contact's phone array to [chosen, old
     * first], because initSendSMS only uses index 0. For example, [A, B] with B chosen becomes [B,
     * A], and any third number is dropped. The new array is stored on the shared User, so later
     * dialogs for that contact show B first.
     */
    private void SendingShortMessageLogicT(final int position, String sName) {
        if (adapter.isVis()) {
            if (adapter.isItemChecked(position)) {
                adapter.setItemChecked(position, false);
                seleList.remove(list.get(position));
            } else {
                adapter.setItemChecked(position, true);
                if (!sName.equals(list.get(position).getPhone()[0])) {
                    String phone[] = new String[]{sName, list.get(position).getPhone()[0]};
                    list.get(position).setPhone(phone);
                    seleList.add(list.get(position));
                } else {
                    seleList.add(list.get(position));
                }
            }
            adapter.notifyItemChanged(position);
            selectionRecy.setText(getSeletiongData());
            if (seleList.size() != 0) {
                send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
            } else {
                if (adapter.isVis()) {
                    send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg_gray));
                }
            }
        } else {
            send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
            // Outside selection mode the chosen number gets the invitation at once.
            sendASingleSMS(sName);
        }
    }

    /**
     * Joins the selected names with commas and cuts the last comma. For example, Anna and Mark
     * give "Anna,Mark", and no selection gives "".
     */
    private String getSeletiongData() {
        StringBuffer buffer = new StringBuffer();
        if (seleList != null && seleList.size() != 0) {
            for (int i = 0; i < seleList.size(); i++) {
                buffer.append(seleList.get(i).getName() + ",");
            }
        }
        if (buffer.length() != 0)
            return buffer.toString().substring(0, buffer.length() - 1);
        else
            return "";
    }

    /**
     * Opens the SMS composer for one number via a smsto URI. The body is the share text resource
     * formatted with the current user name, and the user still sends it from the messaging app.
     */
    private void sendASingleSMS(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", String.format(SynoriaApplication.getInstance().getApplicationContext().getString(com.login.R.string.sharetext_googleplay_map), SynoriaApplication.userName));
        startActivity(intent);
    }

    /**
     * Reached only when seleList is non-empty, so the buffer always ends with a comma to cut. The
     * recipients become a comma-separated list of each contact's first number, for example
     * "smsto:111,222".
     */
    private void initSendSMS() {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < seleList.size(); i++) {
            buffer.append(seleList.get(i).getPhone()[0] + ",");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + buffer.toString().substring(0, buffer.length() - 1)));
        intent.putExtra("sms_body", String.format(SynoriaApplication.getInstance().getApplicationContext().getString(com.login.R.string.sharetext_googleplay_map), SynoriaApplication.userName));
        startActivity(intent);
    }

    /**
     * Routes taps. An unchecked contact with several numbers opens the dialog, and the number
     * chosen goes to SendingShortMessageLogicT. A checked one is unchecked directly, without the
     * dialog. A contact with a single number goes to SendingShortMessageLogic.
     */
    private void initItemClick() {
        adapter.setOnItemViewClickListener(new SortAdapter.onItemViewClick() {
            @Override
            public void onClick(final int position) {
                if (list.get(position).getPhone().length > 1) {
                    if (!adapter.isItemChecked(position)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                selectionPhoneDialog.setText(list.get(position).getPhone()[0], list.get(position).getPhone()[1]);
                            }
                        });
                        selectionPhoneDialog.show();
                        selectionPhoneDialog.setSelectionItemClick(new SelectionPhoneDialog.SelectionItemClick() {
                            @Override
                            public void onClickSelectiong_one(TextView s) {
                                String phone = s.getText().toString();
                                SendingShortMessageLogicT(position, phone);
                                selectionPhoneDialog.dismiss();
                            }

                            @Override
                            public void onClickSelectiong_two(TextView s) {
                                String phone = s.getText().toString();
                                SendingShortMessageLogicT(position, phone);
                                selectionPhoneDialog.dismiss();
                            }
                        });
                    } else {
                        adapter.setItemChecked(position, false);
                        seleList.remove(list.get(position));
                        adapter.notifyItemChanged(position);
                        selectionRecy.setText(getSeletiongData());

                    }
                    // This runs before the user picks in the dialog, so it reflects seleList as it
                    // stood before the pick. The dialog callback updates the button again once a
                    // number is chosen.
                    if (seleList.size() != 0) {
                        send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg));
                    } else {
                        if (adapter.isVis()) {
                            send.setBackground(getResources().getDrawable(R.drawable.mail_list_btn_bg_gray));
                        }
                    }
                } else {
                    SendingShortMessageLogic(position);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the return from the app settings screen (code 123) on API 23 or higher. The
        // permission is checked again because the user may have left settings without granting it.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                tip.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                toGrantAuthorization.setVisibility(View.VISIBLE);
                Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            } else {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                send.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                tip.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                toGrantAuthorization.setVisibility(View.GONE);
                Toast.makeText(this, "获取成功", Toast.LENGTH_SHORT).show();
                // After a grant in settings, the screen switches to the list controls and loads
                // the contacts.
                getContact();
            }
        }
    }


}
