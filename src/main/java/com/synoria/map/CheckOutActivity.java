/*
 * Shows a checkout screen for cart entries, lets the user edit the cart in a pop-up panel, and on
 * pay submits every entry to a booking service. initData builds the CheckOutBean list from the
 * single CartBean passed in the "cart" extra or, when there is none, from the shared
 * CartUtils.cartBeanList. checkOut sends each entry down one of two request chains chosen by its
 * type, and each chain reports exactly once through a CheckOutResultCallBack. The shared count and
 * orderBeanList fields gather those reports, and checkResult runs after the last one, clearing the
 * cart only when every entry succeeded.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.beans.hotelbean.RoomInfo;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.CheckOutAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.MaxHeightListView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entries shown in the checkout list and submitted by checkOut; initData clears and refills it
     * on each call.
     */
    private List<CheckOutBean> mList;
    private ListView mListView;
    private TextView totalPriceTv;
    /**
     * Single entry passed through the "cart" extra; when it is null, the whole shared cart is
     * checked out instead.
     */
    private CartBean cartBean;
    private TextView cartCountTv;
    /**
     * Pop-up panel holding the editable cart list; the price and cart areas toggle it and the
     * translucent backdrop hides it.
     */
    private View cartListLayout;
    private MaxHeightListView cartListView;
    private CartAdapter cartAdapter;
    /**
     * Gets one element per entry that reported success during the current checkout; checkResult
     * compares its size with mList's size.
     */
    private List<NewOrderBean> orderBeanList = new ArrayList<>();
    /**
     * Number of entries that have reported back in the current checkout, whether they succeeded or
     * failed.
     */
    private int count = 0;
    /**
     * Stays true until createCartsView has built the pop-up list once; after that, taps only
     * toggle its visibility.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // initView must run first because initData writes into the views it looks up, and
        // getIntentData must run before initData because it decides where the entries come from.
        initView();
        getIntentData();
        initData();
    }

    private void getIntentData()
    {
        // With no "cart" extra this is null, which makes initData switch to checking out the whole
        // shared cart.
        cartBean = (CartBean)getIntent().getSerializableExtra("cart");
    }

    private void initView()
    {
        mListView = (ListView)findViewById(R.id.listview);

        // The title and back-button ids come from the com.login resources, not from this module's
        // R.
        TextView title = (TextView)findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sPurchaseCheckout);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);

        totalPriceTv = (TextView)findViewById(R.id.textview_price);
        TextView buyTv = (TextView)findViewById(R.id.button_buy);
        buyTv.setOnClickListener(this);
        buyTv.setText(com.login.R.string.sPay);

        cartCountTv = (TextView)findViewById(R.id.textview_count2);

        cartListView = (MaxHeightListView)findViewById(R.id.mListView);

        findViewById(R.id.layout_cart).setOnClickListener(this);
        findViewById(R.id.view_translucent).setOnClickListener(this);
        cartListLayout = findViewById(R.id.cart_list);

        findViewById(R.id.delete_all).setOnClickListener(this);
        findViewById(R.id.layout_price).setOnClickListener(this);
        findViewById(R.id.layout_billing_info).setOnClickListener(this);



    }

    private void initData()
    {
        // The list is reused and cleared rather than replaced, so calls from the cart-edit
        // listener rebuild it instead of appending to it.
        if(mList==null)
        {
            mList = new ArrayList<>();
        }
        mList.clear();
        if(cartBean==null)
        {
           // One wrapper per shared cart entry; for example, three CartBeans give three
           // CheckOutBeans in the same order.
           for(int i=0;i<CartUtils.cartBeanList.size();i++)
           {
               CheckOutBean bean = new CheckOutBean();
               bean.setCartBean(CartUtils.cartBeanList.get(i));
               mList.add(bean);
           }
            // In both branches the total shown is read from CartUtils rather than computed from
            // mList.
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
        }else
        {
            CheckOutBean bean = new CheckOutBean();
            bean.setCartBean(cartBean);
            mList.add(bean);
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);

        }
        // Each call creates a new adapter, and the badge shows the shared cartCount counter.
        CheckOutAdapter mAdapter = new CheckOutAdapter(this,mList);
        cartCountTv.setText(""+CartUtils.cartCount);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==com.login.R.id.btnBack)
        {
            finish();
        }else if(id==R.id.button_buy)
        {
            // In release builds, paying only shows a toast and no booking request is sent.
            if(VersionDef.RELEASE_VERSION)
            {
                Tools.showToast(com.login.R.string.sBuyNotSupport);
                return;
            }
            checkOut();
        }else if(id==R.id.layout_price||id==R.id.layout_cart)
        {
            // The first tap builds the list and its height limit through createCartsView and then
            // shows it; later taps switch between VISIBLE and GONE.
            if(isFirst)
            {
                createCartsView();
                cartListLayout.setVisibility(View.VISIBLE);
            }else{
                if(cartListLayout.getVisibility()==View.VISIBLE)
                {
                    cartListLayout.setVisibility(View.GONE);
                }else
                {
                    cartListLayout.setVisibility(View.VISIBLE);
                }

            }
        }else if(id==R.id.view_translucent)
        {
            // A tap on the backdrop can only close the panel, never open it.
            if(cartListLayout.getVisibility()==View.VISIBLE)
            {
                cartListLayout.setVisibility(View.GONE);
            }
        }else if(id==R.id.delete_all)
        {
            // Resets every shared cart value and leaves the screen, so other screens that read
            // CartUtils see an empty cart.
            CartUtils.cartCount = 0;
            CartUtils.cartPrice=0;
            CartUtils.cartBeanList.clear();
            finish();
        }else if(id==R.id.layout_billing_info)
        {
            // Opens the card editor for billing details with request code 111.
            Intent intent = new Intent(this,CreditCardEditActivity.class);
            startActivityForResult(intent,111);
        }
    }


    /**
     * One-shot completion signal from a booking chain; true means that entry was booked.
     */
    public interface CheckOutResultCallBack
    {
        void result(boolean result,NewOrderBean bean);
    }
    /**
     * Books a room entry with two chained requests: it first submits a record, and only when that
     * answers code "200" does it send the reservation, using the amount, currency, id and order
     * type parsed from the first response. HTTP failures, bad JSON and non-200 codes at either
     * step each end in a single false report.
     */
    private void checkExpediaRoomPayment(CheckOutBean bean,final CheckOutResultCallBack callBack)
    {
        // Every room built below copies its adult count, child count and child ages from the first
        // people set, so this list must not be empty.
        List<HotelPeopleSetBean> hotelPeopleSetBeans = Tools.getPeoleListByRooms(bean.getRoomGroup());
        final List<RoomInfo> bookingRooms = new ArrayList<>();
        // Guest i fills room i, so the guest list needs at least getCount() entries; for example,
        // a count of 2 reads guests 0 and 1.
        for(int i=0;i<bean.getCount();i++)
        {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setLastName(bean.getGuestList().get(i).getLastName());
            roomInfo.setFirstName(bean.getGuestList().get(i).getFirstName());
            // Each room takes the entry's bed type id, so getBedTypeBean must not return null.
            roomInfo.setBedTypeId(bean.getBedTypeBean().getId());
            roomInfo.setChildAges(hotelPeopleSetBeans.get(0).getChildAge());
            roomInfo.setNumberOfAdults(hotelPeopleSetBeans.get(0).getAdultCount());
            roomInfo.setNumberOfChildren(hotelPeopleSetBeans.get(0).getChildCount());
            // Every room is sent with the same smoking preference value.
            roomInfo.setSmokingPreference("S");
            bookingRooms.add(roomInfo);
        }
        // Check-in and check-out are divided by 1000 before being formatted as MM/dd/yyyy, and the
        // payment type is "MerchantStandard" when isbPayNow is true, otherwise "DirectAgency"; the
        // reservation below resends these same values.
        HttpServicesImp.getInstance().submitExpediaHotelRecord(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn() / 1000L, "MM/dd/yyyy"), DateUtils.showDate(bean.getCheckOut() / 1000L, "MM/dd/yyyy"),
                bean.getSupplierType(), bean.isbPayNow()?"MerchantStandard":"DirectAgency", bean.getCount(), bookingRooms, bean.getRateCode(), bean.getRoomTypeCode(),
                System.currentTimeMillis(), SettingUtil.getInstance().getUserId(),new ReservationInfo(),"",new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean bCacheData) {
                try {
                JSONObject jsonObjectmain = new JSONObject(result);
                String code = jsonObjectmain.optString("code");
                // Only the exact string "200" continues; a missing code gives an empty string from
                // optString and counts as failure.
                if (code.equals("200")) {
                    String orderInfo = jsonObjectmain.optString("orderInfo");
                    Gson gson = new Gson();
                    // This parsed order provides the receipt amount, currency, id and order type
                    // for the reservation request.
                    final NewOrderBean newOrderBean = gson.fromJson(orderInfo.toString(), new TypeToken<NewOrderBean>() {
                    }.getType());
                    // Record created, now place the actual reservation with the returned order data
                    HttpServicesImp.getInstance().reservExpediaHotelDirect(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn() / 1000L, "MM/dd/yyyy"), DateUtils.showDate(bean
                                    .getCheckOut() / 1000L, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency", bean.getCount(),
                            bookingRooms, bean.getRateCode(), bean.getRoomTypeCode(), System.currentTimeMillis(), SettingUtil.getInstance().getUserId(),new ReservationInfo(), bean.getRateKey(),
                            null, String.valueOf(newOrderBean.getReceiptAmount()), newOrderBean.getCurrency(), newOrderBean.getId(), newOrderBean.getOrderType(), new HttpServicesImp.HttpRequestCallBack2() {
                                @Override
                                public void onSuccess(String result2, boolean bCacheData2) {
                                    try {
                                        JSONObject jsonObjectmain2 = new JSONObject(result2);
                                        String code = jsonObjectmain2.optString("code");
                                        // The reservation's own code decides the final result, and
                                        // the callback gets null rather than the parsed order.
                                        if (code.equals("200")) {
                                            callBack.result(true,null);
                                        }else
                                        {
                                            callBack.result(false,null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed JSON still reports failure, so the checkout
                                        // counter keeps advancing and the loading dialog can
                                        // close.
                                        callBack.result(false,null);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    callBack.result(false,null);
                                }
                            });
                }else
                {
                    // The handlers of the first request check for a null callback; checkOut always
                    // passes one.
                    if(callBack!=null)
                    {
                        callBack.result(false,null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(callBack!=null)
                {
                    callBack.result(false,null);
                }
            }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure on the first request ends the chain without attempting the
                // reservation.
                if(callBack!=null)
                {
                    callBack.result(false,null);
                }
            }

        });
    }
    /**
     * Books a tour entry: a price calculation is built from the entry's age-band counts, the
     * returned itinerary's item summaries become booking items, and the booking request's "200"
     * code decides success. Every other outcome falls through to one false report at the end.
     */
    private void bookCalculateprice(CheckOutBean bean,final CheckOutResultCallBack callBack)
    {
        Map<Long,ViatorCartBean> viatorMap =  bean.getViatorCartBeanMap();
        final List<Traveller> traveller = new ArrayList<>();
        CalculateItem calculateItem = new CalculateItem();
        List<CalculateItem>calculateItems = new ArrayList<>();
        // Each map key is an age-band id, and one Traveller is added per counted person; for
        // example, band 1 with count 2 and band 3 with count 1 give three travellers with bandIds
        // 1, 1, 3.
        for (long key:viatorMap.keySet()
                )
        {
            ViatorCartBean bean1 = viatorMap.get(key);
            for(int i=0;i<bean1.getCount();i++)
            {
                Traveller traveller1 = new Traveller();
                traveller1.bandId = key;
                traveller.add(traveller1);
            }
        }
        calculateItem.travellers = traveller;
        // The entry's room type code is sent as the tour grade code.
        calculateItem.tourGradeCode = bean.getRoomTypeCode();
        calculateItem.productCode = bean.getProductCode();
        calculateItem.travelDate = DateUtils.getTimeStr(bean.getTravelDate(),"yyyy-MM-dd");
        calculateItems.add(calculateItem);
        HttpServicesImp.getInstance().bookCalculateprice(calculateItems, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean bCacheData) {
                String str = null;
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A non-200 code reports failure and returns at once, so the failure report at
                    // the bottom is not also reached.
                    if (!TextUtils.equals("200", resultJson.optString("code"))) {
                        callBack.result(false,null);
                        return;
                    }
                    str = resultJson.getString("response");
                    // The "response" field is itself a JSON string, parsed a second time to reach
                    // data, then itinerary.
                    str = new JSONObject(str).getJSONObject("data").getJSONObject("itinerary").toString();
                    Gson gson = new Gson();
                    ViatorCalculateBean bean = gson.fromJson(str,ViatorCalculateBean.class);
                    if(bean!=null)
                    {
                        List<ViatorItemBean> itemBeans = new ArrayList<>();
                        for(int i=0;i<bean.getItemSummaries().size();i++)
                        {
                            ViatorCalculateItem item1 = bean.getItemSummaries().get(i);
                            ViatorItemBean bookBean = new ViatorItemBean();
                            bookBean.setLanguageOptionCode(Tools.getHotelLocale());
                            bookBean.setProductCode(item1.getProductCode());
                            bookBean.setSpecialReservation(false);
                            // This call replaces the locale set above, so every item goes out with
                            // this language option code.
                            bookBean.setLanguageOptionCode("en/SERVICE_GUIDE");
                            bookBean.setTravelDate(item1.getTravelDate());
                            // An empty or null grade code from the calculation is sent as
                            // "DEFAULT".
                            if(!TextUtils.isEmpty(item1.getTourGradeCode()))
                            {
                                bookBean.setTourGradeCode(item1.getTourGradeCode());
                            }else
                            {
                                bookBean.setTourGradeCode("DEFAULT");
                            }
                            List<ViatorTraveller> viatorTravellers = new ArrayList<>();
                            // One traveller per age-band entry of the summary, and only the first
                            // one is marked as lead traveller.
                            for(int j=0;j<item1.getTravellerAgeBands().size();j++)
                            {
                                TravellerAgeBandsBean bean1 = item1.getTravellerAgeBands().get(j);
                                ViatorTraveller viatorTraveller = new ViatorTraveller();
                                viatorTraveller.setBandId(bean1.getAgeBandId());
                                if(j==0)
                                {
                                    viatorTraveller.setLeadTraveller(true);
                                }
                                viatorTraveller.setFirstname("Homer");
                                viatorTraveller.setSurname("Simpson Test");
                                viatorTravellers.add(viatorTraveller);
                            }
                            bookBean.setTravellers(viatorTravellers);
                            itemBeans.add(bookBean);
                        }
                        //test book
                        HttpServicesImp.getInstance().bookTourgrades(new ViatorBookerBean(), new ViatorPayDetailBean()
                                ,itemBeans, new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String result, boolean bCacheData) {
                                        try {
                                            JSONObject resultJson = new JSONObject(result);
                                            if (TextUtils.equals("200", resultJson.optString("code"))) {
                                                callBack.result(true,null);
                                            }else
                                            {
                                                callBack.result(false,null);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callBack.result(false,null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Debuglog.i("@@@!!!",msg);
                                        callBack.result(false,null);
                                    }
                                });
                        // Returns once the booking request is handed off, so only the booking
                        // handlers report for this entry and the failure report below is skipped.
                        return;
                    }else
                    {
                        // A null itinerary falls through to the single failure report below.
                        Debuglog.i("dd","dd");
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "response", "data" or "itinerary" key or
                    // null summaries, also falls through to the failure report, so the entry still
                    // reports once.
                    e.printStackTrace();

                }
                Debuglog.i("!!!",result);
                // Reached only when no booking request was sent.
                callBack.result(false,null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("!!!",msg);
                // A network failure on the calculation request means no booking request is
                // attempted.
                callBack.result(false,null);
            }
        });
    }

    private void checkOut()
    {
        // Reset before each run, so a retry after a partial failure starts with no earlier
        // successes counted.
        count = 0;
        orderBeanList.clear();
        // With no entries it returns before the dialog is shown, and checkResult does not run.
        if(mList.isEmpty())
        {
            return;
        }
        // The loading dialog stays open until checkResult dismisses it after the last report.
        DialogShowLogic.showDialog(this,getString(com.login.R.string.sLoading), true);
        for(int i=0;i<mList.size();i++)
        {
            final CheckOutBean bean = mList.get(i);
            // Result is evaluated once every item has reported back
            CheckOutResultCallBack callBack = new CheckOutResultCallBack() {
                @Override
                public void result(boolean result, NewOrderBean bean) {
                    // Every entry's callback shares this counter, so whichever entry reports last
                    // triggers checkResult; for example, with 3 entries and 2 successes, count
                    // reaches 3 while orderBeanList holds 2, and the checkout is shown as failed.
                    count++;
                    if(result)
                    {
                        orderBeanList.add(bean);
                    }
                    if(count==mList.size())
                    {
                        checkResult();
                    }
                }
            };
            // Type 1 entries take the room chain, and any other type takes the tour chain.
            if(bean.getType()==1)
            {
                checkExpediaRoomPayment(bean,callBack);
            }else
            {
                bookCalculateprice(bean,callBack);
            }
        }
    }

    /**
     * Success requires every entry to have reported true; otherwise a failure toast is shown and
     * the screen stays open so the user can retry.
     */
    private synchronized void checkResult()
    {
        DialogShowLogic.dimissDialog();
        if(mList.size()!=orderBeanList.size())
        {
            Tools.showToast(com.login.R.string.sFailed);
        }else
        {
            // The cart is cleared only when every entry succeeded.
            CartUtils.clearCart();
            Tools.showToast(com.login.R.string.sSuccessPayment);
            finish();
        }
    }

    /**
     * Binds a CartAdapter directly to the shared CartUtils list, so edits made in the pop-up
     * change the shared cart itself.
     */
    private void createCartsView()
    {
        cartListView = (MaxHeightListView)findViewById(R.id.mListView);
        // Limits the pop-up list to half the screen height; for example, a 1920-pixel screen gives
        // a 960-pixel limit.
        cartListView.setListViewHeight(Tools.getScreenHeight(this)*1/2);
        isFirst = false;
        cartAdapter = new CartAdapter(this,CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean bean,int position,boolean add) {
                // A change reported at position 0 removes that bean from the shared list before
                // the counter is adjusted.
                if(position==0)
                {
                    CartUtils.cartBeanList.remove(bean);
                    cartAdapter.notifyDataSetChanged();
                }
                // Each change moves the shared item counter by exactly one in the reported
                // direction.
                if(add)
                    CartUtils.cartCount++;
                else
                    CartUtils.cartCount--;
                cartCountTv.setText(""+CartUtils.cartCount);
                // When the counter reaches zero the screen closes; otherwise initData rebuilds the
                // entries and total from the updated shared cart.
                if(CartUtils.cartCount==0)
                {
                    finish();
                }else
                {
                    initData();
                }
            }
        });
        cartListView.setAdapter(cartAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }




}
