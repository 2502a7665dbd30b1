/*
 * Shows the subway cities the map engine offers, sorted by name for the current app language, and
 * switches the engine's subway to the city the user taps. onCreate reads the current city from the
 * "subwayCityBean" extra, builds the list and its count footer, then posts a job to
 * CommonApplication.zorroHandler that fetches and sorts the cities into resultBeans. The job sends
 * INIT_DATA to mHandler, which fills the adapter. A tap posts a second job that reconfigures
 * CTopWnd, sends REFRESH_SWITCH_SUBWAY_DATA so mHandler posts a SubwayCityEvent on EventBus, and
 * then closes the page.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.map.adapters.SubwaySwitchCityAdapter;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class SubwaySwitchCityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private SubwayCityItemBean currSubwayCityBean;
    /**
     * Written by the posted jobs and read in handleMessage and onItemClick; it stays null until
     * the first job has run.
     */
    private SubwayCityItemBean[] resultBeans;
    private static final int INIT_DATA = 1;
    private static final int REFRESH_SWITCH_SUBWAY_DATA = 2;
    private TextView subwayCountTv;

    private SubwaySwitchCityAdapter mAdapter;

    private Collator cmp = null;

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity;
     * that is why view updates are routed through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA:
                    mAdapter.setData(resultBeans);
                    // getSelectedPos returns 0 when the current city is absent, so the first row
                    // is highlighted in that case.
                    mAdapter.setSelectedPos(getSelectedPos(resultBeans, currSubwayCityBean));
                    subwayCountTv.setText(Tools.formateString(R.string.sCitySubwayMaps, resultBeans.length));
                    break;
                case REFRESH_SWITCH_SUBWAY_DATA:
                    // msg.obj is the SubwayCityItemBean the user tapped, passed from onItemClick.
                    EventBus.getDefault().post(new SubwayCityEvent(msg.obj));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_switch_city_list);
        currSubwayCityBean = (SubwayCityItemBean) getIntent().getSerializableExtra("subwayCityBean");
        initView();
        initData();
    }

    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                resultBeans = CTopWnd.GetSubwayCities();
                int language = SettingUtil.getInstance().getLanguage();
                // 按当前语言选择城市名的排序规则
                switch (Constant.LANGUAGE_LIST[language]) {
                    case 4:
                        cmp = Collator.getInstance(java.util.Locale.CHINA);
                        break;
                    case 10:
                        cmp = Collator.getInstance(java.util.Locale.FRANCE);
                        break;
                    default:
                        cmp = Collator.getInstance(java.util.Locale.ENGLISH);
                        break;
                }
                // Sorts the array in place, so list positions and resultBeans indexes always
                // match. The comparator reduces the collator's result to -1, 0 or 1.
                Arrays.sort(resultBeans, new Comparator<SubwayCityItemBean>() {
                            @Override
                            public int compare(SubwayCityItemBean c1, SubwayCityItemBean c2) {
                                int result = cmp.compare(c1.strCityName, c2.strCityName);
                                if (result > 0)
                                    return 1;
                                else if (result < 0)
                                    return -1;
                                else
                                    return 0;
                            }
                        }
                );
                // Sent only after sorting, so the adapter never sees the unsorted array.
                mHandler.sendEmptyMessage(INIT_DATA);
            }
        });
    }

    private void initView() {
        SetTitleText(R.string.sSwitchCity);
        listView = (ListView) findViewById(com.synoria.worldlist.R.id.switch_city_list_view);
        // The footer is added before setAdapter, and it is not selectable, so tapping it never
        // reaches onItemClick. Because the list has no header, click positions index resultBeans
        // directly.
        listView.addFooterView(initFooterView(), null, false);
        mAdapter = new SubwaySwitchCityAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    private View initFooterView() {
        View view = getLayoutInflater().inflate(com.synoria.worldlist.R.layout.subway_switch_city_list_footview, null);
        // Kept so that INIT_DATA can write the city count into the footer later.
        subwayCountTv = view.findViewById(com.synoria.worldlist.R.id.subway_count_tv);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * Finds the first entry whose nCityId equals the selected city's and returns its index. It
     * returns 0 for a null or empty array, a null selection, or no match. Example: ids [5, 9, 12]
     * with selection 9 give 1, and selection 7 gives 0.
     */
    private int getSelectedPos(SubwayCityItemBean[] subwayCityItemBeans, SubwayCityItemBean selectedSubwayCityBean) {
        int result = 0;
        if (selectedSubwayCityBean != null && subwayCityItemBeans != null) {
            if (subwayCityItemBeans.length > 0) {
                SubwayCityItemBean subwayCityItemBean;
                for (int index = 0, len = subwayCityItemBeans.length; index < len; index++) {
                    subwayCityItemBean = subwayCityItemBeans[index];
                    if (subwayCityItemBean.nCityId == selectedSubwayCityBean.nCityId) {
                        result = index;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Shown before the job is posted and dismissed at the end of that job, so it covers the
        // whole engine switch.
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), false);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the route plan and disables the old subway before enabling the new city's
                // subway.
                CTopWnd.ClearRoutePlanPath();
                CTopWnd.DisableSubway();
                CTopWnd.EnableSubwayByCityId(resultBeans[position].nCityId);
                // The EventBus post goes through mHandler, so subscribers receive it from that
                // handler's thread and not from the job's.
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH_SWITCH_SUBWAY_DATA, resultBeans[position]));
                finish();
                DialogShowLogic.dimissDialog();
            }
        });
    }
}
