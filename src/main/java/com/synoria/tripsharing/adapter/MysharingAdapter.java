/*
 * Binds a list of the current user's trip-sharing posts to rows of a ListView and turns row
 * gestures into network calls and screen launches. getView fills or recycles a row from one
 * SharingObjs entry, parsing its JSON string fields (additionInfo, photos, likedUserIds) on every
 * bind and attaching like, tap and long-press handlers. A long press builds a bottom popup menu
 * whose visible actions depend on the post's status string; each action either calls an HttpUtiils
 * endpoint, opens an edit form chosen by sharingType, or opens a share dialog. Results go back to
 * the host through OnAddClickListener tags (0, 1, 2), and the popup, share dialog and share text
 * sit in fields that the latest long press or share overwrites.
 */
package com.synoria.tripsharing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.PublishApartmentSharingActivity;
import com.synoria.tripsharing.PublishBarSharingActivity;
import com.synoria.tripsharing.PublishCampingSharingActivity;
import com.synoria.tripsharing.PublishCarPoolingSharingActivity;
import com.synoria.tripsharing.PublishCarRentalSharingActivity;
import com.synoria.tripsharing.PublishClubSharingActivity;
import com.synoria.tripsharing.PublishHotelSharingActivity;
import com.synoria.tripsharing.PublishResortSharingActivity;
import com.synoria.tripsharing.PublishRestaurantSharingActivity;
import com.synoria.tripsharing.PublishSharingDetailActivity;
import com.synoria.tripsharing.PublishShopTourSharingActivity;
import com.synoria.tripsharing.PublishSportSharingActivity;
import com.synoria.tripsharing.PublishTaxiCarDriverSharingActivity;
import com.synoria.tripsharing.PublishTourGuideSharingActivity;
import com.synoria.tripsharing.PublishVisitTourSharingActivity;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.ShareAppDialog;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布或抢购
 */
public class MysharingAdapter extends BaseAdapter {
    /**
     * The backing list of posts; the constructor keeps the caller's list object itself, so the
     * caller's later changes to that list show up here once the adapter is notified.
     */
    List<MysharingBean.SharingObjs> msharingObjs = new ArrayList<MysharingBean.SharingObjs>();
    private LayoutInflater mInflater;
    private ListView mListView;
    private Context mContext;
    /**
     * Optional; when set, getView calls it while the list is scrolled to its last row.
     */
    private ScrollToLastCallback callback;
    /**
     * Holds only the popup built by the most recent long press; show() and dismiss() both act on
     * this one instance.
     */
    PopupWindow mPopupWindow;
    private LinearLayout llConfirmFinish;
    private LinearLayout llCancelPublish;
    private LinearLayout llModifyPublish;
    private LinearLayout llSharePublish;
    private LinearLayout llCancel;
    private LinearLayout llDelectFinish;
    /**
     * Host hook for popup life-cycle and refresh signals; every call site checks it for null, so
     * leaving it unset only silences those signals.
     */
    OnAddClickListener onItemAddClick;
    /**
     * userId and loginId are read once in the constructor as strings and go into the popup's
     * confirm, cancel and delete requests.
     */
    private String userId;
    private String loginId;
    /**
     * dialog, shareContent and thumUrl are fields so the share dialog's anonymous listeners can
     * read them after the popup listener returns; each new share action replaces all three.
     */
    ShareAppDialog dialog;
    String shareContent;
    String thumUrl;
    Window window;

    /**
     * Only stores references and reads the two session ids; the ids are turned into strings with
     * +"" so any value SettingUtil returns becomes text.
     */
    public MysharingAdapter(Window window,Context context, List<MysharingBean.SharingObjs> msharingObjsBeans, ListView listView) {
        this.mContext = context;
        this.msharingObjs = msharingObjsBeans;
        this.mListView = listView;
        this.mInflater = LayoutInflater.from(mContext);
        userId = SettingUtil.getInstance().getUserId()+"";
        loginId = SettingUtil.getInstance().getLoginId()+"";
        this.window = window;
    }

