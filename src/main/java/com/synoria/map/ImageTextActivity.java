/*
 * Composes and submits a user post (a review, a reply, a snapshot or a moment) with text, selected
 * images and videos, a voice clip, emoji, a rating and an optional place. onCreate builds the
 * views and reads the intent into style, poiType and target ids, then initData turns style into
 * the title, hint and static Bimp limits. The send button checks the fields each style needs and
 * asks Tools.sendRule to run its rules; on success send routes by style to sendRecommendation or
 * sendSnapAndPhoto, which store a record and send or queue it. Selected media sit in the static
 * Bimp.tempSelectBitmap list, shared with the picker and preview screens.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.ImgRecordView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.SendReviewOperDb;
import com.synoria.db.SendServiceOperDB;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.KeyboardLayout;
import com.login.R;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Serves as its own click, grid-item and touch listener: onClick dispatches on the view id,
 * onItemClick on the grid position, and onTouch acts only for text_edit.
 */
public class ImageTextActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    private GridView gridView;
    private ImgGridViewAdapter mGridAdapter;
    private EditText themeEdit;
    private EditText textEdit;

    private View rankLayout;
    /**
     * Starts at 5 stars and follows the rating bar; the listener casts the float rating down to an
     * int, so 3.5 becomes 3, and a rating of 0 resets the bar to 1 star.
     */
    private int nRank = 5;
    private RatingBar mRatingBar;
    /**
     * Review category written into SendReviewBean: initData gives a default per style (1, 2, 3 or
     * 4), and sendRecommendation replaces it for trip, product, poiType 171, 903 and 902, online
     * POI and trip-share targets.
     */
    private int type;

    /**
     * Decides the snapshot type in sendSnapAndPhoto: true gives 201, and styles 9 and 10 set it to
     * false, which gives 202.
     */
    private boolean bPhoto = true;
    private ScrollView scrollView;
    private final int HEIGHT_THREADHOLD = 30;
    KeyboardLayout.KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayout.KeyboardLayoutListener() {
        @Override
        public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
            Debuglog.i("onKeyboardStateChanged","isActive:"+isActive+" keyboardHeight:="+keyboardHeight);
            // When the keyboard opens, the emoji panel is hidden and rl_exp_control gets a bottom
            // margin equal to the keyboard height, so the toggle bar sits above the keyboard. When
            // it closes, the margin takes the reported height again, and the scroll container is
            // hidden only if the emoji panel is not also showing.
            if (isActive){
                disableTouchScrollView.setVisibility(View.VISIBLE);
                momentExpressionView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
                params.bottomMargin = keyboardHeight;
                rl_exp_control.setLayoutParams(params);
            }else{
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
                params.bottomMargin = keyboardHeight;
                rl_exp_control.setLayoutParams(params);
                if (!momentExpressionView.isShown()){
                    disableTouchScrollView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Emoji images are decoded on a worker thread and sent here as a HANDLER_EDIT message; this
     * handler is created while the activity is built, so it runs on the main thread, where the
     * EditText may be changed.
     */
    private final int HANDLER_EDIT = 101;
    private Handler editHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_EDIT) {
                SpannableString spannableString = (SpannableString)msg.obj;
                // Inserts at the selection start, so text that is selected stays in place and the
                // span goes in front of it.
                textEdit.getText().insert(textEdit.getSelectionStart(), spannableString);
            }
        }
    };
    private RelativeLayout re_play_voice;
    private ImageView img;
    private ImageView img_delete_voice;
    /**
     * A non-empty value means a voice clip is attached: it skips the title, content and photo
     * checks in onClick, and sendRecommendation stores it as expand1; img_delete_voice sets it
     * back to null.
     */
    private String audioPaths;
    private TextView timer;
    /**
     * Stored as the recorder reports it; both the timer label and setExpand6 divide it by 1000, so
     * 4500 shows as 4'' and is sent as 4.
     */
    private long times;

    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * Set per style when the send button is pressed: bLogin, bUserPhoto and bAgree go to
     * Tools.sendRule, while bTitle, bContent and bHavePhoto decide which fields must be filled
     * when no voice clip is attached.
     */
    private boolean  bUserPhoto,bLogin,bAgree, bTitle,bContent, bHavePhoto;
    /**
     * Filled by the GET_ADDRESS message (style 9), by a SelectPosBean event from the place search,
     * or, if still null when a snapshot is sent, by the car position.
     */
    private SelectPosBean selectPosBean;//地图上选择的点
    private MPoint mPoint;//当前位置的点
    /**
     * poiType 171 sets isBoobuz, 904 sets isTripShare, and 903 or 174 force style 23, or 24 for a
     * reply; style then picks the title, the limits, the required fields and the send path.
     */
    private int poiType, style;//口碑类型

    private Context mContext;
    private long nPoiId;
    boolean bProduct;
    long productId;
    /**
     * Stays -1 unless the intent supplies it, and is copied into the bean's nType only for poiType
     * 903.
     */
    private int momentType;// 点评的类别
    long tripId;//发送到trip的时候要传的字段
    long tripShareId;
    private ImageView img_exp_input;//表情/键盘切换切换
    private RelativeLayout rl_exp_control;
    private MomentExpressionView momentExpressionView;//表情view
    private DisableTouchScrollView disableTouchScrollView;
    private KeyboardLayout keyboardLayout;
    private TextView locationText,topTitle;
    private View addLocationView,deleteLocation;
    private ImageView locationImg,locationImgSelected;
    private boolean isReply;
    private String replyNickName;
    private String replyTitle;
    private ImgRecordView imageReader;
    /**
     * Read from the intent only for the reply styles 17, 21, 22 and 24, with -1 when absent, and
     * sent as parentId when sendRecommendation(true) runs.
     */
    private long parentRecId;
    private float downY;
    /**
     * Set at the start of initData so the nickname callback from getIntentData can tell whether
     * topTitle has already been set up; if the callback comes first, initData's reply case reads
     * replyNickName itself.
     */
    private boolean isInitData = false;
    /**
     * Copied into the static Bimp.CAN_ADD_MAX_COUNT by most styles in initData; styles other than
     * 9 first get 5, and style 9 keeps whatever static value was there before.
     */
    int CAN_ADD_MAX_COUNTS = 10;

    // 滑动图片列表时隐藏软键盘
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(mContext);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > Tools.dp2Px(ImageTextActivity.this, 2.0F)) {
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Rebuilt by creatPhotoString before every send as comma-joined zip paths; it becomes null,
     * along with videoThum, when nothing is selected.
     */
    private String photoString = "";
    private String videoThum = "";
    /**
     * Set only when a review targets poiType 903.
     */
    private boolean isExperience = false;
    private final int SEND_RECOMMENDATION = 1;
    private final int SEND_REPLY = 2;
    private final int GET_ADDRESS = 3;

    /**
     * Also used by exitActivity to finish the screen after a delay. GET_ADDRESS carries the
     * address found for the car position: it creates selectPosBean if needed, stores the name and
     * mPoint's coordinates, and shows the address after the current-GPS label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ADDRESS:
                    if (msg.obj != null) {
                        String addr = msg.obj.toString();
                        if (selectPosBean == null) {
                            selectPosBean = new SelectPosBean();
                        }
                        selectPosBean.setName(addr);
                        // mPoint is written by the runnable posted in initData; without it only
                        // the name is kept and the coordinates stay unset.
                        if (mPoint != null) {
                            selectPosBean.setY(mPoint.y);
                            selectPosBean.setX(mPoint.x);
                        }
                        locationText.setText(mContext.getString(R.string.sCurrentGPS) + ": " + addr);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("WriteReview");
        // The EventBus registration that lets onEventMainThread receive SelectPosBean; onDestroy
        // undoes it.
        initReceiver();

        Tools.setStatusBarStyle(this, 0, true);
        setContentView(com.synoria.worldlist.R.layout.activity_image_text);
        imageReader = (ImgRecordView) findViewById(com.synoria.worldlist.R.id.recordbutton);
        img_delete_voice = (ImageView) findViewById(com.synoria.worldlist.R.id.img_delete_voice);
        img_delete_voice.setOnClickListener(this);
        timer = (TextView) findViewById(R.id.time);
        img = (ImageView) findViewById(com.synoria.worldlist.R.id.img_voice);
        re_play_voice = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.re_play_voice);


        /**
         * 发送的录音
         */
        imageReader.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long seconds) {
                re_play_voice.setVisibility(View.VISIBLE);
                ChatVoicePlayClickListener voicePlayClickListener = new ChatVoicePlayClickListener(audioPath, ImageTextActivity.this, img);
                audioPaths = audioPath;
                times = seconds;
                re_play_voice.setOnClickListener(voicePlayClickListener);
                // Integer division to whole seconds, so 4500 gives 4 and 999 gives 0.
                long time = seconds / 1000;
                timer.setText(Math.round(time) + "''");
                imageReader.setVisibility(View.GONE);
            }
        });

        mContext = this;
        initView();
        getIntentData();
        initData();
        if (isBoobuz) {
            topTitle.setText(mContext.getString(R.string.sNews));
            textEdit.setHint(getString(R.string.sNews));
        }
    }

    private void initReceiver() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = Tools.isLandscape(this);
        if (landscape) {
            gridView.setNumColumns(7);
            rl_exp_control.setVisibility(View.VISIBLE);
        } else {
            gridView.setNumColumns(4);
        }
        boolean isLandscape = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        momentExpressionView.onConfigurationChangedView(isLandscape);
    }

    /**
     * Looks up every view and wires its listeners; textEdit takes focus here, and the reply styles
     * request it again in initData.
     */
    private void initView() {
        topTitle = (TextView) findViewById(R.id.top_bar_title);
        gridView = (GridView) findViewById(com.synoria.worldlist.R.id.img_grid_view);
        gridView.setVisibility(View.VISIBLE);
        mGridAdapter = new ImgGridViewAdapter(this);
        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(this);
        boolean isLandscape = Tools.isLandscape(this);
        if (isLandscape) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(4);
        }

        gridView.setOnTouchListener(listTouchListener);

        themeEdit = (EditText) findViewById(com.synoria.worldlist.R.id.theme_edit);
        textEdit = (EditText) findViewById(com.synoria.worldlist.R.id.text_edit);
        textEdit.setOnTouchListener(this);
        textEdit.setFocusable(true);
        textEdit.setFocusableInTouchMode(true);
        textEdit.requestFocus();
        TextView send = (TextView) findViewById(R.id.send_btn);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);
        rankLayout = findViewById(com.synoria.worldlist.R.id.rankLayout);
        mRatingBar = (RatingBar) findViewById(com.synoria.worldlist.R.id.ratingBar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reads the bar rather than the rating argument; with 0, setRating(1) puts the bar
                // back to one star.
                nRank = (int) mRatingBar.getRating();
                if (nRank == 0) {
                    mRatingBar.setRating(1);
                }
            }

        });
        findViewById(R.id.btnBack).setOnClickListener(this);
        addLocationView = findViewById(com.synoria.worldlist.R.id.add_location);
        addLocationView.setOnClickListener(this);

        momentExpressionView = (MomentExpressionView) this.findViewById(com.synoria.worldlist.R.id.normal_exp);
        rl_exp_control = (RelativeLayout) this.findViewById(com.synoria.worldlist.R.id.rl_exp_control);
        keyboardLayout = (KeyboardLayout)findViewById(com.synoria.worldlist.R.id.resize_layout);
        keyboardLayout.setKeyboardListener(keyboardLayoutListener);
        disableTouchScrollView = (DisableTouchScrollView) findViewById(com.synoria.worldlist.R.id.disableTouchScrollView);


        //动态显示切换表情和输入法
        img_exp_input = (ImageView) this.findViewById(com.synoria.worldlist.R.id.img_exp_input);
        // Switches between the soft keyboard and the emoji panel: with the panel showing, the
        // keyboard is forced up on the focused view and the panel is hidden; otherwise the
        // keyboard is hidden and the panel is shown, and the icon flips to match.
        img_exp_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (momentExpressionView.isShown()) {
                    InputMethodManager imm = (InputMethodManager) getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_classical_expression);
                    momentExpressionView.setVisibility(View.GONE);
                } else {
                    //隐藏软键盘
                    Tools.hideKeyBoard(textEdit,mContext);
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_keyboard);
                    momentExpressionView.setVisibility(View.VISIBLE);
                }
            }
        });

        locationText = (TextView) findViewById(com.synoria.worldlist.R.id.location_text);
        locationImg = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img);
        locationImgSelected = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img_selected);
        deleteLocation = findViewById(com.synoria.worldlist.R.id.delete_location);
        deleteLocation.setVisibility(View.GONE);
        deleteLocation.setOnClickListener(this);

        //监听表情键盘的点击
        momentExpressionView.setExpressionItemClickListener(new MomentExpressionView.ExpressionItemClickListener() {
            @Override
            public void expressionItemClick(final int position, final String imgName) {
                // Deletes backwards from the cursor: one char if the char before it is an emoji
                // char for NewExpressionUtil, otherwise two chars. With the cursor at 5 and a
                // plain char before it, chars 3 to 5 go; Math.max keeps the start at 0 when only
                // one char comes before the cursor.
                if (position == 0 && imgName.equals("delete")) {
                    int selectionStart = textEdit.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = textEdit.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int i = tempStr.length();
                            if (NewExpressionUtil.isEmojiCharacter(tempStr.charAt(i-1))) {//表情符号则删除表情符号：1、两个字节的表情 2、一个字节的表情
                                textEdit.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            } else {
                                textEdit.getEditableText().delete(Math.max(0, i - 2), selectionStart);
                            }
                        }
                    }
                } else {
                    // The click position is used as a drawable resource id; the bitmap is scaled
                    // by 0.58 (100 px becomes 58 px) and put into an ImageSpan over the text
                    // imgName, so the field stores the name but shows the picture. It is built off
                    // the main thread and inserted through editHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), position);
                            Matrix matrix = new Matrix();
                            matrix.postScale((float) 0.58, (float) 0.58); //长和宽放大缩小的比例
                            Bitmap resizeBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(ImageTextActivity.this, resizeBmp);
                            SpannableString spannableString = new SpannableString(imgName);
                            spannableString.setSpan(imageSpan, 0, imgName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });

        // System emoji arrive as strings; "delete" runs the same backward delete as the image
        // panel, and anything else is inserted at the cursor as plain text.
        momentExpressionView.setEmojiItemClickListener(new MomentExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emoji) {
                if (emoji.equals("delete")) {
                    int selectionStart = textEdit.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = textEdit.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int i = tempStr.length();
                            if (NewExpressionUtil.isEmojiCharacter(tempStr.charAt(i - 1))) {//表情符号则删除表情符号：1、两个字节的表情 2、一个字节的表情
                                textEdit.getEditableText().delete(tempStr.length() - 1, selectionStart);
                            } else {
                                textEdit.getEditableText().delete(Math.max(0, i - 2), selectionStart);
                            }
                        }
                    }
                } else {
                    textEdit.getText().insert(textEdit.getSelectionStart(), emoji);
                }
            }
        });
    }

    /**
     * With no intent the defaults stay. Style is set in layers: poiType 903 or 174 forces 23, or
     * 24 for replies, with an empty POIDetailInfoBean, and bProduct then forces 12 over any of
     * these. For example, poiType 903 with isReply true becomes style 24 and is sent with
     * sendRecommendation(true).
     */
    private void getIntentData() {
        Intent data = getIntent();
        if (data == null) return;
        nPoiId = data.getLongExtra("poiId", 0);
        poiType = data.getIntExtra("poiType", 0);
        style = data.getIntExtra("style", 0);
        momentType = data.getIntExtra("momentType", -1);
        x = data.getDoubleExtra("x",0);
        y = data.getDoubleExtra("y",0);
        tripId = data.getLongExtra("tripId", 0);
        isReply = data.getBooleanExtra("isReply",false);
        if (poiType == 171){
            isBoobuz = true;
        }
        if (poiType == 904){
            isTripShare = true;
        }
        if (903 == poiType || 174 == poiType){

            poiDetailInfoBean = new POIDetailInfoBean();
            if (isReply) {
                style = 24;
            }else {
                style = 23;
            }

        } else {
            poiDetailInfoBean = (POIDetailInfoBean) data.getSerializableExtra("poiDetailBean");
        }

        bProduct = data.getBooleanExtra("bProduct", false);
        productId = data.getLongExtra("productId", 0);
        if (bProduct) {
            style = 12;
        }
        // Checked after the overrides above, so a product post (style 12) never reads parentId.
        if (style == 17 || style == 21 || style == 22 || style == 24) {
            parentRecId = data.getLongExtra("parentId",-1);
        }
        replyTitle = data.getStringExtra("title");
        tripShareId = data.getLongExtra("tripShareId",0);
        // Without an explicit title the reply target's nickname is looked up by recUserId; the
        // callback updates topTitle only once initData has run, and style 24 falls to the default
        // branch, which also needs isReply.
        if (TextUtils.isEmpty(replyTitle)) {
            long userId = data.getLongExtra("recUserId",0);//此id为用户id
            Tools.fillUserInfo(mContext, userId, null, null, new SetUserInfoCallBack() {
                @Override
                public void setUserInfo(String nickName, String headPicUrl, long userId) {
                    replyNickName = nickName;
                    if(isInitData && topTitle != null){
                        switch (style){
                            case 17:
                            case 21:
                            case 22:
                                if (!TextUtils.isEmpty(replyNickName)){
                                    topTitle.setText(mContext.getString(R.string.sReply) +": "+replyNickName);
                                }
                                break;
                            default:
                                if (isReply&&topTitle != null && !TextUtils.isEmpty(replyNickName)){
                                    topTitle.setText(mContext.getString(R.string.sReply)+": "+replyNickName);
                                }
                                break;
                        }

                    }
                }
            });
        }
    }

    /**
     * 根据style设置初始页面
     */
    private void initData() {
        isInitData = true;
        // Every style but 9 starts with at most 5 images and 3 videos and a hidden location row;
        // style 9 instead asks for the car position and its address on
        // CommonApplication.zorroHandler, and the result comes back to the UI through mHandler as
        // GET_ADDRESS.
        if (style != 9) {
            Bimp.CAN_ADD_MAX_COUNT = 5;
            Bimp.MAX_VIDEO_COUNT = 3;
            addLocationView.setVisibility(View.GONE);
        } else {
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run()
                {
                    mPoint = CTopWnd.GetCarPosition();
                    String addr = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
                    mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, addr));
                }
            });
        }
        // Sets the title, hint, rating row and limits for each style; most review styles raise the
        // image limit to CAN_ADD_MAX_COUNTS. Styles 5, 12, 14 and 18 also keep the keyboard hidden
        // when the screen opens, and a style with no case keeps the layout's defaults.
        switch (style) { //根据风格
            case 1:
            case 2:
            case 8: {
                topTitle.setText(R.string.sPhotoNearby);
                rankLayout.setVisibility(View.GONE);
            }
            break;
            case 3: {
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                textEdit.setHint(getString(R.string.sReviews));
                rankLayout.setVisibility(View.GONE);
                findViewById(com.synoria.worldlist.R.id.layout_no_gridview).setVisibility(View.GONE);
                topTitle.setText(R.string.sPhotoShare);
            }
            break;
            case 4: {
                rankLayout.setVisibility(View.GONE);
                topTitle.setText(R.string.sShareYourInformatoin);
            }
            break;
            case 5: {
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                textEdit.setHint(getString(R.string.sReviews));
                topTitle.setText(R.string.sReviews);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                type = 1;
            }
            break;
            case 6:
            case 7: {
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                topTitle.setText(R.string.sReviews);
                textEdit.setHint(getString(R.string.sReviews));
                type = 1;

            }
            break;
            // Style 10 shows the location row again after the style != 9 branch hid it, and both
            // styles switch the snapshot type to 202.
            case 9:
            case 10: {
                rankLayout.setVisibility(View.GONE);
                bPhoto = false;
                topTitle.setText(R.string.sMoments);
                findViewById(com.synoria.worldlist.R.id.layout_snapshot_tip).setVisibility(View.VISIBLE);
                addLocationView.setVisibility(View.VISIBLE);
            }
            break;
            case 11:
            case 13: {
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                topTitle.setText(R.string.sReviews);
                type = 4;
                textEdit.setHint(getString(R.string.sReviews));
            }
            break;
            case 12: {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                topTitle.setText(R.string.sReviews);
                type = 4;
                textEdit.setHint(getString(R.string.sReviews));
            }
            break;
            case 14:{
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                topTitle.setText(R.string.sReviews);
                type = 3;
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                textEdit.setHint(getString(R.string.sReviews));
            }
            break;
            case 15:
            case 16:{
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                type = 3;
                topTitle.setText(R.string.sReviews);
                textEdit.setHint(getString(R.string.sReviews));
            }
            break;
            case 18:{
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                textEdit.setHint(getString(R.string.sReviews));
                topTitle.setText(R.string.sReviews);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                type = 2;
            }
            break;
            case 19:
            case 20:{
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                topTitle.setText(R.string.sReviews);
                textEdit.setHint(getString(R.string.sReviews));
                type = 2;
            }
            break;
            case 17:
            case 21:
            case 22:
            // The title uses replyTitle when given, else the nickname if it is already known, else
            // the bare reply label; the rating row and title field are hidden because replies send
            // only text and media.
            case 24:{
                rankLayout.setVisibility(View.GONE);
                themeEdit.setVisibility(View.GONE);
                if (TextUtils.isEmpty(replyTitle)) {
                    if (!TextUtils.isEmpty(replyNickName)){
                        topTitle.setText(mContext.getString(R.string.sReply) +": "+replyNickName);
                    }else {
                        topTitle.setText(mContext.getString(R.string.sReply));
                    }
                }else {
                    topTitle.setText(mContext.getString(R.string.sReply) +": "+replyTitle);
                }
                textEdit.setHint(R.string.sInputMessage);
                textEdit.setFocusable(true);
                textEdit.setFocusableInTouchMode(true);
                textEdit.requestFocus();
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
            }
            break;
            case 23:{
                Bimp.MAX_VIDEO_COUNT = 3;
                Bimp.CAN_ADD_MAX_COUNT = CAN_ADD_MAX_COUNTS;
                textEdit.setHint(getString(R.string.sReviews));
                topTitle.setText(R.string.sReviews);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * With isClear true and some text or media, a dialog asks first, and OK deletes the selected
     * files with Bimp.delSelectFile before finishing. Otherwise the screen finishes without
     * deleting anything; either way the finish runs 300 ms later through mHandler.
     */
    public void exitActivity(final boolean isClear){

        Tools.hideKeyBoard(textEdit, mContext);
        String txt = textEdit.getText().toString().trim();
        if (isClear && (!TextUtils.isEmpty(txt) || (Bimp.tempSelectBitmap.size()>0))){
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).
                    setMessage(mContext.getString(R.string.sExitNoSaveTip)).
                    setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isClear){
                                        Bimp.delSelectFile(Bimp.tempSelectBitmap);
                                    }
                                    ImageTextActivity.this.finish();
                                }
                            }, 300);
                        }
                    }).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageTextActivity.this.finish();
                }
            }, 300);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_btn) {
            // For example style 11: content is required, a title and photos are not, and login and
            // a profile photo are asked of sendRule.
            if (style == 11 || style == 12 || style == 13 || style == 14 || style == 15 || style == 16 || style == 23) {
                bTitle = false;
                bContent = true;
                bHavePhoto = false;
                bLogin = true;
                bUserPhoto = true;
                bAgree = false;
            } else if (style == 5 || style == 6 || style == 7 || style == 18 || style == 19 || style == 20) {

                bTitle = false;
                bContent = false;
                bHavePhoto = false;

                // Road-related POI types skip the login and profile-photo rules; for other POIs
                // styles 19 and 20 do not ask for agreement, the rest do, until the value is
                // replaced below.
                if (Constant.IsRoadRelatedPoiType(poiType)) {
                    bLogin = false;
                    bUserPhoto = false;
                    bAgree = false;
                } else {
                    bLogin = true;
                    bUserPhoto = true;
                    if (style != 19 && style != 20)
                        bAgree = true;
                    else
                        bAgree = false;
                }

            } else if (style == 9 || style == 10) {
                bLogin = true;
                bUserPhoto = true;
                bAgree = false;
                bTitle = false;
                bContent = false;
                bHavePhoto = true;
            }else if (style == 17 || style == 21 || style == 22 || style == 24) {
                bTitle = false;
                bContent = false;
                bHavePhoto = false;
                if (style == 17&&Constant.IsRoadRelatedPoiType(poiType)) {
                    bLogin = false;
                    bUserPhoto = false;
                    bAgree = false;
                } else {
                    bLogin = true;
                    bUserPhoto = true;
                    bAgree = false;
                }

                if (TextUtils.isEmpty(textEdit.getText()) && Bimp.tempSelectBitmap.size()==0) {
                    Toast.makeText(mContext,getString(R.string.sAddContent),Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A voice clip counts as content, so none of the three field checks run when one is
            // attached.
            if (TextUtils.isEmpty(audioPaths)) {
                if (bTitle) {
                    if (TextUtils.isEmpty(themeEdit.getText())) {
                        Toast.makeText(this, getString(R.string.sPleaseEnterTitle), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (bContent) {
                    if (TextUtils.isEmpty(textEdit.getText())) {
                        Toast.makeText(this, getString(R.string.sPleaseEnterContent), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (bHavePhoto) {
                    if (Bimp.tempSelectBitmap.size() == 0) {
                        Toast.makeText(this, getString(R.string.sAddPicture), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            if (Constant.IsClassicPoiType(nPoiId,poiType)) {
                bAgree = true;
            }else {
                bAgree =false;
            }
            Tools.sendRule(this, bLogin, bUserPhoto, bAgree, callBack);
        } else if (id == R.id.btnBack) {
            exitActivity(true);
        } else if (id == com.synoria.worldlist.R.id.add_location) {
            // currState 5 marks a place search started from here; onEventMainThread sets it back
            // to 0 when a place arrives.
            SynoriaApplication.currState = 5;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn",true);
            startActivity(intent);
        }else if (id == com.synoria.worldlist.R.id.img_delete_voice) {
            // Removing the clip brings the record button back, and clearing audioPaths brings the
            // field checks back.
            re_play_voice.setVisibility(View.GONE);
            imageReader.setVisibility(View.VISIBLE);
            audioPaths = null;
        }
    }

    /**
     * Runs only after sendRule succeeds. creatPhotoString must come first because both send paths
     * read photoString and videoThum; style 3 only sets RESULT_OK and leaves without a prompt, and
     * styles with no case send nothing.
     */
    private void send() {
        creatPhotoString();
        switch (style) {
            case 1:
            case 2:
            case 8:
            case 9:
            case 10:
            {
                sendSnapAndPhoto();
            }
                break;
            case 3: {
                shareYourPhoto();
                setResult(RESULT_OK);
                exitActivity(false);
            }
                break;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 23: {
                sendRecommendation(false);
            }
            break;
            case 17:
            case 21:
            case 22:
            case 24:{
                sendRecommendation(true);
            }
            break;
        }
    }

    /**
     * A video's zip path also goes into photoString, and its thumbnail goes into videoThum. For a
     * photo a.jpg and a video v.mp4 with thumbnail t.jpg, the result is photoString "a.jpg,v.mp4"
     * and videoThum "t.jpg".
     */
    private void creatPhotoString() {
        photoString = "";
        videoThum ="";
        if (Bimp.tempSelectBitmap.size() == 0) {
            photoString =null;
            videoThum=null;
        }else {
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                ImageItem bimap = Bimp.tempSelectBitmap.get(i);

                if (!bimap.isVideo()) {
                    photoString += bimap.getZipPath()+",";
                } else {
                    photoString += bimap.getZipPath()+",";
                    videoThum += bimap.getVideoThumbPath()+",";

                }
            }
            // The loop ran at least once, so photoString ends in a comma that can be cut;
            // videoThum is cut only if some video added to it.
            photoString = photoString.substring(0, photoString.length() - 1);
            if (!TextUtils.isEmpty(videoThum)){
                videoThum = videoThum.substring(0, videoThum.length() - 1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by sendRecommendation and sendSnapAndPhoto; sendSnapAndPhoto never clears it.
     */
    boolean isSending;
    /**发送回复
     * @param isComment 是否点评的回复
     */
    private void sendRecommendation(boolean isComment) {
        boolean is4G = Utils.isWifiOk();

        SendReviewBean recommendationBean = new SendReviewBean();
        if (isComment) {
            recommendationBean.isReply = true;
            recommendationBean.parentId = parentRecId;
        }
        recommendationBean.setRank(nRank);
        String content = textEdit.getText().toString().trim();
        // Refuses only when there is no voice clip, no text and no media; a clip alone is enough.
        if (TextUtils.isEmpty(audioPaths) && TextUtils.isEmpty(content) && TextUtils.isEmpty(photoString) && TextUtils.isEmpty(videoThum)){
            Tools.showToast(R.string.sPleaseEnterContent);
            return;
        }
        // isSending is cleared again only when the stored review cannot be read back. Otherwise,
        // after the first accepted send, further taps are ignored until the activity closes.
        if (isSending){
            return;
        }
        isSending = true;
        recommendationBean.setContent(content);
        recommendationBean.setUserId(SettingUtil.getInstance().getUserId());
        recommendationBean.nickName = SettingUtil.getInstance().getUserNick();
        if (TextUtils.isEmpty(photoString)&&TextUtils.isEmpty(videoThum))
            recommendationBean.setHavePicture(false);
        else
            recommendationBean.setHavePicture(true);
        recommendationBean.setPhotosString(photoString);
        recommendationBean.setVideoThumString(videoThum);
        // The target is chosen in this order: trip, product, poiType 171, 903, 902, online POI,
        // trip share, then an offline POI sent by static name and coordinates. With tripId 7 and
        // bProduct true, type 6 and target id 7 win.
        if (tripId> 0) {
            type=6;
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);
            recommendationBean.setPoiId(tripId);
        }else if(bProduct){
            type = 4;
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);
            recommendationBean.setPoiId(productId);
        }else if(poiType == 171){
            type =3;
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);
            recommendationBean.setPoiId(poiDetailInfoBean.m_lBoobuzUserId);
        }else if(poiType == 903){
            // The field type becomes 8 here, but the bean's nType is momentType, and it stays
            // unset when momentType is -1.
            if (momentType != -1) {
                recommendationBean.setnType(momentType);
            }
            type=8;
            recommendationBean.setOnline(true);
            recommendationBean.setPoiId(nPoiId);
            isExperience = true;
        }else if(poiType == 902){
            type = 7;
            recommendationBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);
        }else if(poiDetailInfoBean != null && poiDetailInfoBean.m_bOnlinePOI) {//在线
            type =2;
            recommendationBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);
        }else if (isTripShare){//trip分享
            type = 9;
            recommendationBean.setPoiId(tripShareId);
            recommendationBean.setnType(type);
            recommendationBean.setOnline(true);

        }else {
            recommendationBean.setOnline(false);
            if (poiDetailInfoBean != null) {
                recommendationBean.setPoiName(poiDetailInfoBean.m_sStaticName);
                recommendationBean.setLat(poiDetailInfoBean.m_nStaticLat);
                recommendationBean.setLng(poiDetailInfoBean.m_nStaticLng);
            }
        }
        // Status is 0 when first written; the branch below changes it to 1 or 3.
        recommendationBean.setSendTime(System.currentTimeMillis());
        recommendationBean.setStatus(0);
        if (!TextUtils.isEmpty(audioPaths)){
            recommendationBean.setExpand1(audioPaths);
            // The duration is stored in whole seconds, so 12000 becomes 12.
            recommendationBean.setExpand6(times/1000);
        }
        SendReviewOperDb.getInstance().insert(recommendationBean);
        SendReviewBean bean = SendReviewOperDb.getInstance().getReviewByTime(recommendationBean);
        if (bean==null) {
            isSending = false;
            return;
        }
        Utils.writeLog("reviewContent: " + bean.getContent() + "  photoString: " +bean.getPhotosString(), "reviewPhotoString.txt", Utils.getZipPath());
        // Sends now when Utils.isWifiOk is true, or when some network is up and the traffic
        // setting allows snapshots; otherwise the review is kept with status 3.
        // RecommendationLogic is told of the new status in both cases.
        if (is4G || (Utils.isNetworkConnected()&&SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {
            exitActivity(false);
            bean.setStatus(1);
            RecommendationLogic.getInstance().notificeChange(bean);
            SendReviewOperDb.getInstance().updateReviewBean(bean);
            SendReviewUtils.sendReview(bean,false);
        }else {
            exitActivity(false);
            bean.setStatus(3);
            SendReviewOperDb.getInstance().updateReviewBean(bean);
            RecommendationLogic.getInstance().notificeChange(bean);
        }
    }

    /**
     * Stores a SendSnapshotBean with type 201 or 202, the picked or current position, the time in
     * milliseconds as text, the media paths and the trimmed title and text. When sending is
     * allowed it sends the latest stored row over SocketServiceImp; otherwise it sets result 27
     * and shows the send-again toast.
     */
    private void sendSnapAndPhoto() {
        if (VersionDef.ENABLE_MTA_STATISTIC){
            StatService.trackCustomEvent(this, "snapshot","loginsubmit");
        }
        boolean is4G = Utils.isWifiOk();
        if (isSending) {
            return;
        }
        isSending = true;
        SendSnapshotBean snapshotBean = new SendSnapshotBean();
        int tempStyle = bPhoto ? 201 : 202;
        snapshotBean.setType(tempStyle);
        snapshotBean.setVideoThumString(videoThum);

        MPoint carPos = CTopWnd.GetCarPosition();
        // selectPosBean comes from GET_ADDRESS (style 9) or from a place picked through the event
        // bus. Without either, the current car position is used.
        if (selectPosBean == null) {
            selectPosBean = new SelectPosBean();
            selectPosBean.setX(carPos.x);
            selectPosBean.setY(carPos.y);
        }
        snapshotBean.setX(selectPosBean.getX());
        snapshotBean.setY(selectPosBean.getY());
        snapshotBean.setStrTime(System.currentTimeMillis()+"");
        snapshotBean.setsPhotosString(photoString);
        snapshotBean.setUserId(SettingUtil.getInstance().getUserId());
        if (!TextUtils.isEmpty(themeEdit.getText())) {
            snapshotBean.setSummary(themeEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(textEdit.getText())) {
            snapshotBean.setContent(textEdit.getText().toString().trim());
        }


        SendServiceOperDB.getInstance().insert(snapshotBean);
        boolean isNetworkConnected = Utils.isNetworkConnected();
        if (isNetworkConnected) {
            if (is4G) {
                // Sends the row read back for snapshotBean; if none is found nothing is sent, but
                // the screen still closes.
                SendSnapshotBean lastPhotoBean = SendServiceOperDB.getLastPhotoBean(snapshotBean);
                if (lastPhotoBean!=null) {
                    SocketServiceImp.sendOnlinePoiMoreTimes(lastPhotoBean, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {

                        }
                    });
                }
                exitActivity(false);
            }else {
                if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()){
                    SendSnapshotBean lastPhotoBean = SendServiceOperDB.getLastPhotoBean(snapshotBean);
                    if (lastPhotoBean!=null) {
                        SocketServiceImp.sendOnlinePoiMoreTimes(lastPhotoBean, new SocketServiceImp.SendServiceCallBack() {
                            @Override
                            public void callback(String result) {

                            }
                        });
                    }
                    exitActivity(false);

                }else {
                    // Result 27 tells the caller the snapshot was stored but not sent.
                    setResult(27);
                    Context mContext = this;
                    Toast.makeText(mContext, mContext.getString(R.string.sSendAgain), Toast.LENGTH_SHORT).show();
                    exitActivity(false);
                }
            }

        } else {
            setResult(27);
            Context mContext = this;
            Toast.makeText(mContext, mContext.getString(R.string.sSendAgain), Toast.LENGTH_SHORT).show();
            // With no network the screen finishes at once, without exitActivity's 300 ms delay.
            finish();
        }
    }


    private void shareYourPhoto() {
    }

    /**
     * Receives the outcome of Tools.sendRule: success runs send, and a failure for style 9 only
     * logs an event when statistics are enabled.
     */
    private SendPhotoUtils.RuleCallBack callBack = new SendPhotoUtils.RuleCallBack() {
        @Override
        public void callback(boolean bSucc) {
            if (bSucc) {
                send();
            } else {
                if (style == 9 && VersionDef.ENABLE_MTA_STATISTIC) {
                    StatService.trackCustomEvent(ImageTextActivity.this, "snapshot","unloginsubmit");
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
            Intent intent = new Intent(ImageTextActivity.this,
                    AlbumPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("isPreview", true);
            startActivity(intent);
        } else {
            if (position == mGridAdapter.getCount() - 1) {
                Intent intent = new Intent(ImageTextActivity.this, LocalImageListActivity.class);
                intent.putExtra("style", style);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            } else {
                Intent intent = new Intent(ImageTextActivity.this, AlbumPreviewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("isPreview", true);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.tempSelectBitmap.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        Bimp.delSelectFile(Bimp.tempSelectBitmap);
        this.setResult(25);
        super.onBackPressed();
    }

    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageTextActivity.this);
        builder.setMessage(getString(R.string.sExitNoSaveTip))
                .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        exitActivity(true);
                    }
                }).setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * isBoobuz (poiType 171) changes the title and hint in onCreate and sends the review to the
     * POI's boobuz user id; isTripShare (poiType 904) sends it to tripShareId.
     */
    boolean isBoobuz = false;
    double x,y;
    boolean isTripShare = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == com.synoria.worldlist.R.id.text_edit) {
            if (canVerticalScroll(textEdit)){
                ViewParent parent = v.getParent();
                parent.requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP){
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     * @param editText  需要判断的EditText
     * @return  true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() -editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        if(scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean!=null){
            this.selectPosBean = selectPosBean;
            locationText.setText(selectPosBean.getName());
            deleteLocation.setVisibility(View.GONE);
            // mContext is this activity, so the cast holds.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            // The color is read from the theme array's highlight_color, with blue as the fallback. The
            // array must be recycled after use.
            locationText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE));
            typedArray.recycle();
            locationImgSelected.setVisibility(View.VISIBLE);
            locationImg.setVisibility(View.GONE);
        }
        SynoriaApplication.currState = 0;
    }



}
