/*
 * Shows one product or hotel room page inside a host pager. It has a picture carousel that
 * advances by itself, a description shown as plain text or as HTML in a WebView (local pictures
 * are unzipped on demand), and option-based pricing. When the bean's m_bIsExpedia flag is set, it
 * also shows a room price panel with a pay-now or pay-later choice, fees and taxes, and a one-room
 * cart that goes to checkout. Arguments are read in onCreateView and views are wired in initView;
 * onActivityCreated then fills the room panel and builds the CartBean. The host activity runs a
 * new availability search through getNewRoomInfo (loading state) and loadList (results), which
 * swaps in the matching bean and rebuilds the cart. A Timer posts page changes to mRefreshHandler,
 * so pager moves happen on the main thread.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.beans.hotelbean.HotelFeeBean;
import com.common.beans.hotelbean.Surcharge;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.CalendarActivity;
import com.synoria.map.ExpediaCheckOutActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.ProductOptionsAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.AddCountView;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomGridView;
import com.synoria.views.CustomScrollView;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.worldlist.R;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state lives in fields filled from the fragment arguments, so an instance needs its
 * arguments, bookInfoBean above all, before onCreateView runs; the arrow, cart and buy taps arrive
 * through the onClick below.
 */
@SuppressLint("ValidFragment")
@Instrumented
public class ProductDetailFragment extends Fragment implements OnClickListener, CustomScrollView.ScrollChangedListener {
	private View view;
	private CircleImageView productIcon;
	private TextView priceTv, adultTv, childTv, couponValueTv, checkInTv, checkOutTv;
	private TextView cartPriceTv, contentTv, addCartTv, stockTv;
	private TextView buyTv, cartCountTv, webTv;
	private AddCountView addCountView;
	/**
	 * The product or room on screen; loadList can replace it with a fresh search result that has
	 * the same roomTypeCode and rateCode, after which the price panel and cart are rebuilt from
	 * the new bean.
	 */
	private POIDetailBookInfoBean bookInfoBean;
	private long picId = 0;
	private TextView giftTv;
	private ImageView nextImg, preImg;
	private String iconName;
	private ViewPager poiViewPager;
	private LinearLayout recomdContainer;
	private LayoutInflater mInflater;
	private Context mContext;
	private int packageId = 0;
	private View cartLayout, cartView, cartsView, cartEmptyView, priceLayout, filterLayout;
	private MaxHeightListView cartListView;
	private PoiViewPagerAdapter poiAdapter;
	/**
	 * pos is this fragment's index in the host pager and currentPosition the index that was
	 * showing when it was created; auto-play starts only when the two match.
	 */
	private int pos;
	private View noVacancyView, failView;
	private long userId;
	private long productId;
	private HotelPaySelectView paySelectView;
	private List<POIDetailBookInfoBean> bookInfoBeans = new LinkedList<>();
	private CustomGridView mGridView;
	/**
	 * Built only on the m_bIsExpedia path by initCartBean or resetCartBean, so it stays null for
	 * other products, which is why the count listener checks it.
	 */
	private CartBean cartBean;
	/**
	 * Holds the first value of each option list joined by semicolons, the same key used to look up
	 * the price row.
	 */
	private String selectOptionStr;
	private String name;
	private float priceValue;
	private CartAdapter cartAdapter;
	private boolean bBoobuz;
	private View loadingBar;
	private double staticLat, staticLng;
	private String staticName;


	private String hotelPhoneNumber;
	private String hotelImgURL;

	private ReviewsView cusReviewView;

	/**
	 * A cancelled Timer cannot schedule again, so startAutoPlayThread replaces it; pagePosition
	 * counts ticks from 0 and is reduced modulo the picture count only when a page is posted.
	 */
	private AutoPlayTask autoTask;
	private Timer timer = new Timer();
	private int pagePosition;

	/**
	 * Makes startAutoPlayThread start only one timer and makes stopAutoPlayThread cancel only a
	 * running one.
	 */
	private boolean isPlaying = false;
	/**
	 * Pay mode passed to every rate lookup on bookInfoBean; it starts as pay-now, and
	 * fillExpediaView forces it when only one of the two rates exists.
	 */
	private boolean bPayNow = true;
	/**
	 * Set at the start of initView; loadList and getNewRoomInfo return early until then, because
	 * the views they touch are found there.
	 */
	private boolean isLoad = false;
	private WebView mWebView;
	/**
	 * Beans of other vendors, filled from the otherBookInfoBeans argument; it stays an empty list
	 * when that key is absent.
	 */
	private List<POIDetailBookInfoBean> otherVenderBeans = new LinkedList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext is the host activity; click handlers cast it to Activity, and the retry view
		// casts it to ProductDetailActivity.
		mContext = getActivity();
		// Arguments must be read before initView, which reads bookInfoBean throughout.
		getArgumentData();

