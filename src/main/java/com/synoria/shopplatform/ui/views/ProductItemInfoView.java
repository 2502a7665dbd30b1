/*
 * Shows one product inside a product-detail screen. The constructor inflates the layout and wires
 * the click handlers, then initData fetches the goods record over Retrofit; a successful reply
 * builds the tab pager (initTab) and reads the shop info (getShopInfo). For type-2 shops,
 * getShopInfo also loads call-center chat data and resolves the shop position into infoBarItem.
 * Scroll offsets from GoodsInfoFragment go through goodsInfoCallback, which sets tab-bar
 * visibility, pager swiping and icon style, and reports to the host through GoodsDetailCallback.
 * onClick routes the bottom bar and title icons to cart, purchase, share, chat, customer-service
 * and shop pages, which depend on fields filled by those network callbacks.
 */
package com.synoria.shopplatform.ui.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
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
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsShopInfoBean;
import com.synoria.shopplatform.bean.GoodsSkuRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.httptool.retrofit.service.AccountInterface;
import com.synoria.shopplatform.ui.activity.BuyTicketActivity;
import com.synoria.shopplatform.ui.activity.CartActivity;
import com.synoria.shopplatform.ui.activity.ProductDetailActivity;
import com.synoria.shopplatform.ui.adapter.GoodsViewPagerAdapter;
import com.synoria.shopplatform.ui.fragment.GoodsInfoFragment;
import com.synoria.shopplatform.ui.fragment.GoodsWebFragment;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.widget.CustomerViewPager;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host context must be a ProductDetailActivity, because initTab and the page-1 selection cast
 * mContext to it to reach its fragmentManager. Click handlers also cast it to Activity to finish
 * it, read its title or post to its UI thread.
 */
public class ProductItemInfoView extends LinearLayout implements View.OnClickListener {
    private ProductItemInfoView productItemInfoView;
    TabLayout productInfoTab;
    CustomerViewPager productInfoVp;
    Button addCartBtn;
    Button shareBtn;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<GoodsRsp> mGoodsList;
    TextView numInCartTv;
    AppBarLayout mAppbarGoodsLayout;
    private boolean isShowLeftBtn, isShowRightBtn;
    MenubarGoodsRsp mMenubarGoodsItem;
    private String[] mTitle;
    private CustomAddCartDialog addCartDialog;
    private int currPos;
    private ArrayList<View> mList;
    LinearLayout llCart, llCustomerService, llShop;
    private ImageView ivBack, ivShare, ivChat, ivBack1, ivShare1, ivChat1;
    private RelativeLayout rlTitile;
    private TextView tvTitleWeb;
    /**
     * Static, so one badge count is shared by every instance in the process. initData reads it to
     * show or hide numInCartTv, and the add-cart dialog raises it before the server call and
     * lowers it again if that call fails.
     */
    public static int numInCart;
    private TextBadgeItem shoppingCarBadgeItem;
    GoodsViewPagerAdapter goodsViewPagerAdapter;
    private ShareAppDialog shareAppDialog;
    /**
     * Set from the shop info in getShopInfo. For shopType 1 it is parsed as a long for chat and
     * page jumps; for shopType 2 it is split into a position and a name.
     */
    String puId;
    /**
     * Stays 0 until getShopInfo reads a non-null shop info, so the customer-service and shop
     * buttons do nothing before the goods reply arrives.
     */
    int shopType;
    /**
     * Filled only for type-2 shops after the call-center lookup succeeds; the customer-service
     * click checks it for null before opening a conversation.
     */
    private ConversationBean mConversationBean;

    public ProductItemInfoView(Context context) {
        super(context);
    }
    GoodsDetailCallback goodsDetailCallback;
    View view;
    /**
     * Tells the host whether its header detail area should show: true while the info page is
     * scrolled less than the fade threshold, false once the tab bar takes over.
     */
    public interface GoodsDetailCallback{
        void goodsDetailCB(boolean isShow);
    }
    /**
     * Order matters here. The layout must be inflated before initView looks up its children, and
     * initView must run before initData touches numInCartTv. menubarGoodsItem must be non-null
     * because its id is read at once for the goods request.
     */
    public ProductItemInfoView(Context context, MenubarGoodsRsp menubarGoodsItem, boolean isShowLeft, boolean isShowRight, int currentPos, GoodsDetailCallback goodsDetailCallback) {
        super(context);
        isShowLeftBtn = isShowLeft;
        isShowRightBtn = isShowRight;
        mMenubarGoodsItem = menubarGoodsItem;
        this.goodsDetailCallback = goodsDetailCallback;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        currPos = currentPos;
        productItemInfoView = this;
        // Inflated without a parent, so the root's XML layout params are not applied; addView then
        // attaches it with default LinearLayout params.
        view = mInflater.inflate(R.layout.item_product_info_view, null);
        initView();
        addView(view);
        initData(menubarGoodsItem.getId());
    }

