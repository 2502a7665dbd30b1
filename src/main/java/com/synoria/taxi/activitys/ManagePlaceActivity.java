/*
 * Shows the current user's own places in a list and lets the user add places, edit them, or open
 * owner details. onResume shows the progress view, hides the list and the empty view, then calls
 * getMyPOIs. getMyPOIs parses the response's "pois" array into poiLists, the same list the adapter
 * was built on, and posts a status code to mHandler, which picks which view to show. Results from
 * the add and edit screens arrive in onActivityResult, which patches poiLists in place and
 * refreshes the adapter before the following onResume reloads from the server.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.map.bean.Identify;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.taxi.adapters.OwnPlaceAdapter;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.CustomListView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ManagePlaceActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomListView mListView;
    private OwnPlaceAdapter adapter;
    /**
     * The adapter holds this same list object, so its contents are replaced in place rather than
     * the field being reassigned.
     */
    private List<MyPoisBean> poiLists = new ArrayList<>();
    private TextView title;
    private View progressBarView;
    private View noResultView;
    /**
     * These are the message codes sent to mHandler from the request callback.
     */
    public final int GET_SUCCESS = 203;
    public final int NO_DATA = 201;
    public final int GET_FAIL = 202;

    /**
     * Every message first hides the progress view. Only GET_SUCCESS with a non-empty list reveals
     * the list, and every other outcome shows the empty view.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressBarView.setVisibility(View.GONE);
            switch (msg.what) {
                case NO_DATA:
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case GET_FAIL:
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                case GET_SUCCESS:
                    if (poiLists.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_place);
        initView();
    }

    private void initView() {
        progressBarView = findViewById(com.login.R.id.progressbar);
        noResultView = findViewById(com.login.R.id.no_result_view);
        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sManageMyOwnPlace);
        findViewById(R.id.img_add_place).setOnClickListener(this);
        findViewById(R.id.layout_owner).setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        mListView = (CustomListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(this);
        adapter = new OwnPlaceAdapter(this, poiLists);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views are reset on each resume, including the return from an add or edit screen, so
        // the old list stays hidden until the reload finishes.
        progressBarView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        getMyPOIs();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_add_place) {
            // ADD_CODE (205) is declared further down with MODIFY_CODE and is matched in
            // onActivityResult.
            startActivityForResult(new Intent(this, OwnNewPlaceActivity.class), ADD_CODE);
        } else if (id == R.id.layout_owner) {
            // When isUserType(8) holds, the owner info screen opens. Otherwise the registration
            // screen opens.
            if (SettingUtil.getInstance().isUserType(8)) {
                startActivity(new Intent(this, OwnerInfoActivity.class));
            } else {
                startActivity(new Intent(this, OwnerRegisterActivity.class));
            }
        } else if (id == com.login.R.id.btnBack) {
            finish();
        }
    }

    public void getMyPOIs() {
        // The request uses the stored user id. Both callbacks report only through mHandler, which
        // updates the views.
        HttpServicesImp.getInstance().getMyOfflinePois(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack2() {

            @Override
            public void onSuccess(String result, boolean status) {
                if (status) {
                    List<MyPoisBean> pois = null;
                    // A malformed body or a missing "pois" key leaves pois null. That reports
                    // NO_DATA, not GET_FAIL.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String poiList = jsonObject.getJSONArray("pois").toString();
                        pois = new Gson().fromJson(poiList, new TypeToken<List<MyPoisBean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The early return leaves poiLists holding the previous load. Those rows are
                    // not shown, because onResume has already hidden the list.
                    if (pois == null || pois.size() == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(NO_DATA));
                        return;
                    }
                    if (poiLists != null) {
                        poiLists.clear();
                        poiLists.addAll(pois);
                    }
                    // Null entries from the JSON are dropped. For example, [a, null, b] becomes
                    // [a, b], while [null] becomes empty and falls to NO_DATA below.
                    poiLists.removeAll(Collections.singleton(null));
                    if (poiLists != null && poiLists.size() != 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(GET_SUCCESS));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(NO_DATA));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(GET_FAIL));
                }
            }

            @Override
            public void onFailure(HttpException ex, String strMsg) {
                mHandler.sendMessage(mHandler.obtainMessage(GET_FAIL));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This holds the index of the row sent for editing, so the result can be written back to that
     * same bean.
     */
    private int modifyPosition;
    private int MODIFY_CODE = 204;
    private int ADD_CODE = 205;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OwnPlaceEditActivity.class);
        MyPoisBean bean = poiLists.get(position);
        // These extra keys are what the edit screen receives.
        intent.putExtra("poiId", bean.getPoiId());
        Identify identify = bean.getIdentify();
        // The static name and coordinates are sent only when the bean has an Identify.
        if (identify != null) {
            intent.putExtra("staticPoiName", identify.getPoiName());
            intent.putExtra("staticLng", identify.getPoiLng());
            intent.putExtra("staticLat", identify.getPoiLat());
        }
        intent.putExtra("poiName", bean.getPoiName());
        modifyPosition = position;
        startActivityForResult(intent, MODIFY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MODIFY_CODE && resultCode == Activity.RESULT_OK) {
            // The index is checked against the size because poiLists may have changed while the
            // edit screen was open.
            if (data != null && modifyPosition < poiLists.size()) {
                String summary = data.getStringExtra("summary");
                PhotoInfo photoInfo = (PhotoInfo) data.getSerializableExtra("photo");
                MyPoisBean bean = poiLists.get(modifyPosition);
                // An empty summary keeps the old text. The photo, by contrast, is always
                // overwritten, even with null.
                if (!TextUtils.isEmpty(summary)) {
                    bean.setSummary(summary);
                }
                bean.setPhoto(photoInfo);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == ADD_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                MyPoisBean bean = (MyPoisBean) data.getSerializableExtra("data");
                if (bean != null) {
                    // The new place is appended at the end of the list.
                    poiLists.add(bean);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
