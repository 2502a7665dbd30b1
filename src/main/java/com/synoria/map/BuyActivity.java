/*
 * Shows how long the map purchase lasts and a list of purchase prices, and starts the payment flow
 * when a price is tapped. Network calls run on plain background threads. They write endTime and
 * priceDataList and then post a message code to mHandler, which updates the views on the main
 * thread and dismisses the progress dialog. After a successful payment, onActivityResult refreshes
 * only the end date through RESET_PRICE_LIST. The retry button reruns the initial load.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.MapPriceAdapter;
import com.synoria.map.bean.PriceDataBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.SelectPayActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView buyPriceListView;
    private View noResultView;
    private TextView endDateValueTv;
    private long endTime;
    private List<PriceDataBean> priceDataList;
    private MapPriceAdapter priceAdapter;
    private View endDateView;
    /**
     * Message codes for mHandler: SET_END_DATE only shows the end date, SET_PRICE_LIST fills or
     * hides the list and closes the dialog, RESET_PRICE_LIST shows the end date and closes the
     * dialog.
     */
    private final int SET_END_DATE = 1;
    private final int SET_PRICE_LIST = 2;
    private final int RESET_PRICE_LIST = 3;

    /**
     * Created as the activity is built on the main thread, so it runs handleMessage there; the
     * background threads only touch the views through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_END_DATE:
                    // endTime is the expiry value read from the server data and is formatted with
                    // the two DateUtils patterns.
                    endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
                    break;

                case SET_PRICE_LIST:
                    // A null or empty list, for example when the request returned nothing, hides
                    // the end-date row and the list and shows the no-result view with its retry
                    // button.
                    if (priceDataList != null && priceDataList.size() > 0) {
                        endDateView.setVisibility(View.VISIBLE);
                        buyPriceListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        priceAdapter.setDatas(priceDataList);
                    } else {
                        endDateView.setVisibility(View.GONE);
                        buyPriceListView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    DialogShowLogic.dimissDialog();
                    break;

                case RESET_PRICE_LIST:
                    endDateValueTv.setText(DateUtils.longToStr(endTime, DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
                    DialogShowLogic.dimissDialog();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy);
        SetTitleText(R.string.sBuy);
        initView();
        initData();

    }

    private void initView() {
        endDateValueTv = (TextView) findViewById(R.id.end_date_value);
        buyPriceListView = (ListView) findViewById(R.id.list_view);
        noResultView = findViewById(R.id.no_result_view);
        endDateView = findViewById(R.id.end_date_view);
        findViewById(R.id.retry_btn).setOnClickListener(this);
        priceAdapter = new MapPriceAdapter(this);
        buyPriceListView.setAdapter(priceAdapter);
        buyPriceListView.setOnItemClickListener(this);
    }

    private void initData() {
        // The processing dialog stays up until SET_PRICE_LIST arrives or onPause dismisses it.
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), true);
        // Two fixed colon-separated entries, one for option type 0 and one for type 1, are sent
        // with the request.
        final List<String> localExpires = new ArrayList<String>();
        localExpires.add("0:1454083200000:30");
        localExpires.add("1:1454083200000:30");
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; the result is parsed here and only the stored fields
                // and message codes reach the UI.
                String resultStr = Utils.updateLocalExpires(BuyActivity.this, SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 11, (ArrayList<String>) localExpires, 301003);
                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int length = jsonArray.length();
                            // Only the first "data" entry with optionType 0 sets endTime; later
                            // entries are skipped by the break, and with no such entry the end
                            // date stays unset.
                            for (int i = 0; i < length; i++) {
                                JSONObject datajsonObject = jsonArray.optJSONObject(i);
                                if (datajsonObject.optInt("optionType") == 0) {
                                    endTime = datajsonObject.optLong("expiretime");
                                    mHandler.sendEmptyMessage(SET_END_DATE);
                                    break;
                                }
                            }
                        }
                        // The price list is read independently of "data"; a response with no
                        // non-empty "priceData" array sends no SET_PRICE_LIST, so the list and
                        // dialog are left as they were.
                        JSONArray priceArray = jsonObject.optJSONArray("priceData");
                        if (priceArray != null && priceArray.length() > 0) {
                            Gson gson = new Gson();
                            // Gson maps each array element onto a PriceDataBean, and the result
                            // replaces any list from an earlier load.
                            priceDataList = gson.fromJson(priceArray.toString(), new TypeToken<List<PriceDataBean>>() {
                            }.getType());
                            mHandler.sendEmptyMessage(SET_PRICE_LIST);
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; no message is sent, so the dialog
                        // stays until onPause dismisses it.
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply still posts SET_PRICE_LIST so the dialog closes; with no
                    // earlier list this shows the no-result view.
                    mHandler.sendEmptyMessage(SET_PRICE_LIST);
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here means the dialog does not outlive the screen when a thread never posts a
        // closing message.
        DialogShowLogic.dimissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BUY_MAP) {
            if (resultCode == RESULT_OK) {
                // The payment screen must return a boolean "result" extra; anything other than
                // true skips the refresh.
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    DialogShowLogic.showDialog(this, getString(R.string.sProcessing), true);
                    new Thread(new Runnable() {
                        public void run() {
                            // Fetches the server-side expiry after payment; only eType 1 with a
                            // non-empty "data" array leads to a new end date.
                            String resultStr = Utils.updateServerExpires(BuyActivity.this, SynoriaApplication.m_topWnd, Tools.getIemi(), "com.synoria", 0, 60);
                            if (!TextUtils.isEmpty(resultStr)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    int eType = jsonObject.optInt("eType");
                                    if (eType == 1) {
                                        // get, unlike optJSONArray, throws JSONException when
                                        // "data" is missing; that is caught below and only logged.
                                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            int length = jsonArray.length();
                                            for (int i = 0; i < length; i++) {
                                                JSONObject datajsonObject = jsonArray.optJSONObject(i);
                                                if (datajsonObject.optInt("optionType") == 0) {
                                                    // 有结束时间的
                                                    endTime = datajsonObject.optLong("expiretime");
                                                    break;
                                                }
                                            }
                                            // Sent after the loop even when no entry has
                                            // optionType 0, in which case endTime keeps its
                                            // previous value.
                                            mHandler.sendEmptyMessage(RESET_PRICE_LIST);
                                        } else {
                                            DialogShowLogic.dimissDialog();
                                        }
                                    } else {
                                        DialogShowLogic.dimissDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DialogShowLogic.dimissDialog();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.retry_btn) {
            initData();
        }
    }

    /**
     * Request code that ties the payment result in onActivityResult to the launch in onItemClick.
     */
    private final int REQUEST_CODE_BUY_MAP = 100001;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PriceDataBean priceDataBean = priceAdapter.getItem(position);
        // The payment screen receives a fixed price and the name "map"; its answer returns through
        // onActivityResult under REQUEST_CODE_BUY_MAP.
        Intent intent = new Intent(this, SelectPayActivity.class);

        intent.putExtra("price", 0.01f);
        intent.putExtra("name", "map");
        startActivityForResult(intent, REQUEST_CODE_BUY_MAP);
    }
}
