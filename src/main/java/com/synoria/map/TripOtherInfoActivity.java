/*
 * Shows the introduction page for a trip passed in by intent: the title and summary at the top,
 * then one card per POI of the trip, then sections about the trip's first POI. Those sections are
 * the review score and recommendations, a travel book, a recommended trip, shopping,
 * entertainment, restaurants, hotels, attractions and nearby partners. onCreate reads the current
 * map position and the trip, builds the fixed header, and posts lookups to
 * CommonApplication.zorroHandler. Results return as messages to two Handlers bound to the thread
 * that created the activity. The POI list from initData feeds fillTripItemView and getDetailInfo,
 * whose two POIDetailInfoBean lookups then drive fillView, which appends every section to
 * bottomContainer in a fixed order.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.HotelBean;
import com.common.jnibean.MPoint;
import com.synoria.bean.NewTravelBookBean;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PlaceNearbyBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.RestaurantBean;
import com.synoria.bean.ShoppingBean;
import com.synoria.bean.TicketBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.adapters.RecShowNativePicAdapter;
import com.synoria.map.adapters.TripOtherInfoListAdapter;
import com.synoria.map.adapters.TripOtherInfoListAdapter.ClickViewListener;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.activitys.DriverMapMainActivity;
import com.synoria.utils.Bimp;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 其它城市的Trip簡介
 */
