/*
 * A slide-up panel that shows a horizontally swipeable pager of detail pages for a list of
 * InfoBarItem entries, plus a separate route-book panel in the same layout. showDetail stores the
 * list, the selected item and the callbacks, and fillView builds a DetailPagerAdapter and jumps
 * the pager to the selected index. From then on, three sources drive the cached page views: page
 * selection (onPageSelected), the panel's open, close and mid-height callbacks
 * (upAndDownListener), and size changes (onSizeChanged). A listener registered with the
 * ExperienceLogic singleton appends pages when a load-more request, started on reaching the last
 * page, succeeds. recycleChildView clears the data so the panel can be filled again, while
 * recycleView releases everything and must be the final call.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.map.ArActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.DetailPagerAdapter;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.TripSharingItemView;
import com.synoria.worldlist.R;

import java.util.List;

/**
 * Panel view that is its own ViewPager page listener; the pager and the route-book view are both
 * handed this instance as their up/down parent. The fields below are shared between the pager
 * callbacks, the panel callbacks and the posted runnables, and all of them run on the thread that
 * owns mHanler.
 */
public class PoiDetailInfoView extends UpAndDownRelativeLayout implements ViewPager.OnPageChangeListener{
	private LayoutInflater mInflater;
	private Context mContext;
	private View topDividerView;
	/**记录当前位置， 下标为0 开始**/
	private int currSelPos;
	private int prePosition=0;
	/**列表数据**/
	private List<InfoBarItem> mInfoList;
	/**当前数据**/
	private InfoBarItem mInfoItem;
	/**
	 * Pager holding one page view per InfoBarItem; its page-change listener is this object unless
	 * the context is exactly StreetScapeActivity.
	 */
	private DetailViewPager poiViewPager;
	/**是否为第一次展开**/
	private boolean isShowFull;
	/**
	 * Null before the first showDetail and after either recycle method, which is why most
	 * callbacks check it before walking its cached views.
	 */
	private DetailPagerAdapter mPagerAdapter;
	/**上下回调事件**/
	private UpAndDownListener openCloseListener;
	/**是否有滑动**/
	private boolean isSlide;
	
	private RouteBookDetailView routbookView;
	/**
	 * Passed unchanged to each new DetailPagerAdapter in fillView; nothing else here reads it.
	 */
	private int transToolType;
	/** 点击事件回调 **/
	private DetailViewCallBack detailCallback;
	/**
	 * Receives height, open/close and top-button notifications; recycleChildView drops it, so it
	 * must be set again after a recycle.
	 */
	private DetailSizeChangeListener detailSizeListener;
	
	//注册经验分享点赞评论etc成功回调
	ExperienceListener experienceListener=new ExperienceListener() {
		@Override
		public void sendExperience(SendExperienceSuccessEvent event) {
			// Works only while a list is being shown: a null event or an empty or null mInfoList
			// ignores the callback, and isLoading then stays set.
			if (event!=null) {
				if (mInfoList!=null&&mInfoList.size()>0) {
					//发布或者加载更多成功后
					if (event.isLoadMoreSuccess()&&mInfoList!=null&&mInfoList.size()>0) {
						List<InfoBarItem> result = event.getmInfoList();
						
						// Drops from the incoming batch any item the list already holds, by equals
						// through contains. After a removal i is decremented so the element that
						// slid into slot i is checked too: for a batch [A, B, C] with A already
						// shown, A is removed, i goes from 0 to -1 and back to 0, and B is tested
						// next. This removes items from the event's own list.
						for (int i = 0; i < result.size(); i++) {
							if (result.get(i)!=null&&mInfoList.contains(result.get(i))) {
									result.remove(i);
									i-- ;
							}
						}
						// Appends the remaining items and gives the same list to the adapter, so
						// the pager grows without rebuilding. Clearing isLoading allows the next
						// request from the last page.
						mInfoList.addAll(result);
						mPagerAdapter.setItems(mInfoList);		
						isLoading=false;
							
					}
				}
			}
			
		}
	};

	public PoiDetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public PoiDetailInfoView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Inflates the panel content, wires the pager and route book to this panel, and registers for
	 * experience events. Both constructors call it after saving mContext, and the page-listener
	 * check below depends on that field.
	 */
	private void initView() {
		mInflater = LayoutInflater.from(getContext());
		// Inflated with a null parent and added afterwards with addView, so the layout's root
		// layout params are not applied against this view.
		View view = mInflater.inflate(R.layout.detail_layout, null);
		
		topDividerView = view.findViewById(R.id.top_divider);
		
		poiViewPager = (DetailViewPager) view.findViewById(R.id.poiinfo_viewpager);
		poiViewPager.setUpAndDownView(this);
		
		routbookView = (RouteBookDetailView) view
				.findViewById(R.id.routebook_detailview);
		routbookView.setUpAndDownView(this);
		// Uses an exact class comparison, so a subclass of StreetScapeActivity would still get the
		// page listener.
		if(!mContext.getClass().equals(StreetScapeActivity.class))
		{
			poiViewPager.setOnPageChangeListener(this);
		}
		// Hands the panel's open, close and mid-height handler to the base layout; the field
		// initializer for upAndDownListener has already run before any constructor body.
		setListener(upAndDownListener);
		addView(view);
		// Registered on a process-wide singleton; recycleView removes it, and until then the
		// singleton holds a reference to this panel.
		ExperienceLogic.getInstance().addExperienceListener(experienceListener);
	}

	
	/**
	 * Stops page-selection callbacks, for example before the pager is driven programmatically.
	 */
	public void cancleListener()
	{
		poiViewPager.removeOnPageChangeListener(this);
	}
	/**
	 * 设置动画监听事件
	 * @param openCloseListener
	 */
	public void setOpenCloseListener(UpAndDownListener openCloseListener) {
		this.openCloseListener = openCloseListener;
	}
	
	/**
	 * Clears the shown data while keeping the panel, pager, handler and listeners alive, so
	 * showDetail can fill it again. It does nothing when no adapter exists. detailCallback and
	 * detailSizeListener are also dropped, so callers must pass or set them again.
	 */
	public void recycleChildView()
	{
		if (mPagerAdapter != null) {
			if (detailSizeListener != null) {
				// Hides the top map-mode button before the listener reference is cleared further
				// down; -1 is the height passed for this case.
				detailSizeListener.isShowTopMapModBtn(false, -1);
			}
			SparseArray<View> viewList = mPagerAdapter.getViewList();
			if(viewList!=null&&	viewList.size()>0){
				int size=viewList.size();
				// Each cached page view is recycled by its concrete type before the adapter
				// recycles its own state; entries of other types are skipped.
				for (int i=0;i<size;i++) {
					View view=viewList.get(viewList.keyAt(i));
					if(view !=null){
					if (view instanceof PoiDetailInfoItemView) {
						((PoiDetailInfoItemView)view).recycleView();
					}else if(view instanceof BoobuzItemView){
						((BoobuzItemView)view).recycleView();
					}else if (view instanceof ExperienceItemView) {
						((ExperienceItemView)view).recycleView();
					}else if(view instanceof TripSharingItemView){
						((TripSharingItemView)view).recycleView();
					}else if(view instanceof TravelBookInfoItemView){
						((TravelBookInfoItemView)view).recycleView();
					}
					}
				}
			}
			mPagerAdapter.recycleView();
			mInfoList = null;
			mInfoItem = null;
			mPagerAdapter = null;
			detailCallback = null;
			detailSizeListener = null;
			
			// Removing the children and then the adapter leaves an empty pager that a later
			// fillView can attach a new adapter to.
			poiViewPager.removeAllViews();
			poiViewPager.setAdapter(null);
		}
	}

