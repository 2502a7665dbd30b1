/*
 * Shows one product's detail page: it fetches the full goods record by id, fills a four-page tab
 * pager (info, web details, reviews, recommendations), and wires the title and bottom-bar buttons
 * for cart, share, chat, customer service and shop. The list-level item arrives in the arguments
 * as mGoods. The fetched record lands in mGoodsItem and reaches the UI through mHandler, which
 * builds the tabs and then resolves the shop data that the customer-service and shop buttons need.
 * Scroll callbacks from the info and web pages drive tab visibility, paging and the title icon
 * style. The cart badge count is static, so every instance shares it.
 */
package com.synoria.shopplatform.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.jnibean.MPoint;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.SharingAddressBookActivity;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.bean.CommentBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsShopInfoBean;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.CartActivity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.shopplatform.ui.adapter.GoodsItemVPAdapter;
import com.synoria.shopplatform.ui.views.CustomAddCartDialog;
import com.synoria.shopplatform.ui.views.ShareAppDialog;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.widget.CustomerViewPager;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Must be created through newInstance, because onCreate reads mGoods from the arguments and
 * initView, initData and the copy-link share all dereference it without a null check.
 */
public class GoodsItemFragment extends BaseFragment implements View.OnClickListener {

    public static final String ARGUMENT = "goodsInfo";

    View view;

    private LayoutInflater mInflater;

    private View footerView;

    /**
     * Null until the goods request returns result code 1; add-to-cart and the share listener check
     * it before use.
     */
    GoodsRsp mGoodsItem;
    MenubarGoodsRsp mGoods;
    Context mContext;
    private ProgressBar mProgBar;
    private ImageView goodsImg;
    private TextView footTv;
    TabLayout productInfoTab;
    CustomerViewPager productInfoVp;
    GoodsItemVPAdapter goodsViewPagerAdapter;
    LinearLayout llCart;
    LinearLayout llCustomerService;
    LinearLayout llShop;
    Button addCartBtn;
    Button shareBtn;
    TextView numInCartTv;
    private CustomAddCartDialog addCartDialog;
    private ShareAppDialog shareAppDialog;
    GoodsWebFragment goodsWebFragment = null;
    GoodsInfoFragment goodsInfoFragment = null;
    /**
     * True while a goods request is in flight, so onActivityCreated and setUserVisibleHint do not
     * start a second one; both handler results reset it, so the page fetches again each time it
     * becomes visible afterwards.
     */
    private boolean isLoading = false;
    private boolean isVisibleToUser;
    /**
     * Static, so the badge count carries across every GoodsItemFragment in the process; it goes up
     * before the add-cart request is sent and down only in that request's onFailure.
     */
    public static int numInCart = 0;

    private ImageView ivBack, ivShare, ivChat;
    private ImageView ivBack1, ivShare1, ivChat1;
    private TextView tvTitleWeb;

    private RelativeLayout rlTitile;

    /**
     * Called without a null check from goodsInfoCB, so the host must set it before the info page
     * starts reporting scrolls.
     */
    private GoodsDetailCallback goodsDetailCallback;

    //聊天相关
    String puId;//商家id
    /**
     * Stays 0 until getShopInfo runs with a non-null shop info; onClick only acts on values 1 and
     * 2, so other values make the customer-service and shop buttons do nothing.
     */
    int shopType;
    /**
     * Built only after the call-center lookup succeeds for shopType 2; customer service for that
     * type does nothing while it is null.
     */
    private ConversationBean mConversationBean;

    int position;

    /**
     * Holds the shop position and name parsed in getShopInfo, later replaced by the richer item
     * from the POI search if that search returns data; ll_shop passes it on for shopType 2.
     */
    InfoBarItem infoBarItem = new InfoBarItem();

    /**
     * goodsDetailCB receives true while the info page is scrolled up to the tab-reveal threshold
     * with alpha at or below 0.97, and false in every other branch of goodsInfoCB.
     */
    public interface GoodsDetailCallback {
        void goodsDetailCB(boolean show);
    }

