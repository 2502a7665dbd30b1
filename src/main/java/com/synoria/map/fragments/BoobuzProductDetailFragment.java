/*
 * Shows one product's detail page: a photo pager that advances on a timer, the discounted price
 * and stock, selectable options, an add-to-cart counter, a slide-up cart list, hotel date and
 * guest filters, and a review section. onCreateView reads the arguments, builds a template cart
 * entry and wires the views in initView. onActivityCreated then adds reviews, stock and the owner
 * avatar, and onResume re-syncs the cart controls. Cart state lives in the static CartUtils fields
 * cartBeanList, cartCount and cartPrice, which other screens share and which the add, counter,
 * list and delete handlers here change in place.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.BoobuzProductDetailActivity;
import com.synoria.map.BoobuzProductListActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.ProductMultiPriceSpecAdapter;
import com.synoria.map.adapters.ProductOptionsAdapter;
import com.synoria.map.adapters.ProductSinglePriceSpeAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.shopping.ShoppingPayActivity;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.utils.ViewHolder;
import com.synoria.views.AddCountView;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomGridView;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomScrollView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One listener object handles the clicks of the photo arrows, cart footer, buy button and
 * cancel-policy icon, branching on view id in onClick; the scroll callback from CustomScrollView
 * is left empty.
 */
@SuppressLint("ValidFragment")
public class BoobuzProductDetailFragment extends Fragment implements View.OnClickListener, CustomScrollView.ScrollChangedListener {
    private static final String TAG = "!!ProductDetailFragment";
    private TextView priceTv;
    private TextView originalPriceTv;
    private TextView couponValueTv;
    private TextView giftTv;
    private PoiViewPagerAdapter poiAdapter;
    private String zipFullPath;
    private CartAdapter cartAdapter;
    private CustomGridView mGridView;
    private AddCountView addCountView;
    private LayoutInflater mInflater;
    private WebView mWebView;
    private TextView contentTv;
    private TextView quantityValueTv;
    private TextView resTitleView;
    private TextView resPriceView;
    private ImageView resPic;
    private TextView stockTv;
    private TextView recoScoreTextView;
    private RatingBar recRatingBar;
    private ReviewsView cusReviewView;
    private ProgressBar terribleRating, goodRating, averageRating, poorRating, excellentRating;
    private TextView terribleNum, goodNum, averageNum, poorNum, excellentNum;
    private TextView terribleText, goodText, averageText, poorText, excellentText;
    private LinearLayout recomdContainer;
    private RecommendationBean[] recommendationBeans;
    /**
     * Holds the "currPos" argument; it is compared with pos, the "position" argument, to decide
     * whether this fragment starts the slideshow, and it is handed to the pager adapter on every
     * page change.
     */
    private int currentPosition;
    private View view;
    private CustomHorizontalScrollView sameVenderScrollView;
    private View sameVenderLeftBtn;
    private View sameVenderRightBtn;
    private CustomHorizontalScrollView otherVenderScrollView;
    private View otherVenderLeftBtn;
    private View otherVenderRightBtn;

    private MaxHeightListView cartListView;
    private TextView cartCountTv;
    private TextView cartPriceTv;

    private View failView;
    private View loadingBar;
    private View cartView;
    private View cartEmptyView;
    private View noVacancyView;
    private View priceLayout;
    private View optionView;

    private View sameVenderLayout;
    private View otherVenderLayout;

    private TextView adultTv, childTv, checkInTv, checkOutTv;

    private View filterLayout;
    private View cartLayout;

    private View cartsView;// 购物车集合页面
    BitmapUtils bUtils;

