/*
 * Collects an address picked on the search screen plus a license number and postcode, then asks
 * the server to claim that offline place and opens the place editor when the server accepts. The
 * picked place arrives through a listener registered with OwnPlaceLogic in onCreate and removed in
 * onDestroy. On submit the inputs are validated, a static lookup runs on zorroHandler, and
 * mHandler takes DATA_CODE to send the request and RESULT_CODE to handle the reply. The editor's
 * result is wrapped in a MyPoisBean and handed back to this activity's caller.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.Identify;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.buz.utils.Consts;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnNewPlaceActivity extends BaseActivity implements View.OnClickListener {
    private EditText licenseNumberEt;
    private EditText licensePostcodeEt;
    private TextView searchTv;
    private TextView titleTv;
    private String address;

    private InfoBarItem item;
    private String licenseNumber;
    private String licensePostcode;
    private StaticPOIInfo offlineInfo;
    /**
     * Receives the InfoBarItem chosen on the search screen and keeps it in item, with its simple
     * name in address. This listener is the only place address is set, so a non-empty address at
     * submit also means item is non-null. The cast assumes the object passed in is an InfoBarItem.
     */
    private DataChangeListener mDataChangeListener= new DataChangeListener() {
        @Override
        public void onChange(Object o) {
            item = (InfoBarItem) o;
            address = item.m_strSimpleName;
            searchTv.setText(address);
        }
    };
    /**
     * Created on the UI thread, so both message kinds are handled there. DATA_CODE arrives after
     * the zorroHandler lookup. RESULT_CODE arrives from the HTTP callback, with the response
     * string as obj on success and null on failure.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch ( msg.what )	{

                case DATA_CODE:

                    // A null offlineInfo means no static record was found for the poi id. No
                    // request is sent, so RESULT_CODE never comes and the dialog has to be closed
                    // here.
                    if (offlineInfo != null) {
                        // The static name and coordinates come from the offline record, while the
                        // name and the two license fields come from what the user picked and
                        // typed.
                        HttpServicesImp.getInstance().amOfflinePoiOwner(offlineInfo.m_sStaticName, offlineInfo.m_nStaticLat, offlineInfo.m_nStaticLng, item.m_strSimpleName, licenseNumber, licensePostcode, new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean flag) {
                                mHandler.sendMessage(mHandler.obtainMessage(RESULT_CODE, result));
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                mHandler.sendMessage(mHandler.obtainMessage(RESULT_CODE, null));
                            }
                        });
                    }else{
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_CODE:
                    String result= (String) msg.obj;
                    // Every RESULT_CODE path closes the loading dialog that submit opened.
                    DialogShowLogic.dimissDialog();
                    if (result != null) {
                        try {
                            JSONObject object=new JSONObject(result);
                            int code=object.getInt("code");
                            // Only two codes are acted on. Code 22 shows the no-right message, and
                            // code 1 opens the editor. Any other code, or a body that fails to
                            // parse as JSON, just leaves the dialog closed with no message.
                            if (code==22)
                            {
                                Toast.makeText(OwnNewPlaceActivity.this,getString(R.string.sNoRightToGetPlace),Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (code==1){
                                // The editor is started for result under INTENT_CODE, and
                                // onActivityResult then finishes this screen with the built bean.
                                Intent intent = new Intent(OwnNewPlaceActivity.this, OwnPlaceEditActivity.class);
                                intent.putExtra("bCreateNew", true);
                                intent.putExtra("poiId", item.m_nPoiId);
                                intent.putExtra("staticPoiName",offlineInfo.m_sStaticName);
                                intent.putExtra("staticLng",offlineInfo.m_nStaticLng);
                                intent.putExtra("staticLat",offlineInfo.m_nStaticLat);
                                intent.putExtra("poiName", item.m_strSimpleName);//poi name
                                startActivityForResult(intent, INTENT_CODE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_own_newplace);
        initView();
        OwnPlaceLogic.getInstance().addListener(mDataChangeListener);
    }


    private void initView() {
        licenseNumberEt = (EditText) findViewById(com.synoria.worldlist.R.id.edittext_license_number);
        licensePostcodeEt = (EditText) findViewById(com.synoria.worldlist.R.id.edittext_license_postcode);
        searchTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_search_map);
        searchTv.setOnClickListener(this);
        titleTv= (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sNewMyOwnPlace);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.textview_submit).setOnClickListener(this);
        // Touching the root layout hides the keyboard. Returning false lets the touch still reach
        // other handlers.
        findViewById(com.synoria.worldlist.R.id.ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyBoard(OwnNewPlaceActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == com.synoria.worldlist.R.id.textview_search_map) {
            Tools.hideKeyBoard(this);
            // Reset to STATE_DEFAULT in onDestroy.
            SynoriaApplication.currState = Consts.STATE_OWNPLACE;
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == com.synoria.worldlist.R.id.textview_submit) {
            // Checks run in order: address, then number, then postcode. The first empty one shows
            // its toast and stops the submit.
            licenseNumber = licenseNumberEt.getText().toString();
            licensePostcode = licensePostcodeEt.getText().toString();
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(this, "Address not null", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(licenseNumber)) {
                Toast.makeText(this, "License Number not null", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(licensePostcode)) {
                Toast.makeText(this, "License Postcode not null", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only offline places can be claimed. A place is rejected if its id counts as online
            // or if it carries a non-zero online id.
            if (Constant.IsOnlinePOI(item.m_nPoiId) || item.m_lOnlinePoiId != 0) {
                Toast.makeText(this, "不能获取在线的poi", Toast.LENGTH_SHORT).show();
                return;
            }
            DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
            // The static lookup runs on zorroHandler rather than the UI thread. Its result reaches
            // mHandler as DATA_CODE, where the request is made and the UI is updated.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    offlineInfo=CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
                    mHandler.sendMessage(mHandler.obtainMessage(DATA_CODE));

                }
            });
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OwnPlaceLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;

    }

    /**
     * Request and message codes. DATA_CODE and RESULT_CODE only need to differ from each other
     * inside mHandler.
     */
    private int INTENT_CODE=201;
    private final int DATA_CODE = 1;
    private final int RESULT_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bean is built for any result from the editor, including a cancel, so the caller
        // always receives the poi id, name and identity. Summary and photo are added only on
        // RESULT_OK with data. For example, backing out of the editor still returns RESULT_OK with
        // a bean that has no summary or photo.
        if( requestCode == INTENT_CODE) {
            MyPoisBean bean = new MyPoisBean();
            bean.setPoiId(item.m_nPoiId);
            bean.setPoiName(item.m_strSimpleName);
            bean.setIdentify(new Identify(offlineInfo));
			if(resultCode == Activity.RESULT_OK && null!=data)
			{
				String summary = data.getStringExtra("summary");
				if(null!=summary)
				{
					bean.setSummary(summary);
				}
				PhotoInfo photo = (PhotoInfo) data.getSerializableExtra("photo");
				bean.setPhoto(photo);
			}
			Intent res = new Intent();
			res.putExtra("data", bean);
			setResult(Activity.RESULT_OK, res);
            finish();
        }
    }
}
