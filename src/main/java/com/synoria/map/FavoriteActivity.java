/*
 * Shows the user's saved favorites as a list on a swipe-back screen. onCreate sets up the title
 * bar and back button, registers a change listener on the FavoriteLogic singleton, and calls
 * initData. initData loads favorites off the main thread and gives them to a new
 * OnlineFavoriteAdapter. flushNoDataView then shows either the list or an empty-result view, and
 * the adapter calls it again through flushCallBack when its content changes. Each FavoriteLogic
 * change and each resume reloads the whole list, and onDestroy removes the listener.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.OnlineFavoriteAdapter;
import com.synoria.map.fragments.OnlineFavoriteFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.List;

public class FavoriteActivity extends SwipeBackActivity {

    private ListView mListView;
    private TextView topTitle;
    private View btnBack;
    private View noResultView;
    private OnlineFavoriteAdapter adapter;
    private List<OnlineBatchFavoriteBean> allFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_favorite);
        mListView = (ListView) findViewById(R.id.listView);
        noResultView = findViewById(com.login.R.id.no_result_view);
        btnBack = findViewById(com.login.R.id.btnBack);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(getString(com.login.R.string.sSearchFavorite));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener must be removed in onDestroy, or the singleton keeps calling into a
        // finished activity.
        FavoriteLogic.getInstance().addListener(changeListener);
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen so that edits made elsewhere appear; on first start
        // this follows right after the load begun in onCreate.
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter keeps its rename dialogs in static fields, and each one that exists is
        // re-initialized against this activity for the new configuration.
        if (OnlineFavoriteAdapter.renameDelDialog != null)
            OnlineFavoriteAdapter.renameDelDialog.init(this);

        if (OnlineFavoriteAdapter.renameDialog != null)
            OnlineFavoriteAdapter.renameDialog.init(this);
    }
    @SuppressLint("StaticFieldLeak")
    public void initData() {

        // Loading runs on a background thread, and only onPostExecute, on the main thread, touches
        // the views and the activity's fields.
        new AsyncTask<String, Void, String>() {
            private List<OnlineBatchFavoriteBean> loaded;

            @Override
            protected String doInBackground(String... params) {

                loaded = OnlineRecordLogic.getAllFavorite();

                if (loaded != null) {
                    // drop favorites whose upload state is 2
                    for (int i = 0; i < loaded.size(); i++) {
                        loaded.get(i).setViewType("favorite");
                        if (loaded.get(i).getUploadState() == 2) {
                            loaded.remove(i);
                            // Stepping i back after a removal stops the next element, which has
                            // shifted into slot i, from being skipped; with upload states [2,2,1],
                            // both leading entries are removed.
                            i--;
                        }
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A new adapter is built on every load. A null load leaves allFavorite null, and
                // flushNoDataView treats that as empty.
                allFavorite = loaded;
                adapter = new OnlineFavoriteAdapter(FavoriteActivity.this, allFavorite);
                adapter.setFlushCallBack(flushCallBack);
                flushNoDataView();
            }
        }.execute();
    }

    public void flushNoDataView() {
        // A null or empty list shows the empty view, and the adapter is attached to the list only
        // when there is something to show.
        if (allFavorite != null && allFavorite.size() > 0) {
            noResultView.setVisibility(View.GONE);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoriteLogic.getInstance().removeListener(changeListener);
    }

    /**
     * Created together with the instance, before onCreate runs, so it is non-null when onCreate
     * registers it.
     */
    private DataChangeListener changeListener = new DataChangeListener() {
        @Override
        public void onChange(Object data) {
            initData();
        }
    };

    OnlineFavoriteFragment.IFlushCallBack flushCallBack = new OnlineFavoriteFragment.IFlushCallBack() {
        @Override
        public void flushContent() {
            // The adapter calls this after it changes the list, so deleting the last favorite
            // switches the screen to the empty view.
            flushNoDataView();
        }
    };

    public interface IFlushCallBack{
        void flushContent();
    }
}