    /**
     * Created when the fragment object is constructed, so this Handler binds to that thread's
     * Looper, the main thread in normal use; AutoPlayTask posts PAGE_CODE messages here from the
     * Timer thread so the pager is only moved on the UI thread. Message 0 and unknown codes do
     * nothing.
     */
    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                // arg1 carries the page index that AutoPlayTask has already reduced modulo the
                // photo count.
                case PAGE_CODE:
                    if (poiViewPager != null) {
                        poiViewPager.setCurrentItem(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * It can serve as a case label above only because it is a final int set to a constant; making
     * it non-final or computed at run time would stop the switch from compiling.
     */
    private final int PAGE_CODE = 202;

    /**
     * Template cart entry for this product, built from the arguments; resetCart gives it the
     * current name and asks CartUtils how many of it are already in the cart.
     */
    private CartBean newCartBean;
    private POIDetailBookInfoBean bookInfoBean;

    private ImageView nextImg;
    private ImageView preImg;
    private AutoPlayTask autoTask;
    /**
     * True while the Timer is scheduled; start and stop both check it, so a running slideshow is
     * not restarted and a stopped one is not cancelled again.
     */
    private boolean isPlaying = false;
    /**
     * Tick counter for the slideshow; AutoPlayTask reduces it modulo the photo count, so with 3
     * photos ticks 0 to 5 show pages 0, 1, 2, 0, 1, 2.
     */
    private int pagePosition;
    private CircleImageView productIcon;
    private long productId;
    /**
     * Passed to getCancellationPolicyStr when the cancel-policy icon is tapped; nothing in this
     * class changes it from true.
     */
    private boolean bPayNow=true;
    private boolean isLoad=false;
    private boolean bBoobuz;
    private Context mContext;
    private long picId;
    private String iconName;
    private int packageId;
    private int poiType;
    private String name;
    private List<POIDetailBookInfoBean> bookInfoBeans = new LinkedList<POIDetailBookInfoBean>();
    private List<POIDetailBookInfoBean> otherVenderBeans = new LinkedList<POIDetailBookInfoBean>();
    private long userId;
    /**
     * The option choice currently selected, as a ';'-joined string; it starts as the first value
     * of every option group.
     */
    private String selectOptionStr;
    private ProductMultiPriceSpecAdapter multiPriceSpecAdapter;
    private TextView addCartTv;
    private ProductSinglePriceSpeAdapter singlePriceSpeAdapter;
    /**
     * Unit price of the currently matched option variant, before the coupon percentage is taken
     * off.
     */
    private float priceValue;
    private OnLineRecoJsonBean onLineRecommendations;
    private ViewPager poiViewPager;
    private int pos;
    private ImageView cancelTipImageView;

    /**
     * Slideshow timer; the arrow taps, stopAutoPlayThread and recycleView cancel it, and
     * startAutoPlayThread replaces it with a new instance.
     */
    private Timer timer = new Timer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The order matters: getArgumentData sets bookInfoBean, which initCartBean and initView
        // both dereference, so neither may run before it.
        getArgumentData();
        // Inflated without a parent, so the root's layout_ attributes are not applied here; the
        // fragment manager attaches the returned view to the container.
        view =   inflater.inflate(R.layout.fragment_boobuz_product_detail, null);
        initCartBean();
        initView(view);
        return view;
    }

    /**
     * Reads every field that describes the shown product from the arguments Bundle. The fragment
     * must be created with arguments, because getArguments() returns null otherwise and the first
     * read throws. Keys missing from the Bundle yield false, 0 or null, so a missing
     * "bookInfoBeans" replaces the initial empty list with null, which fillShopProduct checks for.
     */
    private void getArgumentData(){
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
        zipFullPath = bundle.getString("zipFullPath");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so initData can rely on every view found in
        // initView and on productId, which initView sets.
        initData();
    }

    private void initData(){
        fillBoobuzProduct();
    }

    /**
     * Builds newCartBean from the product: type 0, unit, partner name, full price, coupon and the
     * first online picture's thumbnail. m_strOnlineUrl must hold at least one entry, since get(0)
     * throws on an empty list. A positive m_nSelectCount becomes the count; zero or less leaves
     * the bean's default count.
     */
    private void initCartBean(){
        newCartBean = new CartBean();
        newCartBean.setProductId(bookInfoBean.m_lProductId);
        newCartBean.setType(0);
        newCartBean.setUnit(bookInfoBean.m_nUnit);
        newCartBean.setName(bookInfoBean.m_PartnerName);
        newCartBean.setPrice(bookInfoBean.m_fPrice);
        newCartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
        newCartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
        newCartBean.setCoupon(bookInfoBean.m_nCoupon);
        newCartBean.setPoiDetailBookInfoBean(bookInfoBean);

        if(bookInfoBean.m_nSelectCount > 0)
            newCartBean.setCount(bookInfoBean.m_nSelectCount);
    }
    /**
     * Finds and wires every view. Besides the listeners it computes the displayed price, picks the
     * product name (with the chosen options appended when options apply), and sets productId,
     * which fillBoobuzProduct later reads.
     */
    private void initView(View view) {
        isLoad=true;
        mInflater = LayoutInflater.from(mContext);
        productIcon = (CircleImageView) view.findViewById(R.id.product_icon);
        recomdContainer = ViewHolder.get(view, R.id.reviews_container);
        preImg = (ImageView) ViewHolder.get(view, R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) ViewHolder.get(view, R.id.nextImg);
        nextImg.setOnClickListener(this);
        poiViewPager = (ViewPager) ViewHolder.get(view, R.id.poi_pager);

        contentTv = ViewHolder.get(view, R.id.textview_product_content);
        addCountView = (AddCountView) view.findViewById(R.id.add_count_view);
        quantityValueTv = ViewHolder.get(view, R.id.tv_quantity_value);
        addCartTv = ViewHolder.get(view, R.id.textview_add);
        stockTv = ViewHolder.get(view, R.id.textview_stock);//判断是否有库存
        // Tapping "add" puts a fresh entry with count 1 into the shared cart and swaps the button
        // for the counter. The entry uses the name field, which includes the selected option text
        // when options exist, and it references the same bookInfoBean whose m_nSelectCount is set
        // to 1 here.
        addCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartBean cartBean = new CartBean();
                bookInfoBean.m_nSelectCount = 1;
                cartBean.setProductId(bookInfoBean.m_lProductId);
                cartBean.setType(0);
                cartBean.setUnit(bookInfoBean.m_nUnit);
                cartBean.setName(name);
                cartBean.setPrice(bookInfoBean.m_fPrice);
                cartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                cartBean.setCoupon(bookInfoBean.m_nCoupon);
                cartBean.setPoiDetailBookInfoBean(bookInfoBean);
                cartBean.setCount(1);
                CartUtils.addCartBean(cartBean);
                v.setVisibility(View.GONE);
                addCountView.setVisibility(View.VISIBLE);
                addCountView.setCount(1);
                // The footer shows either the item count and the total, formatted in the current
                // currency, or the empty-cart view. The same branch is repeated in the counter
                // listener, resetCart and the cart list listener, so any change to the footer
                // rules has to be made in each of them.
                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }
                    cartCountTv.setText("" + CartUtils.cartCount);
                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Sets the pager height to 0.5625 of the screen width, a 16:9 frame; on a screen 1080 px
        // wide that is 607.5, which the int cast truncates to 607 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiViewPager.getLayoutParams();
        params.height = (int) (Tools.getScreenWidth(mContext) * 0.5625);
        poiViewPager.setLayoutParams(params);

        //监听pageChange
        poiViewPager.setOnPageChangeListener(viewPageChangeListener);
        // Any touch on the pager stops the slideshow; returning false leaves the event unconsumed,
        // so the pager still handles the swipe.
        poiViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopAutoPlayThread();
                return false;
            }
        });

        optionView = view.findViewById(R.id.layout_specification);
        // Tapping the product icon closes the host screen; the cast relies on mContext being the
        // Activity returned by getActivity().
        productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
            }
        });
        TextView produceName = (TextView) view.findViewById(R.id.product_name);
        produceName.setText(bookInfoBean.m_PartnerName);
        priceTv = (TextView) view.findViewById(R.id.tv_product_price);
        originalPriceTv = (TextView) view.findViewById(R.id.tv_original_price);
        // ORs in the strike-through flag so the old price is crossed out while the paint's other
        // flags, such as anti-aliasing, are kept.
        originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        couponValueTv = (TextView) view.findViewById(R.id.coupon_value);
        // The pager adapter has to exist before the slideshow starts. The timer runs only when the
        // "position" argument equals "currPos", so among several such fragments only the one at
        // the current position plays automatically.
        initTopPictures();
        if (currentPosition == pos) {
            startAutoPlayThread();
        }

        float oriPrice = bookInfoBean.m_fPrice;
        // Takes m_nCoupon off as a percentage: a price of 200 with m_nCoupon 15 gives 200 * 85 /
        // 100 = 170.
        float currentPrice = oriPrice * (100 - bookInfoBean.m_nCoupon) / (float) 100;

        Tools.setPrice(mContext, originalPriceTv, oriPrice, bookInfoBean.m_nUnit, false, false, true);
        Tools.setPrice(mContext, priceTv, currentPrice, bookInfoBean.m_nUnit, false, false, true);
        // The badge is made visible only for a coupon above 1; for 0 or 1 its visibility is left
        // as it was.
        if (bookInfoBean.m_nCoupon > 1) {
            couponValueTv.setVisibility(View.VISIBLE);
            couponValueTv.setText("-" + bookInfoBean.m_nCoupon + "%");
        }

        View descriptionName = view.findViewById(R.id.description_name);
        // The description heading and text are shown together, or both hidden when m_Detailinfo is
        // null or empty.
        if (!TextUtils.isEmpty(bookInfoBean.m_Detailinfo)) {
            contentTv.setText(bookInfoBean.m_Detailinfo);
            descriptionName.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
            descriptionName.setVisibility(View.GONE);
        }

        // Handles the plus and minus buttons: each step moves the shared cartCount by one and
        // cartPrice by one discounted unit price, so a price of 50 with coupon 10 adds or removes
        // 45. The entry for this product is then removed and, unless the count dropped to 0, added
        // back with the new count.
        addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count, boolean addCount) {
                CartBean cartBean = new CartBean();
                bookInfoBean.m_nSelectCount = count;
                cartBean.setProductId(bookInfoBean.m_lProductId);
                cartBean.setType(0);
                cartBean.setUnit(bookInfoBean.m_nUnit);
                cartBean.setName(name);
                cartBean.setPrice(bookInfoBean.m_fPrice);
                cartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                cartBean.setCoupon(bookInfoBean.m_nCoupon);
                cartBean.setPoiDetailBookInfoBean(bookInfoBean);
                cartBean.setCount(count);
                if (addCount) {
                    CartUtils.cartCount++;
                    CartUtils.cartPrice += bookInfoBean.m_fPrice * (100 - bookInfoBean.m_nCoupon) / 100f;
                } else {
                    CartUtils.cartCount--;
                    CartUtils.cartPrice -= bookInfoBean.m_fPrice * (100 - bookInfoBean.m_nCoupon) / 100f;
                }
                // List.remove(Object) matches by equals, so the freshly built bean removes
                // whichever stored entry CartBean considers equal to it, not this exact object.
                CartUtils.cartBeanList.remove(cartBean);
                // At 0 the counter is replaced by the add button again, and the entry stays out of
                // the list.
                if (count == 0) {
                    addCountView.setVisibility(View.GONE);
                    addCartTv.setVisibility(View.VISIBLE);
                } else {
                    cartBean.setCount(count);
                    CartUtils.cartBeanList.add(cartBean);
                }
                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }
                    cartCountTv.setText("" + CartUtils.cartCount);
                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }
            }

        });


        // The back button closes the host activity, the same as the product icon does.
        view.findViewById(com.login.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        productId = bookInfoBean.m_lProductId;//给productId赋值;
        mGridView = (CustomGridView) view.findViewById(R.id.griview_specification);
        // Products with no options, local products and products with a null option list use the
        // bare partner name. Otherwise a one-column grid of option groups is shown and the name
        // becomes "partner(options)".
        if (!bookInfoBean.m_bHasOptions||bookInfoBean.m_bIsLocal ||bookInfoBean.options==null) {
            name = bookInfoBean.m_PartnerName;
        } else {
            mGridView.setNumColumns(1);
            ProductOptionsAdapter optionsAdapter = new ProductOptionsAdapter(bookInfoBean.options, mContext);
            // On each option change the name is rebuilt. A probe bean holding only that name and
            // productId checks whether this variant is already in the cart, which chooses between
            // counter and add button. The price, discount badge and stock then come from the
            // matching ProductDetail.
            optionsAdapter.setOnOptionsChangedListener(new ProductOptionsAdapter.OnOptionsChangedListener() {
                @Override
                public void changed(String selectStr) {
                    CartBean cartBean = new CartBean();
                    name = bookInfoBean.m_PartnerName + "(" + selectStr + ")";
                    selectOptionStr = selectStr;

                    cartBean.setName(name);
                    cartBean.setProductId(productId);
                    if (CartUtils.cartBeanList.contains(cartBean)) {
                        addCountView.setVisibility(View.VISIBLE);
                        addCartTv.setVisibility(View.GONE);
                        addCountView.setCount(CartUtils.getProductCount(cartBean));
                    } else {
                        addCountView.setVisibility(View.GONE);
                        addCartTv.setVisibility(View.VISIBLE);
                    }
                    ProductDetail priceInfoBean = getDetailByOption(selectStr);
                    if (null != priceInfoBean) {
                        priceValue = priceInfoBean.getPrice();
                        // The shown price is the variant price less m_nCoupon percent, formatted
                        // in the current currency rather than in the product's own unit.
                        Tools.setPrice(mContext, priceTv, priceValue * (100 - bookInfoBean.m_nCoupon) / 100f, UnitConvert.getCurrentCurrency(), false, false, true);
                        // Here the badge comes from the variant's discount, not from m_nCoupon: a
                        // discount of 80 shows "-20%".
                        couponValueTv.setText("-" + (100 - priceInfoBean.getDiscount()) + "%");
                        stockTv.setText("" + priceInfoBean.getCount());
                    }
                }
            });
            // Builds the default choice from the first value of each group, joined with ';' and
            // with no trailing separator, so groups [Red, Blue] and [S, M] give "Red;S". This
            // string must equal a ProductDetail size_desc exactly for getDetailByOption to find a
            // price.
            String defaultOptions = "";
            if (bookInfoBean.options != null) {
                for (int i = 0; i < bookInfoBean.options.size(); i++) {
                    if (i == bookInfoBean.options.size() - 1) {
                        defaultOptions += bookInfoBean.options.get(i).get(0);
                    } else {
                        defaultOptions += bookInfoBean.options.get(i).get(0) + ";";
                    }
                }
            }
            selectOptionStr = defaultOptions;
            mGridView.setAdapter(optionsAdapter);
            name = bookInfoBean.m_PartnerName + "(" + defaultOptions + ")";
            // If no variant matches the default, the price, badge and stock set earlier stay on
            // screen.
            ProductDetail priceInfoBean = getDetailByOption(defaultOptions);
            if (null != priceInfoBean) {
                priceValue = priceInfoBean.getPrice();
                Tools.setPrice(mContext, priceTv, priceValue * (100 - bookInfoBean.m_nCoupon) / 100f, UnitConvert.getCurrentCurrency(), false, false, true);
                couponValueTv.setText("-" + (100 - priceInfoBean.getDiscount()) + "%");
                stockTv.setText("" + priceInfoBean.getCount());
            }
        }
        // Footer views for the cart: cartView holds count and total, cartEmptyView replaces it
        // when the cart is empty, and cartsView is the list panel opened by tapping the total or
        // the icon.
        cartView = view.findViewById(R.id.layout_cart);
        cartEmptyView = view.findViewById(R.id.layout_cart_empty);
        view.findViewById(R.id.imageview).setOnClickListener(this);
        view.findViewById(R.id.layout_delall).setOnClickListener(this);
        view.findViewById(R.id.view_translucent).setOnClickListener(this);
        cartPriceTv = (TextView) view.findViewById(R.id.textview_price);
        view.findViewById(R.id.textview_total);
        view.findViewById(R.id.layout_price).setOnClickListener(this);
        TextView buyBtn = (TextView) view.findViewById(R.id.button_buy);
        buyBtn.setOnClickListener(this);
        cartCountTv = (TextView) view.findViewById(R.id.textview_count2);
        cartsView = view.findViewById(R.id.cart_list);

        view.findViewById(R.id.button_buy).setOnClickListener(this);

        loadingBar = view.findViewById(com.login.R.id.progress_img);
        failView = view.findViewById(R.id.textview_load_failed);
        // Tapping the load-failed text asks the host, cast to ProductDetailActivity, to fetch room
        // availability again.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProductDetailActivity) mContext).getExpediaAvailableRoom();
            }
        });
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        priceLayout = view.findViewById(R.id.layout_hotel_price);

        filterLayout = view.findViewById(com.login.R.id.filter_layout);
        checkInTv = (TextView) view.findViewById(com.login.R.id.show_pre_date);
        checkOutTv = (TextView) view.findViewById(com.login.R.id.show_lat_date);
        adultTv = (TextView) view.findViewById(R.id.textview_adult_count);
        childTv = (TextView) view.findViewById(R.id.textview_child_count);
        // For Expedia hotel entries the date and guest filter is shown. The dates are formatted
        // from checkIn and checkOut, and the guest counts come from the first room parsed out of
        // roomGroup, which defaults to "2" when null.
        if (bookInfoBean.m_bIsExpedia) {
            filterLayout.setVisibility(View.VISIBLE);
            checkInTv.setText(DateUtils.getTimeStr(bookInfoBean.checkIn, DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(bookInfoBean.checkOut, DateUtils.TIME_FORMAT_TWO));
            List<?> list = Tools.getPeoleListByRooms(bookInfoBean.roomGroup == null ? "2" : bookInfoBean.roomGroup);
            HotelPeopleSetBean setBean = (HotelPeopleSetBean) list.get(0);
            adultTv.setText(setBean.getAdultCount() + "");
            childTv.setText(setBean.getChildCount() + "");
        }
        // Opens the calendar with the current stay dates. It is started through the host activity
        // with request code 202, so the result goes to that activity's onActivityResult, not to
        // this fragment.
        view.findViewById(com.login.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("firstdate", new Date(bookInfoBean.checkIn));
                bundle.putSerializable("lastdate", new Date(bookInfoBean.checkOut));
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, 202);
            }
        });
        // Opens the guest editor with the parsed room list under request code 203; the result
        // again goes to the host activity.
        view.findViewById(com.login.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(bookInfoBean.roomGroup));
                ((Activity) mContext).startActivityForResult(intent, 203);
            }
        });
        cartLayout = view.findViewById(R.id.layout_cart_ee);
        view.findViewById(R.id.imageView_cancel_tip).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cart contents can change on screens opened from here, such as checkout or another
        // product page, so the counter and footer are read again from CartUtils on every resume.
        resetCart();
    }

    /**
     * Gives the template the current name so the lookup counts the selected variant, then shows
     * the counter with that count, or the add button when it is 0, and updates the footer; with an
     * empty cart the list panel is hidden too. Exceptions thrown in between are caught here and
     * not passed on.
     */
    public void resetCart() {
        try
        {
            newCartBean.setName(name);
            int count = CartUtils.getProductCount(newCartBean);
            if (count == 0) {
                addCartTv.setVisibility(View.VISIBLE);
                addCountView.setVisibility(View.GONE);
            } else {
                addCartTv.setVisibility(View.GONE);
                addCountView.setVisibility(View.VISIBLE);
                addCountView.setCount(count);
            }
            if (CartUtils.cartCount != 0) {
                if (cartEmptyView.getVisibility() == View.VISIBLE) {
                    cartEmptyView.setVisibility(View.GONE);
                }
                if (cartView.getVisibility() == View.GONE) {
                    cartView.setVisibility(View.VISIBLE);
                }
                cartCountTv.setText("" + CartUtils.cartCount);
                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
            } else {
                if (cartEmptyView.getVisibility() == View.GONE) {
                    cartEmptyView.setVisibility(View.VISIBLE);
                }
                if (cartView.getVisibility() == View.VISIBLE) {
                    cartView.setVisibility(View.GONE);
                }
                cartsView.setVisibility(View.GONE);
            }
        }catch (Exception ex)
        {

        }
    }

    /**
     * Fills one horizontal strip of related products. The scroll view is told the item count,
     * cards are sized so at most 6 fit across in landscape and 3 in portrait, the arrow buttons
     * are wired to scroll, and one tappable card is inflated for each product entry.
     */
    private void addVenderView(View container, List<POIDetailBookInfoBean> recommendationBeans, boolean bSameVender) {
        int recommendationLenght = recommendationBeans.size();
        if (bSameVender) {
            sameVenderScrollView = (CustomHorizontalScrollView) container.findViewById(R.id.same_vender_scrollview);
            sameVenderScrollView.setItemNum(recommendationLenght);
        } else {
            otherVenderScrollView = (CustomHorizontalScrollView) container.findViewById(R.id.reservation_scrollview);
            otherVenderScrollView.setItemNum(recommendationLenght);
        }
        int orient = mContext.getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            if (recommendationLenght > 6) {
                recommendationLenght = 6;
            }
        } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
            if (recommendationLenght > 3) {
                recommendationLenght = 3;
            }
        }
        // Clamping to at least 1 keeps the width division below from dividing by zero when the
        // list is empty.
        if (recommendationLenght == 0) {
            recommendationLenght = 1;
        }
        int screenWidth = Tools.getScreenWidth(mContext);
        LinearLayout recomdContainer = ViewHolder.get(container, R.id.reservation_container);
        // Width of each card is the screen width minus 60 dp, shared among the visible cards; on a
        // 1080 px screen at density 3 in portrait that is (1080 - 180) / 3 = 300 px.
        int itemWidth = (screenWidth - Tools.dp2Px(mContext, 60)) / recommendationLenght;
        if (bSameVender) {
            sameVenderScrollView.setItemWidth(itemWidth);
        } else {
            otherVenderScrollView.setItemWidth(itemWidth);
        }

        if (bSameVender) {
            sameVenderLeftBtn = container.findViewById(R.id.same_vender_left_btn);
            sameVenderRightBtn = container.findViewById(R.id.same_vender_right_btn);
            sameVenderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollRight();
                    }
                }
            });
            sameVenderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollLeft();
                    }
                }
            });
            sameVenderScrollView.setLeftView(sameVenderLeftBtn);
            sameVenderScrollView.setRightView(sameVenderRightBtn);
            // The right arrow is shown only when there are more than 3 entries, in either
            // orientation; with 3 or fewer both arrows are hidden.
            if (recommendationBeans.size() > 3) {
                sameVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                sameVenderRightBtn.setVisibility(View.GONE);
                sameVenderLeftBtn.setVisibility(View.GONE);
            }
        } else {
            otherVenderLeftBtn = container.findViewById(R.id.res_left_btn);
            otherVenderRightBtn = container.findViewById(R.id.res_right_btn);
            otherVenderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollRight();
                    }
                }
            });
            otherVenderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollLeft();
                    }
                }
            });
            otherVenderScrollView.setLeftView(otherVenderLeftBtn);
            otherVenderScrollView.setRightView(otherVenderRightBtn);
            if (recommendationBeans.size() > 3) {
                otherVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                otherVenderRightBtn.setVisibility(View.GONE);
                otherVenderLeftBtn.setVisibility(View.GONE);
            }
        }
        // Entries that are not products are removed from the passed list itself, so the caller's
        // list shrinks; i-- makes the loop check the element that shifted into slot i.
        for (int i = 0; i < recommendationBeans.size(); i++) {
            final POIDetailBookInfoBean recommendation = recommendationBeans.get(i);
            if (!recommendation.m_bIsProduct) {
                recommendationBeans.remove(i);
                i--;
                continue;
            }
            View resView = mInflater.inflate(R.layout.reservation_item_layout, null);
            resTitleView = ViewHolder.get(resView, R.id.reservation_name);
            resPriceView = ViewHolder.get(resView, R.id.reservation_price);

            resPic = (ImageView) ViewHolder.get(resView, R.id.reservation_pic);

            Tools.setPrice(mContext, resPriceView, recommendation.m_fPrice, recommendation.m_nUnit, false , true, true);
            resTitleView.setText(recommendation.m_PartnerName);

            TextView couponValueTv = ViewHolder.get(resView, com.login.R.id.coupon_text);
            // The card badge shows 100 minus m_nCoupon, so 75 gives "-25%"; it is hidden when
            // m_nCoupon is 100 or when product price display is turned off.
            if (recommendation.m_nCoupon != 100 && VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
                couponValueTv.setVisibility(View.VISIBLE);
                couponValueTv.setText("-" + (100 - recommendation.m_nCoupon) + "%");
            }  else {
                couponValueTv.setVisibility(View.GONE);
            }
            if (!VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
                resPriceView.setVisibility(View.GONE);
            }
            name = recommendation.m_PartnerName;
            name.replace(".", "_");
            Bitmap zipIcon = null;
            if (recommendation.m_bIsProduct) {
                // Icons are read from the product's zip at the screen density truncated to an int;
                // when none is found the image view is left unchanged.
                zipIcon = Tools.getZipPicByZipPath(recommendation.m_lSmallPicId, recommendation.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            } else {
                zipIcon = Tools.getZipPartnerPicByZipPath(recommendation.m_lSmallPicId, recommendation.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            }
            if (resPic != null && zipIcon != null) {
                resPic.setImageBitmap(zipIcon);
            }

            recomdContainer.addView(resView);
            ViewGroup.LayoutParams layoutParams = resView.getLayoutParams();
            layoutParams.width = itemWidth;
            resView.setLayoutParams(layoutParams);
            // A card tap opens a new product detail screen for that entry. Same-vendor cards pass
            // this page's list plus the other-vendor list, other-vendor cards pass only the
            // other-vendor list, and poiResourceType is 3 when bBoobuz is set and 1 otherwise.
            resView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BoobuzProductDetailActivity.class);
                    ProductIntentBean intentBean = new ProductIntentBean();
                    if (bSameVender) {
                        intentBean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);
                        if (otherVenderBeans != null) {
                            intentBean.otherBookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        }
                    } else {
                        intentBean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        intentBean.otherBookInfoBeans = null;
                    }
                    intentBean.iconName = iconName;
                    intentBean.packageId = packageId;
                    intentBean.poiResourceType = bBoobuz ? 3 : 1;
                    intentBean.smallPicId = picId;
                    intentBean.poiRecommendedType = poiType;
                    intentBean.currBookInfoBean = recommendation;
                    intentBean.title = bookInfoBean.m_PartnerName;
                    intent.putExtra("productIntentBean", intentBean);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Each description photo is decoded from the zip and shown 80 dp square; a tap opens the
     * previewer on the product's single big picture at index 0.
     */
    private void addDescImage(LinearLayout descImageContainer, final POIDetailBookInfoBean bookInfoBean) {
        View imgView = mInflater.inflate(R.layout.show_image_item, null);
        ImageView descImage = (ImageView) imgView.findViewById(R.id.show_image);
        for (int i = 0; i < bookInfoBean.m_localInfoPhotoIds.length; i++) {
            Bitmap zipIcon = Tools.getZipPicByZipPath(bookInfoBean.m_localInfoPhotoIds[i], bookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            descImage.setImageBitmap(zipIcon);
            ViewGroup.LayoutParams params = descImage.getLayoutParams();
            int size = Tools.dp2Px(mContext, 80);
            params.width = size;
            params.height = size;
            descImage.setLayoutParams(params);
            descImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", 0);
                    intent.putExtra("isSnap", false);
                    long[] pictures = new long[]{bookInfoBean.m_lBigPicId};
                    intent.putExtra("localPictures", pictures);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    startActivity(intent);
                }
            });
            descImageContainer.addView(imgView);
        }
    }

    /**
     * Dispatches every click routed to this fragment by view id; ids with no branch here are
     * ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        // The vendor titles open the product list screen: the same-vendor title with this page's
        // list, the other-vendor title with the other list and no second list.
        if (id == R.id.same_vender_title) {
            Intent sameVenderIntent = new Intent(mContext, BoobuzProductListActivity.class);
            ProductIntentBean sameIntentBean = new ProductIntentBean();
            sameIntentBean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);
            sameIntentBean.iconName = iconName;
            sameIntentBean.packageId = packageId;
            sameIntentBean.poiResourceType = bBoobuz ? 3 : 1;
            sameIntentBean.smallPicId = picId;
            sameIntentBean.poiRecommendedType = poiType;
            sameIntentBean.title = bookInfoBean.m_PartnerName;
            sameVenderIntent.putExtra("productIntentBean", sameIntentBean);
            startActivity(sameVenderIntent);
        } else if (id == R.id.other_vender_title) {
            Intent otherVenderIntent = new Intent(mContext, BoobuzProductListActivity.class);
            ProductIntentBean otherIntentBean = new ProductIntentBean();
            otherIntentBean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
            otherIntentBean.iconName = iconName;
            otherIntentBean.packageId = packageId;
            otherIntentBean.poiResourceType = bBoobuz ? 3 : 1;
            otherIntentBean.smallPicId = picId;
            otherIntentBean.poiRecommendedType = poiType;
            otherIntentBean.title = bookInfoBean.m_PartnerName;
            otherIntentBean.otherBookInfoBeans = null;
            otherVenderIntent.putExtra("productIntentBean", otherIntentBean);
            startActivity(otherVenderIntent);
        } else if (id == R.id.ll_recommend_top_view) {//点击到评论
            Intent intent = new Intent(mContext, RecommendationsActivity.class);
            // Going through a string leaves the value unchanged; the product id is passed as a
            // long.
            intent.putExtra("poiId", Long.parseLong(bookInfoBean.m_lProductId + ""));
            intent.putExtra("isPoi", false);
            intent.putExtra("bProduct", true);
            intent.putExtra("title", bookInfoBean.m_PartnerName);
            intent.putExtra("poiDetailBean", bookInfoBean);
            intent.putExtra("poiType", 0);
            mContext.startActivity(intent);
        } else if (id == R.id.nextImg) {
            // Manual paging stops the slideshow first, then wraps around: with 4 photos, next from
            // page 3 gives (3 + 1) % 4 = 0.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            isPlaying = false;
            poiViewPager.setCurrentItem((poiViewPager.getCurrentItem() + 1) % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size()));
        } else if (id == R.id.preImg) {
            // Java's % keeps the sign, so previous from page 0 gives -1, which ViewPager clamps to
            // page 0; the page listener also hides this arrow on page 0 unless page 0 is the last
            // page.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            isPlaying = false;
            poiViewPager.setCurrentItem((poiViewPager.getCurrentItem() - 1) % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size()));
        } else if (id == R.id.layout_price || id == R.id.imageview) {
            // The cart list is created on the first tap; later taps toggle it, refreshing the
            // adapter when it is shown because the shared list may have changed while it was
            // hidden.
            if (cartListView == null) {
                createCartsView();
                cartsView.setVisibility(View.VISIBLE);
            } else {
                if (cartsView.getVisibility() == View.GONE) {
                    cartsView.setVisibility(View.VISIBLE);
                    cartAdapter.notifyDataSetChanged();
                } else {
                    if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == R.id.layout_delall) {
            deleteCart();
        } else if (id == R.id.view_translucent) {
            // The translucent backdrop behind the list closes the list when tapped.
            if (cartsView.getVisibility() == View.VISIBLE) {
                cartsView.setVisibility(View.GONE);
            }
        } else if (id == R.id.button_buy) {
            // Checkout is opened with no extras.
            Intent buyIntent = new Intent(mContext, ShoppingPayActivity.class);
            startActivity(buyIntent);
        } else if (id == R.id.imageView_cancel_tip) {//取消政策
            // The policy text depends on bPayNow; nothing opens when it is null or empty.
            String bookPolicyStr = bookInfoBean.getCancellationPolicyStr(bPayNow);
            if (!TextUtils.isEmpty(bookPolicyStr)) {
                Intent cancelIntent = new Intent(mContext, TbWebViewActivity.class);
                cancelIntent.putExtra("title", mContext.getString(com.login.R.string.sCancelPolicy));
                cancelIntent.putExtra("text", bookPolicyStr);
                cancelIntent.putExtra("isOnlyDisplay", true);
                mContext.startActivity(cancelIntent);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the slideshow timer and the review loader when the view is destroyed, so the timer
        // no longer posts page changes for a pager that is gone.
        recycleView();
    }


    /**
     * Adds a review section for this product to recomdContainer, the same steps fillBoobuzProduct
     * starts with; productId must already have been set by initView.
     */
    private void fillReview() {
        // 遍历评论和日志
        InfoBarItem infoBarItem = new InfoBarItem();
        infoBarItem.bProduct = true;
        infoBarItem.productId = productId;

        cusReviewView = new ReviewsView(mContext, infoBarItem);
        cusReviewView.setPoiInfoBeanData(null);
        recomdContainer.addView(cusReviewView);
    }

    /**
     * Each of the five bars uses the total review count as its maximum, so a bar's fill is that
     * star level's share: with 40 reviews and 10 five-star ones the excellent bar is a quarter
     * full. Rank1 to Rank5 map to terrible, poor, average, good and excellent, and rows with a
     * zero count are greyed.
     */
    private void fillScoreContent(POIDetailBookInfoBean bookInfoBean) {
        terribleRating.setMax(bookInfoBean.m_nReviewNumber);
        goodRating.setMax(bookInfoBean.m_nReviewNumber);
        averageRating.setMax(bookInfoBean.m_nReviewNumber);
        poorRating.setMax(bookInfoBean.m_nReviewNumber);
        excellentRating.setMax(bookInfoBean.m_nReviewNumber);
        recRatingBar.setRating(bookInfoBean.m_fRank);
        String strAvis = mContext.getString(com.login.R.string.sAvis);
        recoScoreTextView.setText(bookInfoBean.m_nReviewNumber + strAvis);

        if (bookInfoBean.m_nRank1Total == 0) {
            terribleText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
            terribleNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
        }
        if (bookInfoBean.m_nRank2Total == 0) {
            poorText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
            poorNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
        }
        if (bookInfoBean.m_nRank3Total == 0) {
            averageText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
            averageNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
        }
        if (bookInfoBean.m_nRank4Total == 0) {
            goodText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
            goodNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
        }
        if (bookInfoBean.m_nRank5Total == 0) {
            excellentText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
            excellentNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.login.R.color.gray2));
        }


        excellentNum.setText(bookInfoBean.m_nRank5Total + "");
        goodNum.setText(bookInfoBean.m_nRank4Total + "");
        averageNum.setText(bookInfoBean.m_nRank3Total + "");
        poorNum.setText(bookInfoBean.m_nRank2Total + "");
        terribleNum.setText(bookInfoBean.m_nRank1Total + "");

        excellentRating.setProgress(bookInfoBean.m_nRank5Total);
        goodRating.setProgress(bookInfoBean.m_nRank4Total);
        averageRating.setProgress(bookInfoBean.m_nRank3Total);
        poorRating.setProgress(bookInfoBean.m_nRank2Total);
        terribleRating.setProgress(bookInfoBean.m_nRank1Total);

    }

    /**
     * Shows at most the first 5 reviews, each with user name, rating, relative time, linked text
     * and avatar, and hides recomdContainer when the array is null or empty. Tapping any review
     * opens the full review list for this product.
     */
    private void addRecommendation(ViewGroup recomdsLayout, RecommendationBean[] recos) {
        if (null != recos && recos.length > 0) {
            recomdContainer.setVisibility(View.VISIBLE);
            int recommendationLenght = recos.length;
            if (recommendationLenght > 5) {
                recommendationLenght = 5;
            }
            for (int i = 0; i < recommendationLenght; i++) {
                final RecommendationBean recommendation = recos[i];
                View view = mInflater.inflate(R.layout.recommendations_item_layout, null);

                TextView userNameTv = ViewHolder.get(view, R.id.rec_name);
                TextView userContentTime = ViewHolder.get(view, R.id.rec_time);
                TextView userContent = ViewHolder.get(view, R.id.rec_info);
                RecyclerView experience = (RecyclerView) view.findViewById(R.id.rec_recycler);
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter=new ExperienceRecyclerAdapter(new ArrayList<>(),mContext);
                experience.setLayoutManager(layoutManager);
                experience.setAdapter(adapter);
                CircleImageView poiLogo = (CircleImageView) ViewHolder.get(view, R.id.rec_image);
                RatingBar userRatingBar = (RatingBar) ViewHolder.get(view, R.id.rec_score);
                userRatingBar.setRating(recommendation.m_fRank);
                userNameTv.setText(recommendation.m_strUser);
                if (recommendation.isOnLineReco) {
                    // Online review times are divided by 1000 before formatting, while local ones
                    // are passed as they are; an online value of 1500000000000 becomes 1500000000.
                    userContentTime.setText(Tools.getShowTimeString(mContext, recommendation.m_lDateTime / 1000));
                } else {
                    userContentTime.setText(Tools.getShowTimeString(mContext, recommendation.m_lDateTime));
                }
                userContent.setText(recommendation.m_strContent);
                TextAutoLinkUtils.addLinks(userContent);
                if (recommendation.isOnLineReco) {
                    // Online reviewers get their name and avatar filled by user id through
                    // Tools.fillUserInfo; local ones use the avatar stored in the product's zip,
                    // or the theme's default user icon when that picture is missing.
                    Tools.fillUserInfo(mContext, recommendation.m_nUserId, userNameTv, poiLogo, null);
                } else {
                    Bitmap zipBitmap = Tools.getZipPicByZipPath((int) recommendation.m_nUserPhotoPicId, bookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                    if (zipBitmap != null) {
                        poiLogo.setImageBitmap(zipBitmap);
                    } else {
                        TypedArray imgsCardviewBg = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        poiLogo.setImageBitmap(null);
                        poiLogo.setImageDrawable(imgsCardviewBg.getDrawable(R.styleable.themeView_map_user_default_icon));
                        // A TypedArray must be recycled after use, and it cannot be read
                        // afterwards, so the drawable is fetched before recycle is called.
                        imgsCardviewBg.recycle();
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RecommendationsActivity.class);
                        intent.putExtra("poiId", Long.parseLong(bookInfoBean.m_lProductId + ""));
                        intent.putExtra("isPoi", false);
                        intent.putExtra("title", bookInfoBean.m_PartnerName);
                        intent.putExtra("bProduct", true);
                        intent.putExtra("poiDetailBean", bookInfoBean);
                        intent.putExtra("poiType", 0);
                        mContext.startActivity(intent);
                    }
                });
                recomdsLayout.addView(view);

            }
        } else {
            recomdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts a PAGE_CODE message carrying
     * pagePosition modulo the photo count and leaves the view change to mRefreshHandler. It is
     * scheduled only by startAutoPlayThread, and only when there are at least 2 photos, so the
     * modulo does not divide by zero.
     */
    public class AutoPlayTask extends TimerTask {

        @Override
        public void run() {
            mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(PAGE_CODE, pagePosition % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0 : bookInfoBean.m_strOnlineUrl.size())), 0));
            pagePosition++;
        }

    }

    /**
     * Cancels the Timer only while the slideshow is playing; purge drops the cancelled task from
     * the Timer's queue.
     */
    public void stopAutoPlayThread() {
        if (isPlaying) {
            isPlaying = false;
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Starts the slideshow only when there are at least 2 photos and it is not already running.
     * The tick counter resets to 0, any previous Timer is replaced, and the first tick fires at
     * once, then one every 1500 ms.
     */
    public void startAutoPlayThread() {
        if (bookInfoBean == null) {
            return;
        }
        int num = (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size();
        if (num > 1) {
            if (!isPlaying) {
                isPlaying = true;
                pagePosition = 0;
                // A cancelled java.util.Timer throws IllegalStateException when asked to schedule
                // again, so each start cancels the old instance and creates a new one.
                if (timer != null) {
                    timer.cancel();
                    timer=null;
                }
                timer = new Timer();
                autoTask = new AutoPlayTask();
                timer.schedule(autoTask, 0, 1500);
            }
        }
    }

    /**
     * Keeps the arrows in step with the page: on the last photo only the previous arrow shows, on
     * the first photo, unless it is also the last, only the next arrow shows, and both show in
     * between. It then passes the adapter this fragment's currPos argument, not the selected photo
     * index.
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            int picLength = (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0 : bookInfoBean.m_strOnlineUrl.size());
            if (position == picLength - 1) {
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
     * Binds the cart list, capped at half the screen height (960 px on a 1920 px screen), directly
     * to the shared CartUtils.cartBeanList, so every change to that list needs
     * notifyDataSetChanged. Count changes made in the list move cartCount by one, drop rows that
     * reach 0, sync this page's counter when the changed row matches this product, and switch the
     * footer to the empty view once the cart is empty.
     */
    private void createCartsView() {
        cartListView = (MaxHeightListView) view.findViewById(R.id.mListView);
        cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
        cartAdapter = new CartAdapter(mContext, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean cartBean, int number, boolean addCount) {
                CartBean newCartBean = new CartBean();
                bookInfoBean.m_nSelectCount = number;
                newCartBean.setProductId(bookInfoBean.m_lProductId);
                newCartBean.setType(0);
                newCartBean.setUnit(bookInfoBean.m_nUnit);
                newCartBean.setName(name);
                newCartBean.setPrice(bookInfoBean.m_fPrice);
                newCartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
                newCartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
                newCartBean.setCoupon(bookInfoBean.m_nCoupon);
                newCartBean.setCount(number);
                if (0 == number) {
                    CartUtils.cartBeanList.remove(cartBean);
                    cartAdapter.notifyDataSetChanged();
                }
                // equals decides whether the edited row is the product shown on this page; the
                // bean built above carries the current name, so the selected variant is what gets
                // compared.
                if (cartBean.equals(newCartBean)) {
                    if (number == 0) {
                        addCartTv.setVisibility(View.VISIBLE);
                        addCountView.setVisibility(View.GONE);
                    } else {
                        addCartTv.setVisibility(View.GONE);
                        addCountView.setVisibility(View.VISIBLE);
                        addCountView.setCount(number);
                    }
                }
                if (addCount) {
                    CartUtils.cartCount++;
                } else {
                    CartUtils.cartCount--;
                }
                cartCountTv.setText("" + CartUtils.cartCount);
                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);

                if (CartUtils.cartCount == 0) {
                    if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }

    /**
     * Empties the shared cart and sets its count and total to 0, then hides the list and the count
     * footer and brings back the add button. cartAdapter exists only after createCartsView has
     * run, that is after the list has been opened once.
     */
    public void deleteCart() {
        CartUtils.cartBeanList.clear();
        cartAdapter.notifyDataSetChanged();
        if (cartsView.getVisibility() == View.VISIBLE) {
            cartsView.setVisibility(View.GONE);
        }
        if (cartView.getVisibility() == View.VISIBLE) {
            cartView.setVisibility(View.GONE);
        }
        if (cartEmptyView.getVisibility() == View.GONE) {
            cartEmptyView.setVisibility(View.VISIBLE);
        }
        CartUtils.cartCount = 0;
        CartUtils.cartPrice = 0;
        addCartTv.setVisibility(View.VISIBLE);
        addCountView.setVisibility(View.GONE);
    }

    /**
     * Returns the first price variant whose size_desc equals the given string exactly, or null
     * when none does; m_priceInfoBeans must not be null. Case and spacing matter, so "Red;S" does
     * not match "Red; S".
     */
    private ProductDetail getDetailByOption(String option) {
        for (int i = 0; i < bookInfoBean.m_priceInfoBeans.length; i++) {
            ProductDetail detail = bookInfoBean.m_priceInfoBeans[i];
            if (detail.getSize_desc().equals(option)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Required by ScrollChangedListener; scroll changes need no handling on this page.
     */
    @Override
    public void onScollChanged(int scrollX, int scrollY, int oldX, int oldY) {

    }

    /**
     * Sets isPlaying to false before cancelling, so a later startAutoPlayThread creates a fresh
     * timer, and tells the review view to drop its pending load.
     */
    public void recycleView() {
        isPlaying = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (cusReviewView != null) {
            cusReviewView.removeLoadRunnable();
        }
    }

    /**
     * Rebuilds the template with the bare partner name, with no option text and no count, then
     * shows the counter with the count CartUtils reports for it, or the add button when that count
     * is 0.
     */
    private void resetCartBean()
    {
        newCartBean = new CartBean();
        newCartBean.setProductId(bookInfoBean.m_lProductId);
        newCartBean.setType(0);
        newCartBean.setUnit(bookInfoBean.m_nUnit);
        newCartBean.setName(bookInfoBean.m_PartnerName);
        newCartBean.setPrice(bookInfoBean.m_fPrice);
        newCartBean.setRoomUrl(bookInfoBean.m_strOnlineUrl.get(0).getThumUrl());
        newCartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
        newCartBean.setCoupon(bookInfoBean.m_nCoupon);
        int count = CartUtils.getProductCount(newCartBean);
        if (count == 0) {
            addCartTv.setVisibility(View.VISIBLE);
            addCountView.setVisibility(View.GONE);
        } else {
            addCountView.setCount(count);
            addCartTv.setVisibility(View.GONE);
            addCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the review section and shows stock, hides the price row when product price payment is
     * off or in release builds, and for a positive userId loads the owner's avatar into the
     * product icon, first through Tools.fillUserInfo and then by fetching the user record and
     * downloading its image.
     */
    private void fillBoobuzProduct() {
        // 遍历评论和日志
        InfoBarItem infoBarItem = new InfoBarItem();
        infoBarItem.bProduct = true;
        infoBarItem.productId = productId;

        cusReviewView = new ReviewsView(mContext, infoBarItem);
        cusReviewView.setPoiInfoBeanData(null);
        recomdContainer.addView(cusReviewView);// 评论区

        stockTv.setText("" + bookInfoBean.m_nCount);
        if (!VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
            view.findViewById(R.id.llPrice).setVisibility(View.GONE);
            view.findViewById(R.id.layout_stock).setVisibility(View.GONE);
        }

        if (CommonVersionDef.RELEASE_VERSION){
            view.findViewById(R.id.llPrice).setVisibility(View.GONE);
        }

        if (userId > 0) {// 如果是用户上传掌柜
            Tools.fillUserInfo(mContext, userId, null, productIcon, null);
            UserLogic.getUserInfoById(userId, new UserInfoListener() {
                @Override
                public void getUserInfo(Object object) {
                    UserInfoBean userInfoBean = (UserInfoBean) object;
                    UserLogic.downloadAvatar(mContext, userInfoBean.getImage(), userInfoBean, productIcon);
                }
            });
        }

    }

    /**
     * 如果是商场
     */
    private void fillShopProduct() {
        // For shop items the badge shows 100 minus m_nCoupon and is hidden at 100, the options
        // block is hidden, and the same-vendor and other-vendor strips are filled from copies of
        // the lists with the current product removed; a section whose copy ends up empty is
        // hidden.
        priceValue = bookInfoBean.m_fPrice;
        if (bookInfoBean.m_nCoupon == 100) {
            couponValueTv.setVisibility(View.GONE);
        } else {
            couponValueTv.setVisibility(View.VISIBLE);
            couponValueTv.setText("-" + (100 - bookInfoBean.m_nCoupon) + "%");
        }

        optionView.setVisibility(View.GONE);

        sameVenderLayout = ViewHolder.get(view, R.id.same_vender);
        otherVenderLayout = ViewHolder.get(view, R.id.other_vender);

        // The same-vendor strip is built only for local products that have a non-empty list;
        // otherwise the whole vendor block is hidden.
        if (bookInfoBeans != null && bookInfoBeans.size() != 0&&bookInfoBean.m_bIsLocal) {
            View perfectLayout = view.findViewById(R.id.same_vender_scroll);
            // View.findViewById returns the view itself when its own id matches, so resLayout is
            // the same view as perfectLayout.
            View resLayout = perfectLayout.findViewById(R.id.same_vender_scroll);

            List<POIDetailBookInfoBean> relLists = new LinkedList<POIDetailBookInfoBean>();
            relLists.addAll(bookInfoBeans);
            // Filtering a copy keeps bookInfoBeans whole for the card taps, which pass the full
            // list on; i-- checks the element that shifted into the removed slot.
            for (int i = 0; i < relLists.size(); i++) {
                POIDetailBookInfoBean reco = relLists.get(i);
                if (reco.m_lProductId == bookInfoBean.m_lProductId) {
                    Log.i("!!ProductDetailFragment", "removeVenderView-->: " + i + " name: " + reco.m_PartnerName);
                    relLists.remove(i);
                    i--;
                }
            }
            if (relLists.size() == 0) {
                sameVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(resLayout, relLists, true);
                perfectLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ViewHolder.get(view, R.id.layout_vender).setVisibility(View.GONE);
        }

        // The other-vendor section follows the same pattern: a list holding only the current
        // product hides the section, and an empty or null list hides its title.
        if (otherVenderBeans != null && otherVenderBeans.size() != 0) {
            View resLayout = view.findViewById(R.id.other_vender_scroll);
            View resScroll = resLayout.findViewById(R.id.other_vender_scroll);
            resLayout.setVisibility(View.VISIBLE);

            List<POIDetailBookInfoBean> relLists = new LinkedList<POIDetailBookInfoBean>();
            relLists.addAll(otherVenderBeans);
            for (int i = 0; i < relLists.size(); i++) {
                POIDetailBookInfoBean reco = relLists.get(i);
                if (reco.m_lProductId == bookInfoBean.m_lProductId) {
                    relLists.remove(i);
                    i--;
                }
            }
            if (relLists.size() == 0) {
                otherVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(resScroll, otherVenderBeans, false);
            }
        } else {
            ViewHolder.get(view, R.id.other_vender_title).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the photo pager from the local photo ids and the online URLs. The next arrow appears
     * only with 2 or more photos, and with none the adapter gets the "defaultroom" drawable,
     * looked up by name, as a fallback; getIdentifier returns 0 if no such drawable exists.
     * m_strOnlineUrl must not be null here, since its size is read directly.
     */
    private void initTopPictures(){
        poiAdapter = new PoiViewPagerAdapter(mContext, bookInfoBean.m_lLocalPhotoIds,bookInfoBean.m_nPackageId, bookInfoBean.m_strOnlineUrl);
        poiAdapter.setZipFullPath(bookInfoBean.m_sZipFullPath);
        poiAdapter.setOnlineRelativePath(bookInfoBean.m_sOnlineRelativePath);
        int photoLength = (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size();
        if(photoLength>1){
            nextImg.setVisibility(View.VISIBLE);
        }
        if (photoLength == 0) {
            int id = getResources().getIdentifier("defaultroom", "drawable", mContext.getPackageName());
            poiAdapter.setNoPic(true, id);
        }
        poiViewPager.setAdapter(poiAdapter);
        poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {

            @Override
            public void play() {
                stopAutoPlayThread();
            }
        });
        poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

            // An image tap stops the slideshow, then opens the single-image previewer at the
            // tapped position, or the grid of all pictures when needRes is true; both screens get
            // the local ids, online pictures, zip path and online relative path.
            @Override
            public void imageClick(boolean needRes, int position, List<PhotoInfo> linePictures) {
                stopAutoPlayThread();
                if (!needRes) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    intent.putExtra("linePictures", (Serializable) linePictures);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                } else {
                    //show grid view
                    Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    intent.putExtra("linePictures", (Serializable) linePictures);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