    /**
     * Set this before the list is drawn, or the scroll-to-last check in getView stays inactive.
     */
    public void setCallback(ScrollToLastCallback cb) {
        this.callback = cb;
    }

    @Override
    public int getCount() {
        return this.msharingObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return msharingObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift whenever entries are inserted or removed in
        // front of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: a new row caches its child views in a ViewHolder stored as the
        // tag, and a recycled row reuses it, so every field set below must be set on each bind or
        // stale values from another post remain.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the item root's layout parameters from XML are not
            // applied by the parent.
            convertView = mInflater.inflate(R.layout.item_trip_sharing, null);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);
            viewHolder.tv_sharing_type = (TextView) convertView.findViewById(R.id.tv_sharing_type);
            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.mSimpleDraweeView);
            viewHolder.imageview_star = (ImageView) convertView.findViewById(com.login.R.id.imageview_star);
            viewHolder.tv_read_value = (TextView) convertView.findViewById(R.id.tv_read_value);
            viewHolder.tv_like_value = (TextView) convertView.findViewById(R.id.tv_like_value);
            viewHolder.img_user_portal = (CircleImageView) convertView.findViewById(R.id.img_user_portal);
            viewHolder.tv_sharing_price = (TextView) convertView.findViewById(R.id.tv_sharing_price);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.img_user_gender = (ImageView) convertView.findViewById(R.id.img_user_gender);
            viewHolder.img_user_nation = (ImageView) convertView.findViewById(R.id.img_user_nation);
            viewHolder.im_fabulous = (ImageView) convertView.findViewById(R.id.im_fabulous);
            viewHolder.ll_other_sharing = (LinearLayout) convertView.findViewById(R.id.ll_other_sharing);
            viewHolder.ll_my_sharing = (LinearLayout) convertView.findViewById(R.id.ll_my_sharing);
            viewHolder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For a null entry nothing below runs and the view comes back as inflated or as left by
        // its previous post.
        final MysharingBean.SharingObjs msharingObjsBean = msharingObjs.get(position);
        if (msharingObjsBean != null) {
            String additionInfoString = msharingObjsBean.additionInfo;
            Gson gson = new Gson();
            // additionInfo is a JSON string decoded on each bind; Gson returns null for a null
            // string, and mAdditionInfo is kept final so the long-press handler can pass it on to
            // the popup.
            final MysharingBean.AdditionInfo mAdditionInfo = gson.fromJson(additionInfoString, MysharingBean.AdditionInfo.class);
            // updateTime is in milliseconds and second2Str takes seconds, so it is divided by 1000
            // first; for example 90,000 ms becomes 90 s before formatting.
            String releaseTime = DateUtils.second2Str(msharingObjsBean.updateTime / 1000, DateUtils.TIME_FORMAT_ONE);
            viewHolder.tv_release_time.setText(releaseTime);
            // status is a string compared by value with "1" to "7"; any other value clears the
            // label so a recycled row does not keep another post's status.
            if (msharingObjsBean.status.equals("1")) {
                //待发布
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus1));
            } else if (msharingObjsBean.status.equals("2")) {
                //待响应
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus2));
            } else if (msharingObjsBean.status.equals("3")) {
                //待确认
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus3));
            } else if (msharingObjsBean.status.equals("4")) {
                //待分享
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus4));
            } else if (msharingObjsBean.status.equals("5")) {
                //已完成
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus5));
            } else if (msharingObjsBean.status.equals("6")) {
                //已取消
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus6));
            } else if (msharingObjsBean.status.equals("7")) {
                //后台已删除
                viewHolder.tv_sharing_type.setText(mContext.getString(com.login.R.string.sSharingStatus7));
            } else {
                viewHolder.tv_sharing_type.setText("");
            }
            viewHolder.tv_title.setText(msharingObjsBean.sharingName);
            Debuglog.i("ceshideppppppppppp", msharingObjsBean.sharingName);
            // Builds the body text from the check-in date, an optional check-out date and an
            // optional offer line; for example, with no check-out date and yourOffer "X" the text
            // is the check-in label, ": ", the date, a line break, then "X".
            if (msharingObjsBean.additionInfo != null) {
                if (mAdditionInfo.yourOffer != null) {
                    if (msharingObjsBean.checkOutDate != null) {
                        viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + ", " + mContext.getString(com.login.R.string.sHotelCheckOut)
                                + ": " + msharingObjsBean.checkOutDate + "\n" + mAdditionInfo.yourOffer);
                    } else {
                        viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + "\n" + mAdditionInfo.yourOffer);
                    }
                } else {
                    if (msharingObjsBean.checkOutDate != null) {
                        viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate + ", " + mContext.getString(com.login.R.string.sHotelCheckOut)
                                + ": " + msharingObjsBean.checkOutDate);
                    } else {
                        viewHolder.tv_content.setText(mContext.getString(com.login.R.string.sHotelCheckIn) + ": " + msharingObjsBean.checkInDate);
                    }
                }
            } else {
                viewHolder.tv_content.setText("");
            }
            // sharingPrice must hold a number as text, since Float.parseFloat throws on null or on
            // non-numeric text; "12.50" becomes 12.5f, and currency is mapped through UnitConvert
            // before formatting.
            Tools.setPrice(mContext, viewHolder.tv_sharing_price, Float.parseFloat(msharingObjsBean.sharingPrice),
                    UnitConvert.getCurrencyByStr(msharingObjsBean.currency), false, true, true);
            // photos is a JSON array of objects, each with a "thumUrl" key. The loop keeps only
            // the last one. An empty array or a parse error leaves "", which is still passed to
            // the loader. This local thumUrl hides the field of the same name that the share
            // action uses. The image is cleared first, so a post without photos shows none.
            viewHolder.mSimpleDraweeView.setImageURI((String) null);
            if (msharingObjsBean.photos != null) {
                JSONArray mJsonArray = null;
                String thumUrl = "";
                try {
                    mJsonArray = new JSONArray(msharingObjsBean.photos);
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject jsonObject = mJsonArray.getJSONObject(i);
                        thumUrl = (String) jsonObject.get("thumUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImageLoader.loadImage(viewHolder.mSimpleDraweeView,thumUrl);
            }

            // Status "1" shows the owner's section with read and like counts from the bean; every
            // other status shows the counterpart section instead, so the two LinearLayouts are
            // always set to opposite visibility.
            if (msharingObjsBean.status.equals("1")) {
                //待发布
                Debuglog.i("msharingObjsBean.status", "11111111111msharingObjsBean.status" + msharingObjsBean.status);
                viewHolder.ll_other_sharing.setVisibility(View.GONE);
                viewHolder.ll_my_sharing.setVisibility(View.VISIBLE);
                viewHolder.tv_read_value.setText(msharingObjsBean.readNum);
                viewHolder.tv_like_value.setText(msharingObjsBean.likeNum);
            } else {
                Debuglog.i("msharingObjsBean.status", "msharingObjsBean.status" + msharingObjsBean.status);
                viewHolder.ll_my_sharing.setVisibility(View.GONE);
                viewHolder.ll_other_sharing.setVisibility(View.VISIBLE);
                // buyerUserId must be a decimal integer string, as Long.parseLong throws
                // otherwise; when it is null, the name and portrait views keep whatever a recycled
                // row last showed.
                if (msharingObjsBean.buyerUserId != null) {
                    Tools.fillUserInfo(mContext, Long.parseLong(msharingObjsBean.buyerUserId), viewHolder.tv_user_name, viewHolder.img_user_portal, new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String userName, String logoPath, long serverTime) {

                        }
                    });
                }
                // The gender and nation icons are hidden for every non-"1" status and are not made
                // visible again anywhere in getView.
                viewHolder.img_user_gender.setVisibility(View.GONE);
                viewHolder.img_user_nation.setVisibility(View.GONE);
            }
            // getLastVisiblePosition equals getCount() - 1 only when the last row is on screen;
            // with 20 posts that means 19, and then every row bound while that holds reports its
            // own position to the callback.
            if (mListView != null && callback != null && mListView.getLastVisiblePosition() == getCount() - 1) {
                callback.onScrollToLast(position);
            }
            // Read again on each bind, unlike the userId field, so the like state follows the
            // current session value.
            String myUserId = SettingUtil.getInstance().getUserId() + "";
            List<String> listLikdUser = new ArrayList<>();
            boolean isLike = false;
            // likedUserIds is a JSON array of objects keyed "u"; the count text becomes the array
            // length, and isLike is recomputed on each pass, so after the last pass it tells
            // whether the current user is anywhere in the array. A null or empty array sets
            // neither, leaving the count text as it already was.
            if (msharingObjsBean.likedUserIds != null) {
                JSONArray mJsonArray = null;
                try {
                    mJsonArray = new JSONArray(msharingObjsBean.likedUserIds);
                    if (mJsonArray.length() > 0) {
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            // Appending "" turns the "u" value into text, so a numeric 42 becomes
                            // "42" and can match myUserId, which was built the same way.
                            listLikdUser.add(mJsonArray.getJSONObject(i).get("u") + "");
                            viewHolder.tv_like_value.setText(mJsonArray.length() + "");
                            isLike = listLikdUser.contains(myUserId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // One params map per bind, shared by both the like and the unlike request for this
            // row.
            final String sharingId = msharingObjsBean.oid;
            final Map<String, String> params = new HashMap<>();
            params.put("userId", myUserId);
            params.put("sharingId", sharingId);
            // A one-element array, because an anonymous listener may only capture effectively
            // final locals yet must flip the like state; a new array is made on each bind, so the
            // state is reset from likedUserIds whenever the row is rebound.
            final boolean[] rowLike = {isLike};
            // The like toggle flips rowLike[0] at once, before the request returns. The counter text
            // changes only in onResponse, and only by reading back the number now shown. That text
            // must hold a plain integer, or parseInt throws on the main thread.
            viewHolder.im_fabulous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true means the current user has liked this post, so the tap sends the unlike
                    // request; false sends the like request.
                    if (rowLike[0]) {
                        rowLike[0] = false;
                        HttpUtiils.queryTripSharingCancleLFabulous(params, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("MysharingAdapter", "卖家取消点赞数据访问失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("MysharingAdapter", "卖家取消点赞数据访问成功" + response);

                                // The count is lowered only while it is above zero, so repeated
                                // unlike responses stop at "0".
                                if (Integer.parseInt(viewHolder.tv_like_value.getText().toString()) != 0) {
                                    viewHolder.tv_like_value.setText(Integer.parseInt(viewHolder.tv_like_value.getText().toString()) - 1 + "");
                                }

                            }
                        });
                    } else {
                        rowLike[0] = true;
                        //点赞
                        HttpUtiils.queryTripSharingFabulous(params, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("SharingDetailActivity", "卖家点赞数据访问失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("SharingDetailActivity", "卖家点赞数据访问成功" + response);
                                // Adds one to whatever the counter shows when the response
                                // arrives, for example "3" becomes "4".
                                viewHolder.tv_like_value.setText(Integer.parseInt(viewHolder.tv_like_value.getText().toString()) + 1 + "");
                            }
                        });
                    }
                }
            });

            // A tap opens the detail screen for this post; the post itself is handed over through
            // a static holder in SynoriaApplication rather than through the intent.
            viewHolder.lin_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must run before startActivity so the holder already refers to this post when
                    // the detail screen opens.
                    SynoriaApplication.setmApplicationSharingObjsBean(msharingObjsBean);
                    Intent intent = new Intent(mContext, PublishSharingDetailActivity.class);
                    intent.putExtra("pushType", "jump");
                    mContext.startActivity(intent);
                }
            });
            // Returning true consumes the long press, so the tap listener above does not also fire
            // for the same gesture.
            viewHolder.lin_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemAddClick != null) {
                        // Tag 1 goes to the host before the popup is built and shown.
                        onItemAddClick.onItemClick(1);
                    }
                    showPopwindow(msharingObjsBean, mAdditionInfo);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Builds a fresh popup for one post each time it is called and overwrites the ll* fields and
     * mPopupWindow; the actions are limited by status and every action ends by closing the popup
     * through dismiss().
     */
    private void showPopwindow(final MysharingBean.SharingObjs msharingObjsBean, final MysharingBean.AdditionInfo mAdditionInfo) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The menu layout is inflated with no parent; the PopupWindow below supplies the size.
        View view = inflater.inflate(R.layout.pop_menu, null);
        llConfirmFinish = (LinearLayout) view.findViewById(R.id.ll_confirm_finish);
        llCancelPublish = (LinearLayout) view.findViewById(R.id.ll_cancel_publish);
        llModifyPublish = (LinearLayout) view.findViewById(R.id.ll_modify_publish);
        llSharePublish = (LinearLayout) view.findViewById(R.id.ll_share_publish);
        llDelectFinish = (LinearLayout) view.findViewById(R.id.ll_delect_finish);
        llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        // The blocks below are independent ifs, each matching at most one status; status "1" shows
        // cancel, modify and share, status "3" shows only confirm, and the delete row's visibility
        // is set only for "1", so for other statuses it keeps its layout default.
        if (msharingObjsBean.status.equals("1")) {
            //待发布
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.VISIBLE);
            llModifyPublish.setVisibility(View.VISIBLE);
            llSharePublish.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.GONE);
        }
        if (msharingObjsBean.status.equals("2")) {
            //待响应
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }
        if (msharingObjsBean.status.equals("3")) {
            //待确认
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }
        // Statuses "4" to "7" hide the same four actions; for an unknown status no block runs and
        // every action row keeps its layout default.
        if (msharingObjsBean.status.equals("4")) {
            //待分享
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }

        if (msharingObjsBean.status.equals("5")) {
            //已完成
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }
        if (msharingObjsBean.status.equals("6")) {
            //已取消
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }

        if (msharingObjsBean.status.equals("7")) {
            //后台已删除
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
        }
        // One listener serves all six rows and tells them apart by view id; whichever branch runs,
        // dismiss() after the switch closes the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Confirm shows a blocking progress dialog first, and both onError and
                    // onResponse close it, so it never stays open after the request ends.
                    case R.id.ll_confirm_finish:
                        //确认完成
                        DialogShowLogic.showDialog(mContext, "", false);
                        // Every popup request sends the same three keys: userId, the post's oid as
                        // sharingId, and loginId.
                        Map<String, String> params = new HashMap<>();
                        params.put("userId", userId);
                        params.put("sharingId", msharingObjsBean.oid);
                        params.put("loginId", loginId);
                        HttpUtiils.queryTripSharingSellerConfirmed(params, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("SharingDetailActivity", "卖家确认sharing访问失败");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("SharingDetailActivity", "卖家确认sharing访问成功" + response);
                                // Tag 0 asks the host to refresh; here it is sent on any response,
                                // without reading the response body.
                                if (onItemAddClick != null) {
                                    onItemAddClick.onItemClick(0);
                                }
                                DialogShowLogic.dimissDialog();
                            }
                        });
                        break;
                    // Cancel sends a request only for status "1"; for any other status this branch
                    // just falls through to the dismiss below.
                    case R.id.ll_cancel_publish:
                        Map<String, String> paramsCancel = new HashMap<>();
                        paramsCancel.put("userId", userId);
                        paramsCancel.put("sharingId", msharingObjsBean.oid);
                        paramsCancel.put("loginId", loginId);
                        // The response must be a JSON object with a "code" field; "1" means
                        // success, any other value shows the failure toast, and a missing field or
                        // non-JSON body is only printed to the log.
                        if (msharingObjsBean.status.equals("1")) {
                            HttpUtiils.queryTripSharingdeleteTrip(paramsCancel, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败");

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String flag = jsonObject.getString("code");
                                        // On success the toast comes before the refresh signal; in
                                        // the delete branch below the order is the reverse.
                                        if (flag.equals("1")) {
                                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）" + response);
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sCancelSuccess));
                                            if (onItemAddClick != null) {
                                                onItemAddClick.onItemClick(0);
                                            }
                                        } else {
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sCancelFail));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    // Delete is sent only when status is "5", "6" or "7"; for other statuses
                    // tapping it only closes the popup.
                    case R.id.ll_delect_finish:
                        //删除
                        Map<String, String> paramsDelect = new HashMap<>();
                        paramsDelect.put("userId", userId);
                        paramsDelect.put("sharingId", msharingObjsBean.oid);
                        paramsDelect.put("loginId", loginId);
                        // Same status rule as the log text inside: only posts whose status is "5",
                        // "6" or "7" reach the server.
                        if (msharingObjsBean.status.equals("5") || msharingObjsBean.status.equals("6") || msharingObjsBean.status.equals("7")) {
                            HttpUtiils.queryTripSharingsellerDelete(paramsDelect, new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败（状态为5（已完成）或6（已取消）或7）");
                                    ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sDeleteFail));
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String flag = jsonObject.getString("code");
                                        // Unlike cancel, both a network error and a non-"1" code
                                        // show the delete-failure toast.
                                        if (flag.equals("1")) {
                                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）" + response);
                                            if (onItemAddClick != null) {
                                                onItemAddClick.onItemClick(0);
                                            }
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sDeleteSuccess));
                                        } else {
                                            ToastUtils.showToast(mContext, mContext.getResources().getString(com.login.R.string.sDeleteFail));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.ll_modify_publish:
                        //修改
                        SynoriaApplication.setmApplicationSharingObjsBean(msharingObjsBean);
                        // sharingType must be numeric text, as parseInt throws otherwise; values 1
                        // to 14 each open their own publish form with the extra isModify set to
                        // "yes", for example "7" opens the car-rental form, and any other number
                        // opens nothing.
                        switch (Integer.parseInt(msharingObjsBean.sharingType)) {
                            case 1://酒店
                                Intent intentHotel = new Intent(mContext, PublishHotelSharingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("isModify", "yes");
                                intentHotel.putExtras(bundle);
                                mContext.startActivity(intentHotel);
                                break;
                            case 2://度假村
                                Intent intentResort = new Intent(mContext, PublishResortSharingActivity.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("isModify", "yes");
                                intentResort.putExtras(bundle1);
                                mContext.startActivity(intentResort);
                                break;
                            case 3://公寓
                                Intent intentApartment = new Intent(mContext, PublishApartmentSharingActivity.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("isModify", "yes");
                                intentApartment.putExtras(bundle2);
                                mContext.startActivity(intentApartment);
                                break;
                            case 4://观光游
                                Intent intentVisitTour = new Intent(mContext, PublishVisitTourSharingActivity.class);
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("isModify", "yes");
                                intentVisitTour.putExtras(bundle3);
                                mContext.startActivity(intentVisitTour);
                                break;
                            case 5://导游陪同
                                Intent intentTourGuide = new Intent(mContext, PublishTourGuideSharingActivity.class);
                                Bundle bundle4 = new Bundle();
                                bundle4.putString("isModify", "yes");
                                intentTourGuide.putExtras(bundle4);
                                mContext.startActivity(intentTourGuide);
                                break;
                            case 6://露营
                                Intent intentCamping = new Intent(mContext, PublishCampingSharingActivity.class);
                                Bundle bundle5 = new Bundle();
                                bundle5.putString("isModify", "yes");
                                intentCamping.putExtras(bundle5);
                                mContext.startActivity(intentCamping);
                                break;
                            case 7://租车
                                Intent intentCarRental = new Intent(mContext, PublishCarRentalSharingActivity.class);
                                Bundle bundle6 = new Bundle();
                                bundle6.putString("isModify", "yes");
                                intentCarRental.putExtras(bundle6);
                                mContext.startActivity(intentCarRental);
                                break;
                            case 8://拼车
                                Intent intentCarPooling = new Intent(mContext, PublishCarPoolingSharingActivity.class);
                                Bundle bundle7 = new Bundle();
                                bundle7.putString("isModify", "yes");
                                intentCarPooling.putExtras(bundle7);
                                mContext.startActivity(intentCarPooling);
                                break;
                            case 9://包车司机
                                Intent intentTaxiCarDriver = new Intent(mContext, PublishTaxiCarDriverSharingActivity.class);
                                Bundle bundle8 = new Bundle();
                                bundle8.putString("isModify", "yes");
                                intentTaxiCarDriver.putExtras(bundle8);
                                mContext.startActivity(intentTaxiCarDriver);
                                break;
                            case 10://购物之旅
                                Intent intentShopTour = new Intent(mContext, PublishShopTourSharingActivity.class);
                                Bundle bundle9 = new Bundle();
                                bundle9.putString("isModify", "yes");
                                intentShopTour.putExtras(bundle9);
                                mContext.startActivity(intentShopTour);
                                break;
                            case 11://餐厅预约
                                Intent intentRestaurant = new Intent(mContext, PublishRestaurantSharingActivity.class);
                                Bundle bundle10 = new Bundle();
                                bundle10.putString("isModify", "yes");
                                intentRestaurant.putExtras(bundle10);
                                mContext.startActivity(intentRestaurant);
                                break;
                            case 12://酒馆预约
                                Intent intentBar = new Intent(mContext, PublishBarSharingActivity.class);
                                Bundle bundle11 = new Bundle();
                                bundle11.putString("isModify", "yes");
                                intentBar.putExtras(bundle11);
                                mContext.startActivity(intentBar);
                                break;
                            case 13:
                                Intent intentClub = new Intent(mContext, PublishClubSharingActivity.class);
                                Bundle bundle12 = new Bundle();
                                bundle12.putString("isModify", "yes");
                                intentClub.putExtras(bundle12);
                                mContext.startActivity(intentClub);
                                break;
                            case 14://体育运动
                                Intent intentSport = new Intent(mContext, PublishSportSharingActivity.class);
                                Bundle bundle13 = new Bundle();
                                bundle13.putString("isModify", "yes");
                                intentSport.putExtras(bundle13);
                                mContext.startActivity(intentSport);
                                break;
                        }

                        break;
                    // Share starts from the last photo's "url" entry, not its "thumUrl", and
                    // stores it in the thumUrl field that the dialog callbacks later read.
                    case R.id.ll_share_publish:
                        // Reset first so a post without photos, or with an unreadable photos
                        // string, does not reuse the image of an earlier share.
                        thumUrl = "";
                        if (msharingObjsBean.photos != null) {
                            JSONArray mJsonArray = null;
                            try {
                                mJsonArray = new JSONArray(msharingObjsBean.photos);
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject jsonObject = mJsonArray.getJSONObject(i);
                                    thumUrl = (String) jsonObject.get("url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The share dialog is created and shown here, but the popup is still
                        // closed by dismiss() at the end of this listener, so only the dialog
                        // stays on screen.
                        dialog = new ShareAppDialog(mContext);
                        dialog.show();
                        dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                            @Override
                            public void onClick(int v) {
                                // The share text is rebuilt on every dialog click, cancel
                                // included; it uses the same check-in, check-out and offer rules
                                // as the row body, except the labels are joined straight to the
                                // dates with no ": " between them.
                                if (mAdditionInfo == null || mAdditionInfo.yourOffer == null) {
                                    if (msharingObjsBean.checkOutDate != null) {
                                        shareContent = mContext.getString(com.login.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "," + mContext.getString(com.login.R.string.sHotelCheckOut) + msharingObjsBean.checkOutDate + "\n";
                                    } else {
                                        shareContent = mContext.getString(com.login.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate;
                                    }
                                } else {
                                    if (msharingObjsBean.checkOutDate != null) {
                                        shareContent = mContext.getString(com.login.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "," + mContext
                                                .getString(com.login.R.string.sHotelCheckOut) + msharingObjsBean.checkOutDate + "\n" + mAdditionInfo.yourOffer;
                                    } else {
                                        shareContent = mContext.getString(com.login.R.string.sHotelCheckIn) + msharingObjsBean.checkInDate + "\n" + mAdditionInfo.yourOffer;
                                    }
                                }

                                // v is the id of the tapped view in the share dialog; the two
                                // WeChat targets differ only in the scene number passed on, 0 for
                                // the friend chat and 1 for the moments feed.
                                switch (v) {
                                    case R.id.share_wx_friend://微信分享
                                        // The image is first loaded as a 50 by 50 bitmap; the
                                        // share call and the dialog dismissal happen only in that
                                        // callback, so the dialog stays open until loading reports
                                        // back.
                                        ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                            @Override
                                            public void onResult(Bitmap bitmap) {
                                                Tools.wechatShareWeb(mContext, 0, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, bitmap);
                                                dialog.dismiss();
                                            }
                                        });
                                        break;
                                    case R.id.share_wx_moment://朋友圈分享
                                        ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                            @Override
                                            public void onResult(Bitmap bitmap) {

                                                Tools.wechatShareWeb(mContext, 1, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, bitmap);
                                                dialog.dismiss();

                                            }
                                        });
                                        break;
                                    // Cancel just closes the share dialog; no share call is made.
                                    case com.login.R.id.cancel:
                                        dialog.dismiss();
                                }
                            }
                        });
                        break;
                    // The cancel row has no action of its own; it relies on the dismiss() that
                    // follows the switch.
                    case R.id.ll_cancel:
                        break;
                }
                // Runs after every branch, so each popup action closes the menu and sends tag 2 to
                // the host.
                dismiss();
            }
        };
        // 对各个控件进行设置
        llConfirmFinish.setOnClickListener(listener);
        llCancelPublish.setOnClickListener(listener);
        llModifyPublish.setOnClickListener(listener);
        llSharePublish.setOnClickListener(listener);
        llCancel.setOnClickListener(listener);
        llDelectFinish.setOnClickListener(listener);
        //属性
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A popup closed by an outside touch goes through PopupWindow's own dismiss, not the
        // adapter's dismiss(), so no tag 2 is sent in that case.
        mPopupWindow.setOutsideTouchable(true);
        // The inflated content view is the view handed to show() here.
        show(view);
    }

    /**
     * 显示popWindow
     *
     * @param view
     */
    private void show(View view) {
        // Skips showing when the current popup is already up; otherwise it is placed at the bottom
        // edge with zero offsets.
        if (null != mPopupWindow && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 取消popWindow
     */
    public void dismiss() {
        // Tag 2 is sent only when a showing popup was actually closed, so calling this with
        // nothing open does nothing.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            if (onItemAddClick != null) {
                onItemAddClick.onItemClick(2);
            }
        }
    }

    /**
     * Replaces any earlier listener; pass null to stop the tag signals.
     */
    public void setOnAddClickListener(OnAddClickListener onItemAddClick) {
        this.onItemAddClick = onItemAddClick;
    }

    /**
     * Tags sent by this adapter: 1 on a long press before the popup opens, 2 when dismiss() closes
     * it, and 0 after a confirm response or a cancel or delete response whose code is "1".
     */
    public interface OnAddClickListener {
        void onItemClick(int tag);//1 进入编辑模式  2 离开编辑模式 // 0 跟新
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById; getView writes and reads
     * these private fields directly as the enclosing class.
     */
    public class ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_release_time;
        private TextView tv_sharing_type;
        private ImageView imageview_star;
        private TextView tv_read_value;
        private TextView tv_like_value;
        private SimpleDraweeView mSimpleDraweeView;
        private CircleImageView img_user_portal;
        private TextView tv_sharing_price;
        private TextView tv_user_name;
        private ImageView img_user_gender;
        private ImageView img_user_nation;
        private ImageView im_fabulous;
        private LinearLayout ll_other_sharing;
        private LinearLayout ll_my_sharing;
        private LinearLayout lin_item;
    }
}
