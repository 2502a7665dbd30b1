/*
 * Lets the user edit a list of room entries, one HotelPeopleSetBean per room, capped at MAXROOM.
 * The list arrives in the "list" extra, is shown through HotelPeopleSetAdapter with a footer row
 * that adds rooms, and is changed in place. The send button posts the list on the default EventBus
 * and, when "isEventBus" is false, also returns it as the "people" extra with RESULT_OK before
 * finishing.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.HotelPeopleSetAdapter;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelPeopleSetActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private View footView;
    private List<HotelPeopleSetBean> hotelPeopleSetBeanList;
    /**
     * Room cap; the add-room footer is hidden or removed once the list reaches this size.
     */
    private final int MAXROOM = 8;
    private HotelPeopleSetAdapter mAdapter;
    /**
     * From the "isEventBus" extra; when true the list is only posted on EventBus and no activity
     * result is set.
     */
    private boolean isEventBus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_people_set);
        // initView must run first, since initData removes the footer from, and sets the adapter
        // on, the list view created there.
        initView();
        getIntentData();
        initData();
    }

    private void initView() {
        TextView top_bar_title = (TextView) findViewById(com.login.R.id.top_bar_title);
        top_bar_title.setText(com.login.R.string.sSelectPeople);
        View send_btn = findViewById(com.login.R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);
        send_btn.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        footView = LayoutInflater.from(this).inflate(R.layout.footview_hotel_people_set, null);
        mListView.addFooterView(footView);
        // Each tap appends an empty room and hides the footer when the count hits MAXROOM, e.g.
        // going from 7 to 8 rooms hides it.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelPeopleSetBean hotelPeopleSetBean = new HotelPeopleSetBean();
                hotelPeopleSetBeanList.add(hotelPeopleSetBean);
                mAdapter.notifyDataSetChanged();
                if(hotelPeopleSetBeanList.size() == MAXROOM){
                    footView.setVisibility(View.GONE);
                }
                // Scrolls to the new room, which is always the last item.
                mListView.setSelection(hotelPeopleSetBeanList.size() - 1);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        hotelPeopleSetBeanList = (List<HotelPeopleSetBean>) intent.getSerializableExtra("list");
        isEventBus = intent.getBooleanExtra("isEventBus", false);
    }

    private void initData() {
        // A missing or empty list becomes one empty room, so at least one entry is always shown.
        if (hotelPeopleSetBeanList == null || hotelPeopleSetBeanList.size() == 0) {
            hotelPeopleSetBeanList = new ArrayList<HotelPeopleSetBean>();
            HotelPeopleSetBean hotelPeopleSetBean = new HotelPeopleSetBean();
            hotelPeopleSetBeanList.add(hotelPeopleSetBean);

        } else {
            // An incoming list that is already full gets no footer at all.
            if (hotelPeopleSetBeanList.size() == MAXROOM) {
                mListView.removeFooterView(footView);
            }
        }

        mAdapter = new HotelPeopleSetAdapter(hotelPeopleSetBeanList, this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Appends one empty room and refreshes the adapter; the footer's visibility is left as
            // it is.
            case R.id.layout_add_room:
                HotelPeopleSetBean hotelPeopleSetBean = new HotelPeopleSetBean();
                hotelPeopleSetBeanList.add(hotelPeopleSetBean);
                mAdapter.notifyDataSetChanged();
                break;
            case com.login.R.id.send_btn:
                Intent intent = new Intent();
                intent.putExtra("people", (Serializable) hotelPeopleSetBeanList);
                // Both branches post the same list; only the second also sets the result, so a
                // caller started for result gets "people" only when isEventBus is false.
                if (isEventBus) {
                    EventBus.getDefault().post(hotelPeopleSetBeanList);
                } else {
                    EventBus.getDefault().post(hotelPeopleSetBeanList);
                    setResult(Activity.RESULT_OK, intent);
                }

                finish();
                break;

        }
    }


    /**
     * Counts empty or null entries, e.g. {"5", "", null} gives 2; a null array counts as 1.
     */
    private int emptyCount(String[] ages) {
        if (ages == null) {
            return 1;
        }
        int count = 0;
        for (int i = 0; i < ages.length; i++) {
            if (TextUtils.isEmpty(ages[i])) {
                count++;
            }

        }
        return count;
    }
}