	/**
	 * 回收 释放内存
	 */
	public void recycleView() {
		// Final teardown: unregisters from ExperienceLogic first, then recycles the pages and
		// nulls the handler, the callbacks, the pager and the route-book view. After this, methods
		// that post to mHanler or touch poiViewPager or routbookView (setPicH, fillView,
		// showRouteBook, isRouteBookShow) would find null fields, so no further calls should
		// follow.
		ExperienceLogic.getInstance().removeRecListener(experienceListener);
		if (mPagerAdapter != null) {
			SparseArray<View> viewList = mPagerAdapter.getViewList();
		      if(viewList!=null&&viewList.size()>0){
					int size=viewList.size();
					for (int i=0;i<size;i++) {
						View view=viewList.get(viewList.keyAt(i));
						if(view !=null){
						if (view instanceof PoiDetailInfoItemView) {
							((PoiDetailInfoItemView)view).recycleView();
						}else if(view instanceof BoobuzItemView){
							((BoobuzItemView)view).recycleView();
						}else if (view instanceof ExperienceItemView) {
							((ExperienceItemView)view).recycleView();
						}else if(view instanceof TripSharingItemView){
							((TripSharingItemView)view).recycleView();
						}else if(view instanceof TravelBookInfoItemView){
							((TravelBookInfoItemView)view).recycleView();
						}
					}}
				}
			
			// The route book is recycled only when it is visible and only when an adapter exists;
			// the view itself is cleared below in either case.
			if (isRouteBookShow()) {
				routbookView.recycleRouteBook();
			}
			mPagerAdapter.recycleView();
			mPagerAdapter = null;
		}

		if (routbookView != null) {
			routbookView.removeAllViews();
			routbookView = null;
		}
		
		routebookItemDelCallback = null;
		routeClick = null;
		topDividerView = null;
		mHanler = null;
		upAndDownListener = null;
		detailItemClickListener = null;
		routebookItemDelCallback = null;
		experienceListener = null;
		if(poiViewPager!=null){
			poiViewPager.removeAllViews();
			poiViewPager = null;
		}
		mInfoList = null;
		mInfoItem = null;
		routeClick = null;
		removeAllViews();
	}
	