    /**
     * Only goodsInfo is written to the arguments under ARGUMENT as a Serializable.
     */
    public static GoodsItemFragment newInstance(MenubarGoodsRsp goodsInfo, int curPage) {
        GoodsItemFragment newGoodsItemFragment = new GoodsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GoodsItemFragment.ARGUMENT, goodsInfo);
        newGoodsItemFragment.setArguments(bundle);
        return newGoodsItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGoods = (MenubarGoodsRsp) getArguments().getSerializable(ARGUMENT);
        }
    }

    /**
     * mContext is the host activity, and later code casts it to Activity and, on page 1, to
     * ProductDetailActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_goods_item, container, false);

        initView();

        return view;
    }

    /**
     * Loads data for the page that is already visible when its activity is created. Pages shown
     * later load from setUserVisibleHint instead, because isVisible() is false before the view
     * exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoading && getUserVisibleHint()) {
            initData(mGoods.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        goodsImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.goods_img);
        // The list image acts as a placeholder; INIT_GOODS_DATA hides it together with the
        // progress bar once the record arrives.
        if (!TextUtils.isEmpty(mGoods.getImage()))
            Glide.with(mContext).load(mGoods.getImage()).into(goodsImg);

        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        footTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Switches the footer text from the reload string to the loading string;
                // LOAD_DATA_FAIL is what sets the failed text.
                if (footTv.getText().toString().equals(mContext.getString(R.string.sReload))) {
                    footTv.setText(mContext.getString(R.string.sLoading));
                }
            }
        });
        footerView.setOnClickListener(null);
        mProgBar = (ProgressBar) view.findViewById(R.id.progress_img);

        productInfoTab = (TabLayout) view.findViewById(com.synoria.worldlist.R.id.product_info_tab);
        productInfoTab.setSmoothScrollingEnabled(true);
        productInfoVp = (CustomerViewPager) view.findViewById(com.synoria.worldlist.R.id.product_info_vp);
        // Slide starts false; goodsInfoCB sets it true in the same branches that reveal the tab
        // strip and false where the strip is hidden.
        productInfoVp.setSlide(false);
        productInfoVp.setOnPageChangeListener(viewPageChangeListener);

        llCart = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_cart);
        llCart.setOnClickListener(this);
        numInCartTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.num_in_cart);

        addCartBtn = (Button) view.findViewById(com.synoria.worldlist.R.id.add_cart_btn);
        addCartBtn.setOnClickListener(this);
        shareBtn = (Button) view.findViewById(com.synoria.worldlist.R.id.share_btn);
        shareBtn.setOnClickListener(this);

        ivBack = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivShare = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_share);
        ivShare.setOnClickListener(this);
        ivChat = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_chat);
        ivChat.setOnClickListener(this);

        llCustomerService = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_customer_service);
        llCustomerService.setOnClickListener(this);

        llShop = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_shop);
        llShop.setOnClickListener(this);

        rlTitile = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_title);

        ivBack1 = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_back1);
        tvTitleWeb = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_titile_web);
        ivShare1 = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_share1);
        ivShare1.setOnClickListener(this);
        ivChat1 = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_chat1);
        ivChat1.setOnClickListener(this);
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper; the
     * network callbacks post here rather than touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // initTab runs before getShopInfo, and both read mGoodsItem, which the network
                // callback stored before posting this message.
                case INIT_GOODS_DATA:
                    isLoading = false;
                    mProgBar.setVisibility(ProgressBar.GONE);
                    goodsImg.setVisibility(View.GONE);
                    initTab();

                    getShopInfo();
                    break;
                case LOAD_DATA_FAIL:
                    isLoading = false;
                    footTv.setText(R.string.sLoadFailed);
                    mProgBar.setVisibility(ProgressBar.GONE);
                    break;
                case SHOW_TOAST:
                    // Uses the application context, so the toast does not depend on the fragment
                    // still being attached.
                    Toast.makeText(SynoriaApplication.getInstance(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Non-static finals with constant initializers are compile-time constants, which lets the
     * handler's switch above use them as case labels.
     */
    private final int INIT_GOODS_DATA = 0x01;
    private final int LOAD_DATA_FAIL = 0x02;
    private final int SHOW_TOAST = 0x03;

    /**
     * The cart badge is refreshed from the shared static count first, so it is correct even if the
     * goods request later fails. isLoading is set before enqueueing so that overlapping visibility
     * events cannot start a second request.
     */
    private void initData(final int goodsId) {
        if(numInCart > 0) {
            numInCartTv.setVisibility(View.VISIBLE);
            numInCartTv.setText(""+numInCart);

        } else {
            numInCartTv.setVisibility(View.GONE);
        }

        isLoading = true;

        Call<BaseResultEntity<GoodsRsp>> call = RetrofitManager.getInstance().getAccountService().goodsData(goodsId);

        call.enqueue(new retrofit2.Callback<BaseResultEntity<GoodsRsp>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<GoodsRsp>> call, Response<BaseResultEntity<GoodsRsp>> response) {
                // Only HTTP 200 with result code 1 posts INIT_GOODS_DATA. Any other status or code
                // posts LOAD_DATA_FAIL.
                if (200 == response.code()) {
                    BaseResultEntity<GoodsRsp> result = response.body();

                    switch (result.getCode()) {
                        case 1:
                            mGoodsItem = result.getObj();
                            mHandler.sendEmptyMessage(INIT_GOODS_DATA);
                            break;
                        default:
                            mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                            break;
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<GoodsRsp>> call, Throwable t) {
                t.getMessage();

                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }
        });
    }

    /**
     * Returns early when the record has no shop info, leaving puId null and shopType 0. Otherwise
     * it records the shop id and type. For type 2 only, it starts two independent async lookups,
     * the call-center contact and the POI details, whose results fill mConversationBean and
     * infoBarItem for the click handlers.
     */
    private void getShopInfo() {
        GoodsShopInfoBean goodsShopInfo = mGoodsItem.getGoodsShopInfo();
        if(goodsShopInfo == null) {
            return;
        }
        puId = goodsShopInfo.getPuId();
        shopType = goodsShopInfo.getType();
        if(shopType == 2) {
            //商家聊天
            ChatHttpImp.getPoiCallcenterInfoByPoiId(puId, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object response, boolean isSuccess) {
                    // Only a successful callback is parsed. The reply is a JSON string whose "obj"
                    // holds callcenterName, callcenterImgurl and callcenterID. These become a
                    // conversation with ctype 3, which the customer-service click later stores and
                    // opens.
                    if(isSuccess) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject((String)response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject objResult = jsonObject.optJSONObject("obj");
                        if(objResult != null) {
                            mConversationBean = new ConversationBean();
                            mConversationBean.nickName = objResult.optString("callcenterName");
                            mConversationBean.image = objResult.optString("callcenterImgurl");
                            mConversationBean.rid = objResult.optLong("callcenterID");
                            mConversationBean.ctype = 3;
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, String message) {
                }
            });

            //解析商家位置和名称，供商家详情页使用
            String[] strArr = SHA1Util.getFromBase64(puId).split(";");

            // strArr comes from puId decoded by SHA1Util.getFromBase64 and split on ';'. Fields 0
            // and 1 are parsed as Mercator x and y, and field 2 is the name. Fewer than three
            // fields or non-numeric coordinates throw here, on the handler thread.
            MPoint mcpoint = new MPoint();
            mcpoint.x = Float.parseFloat(strArr[0]);
            mcpoint.y = Float.parseFloat(strArr[1]);
            // The lat/lng form goes only into the local StaticPOIInfo, while infoBarItem keeps the
            // raw Mercator x and y.
            LatLngPoint latlngpoint = MathLib.Mercat2LatLon(mcpoint);
            StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
            staticPOIInfo.m_nStaticLng = latlngpoint.getnStaticLng();
            staticPOIInfo.m_nStaticLat = latlngpoint.getnStaticLat();
            staticPOIInfo.m_sStaticName = strArr[2];
            infoBarItem.m_fx = mcpoint.x;
            infoBarItem.m_fy = mcpoint.y;
            infoBarItem.m_sStaticName = staticPOIInfo.m_sStaticName;
            // The name is copied into both the static and the simple name, so the shop page has a
            // title even if the POI search below never returns.
            infoBarItem.m_strSimpleName = infoBarItem.m_sStaticName;

            int requestLanguage = Tools.getRequestLanguage();
            // Looks the shop up by its position and name in the request language. Until this
            // answers, infoBarItem holds only coordinates and name.
            OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName(mcpoint.x, mcpoint.y, strArr[2], requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object response, boolean isSuccess) {
                    if (response instanceof BasePoiSearcBean) {
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if (basePoiSearcBean.getObj() != null) {
                            PoiUtils.initPoiDetailBean(basePoiSearcBean);
                            // The item is replaced only when the response is a BasePoiSearcBean
                            // with a non-null obj; a failure or an empty result keeps the parsed
                            // one.
                            infoBarItem = PoiUtils.changeSearch2InfobarItem(infoBarItem, basePoiSearcBean);
                        }
                    }
                }
                @Override
                public void onFailure(Exception e, String message) {
                }
            });
        }

    }

    /**
     * Page order is fixed: 0 is info, 1 is web details, 2 is reviews, 3 is recommendations.
     * onPageSelected, onSlideBottom and onSlideTop rely on indexes 0 and 1.
     */
    public void initTab() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        goodsInfoFragment = GoodsInfoFragment.newInstance(mGoodsItem);
        goodsInfoFragment.setGoodsInfoCallback(goodsInfoCallback);
        fragments.add(goodsInfoFragment);

        // The web page shows the details of the first SKU only, and the web fragment is created
        // only when the SKU list is non-empty.
        if (mGoodsItem.getGoodsSkuList() != null && mGoodsItem.getGoodsSkuList().size() > 0) {
            goodsWebFragment = GoodsWebFragment.newInstance(mGoodsItem.getGoodsSkuList().get(0).getDetails());
            goodsWebFragment.setGoodsWebSlideCallback(goodsWebSlideCallback);
        }
        fragments.add(goodsWebFragment);
        fragments.add(GoodsReviewFragment.newInstance(mGoodsItem.getId(), 1));

        if(mGoodsItem.getMenubar() != null && mGoodsItem.getMenubar().size() > 0) {
            // Recommendations use the first menubar entry's id, or -1 when the record has no
            // menubar.
            fragments.add(Recommendfragment.newInstance(mGoodsItem.getMenubar().get(0).getId(), 0));
        } else {
            fragments.add(Recommendfragment.newInstance(-1, 0));
        }

        // The record may arrive after the fragment has been detached, so the child fragment
        // manager and adapter are only set up while it is still added.
        if(!isAdded()){
            return;
        }

        goodsViewPagerAdapter = new GoodsItemVPAdapter(getChildFragmentManager(), fragments);
        productInfoVp.setAdapter(goodsViewPagerAdapter);
        // With four pages, a limit of 4 keeps every page's fragment alive when it is off-screen,
        // so scroll state and loaded reviews survive tab switches.
        productInfoVp.setOffscreenPageLimit(4);
        productInfoTab.setupWithViewPager(productInfoVp);
        productInfoVp.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.synoria.worldlist.R.id.add_cart_btn) {
            if (mGoodsItem == null) {
                return;
            }
            // The dialog is built from the fetched record, so add-to-cart does nothing until
            // initData has succeeded.
            addCartDialog = new CustomAddCartDialog(mContext, R.style.customDialog, mGoodsItem);
            if (addCartDialog != null) {
                addCartDialog.show();
                addCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                    @Override
                    public void addCart(GoodsAndNumBean goodsAndNum, String type) {
                        // Only the "add" type updates the badge and the server cart; other types
                        // from the dialog are ignored here.
                        if (type.equals("add")) {
                            // The badge is raised before the login and the request, which makes
                            // the count change immediately. Example: with 2 in the cart the badge
                            // shows 3, and an onFailure of the request brings it back to 2.
                            numInCart++;
                            numInCartTv.setVisibility(View.VISIBLE);
                            numInCartTv.setText(""+numInCart);
                            // The chosen SKU and count go into the user's cart on the mall server.
                            ShoppingJumpUtils.loginShop(mContext, new ShoppingJumpUtils.SmartLoginCallback() {
                                @Override
                                public void onSuccess(String xAuthToken) {
                                    // The token comes from the shop login callback; the request
                                    // carries the chosen count and SKU id.
                                    RetrofitManager.getInstance().getAccountService().addShopCart(xAuthToken, goodsAndNum.getNum(), goodsAndNum.getGoodsSkuId())
                                            .enqueue(new retrofit2.Callback<BaseResultEntity<CommentBean>>() {
                                                @Override
                                                public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                                                    // Only HTTP 200 with body code 1 shows the success
                                                    // toast; other replies leave the badge as already
                                                    // raised.
                                                    if (200 == response.code() && response.body().getCode() == 1) {
                                                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                                                    // When the count drops to 0 the badge is hidden
                                                    // instead of showing 0.
                                                    numInCart--;
                                                    if (numInCart > 0) {
                                                        numInCartTv.setText(""+numInCart);
                                                    } else {
                                                        numInCartTv.setVisibility(View.GONE);
                                                    }
                                                    Tools.showToast(R.string.sAddFail);
                                                }
                                            });
                                }

                                @Override
                                public void onFailed(String error) {
                                }

                                @Override
                                public void onAccountLogging() {
                                }
                            });
                        }
                    }
                });
            }
        } else if (i == com.synoria.worldlist.R.id.share_btn || i == com.synoria.worldlist.R.id.iv_share || i == com.synoria.worldlist.R.id.iv_share1) {
            // All three share views open the same dialog; a new dialog is created on each click.
            shareAppDialog = new ShareAppDialog(mContext);
            if (shareAppDialog == null) {
                return;
            }
            shareAppDialog.show();
            shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                @Override
                public void onClick(int viewId) {
                    // Until goods with at least one SKU are loaded, every option in the dialog,
                    // cancel included, is ignored and the dialog stays open.
                    if (null == mGoodsItem
                            || null == mGoodsItem.getGoodsSkuList()
                            || 0 == mGoodsItem.getGoodsSkuList().size()) {
                        return;
                    }

                    if (viewId == com.synoria.worldlist.R.id.share_wx_friend) {
                        //分享给微信好友
                        Tools.wechatShare(mContext, 0);
                        shareAppDialog.dismiss();
                    } else if (viewId == com.synoria.worldlist.R.id.share_wx_moment) {
                        //分享到微信朋友圈
                        Tools.wechatShare(mContext, 1);
                        shareAppDialog.dismiss();
                    } else if (viewId == com.synoria.worldlist.R.id.more) {
                        //分享给更多
                        if(VersionDef.GOOGLE_PLAY_VERSION)
                        {
                            // The chooser text uses the host activity's title, and the body is
                            // chosen by VersionDef.GOOGLE_PLAY_VERSION.
                            Tools.shareMsg(mContext, ((Activity) mContext).getTitle() + "" , ""
                                    ,mContext.getString(R.string.sharetext_googleplay_map), null);
                        }
                        else
                        {
                            Tools.shareMsg(mContext, ((Activity) mContext).getTitle() + "", ""
                                    , mContext.getString(R.string.sharetext_map), null);
                        }
                        shareAppDialog.dismiss();
                    } else if (R.id.cancel == viewId) {
                        shareAppDialog.dismiss();
                    } else if (viewId == com.synoria.worldlist.R.id.share_mail_list) {
                        //分享给通讯录好友
                        Intent intent = new Intent(mContext, SharingAddressBookActivity.class);
                        // Opens the address-book share screen without dismissing the dialog,
                        // unlike the other options.
                        mContext.startActivity(intent);
                    } else if (viewId == com.synoria.worldlist.R.id.share_copy) {
                        //复制链接
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 从API11开始android推荐使用android.content.ClipboardManager
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The copied link ends in mGoods.getId(), the id from the
                                    // arguments, not the fetched record's id.
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, " https://commerce.example/#/goods/" + mGoods.getId()));
                                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        shareAppDialog.dismiss();
                    }
                }
            });
        } else if (i == com.synoria.worldlist.R.id.iv_back || i == com.synoria.worldlist.R.id.iv_back1) {
            ((Activity) mContext).finish();
        } else if (i == com.synoria.worldlist.R.id.iv_chat || i == com.synoria.worldlist.R.id.iv_chat1) {
            // Both chat icons open the general chat entry and do not depend on shopType or puId.
            BaseContactUtil.getInstance().jump2Chat(mContext);
        } else if (i == com.synoria.worldlist.R.id.ll_customer_service) {
            // Needs a logged-in user before either chat route. Type 2 opens the call-center
            // conversation once it is known. Type 1 treats puId as a numeric user id, and
            // Long.parseLong throws if it is not one.
            if (UserLogic.isLoginSuccess(mContext, null) == false) {
                return;
            }
            if (shopType == 2 && mConversationBean != null) {
                if (UserLogic.isLoginSuccess(mContext, null) == false) {
                    return;
                }
                Intent intent = new Intent();
                if (mConversationBean != null) {
                    // The conversation is written to ImDb before the chat screen opens, so
                    // ImTabChatActivity can find it by rid.
                    ImDb.insertConversation(mConversationBean);
                    intent.setClass(mContext, ImTabChatActivity.class);
                    intent.putExtra("rid", mConversationBean.rid);
                    intent.putExtra("ctype", 3);
                    mContext.startActivity(intent);
                }
            } else if (shopType == 1) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImTabChatActivity.class);
                intent.putExtra("rid", Long.parseLong(puId));
                intent.putExtra("ctype", 1);
                mContext.startActivity(intent);
            }
        } else if (i == com.synoria.worldlist.R.id.ll_shop) {
            // Type 2 opens the full POI card for the single shop item, with no login check. Type 1
            // requires login and opens the page for puId as a number.
            if (shopType == 2) {
                List<InfoBarItem> listPoi = new LinkedList<InfoBarItem>();
                listPoi.add(infoBarItem);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, listPoi, infoBarItem, 1, 0);
            } else if (shopType == 1) {
                if (UserLogic.isLoginSuccess(mContext, null) == false) {
                    return;
                }
                Tools.jump2BoobuzPage(mContext, Long.parseLong(puId), true);
            }

        } else if (i == com.synoria.worldlist.R.id.ll_cart) {
            // Opens the cart whether or not goods data has loaded.
            Intent intent = new Intent(mContext, CartActivity.class);
            mContext.startActivity(intent);
        }
    }

    //页面滑动监听
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Page 1 casts the host to ProductDetailActivity and shows goodsWebFragment through that
        // activity's fragmentManager, so this fragment must be hosted by that activity. Pages 1 to
        // 3 make the tab strip visible at 0.97 alpha, while page 0 leaves it as goodsInfoCB last
        // set it.
        @Override
        public void onPageSelected(int position) {
            productInfoVp.setCurrentItem(position);
            if (position == 0) {
                Debuglog.i("20200225", "GoodsItemFragment onPageSelected 0");
            }
            else if (position == 1) {
                ((ProductDetailActivity) mContext).fragmentManager.beginTransaction().show(goodsWebFragment).commit();
                productInfoTab.setVisibility(View.VISIBLE);
                productInfoTab.setAlpha(0.97f);
            } else {
                productInfoTab.setVisibility(View.VISIBLE);
                productInfoTab.setAlpha(0.97f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //第一页监听
    private GoodsInfoFragment.GoodsInfoCallback goodsInfoCallback = new GoodsInfoFragment.GoodsInfoCallback() {
        // On page 0 the scroll distance is compared with a threshold of one 5.5th of the screen
        // height. Example: with heightPixels 1920 the threshold v is about 349.1. A distance of
        // 300 gives alpha about 0.86, which hides the tabs and uses circled icons. A distance of
        // 340 gives about 0.974, and a distance of 400 exceeds v; both reveal the tabs and plain
        // icons. So the tabs appear once the distance passes 0.97 of v.
        @Override
        public void goodsInfoCB(int scrollDistance) {
            float v = mContext.getResources().getDisplayMetrics().heightPixels / 5.5f;
            float alpha = Math.abs(scrollDistance) / v;
            Debuglog.i("20200225", "goodsInfoCB scrollD = " + scrollDistance + "   v = " + v + "   alpha = " + alpha);

            if (productInfoVp.getCurrentItem() == 0) {
                if (Math.abs(scrollDistance) <= v) {
                    if (alpha > 0.97f) {
                        productInfoVp.setSlide(true);
                        goodsDetailCallback.goodsDetailCB(false);
                        productInfoTab.setVisibility(View.VISIBLE);
                        productInfoTab.setAlpha(0.97f);

                        setBackground(0.0f);
                    } else {
                        productInfoVp.setSlide(false);
                        goodsDetailCallback.goodsDetailCB(true);
                        productInfoTab.setVisibility(View.GONE);
                        productInfoTab.setAlpha(alpha);

                        setBackground(1.0f);
                    }
                } else {
                    productInfoVp.setSlide(true);
                    goodsDetailCallback.goodsDetailCB(false);
                    productInfoTab.setVisibility(View.VISIBLE);
                    productInfoTab.setAlpha(0.97f);

                    setBackground(0.0f);
                }
            } else {
                // On the other pages the title bar decides. If onSlideBottom made it visible, the
                // tabs stay hidden; if onSlideTop hid it, the tabs come back with plain icons.
                if (rlTitile.getVisibility() == View.VISIBLE) {
                    productInfoVp.setSlide(false);
                    goodsDetailCallback.goodsDetailCB(false);
                    productInfoTab.setVisibility(View.GONE);
                } else {
                    productInfoVp.setSlide(true);
                    goodsDetailCallback.goodsDetailCB(false);
                    productInfoTab.setVisibility(View.VISIBLE);

                    setBackground(0.0f);
                }
            }
        }

        // Reached when the info page is scrolled to its bottom; it shows the title bar, hides the
        // tabs and jumps to the web page, index 1.
        @Override
        public void onSlideBottom() {
            // 滑动到底部
            rlTitile.setVisibility(View.VISIBLE);
            productInfoTab.setVisibility(View.GONE);
            productInfoVp.setCurrentItem(1);
        }
    };

    /**
     * Only exactly 0.0f selects the plain icons with no background. Any other value, 1.0f from the
     * callers, selects the white circle background with the night icons.
     */
    private void setBackground(float alpha) {
        if (alpha == 0.0f) {
            ivBack.setBackground(null);
            ivBack.setImageResource(R.drawable.z_back);
            ivShare.setBackground(null);
            ivShare.setImageResource(R.drawable.z_share);
            ivChat.setBackground(null);
            ivChat.setImageResource(com.synoria.worldlist.R.drawable.icon_chat);
        } else {
            ivBack.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_bg));
            ivBack.setImageResource(R.drawable.z_back_night);
            ivShare.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_bg));
            ivShare.setImageResource(R.drawable.z_share_night);
            ivChat.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_bg));
            ivChat.setImageResource(R.drawable.icon_chat_night);
        }
    }

    /**
     * Shows the web fragment, adding it into R.id.fl if it is not added yet, with slide-from-below
     * animations. It then hides the info fragment in a separate transaction. Both fragments must
     * already be built by initTab.
     */
    private void goBottom() {
        //滑到第二页
        if (goodsWebFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_below_in, com.synoria.worldlist.R.anim.slide_below_out).show(goodsWebFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_below_in, com.synoria.worldlist.R.anim.slide_below_out).add(com.synoria.worldlist.R.id.fl, goodsWebFragment).commit();
        }
        getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_above_in, com.synoria.worldlist.R.anim.slide_above_out).hide(goodsInfoFragment).commit();
    }

    /**
     * The mirror of goBottom: it shows or adds the info fragment, scrolls it to the top, and then
     * hides the web fragment.
     */
    private void goTop() {
        if (goodsInfoFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_above_in, com.synoria.worldlist.R.anim.slide_above_out).show(goodsInfoFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_above_in, com.synoria.worldlist.R.anim.slide_above_out).add(com.synoria.worldlist.R.id.fl, goodsInfoFragment).commit();
        }
        goodsInfoFragment.scrollToTop();
        getChildFragmentManager().beginTransaction().setCustomAnimations(com.synoria.worldlist.R.anim.slide_below_in, com.synoria.worldlist.R.anim.slide_below_out).hide(goodsWebFragment).commit();
    }

    //第二页滑动监听
    private GoodsWebFragment.GoodsWebSlideCallback goodsWebSlideCallback = new GoodsWebFragment.GoodsWebSlideCallback() {
        // Reached when the web page is scrolled back to its top; it hides the title bar and tabs,
        // returns to page 0 and resets the info page scroll so the next goodsInfoCB starts from
        // the top.
        @Override
        public void onSlideTop() {
            // web页面滑到顶
            rlTitile.setVisibility(View.GONE);
            productInfoTab.setVisibility(View.GONE);
            productInfoVp.setCurrentItem(0);
            goodsInfoFragment.scrollToTop();
        }
    };

    public void setGoodsDetailCallback(GoodsDetailCallback goodsDetailCallback) {
        this.goodsDetailCallback = goodsDetailCallback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;

        // Requests only when no request is running, the page became visible, and isVisible() is
        // true. Before the view exists isVisible() is false, so onActivityCreated handles the
        // first load in that case.
        if (!isLoading) {
            if (isVisibleToUser && isVisible()) {
                initData(mGoods.getId());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
