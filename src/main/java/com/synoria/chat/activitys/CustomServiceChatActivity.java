/*
 * Runs a customer-service chat screen: the activity owns the input bar (text box, expression and
 * emoji panel, "more" function grid, voice record button, send button), and a
 * CustomServiceChatFragment placed in fl_content shows and sends the messages. Input-bar actions
 * become calls on the fragment such as sendMsg, sendVoice, sendImgOrVideo, sendFile and sharePoi.
 * A broadcast receiver and an EventBus subscription feed incoming messages, updated messages,
 * picked images and shared places into the same fragment. Unsent text is restored from SettingUtil
 * when the screen is created and saved again in onPause. The static Bimp picker limits are raised
 * for this chat's gallery picker and put back in onDestroy.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.common.utils.tools.CommonAmazonS3Util;
import com.dravifen.tablebean.CustomerChatBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CustomServiceChatFragment;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.utils.ChatPlayVoiceUtils;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.SwipeBaseFragmentActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomServiceChatActivity extends SwipeBaseFragmentActivity implements View.OnClickListener {
    private Context context = this;
    private TextView title;
    private ImageView groupChatBtn;
    private CustomServiceChatFragment fragment;
    private FragmentManager fragmentManager;
    private EditText edittext;
    private ChatSendMoreView chatsendmoreview;
    private RecordButton recordbutton;
    private ChatExpressionView expressionview;
    private View faceImg;
    private TextView btnSend;
    private ImageView img_more;
    private ImageView img_voice_key;
    private CustomServiceChatReceiver customServiceChatReceiver;
    /**
     * What codes for the handler below; background work posts these so that EditText changes run
     * on the thread that owns the view.
     */
    private final int HANDLER_EDITTEXT = 101;
    private final int HANDLER_EDIT = 102;

    /**
     * This Handler is created while the activity is constructed, so it binds to that thread's
     * looper. HANDLER_EDIT expects msg.obj to be a SpannableString, as built by the expression
     * thread in clicklitener.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDITTEXT:
                    // The cursor is moved to the end of any restored draft before focus is
                    // requested, so typing continues after the existing text.
                    edittext.setSelection(edittext.getText().length());
                    edittext.setFocusable(true);
                    edittext.setFocusableInTouchMode(true);
                    edittext.requestFocus();
                    break;
                case HANDLER_EDIT:
                    edittext.getText().insert(edittext.getSelectionStart(), (SpannableString) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    //respond REQUEST code
    private final int REQUEST_LOCAL_IMG = 301;
    private final int REQUEST_FILE = 302;
    private final int REQUEST_CONTACT = 303;
    private final int REQUEST_CHAT_BACK = 304;
    private final int REQUEST_CHAT_ALL_BACK = 305;
    /**
     * Camera results are only used when the result code is exactly 300; see onActivityResult.
     */
    private final int REQUEST_CAMERA = 306;

    /**
     * When true, initView opens the soft keyboard after a 500 ms delay and then focuses the text
     * box.
     */
    private boolean softinput;
    private CallCenterRoomBean callCenterRoomBean;
    private long backId;

    private ImageView img_back;
    private BitmapUtils xbitUtils;
    private ImageView reply_cancel;
    private TextView reply_to;
    private LinearLayout reply_view;
    private RealTimeLocTopView realTimeLocTopView;
    /**
     * Reused by each "more" grid item to build the intent it launches.
     */
    private Intent intent;
    private LinearLayout et_right_view;
    /**
     * Assigned on a background thread in initReceiver, so the getter returns null until that
     * thread has finished.
     */
    private TransferUtility transferUtility;
    public TransferUtility getTransferUtility(){

        return transferUtility;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the pending notification whose ID is the hash of that fixed key, so opening the
        // chat removes it.
        Tools.cancelNotification("synoria_kefu".hashCode(), SynoriaApplication.getInstance());
        // Runs before setContentView; it registers EventBus and the receiver and starts the S3
        // setup without touching any view.
        initReceiver();

        setContentView(R.layout.activity_custom_service_chat);

        getIntentData();

        // initView needs the layout that setContentView inflated above, because it looks every
        // view up by ID.
        initView();
    }

    private void initReceiver() {


        // The S3 TransferUtility is built off the UI thread; until it is ready, getTransferUtility
        // returns null.
        new Thread(new Runnable() {
            @Override
            public void run() {

                transferUtility = CommonAmazonS3Util.getTransferUtility(SynoriaApplication.getInstance());


            }
        }).start();

        // Paired with unregister in onDestroy; the registration is what lets SharePoiEvent reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        xbitUtils = new BitmapUtils(context);
        customServiceChatReceiver = new CustomServiceChatReceiver();
        // CustomServiceChatReceiver.onReceive dispatches on these action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_insert_custom_service_msg");
        filter.addAction("action_update_custom_service_msg");
        filter.addAction("com.action.recent_emoji_change");
        filter.addAction("single_chat_send_image");
        // Registered through the ChatUtils helper and released in onDestroy.
        ChatUtils.registerInternalReceiver(this, customServiceChatReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(com.login.R.string.sQuestions);
        groupChatBtn = (ImageView) findViewById(com.login.R.id.img_manage_group);
        edittext = (EditText) findViewById(R.id.et_msg);
        // Landscape caps the input at 5 lines, the same value onConfigurationChanged uses for
        // landscape.
        if (Tools.isLandscape(this)){
            edittext.setMaxLines(5);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        chatsendmoreview.initData(3);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout)findViewById(R.id.et_rigth_view);

        // Show the unsent message in edittext
        String csDraft = SettingUtil.getInstance().getCSDraft();
        // The TextWatcher is only added later in clicklitener, so setText here does not trigger
        // it. The send layout (send button shown, more and voice hidden, vertical right column)
        // therefore has to be set by hand here.
        if (!TextUtils.isEmpty(csDraft)){
            edittext.setText(csDraft);
            img_more.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
            img_voice_key.setVisibility(View.GONE);
            et_right_view.setOrientation(LinearLayout.VERTICAL);
        }
        // Must run before clicklitener, which installs listeners on the fragment object created
        // here.
        initDate();
        clicklitener();
        // The Timer runs its task off the UI thread. It toggles the keyboard, leaves the focus
        // change to the handler, and cancels itself after this one run.
        if (softinput) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    handler.sendEmptyMessage(HANDLER_EDITTEXT);
                    timer.cancel();
                }
            }, 500);
        }

    }

    private void initDate() {
        fragmentManager = getSupportFragmentManager();
        // The fragment is given an empty argument bundle.
        fragment = new CustomServiceChatFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // Add the fragment to the fl_content container
        fragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    private void clicklitener() {
        groupChatBtn.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        // Image expressions
        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {

            @Override
            public void expItemClick(final int id, final String exp) {
                // Delete key of the expression panel (id 0 with "delete"). Only text before the
                // cursor is inspected, so tempStr's length equals selectionStart, and the
                // selectionStart > 0 guard keeps charAt(len - 1) in range. For example, with the
                // cursor at 5 and a last character that isEmojiCharacter rejects, the range 3..5
                // is removed. Otherwise only 4..5 is removed.
                if (id==0&&exp.equals("delete")) {
                    int selectionStart = edittext.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = edittext.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!NewExpressionUtil.isEmojiCharacter(codePoint)) {
                                // If it is an emoji, delete at least two positions per click
                                edittext.getEditableText().delete(len - 2, selectionStart);
                            } else {
                                edittext.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    // Build the scaled expression span off the UI thread, then insert it via the handler
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            // The id passed by the panel is used as a drawable resource ID.
                            bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix() ;
                            matrix.postScale(0.58f,0.58f); // Width and height scale factors
                            // createBitmap with the matrix returns a scaled copy; for example, a
                            // 100x100 drawable becomes 58x58. The final true enables filtering
                            // while scaling.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
                            ImageSpan imageSpan = new ImageSpan(context, bitmap);

                            // The span covers the whole exp string, so the editor keeps exp as its
                            // text and shows the image over it; getText().toString() and sendMsg
                            // see the exp text.
                            SpannableString spannableString = new SpannableString(exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The span is handed to the handler instead of being inserted here,
                            // because the EditText may only be changed on the UI thread.
                            handler.sendMessage(handler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        // Emoji
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {

            @Override
            public void emojiItemClick(String exp) {
                // Same delete handling as the expression panel. Any other emoji string is inserted
                // at the cursor directly, since no bitmap work is needed.
                if (exp.equals("delete")) {
                    int selectionStart = edittext.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = edittext.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len - 1);
                            if (!NewExpressionUtil.isEmojiCharacter(codePoint)) {
                                // If it is an emoji, delete at least two positions per click
                                edittext.getEditableText().delete(len - 2, selectionStart);
                            } else {
                                edittext.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            }
                        }
                    }
                } else {
                    edittext.getText().insert(edittext.getSelectionStart(), exp);
                }
            }
        });

        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole current text rather than the changed part: empty text restores
                // the idle layout (more and voice shown, horizontal row). Any other text switches
                // to the send layout.
                if ( "".equals(edittext.getText().toString()) ) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    // Only switch to the send button when the voice record button is not shown
                    if (recordbutton.getVisibility() != View.VISIBLE) {
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Touching the input closes both panels. Returning false lets the EditText still handle
        // the touch, so the cursor moves and the keyboard can open.
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if (expressionview.isShown()) {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                return false;
            }
        });

        recordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, final long time) {
                // Only a non-null recording path is sent, together with its duration.
                if (audioPath != null){
                    fragment.sendVoice(audioPath, time);
                }
            }
        });

        expressionview.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(final String msg) {
                // A GIF item is sent straight away as a message and never enters the text box.
                fragment.sendMsg(msg);
            }
        });

        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

            @Override
            public void onClickMoreFuctionItemListener(int position) {
                // Grid items are matched by their label string resource ID, not by index. The App
                // and Contact items only close the input panels.
                if ( position == com.login.R.string.sApp){
                    hideInputView();
                }else if ( position == com.login.R.string.sContact){
                    hideInputView();
                } else if(position == com.login.R.string.sFromGallery) {
                    intent = new Intent(context, LocalImageListActivity.class);
                    // Raises the picker limits to 13 items in total, at most 3 videos and 10
                    // photos. onDestroy restores 4/3/10, and the back results reset the total to
                    // 4. The picked items come back in Bimp.tempSelectBitmap.
                    Bimp.CAN_ADD_MAX_COUNT = 13;
                    Bimp.MAX_VIDEO_COUNT = 3;
                    Bimp.MAX_PHOTO_COUNT = 10;
                    intent.putExtra("sendType", "chat");
                    intent.putExtra("type", 4);
                    startActivityForResult(intent, REQUEST_LOCAL_IMG);
                    hideInputView();
                } else if(position == com.login.R.string.sChatSendCamera) {
                    // The camera is only opened when the CAMERA permission is granted; otherwise a
                    // toast is shown. The panels are closed in both cases.
                    if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                        intent = new Intent(context, CameraActivity.class);
                        intent.putExtra("sendType", "chat");
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        Tools.showToast(com.login.R.string.sCameraForbidTip);
                    }
                    hideInputView();
                }else if(position == com.login.R.string.sChatVoiceCall){
                    // Voice and video calls only show the "not supported by call center" toast.
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    hideInputView();
                }else if(position == com.login.R.string.sChatVideoCall){
                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    hideInputView();
                }else if(position == com.login.R.string.sShareLocation){
                }else if(position == com.login.R.string.sPlace){
                    // The static chat state is set before SearchActivity starts. That activity is
                    // started without a result code, so the chosen place comes back as a
                    // SharePoiEvent, and onEventMainThread resets currState to 0.
                    SynoriaApplication.chatType = 2;
                    SynoriaApplication.currState = 7;
                    intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("isShowMapSelectedBtn", true);
                    startActivity(intent);
                    hideInputView();
                }else if(position == com.login.R.string.sFile){
                    // Opens a system content chooser limited to openable items; the returned URI
                    // is turned into a file path in onActivityResult.
                    intent=new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_FILE);
                    hideInputView();
                }
            }
        });

        //HideInputViewClick
        fragment.setHideInputViewClickListener(new CustomServiceChatFragment.HideInputViewClickListener() {
            @Override
            public void hideInputViewClick() {
                hideInputView();
            }
        });


        //Long click
        fragment.setOnLongClickListener(new CustomServiceChatFragment.OnLongClickListener() {
            @Override
            public void onLongClick() {
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; every other result is routed by request code.
        if (resultCode == RESULT_CANCELED) {
        } else {
            List<ImageItem> list;
            switch (requestCode) {
                case REQUEST_LOCAL_IMG:
                    // list refers to the same shared list that is cleared just after the call. The
                    // fragment therefore has to read or copy the items during sendImgOrVideo.
                    list = Bimp.tempSelectBitmap;
                    fragment.sendImgOrVideo(list);
                    Bimp.tempSelectBitmap.clear();
                    break;
                case REQUEST_FILE:
                    // UriUtils resolves the chooser's content URI to an absolute path before it is
                    // passed to the fragment.
                    String filePath = UriUtils.getImageAbsolutePath((Activity) context, data.getData());
                    fragment.sendFile(filePath);
                    break;
                case REQUEST_CHAT_BACK:
                    // Both back codes put the picker's total limit back to 4 and drop any pending
                    // selection.
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                case REQUEST_CHAT_ALL_BACK:
                    Bimp.CAN_ADD_MAX_COUNT = 4;
                    Bimp.tempSelectBitmap.clear();
                    break;
                case REQUEST_CAMERA:
                    // The camera screen signals a capture with result code 300; the captured items
                    // are read from the same shared Bimp list.
                    if (resultCode == 300) {
                        list = Bimp.tempSelectBitmap;
                        fragment.sendImgOrVideo(list);
                        Bimp.tempSelectBitmap.clear();
                    }
                    break;
            }
        }
    }

    /**
     * Closes whichever panel is open, clears its toggle's selected state and hides the keyboard.
     * It is called by the grid items and by the fragment's hide request.
     */
    public void hideInputView(){
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(edittext, context);
    }
    private void getIntentData() {
        getIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop the voice that is playing
        ChatPlayVoiceUtils.stopCurrentPlayVoice();

        //Save the unsent message
        String draft = edittext.getText().toString().trim();
        // The text is trimmed before saving, so a draft of only whitespace is stored empty, and
        // initView treats it as no draft. toString drops the image spans, so expressions come back
        // as their text codes.
        SettingUtil.getInstance().setCSDraft(draft);
    }

    @Subscribe
    public void onEventMainThread(SharePoiEvent event){
        // Only type 2 events are forwarded to the fragment, but currState is reset to 0 for every
        // event received.
        if ( event.type == 2 ) { //receive events sent from the search page
            fragment.sharePoi(event.content);
        }
        SynoriaApplication.currState = 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and nulling of the receiver keep it from being unregistered twice.
        EventBus.getDefault().unregister(this);
        if (customServiceChatReceiver != null){
            unregisterReceiver(customServiceChatReceiver);
            customServiceChatReceiver = null;
        }
        // These Bimp fields are static, so without this reset they would keep the 13/3/10 values
        // set for this chat's gallery picker.
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.MAX_VIDEO_COUNT = 3;
        Bimp.MAX_PHOTO_COUNT = 10;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // The text is sent untrimmed. Clearing it afterwards fires the TextWatcher, which
                // switches back to the idle layout.
                String msg = edittext.getText().toString();
                fragment.sendMsg(msg);
                edittext.setText("");
                break;
            case R.id.img_exp:
                // The two panels are mutually exclusive. Opening the expression panel hides the
                // keyboard first and makes the panel visible 50 ms later. Closing it reopens the
                // keyboard after the same delay.
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionview.setVisibility(View.VISIBLE);
						}
					}, 50);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                } else {
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    Tools.showSoftInput(context, edittext, 50);
                }
                break;
            case R.id.img_more:
                // Opening the grid also leaves voice mode: the text box and face icon come back,
                // and the record button is hidden.
                if (chatsendmoreview.getVisibility() == View.GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(edittext, context);
                    new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								chatsendmoreview.setVisibility(View.VISIBLE);
							}
						}, 50);
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    faceImg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    edittext.setVisibility(View.VISIBLE);
                } else {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(View.GONE);
                }

                break;
            case R.id.img_voice_key:
                // Entering voice mode hides the text box, the face icon and both panels. The icon
                // becomes a keyboard picture chosen by DateUtils.isDayNight.
                if (recordbutton.getVisibility() == View.GONE) {
                    edittext.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(edittext, context);
                    if ( DateUtils.isDayNight() ) {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                    }
                } else {
                    // Visibility changes do not fire the TextWatcher, so the send or idle layout
                    // is recomputed here from the current text when the text box returns.
                    if (edittext.getVisibility() == View.GONE) {
                        edittext.setVisibility(View.VISIBLE);
                        recordbutton.setVisibility(View.GONE);
                        faceImg.setVisibility(View.VISIBLE);
                        img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                        String body = edittext.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            et_right_view.setOrientation(LinearLayout.VERTICAL);
                            img_more.setVisibility(View.GONE);
                            btnSend.setVisibility(View.VISIBLE);
                            img_voice_key.setVisibility(View.GONE);
                        } else {
                            et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                            img_more.setVisibility(View.VISIBLE);
                            img_voice_key.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Landscape uses 8 grid columns and 5 input lines; portrait uses 5 columns and 14 lines. The
     * expression view is told the new orientation before the superclass call.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (Tools.isLandscape(this)){
            edittext.setMaxLines(5);
            chatsendmoreview.setNumColumns(8);
        }else {
            chatsendmoreview.setNumColumns(5);
            edittext.setMaxLines(14);
        }
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An inner receiver, so it can reach the activity's fragment. The insert and update actions
     * cast the "msg" extra to CustomerChatBean.
     */
    public class CustomServiceChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_insert_custom_service_msg")) {

                CustomerChatBean customerChatBean = (CustomerChatBean) intent.getSerializableExtra("msg");
                fragment.insertMsg(customerChatBean);

            } else if (action.equals("action_update_custom_service_msg")) {
                CustomerChatBean customerChatBean = (CustomerChatBean) intent.getSerializableExtra("msg");
                fragment.updateMsg(customerChatBean);
            }else if (action.equals("single_chat_send_image")){
                // The image action is only handled when the receiving context is this activity.
                // Each item goes to sendVideo or sendImg according to isVideo, and both calls are
                // guarded against a null fragment.
                if (context instanceof CustomServiceChatActivity){
                    ImageItem imageItem = (ImageItem) intent.getSerializableExtra("imageItem");
                    if (imageItem.isVideo()){
                        if (fragment != null) {
                            fragment.sendVideo(imageItem);
                        }
                    }else {
                        if (fragment != null) {
                            fragment.sendImg(imageItem);
                        }
                    }
                }
            }
        }
    }
}