	/**
	 * Re-lays out each cached page for a new width w and the panel's maximum height, then loads
	 * data for the current page. Every page gets its own runnable posted on mHanler, so this needs
	 * an adapter and a live handler.
	 */
	public void setPicH(final int w) {
		if (mPagerAdapter != null) {
			SparseArray<View> viewList = mPagerAdapter.getViewList();
			if(viewList!=null&&	viewList.size()>0){
				int size=viewList.size();
				for (int i=0;i<size;i++) {
					final int key=viewList.keyAt(i);
					final View view=viewList.get(key);
					if (view != null) {
						// Posted 10 ms later so the pages are re-laid out after the current layout
						// pass rather than inside it.
						mHanler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (view instanceof PoiDetailInfoItemView) {
										//这里修改相对定位尺寸 
									PoiDetailInfoItemView piv=(PoiDetailInfoItemView) view;
									piv.initViewP(w,getShowMaxH());
									 // In portrait the current page always loads; in landscape it
									 // loads only while the panel is fully shown. lazyData(0) asks
									 // for no extra delay. Pages that are not current are only
									 // resized.
									 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
										 if(currSelPos==key){
												piv.lazyData(0);
											}
									 }else {
										 if (isShow()) {
										 		if(currSelPos==key){
										 			piv.lazyData(0);
										 		}
										 	}
									 }
								}else if(view instanceof BoobuzItemView){
									BoobuzItemView biv=(BoobuzItemView) view;
									biv.initViewP(w,getShowMaxH());
									 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
										 if(currSelPos==key){
											 biv.lazyData(0);
										}
									 }else {
										 if (isShow()) {
										 		if(currSelPos==key){
										 			biv.lazyData(0);
										 		}
										 	}
									 }}else if (view instanceof ExperienceItemView) {
										 ExperienceItemView eiv=(ExperienceItemView) view;
										 eiv.initViewP(w,getShowMaxH());
											 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
											 if(currSelPos==key){
												 eiv.lazyData(0);
											}
											}else {
												 if (isShow()) {
												 		if(currSelPos==key){
												 			eiv.lazyData(0);
												 		}
												 	}
											 }
									}else if(view instanceof TripSharingItemView){
										TripSharingItemView piv=(TripSharingItemView) view;
										piv.initViewP(w,getShowMaxH());
										 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
											 if(currSelPos==key){
												piv.lazyData(0);
										}
										 }else {
											 if (isShow()) {
											 		if(currSelPos==key){
											 			piv.lazyData(0);
											 		}
											 	}
										 }
										
									}else if(view instanceof TravelBookInfoItemView){
										TravelBookInfoItemView piv=(TravelBookInfoItemView) view;
										piv.initViewP(w,getShowMaxH());
										 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
											 if(currSelPos==key){
												piv.lazyData(0);
										}
										 }else {
											 if (isShow()) {
											 		if(currSelPos==key){
											 			piv.lazyData(0);
											 		}
											 	}
										 }}}					
						}, 10);
					}
				}
			}
		}
	}
	
	/**
	 * Checks a ";"-separated position string from the current person page and may show a toast; it
	 * does not move anything on the map. Field 0 is an integer type (1, 2 or 3), field 1 is a flag
	 * where "0" skips all checks, fields 2 and 3 are x and y, and field 4 is "true" when the point
	 * came from user input.
	 */
	public void changeBoobuzPosition(String pointPosition){
		String[] infos=pointPosition.split(";");
		// Any string that does not split into exactly six parts is ignored. Trailing empty fields
		// are dropped by split, so "1;1;2;3;true;" gives five parts and returns here.
		if(infos==null||infos.length!=6)return ;
		String uin=infos[5];
		// This parse is outside the try block, so a non-numeric first field throws out of this
		// method instead of returning quietly.
		int PutLocaltype = Integer.parseInt(infos[0]);
		String position1=infos[1];
		try{
			String x=infos[2];
			String y=infos[3];
			String userIputPoint = infos[4];
			float boobuzPositionX = Float.parseFloat(x);
			float boobuzPositionY = Float.parseFloat(y);
			
			// Example: "2;1;0;5.3;true;u" has type 2, a flag other than "0", x = 0 and user input,
			// so it shows the invisible-position toast. For types 1 and 3 a zero coordinate
			// returns early whether or not a toast was shown.
			if (!position1.equals("0")) {
				if (PutLocaltype==2) {
					if ((boobuzPositionY == 0.0f || boobuzPositionX == 0.0f) && "true".equals(userIputPoint)) {
						Toast.makeText(SynoriaApplication.getInstance(), com.login.R.string.sBoobuzInvisible, Toast.LENGTH_SHORT).show();						
					}
				}else if (PutLocaltype==1) {
					if (boobuzPositionY == 0.0f || boobuzPositionX == 0.0f) {
						if ("true".equals(userIputPoint)) {
							Toast.makeText(SynoriaApplication.getInstance(), com.login.R.string.sGetboobuzPosition, Toast.LENGTH_SHORT).show();							
						}
						return ;
					}
				}else if (PutLocaltype==3) {
					if (boobuzPositionY == 0.0f || boobuzPositionX == 0.0f) {
						if ("true".equals(userIputPoint)) {
							Toast.makeText(SynoriaApplication.getInstance(), com.login.R.string.sGetboobuzPositionFail, Toast.LENGTH_SHORT).show();							
						}
						return;
					}
				}
			}
		}catch (Exception e) {
			// A float that does not parse ends the check with no message.
			return;
		}
	}
	/**
	 * Entry point for showing items. It stores the list, the selected item and the flags, then
	 * builds the pager. The flags go to the base layout before the null check, so a null item
	 * still updates the slide and open state but shows no pages.
	 */
	public void showDetail(List<InfoBarItem> infoList, InfoBarItem item,DetailViewCallBack callback, boolean isFull, boolean isSlide,int transToolType) {
		this.detailCallback = callback;
		this.mInfoList = infoList;
		this.mInfoItem = item;
		this.isShowFull = isFull;
		this.isSlide = isSlide;
		this.transToolType=transToolType;
		isSlide(isSlide);
		isOnce(false, isFull);
		
		if (mInfoItem == null) {
			return;
		}

		if (mInfoList != null&&mInfoList.size()>0) {
			// indexOf uses equals; if the item is not in the list, currSelPos becomes -1 and is
			// passed to the adapter and pager as is. With a null or empty list, currSelPos keeps
			// its previous value.
			currSelPos = mInfoList.indexOf(mInfoItem);
		}

		fillView();
		if (detailSizeListener != null) {
			// Only in landscape: the top map-mode button is shown when the panel opens at its
			// partial height (isFull false) and hidden when it opens full.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				detailSizeListener.isShowTopMapModBtn(!isFull, 0);
			}
		}
		
		
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
	}



	public void setDetailSizeChangeListener(DetailSizeChangeListener sizeListener) {
		this.detailSizeListener = sizeListener;
	}

	/**
	 * Deletes a route-book entry when asked, running the delete through
	 * CommonApplication.zorroHandler. On success the panel hides and the result goes to
	 * detailCallback; on failure a toast is requested through mHanler.
	 */
	private ClickCallBack routebookItemDelCallback = new ClickCallBack() {
		@Override
		public void onCallBack(final int pos) {
			CommonApplication.zorroHandler.post(new Runnable() {
				public void run() {
						boolean bSuccess = CTopWnd.DeleteRoadBookItem(pos);
						if (bSuccess) {
							hideView();
							detailCallback.routeItemDel(bSuccess);
						} else {
							// The failure toast goes through mHanler, so it is shown on the thread
							// that created this view and not on the thread that ran the delete.
							mHanler.sendEmptyMessage(SHOW_TOAST);
						}
				}
			});
		}
	};
	
	/**
	 * Handles taps inside the route-book view: navigation, simulated navigation, and title taps
	 * that open or close the panel.
	 */
	private RouteBookDetailClickBack routeClick = new RouteBookDetailClickBack() {
		@Override
		public void onClickCallBack(int id) {
			switch (id) {
			case R.id.ll_navi:
				// Navigation takes its item from the page currently shown when an adapter exists,
				// so it follows swipes even if mInfoItem lags behind. Without an adapter it falls
				// back to mInfoItem.
				if (detailCallback != null && mPagerAdapter != null) {
					View view = mPagerAdapter.getView(currSelPos);
					if (view instanceof BoobuzItemView) {
						BoobuzItemView piv = (BoobuzItemView) view;
						detailCallback.onClick(R.id.ll_navi,piv.getInfoBaritem());
					} else if(view instanceof PoiDetailInfoItemView){
						PoiDetailInfoItemView piv = (PoiDetailInfoItemView) view;
						detailCallback.onClick(R.id.ll_navi,piv.getInfoBaritem());
					} else if (view instanceof ExperienceItemView) {
						ExperienceItemView piv = (ExperienceItemView) view;
						detailCallback.onClick(R.id.ll_navi,piv.getInfoBaritem());
					} else if (view instanceof TripSharingItemView) {
						TripSharingItemView piv = (TripSharingItemView) view;
					}else if (view instanceof TravelBookInfoItemView) {
						TravelBookInfoItemView piv = (TravelBookInfoItemView) view;
						detailCallback.onClick(R.id.ll_navi,piv.getInfoBaritem());
					}
				} else {
					detailCallback.onClick(R.id.ll_navi, mInfoItem);
				}
				
				break;
			case R.id.ll_analog_navi:
				if (detailCallback != null) {
					detailCallback.onClick(R.id.ll_analog_navi, mInfoItem);
				}
				break;
			// Both title ids toggle the panel between its open and closed states through the base
			// layout.
			case R.id.ll_title:
			case R.id.subway_route_title_view:

				toggle();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Set when the last experience page is selected or opened and cleared only by a load-more success.
	 */
	private boolean isLoading = false;
	/**
	 * Builds a fresh adapter from the current list and selection and jumps the pager to
	 * currSelPos. Any previous adapter is dropped without recycling, so callers that reuse the
	 * panel call recycleChildView first.
	 */
	private void fillView() {
		mPagerAdapter = new DetailPagerAdapter(mContext, mInfoList,detailCallback,detailItemClickListener,this,currSelPos,isSlide,transToolType,poiViewPager);
		poiViewPager.setAdapter(mPagerAdapter);
		poiViewPager.setCurrentItem(currSelPos);
		// Load-more applies only to lists whose first item has m_OrigPoitype 903, and only when
		// the selected page is the last one, no request is pending, and that page is not marked
		// isClickNotification. The request carries the first item's userString and is answered
		// through experienceListener.
		if(mInfoList != null && mInfoList.size() > 0 && mInfoList.get(0).m_OrigPoitype==903)
		{	
			if (currSelPos==mInfoList.size()-1 && !isLoading && !mInfoList.get(currSelPos).isClickNotification)
			{//当前视图为最后一个时，加载更多
				isLoading=true;
				SendExperienceSuccessEvent mEvent = new SendExperienceSuccessEvent();
				mEvent.setLoadMore(true);
				mEvent.setUserString(mInfoList.get(0).userString);
				ExperienceLogic.getInstance().notificationChange(mEvent);
			}
		}
		// The displaying flag is set 200 ms later, after the pager has created the current page.
		// If recycleChildView runs in between, the adapter check makes this a no-op.
		mHanler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mPagerAdapter!=null){
					View v = mPagerAdapter.getView(currSelPos);
					if (v != null) {
						if (v instanceof BoobuzItemView) {
							BoobuzItemView tiv = (BoobuzItemView) v;
							tiv.setDisplayingStatus(true);
						}else if(v instanceof ExperienceItemView){
							ExperienceItemView tiv = (ExperienceItemView) v;
							tiv.setDisplayingStatus(true);
						}else if (v instanceof PoiDetailInfoItemView) {
							PoiDetailInfoItemView piv = (PoiDetailInfoItemView) v;
							piv.setDisplayingStatus(true);
						}else if(v instanceof TravelBookInfoItemView){
							TravelBookInfoItemView piv = (TravelBookInfoItemView) v;
							piv.setDisplayingStatus(true);
						}
					}
				}
			}
		}, 200);
	}
	
	public void setRoutbookViewJump(boolean isJumpSubwayNavi){
		if(routbookView!=null){
			routbookView.setIsJumpSubwayNav(isJumpSubwayNavi);
		}
	}
	
	/**
	 * 路径颜色白天黑夜切换
	 */
	public void routeBookDayNight() {
		// The context must be an Activity. The route background uses theme colour page_bg and
		// falls back to white.
		TypedArray viewT = ThemeChangeLogic.getViewTyped((Activity) (mContext));
		this.routbookView.setBackgroundColor(viewT.getColor(R.styleable.myView_page_bg, 0xFFFFFFFF));
		this.routbookView.roadbookDayNight(viewT);
	}
	/**
	 *获取当前展示的item
	 */
	public InfoBarItem getCurrInfoItem(){
		return mInfoItem;
	}
	
	/**
	 * 经纬度发生变化后，刷新数据。
	 */
	public void changeInfoItem(InfoBarItem item) {
		// Copies new coordinates (m_fx, m_fy) from item into the list entry equal to it, if any,
		// and into mInfoItem. mInfoItem is updated even when it is a different item from the one
		// passed in.
		int index ;
		if (mInfoList != null && mInfoList.size() > 0) {
			index = mInfoList.indexOf(item);
			if (index != -1 && index < mInfoList.size()) {
				mInfoList.get(index).m_fx = item.m_fx;
				mInfoList.get(index).m_fy = item.m_fy;
			}
		}
		if(mInfoItem != null) {
			mInfoItem.m_fx = item.m_fx;
			mInfoItem.m_fy = item.m_fy;
		}
	}
	
	public void setRouteTextLanguage(){
		routbookView.setTextLanguage();
	}
	/**
	 * 显示路径详细信息
	 * 
	 * @param callback
	 * @param travelMode
	 *            出行模式
	 */
	public void showRouteBook(DetailViewCallBack callback, int travelMode) {
		// Switches the panel to route-book mode: any open detail is hidden first, sliding is
		// enabled and the top map-mode button is hidden.
		this.detailCallback = callback;
		//先隐藏详情页面
		if (isShow()) {
			hideView();
		}
		isSlide(true);
		if(detailSizeListener != null){
			detailSizeListener.isShowTopMapModBtn(false, 0);
		}
		// The route book is set to GONE while showRouteDetail fills it, then made visible, so it
		// is never shown half-filled.
		routbookView.setVisibility(View.GONE);
		routbookView.showRouteDetail(routeClick , routebookItemDelCallback,travelMode , this);
		routbookView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏路书页面
	 */
	public void hideRouteBook() {
		// Hides the route book and collapses the panel. Both views must still exist, so this must
		// not run after recycleView.
		routbookView.setVisibility(View.GONE);
		hideView();
	}

	/**
	 * 判断路书是否已显示
	 */
	public boolean isRouteBookShow() {
		// Visibility of the route-book view is the only signal for route-book mode; onOpen and the
		// click handlers branch on it.
		return routbookView.getVisibility() == View.VISIBLE;
	}

	
	
	/**
	 * Callbacks to the hosting screen about the panel's height and state. isShowTopMapModBtn is
	 * called with 0 or with the recommended mid height in dp from onSizeChanged, and with -1 from
	 * recycleChildView.
	 */
	public interface DetailSizeChangeListener{
		public void onClose();
		public void onOpen();
		public void onAssignHeight();
		public void isShowTopMapModBtn(boolean bShow, int midHeight);
		void onDefaultHeightChange(int height);
		void onDetailClose(InfoBarItem infoItem);
		void onDetailOpen(InfoBarItem infoItem);
		void isShowHoverBtn(boolean isCoupon, InfoBarItem data);
	}
	/**
	 * 上下回调事件
	 */
	private UpAndDownListener upAndDownListener = new UpAndDownListener() {
		@Override
		public void onOpen() {
			// Runs when the panel is fully opened. After resetting the divider and notifying both
			// listeners, it switches every cached page to the expanded layout, unless the route
			// book is showing.
			MapLogic.isRunn= false;
			if(topDividerView!=null){
				topDividerView.setVisibility(View.GONE);
			}
			if (openCloseListener != null) {
				openCloseListener.onOpen();
			}
			
			if(detailSizeListener != null){
				detailSizeListener.onOpen();
			}
			
			// The arrow becomes the "down" theme drawable and the route book jumps to its
			// highlighted item only when the arrow view is found in the current layout.
			ImageView hideShowImg = (ImageView)findViewById(R.id.up_down_hide_show_img);
			if(hideShowImg != null)
			{
				TypedArray viewT = ThemeChangeLogic.getViewTyped((Activity)mContext);
				hideShowImg.setImageDrawable(viewT.getDrawable(R.styleable.myView_panel_arrow_down));
				viewT.recycle();
				routbookView.Locate2LightItem();
			}
			if (routbookView != null) {
				routbookView.onOpen();
			}
			// In route-book mode the detail pages are left untouched.
			if (isRouteBookShow()) {
				return;
			}
			if(mPagerAdapter !=null){
				SparseArray<View> viewList = mPagerAdapter.getViewList();
				int size=viewList.size();
				for (int i=0;i<size;i++) {
					int key=viewList.keyAt(i);
					View view=mPagerAdapter.getView(key);
					if(view !=null){
					if (view instanceof PoiDetailInfoItemView) {
						PoiDetailInfoItemView piv = (PoiDetailInfoItemView) view;
						piv.setDetailIconIsShow(true);
						piv.setViewPagerMargTop(0, getShowMaxH());
						// Only the selected page starts its auto-play, loads data and reports
						// onDetailOpen; other cached pages are only re-laid out at full height.
						if(currSelPos==key){
							piv.startAutoPlayThread();
							piv.lazyData(0);
							piv.onOpen();
							if (detailSizeListener != null) {
								detailSizeListener.onDetailOpen(piv.getInfoBaritem());
							}
						}
						// A page scrolled less than 20 dp keeps its top info hidden (alpha 0); a
						// page scrolled further shows its back control instead.
						if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
							piv.setTopInfoAlpha(0, getStatus() == Status.MID);
						} else {
							piv.setBackShow(true);
						}
						piv.setInnerScrollParent(PoiDetailInfoView.this);
						piv.showBottomView(true);
					}else if(view instanceof BoobuzItemView){
						BoobuzItemView biv=(BoobuzItemView) view;
						biv.setDetailIconIsShow(true);
						biv.setHideImg(com.login.R.drawable.poi_hide_night);
						biv.setViewPagerMargTop(0, getShowMaxH());
						// Unlike the other types, a person page reports onDetailOpen with
						// mInfoItem for each cached page of that type, not only the current one.
						if (detailSizeListener != null) {
							detailSizeListener.onDetailOpen(mInfoItem);
						}
						if(currSelPos==key){
							biv.startAutoPlayThread();
							biv.lazyData(0);
						}
						if (biv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
							biv.setTopInfoAlpha(0, getStatus() == Status.MID);
						} else {
							biv.setBackShow(true);
							biv.showCountryImg(false);
						}
						biv.setActionbarLayoutIsVisible(false);
						biv.setInnerScrollParent(PoiDetailInfoView.this);
						biv.showBottom(true);
					}else if (view instanceof ExperienceItemView) {
						ExperienceItemView eiv=(ExperienceItemView) view;
						eiv.setDetailIconIsShow(true);
						eiv.setHideImg(com.login.R.drawable.poi_hide_night);
						eiv.setViewPagerMargTop(0, getShowMaxH());
						eiv.setActionbarLayoutIsVisible(false);
						if(currSelPos==key){
							eiv.startAutoPlayThread();
							eiv.lazyData(0);
							if (detailSizeListener != null) {
								detailSizeListener.onDetailOpen(mInfoItem);
							}
						}
						if (eiv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
							eiv.setTopInfoAlpha(0, getStatus() == Status.MID);
						} else {
							eiv.setBackShow(true);
						}
						eiv.setInnerScrollParent(PoiDetailInfoView.this);
						eiv.showBottomView(true);
					}else if (view instanceof TripSharingItemView) {
						TripSharingItemView piv = (TripSharingItemView) view;
						piv.setHideImg(com.login.R.drawable.poi_hide_night);
						piv.setViewPagerMargTop(0, getShowMaxH());
						if(currSelPos==key){
							piv.startAutoPlayThread();
							piv.lazyData(0);
							if (detailSizeListener != null) {
								detailSizeListener.onDetailOpen(mInfoItem);
							}
						}
						if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
							piv.setTopInfoAlpha(0, getStatus() == Status.MID);
						} else {
							piv.setBackShow(true);
						}
						piv.setInnerScrollParent(PoiDetailInfoView.this);
						piv.showBottomView(true);
						
					}else if(view instanceof TravelBookInfoItemView){
						TravelBookInfoItemView piv=(TravelBookInfoItemView) view;
						piv.setDetailIconIsShow(true);
						piv.setHideImg(com.login.R.drawable.poi_hide_night);
						piv.setViewPagerMargTop(0, getShowMaxH());
						if(currSelPos==key){
							piv.startAutoPlayThread();
							piv.lazyData(0);
							piv.onOpen();
							if (detailSizeListener != null) {
								detailSizeListener.onDetailOpen(piv.getInfoBaritem());
							}
						}
						if(piv.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
						}else{
							piv.setBackShow(true);
						}
						piv.setInnerScrollParent(PoiDetailInfoView.this);
						piv.showBottomView(true);
					}
					prePosition=currSelPos;
					}else if (isShowFull) {
						Handler mHandler=new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								View view = mPagerAdapter.getView(currSelPos);
								if(view!=null){
									if (view instanceof PoiDetailInfoItemView) {
										PoiDetailInfoItemView piv = (PoiDetailInfoItemView)view;
										piv.scrollToTop(getShowMaxH());
										piv.setViewPagerMargTop(0, getShowMaxH());
										if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
											piv.setTopInfoAlpha(0, getStatus() == Status.MID);
										}
									}else if (view instanceof BoobuzItemView) {
										BoobuzItemView piv = (BoobuzItemView) view;
										piv.setHideImg(com.login.R.drawable.poi_hide_night);
										piv.scrollToTop(getShowMaxH());
										piv.setViewPagerMargTop(0, getShowMaxH());
										piv.setActionbarLayoutIsVisible(false);
										if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
											piv.setTopInfoAlpha(0, getStatus() == Status.MID);
										}
									}else if (view instanceof ExperienceItemView) {
										ExperienceItemView piv = (ExperienceItemView) view;
										piv.setHideImg(com.login.R.drawable.poi_hide_night);
										piv.scrollToTop(getShowMaxH());
										piv.setActionbarLayoutIsVisible(false);
										piv.setViewPagerMargTop(0, getShowMaxH());
										if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
											piv.setTopInfoAlpha(0, getStatus() == Status.MID);
										}
									}else if(view instanceof TravelBookInfoItemView){
										TravelBookInfoItemView piv = (TravelBookInfoItemView) view;
										piv.setHideImg(com.login.R.drawable.poi_hide_night);
										piv.scrollToTop(getShowMaxH());
										piv.setViewPagerMargTop(0, getShowMaxH());
										if (piv.getInnerScrollY() < Tools.dp2Px(mContext, 20)) {
											piv.setTopInfoAlpha(0, getStatus() == Status.MID);
										}
									}
									
									
								}
							}
						}, 50);
						isShowFull=false;
					}
				}
				
			}
		}

		@Override
		public void onClose() {
			// Runs when the panel collapses. The detail-close notice goes out with the current
			// item before onClose, then every cached page is scrolled to the top, its auto-play
			// stopped and its top info made opaque (alpha 255).
			if(topDividerView!=null){
				topDividerView.setVisibility(View.VISIBLE);
			}
			if (detailSizeListener != null) {
				detailSizeListener.onDetailClose(mInfoItem);
				detailSizeListener.onClose();
			}
			if(openCloseListener != null) {
				openCloseListener.onClose();
			}
			// One TypedArray serves every drawable lookup below and is recycled at the very end,
			// so no lookup may move after that recycle.
			TypedArray viewT = ThemeChangeLogic.getViewTyped((Activity)mContext);
			if (mPagerAdapter != null) {
				SparseArray<View> viewList = mPagerAdapter.getViewList();
				int size=viewList.size();
				for (int i=0;i<size;i++) {
					int  key=viewList.keyAt(i);
					View view=mPagerAdapter.getView(key);
					if(view !=null){
						if(view instanceof PoiDetailInfoItemView ){
						PoiDetailInfoItemView piv = (PoiDetailInfoItemView) view;
						piv.scrollToTop(getShowMaxH());
						// The bottom info strip is shown only when the default show height is
						// exactly 145 dp.
						piv.setIsShowPoiBottomInfoView(getDefaultShowHeight()==145?true:false);
						piv.setDetailIconIsShow(false);
						piv.stopAutoPlayThread();
						piv.setTopInfoAlpha(255, getStatus()==Status.MID);
						piv.removeInnerScrollParent();
						piv.showBottomView(false);
						}else if(view instanceof BoobuzItemView) {
							BoobuzItemView piv = (BoobuzItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setIsShowPoiBottomInfoView(getDefaultShowHeight()==145?true:false);
							piv.setDetailIconIsShow(false);
							piv.stopAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setTopInfoAlpha(255, getStatus()==Status.MID);
							piv.removeInnerScrollParent();
							
							if(piv.getInnerScrollY()>=Tools.dp2Px(mContext, 20)){
								piv.showCountryImg(true);
							}
							piv.setActionbarLayoutIsVisible(false);
							piv.showBottom(false);
							// Only for the selected person page: its position string is checked
							// through changeBoobuzPosition, or a no-permission toast is shown when
							// its position is hidden.
							if(currSelPos==key){
								
								if (piv.isShowPosition()) {
									String pointPosition=piv.getPositionInformation();	
									changeBoobuzPosition(pointPosition);
								}else {
									Tools.showToast(com.login.R.string.sNoAuthorityToCheckLocation);
								}
							}
						}else if (view instanceof ExperienceItemView){
							ExperienceItemView piv = (ExperienceItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setIsShowPoiBottomInfoView(getDefaultShowHeight()==145?true:false);
							piv.setTopInfoAlpha(255, getStatus()==Status.MID);
							piv.setDetailIconIsShow(false);
							piv.stopAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setActionbarLayoutIsVisible(false);
							piv.showBottomView(false);
							piv.removeInnerScrollParent();
							// The selected experience page without a position shows a no-address
							// toast on collapse.
							if(!piv.isHavePosition()&&currSelPos==key){
								Tools.showToast(com.login.R.string.sMomentsNoAddress);
							}
						}else if(view instanceof TripSharingItemView){
							TripSharingItemView piv = (TripSharingItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setTopInfoAlpha(255, getStatus()==Status.MID);
							piv.stopAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.showBottomView(false);
							piv.removeInnerScrollParent();
						}else if(view instanceof TravelBookInfoItemView){
							TravelBookInfoItemView piv = (TravelBookInfoItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setIsShowPoiBottomInfoView(getDefaultShowHeight()==145?true:false);
							piv.setDetailIconIsShow(false);
							piv.stopAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setTopInfoAlpha(255, getStatus()==Status.MID);
							piv.removeInnerScrollParent();
							piv.showBottomView(false);
						}
	
					}
				} 
			}
				ImageView hideShowImg = (ImageView)findViewById(R.id.up_down_hide_show_img);
				if(hideShowImg != null)
				{
					hideShowImg.setImageDrawable(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
				}
				if (routbookView != null) {
					routbookView.onClose();
				}
				// Recycled last, after both the page loop and the arrow update have used it.
				viewT.recycle();
		}

		@Override
		public void onAssignHeight(int disHeight) {
			// Runs when the panel stops at its assigned mid height. Each cached page returns to
			// the top, starts auto-play, gets a 60 dp pager top margin and hides its top info.
			if (detailSizeListener != null) {
				detailSizeListener.isShowHoverBtn(false,mInfoItem);
				detailSizeListener.onAssignHeight();
			}
			topDividerView.setVisibility(View.VISIBLE);
			TypedArray viewT = ThemeChangeLogic.getViewTyped((Activity)mContext);
			if (mPagerAdapter != null) {
				SparseArray<View> viewList = mPagerAdapter.getViewList();
				int size=viewList.size();
				for (int i=0;i<size;i++) {
					final int  key=viewList.keyAt(i);
					View view=mPagerAdapter.getView(key);
					if(view !=null){
						if(view instanceof PoiDetailInfoItemView) {
							PoiDetailInfoItemView piv = (PoiDetailInfoItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setDetailIconIsShow(false);
							piv.startAutoPlayThread();
							piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.removeInnerScrollParent();
							piv.showBottomView(false);
						}else if(view instanceof BoobuzItemView){
							BoobuzItemView piv = (BoobuzItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setDetailIconIsShow(false);
							piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							piv.startAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setActionbarLayoutIsVisible(true);
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.removeInnerScrollParent();
							if(piv.getInnerScrollY()>=Tools.dp2Px(mContext, 20)){
								piv.showCountryImg(true);
							}
							piv.showBottom(false);
							// At mid height the selected person page gets the same position check
							// as on collapse.
							if(currSelPos==key){
								if (piv.isShowPosition()) {
									String pointPosition=piv.getPositionInformation();
									changeBoobuzPosition(pointPosition);
								}else {
									Tools.showToast(com.login.R.string.sNoAuthorityToCheckLocation);
								}
							}
							
						}else if(view instanceof ExperienceItemView){
							ExperienceItemView piv = (ExperienceItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setDetailIconIsShow(false);
							piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.startAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.showBottomView(false);
							piv.removeInnerScrollParent();
							piv.setActionbarLayoutIsVisible(true);
							// The selected experience page without a position shows the no-address
							// toast here as well.
							if(!piv.isHavePosition()&&currSelPos==key){
								Tools.showToast(com.login.R.string.sMomentsNoAddress);
							}
						}else if(view instanceof TripSharingItemView){
							TripSharingItemView piv = (TripSharingItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.startAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.showBottomView(false);
							piv.removeInnerScrollParent();
							if(!piv.isHavePosition()&&currSelPos==key){
								Tools.showToast(com.login.R.string.sMomentsNoAddress);
							}
						}else if(view instanceof TravelBookInfoItemView){
							TravelBookInfoItemView piv = (TravelBookInfoItemView) view;
							piv.scrollToTop(getShowMaxH());
							piv.setDetailIconIsShow(false);
							piv.startAutoPlayThread();
							piv.setHideImg(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
							piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							piv.setTopInfoAlpha(0, getStatus()==Status.MID);
							piv.removeInnerScrollParent();
							piv.showBottomView(false);
						}
					}
				}
			}
			ImageView hideShowImg = (ImageView)findViewById(R.id.up_down_hide_show_img);
			if(hideShowImg != null)
			{
				hideShowImg.setImageDrawable(viewT.getDrawable(R.styleable.myView_panel_arrow_up));
			}	
			viewT.recycle();
		}
	};
	
	
	/**
	 * Click and update callbacks coming from inside the page views.
	 */
	private PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener = new PoiDetailInfoItemView.DetailItemClickListener() {

		@Override
		public void updataItem(int position, boolean hasPicture) {
			// A page reports whether it has a picture. Outside AR and street-scape screens this
			// stores the flag, switches the panel to the recommended mid height and scrolls there,
			// turns on assigned-height support and sets the default height to 145 dp. It then
			// forwards the update to detailCallback, which must be set.
			if (!isArOrStreetScapeMode()) {
				mInfoList.get(position).hasPicture = hasPicture;
				setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
				scrollToMid(Tools.dip2px(mContext, getMidHeight()));
				((PoiDetailInfoItemView) mPagerAdapter.getView(position)).setIsShowPoiBottomInfoView(false);
				setIsSupportAssignHeight(true);
				setDefaultShowHeight(145);
				if (detailSizeListener != null) {
					detailSizeListener.onDefaultHeightChange(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
				}
				detailCallback.updataItem(position, hasPicture);
			}
		}

		@Override
		public void onClick(int id) {
			// A tap on any header area first stops auto-rotation and pauses helicopter mode when
			// hosted by MapActivity; a failure there is ignored so the tap still moves the panel.
			if (id == R.id.top_fl || id == R.id.detail_TextView||id==R.id.hide_img||id==R.id.poi_title
					||id==R.id.poi_img_bg||id==R.id.poi_img||id==R.id.layout_bottom_position||id==R.id.boobuz_user_img
					||id==R.id.top_content_layout) {
					try {
						if ((mContext instanceof MapActivity)) {
							MapActivity mapActivity = (MapActivity) mContext;
							mapActivity.stopAutoRotation();
							mapActivity.pauseHeliMode();
						}
					} catch (Exception e) {
					}
				// A panel that cannot slide ignores header taps. Without assigned-height support a
				// tap simply toggles the panel.
				if (isSlide) {
					
					if (isSupportAssignHeight()) {
						if (!isRouteBookShow()) {
							// The mid target in px normally comes from getMidHeight, but
							// recommended items use the fixed recommended height. Example at
							// density 3 with a mid height of 200 dp: detailMidpx is 600, so a 900
							// px panel scrolls to the mid height, a 600 px panel scrolls to the
							// top, and a 400 px panel scrolls to the mid height.
							int detailMidpx = Tools.dp2Px(mContext, getMidHeight());
							if(Constant.IsRecommendedPoiType(mInfoList.get(currSelPos).m_poiRecommendedType)){
								detailMidpx = Tools.dp2Px(mContext, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
							}
							if (getHeight()>detailMidpx) {
								if (getDefaultShowHeight()==145) {
									scrollToMid(Tools.dp2Px(mContext, getMidHeight()));
								}else if(Constant.IsRecommendedPoiType(mInfoList.get(currSelPos).m_poiRecommendedType)){
									scrollToMid(Tools.dp2Px(mContext, getMidHeight()));
								}else {
									scrollToMid(Tools.dp2Px(mContext, getMidHeight()));
								}
							}else if (getHeight()==detailMidpx) {
								scrollToTop();
							}else if (getHeight()<detailMidpx) {
								if(Constant.IsRecommendedPoiType(mInfoList.get(currSelPos).m_poiRecommendedType)){
									scrollToMid(Tools.dp2Px(mContext, getMidHeight()));
								}else {
									scrollToMid(Tools.dp2Px(mContext, getMidHeight()));
								}
							}
						}
						
					}else {
						toggle();
					}
					
				} 
			} else if (id == R.id.pre_img) {
				// Previous and next arrows stop at the ends of the list; the resulting page change
				// updates currSelPos through onPageSelected.
				if (currSelPos == 0) {
					return;
				}
				poiViewPager.setCurrentItem(currSelPos - 1);
			} else if (id == R.id.next_img) {
				if (currSelPos == mInfoList.size() - 1) {
					return;
				}
				poiViewPager.setCurrentItem(currSelPos + 1);
			} else if (id == R.id.reservation_btn) {

			}else if (id == R.id.check_map_layout) {
				toggle();
			}else if (id == R.id.tv_look_detail) {
				scrollToTop();
			}
			
		}

	};

	/** 弹出提示框 **/
	private static final int SHOW_TOAST = 5;
	
	private static final int SHOW_POI_MID = 6;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that built this view. Code on other threads, such as the route-book delete, sends messages
	 * to it instead of touching UI directly.
	 */
	Handler mHanler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// SHOW_TOAST is the only message handled; any other what value is ignored.
			case SHOW_TOAST:
				Toast.makeText(mContext, com.login.R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
				break;
			
			}
		}
	};
	
	
	String sourcecontent;
	WebView webView;
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Debuglog.i("onsizechangesss", "onSizeChanged="+"w"+w+",h="+h+",oldw="+oldw+",oldh="+oldh);
		// Fades the selected page's top info as the panel is resized between its default height
		// and its maximum height, and shows or hides the top map-mode button at the exact stop
		// heights.
		int maxHeight = getShowMaxH();
		// Sizes taller than the maximum shown height, or no adapter, leave everything as is.
		if (maxHeight>=h&&mPagerAdapter!=null) {
			View view = mPagerAdapter.getView(currSelPos);
			if (view != null) {
				int alpha = 255;
				if (view instanceof PoiDetailInfoItemView) {
					PoiDetailInfoItemView piv = (PoiDetailInfoItemView) view;
					// Here the heights are floats, unlike most other branches, so the exact
					// equality checks compare px values converted from dp.
					float midHPx = Tools.dp2Px(mContext, getDefaultShowHeight());
					float detailMidpx = Tools.dp2Px(mContext, getMidHeight());
					if (h != midHPx && h != maxHeight) {
						if (detailSizeListener != null) {
							detailSizeListener.isShowTopMapModBtn(false, 0);
						}
					}
					if (h == midHPx) {
						alpha = 255;
					} else if (h == maxHeight || h == detailMidpx) {
						if (h == detailMidpx) {
							alpha = 0;
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(true, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
							}
						}else {
							alpha = 0;
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
						}
					} else {
						if (detailSizeListener != null) {
							detailSizeListener.isShowTopMapModBtn(false, 0);
						}
						// Linear fade: with midHPx 400, maxHeight 1600 and h 1000, this gives 255
						// - 153000 / 1200.0 = 127.5, cast to 127. Opaque at the default height,
						// transparent at the maximum.
						alpha = (int) (255 - ((h - midHPx) * 255
								/ (maxHeight - midHPx)));
					}

					piv.setTopInfoAlpha(alpha, getStatus()==Status.MID);
					
				}else if(view instanceof TravelBookInfoItemView){
					TravelBookInfoItemView piv = (TravelBookInfoItemView) view;
					int midHPx = Tools.dp2Px(mContext, getDefaultShowHeight());
					int detailMidpx = Tools.dp2Px(mContext, getMidHeight());
					if (h != midHPx && h != maxHeight) {
						if (detailSizeListener != null) {
							detailSizeListener.isShowTopMapModBtn(false, 0);
						}
					}
					
					// These pages fade only while scrolled less than 20 dp; a page scrolled
					// further keeps its current alpha.
					if(piv.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
						if (h == midHPx) {
							alpha = 255;
						} else if (h == maxHeight || h == detailMidpx) {
							alpha = 0;
						} else {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
							// Integer arithmetic here: with the same numbers 153000 / 1200
							// truncates to 127, giving alpha 128.
							alpha = (255 - ((h - midHPx) * 255
									/ (maxHeight - midHPx)));
						}
						piv.setTopInfoAlpha(alpha, getStatus()==Status.MID);
					
					}
				}else if (view instanceof BoobuzItemView) {
					BoobuzItemView piv = (BoobuzItemView) view;
					int midHPx = Tools.dp2Px(mContext, getDefaultShowHeight());
					int detailMidpx = Tools.dp2Px(mContext, getMidHeight());
					if (h != midHPx && h != maxHeight) {
						if (detailSizeListener != null) {
							detailSizeListener.isShowTopMapModBtn(false, 0);
						}
					}
					
					if(piv.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
						if (h == midHPx) {
							alpha = 255;
						} else if (h == maxHeight || h == detailMidpx) {
							alpha = 0;
						} else {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
							alpha = (255 - ((h - midHPx) * 255
									/ (maxHeight - midHPx)));
						}
						piv.setTopInfoAlpha(alpha, getStatus()==Status.MID);
					
						
					}
					
				}else if(view instanceof ExperienceItemView){
					ExperienceItemView piv = (ExperienceItemView) view;
					int midHPx = Tools.dp2Px(mContext, getDefaultShowHeight());
					int detailMidpx = Tools.dp2Px(mContext, getMidHeight());
					if (h != midHPx && h != maxHeight) {
						// For experience pages the top map-mode button is shown, with a height of
						// 0, when the panel stands exactly at the mid height.
						if (h == detailMidpx) {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(true, 0);
							}
						}else {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
						}
					}
					
					if(piv.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
						if (h == midHPx) {
							alpha = 255;
						} else if (h == maxHeight || h == detailMidpx) {
							alpha = 0;
						} else {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
							alpha = (255 - ((h - midHPx) * 255
									/ (maxHeight - midHPx)));
						}
						piv.setTopInfoAlpha(alpha, getStatus()==Status.MID);
				
					}
					
				}else if (view instanceof TripSharingItemView) {
					TripSharingItemView piv = (TripSharingItemView) view;
					float midHPx = Tools.dp2Px(mContext, getDefaultShowHeight());
					int detailMidpx = Tools.dp2Px(mContext, getMidHeight());
					if (h != midHPx && h != maxHeight) {
						if (detailSizeListener != null) {
							detailSizeListener.isShowTopMapModBtn(false, 0);
						}
					}
					
					if(piv.getInnerScrollY()<Tools.dp2Px(mContext, 20)){
						if (h == midHPx) {
							alpha = 255;
						} else if (h == maxHeight || h == detailMidpx) {
							alpha = 0;
						} else {
							if (detailSizeListener != null) {
								detailSizeListener.isShowTopMapModBtn(false, 0);
							}
							alpha = (int) (255 - ((h - midHPx) * 255
									/ (maxHeight - midHPx)));
						}
						piv.setTopInfoAlpha(alpha, getStatus()==Status.MID);
					
					}
				}
				
			}	
	
		}

	}

	@Override
	public void onPageSelected(final int position) {
		// The adapter's primary item is set right away so its current page is correct before the
		// posted work below runs.
		SparseArray<View> viewList = mPagerAdapter.getViewList();
		mPagerAdapter.setPrimaryItem(viewList.get(position), position, "");
		// The rest runs after the pager finishes its current callback. currSelPos and mInfoItem
		// change only at the end of this runnable, so until then they still describe the old page.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// The adapter is null if the panel was recycled before this ran.
				if(mPagerAdapter!=null){
					detailCallback.onPageSelected(position,mInfoList.get(position));
					View currentView = mPagerAdapter.getView(position);
					if(currentView != null){
						if (currentView instanceof PoiDetailInfoItemView) {
							PoiDetailInfoItemView piv = (PoiDetailInfoItemView) currentView;
							// Recommended items, or items with a picture outside helicopter, AR
							// and street-scape modes, enable assigned-height support and report
							// the recommended height. Others turn it off and report 145. Both
							// paths set the default show height to 145 dp.
							if ((Constant.IsRecommendedPoiType(mInfoList.get(position).m_poiRecommendedType)&&!isHelicopterMode()) 
									||(mInfoList.get(position).hasPicture&&!isHelicopterMode()&&!isArOrStreetScapeMode())) {
									
								piv.setIsShowPoiBottomInfoView(false);
								setIsSupportAssignHeight(true);
								setDefaultShowHeight(145);
								if (detailSizeListener !=null) {
									detailSizeListener.onDefaultHeightChange(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
								}
							}else{
								setIsSupportAssignHeight(false);
								setDefaultShowHeight(145);
								if (detailSizeListener !=null) {
									detailSizeListener.onDefaultHeightChange(145);
								}
								
							}
							// Stops auto-play on every other cached page before the new page
							// starts its own.
							removeRunnable(piv);
							// When fully open, the page goes to the top and loads after 500 ms.
							// Otherwise the panel height and the page layout are set for the
							// default position.
							if (isShow()) {//出现在最上面
								piv.scrollToTop(getShowMaxH());
								piv.startAutoPlayThread();
								piv.lazyData(500);
								
							}else{//出现在默认位置
								if ((Constant.IsRecommendedPoiType(mInfoList.get(position).m_poiRecommendedType)&&!isHelicopterMode()) 
										||(mInfoList.get(position).hasPicture&&!isHelicopterMode()&&!isArOrStreetScapeMode())) {
									setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
									scrollToMid(Tools.dip2px(mContext, getMidHeight()));
									piv.setIsShowPoiBottomInfoView(false);
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
									lp.height = Tools.dip2px(mContext, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
									setLayoutParams(lp);
								}else {
									piv.setIsShowPoiBottomInfoView(true);
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
									lp.height = Tools.dip2px(mContext, getDefaultShowHeight());
									setLayoutParams(lp);
								}
									// Whichever branch ran above, the panel height ends as the
									// default show height in px, because this assignment comes
									// last.
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
									lp.height = Tools.dip2px(mContext, getDefaultShowHeight());
									setLayoutParams(lp);
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									piv.lazyData(500);
								}
								piv.startAutoPlayThread();
								
								piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
								
							}
							piv.setDisplayingStatus(true);
							// Neighbours are marked as not displaying. They are cast to the
							// current page's type, so a list mixing page types at adjacent
							// positions would fail here.
							if(position-1>=0&&position-1<mPagerAdapter.getCount()){
								PoiDetailInfoItemView prePiv = (PoiDetailInfoItemView) mPagerAdapter.getView(position-1);
								if(prePiv !=null){
									prePiv.setDisplayingStatus(false);
								}
							}
							// position + 1 > 0 always holds for a valid position; the upper bound
							// is the real check.
							if(position+1>0&&position+1<mPagerAdapter.getCount()){
								PoiDetailInfoItemView lastPiv = (PoiDetailInfoItemView) mPagerAdapter.getView(position+1);
								if(lastPiv !=null){
									lastPiv.setDisplayingStatus(false);
								}
							}
							
						}else if(currentView instanceof BoobuzItemView) {
							BoobuzItemView piv = (BoobuzItemView) currentView;
							// The person page marks its notice as read each time it is selected.
							piv.cancelNoticAndToReaded();
							removeRunnable(piv);
							if (isShow()) {
								piv.scrollToTop(getShowMaxH());
								piv.startAutoPlayThread();
								piv.lazyData(300);
							}else{
								if (isShowMid()) {
									piv.setIsShowPoiBottomInfoView(false);
								}
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									piv.lazyData(500);
								}
								piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
								if (piv.isShowPosition()) {
									String pointPosition=piv.getPositionInformation();
									changeBoobuzPosition(pointPosition);
								}else {
									Tools.showToast(com.login.R.string.sNotSet);
								}
								
							}
							piv.setDisplayingStatus(true);
							if(position-1>=0&&position-1<mPagerAdapter.getCount()){
								BoobuzItemView prePiv = (BoobuzItemView) mPagerAdapter.getView(position-1);
								if(prePiv !=null){
									prePiv.setDisplayingStatus(false);
								}
							}
							if(position+1>0&&position+1<mPagerAdapter.getCount()){
								BoobuzItemView lastPiv = (BoobuzItemView) mPagerAdapter.getView(position+1);
								if(lastPiv !=null){
									lastPiv.setDisplayingStatus(false);
								}
							}
						} else if(currentView instanceof ExperienceItemView){
							ExperienceItemView piv = (ExperienceItemView) currentView;
							piv.cancelNoticAndToReaded();
							piv.scrollToTop(getShowMaxH());
							removeRunnable(piv);
							if (isShow()) {
								piv.startAutoPlayThread();
								piv.lazyData(300);
								
							}else{
								if (isShowMid()) {
									piv.setIsShowPoiBottomInfoView(false);
								}
								if (!piv.isHavePosition()) {
									if (!isShow()) {
										Tools.showToast(com.login.R.string.sMomentsNoAddress);
									}
								}
							}
							//滑到最后一个时加载更多
							if (position==mInfoList.size()-1&&mInfoList.size()>0&&!isLoading
									&&!mInfoList.get(0).isClickNotification) {
									isLoading=true;
									SendExperienceSuccessEvent mEvent=new SendExperienceSuccessEvent();
									mEvent.setLoadMore(true);
									mEvent.setUserString(mInfoList.get(0).userString);
									ExperienceLogic.getInstance().notificationChange(mEvent);
							}
								
							piv.setDisplayingStatus(true);
							if(position-1>=0&&position-1<mPagerAdapter.getCount()){
								ExperienceItemView prePiv = (ExperienceItemView) mPagerAdapter.getView(position-1);
								if(prePiv !=null){
									prePiv.setDisplayingStatus(false);
								}
							}
							if(position+1>0&&position+1<mPagerAdapter.getCount()){
								ExperienceItemView lastPiv = (ExperienceItemView) mPagerAdapter.getView(position+1);
								if(lastPiv !=null){
									lastPiv.setDisplayingStatus(false);
								}
							}
							
						}else if (currentView instanceof TripSharingItemView) {
							TripSharingItemView piv = (TripSharingItemView) currentView;
							piv.scrollToTop(getShowMaxH());
							removeRunnable(piv);
							if (isShow()) {
								piv.startAutoPlayThread();
								piv.lazyData(300);
								
							}
							
						}else if(currentView instanceof TravelBookInfoItemView){
							TravelBookInfoItemView piv = (TravelBookInfoItemView) currentView;
							removeRunnable(piv);
							if(isShow()){
								piv.scrollToTop(getShowMaxH());
								piv.startAutoPlayThread();
								piv.lazyData(500);
							}else {
								if (isShowMid()) {
									piv.setIsShowPoiBottomInfoView(false);
								}
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									piv.lazyData(500);
								}
								piv.startAutoPlayThread();
								piv.setViewPagerMargTop(Tools.dp2Px(mContext, 60), getShowMaxH());
							}
							piv.setDisplayingStatus(true);
							if(position-1>=0&&position-1<mPagerAdapter.getCount()){
								TravelBookInfoItemView prePiv = (TravelBookInfoItemView) mPagerAdapter.getView(position-1);
								if(prePiv !=null){
									prePiv.setDisplayingStatus(false);
								}
							}
							if(position+1>0&&position+1<mPagerAdapter.getCount()){
								TravelBookInfoItemView lastPiv = (TravelBookInfoItemView) mPagerAdapter.getView(position+1);
								if(lastPiv !=null){
									lastPiv.setDisplayingStatus(false);
								}
							}
						}
					}
					// The selection becomes current only here, after the page has been set up and
					// the callback has run.
					currSelPos = position; 
					prePosition=currSelPos;
					mInfoItem = mInfoList.get(position);
					
					// Items with m_OrigPoitype 141 also draw an administrative border from their
					// admin id and level.
					if (mInfoItem.m_OrigPoitype == 141) {
						Tools.drawAdminBorder(mInfoItem.nAdminId, mInfoItem.nAdminLevel);
					}
				}
			}
		});
	}
	
	/**
	 * Stops auto-play on every cached page except view. Only four page types are stopped;
	 * TravelBookInfoItemView pages and any other types are left running. It needs a non-null
	 * adapter.
	 */
	private synchronized void removeRunnable(View view){
		SparseArray<View> viewList = mPagerAdapter.getViewList();
		int size = viewList.size();
		int key;
		View removeView;
		if(size>0){
			size=size-1;
			// Walks the keys from the highest index down to 0; with keys 0..2 and view at key 1,
			// pages 2 and 0 are stopped.
			for(int i = size;i>=0;i--){
				key = viewList.keyAt(i);
				if(view != viewList.get(key)){
					removeView=viewList.get(key);
					if(removeView instanceof PoiDetailInfoItemView) {
						PoiDetailInfoItemView bib = (PoiDetailInfoItemView) removeView;
						bib.stopAutoPlayThread();
					}else if(removeView instanceof BoobuzItemView) {
						BoobuzItemView bib = (BoobuzItemView) removeView;
						bib.stopAutoPlayThread();
					}else if(removeView instanceof ExperienceItemView){
						ExperienceItemView eiv = (ExperienceItemView) removeView;
						eiv.stopAutoPlayThread();
					}else if(removeView instanceof TripSharingItemView){
						TripSharingItemView tiv = (TripSharingItemView) removeView;
						tiv.stopAutoPlayThread();
					}
				}
			}
		}
	}
	/**
	 * True only when hosted by MapActivity and its currMode equals HELICOPTER_MODE_VALUE. Any
	 * exception while checking counts as not helicopter mode.
	 */
	private boolean isHelicopterMode(){
		if (mContext instanceof MapActivity) {
			try {
				MapActivity mActivity = (MapActivity) mContext;
				if (mActivity.currMode == mActivity.HELICOPTER_MODE_VALUE) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	/**
	 * Subclasses also match here, unlike the exact-class check in initView.
	 */
	private boolean isArOrStreetScapeMode(){
		if(mContext instanceof ArActivity||mContext instanceof StreetScapeActivity)
			return true;
		return false;
	}
	/**
	 * 路线详情刷新
	 */
	public void changeRouteBookLightItem() {

		// The highlight is refreshed only while the route book is actually shown on screen.
		if (routbookView != null) {
			if (routbookView.isShown()) {
				routbookView.changeHightLightItem();
			}
		}
	}

	public void showBottom() {
	}
	
}
