/*
 * Lets the user edit a weekly list of opening slots and hands them back to the caller as JSON. A
 * JSON string from the "json" extra is flattened into datas, one HorairesBean per open/close pair,
 * with the weekday taken from the position of its group. New slots come from a day-picking dialog
 * followed by either a whole-day slot or two time dialogs, and each batch is checked against datas
 * for a per-day limit and overlaps before any of it is added. Saving groups datas back into seven
 * per-day lists in weekday order and returns them through setResult.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.HorairesBean;
import com.synoria.map.adapters.HorairesAdapter;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.views.HoraireSetDialog;
import com.synoria.views.SelectDaysDialog;
import com.synoria.worldlist.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HorairesActivity extends BaseActivity implements View.OnClickListener {
    private CustomListView mListView;
    private HorairesAdapter adapter;
    /**
     * The one list shared with the adapter, so every change to it is followed by a sort by weekday
     * then open time and a call to notifyDataSetChanged.
     */
    private List<HorairesBean> datas = new ArrayList<>();

    /**
     * One group per weekday 0 to 6, filled only by toJson; their order in ShopBean.shop is what
     * initData reads back as the weekday.
     */
    private ListBean listBean1 = new ListBean();
    private ListBean listBean2 = new ListBean();
    private ListBean listBean3 = new ListBean();
    private ListBean listBean4 = new ListBean();
    private ListBean listBean5 = new ListBean();
    private ListBean listBean6 = new ListBean();
    private ListBean listBean7 = new ListBean();

    private String openTimeJson;
    TextView save;
    /**
     * Slots built for the batch being added; it is replaced on each add tap and merged into datas
     * only when every day in the batch passes the checks.
     */
    private List<HorairesBean> newList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horaires);
        // The extra must be read before initData parses it, and initView must run before initData
        // because initData sets the adapter on mListView.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        openTimeJson = intent.getStringExtra("json");
    }

    private void initData() {
        // With no extra, or JSON that parses to null, the list starts empty; the adapter is still
        // created below.
        if (openTimeJson != null) {
            Gson gson = new Gson();
            ShopBean shopBean = gson.fromJson(openTimeJson, ShopBean.class);
            if (shopBean != null) {
                // The index of each group becomes the weekday: every pair in the third group gets
                // week 2, whatever the pair holds.
                for (int i = 0; i < shopBean.shop.size(); i++) {
                    ListBean listBean = shopBean.shop.get(i);
                    for (int j = 0; j < listBean.time.size(); j++) {
                        HorairesBean bean = new HorairesBean();
                        bean.setWeek(i);
                        bean.setOpenTime(listBean.time.get(j).open);
                        bean.setCloseTime(listBean.time.get(j).close);
                        datas.add(bean);
                    }
                }
            }
        }
        adapter = new HorairesAdapter(this, datas);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        mListView = (CustomListView) findViewById(R.id.listview_horaires);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sSchedule);
        save = (TextView) findViewById(com.login.R.id.send_btn);
        save.setText(getString(com.login.R.string.sSave));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.img_add_hour).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == com.login.R.id.btnBack) {
            finish();
        } else if (viewId == com.login.R.id.send_btn) {
            // toJson appends to the listBean fields and then finishes, so the button is disabled
            // to stop a second tap from running it again.
            save.setClickable(false);
            toJson();
        } else if (viewId == R.id.img_add_hour) {
            newList = new ArrayList<>();
            SelectDaysDialog selectDaysDialog = new SelectDaysDialog(HorairesActivity.this);
            selectDaysDialog.show(new SelectDaysDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int id, final List<String> list) {
                    switch (id) {
                        case R.id.textview_cancel:
                            break;
                        case R.id.textview_next:
                            // Set as soon as any day fails, which discards the whole batch, not
                            // just that day.
                            boolean add = false;
                            // "7" selects the whole day for every chosen weekday
                            if (list.contains("7")) {
                                for (int i = 0; i < list.size(); i++) {
                                    // The "7" entry is only the whole-day marker, not a weekday,
                                    // so it gets no slot.
                                    if (!list.get(i).equals("7")) {
                                        HorairesBean bean = new HorairesBean();
                                        bean.setWeek(Integer.parseInt(list.get(i)));
                                        // 0 to 1440 is the span stored for a whole-day slot.
                                        bean.setOpenTime(0);
                                        bean.setCloseTime(1440);
                                        newList.add(bean);
                                        // The per-day limit is tested before overlaps, so a day
                                        // that already has two slots shows the limit message even
                                        // if the new slot would also overlap.
                                        if (moreTwoData(bean.getWeek())) {
                                            add = true;
                                            Tools.showToast(getString(com.login.R.string.sScheduleSetTip2));
                                            break;
                                        } else if (hasConflict(bean)) {
                                            add = true;
                                            Tools.showToast(getString(com.login.R.string.sScheduleSetTip3));
                                            break;
                                        }
                                    }
                                }
                                if (!add) {
                                    datas.addAll(newList);
                                    // Orders by weekday, then by open time within a day: (week 1,
                                    // 600), (week 1, 900), (week 2, 0).
                                    Collections.sort(datas, new Comparator<HorairesBean>() {
                                        @Override
                                        public int compare(HorairesBean right, HorairesBean left) {
                                            if (right.getWeek() == left.getWeek()) {
                                                return right.getOpenTime() - left.getOpenTime();
                                            }
                                            return right.getWeek() - left.getWeek();
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // Without "7" the user picks an open time first, and only after
                                // that dialog closes is a second dialog shown for the close time.
                                final HoraireSetDialog dialog = new HoraireSetDialog(HorairesActivity.this);
                                dialog.showDialog(false, true, new HoraireSetDialog.OnButtonClickListener() {
                                    @Override
                                    public void click(final long openTime) {
                                        dialog.dismiss();
                                        final HoraireSetDialog closeTimeDialog = new HoraireSetDialog(HorairesActivity.this);
                                        closeTimeDialog.showDialog(false, false, new HoraireSetDialog.OnButtonClickListener() {
                                            @Override
                                            public void click(long closeTime) {
                                                // An equal or earlier close time is refused; this
                                                // dialog stays open because dismiss comes after this
                                                // check, so the user can pick again.
                                                if (openTime > closeTime || openTime == closeTime) {
                                                    Tools.showToast(getString(com.login.R.string.sScheduleSetTip1));
                                                    return;
                                                }
                                                closeTimeDialog.dismiss();
                                                boolean add = false;
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (!list.get(i).equals("7")) {
                                                        HorairesBean bean = new HorairesBean();
                                                        bean.setWeek(Integer.parseInt(list.get(i)));
                                                        // The picked times arrive as long and are narrowed
                                                        // to int for the bean.
                                                        bean.setOpenTime((int) openTime);
                                                        bean.setCloseTime((int) closeTime);
                                                        newList.add(bean);
                                                        if (moreTwoData(bean.getWeek())) {
                                                            add = true;
                                                            Tools.showToast(getString(com.login.R.string.sScheduleSetTip2));
                                                            break;
                                                        } else if (hasConflict(bean)) {
                                                            add = true;
                                                            Tools.showToast(getString(com.login.R.string.sScheduleSetTip3));
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!add) {
                                                    datas.addAll(newList);
                                                    Collections.sort(datas, new Comparator<HorairesBean>() {
                                                        @Override
                                                        public int compare(HorairesBean right, HorairesBean left) {
                                                            if (right.getWeek() == left.getWeek()) {
                                                                return right.getOpenTime() - left.getOpenTime();
                                                            }
                                                            return right.getWeek() - left.getWeek();
                                                        }
                                                    });
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                    }
                    // Runs after either branch, so the day dialog closes while the time dialogs
                    // keep using the captured list.
                    selectDaysDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A slot returned under request code 100 is added and sorted without the limit and overlap
        // checks that the dialogs apply.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                HorairesBean bean = (HorairesBean) data.getSerializableExtra("horaires");
                if (bean != null) {
                    datas.add(bean);
                    Collections.sort(datas, new Comparator<HorairesBean>() {
                        @Override
                        public int compare(HorairesBean right, HorairesBean left) {
                            if (right.getWeek() == left.getWeek()) {
                                return right.getOpenTime() - left.getOpenTime();
                            }
                            return right.getWeek() - left.getWeek();
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Spreads each slot into the group for its weekday, wraps the seven groups in a ShopBean in
     * weekday order, and returns the result to the caller.
     */
    private void toJson() {
        for (int i = 0; i < datas.size(); i++) {
            HorairesBean bean = datas.get(i);
            OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
            openOrCloseBean.open = bean.getOpenTime();
            openOrCloseBean.close = bean.getCloseTime();
            // A weekday outside 0 to 6 matches no case and is left out of the JSON.
            switch (bean.getWeek()) {
                case 0:
                    listBean1.time.add(openOrCloseBean);
                    break;
                case 1:
                    listBean2.time.add(openOrCloseBean);
                    break;
                case 2:
                    listBean3.time.add(openOrCloseBean);
                    break;
                case 3:
                    listBean4.time.add(openOrCloseBean);
                    break;
                case 4:
                    listBean5.time.add(openOrCloseBean);
                    break;
                case 5:
                    listBean6.time.add(openOrCloseBean);
                    break;
                case 6:
                    listBean7.time.add(openOrCloseBean);
                    break;
            }
        }
        ShopBean shopBean = new ShopBean();
        shopBean.shop.add(listBean1);
        shopBean.shop.add(listBean2);
        shopBean.shop.add(listBean3);
        shopBean.shop.add(listBean4);
        shopBean.shop.add(listBean5);
        shopBean.shop.add(listBean6);
        shopBean.shop.add(listBean7);
        Intent intent = new Intent();
        // bEdit tells the caller whether any slot exists; the "json" extra is added only in that
        // case, so an empty list returns no JSON at all.
        intent.putExtra("bEdit", datas.size() != 0);
        if (datas.size() != 0) {
            Gson gson = new Gson();
            String s = gson.toJson(shopBean);
            intent.putExtra("json", s);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns true when datas already holds two slots for the weekday, so a third is refused: two
     * slots on week 3 make a new week 3 slot fail, while one slot passes. Only datas is counted,
     * not the pending newList.
     */
    private boolean moreTwoData(int week) {
        if (datas == null) {
            return false;
        }
        // With fewer than two entries in total, no weekday can already hold two.
        if (datas.size() < 2) {
            return false;
        }
        int num = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (week == datas.get(i).getWeek()) {
                num++;
                if (num == 2) {
                    break;
                }
            }
        }
        if (num == 2) {
            return true;
        }
        return false;
    }

    /**
     * Flags a conflict when an existing slot on the same weekday has its open or close time inside
     * the new slot's range, or the new open time lies within that slot, as judged by
     * Tools.rangeInDefined. Slots on other weekdays are never compared.
     */
    private boolean hasConflict(HorairesBean bean) {
        if (datas == null || datas.size() == 0) {
            return false;
        }
        boolean conflict = false;
        for (int i = 0; i < datas.size(); i++) {
            HorairesBean b = datas.get(i);
            if (b.getWeek() == bean.getWeek()) {
                if (Tools.rangeInDefined(b.getCloseTime(), bean.getOpenTime(), bean.getCloseTime())
                        || Tools.rangeInDefined(b.getOpenTime(), bean.getOpenTime(), bean.getCloseTime())
                        || Tools.rangeInDefined(bean.getOpenTime(), b.getOpenTime(), b.getCloseTime())) {
                    conflict = true;
                    break;
                }
            }
        }
        return conflict;
    }

    /**
     * The JSON root: a list of seven day groups whose position is the weekday.
     */
    public class ShopBean{
        ArrayList<ListBean> shop = new ArrayList();
    }

    /**
     * One day's open/close pairs; initData turns each pair into one HorairesBean.
     */
    public class ListBean{
        public List<OpenOrCloseBean> time = new ArrayList<OpenOrCloseBean>();
    }

}
