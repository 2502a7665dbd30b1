/*
 * Lets the user compose a moment post from text, pictures or videos chosen through the shared
 * Bimp.tempSelectBitmap list, and a location, then saves it and possibly sends it. On create it
 * registers on the EventBus and asks zorroHandler for the car position and its address; the result
 * comes back to mHandler as GET_ADDRESS and becomes the default location. A tap on send validates
 * the input, fills experienceBean and joins the media paths, then looks up the city on
 * zorroHandler and posts GET_LANGUAGE_ADDRESS, which makes mHandler call send() on the main
 * thread. send() writes a local record with a send state and hands the bean to ExperienceUtils
 * only when the network rules allow it. onResume copies the picker's selection into picBeans, and
 * onDestroy clears the shared list and unregisters from the bus.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.OperDb;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class AddExperienceActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEditText;
    /**
     * Filled in stages: the city comes from the location, content, user and coordinates are set in
     * sendExperience, the city is replaced by the background lookup, and the media strings are
     * added in send(); this is the object passed to ExperienceUtils.sendExperience.
     */
    private SendExperienceBean experienceBean;
    private Context mContext;
    private ScrollView scrollView;
    private CustomGridView gridView;
    private ImgGridViewAdapter adapter;
    /**
     * Written on the zorroHandler thread in the runnable posted by initView and read by the
     * GET_ADDRESS case on the main thread; it stays null until that runnable has run.
     */
    private MPoint mPoint;
    /**
     * The current location, which comes from the GPS address (GET_ADDRESS) or from a SelectPosBean
     * delivered on the EventBus; its x, y and poiId are copied into experienceBean when sending.
     */
    private SelectPosBean selectPosBean;
    private TextView locationText;
    private ImageView locationImg,locationImgSelected;
    private View deleteLocation;
    private View addLocationView;

    private String  city;
    /**
     * Set to true just before the picker opens, so only the onResume that follows the picker
     * copies the new selection into picBeans.
     */
    private boolean isSelectPicture=false;
    /**
     * The activity's copy of Bimp.tempSelectBitmap; it is used for the empty checks, attached to
     * experienceBean, and its files are deleted by clearAllTemp when the user discards the post.
     */
    private ArrayList<ImageItem> picBeans=new ArrayList<ImageItem>();
    private MomentExpressionView momentExpressionView;
    private RelativeLayout rl_exp_control;
    private ImageView img_exp_input;
    private DisableTouchScrollView disableTouchScrollView;

    /**
     * BIGGER and SMALLER travel in arg1 of a MSG_RESIZE message and tell whether the layout grew
     * or shrank.
     */
    private final int BIGGER=  1;
    private final int SMALLER=  2;
    private final int MSG_RESIZE=  31;
    private final int HEIGHT_THREADHOLD=  30;
    private ResizeLayout resize_layout;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SelectPosBean events arrive through onEventMainThread from here on; onDestroy
        // unregisters.
        initReceiver();
        mContext=this;
        setContentView(com.synoria.worldlist.R.layout.activity_add_experience);
        experienceBean=new SendExperienceBean();
        city=Utils.getCurrentCity(mContext);
        initView();
    }

    private void initReceiver() {
        EventBus.getDefault().register(this);
    }

    private void initView() {
        locationText= (TextView) findViewById(com.synoria.worldlist.R.id.location_text);
        locationImg= (ImageView) findViewById(com.synoria.worldlist.R.id.location_img);
        locationImgSelected= (ImageView) findViewById(com.synoria.worldlist.R.id.location_img_selected);
        deleteLocation=findViewById(com.synoria.worldlist.R.id.delete_location);
        deleteLocation.setOnClickListener(this);
        TextView top_bar_title=(TextView)findViewById(R.id.top_bar_title);//标题
        findViewById(R.id.btnBack).setOnClickListener(this);
        top_bar_title.setText(mContext.getString(R.string.sMoments));
        contentEditText = (EditText) findViewById(com.synoria.worldlist.R.id.content_edit);
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.requestFocus();
        findViewById(R.id.send_btn).setOnClickListener(this);
        TextView sendTv = (TextView) findViewById(R.id.send_btn);
        sendTv.setVisibility(View.VISIBLE);
        sendTv.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
        addLocationView= findViewById(com.synoria.worldlist.R.id.add_location);
        addLocationView.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        gridView = (CustomGridView) findViewById(com.synoria.worldlist.R.id.item_img_grid_view);
        adapter = new ImgGridViewAdapter(mContext);
        gridView.setAdapter(adapter);
        // Seven image columns in landscape and four in portrait; onConfigurationChanged applies
        // the same rule again after rotation.
        if (Tools.isLandscape(this)){
            gridView.setNumColumns(7);
        }else {
            gridView.setNumColumns(4);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
        // The native position and reverse-geocode calls run on zorroHandler; the address goes back
        // through mHandler, which is created on the main thread, so that the views are touched
        // only there.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint= CTopWnd.GetCarPosition();
                String textContent=CTopWnd.GetAddressByPosition(mPoint.x,mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, textContent));
            }
        });

        momentExpressionView = (MomentExpressionView) findViewById(com.synoria.worldlist.R.id.normal_exp);
        rl_exp_control = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.rl_exp_control);
        resize_layout= (ResizeLayout) findViewById(com.synoria.worldlist.R.id.resize_layout);
        disableTouchScrollView= (DisableTouchScrollView) findViewById(com.synoria.worldlist.R.id.disableTouchScrollView);
        img_exp_input = (ImageView) findViewById(com.synoria.worldlist.R.id.img_exp_input);
        img_exp_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the expression panel and the keyboard, and the icon always
                // shows the mode a tap will switch to.
                if(momentExpressionView.isShown()){
                    // 隐藏表情控件，显示键盘
                    InputMethodManager imm = (InputMethodManager) getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_classical_expression);
                    momentExpressionView.setVisibility(View.GONE);
                }else{
                    // 显示表情控件，隐藏键盘
                    Tools.hideKeyBoard(contentEditText,mContext);
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_keyboard);
                    momentExpressionView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The layout reports its height changes, such as the soft keyboard opening or closing; a
        // shrink restores the expression icon, and the panel decision is left to the MSG_RESIZE
        // case in mHandler.
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            public void OnResize(int w, int h, int oldw, int oldh)
            {
                int change = BIGGER;
                if (h < oldh){
                    change = SMALLER;
                    img_exp_input.setImageResource(com.synoria.worldlist.R.drawable.icon_chat_classical_expression);
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * In landscape this also shows rl_exp_control, while in portrait its visibility is left as it
     * was; the expression view gets the new orientation as well.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(this)){
            gridView.setNumColumns(7);
            rl_exp_control.setVisibility(View.VISIBLE);
        }else {
            gridView.setNumColumns(4);
        }
        momentExpressionView.onConfigurationChangedView(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE);
    };
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if(selectPosBean!=null){
            this.selectPosBean=selectPosBean;
            locationText.setText(selectPosBean.getName());
            experienceBean.setCity(selectPosBean.getName());
            deleteLocation.setVisibility(View.VISIBLE);
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) mContext);
            locationText.setTextColor(typeArrayed.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE));
            typeArrayed.recycle();
            locationImgSelected.setVisibility(View.VISIBLE);
            locationImg.setVisibility(View.GONE);
        }
        SynoriaApplication.currState=0;
    }

    /**
     * With no trimmed text and no pictures it finishes at once and sets Bimp.CAN_ADD_MAX_COUNT
     * back to 4. Otherwise, with isShowDialog it asks first, and confirming deletes the selected
     * files through clearAllTemp; with false, the path taken after a send, it finishes and keeps
     * the files.
     */
    public void exitActivity(boolean isShowDialog){
        Tools.hideKeyBoard(contentEditText, AddExperienceActivity.this.mContext);
        int size = 0;
        String content = contentEditText.getText().toString().trim();
        // When the loop ends, size equals picBeans.size(), or 0 if the list is empty.
        for (int i = 0; i < picBeans.size(); i++) {
            size=picBeans.size();
        }
        if (TextUtils.isEmpty(content) && size <= 0) {
            Bimp.CAN_ADD_MAX_COUNT=4;
            finish();
        }else {
            if (isShowDialog){
                AlertDialog exitDialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.sExitNoSaveTip))
                        .setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearAllTemp();
                                finish();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                exitDialog.show();
            }else {
                Bimp.CAN_ADD_MAX_COUNT=4;
                finish();
            }
        }
    }
    /**
     * Message codes for mHandler; they share its switch with MSG_RESIZE, which is 31.
     */
    private final int GET_ADDRESS=  3;
    private final int GET_LANGUAGE_ADDRESS=  4;
    /**
     * Runs on the main thread and gathers the results posted from zorroHandler and from the resize
     * listener.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ADDRESS:
                    // A null address leaves the location as it is. A bean is created when none
                    // exists, so the current GPS coordinates are used on send unless the user
                    // picks or deletes a location.
                    if(msg.obj!=null){
                        String address=msg.obj.toString();
                        if(selectPosBean==null){
                            selectPosBean=new SelectPosBean();
                        }
                        selectPosBean.setName(address);
                        experienceBean.setCity(address);
                        if(mPoint!=null){
                            selectPosBean.setY(mPoint.y);
                            selectPosBean.setX(mPoint.x);
                        }
                        locationText.setText(mContext.getString(R.string.sCurrentGPS)+": "+address);
                    }
                    break;
                // Posted by sendExperience only after the city lookup, so send() runs on the main
                // thread with the final city already set.
                case GET_LANGUAGE_ADDRESS:
                    send();
                    break;
                // Panel hidden: a grow hides disableTouchScrollView, except in landscape where it
                // stays visible, and a shrink shows it. Panel shown: only a shrink matters and
                // hides the panel. For example, with the panel open the user taps the text, the
                // keyboard opens, h drops below oldh, SMALLER arrives, and the panel goes away.
                case MSG_RESIZE:
                    boolean isMShow= momentExpressionView.isShown() ;
                    if (!isMShow){
                        if (msg.arg1==BIGGER){
                            disableTouchScrollView.setVisibility(View.GONE);
                            if (Tools.isLandscape(AddExperienceActivity.this)){
                                disableTouchScrollView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            disableTouchScrollView.setVisibility(View.VISIBLE);
                            momentExpressionView.setVisibility(View.GONE);
                        }
                    }else {
                        if (msg.arg1 == SMALLER){
                            disableTouchScrollView.setVisibility(View.VISIBLE);
                            momentExpressionView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            exitActivity(true);
        } else if (id == com.synoria.worldlist.R.id.add_location) {
            // The search screen opens with its map-select button; the state 5 lasts until
            // onEventMainThread sets it back to 0.
            SynoriaApplication.currState=5;
            Intent intent=new Intent(AddExperienceActivity.this,SearchActivity.class);
            intent.putExtra("isShowMapSelectedBtn",true);
            startActivity(intent);
        } else if (id == R.id.send_btn) {
            sendExperience();
        } else if (id == com.synoria.worldlist.R.id.delete_location) {
            // Zero coordinates make the lookup in sendExperience take its else branch, so the post
            // is sent with an empty city.
            selectPosBean.setName("");
            selectPosBean.setX(0);
            selectPosBean.setY(0);
            locationText.setText(mContext.getString(R.string.sLocation));
            deleteLocation.setVisibility(View.GONE);
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) mContext);
            locationText.setTextColor(typeArrayed.getColor(com.synoria.worldlist.R.styleable.myView_address_text_color, Color.BLACK));
            typeArrayed.recycle();
            locationImg.setVisibility(View.VISIBLE);
            locationImgSelected.setVisibility(View.GONE);
        }
    }
    /**
     * Rejects a post that has neither text nor pictures, copies the text, user id, media strings
     * and location into experienceBean, then moves the city lookup to zorroHandler.
     */
    private void sendExperience(){
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content) && picBeans.size()==0) {
            Toast.makeText(AddExperienceActivity.this, getString(R.string.sAddContent), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops a second tap from starting another send while one is already under way.
        if(isSending){
            return;
        }
        isSending=true;
        experienceBean.setTitle("");
        experienceBean.setContent(content);
        long userId=SettingUtil.getInstance().getUserId();
        experienceBean.setUserId(userId);
        // Builds the path strings from Bimp.tempSelectBitmap itself, not from picBeans.
        creatPhotoString();
        if(selectPosBean!=null){
            experienceBean.setX(selectPosBean.getX());
            experienceBean.setY(selectPosBean.getY());
            experienceBean.setPoiId(selectPosBean.getPoiId());
        }
        if(picBeans.size()>0){
            isHavePicture=true;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String city;
                // The city is looked up again from the poiId and coordinates only when both x and
                // y are nonzero; otherwise it is cleared, replacing any name set earlier.
                if (experienceBean.getX()!=0&&experienceBean.getY()!=0){
                    city = CTopWnd.GetAddressDBstr((int)experienceBean.getPoiId(), experienceBean.getX(), experienceBean.getY());
                    experienceBean.setCity(city);
                }else {
                    experienceBean.setCity("");
                }
                mHandler.sendEmptyMessage(GET_LANGUAGE_ADDRESS);
            }
        });
    }
    boolean isHavePicture=false;
    boolean isSending=false;
    /**
     * Copies experienceBean into an ExperienceSaveBean for the local database. Both objects get
     * the same flagTime, which links the stored record to the one that is sent.
     */
    public void send()
    {
        
        ExperienceSaveBean saveBean = new ExperienceSaveBean();
        long flagTime=System.currentTimeMillis();
        if(experienceBean!=null){
            saveBean.setContent(experienceBean.getContent());
            saveBean.setCity(experienceBean.getCity());
            saveBean.setX(experienceBean.getX());
            saveBean.setY(experienceBean.getY());
            saveBean.setPhotoString(photoString);
            saveBean.setVideoString(videoThum);
            saveBean.setUserId(SettingUtil.getInstance().getUserId());
            saveBean.setLoginUserId(SettingUtil.getInstance().getUserId());
            saveBean.setFlagTime(flagTime);
            saveBean.setCreateTime(System.currentTimeMillis());
            saveBean.setPhotoSaveString(photoString);
            saveBean.setVideoSaveString(videoThum);
            saveBean.setVideoPicNumber(videoPicCount);

            experienceBean.setVideoPicNumber(videoPicCount);
            experienceBean.setPhotoSaveString(photoString);
            experienceBean.setVideoSaveString(videoThum);
            experienceBean.setCreateTime(System.currentTimeMillis());
            experienceBean.setPhotoString(photoString);
            experienceBean.setVideoString(videoThum);
            experienceBean.setPicBeans(picBeans);
            experienceBean.setFlagTime(flagTime);
        }
        // No network: state 3, the post is stored only, and finish() is called without
        // exitActivity, so CAN_ADD_MAX_COUNT is not reset. Wi-Fi: state 1, the post is stored and
        // sent. Mobile data: it is sent with state 1 only when getSnapshotTrafficshotShowState is
        // true, and otherwise stored with state 3.
        if(Utils.isNetworkConnected()){
            if(Utils.isWifiOk()){//wifi
                saveBean.setSendState(1);
                OperDb.getInstance().saveExperienceBean(saveBean);
                ExperienceUtils.sendExperience(experienceBean);
                exitActivity(false);
            }else{//wan
                if(SettingUtil.getInstance().getSnapshotTrafficshotShowState()){
                    saveBean.setSendState(1);
                    OperDb.getInstance().saveExperienceBean(saveBean);
                    ExperienceUtils.sendExperience(experienceBean);
                    exitActivity(false);
                }else{
                    saveBean.setSendState(3);
                    OperDb.getInstance().saveExperienceBean(saveBean);
                    exitActivity(false);
                }
            }
        }else{
            saveBean.setSendState(3);
            OperDb.getInstance().saveExperienceBean(saveBean);
            finish();
        }
        // Every branch above ends by posting a change notice with send state 1.
        SendExperienceSuccessEvent sendExperienceSuccessEvent=new SendExperienceSuccessEvent();
        sendExperienceSuccessEvent.setSendState(1);
        ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a return from the picker is picBeans replaced by the shared selection; the
        // preview screen does not set the flag, so picBeans is left as it was.
        if (isSelectPicture){
                picBeans.clear();
                isSelectPicture=false;
                picBeans.addAll(Bimp.tempSelectBitmap);
                adapter.notifyDataSetChanged();
        }
    }

    private float downY = 0;
    /**
     * Hides the keyboard on touch down and again once a drag passes 2 dp; it returns false so the
     * scroll view still scrolls.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(AddExperienceActivity.this.mContext);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    if (Math.abs(disY) > Tools.dp2Px(AddExperienceActivity.this, 2.0F)) {
                        Tools.hideKeyBoard(AddExperienceActivity.this.mContext);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Hides the soft keyboard for the given window token and does nothing when the token is null.
     */
    private void hideKeyboard(IBinder token)
    {
        if (token != null)
        {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * When the selection has reached CAN_ADD_MAX_COUNT, every position opens the preview.
     * Otherwise the last adapter position counts as the add cell and opens the picker with style
     * 24, setting isSelectPicture; any other position previews that item.
     */
    public void itemClick(int position) {
        if(Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT){//全部是预览状态
            Intent intent = new Intent(AddExperienceActivity.this,
                    AlbumPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("isPreview", true);
            startActivity(intent);
            return;
        }
        if (position == adapter.getCount()-1) {//添加按钮
            Intent intent = new Intent(AddExperienceActivity.this,
                    LocalImageListActivity.class);
            isSelectPicture=true;
            intent.putExtra("style", 24);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_translate_in,
                    R.anim.activity_translate_out);
        } else {//预览状态
            Intent intent = new Intent(AddExperienceActivity.this,
                    AlbumPreviewActivity.class);
            intent.putExtra("position", position);

            intent.putExtra("isPreview", true);
            startActivity(intent);
        }
    }
    /**
     * Filled by creatPhotoString and read by send().
     */
    String photoString="";
    String videoThum="";
    int videoPicCount=0;
    /**
     * Joins the zip path of every item, photo or video, with commas into photoString, and each
     * video's thumbnail path into videoThum, then removes the trailing comma. For example, a photo
     * with path p1 and a video with path p2 and thumbnail t2 give "p1,p2" and "t2", with
     * videoPicCount 2. An empty selection sets both strings to null.
     */
    private void creatPhotoString(){

        if (Bimp.tempSelectBitmap.size() == 0) {
            photoString = null;
            videoThum = null;
        }else {
            videoPicCount=Bimp.tempSelectBitmap.size();
            for (int i=0;i<Bimp.tempSelectBitmap.size();i++){
                ImageItem imageItem = Bimp.tempSelectBitmap.get(i);
                if (!imageItem.isVideo()){
                    photoString=photoString+imageItem.getZipPath()+",";
                }else {
                    photoString=photoString+imageItem.getZipPath()+",";
                    videoThum=videoThum+imageItem.getVideoThumbPath()+",";
                }
            }
            photoString = photoString.substring(0, photoString.length() - 1);
            if (!TextUtils.isEmpty(videoThum) ){
                videoThum = videoThum.substring(0, videoThum.length() - 1);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitActivity(true) and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Deletes the files of the selected items and sets the add limit back to 4.
     */
    public void clearAllTemp() {
        Bimp.delSelectFile(picBeans);
        Bimp.CAN_ADD_MAX_COUNT=4;
    }

    /**
     * Unregistering matches initReceiver, and clearing the shared selection means the next compose
     * screen starts with no items.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogShowLogic.dimissDialog();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }
}