    GoodsWebFragment goodsWebFragment = null;
    GoodsInfoFragment goodsInfoFragment = null;

    private void initView() {
        productInfoTab = (TabLayout) view.findViewById(R.id.product_info_tab);
        productInfoVp = (CustomerViewPager) view.findViewById(R.id.product_info_vp);
        // Swiping between pages starts disabled. goodsInfoCallback enables it once the info page
        // is scrolled past the fade threshold or another page is current.
        productInfoVp.setSlide(false);
        productInfoVp.setOnPageChangeListener(viewPageChangeListener);
        llCart =  view.findViewById(R.id.ll_cart);
        llCart.setOnClickListener(this);
        numInCartTv = (TextView) view.findViewById(R.id.num_in_cart);
        addCartBtn = (Button) view.findViewById(R.id.add_cart_btn);
        addCartBtn.setOnClickListener(this);
        shareBtn = (Button) view.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivShare = view.findViewById(R.id.iv_share);
        ivShare.setOnClickListener(this);
        ivChat = view.findViewById(R.id.iv_chat);
        ivChat.setOnClickListener(this);
        llCustomerService = view.findViewById(R.id.ll_customer_service);
        llCustomerService.setOnClickListener(this);
        llShop = view.findViewById(R.id.ll_shop);
        llShop.setOnClickListener(this);
        rlTitile = view.findViewById(R.id.rl_title);
        ivBack1 = view.findViewById(R.id.iv_back1);
        tvTitleWeb = view.findViewById(R.id.tv_titile_web);
        ivShare1 = view.findViewById(R.id.iv_share1);
        ivShare1.setOnClickListener(this);
        ivChat1 = view.findViewById(R.id.iv_chat1);
        ivChat1.setOnClickListener(this);
    }

    /**
     * Null until the goods request succeeds; the add-cart and share handlers return early while it
     * is null.
     */
    GoodsRsp mGoodsItem;

