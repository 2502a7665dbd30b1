/*
 * Runs the chat composer bar: a text field that swaps with a hold-to-record button, an expression
 * panel, a more-functions panel and a reply bar. Typing, button taps and touches on the field keep
 * the send button, more button, voice key and both panels in step, and opening one panel closes
 * the other. Text, voice, GIF and share messages go out through BaseChatMsgBeanUtil using the rid
 * and ctype stored by setCurrChatObjInfo, so that call must come before anything is sent. Pickers
 * and the camera start for result on the hosting Activity, and image expressions are built on a
 * worker thread and returned through mHandler for insertion.
 */
package com.synoria.chat.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.chat.activitys.CameraActivity;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.map.SearchActivity;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.HotelFilterMsgActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.ChatCallDialog;
import com.synoria.worldlist.R;

import java.util.List;

public class ChatInputView extends LinearLayout implements View.OnClickListener {
    /**
     * What codes for mHandler: HANDLER_EDIT carries a ready SpannableString to insert at the
     * cursor, and HANDLER_EDITTEXT moves the cursor to the end and focuses the field.
     */
    private final static int HANDLER_EDIT = 101;
    private final int HANDLER_EDITTEXT = 102;
    /**
     * Y position of the last ACTION_DOWN on the text field, kept so that a later ACTION_MOVE can
     * measure how far the finger has slid down.
     */
    private float downY;
    private ImageView img_voice_key;
    public LinearLayout llInputLayout;
    private LinearLayout et_right_view;
    private EditText inputEt;
    private RecordButton recordBtn;
    private TextView btnSend;
    private View faceImg;
    private ChatSendMoreView chatsendmoreview;
    private ChatExpressionView chatExpressionView;
    public LinearLayout reply_view;
    private TextView reply_to;
    private ImageView reply_cancel;
    /**
     * Reply state, cleared to an empty name, zero ids and false by resetReplyData when the reply
     * bar is cancelled.
     */
    protected String replyNickName_ = "";
    protected long replyUserId_;
    protected boolean isReplyMsg_;
    protected int byReplyId_;
    private ImageView img_more;
    boolean isFromNavi;

    private Context mContext;
    /**
     * Shared holder for the Intent of the most recent launch from the more panel; the camera path
     * uses its own local Intent instead.
     */
    private Intent intent;