public class TripOtherInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set to this activity in onCreate; inflation, resource lookups and startActivity calls below
	 * go through it, and click handlers cast it back to Activity for SearchLogic.
	 */
	private Context mContext;
	/**
	 * Scratch holder reused by several loaders for the image just loaded from a package; some
	 * loops declare a local Bitmap of the same name that shadows it, so only the other loaders
	 * write here.
	 */
	private Bitmap bitmap;
	/**
	 * Created in onCreate; every dynamic section is inflated with a null parent and then attached
	 * by adding it to bottomContainer.
	 */
	private LayoutInflater inflater;
	
	private TripOtherInfoListAdapter mAdapter;
	private ListView listView;
	private TextView titleTv;
	
	/**
	 * Map position read from CTopWnd.GetPosition once in onCreate; every distance string on the
	 * page is measured from this point through SearchLogic.getDis, so it does not follow later map
	 * moves.
	 */
	private float centerx;
	private float centery;
	
	/**
	 * Read from the "NewTripBean" extra by getIntentData; initView dereferences it immediately, so
	 * the activity cannot be started without that extra.
	 */
	private NewTripBean newTripBean;//页面传过来的trip
	private TextView nearbyTitle;
	private View backBtn;
	private View mapBtn;
	private View mytripLayout;
	/**
	 * Wrappers for the travel book and recommended trip cards; each is made visible only when
	 * bottomDetailInfobean supplies the matching bean.
	 */
	private LinearLayout travelBookContainer;
	private LinearLayout myTripContainer;
	private View travelBookView;
	private View myTripView;
	private LinearLayout resturantContanier;
	private LinearLayout playContainer;
	private LinearLayout attractionsContainer;
	/**
	 * Vertical container that receives, in order of addition, the trip POI cards, then the
	 * recommendation, trip, play/restaurant/hotel/attraction and nearby sections.
	 */
	private LinearLayout bottomContainer;
	/**
	 * Detail of the first trip POI fetched with GetPoiDetailById(false, ...); source of the travel
	 * book, recommended trip, shopping, play, restaurant, hotel and attraction arrays.
	 */
	private POIDetailInfoBean bottomDetailInfobean;
	/**
	 * Detail of the same POI fetched with GetPoiDetailById(true, ...); source of the rank, review
	 * counts, recommendations and nearby partners, and passed as an extra to several detail
	 * screens.
	 */
	private POIDetailInfoBean topDetailInfoBean;
	/**
	 * Built in getDetailInfo from the first trip POI; its id, type and name become the extras of
	 * the review, photo, text and nearby screens opened from this page.
	 */
	private InfoBarItem infoItem;
	private View shoppingLayout;
	private View restaurantLayout;
	private View hotelsLayout;
	
	/**
	 * POIs of the trip in the order GetTourPoiDescByIds returns them, assigned in the zorroHandler
	 * runnable of initData; loaders below declare locals named mList that shadow this field.
	 */
	private List<TripPoiInfoBean> mList;
	private View travelBookLayout;
	/**
	 * The five nearby slots; loadPlaceNearbyView makes visible and fills only the first len of
	 * them.
	 */
	private View place1;
	private View place2;
	private View place3;
	private View place4;
	private View place5;
	/**
	 * Three fixed slots each for attractions, restaurants and entertainment, filled in
	 * loadPlayResView.
	 */
	private View tourItem1;
	private View tourItem2;
	private View tourItem3;
	private View resItem1;
	private View resItem2;
	private View resItem3;
	private View playItem1;
	private View playItem2;
	private View playItem3;
	
	private View touristLayout;
	private View cityTripLayout;
	/**
	 * Views of the score breakdown, looked up and filled by showScore.
	 */
	private View scoreView;
	private TextView excellentText;
	private TextView goodText;
	private TextView averageText;
	private TextView poorText;
	private TextView terribleText;
	private ProgressBar excellentRating;
	private ProgressBar goodRating;
	private ProgressBar averageRating;
	private ProgressBar poorRating;
	private ProgressBar terribleRating;
	private TextView excellentNum;
	private TextView goodNum;
	private TextView averageNum;
	private TextView poorNum;
	private TextView terribleNum;
	private RatingBar recRatingBar;
	private TextView recoScoreTextView;
	private View playLayout;
	private View recoScoreLayout;
	/**
	 * Message codes: mHandler handles SET_NEARBY_TITLE and LOAD_DATA, while mHanler handles only
	 * FILL_VIEW; a code sent to the other handler falls to its default branch and is dropped.
	 */
	private final int SET_NEARBY_TITLE =2;
	private final int LOAD_DATA =3;
	private final int FILL_VIEW =4;
	/**
	 * Created without a Looper, so it binds to the thread constructing the activity and runs these
	 * updates there; the zorroHandler runnables reach the views only through this handler and
	 * mHanler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				// The string was built in initData by inserting the search center name into
				// sSearchAroundxxx.
				nearbyTitle.setText(((String)msg.obj));
				break;
			// Trip cards are added before getDetailInfo starts the detail lookup, so they sit
			// above every detail section in bottomContainer; getDetailInfo reads mList.get(0), and
			// LOAD_DATA is sent only when the list is non-empty.
			case LOAD_DATA:
				fillTripItemView();
				getDetailInfo();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * The position is captured and the intent read before initView because initView writes the
	 * trip title and summary; initData runs last because its callbacks touch views that initView
	 * looked up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_otherinfo_view);
		mContext = this;
		MPoint point=CTopWnd.GetPosition();
    	centerx=point.x;
    	centery=point.y;
		getIntentData();
		inflater = LayoutInflater.from(mContext);
		initView();
		initData();
	}
	
	/**
	 * Reads the trip under "NewTripBean", the same key addTripView uses when it opens a
	 * recommended trip in a new instance of this activity.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		newTripBean = (NewTripBean) intent.getSerializableExtra("NewTripBean");
	}
	
	/**
	 * Second handler, bound like mHandler to the constructing thread, that turns the FILL_VIEW
	 * sent from getDetailInfo's runnable into fillView.
	 */
	Handler mHanler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_VIEW:
				fillView();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Builds the review section from topDetailInfoBean: score bar and breakdown when the POI has a
	 * rank, then up to five recommendation cards. When topDetailInfoBean is null the section is
	 * still added, showing its layout defaults with the header click listeners already set.
	 */
	public void addRecommendationView() {
		View recommendationView = inflater.inflate(R.layout.poi_recommendation_layout, null);
		ViewHolder.get(recommendationView, R.id.rank_layout).setOnClickListener(this);
		ViewHolder.get(recommendationView, R.id.photo_layout).setOnClickListener(this);
		ViewHolder.get(recommendationView, R.id.text_layout).setOnClickListener(this);
		recommendationView.findViewById(R.id.ll_recommend_top_view).setOnClickListener(this);
		LinearLayout recomdContainer = (LinearLayout) ViewHolder.get(recommendationView, R.id.recommend_container);
		// These score views are fields so the rank branch below can fill them; rec_score_layout
		// also gets its click listener in showScore.
		recoScoreLayout = ViewHolder.get(recommendationView, R.id.rec_score_layout);
		recRatingBar = (RatingBar) ViewHolder.get(recommendationView, R.id.rec_score);
		recoScoreTextView = (TextView) ViewHolder.get(recommendationView, R.id.rec_score_text);
		if(topDetailInfoBean != null) {
			// Rating, review count and breakdown appear only when m_bHasPoiRank is set; otherwise
			// recoScoreLayout keeps its layout visibility.
			if(topDetailInfoBean.m_bHasPoiRank) {
				recoScoreLayout.setVisibility(View.VISIBLE);
				recRatingBar.setRating(topDetailInfoBean.m_fRank);
				String avis = mContext.getString(R.string.sAvis);
				// Review count followed by the sAvis string, for example 12 reviews gives "12"
				// directly followed by that text.
				recoScoreTextView.setText(topDetailInfoBean.m_nReviewNum+avis);
				showScore(recommendationView);
			}
			final RecommendationBean[] recommBeans = topDetailInfoBean.m_recommendationBeans;
			if(recommBeans != null && recommBeans.length > 0) {
				recomdContainer.setVisibility(View.VISIBLE);
				RecommendationBean bean = null;
				// Caps the cards at five: 8 recommendations show the first 5, 3 show all 3.
				int len = recommBeans.length>5?5:recommBeans.length;
				for(int i=0; i<len; i++) {
					bean = recommBeans[i];
					View recommView = inflater.inflate(R.layout.recommendations_item_layout, null);
					TextView title = (TextView) ViewHolder.get(recommView, R.id.rec_title);
					TextView rec_name = (TextView) ViewHolder.get(recommView, R.id.rec_name);
					TextView rec_time = (TextView) ViewHolder.get(recommView, R.id.rec_time);
					TextView rec_info = (TextView) ViewHolder.get(recommView, R.id.rec_info);
					ImageView rec_img = (ImageView) ViewHolder.get(recommView, R.id.rec_image);
					// A local that shadows the recRatingBar field, so each card gets its own
					// rating without touching the header bar.
					RatingBar recRatingBar = (RatingBar) ViewHolder.get(recommView, R.id.rec_score);
					recRatingBar.setRating(bean.m_fRank);
					
					title.setText(bean.m_strTitle);
					rec_name.setText(bean.m_strUser);
					rec_time.setText(Tools.getShowTimeString(mContext, bean.m_lDateTime));
					rec_info.setText(bean.m_strContent);
					// The picture name comes from the user id and is loaded from the bean's
					// package at the screen density truncated to int, so a density of 1.5 is
					// passed as 1 and 3.0 as 3.
					String strValidImg = Tools.getTourUserPicName((int)bean.m_nUserId);
					bitmap = Tools.getZipPicByPackageId(strValidImg, bean.m_nPackageId, (int) mContext.getResources().getDisplayMetrics().density);
					// On a null bitmap the card keeps whatever image its layout declares.
					if (bitmap != null) {
						rec_img.setImageBitmap(bitmap);
					}
					// Every card opens RecommendationsActivity with the same extras as the
					// ll_recommend_top_view case in onClick, not a screen for this single
					// recommendation.
					recommView.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext,RecommendationsActivity.class);
							intent.putExtra("poiId", infoItem.m_nPoiId);
							intent.putExtra("isPoi", true);
							intent.putExtra("title", infoItem.m_strSimpleName);
							intent.putExtra("poiDetailBean", topDetailInfoBean);
							intent.putExtra("poiType", infoItem.m_OrigPoitype);
							mContext.startActivity(intent);
						}
					});
					recomdContainer.addView(recommView);
				}
			} else {
				recomdContainer.setVisibility(View.GONE);
			}
		}
		// Added whether or not topDetailInfoBean was found, so this section always follows the
		// trip cards.
		bottomContainer.addView(recommendationView);
	}
	
	/**
	 * Fills the travel book card, the recommended trip card and the shopping block of one inflated
	 * layout from bottomDetailInfobean, then appends it; called from fillView after
	 * addRecommendationView, once the detail lookup has assigned that field.
	 */
	public void addTripView() {
		View view = inflater.inflate(R.layout.poi_trip_layout, null);
		// The loading indicator is hidden right away because the data was already fetched before
		// this runs.
		View loadingView = view.findViewById(R.id.trip_loading);
		loadingView.setVisibility(View.GONE);
		final NewTravelBookBean newTravelBookBean = bottomDetailInfobean.travelBookBean;
		// This local shadows the field: inside this method newTripBean is the recommended trip
		// from bottomDetailInfobean, not the trip this page was opened with.
		final NewTripBean newTripBean = bottomDetailInfobean.recommenedTripBean;
		travelBookView = ViewHolder.get(view, R.id.city_travel_book_item);
		myTripView = ViewHolder.get(view, R.id.my_trip_item);
		travelBookContainer = (LinearLayout) view.findViewById(R.id.travel_book_container);
		myTripContainer = (LinearLayout) view.findViewById(R.id.my_trip_container);
		
		mytripLayout = ViewHolder.get(view, R.id.my_trip_title);
		mytripLayout.setOnClickListener(this);
		cityTripLayout = ViewHolder.get(view, R.id.city_trip_title);
		cityTripLayout.setOnClickListener(this);
		
		travelBookLayout = ViewHolder.get(view, R.id.travel_book_title);
		travelBookLayout.setOnClickListener(this);
		// The travel book card is shown only for a non-null bean; otherwise travelBookContainer
		// keeps its layout visibility.
		if (newTravelBookBean != null) {
			travelBookContainer.setVisibility(View.VISIBLE);
			TextView textview_like = (TextView) ViewHolder.get(travelBookView,
					R.id.textview_like);
			TextView textview_read = (TextView) ViewHolder.get(travelBookView,
					R.id.textview_read);
			// Like and read counts are shown as plain decimal strings.
			textview_like.setText(newTravelBookBean.m_nLikeNumber + ""); 
			textview_read.setText(newTravelBookBean.m_nReadNumber + ""); 
			TextView title = (TextView) ViewHolder.get(travelBookView,
					R.id.textview_title);
			TextView content = (TextView) ViewHolder
					.get(travelBookView, R.id.textview_content);
			ImageView imgView = (ImageView) ViewHolder.get(travelBookView,
					R.id.img);
			TextView distanceTv = (TextView) ViewHolder.get(travelBookView,
					R.id.textview_distance);
			title.setText(newTravelBookBean.m_strTitle);
			TextView time = (TextView) ViewHolder.get(travelBookView,
					R.id.textview_time);

			time.setText(Tools.getShowTimeString(mContext,
					newTravelBookBean.m_lDateTime));
			content.setMaxLines(2);
			content.setText(newTravelBookBean.m_strSummary.trim());
			// Travel book cards show no distance, unlike the trip card below.
			distanceTv.setVisibility(View.GONE);
			RatingBar footprint_rating = (RatingBar) ViewHolder.get(
					travelBookView, R.id.footprint_rating);
			footprint_rating.setRating(newTravelBookBean.m_fRank);
			bitmap = Tools.getZipPicByPackageId(newTravelBookBean.m_nPicId,
					newTravelBookBean.m_nPackageId, (int) mContext.getResources()
							.getDisplayMetrics().density);
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			}
			
			// Opens TbWebViewActivity with the whole bean under "travelbook".
			travelBookView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, TbWebViewActivity.class);
					intent.putExtra("travelbook", newTravelBookBean);
					mContext.startActivity(intent);
				}
			});
		}
		
		if (newTripBean != null) {
			myTripContainer.setVisibility(View.VISIBLE);
			TextView title = (TextView) ViewHolder.get(myTripView, R.id.textview_title);
			TextView content = (TextView) ViewHolder
					.get(myTripView, R.id.textview_content);
			ImageView imgView = (ImageView) ViewHolder.get(myTripView, R.id.img);
			TextView distanceTv = (TextView) ViewHolder.get(myTripView,
					R.id.textview_distance);
			TextView like = (TextView) ViewHolder.get(myTripView, R.id.textview_like);
			TextView read = (TextView) ViewHolder.get(myTripView, R.id.textview_read);
			TextView avis = (TextView) ViewHolder.get(myTripView, R.id.textview_avis);
			avis.setText(newTripBean.m_nReviewNumber
					+ mContext.getString(R.string.sAvis));
			like.setText(newTripBean.m_nLikeNumber + "");
			read.setText(newTripBean.m_nReadNumber + "");
			title.setText(newTripBean.m_strTitle);
			content.setText(newTripBean.m_strSummary.trim());
			// Distance from the recommended trip's point to the center captured in onCreate.
			String disStr = SearchLogic.getInstance().getDis(newTripBean.m_fPtX, newTripBean.m_fPtY, centerx, centery);
			distanceTv.setText(disStr);
			bitmap = Tools.getZipPicByPackageId(newTripBean.m_lPicId,
					newTripBean.m_nPackageId, (int) mContext.getResources()
							.getDisplayMetrics().density);
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
			}
			// Opens another TripOtherInfoActivity for the recommended trip; that instance repeats
			// the whole load for its own POIs.
			myTripView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, TripOtherInfoActivity.class);
					intent.putExtra("NewTripBean", newTripBean);
					mContext.startActivity(intent);
				}
			});
		}

		shoppingLayout = ViewHolder.get(view, R.id.shopping_title);
		shoppingLayout.setOnClickListener(this);
		
		// Shopping slots live in the same inflated view, so they are filled before the view is
		// attached to bottomContainer.
		loadShoppingView(view);
		bottomContainer.addView(view);
	}
	
	/**
	 * Shows up to three shopping entries from bottomDetailInfobean in fixed slots; each tap passes
	 * a one-element list holding only the tapped entry.
	 */
	private void loadShoppingView(View view) {
		View shoppingContainer = ViewHolder.get(view, R.id.shopping_container);
		ShoppingBean[] shoppingBeans = bottomDetailInfobean.m_shoppingBeans;
		View shoppingItem1 = view.findViewById(R.id.shopping_item_one);
		View shoppingItem2 = view.findViewById(R.id.shopping_item_two);
		View shoppingItem3 = view.findViewById(R.id.shopping_item_three);
		if(shoppingBeans != null && shoppingBeans.length > 0) {
			shoppingContainer.setVisibility(View.VISIBLE);
			ShoppingBean bean = null;
			int len = shoppingBeans.length;
			// Slot visibility follows the count: 5 entries clamp len to 3 and show all slots,
			// while 2 entries show slots one and two and hide three.
			if(len >= 3) {
				len = 3;
				shoppingItem1.setVisibility(View.VISIBLE);
				shoppingItem2.setVisibility(View.VISIBLE);
				shoppingItem3.setVisibility(View.VISIBLE);
			} else if (len == 0) {
				shoppingItem1.setVisibility(View.GONE);
				shoppingItem2.setVisibility(View.GONE);
				shoppingItem3.setVisibility(View.GONE);
			} else if (len == 1) {
				shoppingItem1.setVisibility(View.VISIBLE);
				shoppingItem2.setVisibility(View.GONE);
				shoppingItem3.setVisibility(View.GONE);
			} else if (len == 2) {
				shoppingItem1.setVisibility(View.VISIBLE);
				shoppingItem2.setVisibility(View.VISIBLE);
				shoppingItem3.setVisibility(View.GONE);
			}

			for(int i=0; i<len; i++) {
				bean = shoppingBeans[i];
				final ShoppingBean currentBean = bean;
				// A list holding only this entry, captured with currentBean by both listeners
				// below so a tap never refers to another loop iteration.
				final List<ShoppingBean> mList = new LinkedList<ShoppingBean>();
				mList.add(bean);
				View tourView = null;
				// Loop index i maps to slot i+1; len is at most 3, so tourView is always one of
				// the three slots.
				if(i == 0) {
					tourView = shoppingItem1;
				} else if(i == 1) {
					tourView = shoppingItem2;
				} else if(i == 2) {
					tourView = shoppingItem3;
				}

				ImageView imageView = (ImageView) ViewHolder.get(tourView, R.id.img);
				View time = ViewHolder.get(tourView, R.id.textview_time);
				time.setVisibility(View.GONE);
				TextView name = (TextView) ViewHolder.get(tourView, R.id.textview_title);
				RatingBar score = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				TextView coupon = (TextView) ViewHolder.get(tourView, R.id.percentage);
				TextView content = (TextView) ViewHolder.get(tourView, R.id.textview_content);
				TextView distance = (TextView) ViewHolder.get(tourView, R.id.textview_distance);
				TextView avisNum = (TextView) ViewHolder.get(tourView, R.id.textview_avis);

				TextView price_textView = (TextView) ViewHolder.get(tourView, R.id.textview_price);

				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);

				textview_like.setText(bean.m_nLikeNumber + "");
				textview_read.setText(bean.m_nReadNumber + "");

				View shopInfoLayout = ViewHolder.get(tourView, R.id.layout_fooptprint_info);
				score.setRating(bean.m_fRank);
				avisNum.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
				name.setText(bean.m_strTitle);
				// Windows line breaks become spaces so the summary flows as one paragraph.
				content.setText(bean.m_strSummary.replace("\r\n", " "));
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				distance.setText(disStr);
				// Otherwise the badge shows the difference from 100 as a reduction, for example
				// m_nCoupon 75 gives "-25%".
				if(bean.m_nCoupon == 100) { // no coupon
					coupon.setVisibility(View.GONE);
				} else {
					coupon.setVisibility(View.VISIBLE);
					coupon.setText("-"+(100-bean.m_nCoupon)+"%");
				}
				// A non-zero picture id tries the package image and falls back to z_100; a zero id
				// uses the POI type icon from getPoiTypeImgId, or z_poi_image when that lookup
				// returns 0.
				if(bean.m_nPicId != 0) {
					Bitmap bitmap = Tools.getZipPicByPackageId(
							bean.m_nPicId,
							bean.m_nPackageId, (int) mContext.getResources()
									.getDisplayMetrics().density);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.z_100);
					}
				} else {
					int resId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType, mContext.getPackageName(), 1);
					if(resId != 0) {
						imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
					} else {
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
					}
				}

				// Image taps go to clickItemIntentLogic and info taps to clickItemShowFullPoiInfo,
				// both with the converted list and item and the same trailing arguments 1 and -1.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().coupon2InfoBarList(mList), PoiLogic.getInstance().coupon2InfoBar(currentBean), 1, -1);
					}
				});
				shopInfoLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().coupon2InfoBarList(mList), PoiLogic.getInstance().coupon2InfoBar(currentBean), 1, -1 );
					}
				});
			}
		}
	}
	
	/**
	 * Looks up the fixed header views and fills them from newTripBean; everything that depends on
	 * the detail lookups is built later in fillView.
	 */
	private void initView() {
		backBtn = findViewById(R.id.back_btn);
		mapBtn = findViewById(R.id.map_btn);
		titleTv = (TextView) findViewById(R.id.title);
		// Title comes straight from the trip passed in, so it shows before any lookup finishes.
		titleTv.setText(newTripBean.m_strTitle);
		nearbyTitle = (TextView) findViewById(R.id.nearby_title);
		
		listView = (ListView) findViewById(R.id.listView);

		backBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		findViewById(R.id.route_plan).setOnClickListener(this);
        
		bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
		// The information block appears only for a non-empty summary, and its telephone row is
		// hidden for trips.
		if (!TextUtils.isEmpty(newTripBean.m_strSummary)) {
			View informationLayout = findViewById(R.id.information_layout);
			informationLayout.setVisibility(View.VISIBLE);
			View infoDesc = findViewById(R.id.ll_information_desc);
			infoDesc.setVisibility(View.VISIBLE);
			TextView detailDesc = (TextView) findViewById(R.id.information_desc);
			detailDesc.setOnClickListener(this);
			detailDesc.setText(newTripBean.m_strSummary.trim());
			findViewById(R.id.tel).setVisibility(View.GONE);
		}
		// This listener is set even without a summary; onClick opens InformationActivity only once
		// topDetailInfoBean is available.
		findViewById(R.id.information_desc_layout).setOnClickListener(this);
		
		TextView descTv = (TextView) getLayoutInflater().inflate(R.layout.trip_desc_text, null);
		// When the trip has content, tapping this text opens TripInfoContentActivity with the trip
		// title and full content.
		if (!TextUtils.isEmpty(newTripBean.m_strContent)) {
			descTv.setText(newTripBean.m_strContent);
			descTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TripOtherInfoActivity.this, TripInfoContentActivity.class);
					intent.putExtra("title", newTripBean.m_strTitle);
					intent.putExtra("content", newTripBean.m_strContent);
					startActivity(intent);
				}
			});
		}
		
		mAdapter = new TripOtherInfoListAdapter(this, mList);
		mAdapter.setOnClickViewListener(new ClickViewListener() {
			@Override
			public void onClick(int position, int id) {
				
			}
			
		});
		listView.setAdapter(mAdapter);
		// The horizontal photo strip is configured with an adapter given null data and then
		// hidden.
		RecShowNativePicAdapter poiInfoPhotoAdapter = new RecShowNativePicAdapter(mContext, null, null);
		LinearLayoutManager  layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		RecyclerView recyclerViewPhoto = (RecyclerView)findViewById(R.id.recyclerview_info_photo);
		recyclerViewPhoto.setLayoutManager(layoutManager);
		recyclerViewPhoto.setAdapter(poiInfoPhotoAdapter);
		recyclerViewPhoto.setHasFixedSize(true);
		recyclerViewPhoto.setVisibility(View.GONE);
	}
	
	/**
	 * Posts one runnable to CommonApplication.zorroHandler that produces the nearby title and the
	 * trip's POI list, returning both to mHandler by message. An empty or null POI array sends no
	 * LOAD_DATA, so the page then keeps only the header.
	 */
	private void initData() {
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				String centerName = CTopWnd.GetSearchCenterName();
				// formateString inserts the center name into the sSearchAroundxxx template.
				String str = Tools.formateString(R.string.sSearchAroundxxx, centerName);
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, str));
				
				TripPoiInfoBean[] tripInfos = CTopWnd.GetTourPoiDescByIds(newTripBean.m_nPoiIds);
				if(tripInfos != null && tripInfos.length > 0)
				{
					// Wrapped in an ArrayList because Arrays.asList alone returns a fixed-size
					// list backed by the array.
					mList = new ArrayList<TripPoiInfoBean>(Arrays.asList(tripInfos));
					mHandler.sendEmptyMessage(LOAD_DATA);
				}
			}
		});
	}
	
	/**
	 * Makes the first trip POI the subject of every detail section, copying its name, point, id,
	 * type, icon and picture into infoItem. The two detail lookups then run in one posted
	 * runnable.
	 */
	public void getDetailInfo() {
		TripPoiInfoBean tripInfoBean = mList.get(0);
		infoItem = new InfoBarItem();
		infoItem.m_strResultText = tripInfoBean.name;
		infoItem.m_fx = tripInfoBean.pointx;
		infoItem.m_fy = tripInfoBean.pointy;
		infoItem.m_nPoiId = tripInfoBean.m_PoiId;
		infoItem.m_OrigPoitype = tripInfoBean.m_OrigPoitype;
		infoItem.m_strSimpleName=tripInfoBean.name;
		infoItem.m_iconName=tripInfoBean.m_iconName;
		infoItem.m_nSmallPicId=tripInfoBean.m_lPicId;
		
		// The false lookup runs before the true one and FILL_VIEW is sent only after both, so
		// fillView sees both fields assigned even when a lookup returned null.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				bottomDetailInfobean = CTopWnd.GetPoiDetailById(false,
						infoItem.m_nPoiId,(float)infoItem.m_fx,(float)infoItem.m_fy, 0, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, 0);
				topDetailInfoBean = CTopWnd.GetPoiDetailById(true,
						infoItem.m_nPoiId, (float)infoItem.m_fx, (float)infoItem.m_fy, 0, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, 0);
				mHanler.sendEmptyMessage(FILL_VIEW);
			}
		});

	}

	/**
	 * Call order sets section order in bottomContainer: recommendations, then trip and shopping,
	 * then play, restaurants, hotels and attractions, then nearby partners.
	 */
	public void fillView() {
		addRecommendationView();
		addTripView();
		loadPlayResView();
	}

	/**
	 * Dispatches taps on the header and on section headers by view id; the infoItem-based cases
	 * belong to views that exist only after getDetailInfo has filled infoItem.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.text_layout:
			// Opens ImageTextActivity in text mode for the current POI.
			Intent it = new Intent();
			it.setClass(mContext, ImageTextActivity.class);
			it.putExtra("isClickText", true);
			it.putExtra("isPoi", true);
			it.putExtra("poiType", infoItem.m_OrigPoitype);
			it.putExtra("poiId", infoItem.m_nPoiId);
			mContext.startActivity(it);
			break;
		// Overwrites the description and package id of topDetailInfoBean with the trip's own, so
		// InformationActivity shows the trip text; the change stays on the shared bean and travels
		// with it in later extras.
		case R.id.information_desc:
		case R.id.information_desc_layout:
			if (topDetailInfoBean != null) {
				topDetailInfoBean.m_strDescription = newTripBean.m_strContent;
				topDetailInfoBean.m_nPackageId = newTripBean.m_nPackageId;
				Intent intent = new Intent(mContext, InformationActivity.class);
				intent.putExtra("PoiDetail", topDetailInfoBean);
				intent.putExtra("title", newTripBean.m_strTitle);
				intent.putExtra("isTripPoi", true);
				intent.putExtra("infoItem", infoItem);
				mContext.startActivity(intent);
			}
			break;
		case R.id.route_plan:
			// The loading dialog is shown before posting and dismissed at the end of the runnable,
			// after startActivity is called.
			DialogShowLogic.showDialog(this, getResources().getString(R.string.sLoading),false);
			CommonApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					Intent mapintent;
					// The driver setting chooses DriverMapMainActivity over MapActivity.
					if (SettingUtil.getInstance().isDriverUI())
						mapintent = new Intent(TripOtherInfoActivity.this, DriverMapMainActivity.class);
					else
						mapintent = new Intent(TripOtherInfoActivity.this, MapActivity.class);
					// A trip with its own PNG map enables that map by trip id and sets
					// isSwthToSubway true; otherwise the trip's POIs are drawn on the normal map
					// and the flag is false.
					if(newTripBean.m_bHasPNGmap) {
						CTopWnd.EnableOtherMap(newTripBean.m_lTripId);
						mapintent.putExtra("isSwthToSubway", true);
					} else {
						CTopWnd.ShowTripOnMap(newTripBean.m_nPoiIds);
						mapintent.putExtra("isSwthToSubway", false);
					}
		    		
		    		mapintent.putExtra("showRoute",true);
		    		mapintent.setAction("my_trip");
					startActivity(mapintent);
					DialogShowLogic.dimissDialog();
				}
			});
			break;
		// Unlike route_plan, this always draws the POIs on the normal map and sends neither a
		// loading dialog nor isSwthToSubway.
		case R.id.map_btn:
			CommonApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					CTopWnd.ShowTripOnMap(newTripBean.m_nPoiIds);
		    		Intent intent;
		    		if (SettingUtil.getInstance().isDriverUI())
		    			intent = new Intent(TripOtherInfoActivity.this, DriverMapMainActivity.class);
		    		else
		    			intent = new Intent(TripOtherInfoActivity.this, MapActivity.class);
					intent.setAction("my_trip");
					intent.putExtra("showRoute",true);
					TripOtherInfoActivity.this.startActivity(intent);
				}
			});
			break;
		case R.id.travel_book_title:
			mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
			break;
		case R.id.city_trip_title:
			// currentItem selects the tab of TripFragmentActivity: 1 for city trips here, 0 for my
			// trips below.
			Intent cityTrip = new Intent(mContext, TripFragmentActivity.class);
			cityTrip.putExtra("currentItem", 1);
			mContext.startActivity(cityTrip);
			break;
		case R.id.my_trip_title:
			Intent tripIntent = new Intent(mContext, TripFragmentActivity.class);
			tripIntent.putExtra("currentItem", 0);
			mContext.startActivity(tripIntent);
			break;
		case R.id.tourist_attractions_title:
			mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
			break;
		case R.id.entertainments_title:
			// Same screen as tourist_attractions_title, opened on tab 1 instead of its default.
			Intent playIntent = new Intent(mContext, AttractionFragmentActivity.class);
			playIntent.putExtra("currentItem", 1);
			mContext.startActivity(playIntent);
			break;
		case R.id.shopping_title:
			mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
			break;
		case R.id.restaurants_title:
			mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
			break;
		case R.id.hotels_title:
			mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
			break;
		// The header and the score layout open the same RecommendationsActivity screen as each
		// recommendation card.
		case R.id.ll_recommend_top_view:
		case R.id.rec_score_layout:
			Intent recomdIntent = new Intent(mContext,RecommendationsActivity.class);
			recomdIntent.putExtra("poiId", infoItem.m_nPoiId);
			recomdIntent.putExtra("isPoi", true);
			recomdIntent.putExtra("title", infoItem.m_strSimpleName);
			recomdIntent.putExtra("poiDetailBean", topDetailInfoBean);
			recomdIntent.putExtra("poiType", infoItem.m_OrigPoitype);
			mContext.startActivity(recomdIntent);
			break;
		case R.id.rank_layout:
			// Like text_layout but with isShowSoft false and without setting the class through a
			// separate intent variable name.
			Intent rankIntent = new Intent();
			rankIntent.setClass(mContext, ImageTextActivity.class);
			rankIntent.putExtra("isClickText", true);
			rankIntent.putExtra("isShowSoft", false);
			rankIntent.putExtra("poiId", infoItem.m_nPoiId);
			rankIntent.putExtra("isPoi", true);
			rankIntent.putExtra("poiType", infoItem.m_OrigPoitype);
			mContext.startActivity(rankIntent);
			break;
		case R.id.photo_layout:
			Intent albumIntent2 = new Intent(mContext, LocalImageListActivity.class);
			// The static Bimp flag is set before launching so the image list sees it on start;
			// requestCode travels only as an intent extra.
			Bimp.isNewImageTextView=true;
			albumIntent2.putExtra("poiId", infoItem.m_nPoiId);
			albumIntent2.putExtra("isPoi", true);
			albumIntent2.putExtra("poiType", infoItem.m_OrigPoitype);
			albumIntent2.putExtra("requestCode", 207);
			mContext.startActivity(albumIntent2);
			break;
		}
	}
	
	/**
	 * Fills the play, restaurant, hotel and attraction blocks of one inflated layout from
	 * bottomDetailInfobean, appends it to bottomContainer, then adds the nearby partners section
	 * after it.
	 */
	private void loadPlayResView(){
		final TicketBean[] playBean = bottomDetailInfobean.m_playBeans;
		View view = inflater.inflate(R.layout.poi_play_layout, null);
		playLayout = ViewHolder.get(view, R.id.entertainments_title);
		playLayout.setOnClickListener(this);
		playItem1 = ViewHolder.get(view, R.id.play_item1);
		playItem2 = ViewHolder.get(view, R.id.play_item2);
		playItem3 = ViewHolder.get(view, R.id.play_item3);
		playContainer = (LinearLayout) ViewHolder.get(view, R.id.play_container);
		if(playBean != null && playBean.length > 0) {
			// Copies every play entry, not only the three shown, so a tap hands SearchLogic the
			// full list.
			List<TicketBean> playBeans = new LinkedList<TicketBean>();
			for(int i=0; i<playBean.length; i++) {
				playBeans.add(playBean[i]);
			}
			
			playContainer.setVisibility(View.VISIBLE);
			int len = playBean.length;
			// Same clamp as the shopping block: 4 entries show three slots, 1 entry shows only the
			// first.
			if(len >= 3) {
				len = 3;
				playItem1.setVisibility(View.VISIBLE);
				playItem2.setVisibility(View.VISIBLE);
				playItem3.setVisibility(View.VISIBLE);
			} else if(len == 0) {
				playItem1.setVisibility(View.GONE);
				playItem2.setVisibility(View.GONE);
				playItem3.setVisibility(View.GONE);
			} else if(len == 1) {
				playItem1.setVisibility(View.VISIBLE);
				playItem2.setVisibility(View.GONE);
				playItem3.setVisibility(View.GONE);
			} else if(len == 2) {
				playItem1.setVisibility(View.VISIBLE);
				playItem2.setVisibility(View.VISIBLE);
				playItem3.setVisibility(View.GONE);
			}
			for(int i=0; i<len; i++) {
				TicketBean bean = playBean[i];
				View tourView = null;
				if(i == 0) {
					tourView = playItem1;
				} else if(i == 1) {
					tourView = playItem2;
				} else if(i == 2) {
					tourView = playItem3;
				}
				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);
				TextView textview_avis = (TextView) ViewHolder.get(tourView, R.id.textview_avis);
				textview_avis.setText(bean.m_nReviewNumber
						+ mContext.getString(R.string.sAvis));
				textview_like.setText(bean.m_nLikeNumber + "");
				textview_read.setText(bean.m_nReadNumber + "");

				TextView tourName = (TextView) ViewHolder.get(tourView, R.id.textview_title);
				TextView tourPrice = (TextView) ViewHolder.get(tourView, R.id.price);
				RatingBar tourRating = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				TextView tourCoupon = (TextView) ViewHolder.get(tourView, R.id.percentage);
				TextView tourContent = (TextView) ViewHolder.get(tourView, R.id.textview_content);
				TextView tourDistance = (TextView)ViewHolder.get(tourView, R.id.textview_distance);
				
				ImageView imgView = (ImageView) ViewHolder.get(tourView, R.id.img);
				// Summaries are limited to two lines.
				tourContent.setMaxLines(2);
				tourName.setText(bean.m_strTitle);
				// Tools.setPrice writes the price together with its unit into the view.
				Tools.setPrice(mContext, tourPrice, bean.m_nPrice, bean.m_nUnit);
				tourRating.setRating(bean.m_fRank);
				if(bean.m_nCoupon == 100) { // no coupon
					tourCoupon.setVisibility(View.GONE);
				}
				// For a discounted ticket, m_nCoupon 90 gives "-10%".
				tourCoupon.setText("-"+(100-bean.m_nCoupon)+"%");
				tourContent.setText(bean.m_strSummary.replace("\r\n", " "));
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				tourDistance.setText(disStr);
				bitmap = Tools.getZipPicByPackageId(bean.m_nPicId, bean.m_nPackageId, (int) mContext.getResources()
										.getDisplayMetrics().density);
				if (bitmap != null) {
					imgView.setImageBitmap(bitmap);
				}
				
				// Captured so each listener converts its own ticket; the one-element mList here is
				// not used by these listeners.
				final TicketBean currentBean = bean;
				final List<TicketBean> mList = new LinkedList<TicketBean>();
				mList.add(bean);
				View resIcon = ViewHolder.get(tourView, R.id.img);
				View resText =  ViewHolder.get(tourView, R.id.ll_ticket_info);
				resIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The image tap passes the full playBeans list with a fresh
						// FilterConditionBean plus this ticket as the selected item.
						SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().ticket2InfoBarList(playBeans, new FilterConditionBean()), PoiLogic.getInstance().ticket2InfoBar(currentBean, new FilterConditionBean()), 1, -1);
					}
				});
				resText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().ticket2InfoBarList(playBeans, new FilterConditionBean()), PoiLogic.getInstance().ticket2InfoBar(currentBean, null), 1, -1);
					}
				});
				
			}
		}
		
		
		// Restaurants come from the m_reataurantBeans array of the same detail bean.
		RestaurantBean[] restaurantBeans = bottomDetailInfobean.m_reataurantBeans;
		resturantContanier = (LinearLayout) view.findViewById(R.id.restaurants_container);
		restaurantLayout = ViewHolder.get(view, R.id.restaurants_title);
		restaurantLayout.setOnClickListener(this);
		hotelsLayout=ViewHolder.get(view, R.id.hotels_title);
		hotelsLayout.setOnClickListener(this);
		// Hotel slots are in this same inflated view and are filled before the restaurant block.
		loadHotelView(view);
		
		resItem1 = ViewHolder.get(view, R.id.restaurant_item1);
		resItem2 = ViewHolder.get(view, R.id.restaurant_item2);
		resItem3 = ViewHolder.get(view, R.id.restaurant_item3);
		if(restaurantBeans != null && restaurantBeans.length > 0) {
			// Full restaurant list for the tap handlers, independent of the three shown slots.
			List<RestaurantBean> restaurantBeanList = new LinkedList<RestaurantBean>();
			for(int i=0; i<restaurantBeans.length; i++) {
				restaurantBeanList.add(restaurantBeans[i]);
			}
			resturantContanier.setVisibility(View.VISIBLE);
			int len = restaurantBeans.length;
			if(len >= 3) {
				len = 3;
				resItem1.setVisibility(View.VISIBLE);
				resItem2.setVisibility(View.VISIBLE);
				resItem3.setVisibility(View.VISIBLE);
			} else if(len == 0) {
				resItem1.setVisibility(View.GONE);
				resItem2.setVisibility(View.GONE);
				resItem3.setVisibility(View.GONE);
			} else if(len == 1) {
				resItem1.setVisibility(View.VISIBLE);
				resItem2.setVisibility(View.GONE);
				resItem3.setVisibility(View.GONE);
			} else if(len == 2) {
				resItem1.setVisibility(View.VISIBLE);
				resItem2.setVisibility(View.VISIBLE);
				resItem3.setVisibility(View.GONE);
			}
			// Each restaurant fills slot i+1 with counts, price, rating, discount badge, summary,
			// distance and image, the same way as the play block.
			for(int i=0; i<len; i++) {
				RestaurantBean bean = restaurantBeans[i];
				final RestaurantBean currentBean = bean;
				
				View tourView = null;
				if(i == 0) {
					tourView = resItem1;
				} else if(i == 1) {
					tourView = resItem2;
				} else if(i == 2) {
					tourView = resItem3;
				}
				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);
				TextView textview_avis = (TextView) ViewHolder.get(tourView, R.id.textview_avis);
				textview_avis.setText(bean.m_nReviewNumber
						+ mContext.getString(R.string.sAvis));
				textview_like.setText(bean.m_nLikeNumber + "");
				textview_read.setText(bean.m_nReadNumber + "");
				
				TextView tourName = (TextView) ViewHolder.get(tourView, R.id.textview_title);
				TextView tourPrice = (TextView) ViewHolder.get(tourView, R.id.price);
				RatingBar tourRating = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				TextView tourCoupon = (TextView) ViewHolder.get(tourView, R.id.percentage);
				TextView tourContent = (TextView) ViewHolder.get(tourView, R.id.textview_content);
				TextView tourDistance = (TextView)ViewHolder.get(tourView, R.id.textview_distance);
				
				ImageView imgView = (ImageView) ViewHolder.get(tourView, R.id.img);
				
				tourName.setText(bean.m_strTitle);
				Tools.setPrice(mContext, tourPrice, bean.m_nPrice, bean.m_nUnit);
				tourRating.setRating(bean.m_fRank);
				if(bean.m_nCoupon == 100) { // no coupon
					tourCoupon.setVisibility(View.GONE);
				}
				tourCoupon.setText("-"+(100-bean.m_nCoupon)+"%");
				tourContent.setText(bean.m_strSummary.replace("\r\n", " "));
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				tourDistance.setText(disStr);
				bitmap = Tools.getZipPicByPackageId(bean.m_nPicId, bean.m_nPackageId, (int) mContext.getResources()
										.getDisplayMetrics().density);
				if (bitmap != null) {
					imgView.setImageBitmap(bitmap);
				}
				
				final List<RestaurantBean> mList = new LinkedList<RestaurantBean>();
				mList.add(bean);
				View resIcon = ViewHolder.get(tourView, R.id.img);
				View resText =  ViewHolder.get(tourView, R.id.layout_fooptprint_info);
				resIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tap passes the whole restaurant list converted by
						// restauran2InfoBarList plus this restaurant.
						SearchLogic.getInstance().clickItemIntentLogic(TripOtherInfoActivity.this, PoiLogic.getInstance().restauran2InfoBarList(restaurantBeanList, new FilterConditionBean()), PoiLogic.getInstance().restauran2InfoBar(currentBean, new FilterConditionBean()), 1, -1);
					}
				});
				resText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo(TripOtherInfoActivity.this, PoiLogic.getInstance().restauran2InfoBarList(restaurantBeanList, new FilterConditionBean()), PoiLogic.getInstance().restauran2InfoBar(currentBean, new FilterConditionBean()), 1, -1);
					}
				});
				
			}
		}
		// Attractions come from m_attractionBeans of the same detail bean and reuse the ticket
		// conversions.
		TicketBean[] ticketBean = bottomDetailInfobean.m_attractionBeans;
		attractionsContainer = (LinearLayout) view.findViewById(R.id.tourist_attractions_container);
		touristLayout = ViewHolder.get(view, R.id.tourist_attractions_title);
		touristLayout.setOnClickListener(this);
		tourItem1 = ViewHolder.get(view, R.id.tourist_attractions_item1);
		tourItem2 = ViewHolder.get(view, R.id.tourist_attractions_item2);
		tourItem3 = ViewHolder.get(view, R.id.tourist_attractions_item3);
		if(ticketBean != null && ticketBean.length > 0) {
			List<TicketBean> ticketBeans = new LinkedList<TicketBean>();
			for(int i=0; i<ticketBean.length; i++) {
				ticketBeans.add(ticketBean[i]);
			}
			attractionsContainer.setVisibility(View.VISIBLE);
			int len = ticketBean.length;
			if(len >= 3) {
				len = 3;
				tourItem1.setVisibility(View.VISIBLE);
				tourItem2.setVisibility(View.VISIBLE);
				tourItem3.setVisibility(View.VISIBLE);
			} else if(len == 0) {
				tourItem1.setVisibility(View.GONE);
				tourItem2.setVisibility(View.GONE);
				tourItem3.setVisibility(View.GONE);
			} else if(len == 1) {
				tourItem1.setVisibility(View.VISIBLE);
				tourItem2.setVisibility(View.GONE);
				tourItem3.setVisibility(View.GONE);
			} else if(len == 2) {
				tourItem1.setVisibility(View.VISIBLE);
				tourItem2.setVisibility(View.VISIBLE);
				tourItem3.setVisibility(View.GONE);
			}
			for(int i=0; i<len; i++) {
				TicketBean bean = ticketBean[i];
				View tourView = null;
				if(i == 0) {
					tourView = tourItem1;
				} else if(i == 1) {
					tourView = tourItem2;
				} else if(i == 2) {
					tourView = tourItem3;
				}
				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);
				TextView textview_avis = (TextView) ViewHolder.get(tourView, R.id.textview_avis);
				textview_avis.setText(bean.m_nReviewNumber
						+ mContext.getString(R.string.sAvis));
				textview_like.setText(bean.m_nLikeNumber + "");
				textview_read.setText(bean.m_nReadNumber + "");
				
				ImageView tourImg = (ImageView) ViewHolder.get(tourView, R.id.img);
				View rightView = ViewHolder.get(tourView, R.id.layout_fooptprint_info);
				TextView tourName = (TextView) ViewHolder.get(tourView, R.id.textview_title);
				TextView tourPrice = (TextView) ViewHolder.get(tourView, R.id.price);
				RatingBar tourRating = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				TextView tourCoupon = (TextView) ViewHolder.get(tourView, R.id.percentage);
				// The badge is forced visible first so only the check below decides whether it is
				// hidden.
				tourCoupon.setVisibility(View.VISIBLE);
				View time = ViewHolder.get(tourView, R.id.textview_time);
				// Attraction cards show no time row.
				time.setVisibility(View.GONE);
				TextView tourContent = (TextView) ViewHolder.get(tourView, R.id.textview_content);
				TextView tourDistance = (TextView)ViewHolder.get(tourView, R.id.textview_distance);
				ImageView imgView = (ImageView) ViewHolder.get(tourView, R.id.img);
				tourContent.setMaxLines(2);
				tourName.setText(bean.m_strTitle);
				Tools.setPrice(mContext, tourPrice, bean.m_nPrice, bean.m_nUnit);
				tourRating.setRating(bean.m_fRank);
				if(bean.m_nCoupon == 100) { // no coupon
					tourCoupon.setVisibility(View.GONE);
				}
				tourCoupon.setText("-"+(100-bean.m_nCoupon)+"%");
				tourContent.setText(bean.m_strSummary.replace("\r\n", " "));
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				tourDistance.setText(disStr);
				bitmap = Tools.getZipPicByPackageId(bean.m_nPicId, bean.m_nPackageId, (int) mContext.getResources()
										.getDisplayMetrics().density);
				if (bitmap != null) {
					imgView.setImageBitmap(bitmap);
				}
				
				final List<TicketBean> mList = new LinkedList<TicketBean>();
				final TicketBean currentBean = bean;
				mList.add(bean);
				// The info area opens the full POI view and the image goes through
				// clickItemIntentLogic, both with the full attraction list.
				rightView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().ticket2InfoBarList(ticketBeans,new FilterConditionBean()), PoiLogic.getInstance().ticket2InfoBar(currentBean,new FilterConditionBean()), 1, -1);
					}
				});
				tourImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().ticket2InfoBarList(ticketBeans, new FilterConditionBean()), PoiLogic.getInstance().ticket2InfoBar(currentBean, new FilterConditionBean()), 1, -1);
					}
				});
			
			}
		}
		// Attached only after all four blocks are filled; the nearby section then follows it.
		bottomContainer.addView(view);
		loadPlaceNearbyView(true);
	}
	
	
	
	/**
	 * Shows up to three hotels from bottomDetailInfobean with star class, price, rating and
	 * discount; like shopping, each tap passes a one-element list with only the tapped hotel.
	 */
	private void loadHotelView(View view) {
		View hotelContainer = ViewHolder
				.get(view, R.id.hotel_container);
		HotelBean[] hotelBeans = bottomDetailInfobean.m_hotelBeans;
		View hotelItem1 = view.findViewById(R.id.hotel_item_one);
		View hotelItem2 = view.findViewById(R.id.hotel_item_two);
		View hotelItem3 = view.findViewById(R.id.hotel_item_three);
		if(hotelBeans != null && hotelBeans.length > 0) {
			hotelContainer.setVisibility(View.VISIBLE);
			HotelBean bean = null;
			int len = hotelBeans.length;
			if(len >= 3) {
				len = 3;
				hotelItem1.setVisibility(View.VISIBLE);
				hotelItem2.setVisibility(View.VISIBLE);
				hotelItem3.setVisibility(View.VISIBLE);
			} else if (len == 0) {
				hotelItem1.setVisibility(View.GONE);
				hotelItem2.setVisibility(View.GONE);
				hotelItem3.setVisibility(View.GONE);
			} else if (len == 1) {
				hotelItem1.setVisibility(View.VISIBLE);
				hotelItem2.setVisibility(View.GONE);
				hotelItem3.setVisibility(View.GONE);
			} else if (len == 2) {
				hotelItem1.setVisibility(View.VISIBLE);
				hotelItem2.setVisibility(View.VISIBLE);
				hotelItem3.setVisibility(View.GONE);
			}
			
			for(int i=0; i<len; i++) {
				bean = hotelBeans[i];
				final HotelBean currentBean = bean;
				final List<HotelBean> mList = new LinkedList<HotelBean>();
				mList.add(bean);
				View tourView = null;
				if(i == 0) {
					tourView = hotelItem1;
				} else if(i == 1) {
					tourView = hotelItem2;
				} else if(i == 2) {
					tourView = hotelItem3;
				}
				
				View time = ViewHolder.get(tourView, R.id.textview_time);
				time.setVisibility(View.GONE);
				ImageView imageView = (ImageView) ViewHolder.get(tourView, R.id.img);
				TextView name = (TextView) ViewHolder.get(tourView, R.id.textview_title);
				RatingBar score = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				TextView coupon = (TextView) ViewHolder.get(tourView, R.id.percentage);
				TextView content = (TextView) ViewHolder.get(tourView, R.id.textview_content);
				TextView distance = (TextView) ViewHolder.get(tourView, R.id.textview_distance);
				TextView avisNum = (TextView) ViewHolder.get(tourView, R.id.textview_avis);
				TextView price = (TextView) ViewHolder.get(tourView, R.id.price);
				// Price is forced visible for hotels before setPrice writes it.
				price.setVisibility(View.VISIBLE);
				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);
				
				View layout_star = ViewHolder.get(tourView, R.id.layout_star);
				TextView textview_owner = (TextView) ViewHolder.get(tourView, R.id.textview_owner); 
				ImageView imageview_star = (ImageView) ViewHolder.get(tourView, R.id.imageview_star);
				// The owner label is always hidden on hotel cards.
				textview_owner.setVisibility(View.GONE);
				// The star row appears only when the hotel has a star class.
				if(bean.m_bHasStar){
					layout_star.setVisibility(View.VISIBLE);
				
				int starId = bean.m_nStar;
				// Any value outside 1 to 5 is shown as 5 stars, for example 0 or 7 both become 5.
				if(starId<1||starId>5)
					starId=5;
				// Picks the drawable by name, for example 3 stars gives icon_star3_night;
				// getIdentifier returns 0 when no such drawable exists.
				imageview_star.setImageResource(mContext.getResources().getIdentifier("icon_star"+starId+"_night", "drawable", mContext.getPackageName()));
				
				
			}else{
				layout_star.setVisibility(View.GONE);
			}
				textview_like.setText(bean.m_nLikeNumber+"");
				textview_read.setText(bean.m_nReadNumber+"");
				
				Tools.setPrice(mContext, price, bean.m_nPrice, bean.m_nUnit);
				View shopInfoLayout = ViewHolder.get(tourView, R.id.layout_fooptprint_info);
				score.setRating(bean.m_fRank);
				avisNum.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
				name.setText(bean.m_strTitle);
				content.setText(bean.m_strSummary.replace("\r\n", " "));
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				distance.setText(disStr);
				if(bean.m_nCoupon == 100) { // no coupon
					coupon.setVisibility(View.GONE);
				} else {
					coupon.setVisibility(View.VISIBLE);
					coupon.setText("-"+(100-bean.m_nCoupon)+"%");
				}
				// Same image choice as shopping: package image or z_100 for a non-zero id,
				// otherwise the type icon or z_poi_image.
				if(bean.m_nPicId != 0) {
					Bitmap bitmap = Tools.getZipPicByPackageId(
							bean.m_nPicId,
							bean.m_nPackageId, (int) mContext.getResources()
									.getDisplayMetrics().density);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.z_100);
					}
				} else {
					int resId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType, mContext.getPackageName(), 1);
					if(resId != 0) {
						imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
					} else {
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
					}
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The hotel conversions get null in place of a FilterConditionBean.
						SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().hotel2InfoBarList(mList, null), PoiLogic.getInstance().hotel2InfoBar(currentBean, null), 1, -1);
						
					}
				});
				shopInfoLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().hotel2InfoBarList(mList, null), PoiLogic.getInstance().hotel2InfoBar(currentBean, null), 1, -1);
					}
				});
			}
		}
	
	
	}
	
	/**
	 * Builds the nearby section from topDetailInfoBean with up to five entries and a header that
	 * opens PlaceNearbyActivity. Only the title change depends on isPartener; every statement
	 * after it runs in both cases.
	 */
	private void loadPlaceNearbyView(boolean isPartener) {
		View placeNearbyView = inflater.inflate(R.layout.poi_place_nearby_layout, null);
		TextView nearbyText = (TextView) placeNearbyView.findViewById(R.id.nearby_text);
		if(isPartener)
			nearbyText.setText(mContext.getString(R.string.sPartnerNearby));
			place1 = ViewHolder.get(placeNearbyView, R.id.place_item1);
			place2 = ViewHolder.get(placeNearbyView, R.id.place_item2);
			place3 = ViewHolder.get(placeNearbyView, R.id.place_item3);
			place4 = ViewHolder.get(placeNearbyView, R.id.place_item4);
			place5 = ViewHolder.get(placeNearbyView, R.id.place_item5);
			PlaceNearbyBean[] placeNearbys;
			// A null topDetailInfoBean leaves no entries.
			// isPartener picks the partner array when true and the place array when false.
			if(topDetailInfoBean == null) {
				placeNearbys = null;
			} else if(isPartener) {
				placeNearbys = topDetailInfoBean.m_partnerNearbyBeans;
			} else {
				placeNearbys = topDetailInfoBean.m_placeNearbyBeans;
			}
			// A copy of all entries for the info tap, built even when fewer are displayed.
			final List<PlaceNearbyBean> placeNearbyBeans = new LinkedList<PlaceNearbyBean>(); 
			if(placeNearbys != null){
				for(int i=0; i<placeNearbys.length; i++) {
					 placeNearbyBeans.add(placeNearbys[i]);
				}
			}
			// Both branches cap at five: 7 entries give len 5, 2 give len 2, and a null array
			// leaves len 0.
			int len = 0;
			if(isPartener) {
				if(placeNearbys != null){
					len = placeNearbys.length >= 5?5:placeNearbys.length;
				}
			} else {
				if(placeNearbys != null){
					len = placeNearbys.length >= 5?5:placeNearbys.length;
				}
			}
			// The cases fall through, so len 3 shows place3, place2 and place1; len 0 matches no
			// case and leaves every slot as the layout declares.
			switch(len) {
			case 5:
				place5.setVisibility(View.VISIBLE);
			case 4:
				place4.setVisibility(View.VISIBLE);
			case 3:
				place3.setVisibility(View.VISIBLE);
			case 2:
				place2.setVisibility(View.VISIBLE);
			case 1:
				place1.setVisibility(View.VISIBLE);
				break;
			}
			
			for(int i=0; i<len; i++) {
				final PlaceNearbyBean bean = placeNearbys[i];
				View tourView = null;
				// Each index selects its slot; len is at most 5, so one of the five cases always
				// matches.
				switch(i) {
				case 0:
					tourView = place1;
					break;
				case 1:
					tourView = place2;
					break;
				case 2:
					tourView = place3;
					break;
				case 3:
					tourView = place4;
					break;
				case 4:
					tourView = place5;
					break;
				}
				
				TextView textview_like = (TextView) ViewHolder.get(tourView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tourView, R.id.textview_read);
				TextView textview_avis = (TextView) ViewHolder.get(tourView, R.id.textview_avis);
				textview_avis.setText(bean.m_nReviewNumber
						+ mContext.getString(R.string.sAvis));
				textview_like.setText(bean.m_nLikeNumber + "");
				textview_read.setText(bean.m_nReadNumber + "");
				View time = ViewHolder.get(tourView, R.id.textview_time);
				time.setVisibility(View.GONE);
				TextView titleNear= (TextView)ViewHolder.get(tourView, R.id.textview_title);
				titleNear.setText(bean.m_strTitle);
				
				TextView priceNear= (TextView)ViewHolder.get(tourView, R.id.price);
				// Price is forced visible before setPrice writes it.
				priceNear.setVisibility(View.VISIBLE);
				Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit);
				RatingBar recScore = (RatingBar) ViewHolder.get(tourView, R.id.footprint_rating);
				recScore.setRating(bean.m_fRank);
				TextView saleText = (TextView) ViewHolder.get(tourView, R.id.percentage);
				// Visibility is set again by the check below, which alone decides.
				saleText.setVisibility(View.VISIBLE);
				if(bean.m_nCoupon == 100) { // no coupon
					saleText.setVisibility(View.GONE);
				} else {
					saleText.setVisibility(View.VISIBLE);
					saleText.setText("-"+(100-bean.m_nCoupon)+"%");
				}
				TextView descInfo= (TextView)ViewHolder.get(tourView, R.id.textview_content);
				// Nearby cards show m_strContent, not a summary, with Windows line breaks turned
				// into spaces.
				descInfo.setText(bean.m_strContent.replace("\r\n", " "));
				TextView distance= (TextView)ViewHolder.get(tourView, R.id.textview_distance);
				String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
				distance.setText(disStr);
				ImageView photoImage= (ImageView)ViewHolder.get(tourView, R.id.img);
				if(bean.m_nPicId != 0) {
					Bitmap bitmap = Tools.getZipPicByPackageId(
							bean.m_nPicId,
							bean.m_nPackageId, (int) mContext.getResources()
									.getDisplayMetrics().density);
					// Unlike shopping and hotels, a failed package image leaves the layout default
					// rather than a fallback drawable.
					if (bitmap != null) {
						photoImage.setImageBitmap(bitmap);
					}
				} else {
					int resId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType, mContext.getPackageName(), 1);
					if(resId != 0) {
						photoImage.setImageDrawable(mContext.getResources().getDrawable(resId));
					} else {
						photoImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
					}
				}
				photoImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The photo tap wraps the array with Arrays.asList and the info tap uses
						// the copy; both hold every entry, not only the displayed five.
						SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().placeNearby2InfoBarList(Arrays.asList(placeNearbys)), PoiLogic.getInstance().placeNearby2InfoBar(bean), 1, -1);
					}
				});
				tourView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().placeNearby2InfoBarList(placeNearbyBeans), PoiLogic.getInstance().placeNearby2InfoBar(bean), 1, -1);
					}
				});
				
			}
			// The header opens PlaceNearbyActivity with infoItem's name and the whole
			// topDetailInfoBean.
			placeNearbyView.findViewById(R.id.nearby_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent placeNearbyIntent = new Intent(mContext, PlaceNearbyActivity.class);
					placeNearbyIntent.putExtra("title", infoItem.m_strSimpleName);
					placeNearbyIntent.putExtra("poiDetailBean", topDetailInfoBean);
					mContext.startActivity(placeNearbyIntent);
				}
			});
		// Last section added to bottomContainer.
		bottomContainer.addView(placeNearbyView);
	}
	
	
	/**
	 * Adds one card per trip POI, with no cap, directly to bottomContainer; called from the
	 * LOAD_DATA message before getDetailInfo, so these cards come first.
	 */
	public void fillTripItemView() {
		if(mList != null)
		{ 
			int len = mList.size();
			
			for(int i=0; i<len; i++)
			{
				View tripItemView = inflater.inflate(R.layout.item_list_general, null);
				View contentLayout = ViewHolder.get(tripItemView, R.id.layout_fooptprint_info);
				View imgLayout = ViewHolder.get(tripItemView, R.id.img);
				TripPoiInfoBean bean = mList.get(i);
				TextView textview_like = (TextView) ViewHolder.get(tripItemView, R.id.textview_like);
				TextView textview_read = (TextView) ViewHolder.get(tripItemView, R.id.textview_read);
				TextView tripName = (TextView) ViewHolder.get(tripItemView, R.id.textview_title);
				TextView descView = (TextView) ViewHolder.get(tripItemView, R.id.textview_content);
				TextView timeView = (TextView) ViewHolder.get(tripItemView, R.id.textview_time);
				TextView distanceView = (TextView) ViewHolder.get(tripItemView, R.id.textview_distance);
				ImageView tripImg = (ImageView) ViewHolder.get(tripItemView, R.id.img);
				
				tripName.setText(bean.name);
				timeView.setVisibility(View.GONE);
				// The summary is trimmed before display.
				descView.setText(bean.m_strSummary.trim());
				// Distance from the POI point to the center captured in onCreate.
				String dis = SearchLogic.getInstance().getDis(bean.pointx, bean.pointy, centerx, centery);
				distanceView.setText(dis);
				
				long nPicId = bean.m_lPicId;
		        // A positive picture id becomes a file name, for example 4521 gives "4521.jpg",
		        // loaded from the POI's package; zero or negative shows z_poi_image.
		        if(nPicId > 0) {
		        	String strValidImg = nPicId + ".jpg";
		        	tripImg.setImageBitmap(Tools.getZipPicByPackageId(strValidImg, bean.m_nPackageId, (int) mContext.getResources().getDisplayMetrics().density));
		        } else {
		        	tripImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
		        }
		        // Captures the index so each listener reads its own entry from mList when tapped.
		        final int pos = i;
		        imgLayout.setOnClickListener(new OnClickListener() {
		        	@Override
		        	public void onClick(View view) {
		        		TripPoiInfoBean tripInfoBean = mList.get(pos);
		        		(SearchLogic.getInstance()).clickItemIntentLogic(TripOtherInfoActivity.this, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripInfoBean), 1, -1);
					}
		        });
				
				// Both listeners pass the whole trip list plus the tapped POI, so the next screen
				// can move among all trip stops.
				contentLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						TripPoiInfoBean tripInfoBean = mList.get(pos);
						SearchLogic.getInstance().clickItemShowFullPoiInfo(TripOtherInfoActivity.this, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripInfoBean), 1, -1);
					}
				});
				
				// Cards are appended in mList order.
				bottomContainer.addView(tripItemView);
				
			}
		}
		
	}
	
	/**
	 * 显示分数
	 */
	private void showScore(View view)
	{
		// Fills the five-level review breakdown from topDetailInfoBean; rank 1 counts map to
		// terrible and rank 5 to excellent, and every bar shares the sum of all counts as its
		// maximum.
		scoreView = ViewHolder.get(view, R.id.rec_score_layout);
		scoreView.setOnClickListener(this);
		// Example: counts 2, 0, 3, 5 and 10 for ranks 1 to 5 give a total of 20.
		int total = topDetailInfoBean.m_nRank1Total+topDetailInfoBean.m_nRank2Total+topDetailInfoBean.m_nRank3Total+topDetailInfoBean.m_nRank4Total+topDetailInfoBean.m_nRank5Total;
		excellentText=(TextView) ViewHolder.get(view, R.id.excellent_text);
		excellentNum=(TextView) ViewHolder.get(view, R.id.excellent_num);
		
		goodText=(TextView) ViewHolder.get(view, R.id.good_text);
		goodNum=(TextView) ViewHolder.get(view, R.id.good_num);
		
		averageText=(TextView) ViewHolder.get(view, R.id.average_text);
		averageNum=(TextView) ViewHolder.get(view, R.id.average_num);
		
		poorText=(TextView) ViewHolder.get(view, R.id.poor_text);
		poorNum=(TextView) ViewHolder.get(view, R.id.poor_num);
		
		terribleText=(TextView) ViewHolder.get(view, R.id.terrible_text);
		terribleNum=(TextView) ViewHolder.get(view, R.id.terrible_num);
		
		excellentRating=(ProgressBar) ViewHolder.get(view, R.id.excellent_progressBar);
		excellentRating.setMax(total);
		goodRating=(ProgressBar) ViewHolder.get(view, R.id.good_progressBar);
		goodRating.setMax(total);
		averageRating=(ProgressBar) ViewHolder.get(view, R.id.average_progressBar);
		averageRating.setMax(total);
		poorRating=(ProgressBar) ViewHolder.get(view, R.id.poor_progressBar);
		poorRating.setMax(total);
		terribleRating=(ProgressBar) ViewHolder.get(view, R.id.terrible_progressBar);
		terribleRating.setMax(total);
		
		// A level with no reviews has its label and count grayed, for example rank 2 with 0 grays
		// the poor row.
		if(topDetailInfoBean.m_nRank1Total==0)
		{
			terribleText.setTextColor(getResources().getColor(R.color.gray2));
			terribleNum.setTextColor(getResources().getColor(R.color.gray2));
		}
		if(topDetailInfoBean.m_nRank2Total==0)
		{
			poorText.setTextColor(getResources().getColor(R.color.gray2));
			poorNum.setTextColor(getResources().getColor(R.color.gray2));
		}
		if(topDetailInfoBean.m_nRank3Total==0)
		{
			averageText.setTextColor(getResources().getColor(R.color.gray2));
			averageNum.setTextColor(getResources().getColor(R.color.gray2));
		}
		if(topDetailInfoBean.m_nRank4Total==0)
		{
			goodText.setTextColor(getResources().getColor(R.color.gray2));
			goodNum.setTextColor(getResources().getColor(R.color.gray2));
		}
		if(topDetailInfoBean.m_nRank5Total==0)
		{
			excellentText.setTextColor(getResources().getColor(R.color.gray2));
			excellentNum.setTextColor(getResources().getColor(R.color.gray2));
		}
		
		// Counts are shown as plain decimal strings, highest level first.
		excellentNum.setText(topDetailInfoBean.m_nRank5Total+"");
			
		goodNum.setText(topDetailInfoBean.m_nRank4Total+"");
			
		averageNum.setText(topDetailInfoBean.m_nRank3Total+"");

		poorNum.setText(topDetailInfoBean.m_nRank2Total+"");
			
		terribleNum.setText(topDetailInfoBean.m_nRank1Total+"");
		
		
		// With total 20, a rank 5 count of 10 fills half of the excellent bar and a rank 1 count
		// of 2 fills a tenth of the terrible bar.
		excellentRating.setProgress(topDetailInfoBean.m_nRank5Total);
		goodRating.setProgress(topDetailInfoBean.m_nRank4Total);
		averageRating.setProgress(topDetailInfoBean.m_nRank3Total);
		poorRating.setProgress(topDetailInfoBean.m_nRank2Total);
		terribleRating.setProgress(topDetailInfoBean.m_nRank1Total);
	}
}
