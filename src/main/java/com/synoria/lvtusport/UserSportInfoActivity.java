/*
 * Shows a user's recent daily step counts as a row of columns, their background image and the
 * friends who liked the record. The viewer can like or unlike the record, and the record's own
 * user can replace the background. The StepItem from the intent supplies the user id, date and
 * like state for every request. Online, a pool thread fetches steps, background URL and likes,
 * caches each in HistorySportOperDb and posts it to mHandler. Offline, the same messages are built
 * from that cache. stepList and maxStep are written off the UI thread and read by the handler.
 */
package com.synoria.lvtusport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.utils.tools.CommonAmazonS3Util;
import com.synoria.db.HistorySportOperDb;
import com.synoria.lvtusport.LvtuSportBean.HistorySportBean;
import com.synoria.map.BaseActivity;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//他人历史战绩详情
public class UserSportInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one SportColumnChartView per step record. It is emptied before each rebuild so that
     * repeated GET_USER_SUCCESS messages don't stack columns.
     */
    LinearLayout columChatContainer;
    /**
     * The record being viewed, read from the intent. Its isLike and countLike are changed in place
     * after a like or unlike succeeds.
     */
    private LvtuSportAdapter.StepItem stepItem;
    private List<Step> stepList;
    private SimpleDraweeView userAvatarImg;
    private TextView noImagePromptTv;
    private ImageView backgroundImage;
    private ImageView zanImg;
    private GridView gridView;

    private Context mContext;
    /**
     * Step with the highest count in stepList, which acts as the 100 percent mark for the chart.
     * It is set only when the list is non-empty.
     */
    private Step maxStep;
    private LikeFriendAdapter mFriendAdapter;

    /**
     * Request code for the image picker that onClick starts; onActivityResult checks it again.
     */
    private final int LOCAL_IMG=305;

    /**
     * Message codes for mHandler. Each background result is posted with one of these so that views
     * are only touched on the UI thread.
     */
    private final int GET_USER_SUCCESS=1;
    private final int GET_USER_FAILED=2;
    private final int GET_HOME_PAGE_SUCCESS=3;
    private final int GET_HOME_PAGE_FAILD = 4;
    private final int SET_HOME_PAGE_FAILD =5;
    private final int SET_HOME_PAGE_SUCCESS = 6;
    private final int GET_LIKE_FRIENDS_SUCCESS = 7;
    private final int DO_ZAN_COMPLETE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_user_sport_info);
        // Order matters: getIntentData sets icons on views that initView found, and loadData needs
        // the stepItem that getIntentData reads.
        initView();
        getIntentData();
        loadData();
    }

    private void initView() {
        columChatContainer = findViewById(R.id.colum_chat_container);

        gridView=findViewById(R.id.like_friend_list);
        userAvatarImg = findViewById(com.login.R.id.user_avatar_img);
        noImagePromptTv = findViewById(R.id.no_image_prompt_tv);
        backgroundImage = findViewById(R.id.background_image);
        zanImg = findViewById(R.id.zan_img);

        noImagePromptTv.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        zanImg.setOnClickListener(this);

        mFriendAdapter = new LikeFriendAdapter(mContext);
        gridView.setAdapter(mFriendAdapter);
    }


    private void getIntentData() {
        Intent intent=getIntent();
        stepItem= (LvtuSportAdapter.StepItem) intent.getSerializableExtra("StepItem");
        SetTitleText(Tools.formateString(com.login.R.string.sSportPage,stepItem.nickName));

        // Applies the no-URL state first, so before any background arrives the prompt and
        // clickability already match whether this is the viewer's own record.
        dealBackgroundImg(null);

        loadUserImage(stepItem.image);

        if(stepItem.isLike){
            zanImg.setBackgroundResource(com.login.R.drawable.icon_like_selected);
        }else {
            zanImg.setBackgroundResource(com.login.R.drawable.icon_like);
        }
    }

    private void loadUserImage(String image) {
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImage(userAvatarImg, image);
        } else {
            ImageLoader.loadDrawable(userAvatarImg, com.login.R.drawable.login_nophoto);
        }
    }

    private void  loadData(){
        // Offline, everything comes from the cache written during earlier online visits, and
        // nothing is fetched.
        if(!Tools.isNetworkConnected()){
            getUserDaysStepsLocal(stepItem.userid);
            return;
        }

        // The three requests are started one after another on a pool thread. Each callback updates
        // the cache and posts its own message, so each result reaches the UI on its own.
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getUserDaysSteps(stepItem.userid);
                LvtuSportLogic.getUserHomePageImageUrl(stepItem.userid, new LvtuSportLogic.DataCallBack() {
                    @Override
                    public void onSuccess(String url) {

                        // Updates the user's cached row if one exists; otherwise it inserts a row
                        // with only this field set. The step and like-list callbacks follow the
                        // same pattern.
                        HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(stepItem.userid);
                        if(historySportBean!=null){
                            historySportBean.setBackgroundImgUrl(url);
                            HistorySportOperDb.getInstance().updateHistorySportBean(historySportBean);
                        }else {
                            HistorySportBean historySport=new HistorySportBean();
                            historySport.setUserid(stepItem.userid);
                            historySport.setBackgroundImgUrl(url);
                            HistorySportOperDb.getInstance().insert(historySport);
                        }

                        mHandler.sendMessage(mHandler.obtainMessage(GET_HOME_PAGE_SUCCESS,url));
                    }

                    @Override
                    public void onFailed() {
                        mHandler.sendEmptyMessage(GET_HOME_PAGE_FAILD);
                    }
                });
                // Likes are fetched for the record's date (stepItem.createDate), not for every day
                // in the chart.
                LvtuSportLogic.getLikedListByCreateDate(stepItem.userid,stepItem.createDate,new LvtuSportLogic.DataCallBack() {
                    @Override
                    public void onSuccess(String jsonData) {
                        // An empty reply leaves both the cache and the friend grid unchanged.
                        if(TextUtils.isEmpty(jsonData)){
                            return;
                        }

                        HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(stepItem.userid);
                        if(historySportBean!=null){
                            historySportBean.setLikeFriendsJson(jsonData);
                            HistorySportOperDb.getInstance().updateHistorySportBean(historySportBean);
                        }else {
                            HistorySportBean historySport=new HistorySportBean();
                            historySport.setUserid(stepItem.userid);
                            historySport.setLikeFriendsJson(jsonData);
                            HistorySportOperDb.getInstance().insert(historySport);
                        }

                        Gson gson=new Gson();
                        Type type = new TypeToken<List<LikeFriend>>(){}.getType();
                        List<LikeFriend> likeFriends=gson.fromJson(jsonData,type);
                        mHandler.sendMessage(mHandler.obtainMessage(GET_LIKE_FRIENDS_SUCCESS,likeFriends));
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
    }

    private void getUserDaysStepsLocal(long userid) {
        // Mirrors the online path: each non-empty cached field is parsed and posted with the same
        // message the network callback would send.
        HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(userid);
        if(historySportBean!=null){
            if(!TextUtils.isEmpty(historySportBean.getMyStepsJson())){
                Gson gson=new Gson();
                Type type = new TypeToken<List<Step>>(){}.getType();
                stepList=gson.fromJson(historySportBean.getMyStepsJson(),type);

                // Collections.max throws on an empty list, so maxStep is only computed when there
                // is at least one step.
                if(!stepList.isEmpty()){
                    maxStep=Collections.max(stepList, new Comparator<Step>() {
                        @Override
                        public int compare(Step o1, Step o2) {
                            return new Integer(o1.getStepNum()).compareTo(new Integer(o2.getStepNum()));
                        }
                    });
                }

                // Posted even when the list is empty, in which case the handler clears the chart
                // and adds no columns.
                mHandler.sendEmptyMessage(GET_USER_SUCCESS);


            }

            if(!TextUtils.isEmpty(historySportBean.getBackgroundImgUrl())){

                mHandler.sendMessage(mHandler.obtainMessage(GET_HOME_PAGE_SUCCESS,historySportBean.getBackgroundImgUrl()));
            }

            if(!TextUtils.isEmpty(historySportBean.getLikeFriendsJson())){
                Gson gson=new Gson();
                Type type = new TypeToken<List<LikeFriend>>(){}.getType();
                List<LikeFriend> likeFriends=gson.fromJson(historySportBean.getLikeFriendsJson(),type);
                mHandler.sendMessage(mHandler.obtainMessage(GET_LIKE_FRIENDS_SUCCESS,likeFriends));
            }
        }
    }

    private void getUserDaysSteps(long userid){
        LvtuSportLogic.getUserDaysSteps(userid, 10, new LvtuSportLogic.DataCallBack() {
            @Override
            public void onSuccess(String jsonData) {

                HistorySportBean historySportBean = HistorySportOperDb.getInstance().getHistorySportBean(userid);
                if(historySportBean!=null){
                    historySportBean.setMyStepsJson(jsonData);
                    HistorySportOperDb.getInstance().updateHistorySportBean(historySportBean);
                }else {
                    HistorySportBean historySport=new HistorySportBean();
                    historySport.setUserid(userid);
                    historySport.setMyStepsJson(jsonData);
                    HistorySportOperDb.getInstance().insert(historySport);
                }

                Gson gson=new Gson();
                Type type = new TypeToken<List<Step>>(){}.getType();
                // Gson returns null when the reply holds no JSON value. That case becomes an empty
                // list so the handler can still take its size.
                stepList=gson.fromJson(jsonData,type);
                if(stepList==null){
                    stepList=Collections.emptyList();
                }

                if(!stepList.isEmpty()){
                    maxStep=Collections.max(stepList, new Comparator<Step>() {
                        @Override
                        public int compare(Step o1, Step o2) {
                            return new Integer(o1.getStepNum()).compareTo(new Integer(o2.getStepNum()));
                        }
                    });
                }

                mHandler.sendEmptyMessage(GET_USER_SUCCESS);
            }

            @Override
            public void onFailed() {
                // On failure the chart is left as it is, since the handler has no case for
                // GET_USER_FAILED.
                mHandler.sendEmptyMessage(GET_USER_FAILED);
            }
        });

    }

    /**
     * Created while the activity is built and given no Looper, so it runs on the UI thread.
     * Results from pool threads reach the views only through it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_USER_SUCCESS:
                    int size = stepList.size();
                    columChatContainer.removeAllViews();
                    for (int i = 0; i < size; i++) {
                        Step step=stepList.get(i);
                        int progressNum=0;
                        if(step.getStepNum()!=0 && maxStep!=null && maxStep.getStepNum()!=0){
                            // Each column is scaled against the day with the most steps. For
                            // example, 6000 of a 12000 maximum gives (6000 / 12000) * 100 = 50,
                            // and the maximum itself gives 100. A zero count or zero maximum stays
                            // 0, which avoids dividing by zero.
                            progressNum= (int)((step.getStepNum()*1.0/maxStep.getStepNum())*100);
                        }

                        SportColumnChartView columnChartView=new SportColumnChartView(mContext);
                        // The column whose date equals the record's createDate gets the
                        // highlighted style and shows its step count as superscript. Each label is
                        // the date formatted with pattern "d".
                        columnChartView.fillValue(stepItem.createDate==step.getCreateDate(),step.getStepNum()+"", DateUtils.longToStr(step.getCreateDate(),"d"),progressNum);
                        columChatContainer.addView(columnChartView);
                    }

                    break;
                case GET_HOME_PAGE_FAILD:
                    break;
                case GET_HOME_PAGE_SUCCESS:

                    String recallUrl= (String) msg.obj;
                    dealBackgroundImg(recallUrl);
                    break;
                case SET_HOME_PAGE_FAILD:
                    // Lets the owner try again after a failed save; onActivityResult turned clicks
                    // off when the upload began.
                    backgroundImage.setClickable(true);
                    break;
                case SET_HOME_PAGE_SUCCESS:
                    String imgPath= (String) msg.obj;
                    // Shows the local file that was just uploaded instead of loading the remote
                    // copy.
                    if(TextUtils.isEmpty(imgPath)){
                        return;
                    }
                    noImagePromptTv.setVisibility(View.GONE);
                    backgroundImage.setClickable(true);
                    BitmapUtils bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
                    bitmapUtils.display(backgroundImage, imgPath);
                    break;

                case GET_LIKE_FRIENDS_SUCCESS:
                    List<LikeFriend> likeFriends= (List<LikeFriend>) msg.obj;
                    mFriendAdapter.setData(likeFriends);//没有也要更新界面
                    break;
                case DO_ZAN_COMPLETE:
                    Bundle bundle=msg.getData();
                    // isCancel is the like state before the click, so true means an unlike was
                    // attempted.
                    boolean isCancel=bundle.getBoolean("isCancel");
                    boolean isSuccess=bundle.getBoolean("isSuccess");
                    clickZanComplete(isCancel,isSuccess);
                    break;
            }
        }
    };

    //点赞或取消赞回调
    private void clickZanComplete(boolean isCancel, boolean isSuccess){
        // The icon and count change only on success. The button is re-enabled either way, because
        // onClick disabled it to block a second request while one is in flight.
        if(isCancel){
            if(isSuccess){
                zanImg.setBackgroundResource(com.login.R.drawable.icon_like);
                stepItem.isLike=false;
                stepItem.countLike-=1;
            }

        }else {
            if(isSuccess){
                stepItem.isLike=true;
                stepItem.countLike+=1;
                zanImg.setBackgroundResource(com.login.R.drawable.icon_like_selected);
            }
        }

        zanImg.setClickable(true);
    }

    private void dealBackgroundImg(String recallUrl) {
        // Only the record's own user may pick a new background. For them the image stays
        // clickable, and the prompt shows while there is no URL. For everyone else the prompt is
        // hidden and clicks are off.
        if(SettingUtil.getInstance().getUserId()== stepItem.userid){
            if(TextUtils.isEmpty(recallUrl)){
                noImagePromptTv.setVisibility(View.VISIBLE);
            }else {
                Glide.with(mContext).load(recallUrl).into(backgroundImage);
                noImagePromptTv.setVisibility(View.GONE);
            }

            backgroundImage.setClickable(true);
        }else {
            if(!TextUtils.isEmpty(recallUrl)){
                RequestOptions requestOptions=new RequestOptions();
                Glide.with(mContext).load(recallUrl).apply(requestOptions).into(backgroundImage);
            }
            noImagePromptTv.setVisibility(View.GONE);
            backgroundImage.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 0 is Activity.RESULT_CANCELED. On cancel the picker limit is restored to 4,
        // since onClick lowered it to 1.
        if(resultCode==0){
            if(requestCode==LOCAL_IMG){
                Bimp.CAN_ADD_MAX_COUNT=4;
            }
            return;
        }

        if(requestCode==LOCAL_IMG){
            // Stays disabled until SET_HOME_PAGE_SUCCESS or SET_HOME_PAGE_FAILD re-enables it, so
            // no second upload can start in the meantime.
            backgroundImage.setClickable(false);
            if(Bimp.tempSelectBitmap.size()>0){

                SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first selected image is used. The shared selection is cleared
                        // and the limit reset before the upload starts.
                        String imgPath=Bimp.tempSelectBitmap.get(0).getSourcePath();
                        Bimp.CAN_ADD_MAX_COUNT=4;
                        Bimp.tempSelectBitmap.clear();
                        // Uploads the file, then sends the returned key, not the local path, to
                        // the server as the home page image.
                        String imgKey=CommonAmazonS3Util.uploadFile(mContext,new File(imgPath),"sport",stepItem.userid);

                        LvtuSportLogic.setUserHomePageImage(stepItem.userid, imgKey, new LvtuSportLogic.RecallCallBack() {
                            @Override
                            public void onSuccess() {
                                mHandler.sendMessage(mHandler.obtainMessage(SET_HOME_PAGE_SUCCESS,imgPath));
                            }

                            @Override
                            public void onFailed() {
                                mHandler.sendEmptyMessage(SET_HOME_PAGE_FAILD);
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_image_prompt_tv:
            case R.id.background_image:
                Intent intentSelect = new Intent(mContext, LocalImageListActivity.class);
                intentSelect.putExtra("type", 1);
                // The picker may select only one image; onActivityResult puts the limit back to 4.
                Bimp.CAN_ADD_MAX_COUNT = 1;
                startActivityForResult(intentSelect, LOCAL_IMG);
                break;
            case R.id.zan_img:
                // Blocks repeat taps until clickZanComplete re-enables the button.
                zanImg.setClickable(false);
                SynoriaApplication.singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LvtuSportLogic.clickZanButton(stepItem.isLike, stepItem.createDate, stepItem.userid, new LvtuSportLogic.RecallCallBack() {
                            @Override
                            public void onSuccess() {
                                sendHandler(true);
                            }

                            @Override
                            public void onFailed() {
                                sendHandler(false);
                            }

                            private void sendHandler(boolean isSuccess) {
                                Bundle bundle=new Bundle();
                                // Reads isLike before clickZanComplete flips it on the UI thread,
                                // so the value records whether this request was an unlike.
                                bundle.putBoolean("isCancel",stepItem.isLike);
                                bundle.putBoolean("isSuccess",isSuccess);

                                Message msg= mHandler.obtainMessage();
                                msg.what=DO_ZAN_COMPLETE;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);

                                // After a successful like or unlike the friend list is fetched
                                // again so the grid reflects the change. Unlike the first load,
                                // this reply is not written to the cache.
                                if(isSuccess){
                                    LvtuSportLogic.getLikedListByCreateDate(stepItem.userid,stepItem.createDate,new LvtuSportLogic.DataCallBack() {
                                        @Override
                                        public void onSuccess(String jsonData) {
                                            if(TextUtils.isEmpty(jsonData)){
                                                return;
                                            }
                                            Gson gson=new Gson();
                                            Type type = new TypeToken<List<LikeFriend>>(){}.getType();
                                            List<LikeFriend> likeFriends=gson.fromJson(jsonData,type);
                                            mHandler.sendMessage(mHandler.obtainMessage(GET_LIKE_FRIENDS_SUCCESS,likeFriends));
                                        }

                                        @Override
                                        public void onFailed() {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                break;
        }
    }


    /**
     * Gson target for the like-list JSON; its fields are matched by name.
     */
    public class LikeFriend {

        public String createDate;
        public String image;
        public String nickName;
        public long zuserid;


    }


}