    /**
     * Request codes passed to startActivityForResult. The results are delivered to the hosting
     * Activity's onActivityResult, so that Activity has to match these same numbers.
     */
    private static final int KITKAT_LESS = 301;
    private static final int REQUEST_CODE_CAMERA = 305;
    private static final int REQUEST_CODE_FILE = 307;
    private static final int REQUEST_CODE_CONTACT = 308;
    private static final int REQUEST_HOTEL_FILTER = 310;
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view. That lets
     * the worker thread in the expression listener hand its span back so the EditText is only
     * edited on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT:
                    // Inserts at the selection start, so the expression lands at the cursor
                    // instead of being appended at the end.
                    inputEt.getText().insert(inputEt.getSelectionStart(), (SpannableString) msg.obj);
                    break;
                case HANDLER_EDITTEXT:
                    // Putting the cursor at the end and making the field focusable in touch mode
                    // must come before requestFocus, otherwise the focus request can be refused.
                    inputEt.setSelection(inputEt.getText().length());
                    inputEt.setFocusable(true);
                    inputEt.setFocusableInTouchMode(true);
                    inputEt.requestFocus();
                    break;
                default:
                    break;
            }
        }

    };

    public ChatInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChatInputView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with a null root, so the layout's own root parameters are not applied. The tree
        // is attached at the end with addView, after every child is looked up and wired.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_input_layout, null);
        llInputLayout = (LinearLayout) view.findViewById(R.id.ll_input);
        img_voice_key = (ImageView) view.findViewById(R.id.img_voice_key);
        inputEt = (EditText) view.findViewById(R.id.et_msg);
        recordBtn = (RecordButton) view.findViewById(R.id.recordbutton);
        recordBtn.setIsFromNavi(isFromNavi);
        et_right_view = (LinearLayout) view.findViewById(R.id.et_rigth_view);
        faceImg = view.findViewById(R.id.img_exp);
        img_more = (ImageView) view.findViewById(R.id.img_more);
        btnSend = (TextView) view.findViewById(R.id.btnSend);
        chatsendmoreview = (ChatSendMoreView) view.findViewById(R.id.chatsendmoreview);
        chatExpressionView = (ChatExpressionView) view.findViewById(R.id.expressionview);

        reply_view = (LinearLayout) view.findViewById(R.id.reply_view);
        reply_to = (TextView) view.findViewById(R.id.reply_to);
        reply_cancel = (ImageView) view.findViewById(R.id.reply_cancel);
        if (isFromNavi) {
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
            inputEt.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            faceImg.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = llInputLayout.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the input row grows with its content.
        params.height = -2;
        llInputLayout.setLayoutParams(params);
        iniClickListener();
        addView(view);
    }

    private long rid;
    private int ctype;

    /**
     * Every send call in this class reads these two values; until this is called, both are zero.
     */
    public void setCurrChatObjInfo(long rid, int ctype) {
        this.rid = rid;
        this.ctype = ctype;
    }

    /**
     * Registers the same listener on both panels' observers, so the caller hears of layout changes
     * in either one and can read the heights through getExpressionViewHeight and
     * getSendMoreViewHeight.
     */
    public void setTreeObserverListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        vto = chatExpressionView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void iniClickListener() {
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);
        chatExpressionView.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {
            @Override
            public void expItemClick(int id, String expName) {
                // An id of 0 with the name "delete" is the panel's backspace key; any other item
                // is an image expression whose id is a drawable resource.
                if (id == 0 && expName.equals("delete")) {
                    int selection = inputEt.getSelectionStart();
                    // The selection > 0 check keeps charAt(iConLength - 1) in range; at cursor 0
                    // nothing is removed.
                    if (selection > 0) {
                        String text = inputEt.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String subStr = text.substring(0, selection);
                            int iConLength = subStr.length();
                            char lastChar = subStr.charAt(iConLength - 1);
                            boolean bEmoji = NewExpressionUtil.isEmojiCharacter(lastChar);
                            // Unless NewExpressionUtil reports the last character as an emoji, two
                            // characters go. With the cursor at 6 that is the range 4..6; for an
                            // emoji it is 5..6.
                            if (!bEmoji) {
                                // Math.max keeps the start at zero when the cursor sits at 1, so
                                // the range becomes 0..1 instead of -1..1.
                                inputEt.getEditableText().delete(Math.max(0, subStr.length() - 2), selection);
                            } else {
                                inputEt.getEditableText().delete(subStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Decoding and scaling run off the UI thread. Only the finished span
                            // crosses back, through mHandler.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales both sides by 0.58 with filtering, so a 100x100 drawable
                            // becomes 58x58 before it is wrapped in the span.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
                            String str = expName;
                            SpannableString spannableString = new SpannableString(str);
                            // The span covers the whole expName text, so the field holds expName
                            // as plain characters while showing the image in their place.
                            spannableString.setSpan(imageSpan, 0, str.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        chatExpressionView.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emojiName) {
                // Backspace works the same way as in the expression listener above. Any other
                // emoji name is inserted as plain text at the cursor with no span.
                if (emojiName.equals("delete")) {
                    int selection = inputEt.getSelectionStart();
                    if (selection > 0) {
                        String text = inputEt.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String subStr = text.substring(0, selection);
                            int iConLength = subStr.length();
                            char lastChar = subStr.charAt(iConLength - 1);
                            boolean bEmoji = NewExpressionUtil.isEmojiCharacter(lastChar);
                            if (!bEmoji) {
                                inputEt.getEditableText().delete(Math.max(0, subStr.length() - 2), selection);
                            } else {
                                inputEt.getEditableText().delete(subStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    inputEt.getText().insert(inputEt.getSelectionStart(), emojiName);
                }
            }
        });
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field brings back the more button and voice key in a horizontal row.
                // Non-empty text shows the send button in a vertical column, but only while the
                // record button is hidden; in voice mode the buttons stay as they are.
                if ("".equals(inputEt.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else if (recordBtn.getVisibility() != VISIBLE) {
                    img_more.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(GONE);
                    et_right_view.setOrientation(LinearLayout.VERTICAL);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field closes both panels, so the keyboard and a panel do not
                // compete for the space below.
                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(GONE);
                    img_more.setSelected(false);
                }
                if (chatExpressionView.isShown()) {
                    chatExpressionView.setVisibility(GONE);
                    faceImg.setSelected(false);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // A downward slide of more than 5 dp, measured from the ACTION_DOWN point,
                        // hides the keyboard. For example, at 3x density that is 15 px.
                        if (y - downY > Tools.dp2Px(mContext, 5)) {
                            Tools.hideKeyBoard(inputEt, mContext);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false leaves the event to the EditText, so cursor placement and focus
                // still work normally.
                return false;
            }
        });
        recordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long idTime) {
                // A null path means no recording was produced, and nothing is sent.
                if (audioPath != null)
                    BaseChatMsgBeanUtil.getInstance().sendMsgVoice(rid, ctype, 0, audioPath, idTime);
            }
        });
        chatExpressionView.setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
            @Override
            public void gifItemClick(String path) {
                // The GIF is sent as a text message whose body is the path.
                BaseChatMsgBeanUtil.getInstance().sendMsgText(rid, ctype, path, 0);
            }
        });
        chatsendmoreview.setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {

            @Override
            public void onClickMoreFuctionItemListener(int id) {
                // Each branch below matches the string resource id of the tapped item. Most
                // branches close the panels and the keyboard through hideMoreView once their
                // action has started.
                if (id == com.login.R.string.sList) {
                    intent = new Intent(mContext, HotelFilterMsgActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_HOTEL_FILTER);
                    hideMoreView();
                } else if (id == com.login.R.string.sApp) {
                    BaseChatMsgBeanUtil.getInstance().sendShareAppMsg(rid, ctype, "Boobuz_Map", 0);
                    hideMoreView();
                } else if (id == com.login.R.string.sContact) {
                    intent = new Intent(mContext, CreateGroupActivity.class);
                    intent.putExtra("bShareBoobuz", true);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_CONTACT);
                    hideMoreView();
                } else if (id == com.login.R.string.sFromGallery) {
                    intent = new Intent(mContext, LocalImageListActivity.class);
                    if (!VersionDef.RELEASE_VERSION) {
                        intent.putExtra("type", 3);
                    }
                    // The Bimp limits are static and shared with the gallery screen, so they have
                    // to be set before it starts. ctype 3 allows 13 items (3 videos, 10 photos);
                    // every other ctype allows 25 (5 videos, 20 photos).
                    if (ctype == 3){
                        Bimp.CAN_ADD_MAX_COUNT = 13;
                        Bimp.MAX_VIDEO_COUNT=3;
                        Bimp.MAX_PHOTO_COUNT=10;
                    }else {
                        Bimp.CAN_ADD_MAX_COUNT = 25;
                        Bimp.MAX_VIDEO_COUNT=5;
                        Bimp.MAX_PHOTO_COUNT=20;
                    }
                    intent.putExtra("sendType", "chat");
                    intent.putExtra("type", 4);
                    ((Activity) mContext).startActivityForResult(intent, KITKAT_LESS);
                    hideMoreView();
                } else if (id == com.login.R.string.sChatSendCamera) {
                    ((BaseFragmentActivity) mContext).requestPermissionWithReason(
                            "", new PermissionCallback() {
                                @Override
                                public void onPermissionResult(boolean allPermissionGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
                                    if (allPermissionGranted) {
                                        ((BaseFragmentActivity) mContext).requestPermissionWithReason(
                                                "", new PermissionCallback() {
                                                    @Override
                                                    public void onPermissionResult(boolean allPermissionGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
                                                        if (allPermissionGranted) {
                                                            Intent intent = new Intent(mContext, CameraActivity.class);
                                                            intent.putExtra("sendType", "chat");
                                                            intent.putExtra("type", 1);
                                                            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                                        } else if(grantedPermissions != null && grantedPermissions.size()>0) {
                                                            PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) mContext);
                                                        }
                                                    }
                                                }, Manifest.permission.RECORD_AUDIO);
                                    } else {
                                        if(grantedPermissions != null && grantedPermissions.size()>0) {
                                            PermissionDialogUtil.CameraPermissionTipDialog((Activity) mContext);
                                        }
                                    }
                                }
                            }, Manifest.permission.CAMERA);
                    hideMoreView();
                } else if (id == com.login.R.string.sChatVoiceCall) {
                    // Only ctype 3 and ctype 2 get a toast here; this branch does nothing else
                    // before closing the panels.
                    if (ctype == 3) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    } else if (ctype == 2) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    }
                    hideMoreView();
                } else if (id == com.login.R.string.sChatVideoCall) {
                    if (ctype == 3) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    } else if (ctype == 2) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByGroup);
                    }
                    hideMoreView();
                } else if (id == com.login.R.string.sShareLocation) {

                    if (ctype == 3) {
                        Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                    } else {
                        // A non-zero realTimeLocId blocks starting a second location share; a
                        // toast is shown instead.
                        if (SynoriaApplication.realTimeLocId != 0) {
                            Tools.showToast(com.login.R.string.sMultiShareLocationTip);
                        } else {
                            if (!ActivityUtils.isExitNavActivity()) {

                                // The start message is sent only for ctype 1 or 2.
                                if (ctype == 2 || ctype == 1)
                                    BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(mContext, isFromNavi,
                                            rid, ctype, "real_time_location_start", null);
                                else if (ctype == 3) {
                                    Tools.showToast(com.login.R.string.sFunctionNotSupportByCallcenter);
                                }
                            } else {
                                Toast.makeText(mContext, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    hideMoreView();
                } else if (id == com.login.R.string.sPlace) {
                    if (!ActivityUtils.isExitNavActivity()) {
                        // The global state is set to 7 before SearchActivity starts, and rid and
                        // ctype are passed as strings. When the navigation activity exists, only
                        // the tip toast is shown and the panels stay open.
                        SynoriaApplication.currState = 7;
                        intent = new Intent(mContext, SearchActivity.class);
                        intent.putExtra("isShowMapSelectedBtn", true);
                        intent.putExtra("rid", rid + "");
                        intent.putExtra("ctype", ctype + "");
                        mContext.startActivity(intent);
                        hideMoreView();
                    } else {
                        Toast.makeText(mContext, com.login.R.string.sNaviUnableFunctionTip, Toast.LENGTH_SHORT).show();
                    }

                } else if (id == com.login.R.string.sFile) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_FILE);
                    hideMoreView();
                }

            }
        });
    }

    /**
     * Closes whichever panels are showing, clears their toggle selection, and always hides the
     * keyboard.
     */
    public void hideMoreView() {
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(GONE);
            img_more.setSelected(false);
        }
        if (chatExpressionView.isShown()) {
            chatExpressionView.setVisibility(GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(inputEt, mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                String content = inputEt.getText().toString();
                // Sends the whole field text and then clears it; the text watcher then swaps the
                // send button back for the more button and voice key.
                BaseChatMsgBeanUtil.getInstance().sendMsgText(rid, ctype, content, 0);
                inputEt.setText("");
                break;
            case R.id.call://通话
                final ChatCallDialog chatCallDialog = new ChatCallDialog(mContext);
                chatCallDialog.show();
                chatCallDialog.setOnDialogClickListener(new ChatCallDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(int id) {
                        // Both choices in the call dialog only dismiss it.
                        if (id == R.id.video_call) {
                            try {
                                chatCallDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                chatCallDialog.dismiss();
                            }
                        } else if (id == R.id.voice_call) {
                            try {
                                chatCallDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                chatCallDialog.dismiss();
                            }
                        }
                    }
                });
                break;
            case R.id.img_exp:
                if (chatExpressionView.getVisibility() == GONE) {
                    faceImg.setSelected(true);
                    // The keyboard is hidden first and the panel is shown 50 ms later, so the
                    // keyboard has begun to close before the panel takes the space.
                    Tools.hideKeyBoard(inputEt, mContext);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatExpressionView.setVisibility(VISIBLE);
                        }
                    }, 50);
                    chatsendmoreview.setVisibility(GONE);
                    img_more.setSelected(false);
                } else {
                    faceImg.setSelected(false);
                    chatExpressionView.setVisibility(GONE);
                }
                break;
            case R.id.img_more:
                // Opening the more panel also returns the bar to text mode: the field and
                // expression button show and the record button hides.
                inputEt.clearFocus();
                if (chatsendmoreview.getVisibility() == GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(inputEt, mContext);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatsendmoreview.setVisibility(VISIBLE);
                        }
                    }, 50);
                    chatExpressionView.setVisibility(GONE);
                    faceImg.setSelected(false);
                    faceImg.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(GONE);
                    inputEt.setVisibility(VISIBLE);
                } else {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(GONE);
                }
                break;
            case R.id.img_voice_key:
                // Switching to voice mode waits for RECORD_AUDIO. On grant, the field, expression
                // button and both panels hide, and the key icon follows DateUtils.isDayNight. On
                // refusal, a tip dialog appears only when the denied list is non-empty.
                if (recordBtn.getVisibility() == GONE) {/////click  mic for starting voice input
                    ((BaseFragmentActivity) mContext).requestPermissionWithReason(
                            "", new PermissionCallback() {
                                @Override
                                public void onPermissionResult(boolean allPermissionGranted, List<String> grantedPermissions, List<String> deniedPermissions, int requestCode) {
                                    if (allPermissionGranted) {
                                        inputEt.setVisibility(GONE);
                                        faceImg.setVisibility(View.GONE);
                                        chatExpressionView.setVisibility(GONE);
                                        recordBtn.setVisibility(VISIBLE);
                                        chatsendmoreview.setVisibility(GONE);
                                        faceImg.setSelected(false);
                                        img_more.setSelected(false);
                                        Tools.hideKeyBoard(inputEt, mContext);
                                        if (DateUtils.isDayNight()) {
                                            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                                        } else {
                                            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                                        }
                                    } else {
                                        if(deniedPermissions != null && deniedPermissions.size()>0) {
                                            PermissionDialogUtil.MicrophonePermissionTipDialog((Activity) mContext);
                                        }
                                    }
                                }
                            }, Manifest.permission.RECORD_AUDIO);
                } else if (inputEt.getVisibility() == GONE) {//click key board for starting text input

                    inputEt.setVisibility(VISIBLE);
                    recordBtn.setVisibility(GONE);
                    faceImg.setVisibility(View.VISIBLE);
                    img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                    // Restores the same button layout the text watcher uses, because text typed
                    // before entering voice mode is still in the field.
                    if (!TextUtils.isEmpty(inputEt.getText().toString())) {
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(GONE);
                    } else {
                        et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                        img_more.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(VISIBLE);
                        btnSend.setVisibility(View.GONE);
                    }

                }
                break;
            case R.id.reply_cancel:
                // Hides the reply bar, clears its label, then drops the stored reply target so the
                // next message is not sent as a reply.
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                resetReplyData();
                break;

        }
    }

    /**
     * isShown is true only when the panel and all its ancestors are visible and attached to a
     * window.
     */
    public boolean isChatExpressionViewShow() {
        return chatExpressionView.isShown();
    }

    /**
     * The height is zero until the panel has been laid out at least once.
     */
    public int getExpressionViewHeight() {
        return chatExpressionView.getHeight();
    }

    public boolean isChatsendmoreviewShow() {
        return chatsendmoreview.isShown();
    }

    public int getSendMoreViewHeight() {
        return chatsendmoreview.getHeight();
    }

    public void setInputExHeight(int newHeight) {
        // setHeight fixes the field to this exact pixel height.
        inputEt.setHeight(newHeight);
    }

    public void resetReplyData() {
        replyNickName_ = "";
        replyUserId_ = 0;
        isReplyMsg_ = false;
        byReplyId_ = 0;
    }

    private final static int BIGGER = 1;
    private final static int SMALLER = 2;

}
