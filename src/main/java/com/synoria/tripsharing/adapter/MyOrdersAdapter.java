/*
 * Binds the user's trip-sharing orders to list rows and offers per-order actions in a bottom
 * popup. getView fills each row from one MyOrdersBean.OrderInfor. A tap opens
 * PublishOrderDetailActivity with the order handed over through SynoriaApplication. A long press
 * calls showPopwindow, which shows the actions allowed by payStatus. Each action sends an
 * HttpUtiils request with the userId and loginId read in the constructor, then the popup closes
 * through dismiss(). Results go back to the screen through the optional OnAddClickListener set
 * with setOnAddClickListener: 0 after a server action, 2 when dismiss() closes the popup.
 */
package com.synoria.tripsharing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.PayActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersAdapter extends BaseAdapter{
    /**
     * Backing list of orders. The constructor replaces this initial empty list with the caller's
     * list by reference, so the caller's later changes show up once the adapter is notified.
     */
    List<MyOrdersBean.OrderInfor> mOrderInforList=new ArrayList<MyOrdersBean.OrderInfor>();
    /**
     * Popup widgets: each showPopwindow call inflates a fresh menu and points these fields at its
     * views, so they always refer to the most recent popup.
     */
    private  TextView textevewCancel;
    private ListView mListView;
    private LayoutInflater mInflater;
    boolean isLike;
    private ScrollToLastCallback callback;
    private Context mContext;
      private LinearLayout llConfirmFinish;
      private LinearLayout llCancelPublish;
      private  LinearLayout llModifyPublish;
      private  LinearLayout llSharePublish;
      private  LinearLayout llDelectFinish;
      private  LinearLayout llPay;
      private LinearLayout llCancel;
    Window window;
    /**
     * The last popup built by showPopwindow; show() and dismiss() act on it only.
     */
    PopupWindow mPopupWindow;
    /**
     * userId and loginId are kept as strings because every request map below is a Map<String,
     * String>.
     */
    String userId;
    String loginId;
    /**
     * Optional receiver of row events; every call site checks it for null, so leaving it unset is
     * allowed.
     */
    MysharingAdapter.OnAddClickListener onItemAddClick;
    public MyOrdersAdapter(Window window, Context context, List<MyOrdersBean.OrderInfor> list, ListView listView){
        this.mContext= context;
        this.mOrderInforList = list;
        this.mListView=listView;
        mInflater = LayoutInflater.from(mContext);
        this.window=window;
        // Both ids are read once here through string concatenation. Every request this adapter
        // sends later uses the values current at construction time.
        userId=SettingUtil.getInstance().getUserId()+"";
        loginId=SettingUtil.getInstance().getLoginId()+"";
    }
    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }


    @Override
    public int getCount() {
        // One row per order in the backing list.
        return  mOrderInforList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderInforList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Standard holder pattern: views are looked up only when a row is first inflated, and
        // recycled rows reuse the holder stored in the view's tag.
        ViewHolder viewHolder = null;
        if (null == view) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_trip_sharing, null);
            viewHolder.tv_title =  view.findViewById(R.id.tv_title);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            viewHolder.tv_release_time = view.findViewById(R.id.tv_release_time);
            viewHolder.tv_sharing_type = (TextView) view.findViewById(R.id.tv_sharing_type);
            viewHolder.mSimpleDraweeView = view.findViewById(R.id.mSimpleDraweeView);
            viewHolder.imageview_star = (ImageView) view.findViewById(com.login.R.id.imageview_star);
            viewHolder.tv_read_value=(TextView) view.findViewById(R.id.tv_read_value);
            viewHolder.tv_like_value=(TextView) view.findViewById(R.id.tv_like_value);
            viewHolder.img_user_portal=(CircleImageView) view.findViewById(R.id.img_user_portal);
            viewHolder.tv_sharing_price = (TextView) view.findViewById(R.id.tv_sharing_price);
            viewHolder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            viewHolder.img_user_gender=(ImageView) view.findViewById(R.id.img_user_gender);
            viewHolder.img_user_nation=(ImageView) view.findViewById(R.id.img_user_nation);
            viewHolder.im_fabulous=(ImageView)view.findViewById(R.id.im_fabulous);
            viewHolder.ll_other_sharing= (LinearLayout)view.findViewById(R.id.ll_other_sharing);
            viewHolder.ll_my_sharing= (LinearLayout)view.findViewById(R.id.ll_my_sharing);
            viewHolder.lin_item= (LinearLayout)view.findViewById(R.id.lin_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
            // From here on every bind overwrites the row's text, image and visibility, so nothing
            // from a recycled row's earlier order carries over into these views.
            final MyOrdersBean.OrderInfor orderInfor = mOrderInforList.get(position);
            // updateTime is divided by 1000 before DateUtils.second2Str formats it with
            // TIME_FORMAT_ONE.
            String sharingCreateTime = DateUtils.second2Str(orderInfor.TRIPSHARING.updateTime/1000, DateUtils.TIME_FORMAT_ONE);
            viewHolder.tv_release_time.setText(sharingCreateTime);
        Debuglog.i("orderInfor.payStatus",orderInfor.payStatus);
        // Maps payStatus "1" through "7" to its status string. payStatus must be non-null, because
        // equals is called on it. Any other value leaves the label empty.
        String text = "";
        if (orderInfor.payStatus.equals("1")){
            text = mContext.getString(com.login.R.string.sSharingStatus1);
       }
        if (orderInfor.payStatus.equals("2")){
            text= mContext.getString(com.login.R.string.sSharingStatus2);
        }
        if (orderInfor.payStatus.equals("3")){
            text= mContext.getString(com.login.R.string.sSharingStatus3);
            }
        if (orderInfor.payStatus.equals("4")){
            text= mContext.getString(com.login.R.string.sSharingStatus4);
           }
        if (orderInfor.payStatus.equals("5")){
            text= mContext.getString(com.login.R.string.sSharingStatus5);
            }
        if (orderInfor.payStatus.equals("6")){
            text= mContext.getString(com.login.R.string.sSharingStatus6);
            }
        if (orderInfor.payStatus.equals("7")){
            text= mContext.getString(com.login.R.string.sSharingStatus7);
            }
        viewHolder.tv_sharing_type.setText(text);
        // The row title is the sharing's name.
        viewHolder.tv_title.setText(orderInfor.TRIPSHARING.sharingName);
        // When additionInfo is null, tv_content is cleared on this bind.
        if (orderInfor.TRIPSHARING.additionInfo != null) {
            // Content always starts with the check-in date. The check-out date is added when
            // present, then yourOffer on a new line when present. For example, with no check-out
            // and an offer, the text is the check-in label, ": ", the date, a newline and the
            // offer.
            if (orderInfor.TRIPSHARING.additionInfo.yourOffer == null) {
                if (orderInfor.TRIPSHARING.checkOutDate != null) {
                    // With no offer, a trailing newline still follows the check-out date.
                    viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate + ", " + mContext.getString(com.login.R.string.sHotelCheckOut) + ": " + orderInfor.TRIPSHARING.checkOutDate + "\n");
                } else {
                    viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate);
                }

            }else{
                if (orderInfor.TRIPSHARING.checkOutDate != null) {
                    viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate+", " + mContext.getString(com.login.R.string.sHotelCheckOut) + ": " + orderInfor.TRIPSHARING.checkOutDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                } else {
                    viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + orderInfor.TRIPSHARING.checkInDate +"\n"+ orderInfor.TRIPSHARING.additionInfo.yourOffer);
                }
            }
        } else {
            viewHolder.tv_content.setText("");
        }
        Debuglog.i("orderInfor.TRIPSHARING.currency","==="+ orderInfor.TRIPSHARING.currency);
        // sharingPrice is a string parsed as a float, so it has to be numeric. The currency string
        // is turned into the converter's currency value before Tools.setPrice formats it into the
        // price view.
        Tools.setPrice(mContext,viewHolder.tv_sharing_price,Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency),false,true,true);
            // Only the first photo's thumbnail is shown. An empty list clears the image view.
            if (orderInfor.TRIPSHARING.photos.size() > 0) {
                String url = orderInfor.TRIPSHARING.photos.get(0).thumUrl;
                ImageLoader.loadImage(viewHolder.mSimpleDraweeView, url);
            } else {
                viewHolder.mSimpleDraweeView.setImageURI((String) null);
            }
            // The "my sharing" block is always hidden in this list.
            viewHolder.ll_my_sharing.setVisibility(View.GONE);
            // Tools.fillUserInfo fills the name and portrait views for the owner id, parsed as a
            // long. The callback passed here does nothing, so the result reaches the row only
            // through those two views.
            if (orderInfor.TRIPSHARING.userId != null) {
                Tools.fillUserInfo(mContext,Long.parseLong(orderInfor.TRIPSHARING.userId),viewHolder.tv_user_name, viewHolder.img_user_portal,new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String userName, String userNickNameurl, long userId) {
                    }
                });
            }
            // Gender and nationality icons are always hidden for these rows.
            viewHolder.img_user_gender.setVisibility(View.GONE);
            viewHolder.img_user_nation.setVisibility(View.GONE);
        viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The order itself is handed over through SynoriaApplication, not the Intent.
                    // The extras carry only type "nopay" and pushType "jump".
                    SynoriaApplication.setOrderInfor(orderInfor);
                  // The Bundle and the pushType extra both end up in the same Intent extras.
                  Intent intent = new Intent(mContext, PublishOrderDetailActivity.class);
                    Bundle mBundle = new Bundle();
                   mBundle.putString("type","nopay");
             intent.putExtras(mBundle);
                    intent.putExtra("pushType","jump");
                   mContext.startActivity(intent);
            }
        });
        // Returning true consumes the long press, so the row's click listener does not also fire
        // and open the detail screen.
        viewHolder.lin_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showPopwindow(orderInfor);
                return true;
            }
        });
        return view;
    }
    /**
     * Builds a new popup on every long press. It sets which actions are visible for the order's
     * payStatus, gives all seven menu rows one shared click listener, then shows the popup at the
     * bottom.
     */
    private void showPopwindow(final MyOrdersBean.OrderInfor orderInfor) {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
         llConfirmFinish = (LinearLayout) popupWindow_view.findViewById(R.id.ll_confirm_finish);
         llCancelPublish = (LinearLayout) popupWindow_view.findViewById(R.id.ll_cancel_publish);
         llModifyPublish= (LinearLayout) popupWindow_view.findViewById(R.id.ll_modify_publish);
         llSharePublish = (LinearLayout) popupWindow_view.findViewById(R.id.ll_share_publish);
         llDelectFinish = (LinearLayout) popupWindow_view.findViewById(R.id.ll_delect_finish);
         llCancel = (LinearLayout) popupWindow_view.findViewById(R.id.ll_cancel);
         llPay = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pay);
         textevewCancel = (TextView) popupWindow_view.findViewById(R.id.textevew_cancel);
        // Status "2" shows cancel and pay, hides the rest, and relabels the cancel row with the
        // cancel-order text. llPay and textevewCancel are changed only in this branch, so for
        // other statuses they keep the layout's defaults.
        if(orderInfor.payStatus.equals("2")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.VISIBLE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llPay.setVisibility(View.VISIBLE);
            textevewCancel.setText(mContext.getText(com.login.R.string.sCancelOrder));
            llDelectFinish.setVisibility(View.GONE);
        }
        // Statuses "3" and "4" show only the confirm action among the five rows they set.
        if(orderInfor.payStatus.equals("3")){
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
        }
        if(orderInfor.payStatus.equals("4")){
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }
        // Statuses "5", "6" and "7" show only the delete action among the five rows they set.
        if(orderInfor.payStatus.equals("5")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.VISIBLE);
        }
        // For status "1", or any value with no branch, every row keeps its visibility from
        // pop_menu.
        if(orderInfor.payStatus.equals("6")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.VISIBLE);
        }
        if(orderInfor.payStatus.equals("7")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.VISIBLE);
        }
        // One listener serves every menu row and branches on the clicked view's id. Whatever
        // branch runs, the popup is closed afterwards by the dismiss() call at the end.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_confirm_finish://买家确认，finish
                        // A progress dialog covers the request. Both onError and onResponse close
                        // it, so it cannot stay open after either outcome.
                        DialogShowLogic.showDialog(mContext,"",false);
                        // The order's own id is sent as sharingId, together with the ids read in
                        // the constructor.
                        final String sharingId = orderInfor.id;
                        Map<String, String> maps = new HashMap<>();
                        maps.put("userId", userId);
                        maps.put("sharingId", sharingId);
                        maps.put("loginId", loginId);
                        Debuglog.i("SharingDetailActivity", "买家确认sharing访问参数userId" + userId + "sharingId" + sharingId+"loginId"+loginId);
                        HttpUtiils.queryTripSharingBuyersConfirmed(maps, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                    DialogShowLogic.dimissDialog();
                                Debuglog.i("SharingDetailActivity", "买家确认sharing访问失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("SharingDetailActivity", "卖家确认sharing访问成功" + response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String code = obj.getString("code");
                                    // Only code "1" notifies the listener with 0. Other codes end
                                    // silently, and a body that is not JSON with a code field only
                                    // prints the stack trace.
                                    if (code.equals("1")) {
                                        if(onItemAddClick!=null){
                                            onItemAddClick.onItemClick(0);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        ;break;
                    case R.id.ll_cancel_publish://买家取消

                        // The cancel request has the same shape as the confirm request: progress
                        // dialog, then userId, sharingId and loginId.
                        DialogShowLogic.showDialog(mContext,"",false);
                        String sharingIds = orderInfor.id;
                        Map<String, String> mapcancel = new HashMap<>();
                        mapcancel.put("userId", userId);
                        mapcancel.put("sharingId",sharingIds);
                        mapcancel.put("loginId", loginId);
                        HttpUtiils.queryTripSharingBuyersCancel(mapcancel, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("SharingDetailActivity", "买家取消sharing访问失败");
                                DialogShowLogic.dimissDialog();
                            }
                            @Override
                            public void onResponse(String response, int i) {
                                DialogShowLogic.dimissDialog();
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String code = obj.getString("code");
                                    // Code "1" shows a success toast and notifies the listener
                                    // with 0. Codes "2" and "98" show a failure toast. Any other
                                    // code shows nothing.
                                    if (code.equals("1")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sAlertDeleteSuccess));
                                        if(onItemAddClick!=null){
                                            onItemAddClick.onItemClick(0);
                                        }
                                    }
                                    if (code.equals("2")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sAlertDeleteFail));
                                    }
                                    if (code.equals("98")) {
                                        ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sAlertDeleteFail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Debuglog.i("SharingDetailActivity", "买家取消sharing访问成功"+response);
                            }
                        });

                        break;
                    // Modify and share only close the popup through the dismiss() below.
                    case R.id.ll_modify_publish:

                        break;
                    case R.id.ll_share_publish:

                        break;
                    case R.id.ll_delect_finish://买家删除

                        DialogShowLogic.showDialog(mContext,"",false);
                        String sharingid = orderInfor.id;
                        Map<String, String> mapfinish = new HashMap<>();
                        mapfinish.put("userId",userId);
                        mapfinish.put("sharingId",sharingid);
                        mapfinish.put("loginId",loginId);
                        // Unlike confirm and cancel, the delete response body is not parsed. Any
                        // response notifies the listener with 0, and only onError skips the
                        // notification.
                        HttpUtiils.queryTripSharingBuyersDelete(mapfinish, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("SharingDetailActivity", "买家删除TripSharing记录");
                                DialogShowLogic.dimissDialog();
                            }
                            @Override
                            public void onResponse(String response, int i) {
                                Debuglog.i("SharingDetailActivity", "买家删除TripSharing记录"+response);
                                DialogShowLogic.dimissDialog();
                                if(onItemAddClick!=null){
                                    onItemAddClick.onItemClick(0);}
                            }
                        });

                        break;
                    case R.id.ll_pay:
                        // Pay sends no loginId and shows no progress dialog. Instead, the order is
                        // described by a BuyerBuyBean, with the order's id and type "TRIPSHARING",
                        // serialized to JSON with Gson as the orderInfo parameter.
                        final String id = orderInfor.id;
                        BuyerBuyBean buyerBuyBean=new BuyerBuyBean();
                        buyerBuyBean.setId(orderInfor.id);
                        buyerBuyBean.setOrderType("TRIPSHARING");
                        Map<String, String> params = new HashMap<>();
                        params.put("userId",userId);
                        params.put("sharingId",id);
                        params.put("orderInfo",new Gson().toJson(buyerBuyBean));
                        HttpUtiils.queryTripSharingBuyerBuy(params, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {

                            }

                            @Override
                            public void onResponse(String response, int i) {
                                try {
                                    // Payment starts only when the response parses and its code is
                                    // "1". Otherwise the callback returns without opening
                                    // PayActivity.
                                    if (!new JSONObject(response).getString("code").equals("1")) {
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                String sPrice = orderInfor.TRIPSHARING.sharingPrice;
                             ArrayList<NewOrderBean> mlist = new ArrayList<>();
                                // Builds the single order PayActivity receives. The id must parse
                                // as a long. Total and receipt amounts are both the sharing price
                                // converted by UnitConvert.getShowRmbPrice from the sharing's
                                // currency, and the currency is fixed to "CNY".
                                NewOrderBean mNewOrderBean = new NewOrderBean();
                                mNewOrderBean.setId(Long.parseLong(id));
                                mNewOrderBean.setTotalAmount(UnitConvert.getShowRmbPrice(Float.parseFloat(sPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency)) + "");
                                mNewOrderBean.setCurrency("CNY");
                                mNewOrderBean.setOrderType("TRIPSHARING");
                                mNewOrderBean.setReceiptAmount(UnitConvert.getShowRmbPrice(Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency)) + "");
                                mlist.add(mNewOrderBean);
                                Intent intent = new Intent(mContext, PayActivity.class);
                                intent.putExtra("list", mlist);
                                mContext.startActivity(intent);
                            }
                        });
                        break;
                    case R.id.ll_cancel:

                        break;
                }
                // Runs right after each case is handled, before any network reply arrives. So the
                // listener hears 2 from dismiss() first, and 0 later only if a request succeeds.
                dismiss();
            }
        };
         llConfirmFinish.setOnClickListener(onClick);
         llCancelPublish.setOnClickListener(onClick);
         llModifyPublish.setOnClickListener(onClick);
         llSharePublish.setOnClickListener(onClick);
         llDelectFinish.setOnClickListener(onClick);
        llPay.setOnClickListener(onClick);
        llCancel.setOnClickListener(onClick);
        // The popup spans the full width and wraps its content height.
        mPopupWindow= new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside touchability so touches outside the
        // popup close it. That path calls PopupWindow.dismiss directly, so the listener is not
        // sent 2.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        show(popupWindow_view);
    }
    /**
     * Shows the popup only if it exists and is not already showing, anchored with Gravity.BOTTOM
     * and zero offsets so it sits at the bottom edge.
     */
    private void show(View view) {
        if(mPopupWindow != null && !mPopupWindow.isShowing()){
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }
    /**
     * Closes the popup only if it is showing, then notifies the listener with 2. Calling it with
     * no open popup does nothing.
     */
    public void dismiss() {
        if(mPopupWindow !=null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            if(onItemAddClick!=null){
                onItemAddClick.onItemClick(2);
            }
        }
    }
    /**
     * The listener gets 0 after a successful confirm, cancel or delete, and 2 when dismiss()
     * closes the popup.
     */
    public void setOnAddClickListener(MysharingAdapter.OnAddClickListener onItemAddClick) {
        this.onItemAddClick = onItemAddClick;
    }
    /**
     * Caches the row's child views found once on inflation, kept in the row view's tag so getView
     * can rebind without lookups.
     */
    class ViewHolder{
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_release_time;
        private TextView tv_sharing_type;
        private SimpleDraweeView mSimpleDraweeView;
        private ImageView imageview_star;
        private TextView tv_read_value;
        private TextView tv_like_value;
        private CircleImageView img_user_portal;
        private TextView tv_sharing_price;
        private TextView tv_user_name;
        private ImageView img_user_gender;
        private ImageView img_user_nation;
        private ImageView im_fabulous;
        private LinearLayout ll_other_sharing;
        private LinearLayout ll_my_sharing;
        private   LinearLayout lin_item;
    }

    public interface OnAddClickListener {
        void onItemClick(boolean b);
    }

}
