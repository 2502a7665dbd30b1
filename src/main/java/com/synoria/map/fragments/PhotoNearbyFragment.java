/*
 * Shows a paged list of nearby photo points of interest. Pages come from CTopWnd.GetOfflinePhotos,
 * run on CommonApplication.zorroHandler, and are handed back to mHandler, which updates the views.
 * initData fetches the first page. Each time the adapter reports scrolling to the last row, the
 * callback adds a loading footer and loadData fetches the next page from the range left by the
 * previous fetch. Paging stops when the range reaches 50 or a page is short or empty. A popup
 * offers five sort orders, kept in preSortPosition and applied in place to the adapter's list by
 * PoiLogic.sortPhotoNearby; a sort requested while the fragment is hidden waits until it becomes
 * visible.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.adapters.PhotoNearbyAdapter;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoNearbyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener  {
    private Activity mActivity;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private PhotoNearbyAdapter mAdapter;
    private List<RecommendPOIBean> mList;
    private ProgressBar progView;
    private View noResultView;
    /**
     * Search range passed to GetOfflinePhotos, starting at 0. After each fetch it is replaced by
     * GetLastNearbySearchRange, so each page continues from where the previous one stopped.
     */
    private float fRange= 0;
    /**
     * Tag set on footerView so addFooterView can find a footer that is already attached instead of
     * adding it again.
     */
    private String footerTag="footerview";
    /**
     * Registered on the adapter in onActivityCreated and triggers loading of the next page.
     */
    ScrollToLastCallback callback=new ScrollToLastCallback(){

        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore blocks a second request while one is in flight until LOAD_DATA clears
            // it. isScrollBottom, once set by NO_MORE_DATA, is not cleared anywhere in this class,
            // so paging stops for the life of the fragment.
            if(isLoadingMore||isScrollBottom)
                return;
            isLoadingMore=true;
            addFooterView(mActivity.getString(R.string.loading));
            loadData();
        }};
	private View footerView;
	private boolean isScrollBottom =false;
    private boolean isLoadingMore = false;
    private String onlineName;
    private final int INIT_DATA_LIST = 1;
    private final int LOAD_DATA = 3;
    private final int NO_MORE_DATA = 4;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. Every view update after a background fetch goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // A null or empty first page shows the no-result view instead. The adapter is
                    // attached to the list only when there is data.
                    if(mList!=null&&mList.size()>0) {
                    	refreshListView.setAdapter(mAdapter);
                        progView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        mAdapter.setData(mList);
                    }
                    else {
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_DATA:
                    // loadList holds the page just fetched by loadData, and it is appended to the
                    // rows the adapter already shows.
                    isLoadingMore=false;
                    mAdapter.addDatas(loadList);
                    refreshListView.onRefreshComplete();
                    // If a sort other than nearby is active when a page is appended, the list
                    // returns to nearby order. reset moves the label highlight and preSortPosition
                    // back to 0, and the whole list is re-sorted with position 0.
                    if(preSortPosition!=0){
                    	List<RecommendPOIBean> mList=mAdapter.getList();
                    	reset();
                    	PoiLogic.getInstance().sortPhotoNearby(mList, 0);
                    	 mAdapter.notifyDataSetChanged();
                    	 if(!refreshableView.isStackFromBottom()){
                    		 refreshableView.setStackFromBottom(true);
                         }
                         refreshableView.setStackFromBottom(false);
                    }
                    break;
                case NO_MORE_DATA:
                    isScrollBottom =true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.photo_nearby_fragment, container, false);
        footerView=LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        noResultView = view.findViewById(R.id.no_result_view);
        progView = (ProgressBar) view.findViewById(R.id.progress_img);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.photo_refresh_list);
        refreshableView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        // Pull gestures are off. More rows load only through the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.getLoadingLayoutProxy(false, true)
        .setPullLabel(getString(R.string.sPushToRefresh));
        refreshListView.getLoadingLayoutProxy(false, true)
        .setRefreshingLabel(getString(R.string.loading));
        bottomView=view.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        view.findViewById(com.synoria.worldlist.R.id.layout_send_snapshot).setOnClickListener(this);
        bottomView.setOnClickListener(this);
        view.findViewById(R.id.layout_sort).setOnClickListener(this);
        // The view can be created more than once for the same fragment, so a themed TypedArray
        // fetched earlier is recycled before a new one replaces it. The current one is recycled in
        // onDestroy.
        if(typedArray!=null){
            typedArray.recycle();
        }
        typedArray=ThemeChangeLogic.getViewTyped(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation mList is still null here. Rows reach the adapter later through setData
        // in INIT_DATA_LIST.
        mAdapter = new PhotoNearbyAdapter(mActivity, mList,getString(R.string.sMenuPhoto));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        onlineName=getString(R.string.sPhotoNearby);
        initData();
    }

    private void addFooterView(String msg){
        // Repeated calls reuse the attached footer and only change its text. A null msg keeps the
        // current text.
        View view = refreshableView.findViewWithTag(footerTag);
        if(view==null){
            refreshableView.addFooterView(footerView);
        }
        TextView txtMark = (TextView) footerView
                .findViewById(com.synoria.worldlist.R.id.more_text);
        if(msg != null){
            txtMark.setText(msg);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null result becomes an empty list. loadList points at the same list so
                // loadData can judge whether the first page was full.
                RecommendPOIBean[] arrRecommend = CTopWnd.GetOfflinePhotos(fRange);
                fRange = CTopWnd.GetLastNearbySearchRange();
                mList = arrRecommend == null ? new ArrayList<RecommendPOIBean>()
                        : new ArrayList<RecommendPOIBean>(Arrays.asList(arrRecommend));
                loadList=mList;
                mHandler.sendMessage(mHandler.obtainMessage(INIT_DATA_LIST,
                        mList));
            }
        });
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	typedArray.recycle();
    	
    }
    private List<RecommendPOIBean> loadList;
    private TypedArray typedArray;
    private void loadData(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Paging ends once the range has reached 50 or the last page held fewer than 10
                // entries. For example, a first page of 7 photos ends paging with no further
                // fetch, while a full page of 10 at range 20 leads to GetOfflinePhotos(20).
                if (fRange >= 50.0f||loadList.size()<10) {
                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                }else {
                    RecommendPOIBean[] arrRecommend = CTopWnd.GetOfflinePhotos(fRange);
                    fRange = CTopWnd.GetLastNearbySearchRange();
                    // A null or empty page also ends paging.
                    if (arrRecommend != null && arrRecommend.length > 0) {
                        loadList = new ArrayList<RecommendPOIBean>(Arrays.asList(arrRecommend));
                        mHandler.sendEmptyMessage(LOAD_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }
            }
        });
    }

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		      mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            }
		        }, 1000);
		}
		@Override
		public void onClick(View view) {
			int id=view.getId();
			if(id==com.synoria.worldlist.R.id.layout_send_snapshot){
				// A user id of 0 or less counts as not signed in and opens LoginActivity instead
				// of the editor.
				if (SettingUtil.getInstance().getUserId()<=0){
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else{
					Intent intent =new Intent(getActivity(),NewsEditActivity.class);
					intent.putExtra("style", 9);
					startActivity(intent);
				}
			}
			else if(id==R.id.layout_sort){
				// The first tap builds and shows the popup. Later taps show the same instance
				// again at the same offset above bottomView.
				if(sortPopWindow==null){
					sortPopWindow();
				}else{
					sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
				
				}
			
			}
		}

	    private boolean isVisibleToUser;
		private View bottomView;
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
	        this.isVisibleToUser = isVisibleToUser;
	        if(isToRefresh&&isVisibleToUser){
	        	sortData(preSortPosition);
	        }
			super.setUserVisibleHint(isVisibleToUser);
		}
		 private boolean isToRefresh=false;
	    /**
	     * Entry point for sorting from outside the fragment. The position is always remembered. If
	     * the fragment is hidden, the sort waits for setUserVisibleHint; otherwise the adapter's
	     * list is sorted in place and redrawn.
	     */
	    public void sortData(int position){
	    	preSortPosition =position;
	    	if(!isVisibleToUser){
	    		isToRefresh=true;
	    		return;
	    	}
	    	if(mAdapter!=null){
	    		List<RecommendPOIBean> mList=mAdapter.getList();
	    		PoiLogic.getInstance().sortPhotoNearby(mList, position);
	    		mAdapter.notifyDataSetChanged();
	    	}
	    
	    }
	    private PopupWindow sortPopWindow;
	    private int bottom;
	    /**
	     * Builds the sort popup, shows it and connects the five option rows to sortListener. The
	     * label TextViews are assigned only here, so getTextViewByPosition returns null for them
	     * until the popup has been built once.
	     */
	    public void sortPopWindow() {
	    	 sortPopWindow = new PopupWindow(getActivity());
	         View contentView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.sort_snapshot_dialog_layout, null);
			 // bottom is the offset from the bottom edge and is reused whenever the popup is shown
			 // again.
			 bottom = Tools.dip2px(getActivity(), 50);
	         sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
	         // In landscape the popup gets a fixed height so it fits above the offset. For
	         // example, with bottom at 100 px on a screen 1080 px tall, it is 1080 - 100 - 60 =
	         // 920 px tall. In portrait it wraps its content.
	         if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
				sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
			}else{
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
	         sortPopWindow.setFocusable(true);
	         sortPopWindow.setTouchable(true);
	         // The background drawable, together with setOutsideTouchable, lets a tap outside the
	         // popup dismiss it.
	         sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
	         sortPopWindow.setOutsideTouchable(true);
	         sortPopWindow.setContentView(contentView);
	         sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM|Gravity.LEFT, 0, bottom);
	         
	        
	         contentView.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
	         contentView.findViewById(com.synoria.worldlist.R.id.ll_recent).setOnClickListener(sortListener);
	         contentView.findViewById(com.synoria.worldlist.R.id.ll_like).setOnClickListener(sortListener);
	         contentView.findViewById(com.synoria.worldlist.R.id.ll_view).setOnClickListener(sortListener);
	         contentView.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
	        nearbyTv= (TextView) contentView.findViewById(com.synoria.worldlist.R.id.nearbyTv);
	        // The nearby label starts highlighted with selected_text_color. Unselected labels use sort_text_color.
	        nearbyTv.setTextColor(typedArray.getColor(R.styleable.myView_selected_text_color, Color.BLACK));
	         recentTv=(TextView) contentView.findViewById(com.synoria.worldlist.R.id.recentTv);
	         likeTv= (TextView) contentView.findViewById(com.synoria.worldlist.R.id.likeTv);
	         viewTv= (TextView) contentView.findViewById(com.synoria.worldlist.R.id.viewTv);
	         rankTv= (TextView) contentView.findViewById(com.synoria.worldlist.R.id.rankTv);
		}
	    private View.OnClickListener sortListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the choice is applied, so it closes even when the
				// chosen order is already active.
				sortPopWindow.dismiss();
				setSort(view.getId());
				
			}
		};
		private TextView nearbyTv;
		private TextView recentTv;
		private TextView likeTv;
		private TextView viewTv;
		private TextView rankTv;
	    private int preSortPosition=0;
		/**
		 * Maps the tapped row to a sort position: nearby 0, recent 1, like 2, view 3, rank 4. The
		 * list is re-sorted only when the position changes, and the selected colour then moves
		 * from the old label to the new one. For example, from nearby (0), tapping the like row
		 * sets preSortPosition to 2, sorts with 2, gives nearbyTv the normal colour and highlights
		 * likeTv.
		 */
		private void setSort(int id) {
			TextView textView=getTextViewByPosition(preSortPosition);
			textView.setTextColor(typedArray.getColor(R.styleable.myView_sort_text_color, Color.BLACK));
			if(id==com.synoria.worldlist.R.id.ll_nearby){
				if(preSortPosition!=0){
					preSortPosition=0;
					if(mAdapter!=null){
				    		List<RecommendPOIBean> mList=mAdapter.getList();
				    		PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
				    		mAdapter.notifyDataSetChanged();
				    	}
				}
			}else if(id==com.synoria.worldlist.R.id.ll_recent){
		
				if(preSortPosition!=1){
					preSortPosition=1;
					if(mAdapter!=null){
				    		List<RecommendPOIBean> mList=mAdapter.getList();
				    		PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
				    		mAdapter.notifyDataSetChanged();
				    	}
				}
			}else if(id==com.synoria.worldlist.R.id.ll_like){
				if(preSortPosition!=2){
					preSortPosition=2;
					if(mAdapter!=null){
				    		List<RecommendPOIBean> mList=mAdapter.getList();
				    		PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
				    		mAdapter.notifyDataSetChanged();
				    	}
				}
			}else if(id==com.synoria.worldlist.R.id.ll_view){
				if(preSortPosition!=3){
					preSortPosition=3;
					if(mAdapter!=null){
				    		List<RecommendPOIBean> mList=mAdapter.getList();
				    		PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
				    		mAdapter.notifyDataSetChanged();
				    	}
				}
			}else if(id==com.synoria.worldlist.R.id.ll_rank){
				if(preSortPosition!=4){
					preSortPosition=4;
					if(mAdapter!=null){
				    		List<RecommendPOIBean> mList=mAdapter.getList();
				    		PoiLogic.getInstance().sortPhotoNearby(mList, preSortPosition);
				    		mAdapter.notifyDataSetChanged();
				    	}
				}
			}
			TextView textView2=getTextViewByPosition(preSortPosition);
			textView2.setTextColor(typedArray.getColor(R.styleable.myView_selected_text_color, Color.BLACK));
			if(preSortPosition==0){
				
			}
		}
		/**
		 * Returns null for any position outside 0 to 4, and for labels that sortPopWindow has not
		 * yet created.
		 */
		private TextView getTextViewByPosition(int position) {
			switch(position){
			case 0:
				return nearbyTv;
			case 1:
				return recentTv;
			case 2:
				return likeTv;
			case 3:
				return viewTv;
			case 4:
				return rankTv;
			}
				return null;
		}
		/**
		 * Moves the label highlight back to nearby and sets preSortPosition to 0. Any exception
		 * raised while recolouring is caught and ignored.
		 */
		private void reset(){
			try{
				TextView textView=getTextViewByPosition(preSortPosition);
				textView.setTextColor(typedArray.getColor(R.styleable.myView_sort_text_color, Color.BLACK));
				preSortPosition=0;
				textView=getTextViewByPosition(preSortPosition);
				textView.setTextColor(typedArray.getColor(R.styleable.myView_selected_text_color, Color.BLACK));
			}catch (Exception e) {
			}
		}
}
