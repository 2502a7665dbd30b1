/*
 * Shows one trip sharing in detail and lets the viewer act on it according to its status. onCreate
 * binds the views, then fills them either from a server query by the sharingId extra or at once
 * from the sharing held by SynoriaApplication. Both fill paths set the status label, price,
 * thumbnail, text, star rating, counts or buyer info, and which action panels show.
 * msharingObjsBean, mAdditionInfo and isLikeList are shared between the fill paths and the click
 * handlers, so taps act on whatever was last loaded. Like taps only change the shown count; the
 * like or unlike request is sent from onDestroy.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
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
import com.synoria.views.MarqueeTextView;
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
 * The activity is its own click listener, so the single onClick below dispatches by view id for
 * every view registered in initView.
 */
public class PublishSharingDetailActivity extends BaseActivity implements View.OnClickListener{
    private ImageView btnBack;
    private MarqueeTextView TopBarTitle;
    /**
     * Set to this activity in onCreate and used for toasts and image loading inside anonymous
     * callbacks, where this would refer to the callback instead.
     */
    private Context mContext;
    private TextView tvtitle;
    private TextView tvContent;
    private TextView tvSharingType;
    private TextView tvSharingPrice;
    private TextView tvReleaseTime;
    private ImageView imageviewStar;
    private LinearLayout llChatBtn;
    private LinearLayout llPay;
    private TextView tvReadValue;
    private TextView tvLikeValue;
    private CircleImageView imgUserPortal;
    private TextView tvUserName;
    private LinearLayout llMySharing;
    private LinearLayout llOtherSharing;
    private ImageView imFabulous;
    private LinearLayout llConfirmFinish;
    private LinearLayout llCancelPublish;
    private LinearLayout llDelectFinish;
    private LinearLayout llModifyPublish;
    private LinearLayout llSharePublish;
    private TextView textviewDelet;
    /**
     * Both ids are read from SettingUtil and turned into text by appending an empty string, so
     * they can go straight into the string maps sent with requests.
     */
    private String loginId;
    /**
     * Also compared against the entries of isLikeList, which are built as text the same way, so
     * the like check is a string match.
     */
    private String userId;
    private SimpleDraweeView mSimpleDraweeView;
    /**
     * Only set on the push path, and only once the query answers with code "1"; until then it is
     * null, and the chat handler reads the buyer id from it on that path.
     */
    private MysharingBean mMysharingBean;
    /**
     * Null until a fill method builds it. The like tap returns early while it is null, so on the
     * push path taps made before the response arrives change nothing.
     */
    private List<String> isLikeList;
    /**
     * The sharing that delete, modify and share act on; on the push path it holds the application
     * bean until the query replaces it with the loaded item.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Parsed by Gson from the sharing's additionInfo JSON string; supplies the star rating and the
     * optional yourOffer text for the content and share texts.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Whether userId appears in the loaded liked list, recomputed on each like tap; onDestroy uses
     * it to choose between the unlike and the like request.
     */
    private boolean isLike;
    /**
     * Flips on each like tap, so it is true after an odd number of taps; only then does the shown
     * count differ from the loaded one and onDestroy send a request.
     */
    private boolean isChangeLike=false;
    /**
     * Read from the launching intent; "push" selects the server-loaded path in onCreate, onClick
     * and onDestroy.
     */
    private String pushType;
    /**
     * Sent as the query id on the push path and as the sharingId in the like and confirm requests
     * there.
     */
    private String pushSharingId;
    /**
     * Filled by the share handler from the photos' "url" keys and loaded as a 50 by 50 bitmap for
     * the WeChat share; a later tap with no photos keeps the earlier value.
     */
    String thumUrl="";
    /**
     * A new dialog is created on each share tap and stored here, so the share callbacks dismiss
     * the most recently shown one.
     */
    private ShareAppDialog dialog;
    /**
     * Rebuilt on each share-dialog click before the branch on the clicked id, then read by the
     * bitmap callbacks when the thumbnail finishes loading.
     */
    String shareContent="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_detail);
        // Reading the ids before the fill methods run keeps them ready for the requests that taps
        // and onDestroy send later.
        userId=SettingUtil.getInstance().getUserId()+"";
        loginId=SettingUtil.getInstance().getLoginId()+"";
        // This bean is shown on the non-push path. Delete, modify and share read it on both paths;
        // the push path replaces it with the loaded sharing.
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        mContext=this;
        // Must come before initPushView or initDate, because both set text and visibility on the
        // fields bound here and would find them null otherwise.
        initView();
        Intent intent=getIntent();
        // getStringExtra gives null when the extra is absent, and the equals call that follows
        // needs a value.
        pushType=intent.getStringExtra("pushType");
        pushSharingId =intent.getStringExtra("sharingId");
        // The launching intent must carry a "pushType" extra. "push" loads the sharing from the
        // server by the "sharingId" extra; any other value shows the bean held by
        // SynoriaApplication.
        if (pushType.equals("push")){
            initPushView();
        }else {
            initDate();
        }
    }

    /**
     * Fetches the sharing from the server and fills the screen from the first returned item. The
     * blocking dialog shown first is dismissed in both callbacks, so the screen cannot be used
     * while the request is pending.
     */
    private void initPushView() {
        DialogShowLogic.showDialog(this, "", false);
        Map<String,String> params = new HashMap<>();
        // The id is wrapped in brackets to form a one-element array string: a sharingId of "12" is
        // sent as "[12]", with no quotes around the id.
        params.put("sharingIds", "["+pushSharingId +"]");
        params.put("needDetailedInfo", "true");
        HttpUtiils.queryTripSharingByIds(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e,int id) {
                // On a failed request only the dialog goes away; the screen stays unfilled and
                // isLikeList stays null, so like taps do nothing.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onResponse(String response,int id) {
                DialogShowLogic.dimissDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // getString throws JSONException when "code" is missing; the outer catch only
                    // prints the trace, so a malformed reply leaves the screen unfilled.
                    String status=jsonObject.getString("code");

                    // A code other than "1" also leaves the screen unfilled, with no message.
                    if (status.equals("1")){
                        Gson gson=new Gson();
                        mMysharingBean = gson.fromJson(response, MysharingBean.class);
                        // With an empty list nothing is filled and msharingObjsBean keeps the
                        // application bean that onCreate read.
                        if (mMysharingBean.sharingObjs.size()==0){
                            return;
                        }
                        // From here on delete, modify and share read the loaded item rather than
                        // the application bean.
                        msharingObjsBean = mMysharingBean.sharingObjs.get(0);
                        // Everything below needs additionInfo; when it is null the screen is not
                        // filled and the else branch at the end shows a retry toast instead.
                        if(mMysharingBean.sharingObjs.get(0).additionInfo!=null){
                            Gson mGson = new Gson();
                            mAdditionInfo=mGson.fromJson(mMysharingBean.sharingObjs.get(0).additionInfo, MysharingBean.AdditionInfo.class);
                            // createTime is divided by 1000 before formatting, so second2Str is
                            // given a thousandth of it: a createTime of 1234000 is passed as 1234.
                            String releaseTime= DateUtils.second2Str(mMysharingBean.sharingObjs.get(0).createTime/ 1000, DateUtils.TIME_FORMAT_ONE);
                            tvReleaseTime.setText(releaseTime);
                            // Each status from "1" to "7" sets the visibility of the action panels
                            // and picks the matching status label. Any other status leaves
                            // sharingStu empty and the panels as they were.
                            String sharingStu="";
                            // Status "1" is the only one that relabels the delete button with
                            // sCancelPublish and shows the owner panel llMySharing instead of
                            // llOtherSharing; modify and share show only here.
                            if (mMysharingBean.sharingObjs.get(0).status.equals("1")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.VISIBLE);
                                llSharePublish.setVisibility(View.VISIBLE);
                                textviewDelet.setText(getString(com.login.R.string.sCancelPublish));
                                llPay.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.GONE);
                                llDelectFinish.setVisibility(View.VISIBLE);
                                llMySharing.setVisibility(View.VISIBLE);
                                llOtherSharing.setVisibility(View.GONE);
                                sharingStu=getString(com.login.R.string.sSharingStatus1);
                            }
                            if (mMysharingBean.sharingObjs.get(0).status.equals("2")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llPay.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                llDelectFinish.setVisibility(View.GONE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus2);
                            }
                            if (mMysharingBean.sharingObjs.get(0).status.equals("3")){
                                // Status "3" is the only status that shows the confirm-finish
                                // button.
                                llConfirmFinish.setVisibility(View.VISIBLE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llDelectFinish.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus3);
                            }
                            if (mMysharingBean.sharingObjs.get(0).status.equals("4")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llDelectFinish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus4);
                            }
                            // Statuses "5", "6" and "7" show the delete button; the delete handler
                            // sends the seller-delete request for exactly these three.
                            if (mMysharingBean.sharingObjs.get(0).status.equals("5")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                llDelectFinish.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus5);
                            }
                            if (mMysharingBean.sharingObjs.get(0).status.equals("6")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llSharePublish.setVisibility(View.GONE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                llDelectFinish.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus6);
                            }
                            if (mMysharingBean.sharingObjs.get(0).status.equals("7")){
                                llConfirmFinish.setVisibility(View.GONE);
                                llCancelPublish.setVisibility(View.GONE);
                                llModifyPublish.setVisibility(View.GONE);
                                llMySharing.setVisibility(View.GONE);
                                llOtherSharing.setVisibility(View.VISIBLE);
                                llSharePublish.setVisibility(View.GONE);
                                llChatBtn.setVisibility(View.VISIBLE);
                                llDelectFinish.setVisibility(View.VISIBLE);
                                sharingStu=getString(com.login.R.string.sSharingStatus7);
                            }
                            tvSharingType.setText(sharingStu);
                            // The raw price text is set first and then handed to Tools.setPrice
                            // with the parsed amount and currency. sharingPrice must parse as a
                            // float; a NumberFormatException is not a JSONException, so neither
                            // catch here takes it.
                            tvSharingPrice.setText(mMysharingBean.sharingObjs.get(0).sharingPrice);
                            Tools.setPrice(PublishSharingDetailActivity.this, tvSharingPrice, Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice), UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency), false, true,true);
                            if (mMysharingBean.sharingObjs.get(0).photos!=null){
                                String url="";
                                 try {
                                  // photos is a JSON array string of objects. The loop overwrites
                                  // url on each pass, so the last entry's "thumUrl" is loaded; an
                                  // empty array loads an empty url, and a parse error keeps what
                                  // url held.
                                  JSONArray jsonArray= new JSONArray(mMysharingBean.sharingObjs.get(0).photos);
                                     for (int j=0;j<jsonArray.length();j++){
                                   url= (String) jsonArray.getJSONObject(j).get("thumUrl");
                                     }
                                 }catch (JSONException e ){
                                 e.printStackTrace();
                                 }
                                ImageLoader.loadImage(mSimpleDraweeView,url);
                            }
                            tvtitle.setText(mMysharingBean.sharingObjs.get(0).sharingName);
                            // The content line joins labels and dates. With both yourOffer and
                            // checkOutDate, check-in A and check-out B give "sHotelCheckIn: A,
                            // sHotelCheckOut: B" then a newline and the offer; without
                            // checkOutDate only the check-in label is shown, with no date.
                            if (mAdditionInfo!=null){
                                if (mAdditionInfo.yourOffer!=null){
                                    if (mMysharingBean.sharingObjs.get(0).checkOutDate!=null){
                                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+mMysharingBean.sharingObjs.get(0).checkInDate+", "+getString(com.login.R.string.sHotelCheckOut)+": "+mMysharingBean.sharingObjs.get(0).checkOutDate+"\n"+mAdditionInfo.yourOffer);
                                    }else {
                                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+"\n"+mAdditionInfo.yourOffer);
                                    }
                                }else {
                                    if (mMysharingBean.sharingObjs.get(0).checkOutDate!=null){
                                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+mMysharingBean.sharingObjs.get(0).checkInDate+", "+getString(com.login.R.string.sHotelCheckOut)+": "+mMysharingBean.sharingObjs.get(0).checkOutDate);
                                    }else {
                                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn));
                                    }
                                }
                            }
                            // The star icon starts hidden and is shown only for ratings "1" to
                            // "5", with the matching image; other values leave it hidden.
                            imageviewStar.setVisibility(View.GONE);
                            String stars=mAdditionInfo.star;//酒店星级
                            if (stars!=null){
                                // matches tests the whole string, so "3" shows the icon while "10"
                                // or " 3" leave it hidden.
                                if (stars.matches("[1-5]")){
                                    imageviewStar.setVisibility(View.VISIBLE);
                                }
                                if (stars.equals("1")){
                                    imageviewStar.setImageResource(com.login.R.drawable.icon_star1);
                                }else if (stars.equals("2")){
                                    imageviewStar.setImageResource(com.login.R.drawable.icon_star2);
                                }else if (stars.equals("3")){
                                    imageviewStar.setImageResource(com.login.R.drawable.icon_star3);
                                }else if (stars.equals("4")){
                                    imageviewStar.setImageResource(com.login.R.drawable.icon_star4);
                                }else if (stars.equals("5")){
                                    imageviewStar.setImageResource(com.login.R.drawable.icon_star5);
                                }
                            }
                            // Read and like counts are shown only for status "1"; for other
                            // statuses the buyer's name and portrait are filled when buyerUserId
                            // is present, which must parse as a long. The callback passed here
                            // does nothing.
                            if (mMysharingBean.sharingObjs.get(0).status.equals("1")){
                                tvReadValue.setText(mMysharingBean.sharingObjs.get(0).readNum);
                                tvLikeValue.setText(mMysharingBean.sharingObjs.get(0).likeNum);
                            }else if (mMysharingBean.sharingObjs.get(0).buyerUserId != null) {
                                Tools.fillUserInfo(PublishSharingDetailActivity.this, Long.parseLong(mMysharingBean.sharingObjs.get(0).buyerUserId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                                    @Override
                                    public void setUserInfo(String name, String imgPath, long buyerUserId) {
                                    }
                                });
                            }
                            // Rebuilt as a fresh list on each load. Each entry's "u" value becomes
                            // text, so [{"u":42}] gives "42", which matches a userId of "42"; a
                            // parse error keeps the entries read before it.
                            isLikeList =new ArrayList<>();
                            if (mMysharingBean.sharingObjs.get(0).likedUserIds!=null){
                                try {
                                    JSONArray jsonArray= new JSONArray(mMysharingBean.sharingObjs.get(0).likedUserIds);
                                    for (int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                        isLikeList.add(jsonObject1.get("u")+"");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // Shown only when the loaded item has no additionInfo.
                            ToastUtils.showToast(PublishSharingDetailActivity.this,getResources().getString(com.login.R.string.sSendFailClickAgain));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fills the screen at once from the application bean, in the same steps as the push response.
     * msharingObjsBean must be non-null here, and its additionInfo is parsed without a null check.
     * isLikeList ends non-null, so like taps work right away.
     */
    private void initDate() {
        Gson mGson = new Gson();
        mAdditionInfo=mGson.fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
        // As on the push path, createTime is divided by 1000 so second2Str receives a thousandth
        // of it.
        String releaseTime=DateUtils.second2Str(msharingObjsBean.createTime/ 1000, DateUtils.TIME_FORMAT_ONE);
        tvReleaseTime.setText(releaseTime);
        String sharingStu="";
        // Same status table as the push path: "1" to "7" set the panels and the label, and any
        // other value leaves the label empty.
        if (msharingObjsBean.status.equals("1")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.VISIBLE);
            llSharePublish.setVisibility(View.VISIBLE);
            llPay.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.VISIBLE);
            textviewDelet.setText(getString(com.login.R.string.sCancelPublish));
            llMySharing.setVisibility(View.VISIBLE);
            llOtherSharing.setVisibility(View.GONE);
            sharingStu=getString(com.login.R.string.sSharingStatus1);
        }
        if (msharingObjsBean.status.equals("2")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llPay.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus2);
        }
        if (msharingObjsBean.status.equals("3")){
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus3);
        }
        if (msharingObjsBean.status.equals("4")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llChatBtn.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus4);
        }
        if (msharingObjsBean.status.equals("5")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus5);
        }
        if (msharingObjsBean.status.equals("6")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus6);
        }
        if (msharingObjsBean.status.equals("7")){
            llConfirmFinish.setVisibility(View.GONE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llMySharing.setVisibility(View.GONE);
            llOtherSharing.setVisibility(View.VISIBLE);
            llSharePublish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            llDelectFinish.setVisibility(View.VISIBLE);
            sharingStu=getString(com.login.R.string.sSharingStatus7);
        }
        tvSharingType.setText(sharingStu);
        // Unlike the push path the raw price text is not set first; Tools.setPrice gets the parsed
        // amount, so sharingPrice must be numeric text.
        Tools.setPrice(this, tvSharingPrice, Float.parseFloat(msharingObjsBean.sharingPrice), UnitConvert.getCurrencyByStr(msharingObjsBean.currency), false, true,true);
        if (msharingObjsBean.photos!=null){
            String url="";
            try {
                // The last photo's "thumUrl" wins, as on the push path; an empty array loads an
                // empty url.
                JSONArray jsonArray= new JSONArray(msharingObjsBean.photos);
                for (int j=0;j<jsonArray.length();j++){
                    url= (String) jsonArray.getJSONObject(j).get("thumUrl");

                }
            }catch (JSONException e ){
                e.printStackTrace();
            }
            ImageLoader.loadImage(mSimpleDraweeView,url);
        }
        tvtitle.setText(msharingObjsBean.sharingName);
        // Unlike the push path, the check-in date is always included. With checkOutDate but no
        // offer the text ends in a newline; without checkOutDate it is "sHotelCheckIn: A", then a
        // newline and the offer when there is one.
        if (mAdditionInfo!=null){
            if (mAdditionInfo.yourOffer!=null){
                if (msharingObjsBean.checkOutDate!=null){
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+", "+getString(com.login.R.string.sHotelCheckOut)+": "+msharingObjsBean.checkOutDate+"\n"+mAdditionInfo.yourOffer);
                }else{
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+"\n"+mAdditionInfo.yourOffer);
                }
            }else{
                if (msharingObjsBean.checkOutDate!=null){
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate+", "+getString(com.login.R.string.sHotelCheckOut)+": "+msharingObjsBean.checkOutDate+"\n");
                }else {
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+msharingObjsBean.checkInDate);
                }
            }
        }
        // Counts for status "1" only; otherwise the buyer info is filled when buyerUserId is
        // present.
        if (msharingObjsBean.status.equals("1")){
            tvReadValue.setText(msharingObjsBean.readNum);
            tvLikeValue.setText(msharingObjsBean.likeNum);
        }else if (msharingObjsBean.buyerUserId != null) {
            Tools.fillUserInfo(this, Long.parseLong(msharingObjsBean.buyerUserId), tvUserName, imgUserPortal, new SetUserInfoCallBack() {
                @Override
                public void setUserInfo(String name, String imgPath, long buyerUserId) {
                }
            });
        }
        // Built the same way as on the push path; the like tap tests userId against these strings.
        isLikeList =new ArrayList<>();
        if (msharingObjsBean.likedUserIds!=null){
            try {
                JSONArray jsonArray= new JSONArray(msharingObjsBean.likedUserIds);
                for (int j=0;j<jsonArray.length();j++){
                    JSONObject jsonObject1=jsonArray.getJSONObject(j);
                    isLikeList.add(jsonObject1.get("u")+"");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Binds every view the fill methods and click handlers use, sets the title, and registers this
     * activity as the click listener. ll_cancel_publish and ll_pay are registered but match no
     * branch in onClick, so taps on them do nothing.
     */
    private void initView() {
        mSimpleDraweeView= (SimpleDraweeView) findViewById(R.id.mSimpleDraweeView);
        btnBack=(ImageView)findViewById(com.login.R.id.btnBack);
        btnBack.setOnClickListener(this);
        TopBarTitle=(MarqueeTextView)findViewById(com.login.R.id.top_bar_title);
        TopBarTitle.setText(this.getResources().getText(com.login.R.string.sShareingDetail));
        tvtitle= (TextView) findViewById(R.id.tv_title);
        tvContent= (TextView) findViewById(R.id.tv_content);
        tvSharingPrice= (TextView) findViewById(R.id.tv_sharing_price);
        tvReleaseTime= (TextView) findViewById(R.id.tv_release_time);
        tvSharingType= (TextView) findViewById(R.id.tv_sharing_type);
        imageviewStar= (ImageView) findViewById(com.login.R.id.imageview_star);
        tvReadValue= (TextView) findViewById(R.id.tv_read_value);
        tvLikeValue= (TextView) findViewById(R.id.tv_like_value);
        imgUserPortal= (CircleImageView) findViewById(R.id.img_user_portal);
        tvUserName= (TextView) findViewById(R.id.tv_user_name);
        llOtherSharing= (LinearLayout) findViewById(R.id.ll_other_sharing);
        llMySharing= (LinearLayout) findViewById(R.id.ll_my_sharing);
        imFabulous= (ImageView) findViewById(R.id.im_fabulous);
        llConfirmFinish= (LinearLayout) findViewById(R.id.ll_confirm_finish);
        llCancelPublish= (LinearLayout) findViewById(R.id.ll_cancel_publish);
        llModifyPublish= (LinearLayout) findViewById(R.id.ll_modify_publish);
        llSharePublish= (LinearLayout) findViewById(R.id.ll_share_publish);
        llChatBtn= (LinearLayout) findViewById(R.id.ll_chat_btn);
        llPay= (LinearLayout) findViewById(R.id.ll_pay);
        llDelectFinish= (LinearLayout) findViewById(R.id.ll_delect_finish);
        textviewDelet= (TextView) findViewById(R.id.textview_delet);

        imFabulous.setOnClickListener(this);
        llConfirmFinish.setOnClickListener(this);
        llCancelPublish.setOnClickListener(this);
        llModifyPublish.setOnClickListener(this);
        llSharePublish.setOnClickListener(this);
        llChatBtn.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llDelectFinish.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Map<String,String> params = new HashMap<>();
        params.put("userId", userId);
        // On the push path the id from the intent is used, so this works even if the query never
        // answered; otherwise the bean's oid is used.
        if (pushType.equals("push")){
            params.put("sharingId", pushSharingId);
        }else {
            params.put("sharingId", msharingObjsBean.oid);
        }
        if (isChangeLike){
            // isLike true means the user was in the loaded liked list, so an odd number of taps
            // amounts to an unlike; false means it amounts to a like.
            if (isLike){//取消点赞
                HttpUtiils.queryTripSharingCancleLFabulous(params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Debuglog.i("SharingDetailActivity", "卖家取消点赞数据访问失败");
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        Debuglog.i("SharingDetailActivity", "卖家取消点赞数据访问成功"+response);

                    }

                });
            }else {//点赞
                HttpUtiils.queryTripSharingFabulous(params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Debuglog.i("SharingDetailActivity", "卖家点赞数据访问失败");
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        Debuglog.i("SharingDetailActivity", "卖家点赞数据访问成功"+response);
                    }

                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == com.login.R.id.btnBack) {
                finish();
        } else if (viewId == R.id.ll_chat_btn) {
            // The buyer id comes from the bean on the normal path and from the loaded query result
            // on the push path; either way it must parse as a long.
            if (!pushType.equals("push")){
                Tools.jump2BoobuzPage(this, Long.parseLong(msharingObjsBean.buyerUserId));
            }else {
                Tools.jump2BoobuzPage(this, Long.parseLong(mMysharingBean.sharingObjs.get(0).buyerUserId));
            }
        } else if (viewId == R.id.im_fabulous) {
                // Null until a fill method has run, which on the push path means until the
                // response arrived.
                if (isLikeList == null) {
                    return;
                }
                // Recomputed from the loaded list and not from earlier taps, so it keeps the same
                // value across taps during one visit.
                isLike=isLikeList.contains(userId);
                if (isChangeLike) {
                    // Taps alternate the shown count between the loaded value and one above it,
                    // or one below it when the user had already liked this sharing.
                    // For example, likeNum "7" shows 8 after one tap and 7 after a second. The
                    // text must parse as an int.
                    tvLikeValue.setText((Integer.parseInt(tvLikeValue.getText().toString()) + (isLike ? 1 : -1)) + "");
                    isChangeLike=false;
                }else {
                    tvLikeValue.setText((Integer.parseInt(tvLikeValue.getText().toString()) + (isLike ? -1 : 1)) + "");
                    isChangeLike=true;
                }
        } else if (viewId == R.id.ll_delect_finish) {
                // Which request is sent depends on the status: "5", "6" or "7" use the
                // seller-delete call with delete toasts, "1" uses deleteTrip with cancel toasts,
                // and any other status sends nothing.
                Map<String,String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("sharingId", msharingObjsBean.oid);
                params.put("loginId", loginId);
                if (msharingObjsBean.status.equals("5")||msharingObjsBean.status.equals("6")||msharingObjsBean.status.equals("7")){
                    HttpUtiils.queryTripSharingsellerDelete(params, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e,int id) {
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败（状态为5（已完成）或6（已取消）或7）");
                            ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sDeleteFail));
                        }

                        @Override
                        public void onResponse(String response,int id) {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String status=jsonObject.getString("code");
                                // On code "1" the screen closes and a success toast follows; any
                                // other code shows the failure toast, and a malformed reply only
                                // prints the trace.
                                if (status.equals("1")){
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）"+response);
                                    finish();
                                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sDeleteSuccess));
                                }else {
                                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sDeleteFail));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (msharingObjsBean.status.equals("1")){
                    HttpUtiils.queryTripSharingdeleteTrip(params, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e,int id) {
                            // For status "1" a failed request is only logged, with no toast.
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问失败");
                        }

                        @Override
                        public void onResponse(String response,int id) {
                            Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功"+response);
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                String status=jsonObject.getString("code");
                                if (status.equals("1")){
                                    Debuglog.i("SharingDetailActivity", "卖家删除sharing访问成功（状态为5（已完成）或6（已取消）或7）"+response);
                                    finish();
                                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sCancelSuccess));
                                }else {
                                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sCancelFail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
        } else if (viewId == R.id.ll_modify_publish) {
                Intent intent ;
                Bundle bundle;
                // The editors read the sharing from the application, so the one shown here (the
                // loaded one on the push path) is handed over first.
                SynoriaApplication.setmApplicationSharingObjsBean(msharingObjsBean);
                // The type is mapped onto the editor cases: above 100 and not 115 drops 100, and
                // 115 or 15 become 8. So 103 opens case 3, 112 opens case 12, and 115 opens case
                // 8. sharingType must parse as an int.
                int sharingType=Integer.parseInt(msharingObjsBean.sharingType);
                if (sharingType>100&&sharingType!=115){
                sharingType=sharingType-100;
                }
                if (sharingType==115){
                    sharingType=8;
                }
                if (sharingType==15){
                    sharingType=8;
                }
                // Each case opens the matching editor with "isModify" set to "yes" in its extras;
                // a type that maps outside 1 to 14, such as 100 or 116, opens no editor.
                switch (sharingType){
                    case 1://酒店住宿
                        intent=new Intent(this,PublishHotelSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2://度假村
                        intent=new Intent(this,PublishResortSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 3://公寓合租
                        intent=new Intent(this,PublishApartmentSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 4://探访景点
                        intent=new Intent(this,PublishVisitTourSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 5://探访畅玩
                        intent=new Intent(this,PublishTourGuideSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 6://探访露营地
                        intent=new Intent(this,PublishCampingSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 7://租车
                        intent=new Intent(this,PublishCarRentalSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 8://拼车
                        intent=new Intent(this,PublishCarPoolingSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 9://出租车
                        intent=new Intent(this,PublishTaxiCarDriverSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 10://购物指南
                        intent=new Intent(this,PublishShopTourSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 11://餐厅
                        intent=new Intent(this,PublishRestaurantSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 12://酒吧
                        intent=new Intent(this,PublishBarSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 13://夜店
                        intent=new Intent(this,PublishClubSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 14://运动攻略
                        intent=new Intent(this,PublishSportSharingActivity.class);
                        bundle=new Bundle();
                        bundle.putString("isModify","yes");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // Runs for every type, including the default case, so an unknown type closes this
                // screen without opening an editor.
                finish();
        } else if (viewId == R.id.ll_share_publish) {
                // The share thumbnail is the last photo's "url" value, not its "thumUrl" as used
                // for display; with no photos the previous thumUrl is kept.
                if (msharingObjsBean.photos!=null){
                    try {
                        JSONArray jsonArray= new JSONArray(msharingObjsBean.photos);
                        for (int j=0;j<jsonArray.length();j++){
                            thumUrl= (String) jsonArray.getJSONObject(j).get("url");
                        }
                    }catch (JSONException e ){
                        e.printStackTrace();
                    }
                }
                dialog=new ShareAppDialog(this);
                dialog.show();

                dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        // The share text is built on every dialog click, including cancel. Labels
                        // and dates are joined without ": ", so check-in A and check-out B give
                        // "sHotelCheckInA,sHotelCheckOutB" then a newline and the offer when there
                        // is one. mAdditionInfo must be non-null here.
                        if (mAdditionInfo.yourOffer==null){
                            if (msharingObjsBean.checkOutDate!=null){
                                shareContent=getString(com.login.R.string.sHotelCheckIn)+msharingObjsBean.checkInDate+","+getString(com.login.R.string.sHotelCheckOut)+msharingObjsBean.checkOutDate+"\n";
                            }else{
                                shareContent=getString(com.login.R.string.sHotelCheckIn)+msharingObjsBean.checkInDate;
                            }
                        }else{
                            if (msharingObjsBean.checkOutDate!=null){
                                shareContent=getString(com.login.R.string.sHotelCheckIn)+msharingObjsBean.checkInDate+","+getString(com.login.R.string.sHotelCheckOut)+msharingObjsBean.checkOutDate+"\n"+mAdditionInfo.yourOffer;
                            }else {
                                shareContent=getString(com.login.R.string.sHotelCheckIn)+msharingObjsBean.checkInDate+"\n"+mAdditionInfo.yourOffer;
                            }
                        }
                        // Both WeChat targets first load the thumbnail at 50 by 50 and share only
                        // in the load callback, so the dialog stays open until the image arrives;
                        // the two differ only in the scene number.
                        if (id == R.id.share_wx_friend) {
                            ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap result) {
                                    // scene 0: WeChat chat session
                                    Tools.wechatShareWeb(PublishSharingDetailActivity.this, 0, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, result);
                                    dialog.dismiss();
                                }
                            });
                        }
                        else if (id == R.id.share_wx_moment) {
                            ImageLoader.loadImage(mContext, thumUrl, 50, 50, new IResult<Bitmap>() {
                                @Override
                                public void onResult(Bitmap result) {
                                    // scene 1: WeChat moments timeline
                                    Tools.wechatShareWeb(PublishSharingDetailActivity.this, 1, msharingObjsBean.webPageURL, msharingObjsBean.sharingName, shareContent, result);
                                    dialog.dismiss();
                                }
                            });
                        } else if (id == com.login.R.id.cancel) {
                            // Cancel only closes the dialog; shareContent has been rebuilt anyway.
                            dialog.dismiss();
                        }

                    }
                });
        } else if (viewId == R.id.ll_confirm_finish) {
                // The blocking dialog is dismissed in both callbacks. The sharingId is taken from
                // the intent on the push path and from the bean otherwise, as in onDestroy.
                DialogShowLogic.showDialog(this, "", false);
                Map<String,String> params2 = new HashMap<>();
                params2.put("userId", userId);
                if (!pushType.equals("push")){
                    params2.put("sharingId", msharingObjsBean.oid);
                }else {
                    params2.put("sharingId", pushSharingId);
                }
                params2.put("loginId", loginId);
                HttpUtiils.queryTripSharingSellerConfirmed(params2, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Debuglog.i("SharingDetailActivity", "卖家确认sharing访问失败");
                        // On failure only the dialog is dismissed; the panels keep the layout that
                        // was shown.
                        DialogShowLogic.dimissDialog();
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        // A response with code "1" hides every action except chat. On other
                        // codes or on error the layout stays as it was.
                        Debuglog.i("SharingDetailActivity", "卖家确认sharing访问成功"+response);
                        DialogShowLogic.dimissDialog();
                        try {
                            if (!new JSONObject(response).getString("code").equals("1")){
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        llConfirmFinish.setVisibility(View.GONE);
                        llCancelPublish.setVisibility(View.GONE);
                        llDelectFinish.setVisibility(View.GONE);
                        llModifyPublish.setVisibility(View.GONE);
                        llSharePublish.setVisibility(View.GONE);
                        llMySharing.setVisibility(View.GONE);
                        llOtherSharing.setVisibility(View.GONE);
                        llChatBtn.setVisibility(View.VISIBLE);
                    }
                });
        }
    }
}
