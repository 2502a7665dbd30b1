/*
 * Lets the user pick one date and returns it to the caller as the "date" extra with RESULT_OK,
 * closing on the first selection. The range runs from now, or from an earlier passed date, to one
 * year ahead, with the passed date or today preselected.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.worldlist.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class TripCalendarActivity extends BaseActivity {
    private CalendarPickerView cpv;
    private Date date;
    private TextView done;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming intent is reused as the result, so the caller's extras come back with
        // "date" replaced.
        intent = getIntent();
        setContentView(R.layout.activity_calendar);

        cpv = (CalendarPickerView) findViewById(R.id.calendar_view);
        cpv.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The date returned is the one the picker reports as selected.
                Date datePicker = cpv.getSelectedDate();
                intent.putExtra("date", datePicker);
                setResult(RESULT_OK, intent);
                TripCalendarActivity.this.finish();
            }

            @Override
            public void onDateUnselected(Date date) {


            }
        });
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        final Calendar lastYear = Calendar.getInstance();
        // Adding zero years leaves this at the current time, so the range runs from now (or from
        // an earlier passed date) to one year ahead.
        lastYear.add(Calendar.YEAR, 0);
        date = (Date) intent.getSerializableExtra("date");
        Date today = new Date();
        // A null date or one at time 0 counts as no date, so today is preselected. Otherwise the
        // passed date is preselected, and when it lies before now the range start moves back to
        // it. For example, a date a week ago makes the range start that week ago.
        if (date == null || date.getTime() == 0) {
            date = new Date();
        }else {
            today = date;
            if (today.before(lastYear.getTime())) {
                lastYear.setTime(today);
            }
        }
        cpv.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(today);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sSetDate);
    }

}
