/*
 * Builds the route-book panel for one route: a scrollable list of road-book steps with a
 * highlighted current step, plus navigation, map-view and simulation buttons. Data comes from
 * CTopWnd in tasks posted to CommonApplication.zorroHandler. Those tasks write ids, lightPosition
 * and the step lists, then send a message code to mHandler, which fills or clears the rows.
 * Transport type 6 takes the public-route path and shows a line-name title; other types take the
 * per-step path. recycleView drops pending messages and the container, after which the fill
 * methods and scrolling do nothing.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.map.SubwayNavigationActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.RouteBookDetailClickBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DelDialog;
import com.synoria.views.InnerScrollView;
import com.synoria.views.PublicRouteBookListView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Clicks on the title, navigation, map-view, simulation and slide buttons are routed through the
 * single onClick below, dispatched by view id.
 */
public class RouteBookDetailItemView extends LinearLayout implements View.OnClickListener {
	private LayoutInflater mInflater;
	private LinearLayout itemContainerView;
	private View iconBtn, relBtn,bookLine;
	private ImageView delRouteImage, startSimuImage;
	/**
	 * Route index passed to GetPublicRoadbookByIndex when loading the public step list.
	 */
	private int positon;//根据哪条路径创建view
	private RouteBookDetailClickBack routeClickBack,routeLeftRightClickBack;
	private ClickCallBack itemDelBack;
	private TextView analogNavTv,naviTv;
	private Context mContext;
	private View startSimu,topBar,delRoute;
	private InnerScrollView routeScrollView;
	/**
	 * Chooses the data path: 6 loads public-route data at construction, 4 or 6 reload public data,
	 * and any other value uses the plain road-book list.
	 */
	private int trafficType;

	private View topDivider,topDivider2;
	private ImageView upDownImg,previousLineImg,nextLineImg;// 上下拉按钮
	private boolean isShowLeftBtn,isShowRightBtn;
	private View llRouteBookView,navBtn;
	private RelativeLayout detailView;

	private boolean isSubWay = false;
	private PublicRouteBookListView publicRouteBookView;
	private View subwayTitleView;
	private TextView subwayTitleTv,distanceTimeInfoTv;
	private PublicRouteBean routeBean;
	private TextView titleView;


