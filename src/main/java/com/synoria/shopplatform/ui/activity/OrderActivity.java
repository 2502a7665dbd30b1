/*
 * Builds an order confirmation screen from either one item passed in the intent under "goods" or
 * the checked lines of the first shop group in the shared cart. It shows the item count, the total
 * and the user's first delivery address, and submits the order. initdata fills allShopData,
 * goodsSkuIds and price. It then wraps the order adapter with a header whose views loadAddress
 * fills asynchronously once the mall login returns a token. The buy button sends addressId and the
 * joined SKU ids. On success, a cart checkout also drops the ordered lines from both static cart
 * lists and from the server cart, and then the pay screen opens with the total.
 */
package com.synoria.shopplatform.ui.activity;

import com.synoria.shopping.ShoppingPayActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.bean.CommentBean;
import com.synoria.shopplatform.bean.AddressBean;
import com.synoria.shopplatform.bean.GoodsAndNumBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.common.adapters.HeardAndFootWrapper;
import com.synoria.shopplatform.ui.adapter.OrderAdapter;
import com.synoria.shopplatform.ui.adapter.OrderOneShopAdapter;
import com.synoria.shopplatform.ui.adapter.ShoppingcarOneShopAdapter;
import com.synoria.shopplatform.ui.fragment.ShopCarFragment;
import com.synoria.shopplatform.ui.views.ProductItemInfoView;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.ToastUtils;
import com.synoria.worldlist.R;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends SmartBaseFragmentActivity {
    /**
     * Holds at most one group, built in initdata under a fixed shop label.
     */
    private List<OrderAdapter.ShoppingDingdan> allShopData = new LinkedList<>();
    private RecyclerView recyclerView;

    /**
     * These belong to the header inflated in initHeadView, so they stay null until initdata has
     * run; loadAddress writes them from its network callback.
     */
    private TextView tvName, tvPhone, tvAddress;
    private TextView tvNum;
    private TextView tvPrice;
    private Button buttonBuy;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private OrderAdapter dingdanAdapter;
    private View head;
    /** What the order is sent with: the SKU ids of the lines shown and the address shown. */
    private List<String> goodsSkuIds = new LinkedList<>();
    /**
     * Stays empty until the address request succeeds, so a buy tap before then submits an empty
     * address id.
     */
    private String addressId = "";
    /** The order's total as the screen shows it; the pay step is handed it. */
    private float price;
    public static final String ALIPAY_SHOP = "https://qr.alipay.com/shop_qr_code";

    public static final String ALIPAY_PERSON = "HTTPS://QR.ALIPAY.COM/PERSONAL_QR_CODE?t=1558500242182";
    public static final String ALIPAY_PERSON_2_PAY = "HTTPS://QR.ALIPAY.COM/PERSONAL_PAY_QR_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The views are looked up before initdata because initdata writes tvNum and tvPrice at
        // once.
        recyclerView = this.findViewById(R.id.recyclerView);
        tvNum = findViewById(R.id.tvNum);
        tvPrice = findViewById(R.id.tvPrice);
        buttonBuy = findViewById(R.id.buttonBuy);
        initdata();
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitCart();
            }
        });

    }

    private void initdata() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The presence of this extra picks the path: present means a single buy-now item, absent
        // means checkout from the cart.
        GoodsAndNumBean mGoods = (GoodsAndNumBean) getIntent().getSerializableExtra("goods");
        int num = 0;
        if (mGoods != null) {//资源或者购物商城点击立即购买
            List<OrderOneShopAdapter.Dingdan> dingdanList = new LinkedList<>();
            String shopName = mGoods.getName();
            String productName = mGoods.getType();
            // Here num is the item quantity, and price is quantity times unit price, so 3 at 9.5
            // gives num 3 and price 28.5.
            num = mGoods.getNum();
            price = num * mGoods.getPrice();
            String imgUrl = mGoods.getImgUrl();
            dingdanList.add(new OrderOneShopAdapter.Dingdan(mGoods.getName(), mGoods.getType(), mGoods.getPrice(), mGoods.getNum(), mGoods.getImgUrl()));
            goodsSkuIds.add(mGoods.getGoodsSkuId());
            OrderAdapter.ShoppingDingdan shoppingDingdan = new OrderAdapter.ShoppingDingdan("旅图自营", dingdanList);
            allShopData.add(shoppingDingdan);

        } else {//购物车点击结算
            // Builds the cart group only when no group exists yet, and only from the first shop
            // group in the cart.
            if (allShopData.size() == 0) {
                List<OrderOneShopAdapter.Dingdan> dingdanList = new LinkedList<>();
                if (ShopCarFragment.allShopData!=null&&ShopCarFragment.allShopData.size()>0) {
                    List<ShoppingcarOneShopAdapter.Dingdan> dingdanList1 = ShopCarFragment.allShopData.get(0).getDingdanList();
                    for (ShoppingcarOneShopAdapter.Dingdan dingdan : dingdanList1) {
                        boolean checked = dingdan.isChecked();
                        // In this path num counts checked lines, not units. Lines of 2 × 10.0 and
                        // 1 × 5.0 give num 2, and price grows from 0 to 25.0.
                        if (checked) {
                            num++;
                            price += dingdan.getNumber() * dingdan.getPrice();
                            dingdanList.add(new OrderOneShopAdapter.Dingdan(dingdan.getName(), dingdan.getType(), dingdan.getPrice(), dingdan.getNumber(), dingdan.getImgUrl()));
                            // The SKU ids keep display order; submitCart joins them, and
                            // clearGoosCar matches cart entries against them.
                            goodsSkuIds.add(dingdan.getGoodsSkuId());
                        }
                    }
                    OrderAdapter.ShoppingDingdan shoppingDingdan = new OrderAdapter.ShoppingDingdan("旅图自营", dingdanList);
                    allShopData.add(shoppingDingdan);
                }
            }
        }

        tvNum.setText("共" + num + "件");
        // The float is shown as plain text, so a total of 25 displays as "25.0".
        tvPrice.setText("" + price);
        dingdanAdapter = new OrderAdapter(this, allShopData);
        // The header wrapper puts the address block above the order rows, and it scrolls with
        // them.
        mHeardAndFootWrapper = new HeardAndFootWrapper(dingdanAdapter);
        View headView = initHeadView();
        mHeardAndFootWrapper.addHeaderView(headView);
        recyclerView.setAdapter(mHeardAndFootWrapper);
    }

    private View initHeadView() {
        // The view is inflated without a parent. The empty click listener only makes the head
        // clickable.
        head = getLayoutInflater().inflate(R.layout.activity_order_head, null);
        tvName = head.findViewById(R.id.tvName);
        tvPhone = head.findViewById(R.id.tvPhone);
        tvAddress = head.findViewById(R.id.tvAddress);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        loadAddress();
        return head;
    }

    /** The user's first delivery address on the mall server, shown in the head for the order. */
    private void loadAddress() {
        // The address is fetched only after loginShop hands back a token. Login failure and the
        // logging-in state are ignored, which leaves the header blank and addressId empty.
        ShoppingJumpUtils.loginShop(this, new ShoppingJumpUtils.SmartLoginCallback() {
            @Override
            public void onSuccess(String xAuthToken) {
                RetrofitManager.getInstance().getAccountService().getAddress(xAuthToken).enqueue(new Callback<BaseResultEntity<List<AddressBean>>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<List<AddressBean>>> call, Response<BaseResultEntity<List<AddressBean>>> response) {
                        // Needs HTTP 200, result code 1 and a non-empty list; of that list, only
                        // the first address is used.
                        if (200 == response.code() && response.body().getCode() == 1
                                && response.body().getObj() != null && response.body().getObj().size() > 0) {
                            AddressBean address = response.body().getObj().get(0);
                            addressId = String.valueOf(address.getId());
                            tvName.setText(address.getName());
                            tvPhone.setText(address.getPhone());
                            tvAddress.setText(address.getAddress());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<List<AddressBean>>> call, Throwable t) {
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
    /**
     * Shows the go-to-failed toast when openAlipayPayPage reports false.
     */
    private void openAliPay2Pay(String code){
        boolean openAlipayPayPage = OrderActivity.openAlipayPayPage(this, code);
        if (!openAlipayPayPage){
            Toast.makeText(this, this.getString(com.login.R.string.sGoToFailed), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * URL-encodes the code, falling back to the raw code if encoding throws, and puts it into the
     * payment app's scheme URI before firing ACTION_VIEW. It returns false only when startActivity
     * throws, for example when no installed app handles the scheme.
     */
    public static boolean openAlipayPayPage(Context context, String qrcode) {
        try {
            qrcode = URLEncoder.encode(qrcode, "utf-8");
        } catch (Exception e1) {
        }
        try {
            final String alipayqr = "alipayqr://platformapi/startapp?saId=10000007&"
                    + "clientVersion=3.7.0.0718&qrcode=%s";
            // The suffix is appended already percent-encoded, so it travels inside the qrcode
            // value. The _t parameter carries the current time in milliseconds.
            openUri(context, String.format(alipayqr, qrcode) + "%3F_s" + "%3Dweb-other&_t=" + System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void openUri(Context context, String s) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }
    //提交订单
    private void submitCart() {
        // Uses the token held in Constant, not the one loginShop returned in loadAddress. The ids
        // are joined with commas, so ["12", "3"] is sent as "12,3".
        RetrofitManager.getInstance().getAccountService().orderSubmit(Constant.xAuthToken, addressId, TextUtils.join(",", goodsSkuIds))
                .enqueue(new Callback<BaseResultEntity<CommentBean>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                        // A non-200 status, a result code other than 1, and a network failure all
                        // end in the same failure toast.
                        if (200 == response.code()) {
                            int code = response.body().getCode();
                            if (code == 1) {
                                // clearGoosCar removes the ordered lines from allrealShopData
                                // as it builds the id list, so the count of cart lines is read
                                // after it.
                                if (getIntent().getSerializableExtra("goods") == null) {
                                    clearGoosCar();
                                    //购物车清除本地
                                    if (ShopCarFragment.allShopData != null && ShopCarFragment.allShopData.size() > 0) {
                                        // Removes the checked lines, the same ones initdata
                                        // ordered, from the first shop group that the cart screen
                                        // renders.
                                        for (Iterator<ShoppingcarOneShopAdapter.Dingdan> it = ShopCarFragment.allShopData.get(0).getDingdanList().iterator(); it.hasNext(); ) {
                                            if (it.next().isChecked()) it.remove();
                                        }
                                    }
                                    ProductItemInfoView.numInCart = ShopCarFragment.allrealShopData.size();
                                }

                                // The total goes on as a float extra named "totalPrice". This
                                // screen is not finished, so it stays behind the pay screen.
                                startActivity(new Intent(OrderActivity.this, ShoppingPayActivity.class).putExtra("totalPrice", price));


                            } else {
                                ToastUtils.showToast(OrderActivity.this, "订单提交失败");
                            }
                        } else {

                            ToastUtils.showToast(OrderActivity.this, "订单提交失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                        String message = t.getMessage();
                        ToastUtils.showToast(OrderActivity.this, "订单提交失败");
                    }
                });
    }


    /**
     * Walks the static real cart list and removes every entry whose SKU id was ordered, including
     * duplicates. It collects each removed entry's own id, not its SKU id, for the server delete
     * call.
     */
    private void clearGoosCar() {
        StringBuffer sb = new StringBuffer();
        List<GoodsAndNumBean> allrealShopData = ShopCarFragment.allrealShopData;
        // Ids are joined with commas, as order/save's goodsSkuList is: 12 and 3 give "12,3".
        for (Iterator<GoodsAndNumBean> it = allrealShopData.iterator(); it.hasNext(); ) {
            GoodsAndNumBean goodsAndNumBean = it.next();
            if (!goodsSkuIds.contains(goodsAndNumBean.getGoodsSkuId())) continue;
            it.remove();
            int id = goodsAndNumBean.getId();
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        // The deletion result is not acted on. A failure leaves the server cart unchanged while
        // the ordered lines are already gone locally.
        RetrofitManager.getInstance().getAccountService().delectShopCart(Constant.xAuthToken, String.valueOf(sb))
                .enqueue(new Callback<BaseResultEntity<CommentBean>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<CommentBean>> call, Response<BaseResultEntity<CommentBean>> response) {
                        if (200 == response.code()) {
                            int code = response.body().getCode();
                            if (code == 1) {

                            } else {
                            }
                        } else {
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<CommentBean>> call, Throwable t) {
                        String message = t.getMessage();
                    }
                });
    }
}
