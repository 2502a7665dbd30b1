/*
 * Lets the user compose and publish a moment: text with inline expression images or emoji, photos
 * and videos held in the shared Bimp.tempSelectBitmap list, an audience (public, friends or chosen
 * contacts), an optional address and a show-on-map switch. On start, a task on
 * CommonApplication.zorroHandler reads the current position and address and hands them to
 * mHandler, which fills selectPosBean. Pressing send validates the content and runs
 * Tools.sendRule. The callback then either opens SelectFromMapActivity, whose pick comes back as a
 * SelectPosBean EventBus event that posts GET_ADD_SUCCESS, or calls send() directly. send() builds
 * a SendMomentBean, saves it to MomentOperDb, sends it or leaves it stored depending on the
 * network, and closes the screen.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.MomentOperDb;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.KeyboardLayout;
import com.login.R;
import com.dorlanor.OnlineMapLogic;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**添加、编辑动态信息
 */
public class EditMomentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the selected images with 7 columns in landscape and 4 in portrait, set in initData and
     * again in onConfigurationChanged.
     */
    private GridView mGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * 用户是否已手动选择过地址
     */
    private boolean addressFlag;
    /**
     * Set by send() before the moment is built and never cleared in this class, so any later
     * send() on the same screen returns at once; this blocks a second submission from repeated
     * taps or from both routes into send().
     */
    private boolean isSending;
    private EditText mEditText;
    /**
     * Audience values kept in type; PUBLIC is the starting audience because type defaults to 0.
     * send() maps PUBLIC to moment type 2 and both other values to 8.
     */
    private static final int PUBLIC = 0;
    private static final int HAOYOU = 1;
    private static final int ZHIDING = 2;


    /**
     * Text from the "allInfo" entry of the Tools.getAdminIdCache result; when present it is
     * appended to sendAddress as C[...].
     */
    private String addresNeed;
    /**
     * Address string stored in the moment. It is first filled from the car position with poi id 0,
     * then replaced whenever a place arrives from the map picker.
     */
    private String sendAddress;
    private View userLayout;

    private ImageView img_exp_input;
    private MomentExpressionView momentExpressionView;
    private KeyboardLayout keyboardLayout;
    private RelativeLayout rl_exp_control;
    private DisableTouchScrollView disableTouchScrollView;
    /**
     * Keeps the expression control bar above the soft keyboard and keeps the keyboard and the
     * expression panel from showing together.
     */
    KeyboardLayout.KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayout.KeyboardLayoutListener() {
        @Override
        public void onKeyboardStateChanged(boolean active, int keyboardHeight) {
            Debuglog.i("onKeyboardStateChanged", "isActive:" + active + " keyboardHeight:=" + keyboardHeight);
            // An opening keyboard hides the expression panel and shows disableTouchScrollView.
            if (active) {
                disableTouchScrollView.setVisibility(View.VISIBLE);
                momentExpressionView.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
                // Moves rl_exp_control up by the reported keyboard height, e.g. a 700 px keyboard
                // gives a 700 px bottom margin.
                layoutParams.bottomMargin = keyboardHeight;
                rl_exp_control.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_exp_control.getLayoutParams();
                layoutParams.bottomMargin = keyboardHeight;
                rl_exp_control.setLayoutParams(layoutParams);
                // disableTouchScrollView stays visible while the expression panel is showing; it
                // is hidden only when neither the keyboard nor the panel is up.
                if (!momentExpressionView.isShown()) {
                    disableTouchScrollView.setVisibility(View.GONE);
                }
            }

        }
    };
    /**
     * Created as a field, so it is bound to the thread that builds the activity, the main thread.
     * The expression loader thread posts HANDLER_EDIT here because the EditText may only be
     * changed on that thread.
     */
    private final int HANDLER_EDIT = 101;
    private Handler editHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_EDIT) {
                // Inserts at the cursor position at the time the message arrives, not at the time
                // the expression was tapped.
                mEditText.getText().insert(mEditText.getSelectionStart(), (SpannableString) msg.obj);
            }
        }

        ;
    };


    private Context mContext;
    private ImageView showMapImg;
    private View showMapLayout;
    private boolean isShowOnMap = true;
    /**
     * Comma-joined paths rebuilt by creatPhotoString before each send; both are null when nothing
     * is selected.
     */
    private String photoString;
    private String videoThum;

    /**
     * 1-好友,2-指定好友
     */
    private int type;
    private ImageView selectImg;
    private ImageView unSelectedImg;
    /**
     * Contacts returned by ImCreateGroupActivity. They are passed back to it as the "list" extra
     * on the next pick, and send() reads them to build the recipient list when type is ZHIDING.
     */
    private List<BaseContactBean> selectList;
    private TextView specificTipTv;
    private TextView selectUserTv;
    private TextView selectUserCountTv;
    private ImageView deleteAddressImg;
    private TextView addressTv;
    /**
     * Whether the moment carries an address. It starts true, becomes false when the delete icon is
     * tapped, and becomes true again when a SelectPosBean event arrives.
     */
    private boolean isSelectAddress = true;
    /**
     * Place attached to the moment: the current position from GET_ADDRESS, or the place from the
     * latest map-picker event.
     */
    private SelectPosBean selectPosBean;
    private String displayAddress;
    private MPoint mPoint;
    private TextView titleTv;


    /**
     * Request code for the contact picker. GET_ADDRESS has the same value 1, but it is only a
     * message code on mHandler, so the two never meet.
     */
    private final int SELECT_USER = 1;
    private final int GET_ADDRESS = 1;
    private final int GET_ADD_SUCCESS = 2;
    /**
     * Runs on the main thread. GET_ADDRESS carries the address found on start; GET_ADD_SUCCESS
     * asks for send() after a map pick has produced sendAddress. exitActivity also uses this
     * handler for its delayed finish().
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GET_ADDRESS:
                    if (null != msg.obj) {
                        String address = msg.obj.toString();
                        displayAddress = address;
                        // Reuses an existing selectPosBean rather than replacing it; its name is
                        // then overwritten with the current address.
                        if (selectPosBean == null) {
                            selectPosBean = new SelectPosBean();
                        }
                        selectPosBean.setName(displayAddress);
                        if (mPoint != null) {
                            selectPosBean.setY(mPoint.y);
                            selectPosBean.setX(mPoint.x);
                            // 802 is the poi type stored for this current-position entry; it is
                            // handed on as m_OrigPoitype when the map picker opens.
                            selectPosBean.setPoiType(802);
                        }
                        addressTv.setText(mContext.getString(R.string.sCurrentGPS) + ": " + address);
                    }
                    break;
                case GET_ADD_SUCCESS:
                    send();
                    break;
            }
        }
    };


    /**
     * Y of the last ACTION_DOWN on the watched views. Returning false lets the touch continue to
     * their own click, scroll and text handling.
     */
    private float downY;
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built. SelectPosBean events from the map picker arrive
        // in onEventMainThread, and onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(com.synoria.worldlist.R.layout.activity_new_edit);
        Tools.setStatusBarStyle(this, Color.TRANSPARENT, true);
        mContext = this;
        // initView must run first, because initData uses mGridView and its async result writes to
        // addressTv.
        initView();
        initData();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sMoments);
        mGridView = (GridView) findViewById(com.synoria.worldlist.R.id.img_grid_view);
        mEditText = (EditText) findViewById(com.synoria.worldlist.R.id.text_edit);
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(this);
        publicBox = (CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_public);
        // Public is checked at start, matching type's default of PUBLIC.
        publicBox.setChecked(true);
        //好友
        friendBox = (CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_friends);
        //指定好友
        specificBox = (CheckBox) findViewById(com.synoria.worldlist.R.id.checkbox_specific_friends);
        addressTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_address);
        deleteAddressImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_delete);
        deleteAddressImg.setOnClickListener(this);
        //社区
        View publicLayout = findViewById(com.synoria.worldlist.R.id.layout_share_public);
        publicLayout.setOnClickListener(this);
        publicLayout.setOnTouchListener(listTouchListener);
        //好友
        View friendsLayout = findViewById(com.synoria.worldlist.R.id.layout_share_friends);
        friendsLayout.setOnClickListener(this);
        friendsLayout.setOnTouchListener(listTouchListener);
        //指定会员
        View specificFriends = findViewById(com.synoria.worldlist.R.id.layout_share_specific_friends);
        specificFriends.setOnTouchListener(listTouchListener);
        specificFriends.setOnClickListener(this);
        selectImg = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img_selected);
        unSelectedImg = (ImageView) findViewById(com.synoria.worldlist.R.id.location_img);
        View addressLayout = findViewById(com.synoria.worldlist.R.id.layout_address);
        addressLayout.setOnClickListener(this);
        showMapImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_switch);
        showMapLayout = findViewById(com.synoria.worldlist.R.id.layout_switch);
        showMapLayout.setOnClickListener(this);
        userLayout = findViewById(com.synoria.worldlist.R.id.layout_select_user);
        specificTipTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_tip2);
        selectUserTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_select_user);
        selectUserCountTv = (TextView) findViewById(com.synoria.worldlist.R.id.textview_select_user_count);
        View mBtnBack = findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        View scrollView = findViewById(com.synoria.worldlist.R.id.scrollview);
        scrollView.setOnTouchListener(listTouchListener);

        momentExpressionView = (MomentExpressionView) findViewById(com.synoria.worldlist.R.id.normal_exp);
        rl_exp_control = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.rl_exp_control);
        mGridView.setOnTouchListener(listTouchListener);
        mEditText.setOnTouchListener(listTouchListener);
        keyboardLayout = (KeyboardLayout) findViewById(com.synoria.worldlist.R.id.resize_layout);
        keyboardLayout.setKeyboardListener(keyboardLayoutListener);
        disableTouchScrollView = (DisableTouchScrollView) findViewById(com.synoria.worldlist.R.id.disableTouchScrollView);
        img_exp_input = (ImageView) findViewById(com.synoria.worldlist.R.id.img_exp_input);
        // Toggles between the expression panel and the soft keyboard, swapping the icon to show
        // which one a tap will bring up next.
        img_exp_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (momentExpressionView.isShown()) {
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_classical_expression);
                    momentExpressionView.setVisibility(View.GONE);
                    Tools.showSoftInput(mContext, mEditText);
                } else {
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_keyboard);
                    momentExpressionView.setVisibility(View.VISIBLE);
                    Tools.hideKeyBoard(mEditText, mContext);

                }
            }
        });

        momentExpressionView.setExpressionItemClickListener(new MomentExpressionView.ExpressionItemClickListener() {

            @Override
            public void expressionItemClick(int resource, String name) {
                // The delete key arrives as resource 0 with the name "delete"; any other item is
                // drawn as an image span.
                if (resource == 0 && name.equals("delete")) {
                    int selection = mEditText.getSelectionStart();
                    // Nothing is deleted when the cursor is at the start of the text.
                    if (selection > 0) {
                        String text = mEditText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String subText1 = text.substring(0, selection);
                            int length = subText1.length();
                            char temp = subText1.charAt(length - 1);
                            boolean result = NewExpressionUtil.isEmojiCharacter(temp);
                            if (!result) {
                                // When NewExpressionUtil does not report the character before the
                                // cursor as emoji, two chars ending at the cursor are removed;
                                // otherwise one.
                                mEditText.getEditableText().delete(length - 2, selection);
                            } else {
                                mEditText.getEditableText().delete(subText1.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    // Decoding and scaling run off the main thread; the finished span comes back
                    // through editHandler.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(EditMomentActivity.this.getResources(), resource);
                            Matrix matrix = new Matrix();
                            // Scales each side to 58%, e.g. a 72 x 72 resource becomes about 42 x
                            // 42 after createBitmap rounds.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(EditMomentActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(name);
                            // The span covers the whole name, so the text holds the expression
                            // name and the editor draws the bitmap in its place; send() reads only
                            // the plain text through toString().
                            spannableString.setSpan(imageSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });

        momentExpressionView.setEmojiItemClickListener(new MomentExpressionView.EmojiItemClickListener() {

            @Override
            public void emojiItemClick(String emoji) {
                // Uses the same delete rule as the expression listener; other emoji are plain
                // strings inserted at the cursor with no span.
                if (emoji.equals("delete")) {//delete
                    int selection = mEditText.getSelectionStart();
                    if (selection > 0) {
                        String text = mEditText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String subText1 = text.substring(0, selection);
                            int length = subText1.length();
                            char temp = subText1.charAt(length - 1);
                            boolean result = NewExpressionUtil.isEmojiCharacter(temp);
                            if (!result) {
                                mEditText.getEditableText().delete(length - 2, selection);
                            } else {
                                mEditText.getEditableText().delete(subText1.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    mEditText.getText().insert(mEditText.getSelectionStart(), emoji);
                }
            }
        });


    }

    private void fillSelectUser() {
        // Does nothing on a null or empty list, which leaves the tip text visible.
        if (selectList != null && selectList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < selectList.size(); i++) {
                stringBuffer.append(selectList.get(i).name);
                if (i != selectList.size() - 1) {
                    stringBuffer.append(", ");
                }
            }
            // Names are comma-joined after a count, e.g. contacts A and B give "(2) A, B".
            selectUserTv.setText("(" + selectList.size() + ") " + stringBuffer.toString());
            userLayout.setVisibility(View.VISIBLE);
            specificTipTv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // GetCarPosition and both address lookups run on zorroHandler's thread; the result goes
        // back through mHandler because addressTv must be set on the main thread.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetCarPosition();
                String address = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
                // Passes poi id 0 because no place has been chosen yet.
                sendAddress = CTopWnd.GetAddressDBstr(0L, mPoint.x, mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, address));
            }
        });

        if (Tools.isLandscape(this)) {//横屏
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long itemId) {
                // When the selection is full, every cell opens the preview. Otherwise the last
                // cell opens the local image list and the other cells open the preview at their
                // position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(EditMomentActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(EditMomentActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(EditMomentActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }

            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The picker and preview screens change the shared Bimp.tempSelectBitmap list, so the grid
        // is refreshed each time this screen comes back to the front.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_USER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //选中的用户
                selectList = (List<BaseContactBean>) data.getSerializableExtra("list");
                // Only a non-empty result switches the audience to ZHIDING; an empty one keeps the
                // current audience. The map switch is hidden because only PUBLIC moments use it.
                if (selectList != null && selectList.size() != 0) {
                    type = ZHIDING;
                    publicBox.setChecked(false);
                    showMapLayout.setVisibility(View.GONE);
                    friendBox.setChecked(false);
                    specificBox.setChecked(true);
                }
                fillSelectUser();
            }
        }
    }

    private CheckBox publicBox;
    private CheckBox friendBox;
    private CheckBox specificBox;

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.send_btn) {
            //选择显示在地图上，要求添加图片
            if (isShowOnMap && type == PUBLIC && isSelectAddress && Bimp.tempSelectBitmap.size() == 0) {
                Tools.showToast(R.string.sAddPicture);
                return;
            }
            // Text is trimmed before the check, so spaces alone with no image count as empty.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim()) && Bimp.tempSelectBitmap.size() == 0) {
                Tools.showToast(getString(R.string.sAddContent));
                return;
            }
            Tools.sendRule(this, true, true, false, new SendPhotoUtils.RuleCallBack() {
                @Override
                public void callback(boolean result) {
                    if (result) {
                        // Without a manual pick, the map picker opens first, seeded with the
                        // current place; its SelectPosBean event then reaches send() through
                        // GET_ADD_SUCCESS. After a manual pick, or with no address, send() runs
                        // now.
                        if (!addressFlag && isSelectAddress) {
                            // Set to 5 before the map picker opens; onEventMainThread and
                            // onDestroy set it back to 0.
                            SynoriaApplication.currState = 5;
                            Intent address_it = new Intent(EditMomentActivity.this, SelectFromMapActivity.class);
                            if (isSelectAddress && selectPosBean != null) {
                                InfoBarItem infoBarItem = new InfoBarItem();
                                infoBarItem.m_fx = selectPosBean.getX();
                                infoBarItem.m_fy = selectPosBean.getY();
                                infoBarItem.m_strSimpleName = selectPosBean.getName();
                                infoBarItem.m_OrigPoitype = selectPosBean.getPoiType();
                                infoBarItem.m_nPoiId = (int) selectPosBean.getPoiId();
                                infoBarItem.m_strResultText = selectPosBean.getName();
                                address_it.putExtra("infoBarItem", infoBarItem);
                            }
                            address_it.putExtra("isCanSearch", true);
                            startActivity(address_it);
                        } else {
                            EditMomentActivity.this.send();
                        }
                    }
                }
            });


        } else if (viewId == com.synoria.worldlist.R.id.layout_share_public) {
            // The map switch reappears only when an address is attached, since showing on the map
            // needs one.
            type = PUBLIC;
            if (isSelectAddress) {
                showMapLayout.setVisibility(View.VISIBLE);
            }
            publicBox.setChecked(true);
            friendBox.setChecked(false);
            specificBox.setChecked(false);
        } else if (viewId == com.synoria.worldlist.R.id.layout_share_friends) {
            type = HAOYOU;
            publicBox.setChecked(false);
            // The map switch is hidden for friends-only moments. isShowOnMap keeps its value, but
            // send() reads it only when type is PUBLIC.
            showMapLayout.setVisibility(View.GONE);
            friendBox.setChecked(true);
            specificBox.setChecked(false);
        } else if (viewId == com.synoria.worldlist.R.id.layout_share_specific_friends) {
            // Opens the contact picker; the audience changes only in onActivityResult once
            // contacts come back.
            Intent intent = new Intent(mContext, ImCreateGroupActivity.class);
            intent.putExtra("bOnlySelectContacts", true);
            intent.putExtra("bReturnContactList", true);
            intent.putExtra("bSelectAll", true);
            if (selectList != null) {
                intent.putExtra("list", (Serializable) selectList);
            }
            startActivityForResult(intent, SELECT_USER);

        } else if (viewId == com.synoria.worldlist.R.id.imageview_delete) {
            // Detaches the address. send() then leaves out the coordinates and the address, and
            // the public image requirement no longer applies.
            isSelectAddress = false;
            showMapLayout.setVisibility(View.GONE);
            unSelectedImg.setVisibility(View.VISIBLE);
            selectImg.setVisibility(View.GONE);
            TypedArray a = ThemeChangeLogic.getViewTyped((Activity) mContext);
            // Uses the theme text color, falling back to opaque black; the TypedArray is recycled
            // after use.
            addressTv.setTextColor(a.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, 0xFF000000));
            addressTv.setText(R.string.sLocation);
            deleteAddressImg.setVisibility(View.GONE);
            a.recycle();
        } else if (viewId == com.synoria.worldlist.R.id.layout_address) {
            // Marks the address as chosen by hand, so the next SelectPosBean event only updates
            // sendAddress and does not call send().
            addressFlag = true;
            SynoriaApplication.currState = 5;
            Intent address_it = new Intent(EditMomentActivity.this, SelectFromMapActivity.class);
            if (isSelectAddress) {
                InfoBarItem infoBarItem = new InfoBarItem();
                infoBarItem.m_fx = selectPosBean.getX();
                infoBarItem.m_fy = selectPosBean.getY();
                infoBarItem.m_strSimpleName = selectPosBean.getName();
                infoBarItem.m_OrigPoitype = selectPosBean.getPoiType();
                infoBarItem.m_nPoiId = selectPosBean.getPoiId();
                infoBarItem.m_strResultText = selectPosBean.getName();
                address_it.putExtra("infoBarItem", infoBarItem);
            }
            address_it.putExtra("isCanSearch", true);
            startActivity(address_it);
        } else if (viewId == com.synoria.worldlist.R.id.layout_switch) {
            // Toggles the show-on-map choice; send() uses it only for public moments with an
            // address.
            isShowOnMap = !isShowOnMap;
            if (isShowOnMap) {
                showMapImg.setImageResource(R.drawable.assist_setting_switcher_on);
            } else {
                showMapImg.setImageResource(R.drawable.assist_setting_switcher_off);
            }
        } else if (viewId == R.id.btnBack) {
            // Same exit path as the hardware back key, including the discard prompt.
            exitActivity(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the column count and tells the expression view about the new orientation.
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this)) {//横屏
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
        momentExpressionView.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Subscribe
    public void onEventMainThread(SelectPosBean event) {
        if (event != null) {
            isSelectAddress = true;
            // The map switch is shown again only for public moments.
            if (type == PUBLIC) {
                showMapLayout.setVisibility(View.VISIBLE);
            }
            selectPosBean = event;
            addressTv.setText(event.getName());
            deleteAddressImg.setVisibility(View.VISIBLE);
            TypedArray a = ThemeChangeLogic.getViewTyped((Activity) mContext);
            addressTv.setTextColor(a.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE));
            a.recycle();
            selectImg.setVisibility(View.VISIBLE);
            unSelectedImg.setVisibility(View.GONE);

            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (selectPosBean != null) {
                        // getAdminIdCache answers through a callback. The suffix check below uses
                        // whatever addresNeed holds at that moment.
                        Tools.getAdminIdCache(selectPosBean.getX(), selectPosBean.getY(), false, new OnlineMapLogic.OnlineMapCallback() {

                            @Override
                            public void onSuccess(Object resultObj, boolean isAdminId) {
                                Map<String, String> map = (Map<String, String>) resultObj;
                                String info = map.get("allInfo");
                                addresNeed = info;
                            }

                            @Override
                            public void onFailure(Exception e, String error) {
                            }
                        });
                        // The poi id of the picked place is cast to int and passed with its
                        // coordinates.
                        sendAddress = CTopWnd.GetAddressDBstr((int) selectPosBean.getPoiId(), selectPosBean.getX(), selectPosBean.getY());
                        Log.i("sendMom", "sendAddress before" + sendAddress);
                        if (!TextUtils.isEmpty(sendAddress)
                                && !TextUtils.isEmpty(addresNeed)
                                && !sendAddress.contains("C[")) {
                            sendAddress = sendAddress + "C[" + addresNeed + "]";
                        }
                        Log.i("sendMom", "sendAddress after" + sendAddress);

                        // This is the send button's route: with no manual pick, the address is now
                        // ready and send() is requested on the main thread.
                        if (!addressFlag) {
                            mHandler.sendEmptyMessage(GET_ADD_SUCCESS);
                        }
                    }

                }

            });


        }
        // Runs whether or not the event was null, clearing the state set before the map picker
        // opened.
        SynoriaApplication.currState = 0;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        SynoriaApplication.currState = 0;

        // Bimp.tempSelectBitmap is static and shared with the picker screens, so it is emptied
        // here so the next compose starts empty. Files are deleted only on exitActivity's confirm
        // path, not here.
        Bimp.tempSelectBitmap.clear();
    }

    public void send() {
        boolean isWifi = Utils.isWifiOk();
        if (isSending) {
            return;
        }
        Tools.addSendMom("send", "send");
        isSending = true;
        creatPhotoString();
        SendMomentBean sendMomentBean = new SendMomentBean();
        sendMomentBean.setVideoThumString(videoThum);
        // Coordinates and address are set only when an address is attached; otherwise the bean
        // leaves them unset.
        if (isSelectAddress) {
            sendMomentBean.setPosX(selectPosBean.getX());
            sendMomentBean.setPosY(selectPosBean.getY());
            sendMomentBean.setAddress(sendAddress);
        }
        // The send time is stored as a decimal string of epoch milliseconds.
        sendMomentBean.setStrTime(System.currentTimeMillis() + "");
        sendMomentBean.setsPhotosString(photoString);
        if (type == PUBLIC) {//公开
            sendMomentBean.setMomentType(2);
            // Public moments are marked for the map only when an address is attached and the
            // switch is on.
            if (isSelectAddress && isShowOnMap) {
                sendMomentBean.setOnMap(true);
            }
        } else {//好友
            sendMomentBean.setMomentType(8);
        }
        sendMomentBean.setUserId(SettingUtil.getInstance().getUserId());
        if (!TextUtils.isEmpty(mEditText.getText())) {
            sendMomentBean.setContent(mEditText.getText().toString().trim());
        }

        // Recipients are the chosen contacts' rid values joined by commas, followed by the
        // sender's own user id.
        if (type == ZHIDING) {//指定好友
            String rid = "";
            for (int i = 0; i < selectList.size(); i++) {
                rid = rid + selectList.get(i).rid;
                if (i != selectList.size() - 1) {
                    rid = rid + ",";
                }
            }
            //把自己加进去
            rid = (TextUtils.isEmpty(rid) ? "" : rid + ",") + SettingUtil.getInstance().getUserId();
            sendMomentBean.setFriendsList(rid);
        }
        // Saved before any network check, so the moment is stored even when it cannot be sent now.
        // The bean that is actually sent comes from MomentOperDb.getLastMoment.
        MomentOperDb.getInstance().saveMoment(sendMomentBean);
        if (Utils.isNetworkConnected()) {
            if (isWifi) {
                MomentOperDb.getInstance();
                SendMomentBean bean = MomentOperDb.getLastMoment(sendMomentBean);
                if (bean != null) {
                    Tools.showToast(R.string.sStartSendMoment);
                    Log.i("sendMOM", "wifi动态开始发送");
                    // The callback raises the success event and toast only for a non-null
                    // response; the screen closes right after the send starts, without waiting.
                    SocketServiceImp.sendMonmentMoreTimes(bean, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String response) {
                            if (response != null) {
                                SendExperienceSuccessEvent event3 = new SendExperienceSuccessEvent();
                                event3.setReceiveSuccess(true);
                                ExperienceLogic.getInstance().notificationChange(event3);
                                Tools.showToast(R.string.sSendSuccess);
                            }
                        }
                    });
                } else {
                    Tools.addSendMom("send", "bean null");
                }
                exitActivity(false);
            } else {
                // On a connection that is not Wi-Fi, the moment is sent only when this setting is
                // on. Otherwise it stays saved, the result code 27 is set and the user is told it
                // will be sent later.
                boolean isNetMom = SettingUtil.getInstance().getSnapshotTrafficshotShowState();
                if (isNetMom) {
                    Tools.addSendMom("send", "SnapshotTrafficshotShowState");
                    Tools.showToast(R.string.sStartSendMoment);
                    MomentOperDb.getInstance();
                    SendMomentBean bean = MomentOperDb.getLastMoment(sendMomentBean);
                    Log.i("sendMOM", "4G动态开始发送");
                    if (bean != null) {
                        SocketServiceImp.sendMonmentMoreTimes(bean, new SocketServiceImp.SendServiceCallBack() {
                            @Override
                            public void callback(String response) {
                                if (response != null) {
                                    SendExperienceSuccessEvent event3 = new SendExperienceSuccessEvent();
                                    event3.setReceiveSuccess(true);
                                    ExperienceLogic.getInstance().notificationChange(event3);
                                    Tools.showToast(R.string.sSendSuccess);
                                }
                            }
                        });
                    } else {
                        Tools.addSendMom("send", "bean null");
                        Log.i("sendMOM", "bean null");
                    }
                    exitActivity(false);
                } else {
                    Tools.addSendMom("send", " **************");
                    setResult(27);
                    Log.i("sendMOM", "您的请求将在网络连接后自动发送！");
                    Tools.showToast(R.string.sSendAgain);
                    exitActivity(false);
                }

            }

        } else {
            // With no network, the moment stays saved with result code 27, and finish() is called
            // directly, skipping exitActivity's keyboard hide and 300 ms delay.
            Tools.addSendMom("send", " no net");
            Log.i("sendMOM", "no net");
            setResult(27);
            Tools.showToast(R.string.sSendAgain);
            finish();
        }

    }

    /**
     * Closes the screen. With isClear true it may ask before discarding and, on confirm, deletes
     * the selected files; send() passes false, so a sent moment's files are kept.
     */
    public void exitActivity(final boolean isClear) {
        Tools.hideKeyBoard(mEditText, mContext);
        String text = mEditText.getText().toString().trim();
        // The discard prompt appears only for isClear callers (the back key and the back button)
        // and only when there is text or a selected item.
        if (isClear && (!TextUtils.isEmpty(text) || Bimp.tempSelectBitmap.size() > 0)) {

            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.sExitNoSaveTip)).setPositiveButton(mContext.getString(R.string.sOK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // finish() runs 300 ms after the dialog closes, and the
                                    // selected files are deleted just before it.
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isClear) {
                                                Bimp.delSelectFile(Bimp.tempSelectBitmap);
                                            }
                                            finish();
                                        }
                                    }, 300);
                                }
                            }).setNegativeButton(mContext.getString(R.string.sCancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();
        } else {
            // When nothing needs keeping, or when called after sending, the screen finishes after
            // 300 ms with no prompt and no file deletion.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 300);
        }
    }

    /**
     * Builds photoString and videoThum from the shared selection. E.g. an image a.zip and a video
     * v.zip with thumbnail t.jpg give photoString "a.zip,v.zip" and videoThum "t.jpg".
     */
    private void creatPhotoString() {
        photoString = "";
        videoThum = "";
        if (Bimp.tempSelectBitmap.size() == 0) {
            photoString = null;
            videoThum = null;
            return;
        }
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
            // A video also adds its zip path to photoString; only its thumbnail goes to videoThum,
            // so thumbnails follow the order of the videos, not of all items.
            if (!imageItem.isVideo()) {
                photoString = photoString + imageItem.getZipPath() + ",";//zip路径
            } else {
                photoString = photoString + imageItem.getZipPath() + ",";
                videoThum = videoThum + imageItem.getVideoThumbPath() + ",";//videoThumb路径
            }
        }
        //去掉最后的","
        photoString = photoString.substring(0, photoString.length() - 1);
        // videoThum stays empty when no video was chosen, so it is trimmed only when set; it is
        // then "" rather than null.
        if (!TextUtils.isEmpty(videoThum)) {
            videoThum = videoThum.substring(0, videoThum.length() - 1);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through exitActivity(true), so unsaved content
        // triggers the same discard prompt as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