	/**
	 * Set by either fill method; Locate2LightItem and changeHightLightItem do nothing until it is
	 * true.
	 */
	private boolean isInitData = false;
	private final int MSG_POI_INFO = 3;
	private final int INIT_ROAD_DATA = 1;
	private final int INIT_PUBLIC_ROAD_DATA = 5;
	private final int KEY_GETINDEX = 2;
	private final int RET_KEY_GETDATA = 4;
	private final int NO_DATA = 6;
	private final int SET_LINE_NAME = 7;
	/**
	 * Receives results from the background tasks and applies them to the views; each case matches
	 * one of the message codes above.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_ROAD_DATA:
				navBtn.setClickable(true);
				// Highlights the step at lightPosition, which the loading task computed before
				// sending this message.
				fillItemView(mRoadList, lightPosition);

				DialogShowLogic.dimissDialog();
				MapLogic.refreshMap();
				break;
			case KEY_GETINDEX:
				int id = (Integer) msg.obj;
				if (publicRouteBookView != null) {
					publicRouteBookView.notifyHightLight(id);
				}
				break;
			case MSG_POI_INFO:

				titleView.setVisibility(View.VISIBLE);
				subwayTitleView.setVisibility(View.GONE);

					titleView.setVisibility(View.VISIBLE);
				titleView.setText((String) msg.obj);
				break;
			case RET_KEY_GETDATA:
				// For types other than 4 and 6, the navigation button is clickable only when at
				// least one step exists.
				if (trafficType != 4 && trafficType != 6) {
					if (null == mRoadList || mRoadList.size() == 0) {
						navBtn.setClickable(false);
					}else {
						navBtn.setClickable(true);
					}
				}
				fillItemView(mRoadList, lightPosition);
				break;
			case INIT_PUBLIC_ROAD_DATA:
				relBtn.setVisibility(GONE);
				navBtn.setClickable(true);
				fillPublicView(mPublicRoadList, lightPosition);

				DialogShowLogic.dimissDialog();
				MapLogic.refreshMap();
				break;
			case NO_DATA:
				itemContainerView.removeAllViews();
				// Type 6 hides relBtn when there is no data; every other type shows it.
				if (trafficType == 6) {
					relBtn.setVisibility(View.GONE);
				} else {
					relBtn.setVisibility(VISIBLE);
				}
				DialogShowLogic.dimissDialog();
				MapLogic.refreshMap();
				break;
			case SET_LINE_NAME:
				titleView.setVisibility(View.GONE);
				subwayTitleView.setVisibility(View.VISIBLE);
				// Reads routeBean, so this code is only sent after a task has assigned it.
				String[] nLineIds = routeBean.vLineNames;
				setLineName(subwayTitleTv, nLineIds);
				int time = routeBean.nTime;
				String sTime = UnitConvert.CalRemainTime(time);
				// Fills the summary text with the remaining-time string and the rail station
				// count.
				String subwayRouteTime = Tools.formateString(R.string.sPublicPathLine4, sTime, routeBean.nRailStationNum + "");
				distanceTimeInfoTv.setText(subwayRouteTime);
				break;
			}
		};
	};

	/**
	 * Plain road-book steps, written by the loading tasks; null for type 6, so the map-view and
	 * simulation clicks show the no-route toast there.
	 */
	private List<RoadbookInfoBean> mRoadList;
	private List<PublicRoadbookBean> mPublicRoadList;
	/**
	 * Path index of each step, in list order, used by getPosition to find the highlighted row.
	 */
	private int[] ids;
	/**
	 * Row to highlight and scroll to; 0 when no step reaches the current path index.
	 */
	private int lightPosition;
	private PublicRouteBean publicRoutebean;
	/**
	 * When true, the subway loading task opens SubwayNavigationActivity once and then resets the
	 * flag.
	 */
	private boolean isJumpSubwayNav;


	/**
	 * Layout-inflated constructors: no route data is loaded, both slide buttons stay hidden, and
	 * the scroll view gets a null parent.
	 */
	public RouteBookDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RouteBookDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Fields are assigned before initView because it reads isShowLeftBtn, isShowRightBtn and
	 * detailView. Loading then starts on the background handler: subway data for type 6, road-book
	 * data otherwise.
	 */
	public RouteBookDetailItemView(Context context,PublicRouteBean publicRoutebean, int positon,int transportType,RelativeLayout detailView,ClickCallBack itemDelBack,RouteBookDetailClickBack routeClickBack, boolean isShowLeftBtn, boolean isShowRightBtn, RouteBookDetailClickBack routeLeftRightClickBack) {
		super(context);
		this.positon = positon;
		this.isShowLeftBtn = isShowLeftBtn;
		this.isShowRightBtn = isShowRightBtn;
		this.publicRoutebean = publicRoutebean;
		this.itemDelBack = itemDelBack;
		this.detailView = detailView;
		this.mContext = context;
		this.trafficType = transportType;
		this.routeClickBack = routeClickBack;
		this.routeLeftRightClickBack = routeLeftRightClickBack;
		initView();
		if (transportType == 6) {
			initSubWayData();
		} else {
			initData();
		}
	}

