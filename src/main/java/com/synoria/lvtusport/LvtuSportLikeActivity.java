/*
 * Loads entries with a nickname, avatar and time from LvtuSportLogic.getLikedListForMe and lists
 * them in a RecyclerView backed by LvtuSportLikeAdapter. onCreate wires the adapter to the shared
 * data list, shows a progress bar and runs initData on SynoriaApplication.fixedThreadExecutor.
 * initData parses the JSON array into LikeItems and posts a success, no-data or failed message to
 * MyHandler. MyHandler hides the progress bar and then either refills the list or replaces it with
 * the empty view.
 */
package com.synoria.lvtusport;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvtuSportLikeActivity extends SwipeBackActivity {
    private String TAG = LvtuSportLikeActivity.class.getSimpleName();
    private RecyclerView rvSport;
    private LvtuSportLikeAdapter lvtuSportLikeAdapter;
    /**
     * The adapter is given this same list instance. It is refilled on the UI thread and redrawn
     * when the handler runs.
     */
    private List<LvtuSportLikeAdapter.LikeItem> data = new LinkedList<>();
    /**
     * NO_DATA and FAILED lead to the same screen; only SUCCESS carries a payload, in msg.obj.
     */
    private final int GET_LIKE_SUCCESS = 0;
    private final int GET_LIKE_FAILED = 1;
    private final int GET_LIKE_NO_DATA = 2;
    private LinearLayout llNolike ;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lvtuzan_sport);
        SetTitleText(com.login.R.string.sBoobuzFitnessTitle);

        rvSport = (RecyclerView) findViewById(R.id.rvSport);
        llNolike = (LinearLayout) findViewById(R.id.llNolike);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // With a null listener, row taps do nothing; the adapter keeps a reference to data, not a
        // copy.
        lvtuSportLikeAdapter = new LvtuSportLikeAdapter(this, null, data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSport.setLayoutManager(layoutManager);

        rvSport.setAdapter(lvtuSportLikeAdapter);

        // Stays visible until the first result message, which hides it whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);

        //得到点赞列表
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * Runs on an executor thread; every outcome goes through myHandler instead of touching views
     * from the callback.
     */
    private void initData() {
        LvtuSportLogic.getLikedListForMe(new LvtuSportLogic.DataCallBack() {
            @Override
            public void onSuccess(String strJson) {
                Log.i(TAG,strJson);
                if(!TextUtils.isEmpty(strJson)) {
                    try {
                        // Parse into a new list so a repeated load does not duplicate entries.
                        List<LvtuSportLikeAdapter.LikeItem> list = new LinkedList<>();
                        JSONArray jsonArray = new JSONArray(strJson);
                        int count = jsonArray.length();
                        // An empty array leaves the list empty, which is reported as NO_DATA, the
                        // same as an empty response string.
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                // getString and getLong throw JSONException when a key is missing,
                                // so one incomplete entry turns the whole load into
                                // GET_LIKE_FAILED.
                                String nickName = item.getString("nickName");
                                String image = item.getString("image");
                                long createDate = item.getLong("createDate");
                                // createDate is divided by 1000 before formatting, so 123456000 is
                                // passed as 123456.
                                String date = Tools.getShowTimeString(LvtuSportLikeActivity.this,createDate/1000);

                                LvtuSportLikeAdapter.LikeItem likeItem = new LvtuSportLikeAdapter.LikeItem(image,nickName,date);
                                list.add(likeItem);
                            }
                        }

                        if(list.size() > 0) {
                            // The parsed list travels as msg.obj; the handler copies its entries
                            // into data rather than keeping it.
                            myHandler.obtainMessage(GET_LIKE_SUCCESS, list).sendToTarget();
                        } else {
                            myHandler.sendEmptyMessage(GET_LIKE_NO_DATA);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(GET_LIKE_FAILED);
                    }
                } else {
                    myHandler.sendEmptyMessage(GET_LIKE_NO_DATA);
                }
            }

            @Override
            public void onFailed() {
                myHandler.sendEmptyMessage(GET_LIKE_FAILED);
            }
        });
    }

    /**
     * The field initializer runs while the activity is being built, so the no-argument Handler
     * binds to the looper of the thread creating the activity.
     */
    private MyHandler myHandler = new MyHandler(this);
    private class MyHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the activity alive; if it has been
         * collected, the message is dropped.
         */
        WeakReference<Activity> reference;

        MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = reference.get();
            if (activity != null) {
                int what = msg.what;
                progressBar.setVisibility(View.INVISIBLE);
                switch (what){
                    case GET_LIKE_SUCCESS:
                        // Clearing and refilling keeps the same list instance the adapter already
                        // holds; setData then triggers the redraw.
                        data.clear();
                        data.addAll((List<LvtuSportLikeAdapter.LikeItem>) msg.obj);
                        lvtuSportLikeAdapter.setData(data);
                        break;
                    case GET_LIKE_NO_DATA:
                    case GET_LIKE_FAILED:
                        // Both empty and failed loads hide the list from the layout and show the
                        // empty view.
                        llNolike.setVisibility(View.VISIBLE);
                        rvSport.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