    /**
     * The badge is refreshed from the shared count first, then the goods record is requested
     * asynchronously. Only an HTTP 200 whose body code is 1 fills mGoodsItem and goes on to
     * initTab and then getShopInfo. On Android these run on the Retrofit callback thread, which is
     * the main thread by default.
     */
    private void initData(int mGoodsId) {
        if (numInCart > 0) {
            numInCartTv.setVisibility(VISIBLE);
            numInCartTv.setText(numInCart+"");
        }else{
            numInCartTv.setVisibility(GONE);
        }
        AccountInterface mAccountService = RetrofitManager.getInstance().getAccountService();
        mAccountService.goodsData(mGoodsId).enqueue(new Callback<BaseResultEntity<GoodsRsp>>() {
            @Override
            public void onResponse(Call<BaseResultEntity<GoodsRsp>> call, Response<BaseResultEntity<GoodsRsp>> response) {
                // Any other HTTP status or body code leaves mGoodsItem null and the pager without
                // an adapter.
                if (200 == response.code()) {
                    BaseResultEntity<GoodsRsp> body = response.body();
                    if(body.getCode()==1) {
                        mGoodsItem = body.getObj();
                        body.getAttributes();
                        initTab();
                        getShopInfo();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResultEntity<GoodsRsp>> call, Throwable t) {
                String message = t.getMessage();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns early when the goods record carries no shop info, which leaves puId null and
     * shopType 0. For type 2 it starts two independent async requests: one for the call-center
     * identity used by customer service, one to enrich infoBarItem for the shop button.
     */
    private void getShopInfo() {
        GoodsShopInfoBean goodsShopInfo = mGoodsItem.getGoodsShopInfo();
        if(goodsShopInfo == null){
            return;
        }
        puId = goodsShopInfo.getPuId();// 创建聊天 call/boobuz 用到
        shopType = goodsShopInfo.getType();
        if(shopType == 2){
            ChatHttpImp.getPoiCallcenterInfoByPoiId(puId, new ChatHttpImp.ChatCallback() {
                @Override
                public void onSuccess(Object response, boolean isOk) {
                    if (isOk){
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject((String) response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                            // A JSON parse failure leaves jsonObject null, which becomes a null
                            // obj, so no conversation bean is created.
                            JSONObject obj = jsonObject == null ? null : jsonObject.optJSONObject("obj");
                            if(obj != null) {
                                mConversationBean = new ConversationBean();
                                mConversationBean.nickName = obj.optString("callcenterName");
                                mConversationBean.image = obj.optString("callcenterImgurl");
                                mConversationBean.rid = obj.optLong("callcenterID");
                                // ctype 3 matches the extra that onClick sends to
                                // ImTabChatActivity for this conversation.
                                mConversationBean.ctype = 3;
                            }
                    }
                }

                @Override
                public void onFailure(Exception e, String errMsg) {
                }
            });
            // puId is Base64 of "x;y;name" in Mercator coordinates
            String result = SHA1Util.getFromBase64(puId);
            // Fields are taken by position: index 0 and 1 are x and y, and index 2 is the name. A
            // decoded string with fewer than three parts throws ArrayIndexOutOfBoundsException
            // here.
            String[] aryResult = result.split(";");
            MPoint mPoint = new MPoint();
            mPoint.x = Float.parseFloat(aryResult[0]);
            mPoint.y = Float.parseFloat(aryResult[1]);
            // The Mercator x and y are converted to latitude and longitude for staticPOIInfo,
            // while infoBarItem keeps the raw Mercator values.
            LatLngPoint llPoint = MathLib.Mercat2LatLon(mPoint);
            StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
            staticPOIInfo.m_nStaticLng = llPoint.getnStaticLng();
            staticPOIInfo.m_nStaticLat = llPoint.getnStaticLat();
            staticPOIInfo.m_sStaticName = aryResult[2];
            // infoBarItem is filled with the decoded position and name first, so the shop button
            // has a usable item even if the online lookup below fails or has not returned yet.
            infoBarItem.m_fx = mPoint.x;
            infoBarItem.m_fy = mPoint.y;
            infoBarItem.m_sStaticName = staticPOIInfo.m_sStaticName;
            infoBarItem.m_strSimpleName = infoBarItem.m_sStaticName;
            int currentLanguage = Tools.getRequestLanguage();
            // Searches by position and name in the current request language. A BasePoiSearcBean
            // result with a non-null obj has its detail bean initialized and replaces infoBarItem
            // with the merged item.
            OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName(mPoint.x, mPoint.y,
                    aryResult[2], currentLanguage, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object ret, boolean isOk) {
                            if((ret instanceof BasePoiSearcBean)){
                                BasePoiSearcBean poiBean = (BasePoiSearcBean)ret;
                                if(poiBean.getObj() != null){
                                    PoiUtils.initPoiDetailBean(poiBean);
                                    infoBarItem = PoiUtils.changeSearch2InfobarItem(infoBarItem, poiBean);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String errMsg) {

                        }
                    });
        }


    }

    /**
     * Posts work to CommonApplication.zorroHandler. It looks up a poi id from the static info,
     * fetches the recommend records for that single id and converts element 0 into infoBarItem,
     * labelled with the sHotel string. The returned array must hold at least one element.
     */
    private void getNativeData(final StaticPOIInfo staticPOIInfo){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                long poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                RecommendPOIBean[] listRetStc = CTopWnd.GetRecommendInfoByPoiIds(new long[]{poiId});
                infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(listRetStc[0], null, mContext.getString(com.login.R.string.sHotel), true);
            }
        });
    }

    /**
     * Starts as an empty item so the shop button always has something to pass. getShopInfo and its
     * online lookup, or getNativeData, later overwrite or replace it.
     */
    InfoBarItem infoBarItem = new InfoBarItem();
    /**
     * Selecting page 1 shows goodsWebFragment through the activity's fragment manager; that
     * fragment is null when the goods record has no SKUs. Any page other than 0 forces the tab bar
     * visible at 0.97 alpha.
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            productInfoVp.setCurrentItem(position);
            switch (position){
                case 0:
                    break;
                case 1:
                    ProductDetailActivity productDetailActivity = (ProductDetailActivity) mContext;
                    productDetailActivity.fragmentManager.beginTransaction().show(goodsWebFragment).commit();

                    default:
            }
            if(position !=0){
                productInfoTab.setVisibility(VISIBLE);
                productInfoTab.setAlpha(0.97f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * The threshold is the screen height divided by 5.5, and alpha is the scrolled distance as a
     * fraction of it; the offset's sign is ignored. For example, on a 1920 px screen the threshold
     * is about 349 px. An offset of -200 gives alpha 0.57, so the tab bar hides, swiping stops and
     * the host shows its detail area. An offset of -340 gives 0.974, which is above 0.97, so the
     * tab bar returns.
     */
    private GoodsInfoFragment.GoodsInfoCallback goodsInfoCallback = new GoodsInfoFragment.GoodsInfoCallback() {
        @Override
        public void goodsInfoCB(int offset) {
            float height = getContext().getResources().getDisplayMetrics().heightPixels / 5.5f;
            float alpha = Math.abs(offset)/height;
            // On pages other than 0 the offset is ignored: the pager stays slidable, the tab bar
            // is shown and the icons are plain.
            if(productInfoVp.getCurrentItem() == 0) {
                if (Math.abs(offset) <= height) {
                    if (alpha > 0.97f) {
                        productInfoVp.setSlide(true);
                        goodsDetailCallback.goodsDetailCB(false);
                        productInfoTab.setVisibility(View.VISIBLE);
                        productInfoTab.setAlpha(0.97f);
                        setBackground(0f);
                    }else {
                        productInfoVp.setSlide(false);
                        goodsDetailCallback.goodsDetailCB(true);
                        productInfoTab.setVisibility(View.GONE);
                        productInfoTab.setAlpha(alpha);
                        setBackground(1f);
                    }
                }else {
                    productInfoVp.setSlide(true);
                    goodsDetailCallback.goodsDetailCB(false);
                productInfoTab.setVisibility(View.VISIBLE);
                productInfoTab.setAlpha(0.97f);
                    setBackground(0f);
                }
            }else{
                productInfoVp.setSlide(true);
                goodsDetailCallback.goodsDetailCB(false);
                productInfoTab.setVisibility(View.VISIBLE);
                setBackground(0f);
            }
        }

        @Override
        public void onSlideBottom() {
        }
    };

    /**
     * Must run after mGoodsItem is set. Goods of type 2 relabel the add button for purchase,
     * matching the onClick branch that opens ticket buying. goodsWebFragment is built from the
     * first SKU's details only when SKUs exist and otherwise stays null.
     */
    public void initTab() {

        ArrayList<Fragment> fragmentArray = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("商品");
        titles.add("详情");
        titles.add("评价");
        titles.add("推荐");
        if(mGoodsItem.getGoodsType() == 2){
            addCartBtn.setText(com.login.R.string.sPurchase);
        }
        goodsInfoFragment = GoodsInfoFragment.newInstance(mGoodsItem);
        goodsInfoFragment.setGoodsInfoCallback(goodsInfoCallback);
        if (mGoodsItem.getGoodsSkuList() != null && mGoodsItem.getGoodsSkuList().size() > 0) {
            goodsWebFragment = GoodsWebFragment.newInstance(mGoodsItem.getGoodsSkuList().get(0).getDetails());
        }

        fragmentArray.add(goodsInfoFragment);

        ProductDetailActivity productDetailActivity = (ProductDetailActivity) mContext;
        // The adapter gets the activity's fragment manager, the title list and the fragment list
        // holding goodsInfoFragment. setupWithViewPager then builds the tabs from this adapter.
        goodsViewPagerAdapter = new GoodsViewPagerAdapter(productDetailActivity.fragmentManager, titles, fragmentArray);
        productInfoVp.setAdapter(goodsViewPagerAdapter);

        productInfoTab.setupWithViewPager(productInfoVp);
        productInfoVp.setCurrentItem(0);

    }

    @Override
    public void onClick(View view) {
        // Each branch below is chosen by view id. The share, back and chat branches each accept
        // two or three ids, one per header variant.
        int id = view.getId();
        if (id == R.id.add_cart_btn) {
                if(mGoodsItem == null){
                    return;
                }
                // Goods of type 2 skip the cart. A progress dialog is shown and the shop login
                // runs; on success the token and the first SKU id go to BuyTicketActivity. Every
                // login callback path dismisses the dialog.
                if(mGoodsItem.getGoodsType() == 2){
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                    ShoppingJumpUtils.loginShop(mContext, new ShoppingJumpUtils.SmartLoginCallback() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(mContext, BuyTicketActivity.class);
                            intent.putExtra("url", "https://commerce.shop.example/#/ticketBooking/APP");
                            intent.putExtra("token", token);
                            intent.putExtra("title", "购买");
                            if (mGoodsItem.getGoodsSkuList() != null && mGoodsItem.getGoodsSkuList().size() > 0) {
                                intent.putExtra("ticketId", mGoodsItem.getGoodsSkuList().get(0).getId());
                            }
                            mContext.startActivity(intent);
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onFailed(String ret) {
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onAccountLogging() {
                            DialogShowLogic.dimissDialog();
                        }
                    });
                    return;
                }
                addCartDialog = new CustomAddCartDialog(mContext, com.login.R.style.customDialog, mGoodsItem);
                if (addCartDialog == null) {
                    return;
                }
                addCartDialog.show();
                addCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                    @Override
                    public void addCart(GoodsAndNumBean goodsBean, final String way){
                        // The badge rises before the request completes so the count updates at
                        // once; onFailure below rolls it back for the same way value.
                        if (way.equals("add")) {
                            numInCart += 1;
                            numInCartTv.setVisibility(VISIBLE);
                            numInCartTv.setText(numInCart+"");
                        }   if (goodsBean != null) {
                            AccountInterface mAccountService = RetrofitManager.getInstance().getAccountService();
                            String goodsIds = "";
                            // Id and typeId are joined as text, not summed: id 12 and typeId 3
                            // give "123". With typeId 0 the first SKU id is used, and with no SKUs
                            // the plain goods id.
                            if(goodsBean.getTypeId() != 0){
                                goodsIds = "" + goodsBean.getId() + goodsBean.getTypeId();
                            } else if(mGoodsItem.getGoodsSkuList() != null && mGoodsItem.getGoodsSkuList().size()>0){
                                // 单规格时 typeId 就是0
                                goodsIds = mGoodsItem.getGoodsSkuList().get(0).getId();
                            }else{
                                goodsIds = String.valueOf(goodsBean.getId());
                            }
                            mAccountService.addShopCart(Constant.xAuthToken, goodsBean.getNum(), goodsIds)
                                    .enqueue(new Callback<BaseResultEntity<CommentBean>>() {
                                        @Override
                                        public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                                            // Only a 200 whose body code is 1 shows the success
                                            // toast; other replies leave the badge as already
                                            // raised.
                                            if (200 == response.code()) {
                                                BaseResultEntity<CommentBean> body = response.body();
                                                if(body.getCode()==1) {
                                                    Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                                           String message = t.getMessage();
                                           // Undoes the early increment; a count that drops to 0
                                           // hides the badge instead of showing "0".
                                           if (way.equals("add")) {
                                               numInCart -= 1;
                                               if (numInCart > 0) {
                                                   numInCartTv.setText(numInCart+"");
                                               } else {
                                                   numInCartTv.setVisibility(GONE);
                                               }
                                           }
                                           Tools.showToast(R.string.sAddFail);
                                        }
                                    });
                        }
                    }
                });
        } else if (id == R.id.share_btn || id == R.id.iv_share || id == R.id.iv_share1) {
                shareAppDialog = new ShareAppDialog(mContext);
                if (shareAppDialog == null) {
                    return;
                }
                shareAppDialog.show();
                shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        // Every share action, cancel included, is ignored until a goods record
                        // with at least one SKU has loaded.
                        if(mGoodsItem == null || mGoodsItem.getGoodsSkuList() == null || mGoodsItem.getGoodsSkuList().size() == 0){
                            return;
                        }
                        if (id == R.id.share_wx_friend) {
                            // Arguments 0 and 1 select the friend and moment share targets,
                            // matching the two ids tested.
                            Tools.wechatShare(mContext,0);
                            shareAppDialog.dismiss();
                        } else  if (id == R.id.share_wx_moment) {
                            Tools.wechatShare(mContext,1);
                            shareAppDialog.dismiss();
                        } else if (id == R.id.more) {
                            // Google Play builds share a different text resource; the subject is
                            // the host activity's title.
                            if( VersionDef.GOOGLE_PLAY_VERSION){
                                Tools.shareMsg(mContext, ((Activity)mContext).getTitle()+"", "", mContext.getString(com.login.R.string.sharetext_googleplay_map), null);
                            }else{
                                Tools.shareMsg(mContext, ((Activity)mContext).getTitle()+"", "", mContext.getString(com.login.R.string.sharetext_map), null);
                            }
                            shareAppDialog.dismiss();
                        } else if (id == com.login.R.id.cancel) {
                            shareAppDialog.dismiss();
                        } else if (id == R.id.share_mail_list) {
                            Intent intent4 = new Intent(mContext, SharingAddressBookActivity.class);
                            mContext.startActivity(intent4);
                        }else if (id == R.id.share_copy) {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The copy runs on the UI thread, and the link is built from
                                    // the menubar goods id, not from mGoodsItem. The HONEYCOMB
                                    // check guards the ClipboardManager and ClipData API.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        ClipboardManager clipboard = (ClipboardManager) mContext
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText(null, " https://commerce.shop.example/#/goods/"+mMenubarGoodsItem.getId());
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            shareAppDialog.dismiss();
                        }
                    }
                });
        } else if (id == R.id.iv_back || id == R.id.iv_back1) {
                ((Activity)mContext).finish();
        } else if (id == R.id.iv_chat || id == R.id.iv_chat1) {
                // Opens chat through BaseContactUtil with only the context, so it works before any
                // goods or shop data has loaded.
                BaseContactUtil.getInstance().jump2Chat(mContext);
        } else if (id == R.id.ll_customer_service) {
                // Requires login. Type-2 shops store the call-center conversation through
                // ImDb.insertConversation and open it with ctype 3. Type-1 shops open chat with
                // puId parsed as a long and ctype 1, which throws NumberFormatException if puId is
                // not numeric.
                if(UserLogic.isLoginSuccess(mContext, null)){
                    if(shopType == 2 && mConversationBean != null){
                        if(UserLogic.isLoginSuccess(mContext, null)){
                            Intent intent = new Intent();
                            if (mConversationBean != null) {
                                ImDb.insertConversation(mConversationBean);
                                intent.setClass(mContext, ImTabChatActivity.class);
                                intent.putExtra("rid", mConversationBean.rid);
                                intent.putExtra("ctype", 3);
                                mContext.startActivity(intent);
                            }
                        }
                    } else if(shopType == 1){
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImTabChatActivity.class);
                        intent.putExtra("rid", Long.parseLong(puId));
                        intent.putExtra("ctype", 1);
                        mContext.startActivity(intent);
                    }
                }
        } else if (id == R.id.ll_shop) {
                // Type 2 opens the full POI page with a one-item list holding infoBarItem. Type 1
                // needs login and opens the page for puId parsed as a long.
                if(shopType == 2){
                    List<InfoBarItem> tempPoiList = new LinkedList<InfoBarItem>();
                    tempPoiList.add(infoBarItem);
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, tempPoiList, infoBarItem, 1, 0);
                } else if(shopType == 1){
                    if(UserLogic.isLoginSuccess(mContext, null)){
                        Tools.jump2BoobuzPage(mContext, Long.parseLong(puId), true);
                    }
                }
        } else if (id == R.id.ll_cart) {
                // The cart opens regardless of login or loaded data.
                Intent intent = new Intent(mContext, CartActivity.class);
                mContext.startActivity(intent);
        }
    }

    /**
     * Only 0 is treated specially. 0 gives plain icons with no background, used while the tab bar
     * shows; any other value gives the _night icon variants on a white circle, used while the
     * header area shows.
     */
    private void setBackground(float alpha){
        if(alpha == 0f) {
            ivBack.setBackground(null);
            ivBack.setImageResource(com.login.R.drawable.z_back);

            ivShare.setBackground(null);
            ivShare.setImageResource(com.login.R.drawable.z_share);

            ivChat.setBackground(null);
            ivChat.setImageResource(R.drawable.icon_chat);
        }else{
            ivBack.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.white_circle_bg));
            ivBack.setImageResource(com.login.R.drawable.z_back_night);
            ivShare.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.white_circle_bg));
            ivShare.setImageResource(com.login.R.drawable.z_share_night);
            ivChat.setBackground(mContext.getResources().getDrawable(com.login.R.drawable.white_circle_bg));
            ivChat.setImageResource(com.login.R.drawable.icon_chat_night);
        }
    }

    /**
     * Replaces the callback passed to the constructor. goodsInfoCallback calls it without a null
     * check, so it must stay non-null while the info page scrolls.
     */
    public void setGoodsDetailCallback(GoodsDetailCallback goodsDetailCallback) {
        this.goodsDetailCallback = goodsDetailCallback;
    }
}
