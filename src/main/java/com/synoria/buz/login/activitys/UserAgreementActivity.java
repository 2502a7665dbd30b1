/*
 * Shows a titled text page whose title and body are chosen by an integer type extra, and for some
 * types adds a contact panel for chatting with a call-center room or dialing a phone number.
 * onCreate binds views, reads the launch extras into fields and then fills the views from those
 * fields. Clicks go through one onClick, which picks an action first by view id and then by the
 * same type. A chat click calls callcenter, which builds a ChatSessionBean from stored room info
 * or from fixed fallback values and starts CallcenterChatActivity. A call click goes to callphone,
 * which opens the dialer.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

/**
 * One onClick serves every view registered in initView, and onClickBack overrides the back hook of
 * SwipeBackActivity.
 */
public class UserAgreementActivity extends SwipeBackActivity implements View.OnClickListener{

  /**
   * Type value for the intro page; initData compares against this field rather than a literal, and
   * callers can pass it to actionStart to get the intro title and download tip text.
   */
  public static int PAGETYPE_NAVTRAVEL_INTRO =8;
  /**
   * Reused by callcenter for each chat launch; getIntentData and callphone declare locals with the
   * same name, which shadow this field.
   */
  private Intent intent;
  private MarqueeTextView titleTv;
    private TextView contentTv;
    /**
     * Page selector from the "type" extra, default 0; it chooses both the text set in initData and
     * what the chat and call rows do in onClick.
     */
    private int type;
    /**
     * For type 0 only: raw strings from the "content" and "title" extras, plus resource ids from
     * "titleResId" and "contentResId", where -1 means the extra was absent.
     */
    private String contentStr;
    private String titleStr;
    private int contentResId;
    private int titleId;
    /**
     * Panel holding chat_view and call_view; initData makes it visible only for types 5, 6 and 7.
     */
    private LinearLayout callcenter;
    /**
     * Link view that initData makes visible only for type 5; clicking it opens a web page.
     */
    private TextView expedia;
    private ImageView chat;
    private RelativeLayout chat_view;
    private RelativeLayout call_view;
    private TextView chat_name;
    private TextView call_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // Logs a fixed record id through the shared StaticRecordLogic singleton on each creation,
        // including re-creation.
        StaticRecordLogic.getInstance().addRecord(100000029);
        // Order matters: initView needs the layout set just above for findViewById to succeed, and
        // initData needs both the bound views and the fields that getIntentData fills.
        initView();
        getIntentData();
        initData();
    }

    /**
     * Sets only the "type" extra, so with type 0 no title or content is supplied and initData
     * leaves the layout's own text in place.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClickBack(View view) {
        // Back action only finishes this activity, returning to whatever launched it.
        finish();
    }

    private void initView() {
        // The title view id comes from the login module's R class, while the other views use this
        // app's R.
        titleTv = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        contentTv = (TextView) findViewById(R.id.contentTv);
        callcenter = (LinearLayout) findViewById(R.id.callcenter);
        chat_view = (RelativeLayout) findViewById(R.id.chat_view);
        call_view = (RelativeLayout) findViewById(R.id.call_view);
        // Only chat_view, call_view and expedia get this listener, and onClick handles exactly
        // those three ids.
        chat_view.setOnClickListener(this);
        call_view.setOnClickListener(this);
        chat = (ImageView) findViewById(R.id.chat);
        chat_name = (TextView) findViewById(R.id.chat_name);
        call_name = (TextView) findViewById(R.id.call_name);
        expedia = (TextView) findViewById(R.id.expedia);
        expedia.setOnClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing "type" gives 0, the free-form page.
        type = intent.getIntExtra("type", 0);
        contentStr = intent.getStringExtra("content");
        titleStr = intent.getStringExtra("title");
        // The -1 defaults make the greater-than-zero checks in initData skip resource ids that
        // were never passed.
        titleId = intent.getIntExtra("titleResId",-1);
        contentResId = intent.getIntExtra("contentResId", -1);

    }

    private void initData() {
        // Strings are applied first and resource ids second, so when both are given the resource
        // wins; for example, title "A" plus a valid titleResId ends with the resource text
        // showing.
        if (type==0){
            if (!TextUtils.isEmpty(titleStr)){
                titleTv.setText(titleStr);
            }
            if (!TextUtils.isEmpty(contentStr)){
                contentTv.setText(contentStr);
            }
            if (titleId>0){
                titleTv.setText(getString(titleId));
            }
            if(contentResId>0){
                contentTv.setText(contentResId);
            }
        }else if (type==1){
            titleTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sRegistrationProvision));
        } else if(type == 2){
            titleTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sRegistrationProvision));
        } else if(type == 3){
            titleTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sRegistrationProvision));
        } else if(type == 4){
            titleTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionDriver));
        } else if(type == 5){
            // The only branch that shows the link view; both the chat and call rows get the same
            // group label.
            expedia.setVisibility(View.VISIBLE);
            titleTv.setText(getResources().getString(com.login.R.string.sExpediaLowPriceGuaranteeTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sExpediaLowPriceGuaranteeContent));
            callcenter.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_expedia);
            chat_name.setText(com.login.R.string.sCallCenterGroup2);
            call_name.setText(com.login.R.string.sCallCenterGroup2);
        }else if (type==6){
            titleTv.setText(getResources().getString(com.login.R.string.sViatorLowPriceGuaranteeTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sViatorLowPriceGuaranteeContent));
            callcenter.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_viator);
            chat_name.setText(com.login.R.string.sCallCenterGroup3);
            call_name.setText(com.login.R.string.sCallCenterGroup3);
        }else if (type==7){
            callcenter.setVisibility(View.VISIBLE);
            titleTv.setText(com.login.R.string.sBoobuzConditionTitle);
            contentTv.setText(com.login.R.string.sBoobuzConditionContent);
            // Type 7 hides the call row so only chat remains, which matches onClick having no call
            // case for type 7.
            call_view.setVisibility(View.GONE);
            chat_view.setVisibility(View.VISIBLE);
            chat.setImageResource(R.drawable.partner_expedia);
            chat_name.setText(com.login.R.string.sboobuzteam);
        } else if(type == PAGETYPE_NAVTRAVEL_INTRO){
            titleTv.setText(getResources().getString(com.login.R.string.sNavTourMapIntro));
            contentTv.setText(getResources().getString(com.login.R.string.sDownloadTip));
        } else {
            titleTv.setText(getResources().getString(com.login.R.string.sRegistrationProvisionTitle));
            contentTv.setText(getResources().getString(com.login.R.string.sRegistrationProvision));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.expedia:
                PhoneUtils.openWebPage(this, "http://developer.ean.com/terms/en/");
                break;
            case R.id.chat_view:
                // Chat needs a logged-in user: isLoginSuccess is called with a null second
                // argument and the room opens only when it returns true. Types 5, 6 and 7 map to
                // callcenter arguments 1, 2 and 0.
                switch (type){
                    case 5:
                        if (UserLogic.isLoginSuccess(this, null)) {
                            callcenter(1);
                        };
                        break;
                    case 6:
                        if (UserLogic.isLoginSuccess(this, null)) {
                            callcenter(2);
                        };
                        break;
                    case 7:
                        if (UserLogic.isLoginSuccess(this, null)) {
                            callcenter(0);
                        };
                        break;
                    default:
                        break;

            }
                break;
            case R.id.call_view:
                switch (type){
                    case 5:
                        // The stored language setting is used as an index into
                        // Constant.LANGUAGE_LIST; when the mapped code is 4 one number is dialed,
                        // otherwise the other.
                        int lan = Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];
                        if(4 == lan){
                            callphone("+86 4006002870");
                        }
                        else {
                            callphone("+33 157324416");
                        }

                        break;
                    case 6:
                        callphone("+1 (702) 648-5873");
                        break;
                    // Types with no call action fall through and do nothing.
                    default:
                        break;
                }
            break;
                default:
                    break;

        }
    }

    /**
     * Opens the call center chat: 0 = team room (id 1), 1 = Expedia room (id 2), 2 = Viator room (id 3).
     * Falls back to a default room when the user has no stored room info.
     */
    private void callcenter(int i) {
        // Both locals are assigned in every case before use, and each case differs only in the
        // room id looked up and the fallback JID, name and id.
        CallCenterRoomBean roomBean;
        ChatSessionBean t;
        switch (i){
            case 0:
                     // Login is checked again here, so this path stays guarded even when called
                     // without the check in onClick.
                     if (UserLogic.isLoginSuccess(this, null)) {
                    // Looks up stored info for room id 1; null sends control to the fallback
                    // branch below.
                    roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(1);
                    intent = new Intent(this ,CallcenterChatActivity.class);
                         // With stored info, the session copies the room's JID, name and id; it
                         // targets the current user id, has empty content, text message type, an
                         // isdispose of "0", zero unread messages and the current time.
                         if (roomBean!=null){
                             t = new ChatSessionBean();
                             t.setRoomJid(roomBean.getCallcenterJID());
                             t.setRoomName(roomBean.getCallcenterName());
                             t.setToUserId(SettingUtil.getInstance().getUserId());
                             t.setRoomID(roomBean.getCallcenterID());
                             t.setContent("");
                             t.setType("msg_type_text");
                             t.setIsdispose("0");
                             t.setChatType("callcenterChat");
                             t.setNotReadCount(0);
                             t.setTime(DateUtils.getCurrTime());
                             intent.putExtra("ChatSessionBean", t);
                             intent.putExtra("CallCenterRoomBean", roomBean);
                             // Every launch passes softinput true; how it is used is decided by
                             // CallcenterChatActivity.
                             intent.putExtra("softinput", true);
                             startActivity(intent);
                         }else{
                             t = new ChatSessionBean();
                             // The fallback JID is a fixed local part joined to the XMPP service
                             // name; the room name is a literal string rather than a resource
                             // lookup, and the room bean extra is still put, holding null.
                             t.setRoomJid("boobuzteam@callcenter." + VersionDef.XMPP_SERVICE_NAME);
                             t.setRoomName("sCallCenterGroup1");
                             t.setToUserId(SettingUtil.getInstance().getUserId());
                             t.setRoomID(1);
                             t.setContent("");
                             t.setType("msg_type_text");
                             t.setIsdispose("0");
                             t.setChatType("callcenterChat");
                             t.setNotReadCount(0);
                             t.setTime(DateUtils.getCurrTime());
                             intent.putExtra("ChatSessionBean", t);
                             intent.putExtra("CallCenterRoomBean", roomBean);
                             intent.putExtra("softinput", true);
                             startActivity(intent);
                         }
            }

                break;
            case 1:
                if (UserLogic.isLoginSuccess(this, null)) {
                    // Same steps as case 0, but with room id 2 and its own fallback JID, name and
                    // id.
                    roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(2);
                    intent = new Intent(this ,CallcenterChatActivity.class);
                    if (roomBean!=null){
                        t = new ChatSessionBean();
                        t.setRoomJid(roomBean.getCallcenterJID());
                        t.setRoomName(roomBean.getCallcenterName());
                        t.setToUserId(SettingUtil.getInstance().getUserId());
                        t.setRoomID(roomBean.getCallcenterID());
                        t.setContent("");
                        t.setType("msg_type_text");
                        t.setIsdispose("0");
                        t.setChatType("callcenterChat");
                        t.setNotReadCount(0);
                        t.setTime(DateUtils.getCurrTime());
                        intent.putExtra("ChatSessionBean", t);
                        intent.putExtra("CallCenterRoomBean", roomBean);
                        intent.putExtra("softinput", true);
                        startActivity(intent);
                    }else{
                        t = new ChatSessionBean();
                        t.setRoomJid("expedia@callcenter." + VersionDef.XMPP_SERVICE_NAME);
                        t.setRoomName("sCallCenterGroup2");
                        t.setToUserId(SettingUtil.getInstance().getUserId());
                        t.setRoomID(2);
                        t.setContent("");
                        t.setType("msg_type_text");
                        t.setIsdispose("0");
                        t.setChatType("callcenterChat");
                        t.setNotReadCount(0);
                        t.setTime(DateUtils.getCurrTime());
                        intent.putExtra("ChatSessionBean", t);
                        intent.putExtra("CallCenterRoomBean", roomBean);
                        intent.putExtra("softinput", true);
                        startActivity(intent);
                    }
                }
                break;
            case 2:
                if (UserLogic.isLoginSuccess(this, null)) {
                    // Same steps again for room id 3, with its own fallback values.
                    roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(3);
                    intent = new Intent(this, CallcenterChatActivity.class);
                    if (roomBean != null) {
                        t = new ChatSessionBean();
                        t.setRoomJid(roomBean.getCallcenterJID());
                        t.setRoomName(roomBean.getCallcenterName());
                        t.setToUserId(SettingUtil.getInstance().getUserId());
                        t.setRoomID(roomBean.getCallcenterID());
                        t.setContent("");
                        t.setType("msg_type_text");
                        t.setIsdispose("0");
                        t.setChatType("callcenterChat");
                        t.setNotReadCount(0);
                        t.setTime(DateUtils.getCurrTime());
                        intent.putExtra("ChatSessionBean", t);
                        intent.putExtra("CallCenterRoomBean", roomBean);
                        intent.putExtra("softinput", true);
                        startActivity(intent);
                    } else {
                        t = new ChatSessionBean();
                        t.setRoomJid("viator@callcenter." + VersionDef.XMPP_SERVICE_NAME);
                        t.setRoomName("sCallCenterGroup3");
                        t.setToUserId(SettingUtil.getInstance().getUserId());
                        t.setRoomID(3);
                        t.setContent("");
                        t.setType("msg_type_text");
                        t.setIsdispose("0");
                        t.setChatType("callcenterChat");
                        t.setNotReadCount(0);
                        t.setTime(DateUtils.getCurrTime());
                        intent.putExtra("ChatSessionBean", t);
                        intent.putExtra("CallCenterRoomBean", roomBean);
                        intent.putExtra("softinput", true);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void callphone(String s) {
        // ACTION_DIAL only opens the dialer with "tel:" plus the number filled in, leaving the
        // user to place the call, so no call permission is used; spaces and parentheses in the
        // number stay as they are in the URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s));
        startActivity(intent);
    }
}
