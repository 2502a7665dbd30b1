package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.worldlist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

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
}
