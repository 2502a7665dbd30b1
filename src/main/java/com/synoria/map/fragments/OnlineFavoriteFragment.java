/*
 * Shows the user's online favorites in a list, reloading them in the background when the activity
 * is created, on every resume, and whenever FavoriteLogic reports a change. The background step
 * fetches all favorites, tags each with the "favorite" view type and drops those whose upload
 * state is 2. A fresh adapter is then built on the UI thread. flushNoDataView chooses between the
 * list and the no-result view, and the adapter can ask for that check again through
 * IFlushCallBack.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.OnlineFavoriteAdapter;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.FavoriteLogic;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.worldlist.R;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.List;

public class OnlineFavoriteFragment extends Fragment{
    private SearchActivity mActivity;
    private ListView mListView ;
    private OnlineFavoriteAdapter adapter;
    private List<OnlineBatchFavoriteBean> allFavorite;
    private View noResultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity= (SearchActivity) getActivity();
        View view= inflater.inflate(R.layout.fragment_favorite,container,false);
        mListView=(ListView) view.findViewById(R.id.listView);
        mListView.setOnTouchListener(mActivity.getTounchListener());
        noResultView=view.findViewById(com.login.R.id.no_result_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so any change reported by FavoriteLogic
        // reloads the list while the fragment lives.
        FavoriteLogic.getInstance().addListener(changeListener);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter keeps its dialogs in static fields, so each one that exists is
        // re-initialised with the current activity after a configuration change.
        if(OnlineFavoriteAdapter.renameDelDialog != null){
            OnlineFavoriteAdapter.renameDelDialog.init(mActivity);
        }
        if(OnlineFavoriteAdapter.renameDialog != null){
            OnlineFavoriteAdapter.renameDialog.init(mActivity);
        }
    }


    public void initData(){
        new AsyncTask<String,Void,String>(){
            private List<OnlineBatchFavoriteBean> loaded;

            @Override
            protected String doInBackground(String... voids) {
                List<OnlineBatchFavoriteBean> list= OnlineRecordLogic.getAllFavorite();
                if(list!=null){
                    // Decrementing i after a removal revisits the element that shifted into slot
                    // i: with upload states [2, 2, 0], removing index 0 moves the second 2 to
                    // index 0, and i-- makes the next pass check it again.
                    for(int i=0;i<list.size();i++){
                        list.get(i).setViewType("favorite");
                        if(list.get(i).getUploadState()==2){
                            list.remove(i);
                            i--;
                        }
                    }
                }
                // The result is kept on the task and only assigned to allFavorite in
                // onPostExecute, so the fragment's list changes on the UI thread only; a null
                // result later shows the no-result view.
                loaded=list;
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                allFavorite=loaded;
                // A new adapter is built on each load, but it reaches the ListView only through
                // flushNoDataView.
                adapter=new OnlineFavoriteAdapter(mActivity,allFavorite);
                adapter.setFlushCallBack(flushCallBack);
                flushNoDataView();
            }
        }.execute();
    }

    /**
     * Given to each new adapter so it can make the fragment recheck whether the list is empty.
     */
    IFlushCallBack flushCallBack=new IFlushCallBack() {
        @Override
        public void flushContent() {
            flushNoDataView();
        }
    };

    public void flushNoDataView(){
        // The adapter is attached only when there is at least one favorite; null and empty lists
        // both show the no-result view.
        if(allFavorite==null||allFavorite.size()<=0){
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            noResultView.setVisibility(View.GONE);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoriteLogic.getInstance().removeListener(changeListener);
    }

    private DataChangeListener changeListener=new DataChangeListener() {
        @Override
        public void onChange(Object arg0) {
            initData();
        }
    };

    public interface IFlushCallBack{
        public void flushContent();
    }

}
