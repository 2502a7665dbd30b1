package com.synoria;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.map.MapActivity;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.worldlist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start job: from the manifest's launcher activity, the app opens its screens one after the
 * other until the main map shows, with the engine's map surface in it and its bars on screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAppTest {

    @Test
    public void launcherOpensTheMainMap() throws Exception {
        Activity main = StartApp.followStart(System.out);
        assertNotNull("the start stopped before the main screen", main);
        assertTrue("the app crashed on the way: " + StartApp.crashes, StartApp.crashes.isEmpty());
        assertTrue(main instanceof MapActivity);
        assertTrue(main.getWindow().getDecorView().isShown());

        ViewGroup mapContainer = (ViewGroup) main.findViewById(R.id.map_container);
        assertEquals(1, mapContainer.getChildCount());
        assertTrue(mapContainer.getChildAt(0) instanceof CusGLSurfaceView);
        assertTrue(main.findViewById(com.login.R.id.searchtextview).isShown());
        assertTrue(main.findViewById(com.login.R.id.menu_list).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.info_detail_view).getVisibility());
    }
}