	/**
	 * Inflates the panel, caches its child views, sets slide-button visibility from the flags, and
	 * attaches listeners; it must run before any fill or theme method, since those use the cached
	 * views.
	 */
	public void initView(){
		mInflater = LayoutInflater.from(getContext());
		View view = mInflater.inflate(com.synoria.worldlist.R.layout.route_book_item_view, null);
		llRouteBookView = view.findViewById(com.synoria.worldlist.R.id.ll_route_book_view);
		routeScrollView = (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.route_book_scroll);
		// Hands the enclosing detail layout to the inner scroll view; it is null when this runs
		// from the XML constructors.
		routeScrollView.parentView = detailView;
		itemContainerView = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.route_book_item_container);
		titleView = (TextView) view.findViewById(R.id.title_tv);
		subwayTitleView=view.findViewById(com.synoria.worldlist.R.id.subway_route_title_view);
		subwayTitleTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.subway_title_tv);
		distanceTimeInfoTv=(TextView)view.findViewById(com.synoria.worldlist.R.id.distance_time_info_tv);
		naviTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.navi_text);
		analogNavTv = (TextView)view.findViewById(com.synoria.worldlist.R.id.navigation_tv);
		iconBtn = view.findViewById(com.synoria.worldlist.R.id.navi_img);
		delRouteImage = (ImageView)view.findViewById(com.synoria.worldlist.R.id.del_iv);
		startSimuImage = (ImageView)view.findViewById(com.synoria.worldlist.R.id.navigation_iv);
		navBtn = view.findViewById(com.synoria.worldlist.R.id.ll_navi);
		topBar=view.findViewById(com.synoria.worldlist.R.id.route_book_top_view);
		topDivider=view.findViewById(com.synoria.worldlist.R.id.top_divider);
		startSimu = view.findViewById(com.synoria.worldlist.R.id.ll_analog_navi);
		relBtn = view.findViewById(com.synoria.worldlist.R.id.rel_btn);
		bookLine=view.findViewById(com.synoria.worldlist.R.id.book_line);
		upDownImg= (ImageView)view.findViewById(com.synoria.worldlist.R.id.up_down_img);
		previousLineImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.slide_left_button);
		nextLineImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.slide_right_button);
		previousLineImg.setVisibility(isShowLeftBtn?VISIBLE:GONE);
		nextLineImg.setVisibility(isShowRightBtn ? VISIBLE :GONE);
		addView(view);
		initListener(view);
	}

	private void initListener(View parent) {
		parent.findViewById(com.synoria.worldlist.R.id.ll_title).setOnClickListener(this);
		navBtn.setOnClickListener(this);
		subwayTitleView.setOnClickListener(this);
		parent.findViewById(com.synoria.worldlist.R.id.ll_analog_navi).setOnClickListener(this);
		parent.findViewById(com.synoria.worldlist.R.id.ll_view_map).setOnClickListener(this);
		previousLineImg.setOnClickListener(this);
		nextLineImg.setOnClickListener(this);
	}

	/**
	 * Every branch that has no route data shows a toast and returns before calling back or
	 * starting an activity.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.synoria.worldlist.R.id.ll_navi ){
			// Type 6 starts SubwayNavigationActivity only once routeBean is loaded; otherwise the
			// click is ignored.
			if (trafficType == 6) {
				if (routeBean != null) {
					Intent intent =new Intent();
					intent.setClass(mContext, SubwayNavigationActivity.class);
					intent.putExtra("routeBean", routeBean);
					((Activity)mContext).startActivityForResult(intent, 17);
				}
			} else {
				if (null == mRoadList || mRoadList.size() == 0) {
					Toast.makeText(mContext, R.string.sNoRouteExists, Toast.LENGTH_SHORT).show();
					return;
				}
				routeClickBack.onClickCallBack(v.getId());
			}
		} else if (id == com.synoria.worldlist.R.id.slide_left_button || id == com.synoria.worldlist.R.id.slide_right_button){
			if (routeLeftRightClickBack != null) {
				routeLeftRightClickBack.onClickCallBack(v.getId());
			}
		} else if (id == com.synoria.worldlist.R.id.ll_view_map) {
			if (null == mRoadList || mRoadList.size() == 0) {
				Toast.makeText(mContext, R.string.sNoRouteExists, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(mContext,RoadViewActivity.class);
			intent.putExtra("roadBook", mRoadList.get(0));
			intent.putExtra("ResultList", (Serializable)getTrimList(mRoadList, mRoadList.get(0).bIsTrafficBook));
			intent.putExtra("transport", trafficType);
			mContext.startActivity(intent);
		} else if (id == com.synoria.worldlist.R.id.ll_analog_navi) {
			if (null == mRoadList || mRoadList.size() == 0) {
				Toast.makeText(mContext, R.string.sNoRouteExists, Toast.LENGTH_SHORT).show();
				return;
			}
			routeClickBack.onClickCallBack(v.getId());
		} else {
			routeClickBack.onClickCallBack(v.getId());
		}
	}

	/**
	 * Runs at the front of the background queue; the title, rows and optional subway launch all
	 * depend on data read there.
	 */
	private void initSubWayData(){
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				//路径层数
				int pathIndex = CTopWnd.GetCurrentPathIndex();
				if (trafficType == 6) {
					//路径信息
					if ( publicRoutebean!=null) {
						// A route bean passed to the constructor gives the line-name title;
						// without one, the plain path description is shown instead.
						routeBean=publicRoutebean;
						mHandler.sendMessage(mHandler.obtainMessage(SET_LINE_NAME));
					}else{
						String msg = CTopWnd.GetPathDescription();
						mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, msg));
					}

					// Null or empty results send NO_DATA, which clears the rows.
					PublicRoadbookBean[] roadbookInfoList = CTopWnd.GetPublicRoadbookByIndex(positon);
					if (roadbookInfoList != null && roadbookInfoList.length > 0) {
						ids = getIds(roadbookInfoList);
						lightPosition = getPosition(ids, pathIndex);
						mPublicRoadList = new ArrayList<PublicRoadbookBean>(Arrays.asList(roadbookInfoList));
						mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_DATA);
					}
					// The flag is read when this task runs, so it only triggers the launch if it
					// was set before then.
					if (isJumpSubwayNav) {
						isJumpSubwayNav = false;
						if (routeBean != null) {
							Intent intent =new Intent();
							intent.setClass(mContext, SubwayNavigationActivity.class);
							intent.putExtra("routeBean", routeBean);
							((Activity)mContext).startActivityForResult(intent, 17);
						}
					}
				}
			}
		});
	}
	/**
	 * Only affects initSubWayData's task, and only if called before that task runs.
	 */
	public void setIsJumpSubwayNav (boolean isJumpSubwayNav) {
		this.isJumpSubwayNav = isJumpSubwayNav;
	}

	/**
	 * Non-public counterpart of initSubWayData: posts the description, then the step list and
	 * highlight position, then INIT_ROAD_DATA.
	 */
	private void initData() {
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				@Override
	            public void run() {
					//路径层数
					int pathIndex = CTopWnd.GetCurrentPathIndex();
				//路径信息
				String msg = CTopWnd.GetPathDescription();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, msg));
				// Unlike the public branch, the result is not checked for null or empty before
				// getIds and the list copy.
				RoadbookInfoBean[] roadbookInfoList = CTopWnd.GetRoadbookInfo();
				//在lRoadbookInfoList中的偏移
				ids = getIds(roadbookInfoList);
				lightPosition = getPosition(ids, pathIndex);
				mRoadList = new ArrayList<RoadbookInfoBean>(Arrays.asList(roadbookInfoList));
				mHandler.sendEmptyMessage(INIT_ROAD_DATA);
			}
		});
	}

	/**
	 * Fetches fresh data for the current transport type; types 4 and 6 rebuild the public list,
	 * and the rest refresh the road-book rows through RET_KEY_GETDATA.
	 */
	public void reLoadData() {
		CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
			@Override
            public void run() {
				int pathIndex = CTopWnd.GetCurrentPathIndex();
				if (trafficType == 6 || trafficType == 4) {
					PublicRouteBean[] publicRouteBeans = CTopWnd.GetPublicRoutes();
					if (publicRouteBeans != null && publicRouteBeans.length > 0) {
						// Only the first public route is taken as routeBean for the title.
						routeBean = publicRouteBeans[0];
						mHandler.sendMessage(mHandler.obtainMessage(SET_LINE_NAME));
					} else {
						String msg = CTopWnd.GetPathDescription();
						mHandler.sendMessage(mHandler.obtainMessage(MSG_POI_INFO, msg));
					}
					PublicRoadbookBean[] roadbookInfoList = CTopWnd.GetPublicRoadbookByIndex(positon);
					if (roadbookInfoList != null && roadbookInfoList.length > 0) {
						ids = getIds(roadbookInfoList);
						lightPosition = getPosition(ids, pathIndex);
						mPublicRoadList = new ArrayList<PublicRoadbookBean>(Arrays.asList(roadbookInfoList));
						mHandler.sendEmptyMessage(INIT_PUBLIC_ROAD_DATA);
					} else {
						mHandler.sendEmptyMessage(NO_DATA);
					}
				} else {
					RoadbookInfoBean[] roadbookInfoList = CTopWnd.GetRoadbookInfo();
					// The ids are rebuilt from the new list before lightPosition is computed.
					ids = getIds(roadbookInfoList);
					lightPosition = getPosition(ids, pathIndex);
					mRoadList = new ArrayList<RoadbookInfoBean>(Arrays.asList(roadbookInfoList));
					Message msg = new Message();
					msg.what = RET_KEY_GETDATA;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Removes every pending message code so no late result touches released views. Nulling
	 * itemContainerView makes later fill and scroll calls return early.
	 */
	public void recycleView() {
		mHandler.removeMessages(MSG_POI_INFO);
		mHandler.removeMessages(INIT_ROAD_DATA);
		mHandler.removeMessages(INIT_PUBLIC_ROAD_DATA);
		mHandler.removeMessages(KEY_GETINDEX);
		mHandler.removeMessages(RET_KEY_GETDATA);
		mHandler.removeMessages(NO_DATA);
		mHandler.removeMessages(SET_LINE_NAME);
		if (mRoadList != null) {
			mRoadList.clear();
			mRoadList=null;
		}
		if (publicRouteBookView != null) {
			publicRouteBookView.recycleRouteBook();
			publicRouteBookView=null;
		}
		if(itemContainerView!=null){
			itemContainerView.removeAllViews();
			itemContainerView=null;
		}
	}

	/**
	 * Rebuilds all rows from resultList and highlights the row whose index equals id; an id of -1
	 * highlights none.
	 */
	public void fillItemView(List<RoadbookInfoBean> resultList,int id) {
		if (itemContainerView == null) {
			return;
		}
		// Themed attributes are read once for all rows and recycled after the loop.
		TypedArray array = ThemeChangeLogic.getViewTyped((Activity)mContext);
		navBtn.setBackgroundDrawable(array.getDrawable(30));
		itemContainerView.removeAllViews();
		int size = resultList.size();
		for (int i = 0; i < size; i++) {
			final RoadbookInfoBean bean = resultList.get(i);
			View view = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.item_route_book, null);
			TextView headText = (TextView) view.findViewById(com.synoria.worldlist.R.id.headtext);
			ImageView middleImage = (ImageView) view.findViewById(com.synoria.worldlist.R.id.imagemindle);
			TextView rightText = (TextView) view.findViewById(com.synoria.worldlist.R.id.imageright);
			View del=view.findViewById(com.synoria.worldlist.R.id.imagedel);
			del.setVisibility(GONE);
			headText.setTextColor(array.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color,0xff000000));
			rightText.setTextColor(array.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color,0xff000000));
			View titleRel = view.findViewById(com.synoria.worldlist.R.id.titlerel);
			// A distance of -1 leaves the head text empty; the same rule applies to the
			// traffic-flow length below.
			if (bean.nDistance != -1) {
				headText.setText(UnitConvert.ChangeUnit(bean.nDistance));
			}
			// The turn icon is looked up by name among the package's drawables, using the name
			// returned by Tools.cutPicName.
			middleImage.setImageResource(mContext.getResources().getIdentifier(Tools.cutPicName(bean.sTurnPic), "drawable", mContext.getPackageName()));
			if (bean.nTrafficFlowLength != -1) {
				rightText.setText(UnitConvert.ChangeUnit(bean.nTrafficFlowLength)+" ");
			}
			rightText.append(bean.getDisplayRoadName());
			// Example: with id 2, only the third row gets the day or night highlight colour, and
			// the others get the theme background.
			if (i==id&&id!=(-1)) {
				titleRel.setBackgroundColor(DateUtils.isDayNight() ? mContext.getResources().getColor(R.color.item_click_bg) :mContext.getResources().getColor(R.color.item_click_bg_night));
			} else {
				titleRel.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_list_item_bg_theme));
			}
			// Tapping a row opens the road view on that step, passing only the steps whose traffic
			// flag matches it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,RoadViewActivity.class);
					intent.putExtra("roadBook", bean);
					intent.putExtra("ResultList", (Serializable)getTrimList(mRoadList, bean.bIsTrafficBook));
					intent.putExtra("transport", trafficType);
					mContext.startActivity(intent);
				}
			});
			final int position=i;
			view.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                // Rows with no deletable segment ids return false, so the long press is not
	                // consumed and no dialog opens.
	                if (bean.nDelSegIDs.length == 0) {
	                    return false;
	                }
	                final DelDialog delDialog = new DelDialog(mContext);
	                delDialog.showDelDialog(bean.sNextRoadName, new DelDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int id) {
							if (id == com.synoria.worldlist.R.id.del_view) {
								if (itemDelBack!=null) {
									// Reports the row index to the delete callback; removing the
									// data is left to that callback.
									itemDelBack.onCallBack(position);
								}
								delDialog.dismiss();
							} else if(id == R.id.cancel_view) {
								delDialog.dismiss();
							}
						}
	                 });
	                return true;
	            }
	        });
			itemContainerView.addView(view);
		}
		array.recycle();
		isInitData = true;
		// Scrolls once the rows are added, so the highlighted step is brought into view.
		Locate2LightItem();
	}

	/**
	 * Replaces the rows with one PublicRouteBookListView that draws the whole public list,
	 * highlighting entry id.
	 */
	public void fillPublicView(List<PublicRoadbookBean> mPublicRoadList, int id) {
		if (itemContainerView == null) {
			return;
		}
		itemContainerView.removeAllViews();
		publicRouteBookView = new PublicRouteBookListView(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		publicRouteBookView.setLayoutParams(params);
		itemContainerView.addView(publicRouteBookView);
		publicRouteBookView.setDatas(mPublicRoadList, id, trafficType);
		isInitData = true;
	}

	/**
	 * Scrolls to lightPosition times the first row's height, treating every row as that height.
	 * Example: rows 120 px tall and lightPosition 3 give a scroll to y = 360.
	 */
	public void Locate2LightItem() {
		if (!isInitData) {
			return;
		}
		if (itemContainerView == null) {
			return;
		}
        View itemFst = itemContainerView.getChildAt(0);
        if (itemFst == null) {
            return;
        }
        int h = itemFst.getHeight();
        int whereY = h * lightPosition;
        routeScrollView.smoothScrollTo(0, whereY);
	}

	/**
	 * Posts at the back of the queue, unlike the loaders. The highlight is recomputed from the
	 * stored ids, but KEY_GETINDEX only updates the public list view.
	 */
	public void changeHightLightItem() {
		if (isInitData) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int Id = CTopWnd.GetCurrentPathIndex();
					int position = getPosition(ids, Id);
					mHandler.sendMessage(mHandler.obtainMessage(KEY_GETINDEX, position));
				}
			});
		}
	}

	/**
	 * Returns a new list holding the steps whose bIsTrafficBook equals isTraffic, in their
	 * original order.
	 */
	private List<RoadbookInfoBean> getTrimList(List<RoadbookInfoBean> resultList, boolean isTraffic) {
		List<RoadbookInfoBean> resuList = new ArrayList<RoadbookInfoBean>();
		int size = resultList.size();
		for (int i = 0; i < size; i++) {
			RoadbookInfoBean roadbookInfo = resultList.get(i);
			if (roadbookInfo.bIsTrafficBook == isTraffic) {
				resuList.add(roadbookInfo);
			}
		}
		return resuList;
	}

	//根据按钮选择线路 获取到路径信息list和该信息对应的id
	private int[] getIds(RoadbookInfoBean[] roadbookInfoList) {
		int[] ids = new int[roadbookInfoList.length];
		if (roadbookInfoList != null) {
			for (int i = 0; i < roadbookInfoList.length; i++) {
				ids[i] = roadbookInfoList[i].nPathIndex;
			}
			return ids;
		}
		return null;
	}

	/**
	 * Public steps are matched on their end path index rather than a single path index.
	 */
	private int[] getIds(PublicRoadbookBean[] roadbookInfoList) {
		int[] ids = new int[roadbookInfoList.length];
		if (roadbookInfoList != null) {
			for (int i = 0; i < roadbookInfoList.length; i++) {
				ids[i] = roadbookInfoList[i].nPathEndIndex;
			}
			return ids;
		}
		return null;
	}

	// 第一个不小于当前路径索引的条目位置, 找不到时为0
	private int getPosition(int[] ids, int id) {
		// Example: ids {2, 5, 9} with current index 6 gives 2, index 10 gives 0, and index 0 gives
		// 0; a null or empty array also gives 0.
		if (ids == null || ids.length <= 0) {
			return 0;
		}
		int size = ids.length;
		int position;
		for (int i = 0; i < size; i++) {
			if (ids[i] >= id) {
				position = i;
				return position;
			}
		}
		return 0;
	}

	/**
	 * Applies the day or night theme from the given attributes, then reloads the data. An
	 * exception at any step skips the remaining steps, including the reload, and is ignored.
	 */
	public void roadbookDayNight(TypedArray array){
		try {
			llRouteBookView.setBackgroundColor(array.getColor(com.synoria.worldlist.R.styleable.myView_page_bg, 0xffffffff));
			delRouteImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_route_delete_icon));
			startSimuImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_route_simulate_icon));
			navBtn.setBackgroundDrawable(array.getDrawable(30));
			topBar.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_bg));
			topDivider.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_route_divider));
			if (topDivider2 != null) {
				topDivider2.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_route_divider));
			}
			if (delRoute != null) {
				delRoute.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_list_item_bg_theme));
			}
			startSimu.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_list_item_bg_theme));
			relBtn.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_bg));
			bookLine.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_route_divider));
			routeScrollView.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_bg));
			titleView.setTextColor(array.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, 0xff000000));
			analogNavTv.setTextColor(array.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, 0xff000000));
			distanceTimeInfoTv.setTextColor(array.getColor(com.synoria.worldlist.R.styleable.myView_secondary_text_color, 0xff000000));
			reLoadData();
		} catch (Exception e) {
		}
	}
 	/**
 	 * Refreshes the simulation and navigation labels from resources, for use after a language
 	 * change.
 	 */
 	public void setTextLanguage(){
		analogNavTv.setText(R.string.sSimulation);
		naviTv.setText(R.string.sNavMap);
	}


	public  interface RouteItemClickListener {
		void onClick(int position);
	}


	/**
	 * Closed state shows the up arrow, and onOpen below shows the down arrow.
	 */
	public void onClose(){
		TypedArray array = ThemeChangeLogic.getViewTyped((Activity)mContext);
		if (upDownImg != null) {
			upDownImg.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
		}
		array.recycle();
	}


	public void onOpen(){
		TypedArray array = ThemeChangeLogic.getViewTyped((Activity)mContext);
		if (upDownImg != null) {
			upDownImg.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_down));
		}
		array.recycle();
	}

	/**
	 * Joins the line names into coloured HTML, placing an arrow between names and none after the
	 * last. Example: {"A", "B"} renders as A→B. The colours follow DateUtils.isDayNight().
	 */
	public void setLineName(TextView tv,String [] lineNames) {
		int length = lineNames.length;
		StringBuffer sb = new StringBuffer();
		String lineName = "";
		for (int i = 0; i < length; i++) {
			if (i==length-1) {
				if (DateUtils.isDayNight()) {
					sb.append("<font color=\"#0069d2\">" + lineNames[i] + "</font>");
				} else {
					sb.append("<font color=\"#00c3ff\">" + lineNames[i] + "</font>");
				}
			}else {
				if (DateUtils.isDayNight()) {
					lineName = "<font color=\"#0069d2\">" + lineNames[i] + "</font>";
					sb.append(lineName + "<font color=\"#000000\">" + "\u2192" + "</font>");
				} else {
					lineName = "<font color=\"#00c3ff\">" + lineNames[i] + "</font>";
					sb.append(lineName + "<font color=\"#ffffff\">" + "\u2192" + "</font>");
				}
			}
			// The text is set on every pass, so the final pass shows the full chain; an empty
			// array leaves the view unchanged.
			tv.setText(Html.fromHtml(sb.toString()));
		}
	}


}
