package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import com.synoria.ShadowMapEngine;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = ShadowMapEngine.class)
public class SearchJobTest {

    @Test
    public void explore() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                System.out.println("REQ " + r.getPath() + " " + r.getBody().readUtf8());
                return new MockResponse().setBody("{\"success\":false}");
            }
        });
        server.start();
        Activity main = StartApp.followStart(System.out);
        CommonVersionDef.ONLINEMAP_SERVICEURL = server.url("/es/").toString();
        CommonVersionDef.SERVICEURL = server.url("/outer/").toString();
        main.findViewById(com.login.R.id.searchtextview).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("NEXT " + next);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        StartApp.idleAll();
        Thread.sleep(1000);
        StartApp.idleAll();
        EditText edit = (EditText) search.findViewById(com.login.R.id.search_edit);
        edit.setText("louvre");
        for (int i = 0; i < 20; i++) { StartApp.idleAll(); Thread.sleep(100); }
        StartApp.printTexts(search.getWindow().getDecorView(), System.out);
        System.out.println("crashes " + StartApp.crashes);
        server.shutdown();
    }
}