		view = inflater.inflate(R.layout.fragment_product_detail, null);
		initView(view);
		// Expedia rooms are bought one room line at a time: the counter cannot drop below 1 and
		// the cart list is hidden.
		if(bookInfoBean.m_bIsExpedia){
			addCountView.setMinCount(1);
			cartsView.setVisibility(View.GONE);
			cartEmptyView.setVisibility(View.GONE);
			cartView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_price).setVisibility(View.GONE);
			view.findViewById(R.id.textview_count2).setVisibility(View.GONE);
			view.findViewById(R.id.imageview).setVisibility(View.GONE);
			addCartTv.setVisibility(View.GONE);
			addCountView.setVisibility(View.VISIBLE);
		}


		return view;
	}

	/**
	 * Keys that are absent fall back to the Bundle defaults of 0, false or null; bookInfoBean is
	 * read without a check, so it has to be present.
	 */
	private void getArgumentData() {
		Bundle bundle = getArguments();
		bBoobuz = bundle.getBoolean("bBoobuz");
		bookInfoBean = (POIDetailBookInfoBean) bundle.getSerializable("bookInfoBean");
		bookInfoBeans = (List<POIDetailBookInfoBean>) bundle.getSerializable("bookInfoBeans");
		userId = bundle.getLong("userId");
		currentPosition = bundle.getInt("currPos");
		pos = bundle.getInt("position");
		picId = bundle.getLong("pictureId");
		iconName = bundle.getString("iconName");
		poiType = bundle.getInt("poiType");
		packageId = bundle.getInt("packageId");
		staticLat = bundle.getDouble("staticLat");
		staticLng = bundle.getDouble("staticLng");
		staticName = bundle.getString("staticName");
		hotelPhoneNumber = bundle.getString("hotelPhoneNumber");
		hotelImgURL = bundle.getString("hotelImgURL");
		// The other vendors arrive as an array and are copied into a mutable ArrayList;
		// Arrays.asList alone would give a fixed-size view.
		POIDetailBookInfoBean[] otherArr = (POIDetailBookInfoBean[]) bundle.getSerializable("otherBookInfoBeans");
		if(otherArr != null) {
			otherVenderBeans = new ArrayList<>(Arrays.asList(otherArr));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every view found in initView exists when the room panel is
		// filled.
		initData();
	}

	private void initData() {
		if (bookInfoBean.m_bIsExpedia){
			fillExpediaView();
			// initCartBean follows initView (it reads the name that initView builds) and
			// fillExpediaView (which can change bPayNow).
			initCartBean();
		}
	}

	/**
	 * Snapshots the current rate in the current pay mode into a new CartBean; it is rerun each
	 * time bPayNow changes, so the cart never mixes two modes. The price is first set to the base
	 * price and then overwritten below.
	 */
	private  void initCartBean(){
		cartBean = new CartBean();
		cartBean.setHotelId(bookInfoBean.hotelId);
		cartBean.setHotelPhoneNumber(hotelPhoneNumber);
		cartBean.setName(bookInfoBean.hotelName);
		cartBean.setType(1);
		cartBean.setCheckIn(bookInfoBean.checkIn);
		cartBean.setCheckOut(bookInfoBean.checkOut);
		cartBean.setRoomName(name);
		cartBean.setAddress(bookInfoBean.hotelAddress);
		cartBean.setPrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setRateCode(bookInfoBean.rateCode);
		cartBean.setRoomUrl(hotelImgURL);
		cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
		cartBean.setUnit(bookInfoBean.getHotelUnit(bPayNow));
		cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
		cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
		cartBean.setSupplierType(bookInfoBean.supplierType);
		cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
		cartBean.setRoomGroup(bookInfoBean.roomGroup);
		cartBean.setbPayNow(bPayNow);
		cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
		cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
		cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
		cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
		cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
		cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
		cartBean.setRoomArea(bookInfoBean.roomArea);
		cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
		cartBean.setHotelFeeBeanList(bookInfoBean.getHotelFeeList(bPayNow));
		// Pay-now carts carry the display price as price; pay-later carts get price 0 and the
		// display price in payLaterPrice, so a pay-later display price of 120 gives price 0 and
		// payLaterPrice 120.
		if (bPayNow) {
			cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}else{
			cartBean.setPrice(0.0f);
			cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}
		cartBean.setCurrencyCode(bookInfoBean.getHotelCurrency(bPayNow));
		cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
		cartBean.poiDetailBookInfoBean = bookInfoBean;
		// The count starts at 1, matching the counter that the pay-mode listener resets to 1.
		cartBean.setCount(1);
	}

	private void initView(View view) {
		isLoad = true;
		mInflater = LayoutInflater.from(mContext);
		productIcon = (CircleImageView) view.findViewById(R.id.product_icon);
		recomdContainer = ViewHolder.get(view, R.id.reviews_container);
		preImg = ViewHolder.get(view, R.id.preImg);
		preImg.setOnClickListener(this);
		nextImg = ViewHolder.get(view, R.id.nextImg);
		nextImg.setOnClickListener(this);
		poiViewPager = ViewHolder.get(view, R.id.poi_pager);
		contentTv = ViewHolder.get(view, R.id.textview_product_content);
		addCartTv = ViewHolder.get(view, R.id.textview_add);
		stockTv = ViewHolder.get(view, R.id.textview_stock);
		webTv = (TextView) view.findViewById(R.id.textview_web);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiViewPager.getLayoutParams();
		// Gives the pager a 16:9 frame from the screen width: a width of 1080 px gives (int)(1080
		// * 0.5625) = 607 px.
		params.height = (int) (Tools.getScreenWidth(mContext) * 0.5625);
		poiViewPager.setLayoutParams(params);
		poiViewPager.setOnPageChangeListener(viewPageChangeListener);
		// Any touch stops auto-play; returning false lets the pager still handle the swipe.
		poiViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				stopAutoPlayThread();
				return false;
			}
		});
		// Tapping the product icon closes the host activity, like the back button below.
		productIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		TextView package_name = (TextView) view.findViewById(R.id.product_name);
		package_name.setText(bookInfoBean.m_PartnerName);

		priceTv = (TextView) view.findViewById(R.id.price_value);
		couponValueTv = (TextView) view.findViewById(R.id.coupon_value);

		// adapter需要的一切数据
		poiAdapter = new PoiViewPagerAdapter(mContext, bookInfoBean.m_lLocalPhotoIds, bookInfoBean.m_nPackageId, bookInfoBean.m_strOnlineUrl);
		poiAdapter.setZipFullPath(bookInfoBean.m_sZipFullPath);
		poiAdapter.setOnlineRelativePath(bookInfoBean.m_sOnlineRelativePath);
		// Picture count is the local ids (0 when the array is null) plus the online URLs; with 2
		// or more pictures the next arrow is shown.
		int imgSize = (bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length)+bookInfoBean.m_strOnlineUrl.size();

		if (imgSize > 1) {
			nextImg.setVisibility(View.VISIBLE);
		}
		// With no pictures at all, the adapter shows a drawable found by the name "defaultroom";
		// getIdentifier yields 0 if no such resource exists.
		if ((bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) == 0 && bookInfoBean.m_strOnlineUrl.size() == 0) {
			int defaultPicId = getResources().getIdentifier("defaultroom", "drawable", mContext.getPackageName());
			poiAdapter.setNoPic(true,defaultPicId);
		}
		poiViewPager.setAdapter(poiAdapter);
		// Starting a video in the carousel stops auto-play so the page does not move away from it.
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
			@Override
			public void play() {
				stopAutoPlayThread();
			}
		});
		// Both viewers get the same picture sources; list mode opens a preview at the tapped
		// position, while grid mode opens a grid of all pictures.
		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			@Override
			public void imageClick(boolean gridImageMode, int clickPos, List<PhotoInfo> photoInfos) {
				stopAutoPlayThread();

				if (!gridImageMode) {// list
					Intent intent = new Intent(mContext, ImgPreviewActivity.class);
					intent.putExtra("clickPos", clickPos);
					intent.putExtra("isSnap", false);
					intent.putExtra("title", bookInfoBean.m_PartnerName==null?null:bookInfoBean.m_PartnerName);
					intent.putExtra("packageId", bookInfoBean.m_nPackageId);
					intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
					intent.putExtra("linePictures", (Serializable) photoInfos);
					intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
					mContext.startActivity(intent);
				} else {// grid
					Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
					intent.putExtra("isSnap", false);
					intent.putExtra("title", bookInfoBean.m_PartnerName==null?null:bookInfoBean.m_PartnerName);
					intent.putExtra("packageId", bookInfoBean.m_nPackageId);
					intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
					intent.putExtra("linePictures", (Serializable) photoInfos);
					intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
					mContext.startActivity(intent);

				}
			}
		});

		// Only the fragment that is on screen in the host pager starts its carousel timer.
		if (currentPosition == pos) {
			startAutoPlayThread();
		}
		View nameView = view.findViewById(R.id.description_name);

		// The description is shown in one of three ways: HTML in the WebView for a local text that
		// starts with "<Html>" (a case-sensitive prefix) or for any m_bIsExpedia bean, or plain
		// text in contentTv otherwise.
		if (bookInfoBean.m_Detailinfo != null && bookInfoBean.m_Detailinfo.length() > 0) {
			if((bookInfoBean.m_bIsLocal && bookInfoBean.m_Detailinfo.startsWith("<Html>")) || bookInfoBean.m_bIsExpedia) {
				mWebView = (WebView) view.findViewById(R.id.wvDescriptionContent);
				// JavaScript is on because mRefreshHandler later runs a javascript: URL in this
				// page to reveal unzipped pictures.
				mWebView.getSettings().setJavaScriptEnabled(true);
				WebViewClient client = new WebViewClient();
				if(!(mWebView instanceof WebView)) {
					mWebView.setWebViewClient(client);
				} else {
					WebviewInstrumentation.setWebViewClient(mWebView, client);
				}
				// Color 0 is fully transparent, so the layout background shows behind the HTML.
				mWebView.setBackgroundColor(0);
				mWebView.setVisibility(View.VISIBLE);
				// m_bIsExpedia descriptions are wrapped with a header and the theme text color and
				// loaded as they are; local HTML goes through getData, which points its img tags
				// at unzipped files.
				if(bookInfoBean.m_bIsExpedia) {
					String text = Tools.convertHtmlWithHeader(bookInfoBean.m_Detailinfo);
					text = ThemeChangeLogic.setWebviewTextColor(text);
					if(!(mWebView instanceof WebView)) {
						mWebView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
					} else {
						WebviewInstrumentation.loadDataWithBaseURL(mWebView, "", text, "text/html", "UTF-8", "");
					}
				} else {
					getData(bookInfoBean.m_Detailinfo, bookInfoBean.m_nPackageId);
				}
			} else {
				contentTv.setText(bookInfoBean.m_Detailinfo);
			}
			// The description heading is shown only when there is description text; otherwise both
			// heading and text are hidden.
			nameView.setVisibility(View.VISIBLE);
		} else {
			contentTv.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
		}

		// The website row appears only for a non-empty m_url and opens that address when tapped.
		if(!TextUtils.isEmpty(bookInfoBean.m_url)) {
			View webSiteView = view.findViewById(R.id.webSite);
			webSiteView.setVisibility(View.VISIBLE);
			webTv.setText(bookInfoBean.m_url);
			webSiteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhoneUtils.openWebPage(mContext, bookInfoBean.m_url);
				}
			});
		}

		addCountView = (AddCountView) view.findViewById(R.id.add_count_view);
		// The counter writes its value into the cart only when a cart exists; see cartBean.
		addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
			@Override
			public void countSelect(int count, boolean add) {
				if(cartBean != null)
					cartBean.setCount(count);
			}
		});
		addCountView.setCount(1);

		view.findViewById(com.login.R.id.btn_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});

		productId = bookInfoBean.m_lProductId;

		mGridView = (CustomGridView) view.findViewById(R.id.griview_specification);
		// The option grid is built only for online products that have options; local products and
		// products without options use the partner name alone.
		if (bookInfoBean.m_bHasOptions && !bookInfoBean.m_bIsLocal && bookInfoBean.options != null) {
			mGridView.setNumColumns(1);
			ProductOptionsAdapter adapter = new ProductOptionsAdapter(bookInfoBean.options, mContext);
			adapter.setOnOptionsChangedListener(new ProductOptionsAdapter.OnOptionsChangedListener() {
				@Override
				public void changed(String lastSelectedIds) {
				}
			});
			// Takes the first value of each option list as the default choice: options [[Red,
			// Blue], [L, M]] give "Red;L" and the name "Partner(Red;L)".
			String temp = "";
			if (bookInfoBean.options!=null) {
				for (int i = 0; i < bookInfoBean.options.size(); i++) {
					if (i == bookInfoBean.options.size() - 1) {
						temp = temp + bookInfoBean.options.get(i).get(0);
					} else {
						temp = temp + bookInfoBean.options.get(i).get(0) + ";";
					}
				}
			}
			selectOptionStr = temp;
			mGridView.setAdapter(adapter);

			name = bookInfoBean.m_PartnerName + "(" + temp + ")";
			// The price row whose size_desc equals that key sets the price, discount and stock;
			// getDiscount 80 shows "-20%". With no matching row these views keep their layout
			// text.
			ProductDetail detail = getDetailByOption(temp);
			if (detail!=null) {
				priceValue = detail.getPrice();
				priceTv.setText(Tools.getDisplayPrice(detail.getPrice()));
				couponValueTv.setText("-" + (100- detail.getDiscount())+"%");
				stockTv.setText(detail.getCount() + "");
			}

		}else {
			name = bookInfoBean.m_PartnerName;
		}

		cartView = view.findViewById(R.id.layout_cart);
		cartEmptyView = view.findViewById(R.id.layout_cart_empty);

		view.findViewById(R.id.imageview).setOnClickListener(this);
		view.findViewById(R.id.layout_delall).setOnClickListener(this);
		view.findViewById(R.id.view_translucent).setOnClickListener(this);

		cartPriceTv = (TextView) view.findViewById(R.id.textview_price);
		view.findViewById(R.id.textview_total);
		view.findViewById(R.id.layout_price).setOnClickListener(this);
		buyTv = (TextView) view.findViewById(R.id.button_buy);
		buyTv.setOnClickListener(this);
		cartCountTv = (TextView) view.findViewById(R.id.textview_count2);
		cartsView = view.findViewById(R.id.cart_list);

		loadingBar = view.findViewById(com.login.R.id.progress_img);
		failView = view.findViewById(R.id.textview_load_failed);
		// Tapping the failure text asks the host activity to fetch available rooms again; loadList
		// then shows the result.
		failView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProductDetailActivity)mContext).getExpediaAvailableRoom();
			}
		});
		noVacancyView = view.findViewById(R.id.textview_no_vacancy);
		priceLayout = view.findViewById(R.id.layout_hotel_price);
		filterLayout = view.findViewById(com.login.R.id.filter_layout);
		checkInTv = (TextView)view.findViewById(com.login.R.id.show_pre_date);
		checkOutTv = (TextView)view.findViewById(com.login.R.id.show_lat_date);
		adultTv = (TextView)view.findViewById(R.id.textview_adult_count);
		childTv = (TextView)view.findViewById(R.id.textview_child_count);

		// The date and people summary shows the bean's check-in and check-out; a null roomGroup is
		// read as "2", and only the first room's adults and children are shown.
		if(bookInfoBean.m_bIsExpedia) {
			filterLayout.setVisibility(View.GONE);
			checkInTv.setText(DateUtils.getTimeStr(bookInfoBean.checkIn, DateUtils.TIME_FORMAT_TWO));
			checkOutTv.setText(DateUtils.getTimeStr(bookInfoBean.checkOut, DateUtils.TIME_FORMAT_TWO));
			String roomGromps = bookInfoBean.roomGroup == null ? "2" : bookInfoBean.roomGroup;
			HotelPeopleSetBean bean = Tools.getPeoleListByRooms(roomGromps).get(0);
			adultTv.setText(bean.getAdultCount() +"");
			childTv.setText(bean.getChildCount() +"");
		}

		// Started on the activity with request code 202, so the picked dates reach the host
		// activity's onActivityResult, not this fragment.
		view.findViewById(com.login.R.id.layout_filter_date).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, CalendarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("firstdate", new Date(bookInfoBean.checkIn));
				bundle.putSerializable("lastdate", new Date(bookInfoBean.checkOut));
				intent.putExtras(bundle);
				((Activity)mContext).startActivityForResult(intent, 202);
			}
		});

		// The people picker gets the current room list and reports back to the host activity under
		// request code 203.
		view.findViewById(com.login.R.id.layout_filter_people).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, HotelPeopleSetActivity.class);
				intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(bookInfoBean.roomGroup));
				((Activity)mContext).startActivityForResult(intent, 203);
			}
		});

		cartLayout = view.findViewById(R.id.layout_cart_ee);
		paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
		// Picking the mode that is already active does nothing; otherwise the panel is refilled,
		// the counter is reset to 1 and the cart is rebuilt, in that order, so the cart reads the
		// new mode's prices.
		paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
			@Override
			public void payModeChange(boolean bPayNow) {
				if (ProductDetailFragment.this.bPayNow == bPayNow) {
					return;
				}
				ProductDetailFragment.this.bPayNow = bPayNow;
				fillExpediaView();
				addCountView.setCount(1);
				initCartBean();
			}
		});
		view.findViewById(R.id.imageView_cancel_tip).setOnClickListener(this);
	}

	/**
	 * Adds a thumbnail for each local info photo in the bean, decoded from the package zip;
	 * tapping one previews the single picture m_lBigPicId.
	 */
	private void addDescImage(LinearLayout layout, final POIDetailBookInfoBean bookInfoBean) {
		View view = mInflater.inflate(R.layout.show_image_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.show_image);

		for (int i = 0; i < bookInfoBean.m_localInfoPhotoIds.length; i++) {
			// The density is cast to int before decoding, so a density of 2.75 becomes a factor of
			// 2.
			Bitmap pic = Tools.getZipPicByZipPath(bookInfoBean.m_localInfoPhotoIds[i], bookInfoBean.m_sZipFullPath,
					(int) (mContext.getResources().getDisplayMetrics().density));
			imageView.setImageBitmap(pic);
			ViewGroup.LayoutParams pa = imageView.getLayoutParams();
			pa.width = Tools.dp2Px(mContext, 80);
			pa.height = Tools.dp2Px(mContext, 80);
			imageView.setLayoutParams(pa);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImgPreviewActivity.class);
					intent.putExtra("clickPos", 0);
					intent.putExtra("isSnap", false);

					long[] picIds = new long[1];
					picIds[0] = bookInfoBean.m_lBigPicId;
					intent.putExtra("localPictures", picIds);
					intent.putExtra("title", bookInfoBean.m_PartnerName==null?null:bookInfoBean.m_PartnerName);
					intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
					startActivity(intent);
				}
			});
			layout.addView(view);
		}

	}

	private int currentPosition;
	private int poiType;

	@Override
	public void onScollChanged(int scrollX, int scrollY, int oldX, int oldY) {

	}

	@Override
	public void onClick(View v) {
		// Arrow taps stop auto-play by cancelling the timer directly and clearing isPlaying, so a
		// later startAutoPlayThread can create a new timer.
		switch (v.getId()) {
			// Steps forward and wraps around: with 4 pictures, page 3 goes to (3 + 1) % 4 = 0.
			case R.id.nextImg:
				if(null!=timer) {
					timer.cancel();
					timer.purge();
				}
				isPlaying = false;
				poiViewPager.setCurrentItem(
						(poiViewPager.getCurrentItem() + 1) % ((bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size())
				);
				break;
			// Steps back one page by the same modulo rule as the next arrow.
			case R.id.preImg:
				if(null!=timer) {
					timer.cancel();
					timer.purge();
				}
				isPlaying = false;
				poiViewPager.setCurrentItem(
						(poiViewPager.getCurrentItem() - 1) % ((bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size())
				);
				break;
			case R.id.layout_price:
			case R.id.imageview:
				break;
			// Tapping the dimmed backdrop only closes the cart list when it is open.
			case R.id.view_translucent:
				if(cartsView.getVisibility() == View.VISIBLE) {
					cartsView.setVisibility(View.GONE);
				}
				break;
			case R.id.layout_delall:
				break;
			// Checkout starts only when UserLogic reports a logged-in user; the cart gets the
			// static place name and coordinates from the arguments before it is passed on.
			case R.id.button_buy:
				if (UserLogic.isLoginSuccess(mContext, null)) {
					Intent intent = new Intent();
					intent.setClass(mContext, ExpediaCheckOutActivity.class);
					cartBean.setStaticName(staticName);
					cartBean.setStaticLat(staticLat);
					cartBean.setStaticLng(staticLng);
					intent.putExtra("cart", cartBean);
					startActivity(intent);
				}
				break;
			// The cancellation policy of the current pay mode opens in a display-only text page,
			// and only when it is not empty.
			case R.id.imageView_cancel_tip:
				String textStr = bookInfoBean.getCancellationPolicyStr(bPayNow);
				if(!TextUtils.isEmpty(textStr)) {
					Intent intent = new Intent(mContext, TbWebViewActivity.class);
					intent.putExtra("title", mContext.getString(com.login.R.string.sCancelPolicy));
					intent.putExtra("text",textStr);
					intent.putExtra("isOnlyDisplay", true);
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Bound to the thread that creates the fragment, so the timer and the unzip thread reach the
	 * pager and WebView only through these messages.
	 */
	private final Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Re-sets each img src and forces display:block, so pictures that getData hid are
				// shown once the unzip thread has written their files; both branches run the same
				// script.
				case 0:
					if(!(mWebView instanceof  WebView))
						mWebView.loadUrl("javascript:(function(){" +
								"var objs = document.getElementsByTagName(\"img\");" +
								"for(var i=0;i<objs.length;i++) " +
								" {    var imgSrc =objs[i].getAttribute(\"src\");  " +
								"   objs[i].setAttribute(\"src\",imgSrc);" +
								"    objs[i].setAttribute(\"style\",\"display:block;\");" +
								"}" +
								"})()" );
					else
						WebviewInstrumentation.loadUrl(mWebView, "javascript:(function(){" +
								"var objs = document.getElementsByTagName(\"img\");" +
								"for(var i=0;i<objs.length;i++) " +
								" {    var imgSrc =objs[i].getAttribute(\"src\");  " +
								"   objs[i].setAttribute(\"src\",imgSrc);" +
								"    objs[i].setAttribute(\"style\",\"display:block;\");" +
								"}" +
								"})()" );

					Debuglog.i("pic", "加载图片");
					break;
				// arg1 carries the page index computed by AutoPlayTask; the null check covers
				// messages that arrive when the pager field is not set.
				case PAGE_CODE:
					if(poiViewPager != null){
						poiViewPager.setCurrentItem(msg.arg1);
					}
					break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleView();
	}

	/**
	 * Extracts the named pictures from the package zip into the given folder in the background,
	 * then asks the handler to reveal them in the WebView.
	 */
	private class unzipThread extends Thread{
		private ArrayList<String> m_picnames;
		private String m_unzippicfolder;
		private int m_nPackageId;

		public unzipThread(ArrayList<String> picnames, String uncompressloc, int nPackageId) {
			super();
			this.m_picnames = picnames;
			this.m_unzippicfolder = uncompressloc;
			this.m_nPackageId = nPackageId;

		}

		@Override
		public void run() {
			Debuglog.i("pic", "进入解压图片");
			// The zip path is read from the fragment's current bookInfoBean while this thread
			// runs.
			Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder, bookInfoBean.m_sZipFullPath);
			// The reveal script is sent three times, at about 100, 600 and 1600 ms after
			// extraction, giving late-written files more chances to appear.
			try {
				Thread.sleep(100);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(500);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(1000);
				mRefreshHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Debuglog.i("pic", "完成解压图片");

		}

	}

	/**
	 * Turns local HTML into WebView content whose img tags point at unzipped files; pictures not
	 * yet on disk are listed and extracted by unzipThread.
	 */
	private void getData(String content, int packageId) {
		// Paragraph tags are dropped, and each closing tag becomes a line break.
		String text = content.replace("<p>", "");
		text = text.replace("</p>", "<br>");

		text = ThemeChangeLogic.setWebviewTextColor(text);

		String strUnRarFolder = Tools.getTourUnzipPath(mContext.getExternalFilesDir(null).getAbsolutePath(), packageId);
		ArrayList<String> unCompressPicNames = new ArrayList<String>();
		int matchOffset = 0;
		// Scans every "<img src" from matchOffset; a tag is rewritten only when it ends exactly
		// with .jpg"/>, otherwise the scan moves on by one character.
		while (true) {
			int scrPos = text.indexOf("<img src", matchOffset);
			if (scrPos < 0)
				break;
			else {
				// For <img src="a/b.jpg"/> at 0: left = 9, right = 13, and the first '>' is at 19
				// = right + 6, so the tag matches and the file name becomes "a/b.jpg". With no
				// .jpg"/> ending, right is -1, and the check against 5 fails because the first '>'
				// follows the 8-character "<img src".
				int left = text.indexOf("\"", scrPos);
				int right = text.indexOf(".jpg\"/>", scrPos);
				if (text.indexOf(">", scrPos) != right + 6) {
					matchOffset = scrPos + 1;
					continue;
				}

				String filename = text.substring(left + 1, right);
				filename += ".jpg";
				String replaceStr;
				File f = new File(strUnRarFolder + filename);
				// Files already unzipped are shown at full width; missing ones are written with
				// display:none and queued for extraction.
				if (f.exists())
					replaceStr = "<img src=\"" + "file://" + strUnRarFolder + filename + "\"" + " width=100%/>";
				else {
					// hidden until the unzip thread has extracted the picture
					replaceStr = "<img src=\"" + "file://" + strUnRarFolder + filename + "\"" + " width=100%" + " style=\"display:none;\"/>";
					unCompressPicNames.add(filename);
				}
				// right + 7 skips past the whole .jpg"/> ending, and the next scan starts just
				// past the new tag, so it is not matched again.
				text = text.substring(0, scrPos) + replaceStr + text.substring(right + 7);
				matchOffset = scrPos + replaceStr.length() + 1;
			}
		}

		if (!(mWebView instanceof WebView))
			mWebView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
		else
			WebviewInstrumentation.loadDataWithBaseURL(mWebView, "", text, "text/html", "UTF-8", "");

		// The unzip thread starts only when at least one picture was missing.
		if (!unCompressPicNames.isEmpty()){
			unzipThread thread = new unzipThread(unCompressPicNames, strUnRarFolder, packageId);
			thread.start();
		}
	}

	/**
	 * Cancels only a running carousel; a later startAutoPlayThread creates a new Timer.
	 */
	public void stopAutoPlayThread() {
		if (isPlaying == true) {
			isPlaying = false;
			timer.cancel();
			timer.purge();
		}

	}
	/**
	 * Message code for a carousel page change in mRefreshHandler.
	 */
	private final int PAGE_CODE = 202;

	/**
	 * 开启一个定时查看器
	 */
	public void startAutoPlayThread() {
		if (bookInfoBean==null) {
			return;
		}
		if ((bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size() > 1) {
			if (isPlaying == false) {
				isPlaying = true;
				pagePosition = 0;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				timer.schedule(autoTask, 0, 1500);
			}
		}

	}

	/**
	 * Runs on the timer thread and only posts the page index, leaving the pager change to the
	 * handler.
	 */
	public class AutoPlayTask extends TimerTask {

		@Override
		public void run() {
			// With 3 pictures, ticks 0 to 4 post pages 0, 1, 2, 0, 1.
			mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(PAGE_CODE,
					pagePosition % ((bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl==null?0:bookInfoBean.m_strOnlineUrl.size())), 0));

			pagePosition++;
		}
	}

	/**
	 * Linear scan of the price rows that returns the first whose size_desc equals the option key,
	 * or null when none match.
	 */
	private ProductDetail getDetailByOption(String option) {
		ProductDetail detail = null;
		for (int i = 0; i < bookInfoBean.m_priceInfoBeans.length; i++) {
			detail = bookInfoBean.m_priceInfoBeans[i];
			if (detail.getSize_desc().equals(option)) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * Shows or hides the arrows for the selected page: the last page hides next, the first hides
	 * previous, and pages in between show both.
	 */
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (position == (bookInfoBean.m_lLocalPhotoIds==null?0:bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl==null?0:bookInfoBean.m_strOnlineUrl.size()) - 1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			} else if (position == 0) {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			} else {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			poiAdapter.setCurrentPosition(currentPosition);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Also called from onDestroyView; clearing isPlaying lets the carousel restart when a new view
	 * is made.
	 */
	public void recycleView() {
		if (null != timer) {
			timer.cancel();
			timer.purge();
		}
		isPlaying = false;
		if (cusReviewView != null) {
			cusReviewView.removeLoadRunnable();
		}
	}

	/**
	 * Fills the room price panel from the rate of the current pay mode. When both rates exist the
	 * selector is shown and bPayNow is kept; when only one exists bPayNow is forced to it and the
	 * selector is hidden.
	 */
	private void fillExpediaView() {
		if (bookInfoBean.getRateInfoBean(true) != null && bookInfoBean.getRateInfoBean(false) != null) {
			paySelectView.setVisibility(View.VISIBLE);
		} else {
			if (bookInfoBean.getRateInfoBean(true) != null) {
				bPayNow = true;
				paySelectView.setPayStatus(bPayNow);
			} else if (bookInfoBean.getRateInfoBean(false) != null) {
				bPayNow = false;
				paySelectView.setPayStatus(bPayNow);
			}
			paySelectView.setVisibility(View.GONE);
		}
		// With no rate for the chosen mode, including when neither rate exists, only the
		// no-vacancy text is shown and nothing else is filled.
		if (bookInfoBean.getRateInfoBean(bPayNow) == null) {
			noVacancyView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			return;
		}
		noVacancyView.setVisibility(View.GONE);
		priceLayout.setVisibility(View.VISIBLE);
		view.findViewById(R.id.layout_expedia).setVisibility(View.VISIBLE);
		TextView nameTv = (TextView) view.findViewById(com.login.R.id.txt_show_adultes_count);
		// Shows the room's maximum adults and children.
		String strAdult = bookInfoBean.m_nMaxPeople + "";
		nameTv.setText(strAdult);
		TextView childTv = (TextView) view.findViewById(com.login.R.id.txt_show_child_count);
		String strChild = bookInfoBean.m_nMaxChild + "";
		childTv.setText(strChild);

		TextView freeServiceTv = (TextView) view.findViewById(R.id.textview_free);
		if (!TextUtils.isEmpty(bookInfoBean.m_sFreeServer)) {
			freeServiceTv.setVisibility(View.VISIBLE);
			freeServiceTv.setText(bookInfoBean.m_sFreeServer);
		} else {
			freeServiceTv.setVisibility(View.GONE);
		}
		TextView hotelFeeTv = (TextView) view.findViewById(R.id.type_name);
		hotelFeeTv.setText(com.login.R.string.sRoomPriceWithColon);

		// Rows are removed before they are added, so refilling after a pay-mode change does not
		// duplicate them.
		List<Surcharge> surchargeList = bookInfoBean.getSurchargeList(bPayNow);
		LinearLayout taxLayout = (LinearLayout) view.findViewById(R.id.layout_tax_price);
		if (surchargeList != null && surchargeList.size() != 0) {
			taxLayout.removeAllViews();
			taxLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < surchargeList.size(); i++) {
				Surcharge bean = surchargeList.get(i);
				View item = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_fee, null);
				TextView titleTv = (TextView) item.findViewById(com.login.R.id.textview_title);
				ViewGroup.LayoutParams params = titleTv.getLayoutParams();
				((LinearLayout.LayoutParams)params).leftMargin = 0;
				titleTv.setLayoutParams(params);
				TextView contentTv = (TextView) item.findViewById(com.login.R.id.textview_content);
				String title = "";
				// A surcharge type not listed here gets an empty title but still shows its amount.
				switch (bean.getType()) {
					case "TaxAndServiceFee":
						title = getString(com.login.R.string.sTaxRecoveryChargeAndServiceFeeWithColon);
						break;
					case "ExtraPersonFee":
						title = getString(com.login.R.string.sExtraPersonFeeWithColon);
						break;
					case "Tax":
						title = getString(com.login.R.string.sTaxWithColon);
						break;
					case "ServiceFee":
						title = getString(com.login.R.string.sServiceFeeWithColon);
						break;
					case "SalesTax":
						title = getString(com.login.R.string.sSalesTaxWithColon);
						break;
					case "HotelOccupancyTax":
						title = getString(com.login.R.string.sHotelOccupancyTaxWithColon);
						break;
					case "PropertyFee":
						title = getString(com.login.R.string.sPropertyFeeWithColon);
						break;
				}
				titleTv.setText(title);
				// Amounts are shown per night: a total of 300 over 3 nights displays 100.
				Tools.setPrice(mContext, contentTv, bean.getAmount()/bookInfoBean.getNights(), bookInfoBean.getHotelCurrency(bPayNow),false,false,true);
				taxLayout.addView(item);
			}
		} else {
			taxLayout.setVisibility(View.GONE);
		}

		// Hotel fees follow the same per-night rule, with titles from each bean's resource id.
		LinearLayout feeLayout = (LinearLayout) view.findViewById(R.id.layout_hotel_fee);
		List<HotelFeeBean> feeList = bookInfoBean.getHotelFeeList(bPayNow);
		if (feeList != null && feeList.size() != 0) {
			feeLayout.setVisibility(View.VISIBLE);
			feeLayout.removeAllViews();
			for (int i = 0; i < feeList.size(); i++) {
				HotelFeeBean bean = feeList.get(i);
				View item = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_fee, null);
				TextView titleTv = (TextView) item.findViewById(com.login.R.id.textview_title);
				ViewGroup.LayoutParams params = titleTv.getLayoutParams();
				((LinearLayout.LayoutParams)params).leftMargin = 0;
				titleTv.setLayoutParams(params);
				TextView contentTv = (TextView) item.findViewById(com.login.R.id.textview_content);
				titleTv.setText(bean.getDescriptionResourceId());
				Tools.setPrice(mContext, contentTv, bean.getAmount()/bookInfoBean.getNights(), bookInfoBean.getHotelCurrency(bPayNow),false,false,true);
				feeLayout.addView(item);
			}
		} else {
			feeLayout.setVisibility(View.GONE);
		}

		// The pay-later note is shown only when the pay-later mode is active.
		TextView boobuzNoteTv = (TextView) view.findViewById(R.id.textview_pay_later_1);
		giftTv = (TextView) view.findViewById(com.login.R.id.textview_boobuz_gift);
		giftTv.setVisibility(View.VISIBLE);

		View boobuzGiftLayout = view.findViewById(R.id.layout_boobuz_gift);
		boobuzGiftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.jump2BoobuzSharingGiftInstruction(mContext, false);
			}
		});
		// The gift text is set visible, but its whole layout is hidden here.
		boobuzGiftLayout.setVisibility(View.GONE);

		Tools.setPrice(mContext, priceTv, bookInfoBean.getHotelDisplayPrice(bPayNow), bookInfoBean.getHotelCurrency(bPayNow),false,false,true);
		if(bPayNow) {
			boobuzNoteTv.setVisibility(View.GONE);
		} else {
			boobuzNoteTv.setVisibility(View.VISIBLE);
		}

		TextView descriptionTv = (TextView) view.findViewById(R.id.textview_expedia_description);
		if (!TextUtils.isEmpty(bookInfoBean.m_strDescption)) {
			descriptionTv.setText(bookInfoBean.m_strDescption);
			descriptionTv.setVisibility(View.VISIBLE);
		} else {
			descriptionTv.setVisibility(View.GONE);
		}

		TextView originalPriceTv = (TextView) view.findViewById(com.login.R.id.textview_original_price);
		// coupon is the percent of the base price that is paid: 85 shows a struck-through base
		// price and "-15%". Values 0 and 100 hide both.
		int coupon = bookInfoBean.getHotelCoupon(bPayNow);
		if (coupon != 0 && coupon != 100) {
			originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			originalPriceTv.setVisibility(View.VISIBLE);
			couponValueTv.setVisibility(View.VISIBLE);
			Tools.setPrice(mContext, originalPriceTv, bookInfoBean.getHotelBasePrice(bPayNow), bookInfoBean.getHotelCurrency(bPayNow),false,false,true);
			String strDiscount = "-" + (100 - coupon) + "%";
			couponValueTv.setText(strDiscount);
		} else {
			originalPriceTv.setVisibility(View.GONE);
			couponValueTv.setVisibility(View.GONE);
		}

		// A warning about rooms left appears for any non-zero count below 5; a count of 1 uses the
		// singular text.
		int allment = bookInfoBean.getCurrentAlloment(bPayNow);
		if (allment != 0 && allment < 5) {
			TextView allmentTv = (TextView) view.findViewById(com.login.R.id.textview_room_remain);
			allmentTv.setVisibility(View.VISIBLE);
			if (allment != 1) {
				allmentTv.setText(String.format(mContext.getString(com.login.R.string.sRoomRemain), allment));
			} else {
				allmentTv.setText(com.login.R.string.s1RoomRemain);
			}
		} else {
			view.findViewById(com.login.R.id.textview_room_remain).setVisibility(View.GONE);
		}
		View freeCancelLayout = view.findViewById(R.id.layout_cancel);
		TextView cancelTv = (TextView)view.findViewById(R.id.textview_free_cancellation);
		freeCancelLayout.setVisibility(View.VISIBLE);
		// The cancel row is always shown, reading non-refundable or free cancellation for the
		// chosen mode.
		if (bookInfoBean.isNonRefundable(bPayNow)) {
			cancelTv.setText(com.login.R.string.sNonRefundable);
		} else {
			cancelTv.setText(com.login.R.string.sFreeCancellation);
		}
	}

	/**
	 * Applies the result of a new room search started by the host activity, and ends the loading
	 * state set by getNewRoomInfo.
	 */
	public void loadList( String roomGroup, long checkIn, long checkOut, List<POIDetailBookInfoBean> bookInfoBeans) {
		if (!isLoad) {
			return;
		}
		// The date and people summary is updated to the searched values before the result is
		// checked.
		HotelPeopleSetBean bean = Tools.getPeoleListByRooms(roomGroup).get(0);
		checkInTv.setText(DateUtils.getTimeStr(checkIn, DateUtils.TIME_FORMAT_TWO));
		checkOutTv.setText(DateUtils.getTimeStr(checkOut, DateUtils.TIME_FORMAT_TWO));
		adultTv.setText(bean.getAdultCount() +"");
		childTv.setText(bean.getChildCount() +"");

		loadingBar.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
		cartLayout.setVisibility(View.GONE);

		// The searched room group is stored on the current bean before any match replaces it.
		bookInfoBean.roomGroup = roomGroup;
		// A null list means the search failed and shows the retry view, while an empty list means
		// no rooms are left.
		if (bookInfoBeans == null) {
			failView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			return;
		}
		if (bookInfoBeans.size() == 0) {
			noVacancyView.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
			return;
		}
		boolean bFind = false;
		POIDetailBookInfoBean tempBean = null;
		// Looks for the same room type and rate; TextUtils.equals treats two nulls as equal, and
		// the first match wins.
		for (int i = 0; i < bookInfoBeans.size(); i++) {
			tempBean = bookInfoBeans.get(i);
			if (TextUtils.equals(tempBean.roomTypeCode, bookInfoBean.roomTypeCode) && TextUtils.equals(tempBean.rateCode, bookInfoBean.rateCode)) {
				bFind = true;
				break;
			}
		}
		// On a match the bean is replaced, and the panel and cart are rebuilt from it; otherwise
		// the room is shown as unavailable.
		if (bFind) {
			bookInfoBean = tempBean;
			priceLayout.setVisibility(View.VISIBLE);
			cartLayout.setVisibility(View.VISIBLE);
			fillExpediaView();
			resetCartBean();
		} else {
			priceLayout.setVisibility(View.GONE);
			noVacancyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the panel into a loading state; it is a no-op before initView has run.
	 */
	public void getNewRoomInfo() {
		if (!isLoad) {
			return;
		}
		paySelectView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		noVacancyView.setVisibility(View.GONE);
		priceLayout.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the cart from the current bean. Unlike initCartBean, it takes the room picture from
	 * the bean and leaves the unit unset.
	 */
	private void resetCartBean() {
		cartBean = new CartBean();
		cartBean.setHotelId(bookInfoBean.hotelId);
		cartBean.setName(bookInfoBean.hotelName);
		cartBean.setRoomGroup(bookInfoBean.roomGroup);
		cartBean.setType(1);
		cartBean.setCheckIn(bookInfoBean.checkIn);
		cartBean.setCheckOut(bookInfoBean.checkOut);
		cartBean.setRoomName(name);
		cartBean.setRateCode(bookInfoBean.rateCode);
		cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
		cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
		cartBean.setRoomUrl(bookInfoBean.roomUrl);
		cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
		cartBean.setSupplierType(bookInfoBean.supplierType);
		cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
		cartBean.setAddress(bookInfoBean.hotelAddress);
		cartBean.poiDetailBookInfoBean = bookInfoBean;
		cartBean.setbPayNow(bPayNow);
		cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
		cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
		cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
		cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
		cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
		cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
		cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
		cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
		cartBean.setHotelPhoneNumber(hotelPhoneNumber);
		cartBean.setCurrencyCode(bookInfoBean.getHotelCurrency(bPayNow));
		cartBean.setCount(1);
		cartBean.setRoomArea(bookInfoBean.roomArea);
		cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
		cartBean.setHotelFeeBeanList(bookInfoBean.getHotelFeeList(bPayNow));
		if (bPayNow) {
			cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}else{
			cartBean.setPrice(0.0f);
			cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
		}
		// The count already in the cart store decides the controls: 0 shows the add button, while
		// any other count is loaded into the counter and the cart.
		int count = CartUtils.getProductCount(cartBean);
		if (count == 0) {
			addCartTv.setVisibility(View.VISIBLE);
			addCountView.setVisibility(View.GONE);
		} else {
			addCountView.setCount(count);
			cartBean.setCount(count);
			addCartTv.setVisibility(View.GONE);
			addCountView.setVisibility(View.VISIBLE);
		}
	}


}
