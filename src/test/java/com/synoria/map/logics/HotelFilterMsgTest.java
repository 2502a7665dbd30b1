package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synoria.StartApp;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.views.ChooseStarDialog;
import com.synoria.views.NewChooseStarDialog;
import com.synoria.worldlist.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The chat's hotel list entry opens the hotel filter, whose price labels show the bar's range before it is dragged. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotelFilterMsgTest {

    @Test
    public void thePriceLabelsShowTheWholeRange() throws Exception {
        Activity main = StartApp.followStart(System.out); // the chats open from the main map, their hotel entry (ChatInputView) opens the filter like this
        Activity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
        assertEquals("$0 - $150+", ((TextView) filter.findViewById(R.id.price_min_show)).getText() + " - " + ((TextView) filter.findViewById(R.id.price_max_show)).getText());
    }

    /** The name sort picked in the sort dialog is the sort the search sends (7, by name). */
    @Test
    public void theNameSortIsSent() throws Exception {
        Activity main = StartApp.followStart(System.out);
        Activity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
        filter.findViewById(R.id.layout_popularity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_name).performClick();
        filter.findViewById(R.id.search_btn).performClick();
        String sent = Shadows.shadowOf(filter).getResultIntent().getStringExtra("hotelfilter");
        assertEquals(7, new Gson().fromJson(sent, HotelFilterMsgBean.class).getSortType());
    }

    /** Two to four stars chosen in the star dialog are the stars the search sends. */
    @Test
    public void theStarsChosenInTheStarDialogAreSent() throws Exception {
        Activity main = StartApp.followStart(System.out);
        HotelFilterMsgActivity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
        new ChooseStarDialog(filter, com.login.R.style.customDialog, 2, 4, false, filter).findViewById(R.id.star_done).performClick();
        filter.findViewById(R.id.search_btn).performClick();
        String sent = Shadows.shadowOf(filter).getResultIntent().getStringExtra("hotelfilter");
        assertEquals("2,3,4", new JSONObject(sent).getString("selectStar"));
    }

    /** Two to four stars chosen in the new star dialog are the stars the search sends. */
    @Test
    public void theStarsChosenInTheNewStarDialogAreSent() throws Exception {
        Activity main = StartApp.followStart(System.out);
        HotelFilterMsgActivity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
        new NewChooseStarDialog(filter, com.login.R.style.customDialog, 2, 4, false, false, filter).findViewById(R.id.star_done).performClick();
        filter.findViewById(R.id.search_btn).performClick();
        String sent = Shadows.shadowOf(filter).getResultIntent().getStringExtra("hotelfilter");
        assertEquals("2,3,4", new JSONObject(sent).getString("selectStar"));
    }

    /** The filter's guests picker adds a room from its "add room" row under the rooms. */
    @Test
    public void theGuestsPickerAddsARoom() throws Exception {
        Activity main = StartApp.followStart(System.out);
        Activity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
        filter.findViewById(R.id.choose_people_layout).performClick();
        Activity picker = Robolectric.buildActivity(HotelPeopleSetActivity.class,
                Shadows.shadowOf(filter).getNextStartedActivityForResult().intent).setup().get();
        ListView rooms = picker.findViewById(R.id.listview);
        rooms.setSelection(rooms.getCount() - 1); // the user scrolls to the end of the list
        StartApp.idleAll();
        List<TextView> add = StartApp.shownWithText(rooms, picker.getString(R.string.lay_add_room));
        assertEquals("no \"add room\" row", 1, add.size());
        add.get(0).performClick();
        StartApp.idleAll();
        assertEquals(1, StartApp.shownWithText(rooms, picker.getString(com.login.R.string.sRoom) + 2).size());
    }

    /**
     * The filter's default stay, tomorrow to the day after, shows one night also when the clocks
     * go forward in between (23 hours).
     */
    @Test
    public void theDefaultStayIsOneNightAcrossAClockChange() throws Exception {
        Activity main = StartApp.followStart(System.out);
        TimeZone zone = TimeZone.getDefault();
        Calendar change = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        change.setTimeInMillis(System.currentTimeMillis() + 36 * 3600 * 1000L); // between the default check-in and check-out
        int month = change.get(Calendar.MONTH);
        TimeZone.setDefault(new SimpleTimeZone(0, "ClocksForward", month, change.get(Calendar.DAY_OF_MONTH), 0,
                change.get(Calendar.HOUR_OF_DAY) * 3600 * 1000, (month + 6) % 12, 1, 0, 0));
        try {
            Activity filter = Robolectric.buildActivity(HotelFilterMsgActivity.class, new Intent(main, HotelFilterMsgActivity.class)).setup().get();
            assertEquals("1 " + filter.getString(com.login.R.string.sNight), ((TextView) filter.findViewById(R.id.show_select_day)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
