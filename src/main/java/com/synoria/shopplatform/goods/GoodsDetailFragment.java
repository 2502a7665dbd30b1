/*
 * Shows one goods item as a single vertical list whose item positions line up with four tabs, and
 * keeps the tabs and the scroll position in step. Tapping a tab scrolls the list, and scrolling
 * the list selects the matching tab; the fields isClickTab, isScrollRecycler and lastPosition stop
 * each side from reacting to changes the other side just made. Once the activity exists, the item
 * argument passed to newInstance is read and three independent requests fill the adapter: the
 * goods record, its HTML description and a recommendation list. Button clicks open the add-to-cart
 * or buy-now dialogs, a share dialog, the cart, chat, or scroll back to the top.
 */
package com.synoria.shopplatform.goods;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.SharingAddressBookActivity;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.bean.GoodsRsp;
import com.synoria.shopplatform.bean.GoodsSkuRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.OdooHtppImp;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.activity.CartActivity;
import com.synoria.shopplatform.ui.activity.ShopWebActivity;
import com.synoria.shopplatform.ui.fragment.BaseFragment;
import com.synoria.shopplatform.ui.fragment.ShopCarFragment;
import com.synoria.shopplatform.ui.views.CustomAddCartDialog;
import com.synoria.shopplatform.ui.views.ShareAppDialog;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the MenubarGoodsRsp that onActivityCreated later
     * reads back.
     */
    public static final String ARGUMENT = "goodsInfo";
    private Activity       mActivity;
    private TabLayout      tab_layout;
    private View           iv_back;//返回
    private View           iv_share;//分享
    private ImageView      back_to_top_img;//回到顶部
    private TextView       num_in_cart;
    private View           ll_cart;//购物车
    private View           add_cart_btn;//加入购物车
    private View           buy_now_btn;//立即购买
    private View           iv_chat;//聊天
    private View           ll_customer_service;
    private View           ll_shop;
    private GoodsRsp       mGoodsRsp;
    private GoodsDetailAdapter mGoodsDetailAdapter;
    private ShareAppDialog     shareAppDialog;
    private MenubarGoodsRsp    menubarGoodsRsp;
    /**
     * Holds the SKU last confirmed in a dialog, so that the next dialog opens with the same
     * attributes already selected.
     */
    private GoodsSkuRsp        currSelectGoodsSkuRsp;//当前选择的商品sku规格
    /**
     * Counts only the quantities added through the add-to-cart button since this fragment was
     * created; it starts at 0 and is not read back from the shared cart list.
     */
    private int                numInCart = 0;
    int recyclerviewMoveTotalDy=0;
    /**
     * Tab index last selected, whether by a tap or by scrolling; onScrolled compares the current
     * section against it so that it reselects a tab only when the section changes.
     */
    int lastPosition=0;
    /**
     * Set when a tab tap starts a programmatic scroll, so that the next onScrolled call returns
     * early instead of recomputing the tab from a list that is still moving.
     */
    boolean isClickTab;
    /**
     * Set just before onScrolled selects a tab in code, so that onTabSelected clears it and skips
     * scrolling the list back to that tab.
     */
    boolean isScrollRecycler;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mRecycleView;
    /**
     * The item is kept in the arguments Bundle rather than a field, so it is still there when the
     * fragment is recreated and onActivityCreated can read it.
     */
    public static GoodsDetailFragment newInstance(MenubarGoodsRsp param,int num) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, param);
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        // initView runs before mRecycleView is looked up and before initRecyclerView, so the tab
        // and button views already exist when the scroll listener is attached.
        initView(view);
        mRecycleView = view.findViewById(R.id.detail_recycler_view);
        initRecyclerView();
        return view;
    }

    private void initView(View view) {
        tab_layout=view.findViewById(com.login.R.id.tab_layout);
        // The four tabs are added before the listener is attached; adding the first tab selects
        // it, and that selection must not reach the listener, because mLinearLayoutManager and
        // back_to_top_img are still null at that point.
        tab_layout.addTab(tab_layout.newTab().setText("商品"));
        tab_layout.addTab(tab_layout.newTab().setText("评价"));
        tab_layout.addTab(tab_layout.newTab().setText("详情"));
        tab_layout.addTab(tab_layout.newTab().setText("推荐"));
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();
                // A tap by the user scrolls the list; a selection made by onScrolled only clears
                // the flag, so the list is not pulled back onto a section it is already showing.
                if(!isScrollRecycler){
                    // Tabs 0 and 1 hide the back-to-top button and tabs 2 and 3 show it, which
                    // matches the firstIndex >= 2 rule in onScrolled.
                    back_to_top_img.setVisibility(position<2?View.GONE:View.VISIBLE);
                    isClickTab=true;
                    lastPosition=position;
                    // The offset equals the tab bar height, so the section's top edge stops just
                    // below the tab bar instead of sliding under it.
                    mLinearLayoutManager.scrollToPositionWithOffset(position,tab_layout.getMeasuredHeight());
                }else {
                    isScrollRecycler=false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected clears the flag, so a flag left set
                // cannot make the next real tap skip its scroll.
                isScrollRecycler=false;
            }
        });

        // Every button, including the duplicate back, share and chat views with the suffix 1, goes
        // to the single onClick below.
        back_to_top_img = view.findViewById(R.id.back_to_top_img);
        back_to_top_img.setOnClickListener(this);
        ll_cart = view.findViewById(R.id.ll_cart);
        ll_cart.setOnClickListener(this);
        num_in_cart = view.findViewById(R.id.num_in_cart);
        add_cart_btn = view.findViewById(R.id.add_cart_btn);
        add_cart_btn.setOnClickListener(this);
        buy_now_btn = view.findViewById(R.id.buy_now_btn);
        buy_now_btn.setOnClickListener(this);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_share = view.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_chat = view.findViewById(R.id.iv_chat);
        iv_chat.setOnClickListener(this);
        ll_customer_service = view.findViewById(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);
        ll_shop = view.findViewById(R.id.ll_shop);
        ll_shop.setOnClickListener(this);
        view.findViewById(R.id.iv_back1).setOnClickListener(this);
        view.findViewById(R.id.iv_share1).setOnClickListener(this);
        view.findViewById(R.id.iv_chat1).setOnClickListener(this);
    }
    /**
     * Sets up the scroll listener that drives the header fade, the back-to-top button and tab
     * selection from the list position.
     */
    private void  initRecyclerView(){
        mLinearLayoutManager= new LinearLayoutManager(mActivity);
        //设置线性管理器
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(mLinearLayoutManager);

        mRecycleView .addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible position works as the current section index, because tab index
                // i scrolls to list position i.
                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                View view=mLinearLayoutManager.findViewByPosition(firstIndex);
                int top=view.getTop();
                // The back-to-top button appears from position 2 onward, the same threshold the
                // tab listener uses.
                back_to_top_img.setVisibility(firstIndex >= 2 ? View.VISIBLE : View.GONE);
                if(firstIndex==0) {
                    Debuglog.i("onScrolled","dy="+dy+",recyclerviewMoveTotalDy="+recyclerviewMoveTotalDy);
                    // fade the header buttons out and the tab bar in while the first item scrolls away
                    float   recyclerviewMoveTotalDp =0.005f*Tools. px2Dp(mActivity,Math.abs(top));
                    // For example, if the first item's top is 100 dp above the list top, the
                    // factor is 0.005 * 100 = 0.5, so the buttons are at half opacity and the tab
                    // bar at half; at 200 dp the buttons reach 0 and the tab bar reaches 1.
                    iv_back.setAlpha(1-recyclerviewMoveTotalDp);
                    iv_share.setAlpha(1-recyclerviewMoveTotalDp);
                    iv_chat.setAlpha(1-recyclerviewMoveTotalDp);
                    tab_layout.setAlpha(recyclerviewMoveTotalDp);
                }else {
                    // Past the first item the tab bar stays fully visible; the buttons keep
                    // whatever alpha they had when item 0 left the screen.
                    tab_layout.setAlpha(1f);
                }
                // Skips tab syncing for the first scroll event after a tab tap, so that the tapped
                // tab is not replaced while the list moves to it.
                if(isClickTab) {
                    isClickTab=false;
                    return;
                }
                int bottom=view.getBottom();
                // A first item whose bottom is at or above the tab bar's lower edge is hidden
                // under the bar, so the next item counts as the current section. For example, with
                // a 120 px tab bar and item 0 ending at 100 px, firstIndex becomes 1 and tab 1 is
                // selected.
                if(bottom<=tab_layout.getMeasuredHeight()){
                    firstIndex++;
                }
                if( lastPosition!=firstIndex) {
                    // The flag must be set before select(), because select() calls onTabSelected
                    // synchronously and that callback checks it.
                    isScrollRecycler=true;
                    tab_layout.getTabAt(firstIndex).select();
                }
                // Records the section even when no tab changed, so the next scroll compares
                // against the latest position.
                lastPosition=firstIndex;
                Debuglog.i("onScrolled","onScrolled firstIndex="+firstIndex+",top="+top+",bottom="+bottom);
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the item that newInstance stored; its id is the key for all three requests in
        // initData.
        menubarGoodsRsp = (MenubarGoodsRsp) getArguments().getSerializable(ARGUMENT);
        // The adapter is created here, before initData, because every request callback writes into
        // it.
        mGoodsDetailAdapter=new GoodsDetailAdapter(mActivity);
        mRecycleView.setAdapter(mGoodsDetailAdapter);
        // Gives the adapter the same cart badge view that the add-to-cart flow updates.
        mGoodsDetailAdapter.setCartGoodsNumTv(num_in_cart);
        initData(menubarGoodsRsp.getId());
    }
    private final int INIT_GOODS_DATA =1;
    private final int LOAD_DATA_FAIL =2;
    /**
     * A Handler created with no Looper is bound to the thread that constructs the fragment, so
     * handleMessage applies the goods record on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_GOODS_DATA:
                    // The handler reads the mGoodsRsp field rather than msg.obj; both refer to the
                    // same object set just before sending.
                    if(mGoodsRsp!=null) {
                        mGoodsDetailAdapter.setGoodsRsp(mGoodsRsp);
                        // Goods type 2 hides add-to-cart and the cart entry and keeps only buy
                        // now, which onClick then sends through a separate login and web booking
                        // flow; any other type shows all three.
                        if (mGoodsRsp==null||mGoodsRsp.getGoodsType()!=2) {
                            add_cart_btn.setVisibility(View.VISIBLE);
                            buy_now_btn.setVisibility(View.VISIBLE);
                            ll_cart.setVisibility(View.VISIBLE);
                        } else {
                            add_cart_btn.setVisibility(View.GONE);
                            buy_now_btn.setVisibility(View.VISIBLE);
                            ll_cart.setVisibility(View.GONE);
                        }
                    }
                    break;
                // A failed load changes nothing, so the buttons keep their layout state and clicks
                // that need mGoodsRsp return early.
                case LOAD_DATA_FAIL:
                    break;
            }
        }
    };
    /**
     * Starts three independent requests for the same id; they may finish in any order, and each
     * callback fills only its own part of the adapter.
     */
    private void initData(int tourId){
        OdooHtppImp.getGoodsDetailById(tourId, new OdooHtppImp.OdooCallback() {
            @Override
            public void onSuccess(Object obj, boolean isSuccess) {
                if(isSuccess) {
                    BaseResultEntity<GoodsRsp> result = (BaseResultEntity<GoodsRsp>)obj;
                    // Only result code 1 stores the record; any other code, or a failed request,
                    // leaves mGoodsRsp null.
                    if (result.getCode() ==1) {
                        mGoodsRsp=result.getObj();
                        mHandler.sendMessage(mHandler.obtainMessage(INIT_GOODS_DATA,mGoodsRsp));
                    }else {
                        mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String failedMsg) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }
        });
        // This response comes back as a raw JSON string; its callback writes to the adapter
        // directly instead of going through mHandler.
        OdooHtppImp.getProductDetailInfo(tourId, new OdooHtppImp.OdooCallback() {
            @Override
            public void onSuccess(Object obj, boolean isSuccess) {
                if(isSuccess) {
                    String response = (String)obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject= new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A JSON parse failure leaves jsonObject null, so the description is skipped
                    // and the rest of the page is unaffected.
                    if (jsonObject == null) {
                        return;
                    }
                    int code=jsonObject.optInt("code");
                    if (code==1) {
                        // Expects the description HTML under obj.html; a missing html key gives
                        // optString's empty string.
                        String html=jsonObject.optJSONObject("obj").optString("html");
                        mGoodsDetailAdapter.setProductInfo(html);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String failedMsg) {
            }
        });
        // Loads recommendations for this id with the arguments 1, 0 and 20; the response is cast
        // without checking isSuccess.
        OdooHtppImp.menubarDataByType(1,tourId,0,20, new OdooHtppImp.OdooCallback() {
            @Override
            public void onSuccess(Object obj, boolean isSuccess) {
                BaseResultEntity<List<MenubarGoodsRsp>> result = ( BaseResultEntity<List<MenubarGoodsRsp>>)obj;
                List<MenubarGoodsRsp> recommentList=result.getObj();
                // A null or empty list leaves the recommendation section as it was.
                if(recommentList!=null&&recommentList.size()>0) {
                   mGoodsDetailAdapter.setRecommentData(recommentList);
                }
            }

            @Override
            public void onFailure(Exception e, String failedMsg) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_cart_btn) {
            // Nothing happens until the goods record has loaded, because the dialog is built from
            // it.
            if(mGoodsRsp==null){
                return;
            }
            CustomAddCartDialog customAddCartDialog = new CustomAddCartDialog(mActivity, com.login.R.style.customDialog, mGoodsRsp);
            // Copies the previous SKU's attribute id list into an Integer array so the dialog can
            // pre-select the same options.
            if(currSelectGoodsSkuRsp!=null&&currSelectGoodsSkuRsp.getGoodsAttrId().size()>0){
                Integer[] currSelectGoodsSkuRspId=new Integer[currSelectGoodsSkuRsp.getGoodsAttrId().size()];
                currSelectGoodsSkuRsp.getGoodsAttrId();
                for(int i=0;i<currSelectGoodsSkuRsp.getGoodsAttrId().size();i++){
                    currSelectGoodsSkuRspId[i]=currSelectGoodsSkuRsp.getGoodsAttrId().get(i);
                }
                customAddCartDialog.setCurrSelectAttr(currSelectGoodsSkuRspId);
            }
            customAddCartDialog.show();
            // The callback is set after show(); confirm only runs when the user confirms, which is
            // after this line.
            customAddCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                @Override
                public void confirm(GoodsAndNumBean goodsAndNum, String fullfillType) {
                    // A confirmation without a SKU is ignored here, with no message, unlike the
                    // buy-now dialog, which shows a toast.
                    if(goodsAndNum!=null&&goodsAndNum.getGoodsSkuRsp()!=null) {
                        OdooHtppImp.addToShopCart(goodsAndNum.getGoodsSkuRsp().getId(), goodsAndNum.getNum(), new OdooHtppImp.OdooCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isSuccess) {
                                if(isSuccess) {
                                    // The selection is stored only once adding to the cart succeeds.
                                    currSelectGoodsSkuRsp=goodsAndNum.getGoodsSkuRsp();
                                    mGoodsDetailAdapter.setCurrSelectGoodsSkuRsp(currSelectGoodsSkuRsp);
                                    boolean isExist = false;
                                    // ShopCarFragment.allrealShopData is a static list shared with
                                    // the cart screen. An entry with the same id gets its quantity
                                    // increased, otherwise the new bean is appended; for example,
                                    // adding 2 to an entry that holds 3 makes it 5.
                                    for (GoodsAndNumBean c : ShopCarFragment.allrealShopData) {
                                        if (c.getId() == goodsAndNum.getId()) {
                                            c.setNum(c.getNum() + goodsAndNum.getNum());
                                            isExist = true;
                                        }
                                    }
                                    if (!isExist) {
                                        ShopCarFragment.allrealShopData.add(goodsAndNum);
                                    }
                                    // The badge adds up quantities across taps, so adding 2 and
                                    // then 3 shows 5.
                                    numInCart = numInCart + goodsAndNum.getNum();
                                    num_in_cart.setVisibility(View.VISIBLE);
                                    num_in_cart.setText(numInCart + "");
                                } else {
                                    ToastUtils.showToast(mActivity, mActivity.getString(com.login.R.string.sFailed));
                                }
                            }
                            @Override
                            public void onFailure(Exception e, String failedMsg) {
                                ToastUtils.showToast(mActivity, mActivity.getString(com.login.R.string.sFailed));
                            }
                        });

                    }
                }
            });
        } else if (viewId == R.id.buy_now_btn) {
            // Buy now, like add-to-cart, waits for the goods record.
            if(mGoodsRsp==null){
                return;
            }
            // Goods type 2 skips the SKU dialog: after the shop login it opens the web booking
            // page with the first SKU's id as ticketId.
            if(mGoodsRsp.getGoodsType()==2){
                // The progress dialog is dismissed in every one of the three login callbacks, so
                // it cannot stay on screen after the login ends.
                DialogShowLogic.showDialog(mActivity,mActivity.getString(com.login.R.string.sProcessing),true);
                ShoppingJumpUtils.loginShop(mActivity, new ShoppingJumpUtils.SmartLoginCallback() {
                    @Override
                    public void onSuccess(String exp) {
                        JSONObject paramObj = new JSONObject();
                        try {
                            // With no SKUs, ticketId is left out and the page receives an empty
                            // JSON object "{}".
                            if (mGoodsRsp.getGoodsSkuList() != null && mGoodsRsp.getGoodsSkuList().size() > 0) {
                                paramObj.put("ticketId", mGoodsRsp.getGoodsSkuList().get(0).getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(mActivity, ShopWebActivity.class);
                        intent.putExtra("url", "https://tickets.shop.example/#/ticketBooking/APP");
                        intent.putExtra("title",mGoodsRsp.getName());
                        intent.putExtra("obj", paramObj.toString());
                        mActivity.startActivity(intent);
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onFailed(String message) {
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onAccountLogging() {
                        DialogShowLogic.dimissDialog();
                    }
                });
            }else {
                // Other goods types reuse the SKU dialog, with the previous selection pre-selected
                // exactly as add-to-cart does.
                CustomAddCartDialog customAddCartDialog = new CustomAddCartDialog(mActivity, com.login.R.style.customDialog, mGoodsRsp);
                if (currSelectGoodsSkuRsp != null && currSelectGoodsSkuRsp.getGoodsAttrId().size() > 0) {
                    Integer[] currSelectGoodsSkuRspId = new Integer[currSelectGoodsSkuRsp.getGoodsAttrId().size()];
                    currSelectGoodsSkuRsp.getGoodsAttrId();
                    for (int i = 0; i < currSelectGoodsSkuRsp.getGoodsAttrId().size(); i++) {
                        currSelectGoodsSkuRspId[i] = currSelectGoodsSkuRsp.getGoodsAttrId().get(i);
                    }
                    customAddCartDialog.setCurrSelectAttr(currSelectGoodsSkuRspId);
                }
                customAddCartDialog.show();
                customAddCartDialog.setCustomAddCartDialogCB(new CustomAddCartDialog.CustomAddCartDialogCBInterface() {
                    @Override
                    public void confirm(GoodsAndNumBean goodsAndNum, String fullfillType) {
                        if (goodsAndNum != null && goodsAndNum.getGoodsSkuRsp() != null) {
                            // Unlike add-to-cart, the selection is stored before the request is
                            // made, so it is kept even if buyNow fails.
                            currSelectGoodsSkuRsp = goodsAndNum.getGoodsSkuRsp();
                            mGoodsDetailAdapter.setCurrSelectGoodsSkuRsp(currSelectGoodsSkuRsp);
                            OdooHtppImp.buyNow(goodsAndNum.getGoodsSkuRsp().getId(), goodsAndNum.getNum(), new OdooHtppImp.OdooCallback() {
                                @Override
                                public void onSuccess(Object obj, boolean isSuccess) {
                                    if (isSuccess) {
                                        Intent intent = new Intent(mActivity, ShopWebActivity.class);
                                        // On success the order page opens with an empty obj extra;
                                        // the order details are not passed in the Intent.
                                        intent.putExtra("url", "https://tickets.shop.example/#/submitOrder");
                                        intent.putExtra("obj", "");
                                        intent.putExtra("title", mActivity.getString(com.login.R.string.sOrderInfor));
                                        mActivity.startActivity(intent);
                                    } else {
                                        ToastUtils.showToast(mActivity, mActivity.getString(com.login.R.string.sFailed));
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, String failedMsg) {
                                    ToastUtils.showToast(mActivity, mActivity.getString(com.login.R.string.sFailed));
                                }
                            });
                        } else {
                            // Confirming without a chosen SKU shows a long toast, and no request
                            // is made.
                            Toast.makeText(mActivity, mActivity.getString(com.login.R.string.sNotSelectProduct), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else if (viewId == R.id.share_btn||viewId == R.id.iv_share||viewId==R.id.iv_share1) {
            // A new dialog is created on every tap, and the field keeps the latest one so the
            // listener can dismiss it.
            shareAppDialog = new ShareAppDialog(mActivity);
            if (shareAppDialog == null) return;
            shareAppDialog.show();
            shareAppDialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                @Override
                public void onClick(int id) {
                    // Every option, cancel included, is ignored until goods with at least one SKU
                    // have loaded.
                    if (mGoodsRsp==null||mGoodsRsp.getGoodsSkuList()==null||mGoodsRsp.getGoodsSkuList().size()==0)return;
                    if (id == R.id.share_wx_friend){
                        // Both options call the same share helper, passing 0 for one button and 1
                        // for the other.
                        Tools.wechatShare(mActivity, 0);
                        shareAppDialog.dismiss();
                    } else if (id == R.id.share_wx_moment){
                        Tools.wechatShare(mActivity, 1);
                        shareAppDialog.dismiss();
                    }
                    else if (id == R.id.more){
                        // A build flag chooses which share text string is sent through the generic
                        // share.
                        if (VersionDef.GOOGLE_PLAY_VERSION)
                        {
                            Tools.shareMsg(mActivity, ""+ mActivity.getTitle(), "", mActivity.getString(com.login.R.string.sharetext_googleplay_map), null);
                        }
                        else
                        {
                            Tools.shareMsg(mActivity, ""+ mActivity.getTitle(), "", mActivity.getString(com.login.R.string.sharetext_map), null);
                        }
                        shareAppDialog.dismiss();
                    }
                    else if (id == com.login.R.id.cancel){
                        shareAppDialog.dismiss();
                    }
                    else if(id == R.id.share_mail_list){
                        Intent intent = new Intent(mActivity, SharingAddressBookActivity.class);
                        mActivity.startActivity(intent);
                    } else if (id == R.id.share_copy){
                        // The clipboard write is posted to the UI thread, because it also shows a
                        // Toast.
                        mActivity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                {
                                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                                    // The copied link uses the id from the fragment argument
                                    // (menubarGoodsRsp), not from the loaded mGoodsRsp, so it is
                                    // available from the start.
                                    ClipData clip = ClipData.newPlainText(null," https://commerce.shop.example/#/goods/" + menubarGoodsRsp.getId());
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        shareAppDialog.dismiss();
                    }
                }
            });
        }
        else if (viewId==R.id.iv_back||viewId==R.id.iv_back1){
            // Both back buttons finish the host activity and not only this fragment.
            mActivity.finish();
        }
        else if (viewId==R.id.iv_chat||viewId==R.id.iv_chat1){
            // Both chat buttons open chat through the shared contact helper.
            BaseContactUtil.getInstance().jump2Chat(mActivity);
        }
        else if (viewId==R.id.ll_customer_service||viewId==R.id.ll_shop){

        }
        else if (viewId==R.id.ll_cart){
            // Opens the cart screen; numInCart is not passed to it.
            Intent intent = new Intent(mActivity, CartActivity.class);
            mActivity.startActivity(intent);
        }
        else if (viewId==R.id.back_to_top_img){
            // smoothScrollToPosition animates the scroll, so onScrolled runs along the way, fades
            // the header back and moves the tabs back to tab 0.
            mRecycleView.smoothScrollToPosition(0);
        }
    }
}
