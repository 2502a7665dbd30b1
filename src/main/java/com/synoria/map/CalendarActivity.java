/*
 * Lets the user pick a date range from today up to one year ahead, preselecting two dates from the
 * intent or tomorrow and the day after. Once more than one date is selected, the dates are
 * returned both as the activity result and through an EventBus post, and the screen closes.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.worldlist.R;
import com.squareup.timessquare.CalendarPickerView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarActivity extends BaseActivity {

    private CalendarPickerView calendar;
    private List<Date> dates;
    private boolean isEventBus;
    private Intent intent;
    private ArrayList<Date> datess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (null != intent){
            isEventBus = intent.getBooleanExtra("isEventBus", false);
        }
        setContentView(R.layout.activity_calendar);

        // Upper bound of the selectable range: the same moment one year from now.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateUnselected(Date date) {

            }

            @Override
            public void onDateSelected(Date date) {

                // A single tap selects one date; once a second tap completes the range and more
                // than one date is selected, the result is sent.
                if (calendar.getSelectedDates().size() > 1) {
                    dates = calendar.getSelectedDates();
                    // The launching intent is reused as the result, so its original extras travel
                    // back alongside "dates".
                    intent.putExtra("dates", (Serializable) dates);
                    setResult(RESULT_OK, intent);
                    EventBus.getDefault().post(dates);
                    finish();
                }
            }
        });
        datess = new ArrayList<Date>();
        Date date = (Date) intent.getSerializableExtra("firstdate");
        Date date2 = null;
        // A "firstdate" at time 0 means no date was chosen: if today is day D, the range becomes
        // D+1 to D+2, and "lastdate" is not read.
        if (date != null && date.getTime() == 0) {
            Date today = new Date();
            Calendar cal = new GregorianCalendar();
            cal.setTime(today);
            cal.add(Calendar.DATE, 1);
            date = cal.getTime();
            cal.add(Calendar.DATE, 1);
            date2 = cal.getTime();
        } else {
            date2 = (Date) intent.getSerializableExtra("lastdate");
        }
        if (date != null && date2 != null) {
            datess.add(date);
            datess.add(date2);
            calendar.setDecorators(Collections.emptyList());
            calendar.init(new Date(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE) // 范围选择
                    .withSelectedDates(datess);
        } else {
            // With either date missing, the same default range, tomorrow and the day after, is
            // preselected.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            Date tomorrow = cal.getTime();
            datess.add(tomorrow);
            cal.add(Calendar.DATE, 1);
            tomorrow = cal.getTime();
            datess.add(tomorrow);

            calendar.setDecorators(Collections.emptyList());
            calendar.init(new Date(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE) // 范围选择
                    .withSelectedDates(datess);
        }

        TextView  mTextView = (TextView) findViewById(R.id.top_bar_title);
        mTextView.setText(R.string.sSetDate);
    }
}
