/*
 * Shows one goods item's detail page: an image banner built from the first SKU's album, the price,
 * name and description, reviews, the selling shop and tabbed recommendation pages. newInstance
 * stores the GoodsRsp in the arguments and onCreate reads it back. onCreateView inflates the
 * layout and wires the views through initView, then onActivityCreated fills them by calling
 * initBanner, initdata and initRecommend in that order, so the item must be present by that point.
 * Collapsing-bar offsets and overscroll at the bottom are reported through a GoodsInfoCallback
 * kept in a static field, so the callback set last serves every instance. For shops of type 2,
 * initdata starts two requests whose callbacks fill the chat conversation and the POI info item
 * that the shop and chat click handlers read later.
 */
package com.synoria.shopplatform.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsShopInfoBean;
import com.synoria.shopplatform.bean.GoodsSkuAlbum;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.ui.views.CustomAddCartDialog;
import com.synoria.shopplatform.ui.views.ProductItemInfoView;
import com.synoria.shopplatform.widget.ReviewsLayout;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the GoodsRsp and onCreate reads it back.
     */
    public static final String ARGUMENT = "goodsInfo";

    private Context mContext;
    public Banner mBanner;
    private ViewPager productRecommendVp;
    private TabLayout productRecommendTab;
    private TextView priceTv, shopTv, productInfoTv, productParaTv;
    View inflate;
    private RatingBar shopRating;
    private View llProductParameters;
    private LinearLayout llShop, llShopContainer, llShopChat;
    private ReviewsLayout reviewsLy;
    private AppBarLayout mAppbarGoodsLayout;
    private ImageView ivShop, ivBack, ivShare, ivChat;
    private boolean isShowLeftBtn, isShowRightBtn;
    private RelativeLayout rlShopInfo;
    /**
     * Held per instance. Each onCreate that finds arguments sets it for this fragment only.
     */
    GoodsRsp mGoodsItem;
    private LayoutInflater mInflater;
    /**
     * Static, so it is shared by all instances: each call to setGoodsInfoCallback replaces it for
     * every GoodsInfoFragment. It must be set before the offset listener or the footer listener
     * fires, because both call it without a null check.
     */
    private static GoodsInfoCallback goodsInfoCallback;
    PagerAdapter mAdapter;
    /**
     * Built once in initRecommend, one fragment per menubar entry; the pager adapter hands out
     * these instances by position.
     */
    private Recommendfragment[] mFragments;
    /**
     * Copied from setUserVisibleHint; the app-bar offset listener only reports while this is true.
     */
    private boolean isVisibleToUser;
    /**
     * Last offset sent to the callback. It starts at 0, so an initial offset of 0 is never
     * reported.
     */
    int preScrollD;
    /**
     * Shop id from GoodsShopInfoBean. It stays null when the item has no shop info. Type 1 shops
     * need it to parse as a long, and type 2 shops need it in the encoded "x;y;name" form.
     */
    String puId;
    /**
     * Stays 0 when there is no shop info. In that case the shop and chat click branches for types
     * 1 and 2 do nothing.
     */
    int shopType;
    SmartRefreshLayout smartRefreshLayout;

    /**
     * Set only when the call-center lookup for a type 2 shop succeeds with an "obj" payload. Until
     * then the chat click does nothing for that shop.
     */
    private ConversationBean mConversationBean;


    public GoodsInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Preferred way to create the fragment. The GoodsRsp must be serializable and non-null,
     * because initBanner and initdata dereference it.
     */
    public static GoodsInfoFragment newInstance(GoodsRsp goodsRsp) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, goodsRsp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mGoodsItem stays null.
        if (getArguments() != null) {
            mGoodsItem = (GoodsRsp) getArguments().getSerializable(ARGUMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the click handlers and the refresh footer, which need a Context after the view
        // is created.
        mContext = getActivity();

        inflate = inflater.inflate(R.layout.fragment_goods_info, container, false);
        initView(inflate);
        // Forwards collapsing-toolbar movement to the shared callback so the host can react to the
        // scroll position.
        mAppbarGoodsLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Skips offsets while the fragment is not the page the user sees, for example a
                // neighbouring page kept alive by a pager.
                if (isVisibleToUser && isVisible()){
                    // Reports only real changes. For example, offsets of -40, -40 and -55 produce
                    // two callbacks, -40 and -55.
                    if (verticalOffset != preScrollD){
                        goodsInfoCallback.goodsInfoCB(verticalOffset);
                        preScrollD = verticalOffset;
                    }
                }
            }
        });

        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: all three read mGoodsItem, and the views they fill were bound in
        // initView during onCreateView.
        initBanner();
        initdata();
        initRecommend();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flag is stored before super is called, so the offset listener sees the new value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Binds the views and installs the click, banner and refresh listeners. It must run before
     * initBanner, initdata and initRecommend, which write into these fields.
     */
    public void initView(View inflate) {
        mAppbarGoodsLayout = inflate.findViewById(R.id.appbar_goods);
        mBanner = (Banner) inflate.findViewById(R.id.banner_view);
        mBanner.setOnTouchListener(bannerTouchListener);
        mBanner.setOnPageChangeListener(bannerOnPageChangeListener);
        priceTv = inflate.findViewById(R.id.price_tv);
        productInfoTv = inflate.findViewById(R.id.product_info_tv);
        llProductParameters = inflate.findViewById(R.id.product_parameters_layout);
        llProductParameters.setOnClickListener(this);
        productParaTv = inflate.findViewById(R.id.product_parameters_tv);
        reviewsLy = inflate.findViewById(com.login.R.id.reviews_layout);
        productRecommendTab = inflate.findViewById(R.id.product_recommend_tb);
        productRecommendVp = inflate.findViewById(R.id.product_recommend_vp);
        llShopContainer = inflate.findViewById(R.id.ll_shop_container);
        rlShopInfo = inflate.findViewById(R.id.rl_shop_info);
        rlShopInfo.setOnClickListener(this);
        llShopChat = inflate.findViewById(R.id.ll_shop_chat);
        llShopChat.setOnClickListener(this);
        ivShop = (ImageView) inflate.findViewById(R.id.shop_image);
        shopTv = (TextView) inflate.findViewById(R.id.shop_name);
        shopRating = (RatingBar) inflate.findViewById(R.id.shop_score);
        llShop = inflate.findViewById(R.id.ll_shop);
        llShop.setOnClickListener(this);
        smartRefreshLayout = inflate.findViewById(R.id.smart_refresh);

        // Looks up child views by the fixed ids 1 and 3 inside the refresh layout's own view. The
        // text view is relabelled when loading finishes and when the footer finishes.
        final TextView textView = (TextView) smartRefreshLayout.getLayout().findViewById(1);
        final ImageView imageView = (ImageView) smartRefreshLayout.getLayout().findViewById(3);

        ClassicsFooter classicsFooter = new ClassicsFooter(mContext);
        smartRefreshLayout.setRefreshFooter(classicsFooter);
        // Refresh and load-more are turned off and pure scroll mode is on, so the footer only
        // gives an overscroll bounce and drag at the bottom, and that movement drives
        // onSlideBottom.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnablePureScrollMode(true);
        smartRefreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        smartRefreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动
        smartRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            // Guards onFooterMoving so that one pull past the threshold triggers a single
            // onSlideBottom call.
            private boolean slideBottomNotified;

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                switch (newState) {
                    // Resets the footer label when a load-more finishes.
                    case LoadFinish:
                        textView.setText("上拉查看图文详情");
                        break;
                }
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Ends a load-more after a 1000 ms delay, which then leads to the LoadFinish state
                // and onFooterFinish.
                refreshLayout.finishLoadMore(1000);
            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {
                // Only reacts after release, not while the finger is still dragging. At least 20
                // px of footer offset is needed, and it reports once until the offset drops below.
                if (offset < 20){
                    slideBottomNotified = false;
                } else if (!isDragging && !slideBottomNotified){
                    slideBottomNotified = true;
                    goodsInfoCallback.onSlideBottom();
                }
            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {
                // Also calls onSlideBottom, so a pull that ends through the footer finishing can
                // report twice: once from onFooterMoving and once here.
                super.onFooterFinish(footer, success);
                textView.setText("上拉查看图文详情");
                goodsInfoCallback.onSlideBottom();
            }
        });
    }

    /**
     * Builds one recommendation tab per menubar entry. With a null or empty menubar, both the tabs
     * and the pager are hidden instead.
     */
    private void initRecommend() {
        List<HomeMenubarRsp> menubar = mGoodsItem.getMenubar();
        if (menubar != null && menubar.size() > 0) {
            mFragments = new Recommendfragment[menubar.size()];
            for (int i = 0; i < menubar.size(); i++) {
                // The second argument, 4, is passed through unchanged to every Recommendfragment.
                mFragments[i] = Recommendfragment.newInstance(menubar.get(i).getId(), 4);
            }
            // Uses the child fragment manager, so the recommendation pages are tied to this
            // fragment's lifecycle. Titles come from each entry's keyword.
            mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return menubar.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Nullable
                @Override
                public CharSequence getPageTitle(int position) {
                    return menubar.get(position).getKeyword();
                }
            };
            productRecommendVp.setAdapter(mAdapter);
            // Tabs are created from the adapter's page titles, so the adapter must be set before
            // this call.
            productRecommendTab.setupWithViewPager(productRecommendVp);
            productRecommendVp.setCurrentItem(0);
        } else {
            // GONE removes both views from the layout, so they take up no space.
            productRecommendTab.setVisibility(View.GONE);
            productRecommendVp.setVisibility(View.GONE);
        }
    }

    private ViewPager.OnPageChangeListener bannerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    };
    /**
     * Any touch on the banner stops auto-play for good, since nothing here restarts it. Returning
     * false still lets the banner handle the swipe itself.
     */
    private View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mBanner.stopAutoPlay();
            return false;
        }

    };

    /**
     * Collects the album URLs of the first SKU only. The SKU list must hold at least one entry, or
     * get(0) throws.
     */
    private void initBanner() {
        List<String> mImages = new ArrayList<>();
        List<GoodsSkuAlbum> mImageUrl = mGoodsItem.getGoodsSkuList().get(0).getGoodsSkuAlbum();
        for (int i = 0; i < mImageUrl.size(); i++) {
            String url = mImageUrl.get(i).getUrl();
            mImages.add(mImageUrl.get(i).getUrl());
        }

        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(mImages);
        mBanner.setBannerAnimation(Transformer.Default);
        // Auto-play is enabled only when there is more than one image; a single image stays still.
        if (mImageUrl.size() > 1) {
            mBanner.isAutoPlay(true);
        } else {
            mBanner.isAutoPlay(false);
        }
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
        mBanner.start();
    }

    /**
     * Banner image loader that passes each path straight to Glide to load into the page's
     * ImageView.
     */
    public static class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /**
     * Shop POI item opened on shop clicks for type 2. initdata first fills in coordinates and a
     * name, and a successful position search then replaces it. A click that comes before the
     * search answers uses the partly filled item.
     */
    InfoBarItem infoBarItem =  new InfoBarItem();
    public void initdata() {
        // Shows the first SKU's price as a double. For example 12.5 shows as "¥12.5", and 12 shows
        // as "¥12.0".
        double price = mGoodsItem.getGoodsSkuList().get(0).getPrice();
        priceTv.setText("¥" + price);
        productInfoTv.setText(mGoodsItem.getName());
        productParaTv.setText(mGoodsItem.getDescribe());
        reviewsLy.setPoiInfoBeanData(mGoodsItem.getAppraise());
        GoodsShopInfoBean goodsShopInfo = mGoodsItem.getGoodsShopInfo();
        if (goodsShopInfo != null) {
            llShopContainer.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(goodsShopInfo.getImage()).into(ivShop);
            shopTv.setText(goodsShopInfo.getName());
            // Turns the appraise ratio into a rating out of five stars. For example, a ratio of 80
            // gives 80 * 5 / 100 = 4.0 stars.
            shopRating.setRating(mGoodsItem.getAppraiseRatio() * 5.0f / 100.0f);
            puId = goodsShopInfo.getPuId();
            shopType = goodsShopInfo.getType();
            // Type 2 shops are POI-based. They need a call-center lookup for chat and the map
            // position decoded from puId.
            if (shopType == 2){
                // On success the callback parses the result as a JSON string. Parse errors and a
                // missing "obj" leave mConversationBean unchanged.
                ChatHttpImp.getPoiCallcenterInfoByPoiId(puId, new ChatHttpImp.ChatCallback() {
                    @Override
                    public void onSuccess(Object result, boolean bSuccess) {
                        if (bSuccess) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject((String) result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject == null) {
                                return;
                            }
                            JSONObject data = jsonObject.optJSONObject("obj");
                            if (data != null) {
                                mConversationBean = new ConversationBean();
                                mConversationBean.nickName = data.optString("callcenterName");
                                mConversationBean.image = data.optString("callcenterImgurl");
                                mConversationBean.rid = data.optLong("callcenterID");
                                // Conversation type 3 matches the ctype extra sent when the chat
                                // click opens this conversation.
                                mConversationBean.ctype = 3;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String errorInfo) {
                    }
                });
                // puId of a POI shop decodes to "x;y;name"
                String[] ss = SHA1Util.getFromBase64(puId).split(";");
                // ss[0] and ss[1] are parsed as the x and y coordinates; a value that isn't
                // numeric throws NumberFormatException here.
                MPoint mPoint = new MPoint();
                mPoint .x = Float.parseFloat(ss[0]);
                mPoint.y = Float.parseFloat(ss[1]);
                // The decoded point is converted with Mercat2LatLon, and the result is copied into
                // staticPOIInfo.
                LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
                StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                staticPOIInfo.m_nStaticLng = latLngPoint.getnStaticLng();
                staticPOIInfo.m_nStaticLat = latLngPoint.getnStaticLat();
                staticPOIInfo.m_sStaticName = ss[2];
                infoBarItem.m_fx = mPoint.x;
                infoBarItem.m_fy =  mPoint.y;
                infoBarItem.m_sStaticName = staticPOIInfo.m_sStaticName;
                infoBarItem.m_strSimpleName = infoBarItem.m_sStaticName;
                int reqLang = Tools.getRequestLanguage();
                // Searches by position and name, in the language from Tools.getRequestLanguage.
                // Failures are ignored, so infoBarItem keeps the values set just above.
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName(mPoint.x, mPoint.y, ss[2], reqLang, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean bSuccess) {
                        // Only a BasePoiSearcBean with a non-null obj updates the item. Any other
                        // result keeps the preliminary infoBarItem.
                        if(result instanceof BasePoiSearcBean){
                            BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean)result;
                            if(basePoiSearcBean.getObj() != null){
                                PoiUtils.initPoiDetailBean(basePoiSearcBean);
                                infoBarItem = PoiUtils.changeSearch2InfobarItem(infoBarItem,basePoiSearcBean);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Exception e, String errorInfo) {

                    }
                });
            }
        }
    }

    /**
     * Runs on CommonApplication.zorroHandler. It resolves a POI id from the static info, fetches
     * its recommend info and replaces infoBarItem with the converted result, labelled with the
     * sHotel string.
     */
    private void getNativeData(StaticPOIInfo staticPOIInfo) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lookup API takes an array, so a single-element array is built. Only the
                // first result, poiInfos[0], is used.
                long poiIds[] = new long[1];
                poiIds[0] = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                RecommendPOIBean[] poiInfos = CTopWnd.GetRecommendInfoByPoiIds(poiIds);
                infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(poiInfos[0], null, getString(com.login.R.string.sHotel), true);
            }
        });
    }

    /**
     * Expands the app bar back to the top, but only if it is currently offset. It also lets the
     * bar be dragged from any state.
     */
    public void scrollToTop() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppbarGoodsLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            // When the offset is already 0, nothing is moved; the drag callback below is still
            // installed.
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
                mAppbarGoodsLayout.setExpanded(true, true);
            }
            appBarLayoutBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_parameters_layout:
                // The product-parameter row opens the add-to-cart dialog for this item. The cart
                // count is updated only when the dialog reports "add".
                CustomAddCartDialog customAddCartDialog = new CustomAddCartDialog(getActivity(), com.login.R.style.customDialog, mGoodsItem);
                customAddCartDialog.show();
                customAddCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                    @Override
                    public void addCart(GoodsAndNumBean goodsAndNumBean, String isHandler) {
                        if (isHandler.equals("add")) {
                            // numInCart is a static counter on ProductItemInfoView. Each "add"
                            // raises it by one and writes it into the host activity's num_in_cart
                            // view, which must exist there.
                            ProductItemInfoView.numInCart++;
                            TextView numInCart = getActivity().findViewById(R.id.num_in_cart);
                            numInCart.setVisibility(View.VISIBLE);
                            numInCart.setText("" + ProductItemInfoView.numInCart);
                        }
                    }
                });
                break;
            case R.id.rl_shop_info:
            // The shop image row and the shop name row open the same target.
            case R.id.ll_shop:
                // Type 2 shows the POI info for a one-element list holding infoBarItem. Type 1
                // requires a login check and then opens the shop page by the numeric puId.
                if (shopType == 2){
                    List<InfoBarItem> arraylist = new LinkedList<>();
                    arraylist.add(infoBarItem);
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,  arraylist, infoBarItem, 1, 0);
                }else if (shopType == 1){
                    if (UserLogic.isLoginSuccess(mContext,null)){
                        Tools.jump2BoobuzPage(mContext,Long.parseLong(puId),true);
                    }
                }
                break;
            case R.id.ll_shop_chat:
                // The login check comes first. A type 2 shop needs a conversation already loaded,
                // while a type 1 shop chats using puId directly as the receiver id.
                if (UserLogic.isLoginSuccess(mContext, null)){
                    if (shopType == 2 && mConversationBean != null){
                        if (UserLogic.isLoginSuccess(mContext, null)) {
                            Intent intent = new Intent();
                            if (mConversationBean != null) {
                                // The conversation is stored before the chat screen opens, and the
                                // screen is then found by rid and ctype 3.
                                ImDb.insertConversation(mConversationBean);
                                intent.setClass(mContext, ImTabChatActivity.class);
                                intent.putExtra("rid", mConversationBean.rid);
                                intent.putExtra("ctype", 3);
                                mContext.startActivity(intent);
                            }
                        }
                    }else if(shopType == 1){
                        // Type 1 shops use conversation type 1, with puId parsed as the receiver
                        // id.
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImTabChatActivity.class);
                        intent.putExtra("rid", Long.parseLong(puId));
                        intent.putExtra("ctype", 1);
                        mContext.startActivity(intent);
                    }
                }

            // The chat case has no break, so it falls into this branch, which only breaks.
            default:
                break;
        }
    }

    /**
     * Writes the static field, so it replaces the callback for every instance, not just this one.
     */
    public void setGoodsInfoCallback(GoodsInfoCallback sgoodsInfoCallback) {
        goodsInfoCallback = sgoodsInfoCallback;
    }

    public interface GoodsInfoCallback {
        /**
         * Receives each changed vertical offset of the app bar while this fragment is the visible
         * page.
         */
        void goodsInfoCB(int pos);

        /**
         * Called when the user releases an overscroll pull of at least 20 px at the bottom, and
         * again when the footer finishes.
         */
        void onSlideBottom();
    }
}
