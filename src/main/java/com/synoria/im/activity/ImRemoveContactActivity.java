/*
 * Lets the user pick contacts from a list passed in by the intent and remove them from the chat
 * given by "rid" and "ctype". The intent's list is copied into a fixed master list. Typing in the
 * search box rebuilds the shown list in place from that master, and row taps toggle entries in a
 * selection list the adapter also holds. The delete button sends the selected ids as one joined
 * string. The callback posts SUCCESS or FAIL to a handler, which closes the loading dialog and
 * either returns the selection as the result or shows a toast.
 */
package com.synoria.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.im.adapter.ImSearchContactAdapter;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.StarCheckBox;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImRemoveContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown list, the same object given to the adapter, so filtering must change its contents
     * rather than replace it.
     */
    private List<BaseContactBean> allList;
    private ListView mListView;
    private EditText mEditText;
    /**
     * Unfiltered copy taken at startup; every search rebuilds the shown list from it.
     */
    private List<BaseContactBean> defaultList;
    private ImSearchContactAdapter adapter;
    /**
     * Created in initData and handed to the adapter for drawing check states; sent back to the
     * caller on success.
     */
    private List<BaseContactBean> selectList;
    private long mRid;
    private int ctype;

    private final int SUCCESS = 1;
    private final int FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_remove_contact);
        // Intent data must load first, because the adapter and the text watcher both read allList.
        getIntentData();
        initView();
        initData();
    }

    private void initView() {

        this.SetTitleText(R.string.sChatDeleteMember);
        mListView = (ListView) this.findViewById(com.synoria.worldlist.R.id.mListView);
        mEditText = (EditText) this.findViewById(com.synoria.worldlist.R.id.edit_search);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing and refilling keeps the adapter's reference valid before it is told to
                // redraw.
                allList.clear();
                List<BaseContactBean> list = defaultList;
                for (int i = 0; i < list.size(); i++) {
                    BaseContactBean bean = list.get(i);
                    String Name = bean.name;
                    // A name matches if its lowercased form contains the typed text, or its
                    // lowercased pinyin contains the typed text's pinyin; an empty query matches
                    // every bean with a non-null name.
                    if (Name != null && (Name.toLowerCase().contains(s.toString())
                            || Tools.getPinYin(Name).toLowerCase().contains(
                            Tools.getPinYin(s + "").toLowerCase()))) {
                        allList.add(bean);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The position indexes the filtered list, not the full one.
                BaseContactBean bean = allList.get(position);
                // The current user's own entry cannot be selected for removal.
                if (bean.rid == SettingUtil.getInstance().getUserId()) {
                    return;
                }
                StarCheckBox starCheckBox = (StarCheckBox) v.findViewById(com.synoria.worldlist.R.id.checkbox_select);
                // The row's checkbox is toggled directly, while membership in selectList is
                // tracked separately using the list's equality check.
                starCheckBox.toggle();
                if (selectList.contains(bean)) {
                    selectList.remove(bean);
                } else {
                    selectList.add(bean);
                }
            }
        });

        TextView sendView = (TextView) this.findViewById(R.id.send_btn);
        sendView.setText(R.string.sDelete);
        sendView.setVisibility(View.VISIBLE);
        sendView.setOnClickListener(this);
    }

    private void initData() {

        selectList = new ArrayList<>();

        adapter = new ImSearchContactAdapter(allList, this, true);
        adapter.setSelectList(selectList);
        mListView.setAdapter(adapter);

    }

    private void getIntentData() {

        Intent intent = getIntent();
        allList = (List<BaseContactBean>) intent.getSerializableExtra("contacts");
        defaultList = new ArrayList<>();
        defaultList.addAll(allList);
        mRid = intent.getLongExtra("rid", 0);
        ctype = intent.getIntExtra("ctype", 0);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.send_btn) {
            // With nothing selected, no dialog is shown and no request is sent.
            if (selectList == null || selectList.size() == 0) {
                return;
            }
            DialogShowLogic.showDialog(ImRemoveContactActivity.this, getString(R.string.sLoading), false);
            StringBuffer stringBuffer = new StringBuffer();
            List<Long> mTopIdLst = new ArrayList<>();
            for (BaseContactBean bean : selectList) {
                mTopIdLst.add(bean.rid);
                stringBuffer.append(bean.rid + ", ");
            }
            // Drops the trailing separator: rids 12 and 34 build "12, 34, ", which becomes "12,
            // 34".
            String memberIds = stringBuffer.substring(0, stringBuffer.length() - 2);
            // Results are relayed through mHandler, which is built on the main thread during
            // construction, so dialog and toast work runs there.
            BaseContactUtil.getInstance().removeMember(memberIds, mRid, ctype, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object data, boolean success) {
                    if(success){
                        mHandler.sendEmptyMessage(SUCCESS);
                    }else{
                        mHandler.sendEmptyMessage(FAIL);
                    }
                }

                @Override
                public void onFailure(Exception e, String msg) {
                    mHandler.sendEmptyMessage(FAIL);
                }
            });

        }


    }


    private Handler mHandler = new Handler(){
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // The response can arrive after the screen has gone, so UI work is skipped
                    // then.
                    if (isDestroyed()) {
                        return;
                    }
                    if (DialogShowLogic.isDialogShowing()) {
                        DialogShowLogic.dimissDialog();
                    }
                    Intent intent = new Intent();
                    // Returns the removed beans under the same "contacts" key the list arrived
                    // with.
                    intent.putExtra("contacts", (Serializable) selectList);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case FAIL:
                    if (isDestroyed()) {
                        return;
                    }
                    if (DialogShowLogic.isDialogShowing()) {
                        DialogShowLogic.dimissDialog();
                    }
                    // The selection is kept, so the user can press delete again.
                    Toast.makeText(ImRemoveContactActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen is destroyed while a request is still pending.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }

    }


}
