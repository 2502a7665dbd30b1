/*
 * Lets the user pick a weekday, an opening time and a closing time through one HoraireSetDialog,
 * then returns them as a HorairesBean to the calling activity. The existing entries arrive as a
 * serialized list under "data", and the Done button checks the new range against them before
 * calling setResult and finish. Each picker callback writes both the shown text and the matching
 * int field. The Done check reads the three texts to see that all were picked, but the range tests
 * use the int fields.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.HorairesBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.HoraireSetDialog;
import com.synoria.worldlist.R;

import java.util.List;

public class AddHourActivity extends BaseActivity implements View.OnClickListener {
    private TextView dayTv, openTimeTv, closeTimeTv;
    private HoraireSetDialog dialog;
    /**
     * openTime and closeTime stay -1 until picked, and week defaults to 0, which getStringId maps
     * to Monday; Done still requires dayTv to hold text.
     */
    private int openTime = -1, closeTime = -1, week;
    private List<HorairesBean> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hour);
        initView();
        getIntentDate();
    }

    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sAddScheduleBtn);
        TextView reloadBtn = (TextView) findViewById(R.id.send_btn);
        reloadBtn.setText(getString(R.string.sDone));
        reloadBtn.setVisibility(View.VISIBLE);
        reloadBtn.setOnClickListener(this);
        findViewById(R.id.layout_select_day).setOnClickListener(this);
        findViewById(R.id.layout_open_time).setOnClickListener(this);
        findViewById(R.id.layout_close_time).setOnClickListener(this);
        dayTv = (TextView) findViewById(R.id.textview_week_info);
        openTimeTv = (TextView) findViewById(R.id.textview_open_time);
        closeTimeTv = (TextView) findViewById(R.id.textview_close_time);
    }

    private void getIntentDate() {
        // datas is null when the caller passes no "data" extra, and moreTwoData and hasConflict
        // both treat that as having no existing entries.
        datas = (List<HorairesBean>) getIntent().getSerializableExtra("data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.layout_select_day:
                // One dialog is created on first use and shared by all three pickers; each
                // showDialog call passes its own listener, and the two boolean flags choose which
                // picker mode the dialog shows.
                if (dialog == null)
                    dialog = new HoraireSetDialog(this);
                dialog.showDialog(true, false, new HoraireSetDialog.OnButtonClickListener() {
                    @Override
                    public void click(long time) {
                        // The dialog's long value is narrowed to a day index and turned into a day
                        // name through getStringId.
                        dayTv.setText(getStringId((int) time));
                        week = (int) time;
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.layout_open_time:
                if (dialog == null)
                    dialog = new HoraireSetDialog(this);
                dialog.showDialog(false, true, new HoraireSetDialog.OnButtonClickListener() {

                    @Override
                    public void click(long time) {
                        // The picked time is kept as an int for the range checks and formatted by
                        // DateUtils.getHourStr for display.
                        openTime = (int) time;
                        openTimeTv.setText(DateUtils.getHourStr(time));
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.layout_close_time:
                if (dialog == null)
                    dialog = new HoraireSetDialog(this);
                dialog.showDialog(false, false, new HoraireSetDialog.OnButtonClickListener() {

                    @Override
                    public void click(long time) {
                        closeTime = (int) time;
                        closeTimeTv.setText(DateUtils.getHourStr(time));
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.send_btn:
                // A view is empty only if its picker was never used, since only the picker
                // callbacks set these texts.
                if (!TextUtils.isEmpty(dayTv.getText()) && !TextUtils.isEmpty(openTimeTv.getText()) && !TextUtils.isEmpty(closeTimeTv.getText())) {
                    // Rejects an empty or reversed range: open 600 with close 600 is refused, and
                    // so is any close before the open time.
                    if (closeTime <= openTime) {
                        Toast.makeText(this, getString(R.string.sScheduleSetTip1), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The checks run in this order, so a day that already has two entries is
                    // refused before any overlap test.
                    if (moreTwoData(week)) {
                        Toast.makeText(this, getString(R.string.sScheduleSetTip2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (hasConflict()) {
                        Toast.makeText(this, getString(R.string.sScheduleSetTip3), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result bean carries the three picked values under "horaires", which the
                    // caller reads in its activity result.
                    Intent intent = new Intent();
                    HorairesBean bean = new HorairesBean();
                    bean.setCloseTime(closeTime);
                    bean.setOpenTime(openTime);
                    bean.setWeek(week);
                    intent.putExtra("horaires", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    Toast.makeText(this, getString(R.string.sAddContent), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Maps a day index to a string resource, 0 for Monday through 6 for Sunday; any other index
     * returns 0.
     */
    public int getStringId(int week) {
        int stringId = 0;
        switch (week) {
            case 0:
                stringId = R.string.sMonday;
                break;
            case 1:
                stringId = R.string.sTuesday;
                break;
            case 2:
                stringId = R.string.sWednesday;
                break;
            case 3:
                stringId = R.string.sThursday;
                break;
            case 4:
                stringId = R.string.sFriday;
                break;
            case 5:
                stringId = R.string.sSaturday;
                break;
            case 6:
                stringId = R.string.sSunday;
                break;
        }
        return stringId;
    }

    /**
     * Returns true as soon as two existing entries share the given day, so each day can hold at
     * most two ranges. A list with fewer than two entries can never reach that count and returns
     * false early.
     */
    private boolean moreTwoData(int week) {
        if (datas == null)
            return false;
        int weekCount = 0;
        if (datas.size() < 2)
            return false;
        for (int i = 0; i < datas.size(); i++) {
            if (week == datas.get(i).getWeek()) {
                weekCount++;
                if (weekCount == 2)
                    return true;
            }
        }
        return false;
    }

    /**
     * Reports a clash when an existing entry on the same day has its open or close time within the
     * new range, or the new open time lies within that entry, as judged by Tools.rangeInDefined.
     */
    private boolean hasConflict() {
        if (datas == null || datas.size() == 0)
            return false;
        HorairesBean bean;
        for (int i = 0; i < datas.size(); i++) {
            bean = datas.get(i);
            if (bean.getWeek() == week) {
                if (Tools.rangeInDefined(bean.getCloseTime(), openTime, closeTime) || Tools.rangeInDefined(bean.getOpenTime(), openTime, closeTime)
                        || Tools.rangeInDefined(openTime, bean.getOpenTime(), bean.getCloseTime()))
                    return true;
            }
        }
        return false;
    }
}
