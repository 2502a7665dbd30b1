/*
 * Binds a list of MomentBean posts to RecyclerView rows and handles their clicks, long-press menu,
 * deletion and sharing. The type field picks one layout for every row: the default 1 uses
 * WaterHolder cards with a cover image, and any other value uses HolderView rows with a horizontal
 * photo strip. Both holders post a street-address lookup to CommonApplication.zorroHandler, and
 * the lookup sends the result back to mHandler, which writes it only if the target TextView still
 * shows the same position. Sharing runs long press, then an InfoBarItem built in the background,
 * then a GET_ADDRESS message, then the share fields, then initDialog. Binding reads mDataList from
 * the base class, while clicks, deletion and gotoMoment index the constructor's mList, so both
 * must hold the same items in the same order.
 */
package com.synoria.map.fragments.waterfalldynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.MomentAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.views.ShareAppDialog;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMomenAdapter extends ListBaseAdapter<MomentBean> {

    /**
     * Reference point for every distance label; it is set in the constructor and by setMPoint, and
     * read only when a row is bound.
     */
    private float centerx,centery;

    private LayoutInflater mInflater;
    private List<MomentBean> mList;

    /**
     * Chosen at construction; when true, the constructor builds momAds from the festival setting.
     */
    private boolean bMomentFriendPage;
    /**
     * Ads that are active now for the current language, or null when the setting is empty,
     * malformed or has no momentAds entry.
     */
    private List<MomentAdapter.MomAd> momAds;


    /**
     * Decides the holder class in onCreateViewHolder for all rows; viewType is ignored, and
     * holders already created keep their class after a change.
     */
    private int type = 1;

    public void setItemType(int type){
        this.type = type;
    }

    /**
     * Takes effect only for rows bound afterwards, because distances are computed inside fillView.
     */
    public void setMPoint(MPoint mpoint){
        this.centerx = mpoint.x;
        this.centery = mpoint.y;
    }

    /**
     * The mpoint argument is dereferenced at once, so it must not be null. The list is kept by
     * reference, so later changes to it are seen by click handlers and deletion.
     */
    public WaterMomenAdapter(Context context, List<MomentBean> mlist, MPoint mpoint, boolean fragment) {
        super(context);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = mlist;
        this.centerx = mpoint.x;
        this.centery = mpoint.y;
        this.bMomentFriendPage = fragment;
        // The statistics record is added only when at least one ad is active and Tools.isChinese()
        // is true; a null or empty list adds nothing.
        if (bMomentFriendPage){
            momAds = creatMomentAd();
            if (momAds != null && Tools.isChinese() && momAds.size() > 0){
                StaticRecordLogic.getInstance().addRecord(100030009);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return mList.size();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuperViewHolder holder = null;
        if (type == 1){
            View v = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_water,null);
            holder = new WaterHolder(v);
           }else {
            View view = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_list_ad,null);
            holder = new HolderView(view);
        }
        return holder;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the current type, so a holder built
        // under an earlier type is still filled with its own layout.
        if (holder instanceof HolderView){
            ((HolderView )holder).fillView(mDataList.get(position),position);
        }else if(holder instanceof WaterHolder){
            ((WaterHolder) holder).fillView(mDataList.get(position),position);
        }
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the adapter, so its updates
     * run there. ADDR_CODE carries the TextView in obj, the bound position in arg1 and the text
     * under "addr". GET_ADDRESS carries a finished InfoBarItem.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == ADDR_CODE)
            {
                TextView addr_tv = (TextView)msg.obj;
                Bundle data = msg.getData();
                String addr = null;
                int pos = msg.arg1;
                if (data != null)
                    addr = data.getString("addr");

                // Guards recycled views. If the lookup for position 3 returns after the same
                // TextView was rebound to position 10, its tag is 10 and the stale address is
                // dropped. The tag is always set in fillView before the lookup is posted.
                if (addr != null && addr_tv != null && pos == (Integer)addr_tv.getTag())
                {
                    addr_tv.setText(addr);
                    addr_tv.setVisibility(View.VISIBLE);
                }
            }else if (msg.what == GET_ADDRESS){
                // Fills the shared share fields from the item before opening the dialog. The
                // dialog's buttons read these fields when tapped, so a later GET_ADDRESS replaces
                // what an open dialog would send.
                shareItem = (InfoBarItem)msg.obj;
                userName = Tools.formateString(R.string.sShareMomentLinkText, "" + shareItem.nickName);
                shareContent = shareItem.m_strSimpleName;
                shareUrl = shareItem.photoString;
                // The web link is built from the item's snapShotId with a fixed t value of 2.
                webUrl = "http://www.mapapp.example/moment.html?i=" + shareItem.snapShotId + "&t="+2;
                initDialog ();
            }
        }
    };

    /**
     * Creates and shows a new ShareAppDialog on each call. Every branch that shares also dismisses
     * it; for a remote thumbnail, dismissal waits for the image-load callback.
     */
    private void initDialog () {
        dialog = new ShareAppDialog(mContext, true);
        dialog.show();
        dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {

            @Override
            public void onClick(int id) {
                // The friend button passes 0 to Tools.wechatShareWeb, and the moment button below
                // passes 1.
                if (id == com.synoria.worldlist.R.id.share_wx_friend){
                    // Shortens long content before sending. For example, 250 characters keep only
                    // the first 199. The field itself is overwritten, so the shortened text
                    // persists for later taps.
                    if (shareContent.length() > 200){
                        shareContent = shareContent.substring(0, 199);
                    }
                    // With no photo URL, the bundled icon is decoded and scaled to 50×50 as the
                    // thumbnail, and the decoded source is recycled after scaling.
                    if (TextUtils.isEmpty(shareUrl)){
                        Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
                        Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, true);
                        mBitmap.recycle();
                        Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, thumbBitmap);
                        dialog.dismiss();
                    }else {
                        // With a photo URL, the 50×50 thumbnail is loaded asynchronously, and the
                        // share call and dismissal happen only in onResult.
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {

                            @Override
                            public void onResult(Bitmap bitmap) {
                                Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, bitmap);
                                dialog.dismiss();
                            }
                        });
                    }
                }else if (id == com.synoria.worldlist.R.id.share_wx_moment){
                    if (shareContent.length() > 200){
                        shareContent = shareContent.substring(0, 199);
                    }
                    if (TextUtils.isEmpty(shareUrl)){
                        final Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
                        final Bitmap thumbBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, true);
                        mBitmap.recycle();
                        Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, thumbBitmap);
                        dialog.dismiss();
                    }else {
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {

                            @Override
                            public void onResult(Bitmap bitmap) {
                                Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, bitmap);
                                dialog.dismiss();
                            }
                        });
                    }
                }else if (id == com.synoria.worldlist.R.id.more){
                    // This branch formats its own userName without the "" prefix and sends plain
                    // text of that name plus webUrl. mContext must be an Activity, because its
                    // title is read through a cast.
                    String userName = Tools.formateString(R.string.sShareMomentLinkText,  shareItem.nickName);
                    String title = "" + ((Activity)mContext).getTitle();
                    Tools.shareMsg(mContext, title, "", userName +" "+ webUrl, null);
                    dialog.dismiss();
                }else if (id == R.id.cancel){
                    dialog.dismiss();
                }else if (id == com.synoria.worldlist.R.id.share_buz_friend){
                    // Passes the whole InfoBarItem to Tools.sharePoi instead of the prepared text
                    // fields.
                    Tools.sharePoi(mContext, shareItem);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Parses the FESTIVAL setting as JSON and keeps entries whose time window contains the current
     * moment and whose language field equals the current language string. It returns null for an
     * empty setting, for text without "momentAds", or on a JSONException. A parsed array with no
     * matches returns an empty list.
     */
    private List<MomentAdapter.MomAd> creatMomentAd(){
        String shopping = SettingUtil.getInstance().getString(Constant.FESTIVAL,Constant.FESTIVAL_DEFAULT);
        if (TextUtils.isEmpty(shopping)){
            return null;
        }
        // Maps the saved language index through Constant.LANGUAGE_LIST; only codes 4, 8 and 10 get
        // a language string. Any other code leaves lan empty, so only entries whose language is
        // missing or empty match.
        int language = Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];
        String lan = "";
        if (language == 4) {
            lan = Constant.LANGUAGE_ZH;
        } else if (language == 8) {
            lan = Constant.LANGUAGE_ENGLISH;
        } else if (language == 10) {
            lan = Constant.LANGUAGE_FRE;
        }
        Date currentTime = new Date(System.currentTimeMillis());
        List adlist = new LinkedList<MomentAdapter.MomAd>();
        try {
            JSONArray adarray = null;
            // A plain substring test done before parsing. Text that mentions momentAds without
            // having that key still reaches getJSONArray, throws, and ends in the catch, which
            // returns null.
            if (shopping.contains("momentAds")){
                JSONObject jadd = new JSONObject(shopping);
                adarray = jadd.getJSONArray("momentAds");
                for (int i = 0;i < adarray.length(); i++){
                    JSONObject allJson = (JSONObject) adarray.get(i);
                    String lang = allJson.optString("language");
                    // optLong yields 0 when a time is missing, that is, the epoch. A missing start
                    // always passes after(), while a missing end always fails before(), so such an
                    // entry is dropped.
                    long starttime = allJson.optLong(Constant.START_TIME);
                    long endtime = allJson.optLong(Constant.END_TIME);
                    String imgUrl = allJson.optString("imgUrl");
                    String itemUrl = allJson.optString("linkUrl");
                    Date startDate =new Date(starttime);
                    Date endDate = new Date(endtime);
                    // Both ends are exclusive. With start 1000 ms and end 2000 ms, a current time
                    // of 1500 is kept, but exactly 1000 or 2000 is not.
                    if (currentTime.after(startDate) && (currentTime.before(endDate))
                            && lang.equals(lan)){
                        MomentAdapter.MomAd mMomAd = new MomentAdapter.MomAd(imgUrl,itemUrl);
                        adlist.add(mMomAd);
                    }
                }
                return adlist;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Message codes for mHandler; ADDR_CODE is the row address result, and GET_ADDRESS is the
     * finished share item.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    private Context mContext;
    private ShareAppDialog dialog;
    /**
     * Share state written by mHandler on GET_ADDRESS and read by the listener created in
     * initDialog.
     */
    String shareContent,shareUrl,webUrl,userName;
    InfoBarItem shareItem;


    /**
     * List-style row with avatar, owner, distance, time, address, counts, rating, two-line text
     * and a horizontal photo strip.
     */
    class HolderView extends SuperViewHolder {

        public View infoLayout;
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView timeTv;
        public TextView addressTv;
        public TextView watchTv;
        public TextView likeTv;
        public TextView avisTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;

        /**
         * The description is limited to two lines with an ellipsis at the end, because
         * valueOf("END") resolves to TruncateAt.END.
         */
        public HolderView(View view) {
            super(view);
            imageView = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            owerTv = (TextView) view.findViewById(R.id.textview_owner);
            distanceTv = (TextView) view.findViewById(R.id.textview_distance);
            infoLayout = view.findViewById(com.synoria.worldlist.R.id.layout_info);
            timeTv = (TextView) view.findViewById(R.id.textview_time);
            addressTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_address);
            avisTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.avis_tv);
            watchTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            likeTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.like_tv);
            recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.experience_recycler);
            ratingBar = (RatingBar) view.findViewById(com.synoria.worldlist.R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) view.findViewById(com.synoria.worldlist.R.id.footprint_content);
            descInfoTv.setMovementMethod();
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        /**
         * Every bind first clears the address and distance, so a recycled row does not show the
         * previous item's values while the new lookup runs.
         */
        public void fillView(final MomentBean bean,final int position){

            // Tapping the text forwards to infoLayout, so it opens the moment the same way as
            // tapping the row.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(R.string.sAvis));
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000 ));
            addressTv.setTag(position);
            addressTv.setVisibility(View.GONE);
            addressTv.setText("");
            distanceTv.setText("");
            // A post with either coordinate equal to 0 gets no address lookup and keeps an empty
            // distance.
            if (bean.getPosX() != 0 && bean.getPosY() != 0){
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String addr = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), bean.getPosX(), bean.getPosY());
                        Message msg = mHandler.obtainMessage();
                        msg.what = ADDR_CODE;
                        msg.obj  = addressTv;
                        msg.arg1 = position;
                        Bundle data = new Bundle();
                        data.putString("addr", addr);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                });
                // The distance is computed on the binding thread from the post position and the
                // adapter's centerx and centery.
                String distance = SearchLogic.getInstance().getDis(bean.getPosX(),bean.getPosY(),centerx,centery);
                distanceTv.setText(distance);
            }
            // Trims the bean's stored content in place. Whitespace-only text becomes empty and is
            // hidden with INVISIBLE, which keeps the row's height, unlike GONE.
            if (bean.getContent() != null)
                bean.setContent(bean.getContent().trim());
            if (!TextUtils.isEmpty(bean.getContent())){
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            }else {
                descInfoTv.setVisibility(View.INVISIBLE);
            }
            // The view count is raised to the like count when lower, and written back to the bean.
            // For example, 3 views and 7 likes show 7 views.
            if (bean.getViewNum() < bean.getLikeNum()) {
                bean.setViewNum(bean.getLikeNum());
            }
            watchTv.setText(bean.getViewNum() + "");
            likeTv.setText(bean.getLikeNum() + "");
            // A post with no comments shows a full 5-star rating instead of its rank.
            if (bean.getCommentNum() == 0){
                ratingBar.setRating(5f);
            } else {
                ratingBar.setRating(bean.getRank());
            }

            // Each bind creates a new single-row horizontal grid adapter. A tap opens
            // ImgPreviewActivity with the tapped index and the whole photo list, which must be
            // Serializable at runtime because of the cast.
            final List<PhotoInfo> photos = bean.getAttachments();
            if (photos != null && photos.size() != 0){
                MomentRecyclerAdapter mAdapter = new MomentRecyclerAdapter(photos, mContext);
                GridLayoutManager mLayoutManager = new GridLayoutManager(mContext,1);
                mLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(mAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                mAdapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos",position);
                        intent.putExtra("linePictures", (Serializable)photos);
                        intent.putExtra("title",mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
            }else {
                if (recyclerView != null){
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // Collects the user ids of every item in mList, in order and with duplicates, and
            // passes them with the tapped user's id so the contact page can step through them.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Long> list = new ArrayList<>();
                    for(int i = 0; i < mList.size(); i++){
                        MomentBean item = mList.get(i);
                        list.add(item.getUserId());
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, list, bean.getUserId(),null);
                }
            });

            // Passes watchTv so gotoMoment can show the incremented view count right away.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMoment(position,bean,watchTv);
                }
            });

            // Returns false, so no menu opens, when no user is logged in (id -1), or when the post
            // belongs to someone else and has moment type 8. Own posts of any type offer delete,
            // and posts not of type 8 offer share.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (SettingUtil.getInstance().getUserId() == -1) {
                        return false;
                    }
                    boolean isOwn = SettingUtil.getInstance().getUserId() == bean.getUserId();
                    boolean isFramn = bean.getMomentType() == 8 ? false : true;
                    if (!(isOwn || isFramn)) return false;
                    final GeneralDialog hDialog = new GeneralDialog(mContext);
                    hDialog.setTitleStr(R.string.sMoments);
                    String[] ss;
                    if (isOwn){
                        //我自己
                        if (isFramn){
                            ss = new String[]{mContext.getString(R.string.sDeleteMoments), mContext.getString(R.string.sShare)};
                        }else {
                            ss = new String[]{mContext.getString(R.string.sDeleteMoments)};
                        }
                    }else {
                        //别人
                        ss = new String[]{mContext.getString(R.string.sShare)};
                    }
                    hDialog.setCancelStr(R.string.sCancel);
                    final String[] shownItems = ss;
                    hDialog.setItems(ss, new GeneralDialog.OnDilagItemClickLister() {
                        @Override
                        public void onClick(int which) {
                            // Menu entries are identified by comparing their label with the
                            // sDeleteMoments string, not by index, because the same index holds
                            // different actions in different menus.
                            switch (which) {
                                case 0:
                                    if (shownItems.length > 0){
                                        if (shownItems[0].equals(mContext.getString(R.string.sDeleteMoments))){
                                            // The item is removed and the list refreshed before
                                            // the server request. A failed request only shows a
                                            // toast, and the local list keeps the item removed.
                                            mList.remove(position);
                                            notifyDataSetChanged();
                                            hDialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onSuccess(String result, boolean isCache) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }
                                            });
                                        }else {
                                            // Builds the share item from the bean. poiAddress
                                            // starts as the city and is replaced in the background
                                            // by the looked-up address, or by "" when either
                                            // coordinate is 0. The first attachment's thumbnail
                                            // becomes the share image.
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if (TextUtils.isEmpty(bean.getContent())){
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            }else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            if (bean.getAttachments() != null && bean.getAttachments().size() > 0){
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }

                                            // The owner name is read from owerTv when the task
                                            // runs. The finished item goes to mHandler as
                                            // GET_ADDRESS, which opens the share dialog.
                                            CommonApplication.zorroHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String address = "";
                                                    if (infoItem.m_fx != 0 && infoItem.m_fy != 0){
                                                        address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(),(float)infoItem.m_fx,(float)infoItem.m_fy);
                                                    }
                                                    infoItem.poiAddress = address;
                                                    infoItem.nickName = owerTv.getText().toString();
                                                    Message msg = mHandler.obtainMessage();
                                                    msg.what = GET_ADDRESS;
                                                    msg.obj  = infoItem;
                                                    mHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    }
                                    hDialog.dismiss();
                                    break;
                                // A second entry exists only in the two-item menu for the user's
                                // own post not of type 8; this case repeats case 0's delete and
                                // share logic for that entry.
                                case 1:
                                    if (shownItems.length > 1){
                                        if (shownItems[1].equals(mContext.getString(R.string.sDeleteMoments))){
                                            mList.remove(position);
                                            notifyDataSetChanged();
                                            hDialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onSuccess(String result, boolean isCache) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }
                                            });
                                        }else {
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if (TextUtils.isEmpty(bean.getContent())){
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            }else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            if (bean.getAttachments() != null && bean.getAttachments().size() > 0){
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }

                                            CommonApplication.zorroHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String address = "";
                                                    if (infoItem.m_fx != 0 && infoItem.m_fy != 0){
                                                        address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(),(float)infoItem.m_fx,(float)infoItem.m_fy);
                                                    }
                                                    infoItem.poiAddress = address;
                                                    infoItem.nickName = owerTv.getText().toString();
                                                    Message msg = mHandler.obtainMessage();
                                                    msg.what = GET_ADDRESS;
                                                    msg.obj  = infoItem;
                                                    mHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    }
                                    hDialog.dismiss();
                                    break;
                                // Index -1 only closes the menu.
                                case -1:
                                    hDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    hDialog.show();
                    return true;
                }
            });
        }
    }

    /**
     * Converts the whole mList to InfoBarItems, along with the tapped item, and opens the full
     * info view at that position with the moments title. It then adds one to the bean's view count
     * and writes the raw number to the given TextView. This differs from the
     * UnitConvert.ChangeNumK format WaterHolder uses when binding. mContext must be an Activity.
     */
    private void gotoMoment(int position,MomentBean bean,TextView walNumTv){
        List<InfoBarItem> items = PoiLogic.getInstance().moment2InfobarList(mList, mContext, "", "");
        InfoBarItem item = PoiLogic.getInstance().moment2Infobar(mList.get(position), mContext, "", "");
        SearchLogic.getInstance().clickItemShowFullPoiInfoWithTitle((Activity)mContext, items, item, 1,position,mContext.getString(R.string.sMoments));
        int viewNum = bean.getViewNum() + 1;
        bean.setViewNum(viewNum);
        walNumTv.setText(""+viewNum);
    }

    /**
     * Waterfall card showing a cover image, user, distance, address, formatted counts, rating and
     * two-line content.
     */
    class WaterHolder extends SuperViewHolder{
        private View water_layout;
        ImageView moment_img;
        ImageView user_avatar_img;
        TextView user_name_tv,distance_tv,
                read_tv,like_tv,score_tv,address_tv;
        RatingBar score_rating_bar;
        CustomUrlTextView content_tv;

        public WaterHolder(View view) {
            super(view);
            water_layout = view.findViewById(com.synoria.worldlist.R.id.water_layout);
            moment_img = (ImageView) view.findViewById(com.synoria.worldlist.R.id.moment_img);
            user_avatar_img = (ImageView) view.findViewById(R.id.user_avatar_img);
            user_name_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.user_name_tv);
            distance_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.distance_tv);
            read_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.read_tv);
            like_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.like_tv);
            score_rating_bar = (RatingBar) view.findViewById(com.synoria.worldlist.R.id.score_rating_bar);
            score_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.score_tv);
            content_tv = (CustomUrlTextView) view.findViewById(com.synoria.worldlist.R.id.content_tv);
            address_tv = (TextView) view.findViewById(com.synoria.worldlist.R.id.address_tv);
            content_tv.setMovementMethod();
            content_tv.setMaxLines(2);
            content_tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        /**
         * Unlike HolderView, this does not raise the view count to the like count. Read and like
         * counts pass through UnitConvert.ChangeNumK before display.
         */
        public void fillView(final MomentBean bean,final int position){
            Tools.fillUserInfo(mContext, bean.getUserId(), user_name_tv, user_avatar_img, null);
            address_tv.setTag(position);
            address_tv.setVisibility(View.GONE);
            address_tv.setText("");
            distance_tv.setText("");
            score_tv.setText(bean.getCommentNum()+mContext.getString(R.string.sAvis));
            if (bean.getCommentNum() == 0){
                score_rating_bar.setRating(5f);
            } else {
                score_rating_bar.setRating(bean.getRank());
            }
            String readNum = UnitConvert.ChangeNumK(bean.getViewNum());
            String likeNum = UnitConvert.ChangeNumK(bean.getLikeNum());
            read_tv.setText(readNum);
            like_tv.setText(likeNum);
            // Same rule as in HolderView: the address lookup and distance run only when both
            // coordinates are nonzero.
            if (bean.getPosX() != 0 && bean.getPosY() != 0){
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String addr = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), bean.getPosX(), bean.getPosY());
                        Message msg = mHandler.obtainMessage();
                        msg.what = ADDR_CODE;
                        msg.obj  = address_tv;
                        msg.arg1 = position;
                        Bundle data = new Bundle();
                        data.putString("addr", addr);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                });
                String distance = SearchLogic.getInstance().getDis(bean.getPosX(),bean.getPosY(),centerx,centery);
                distance_tv.setText(distance);
            }
            List<PhotoInfo> photos = bean.getAttachments();
            // The cover is the first attachment's thumbnail, loaded with a placeholder, an error
            // image and full disk caching. Without photos, a placeholder drawable is loaded
            // instead, so a recycled card does not keep its previous image.
            if (photos != null && photos.size() != 0){
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.poiphoto_loading)
                        .fitCenter()
                        .centerCrop()
                        .error(R.drawable.poiphoto_loading_fail)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(bean.getAttachments().get(0).getThumUrl()).apply(options).into(moment_img);
            }else {
                Glide.with(mContext).load(R.drawable.moment_placeholder).into(moment_img);
            }

            // Passes read_tv so the incremented view count appears at once after opening the
            // moment.
            water_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMoment(position,bean,read_tv);
                }
            });
            // Trims the stored content in place. Empty content hides the text with INVISIBLE,
            // keeping the card's layout size.
            if (bean.getContent() != null)
                bean.setContent(bean.getContent().trim());
            if (!TextUtils.isEmpty(bean.getContent())){
                content_tv.setVisibility(View.VISIBLE);
                content_tv.setText(bean.getContent());
                TextAutoLinkUtils.addLinks(content_tv);
            }else {
                content_tv.setVisibility(View.INVISIBLE);
            }

            // Builds the same ordered list of user ids as HolderView's avatar click, taken from
            // mList.
            user_avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Long> list = new ArrayList<>();
                    for(int i = 0; i < mList.size(); i++){
                        MomentBean item = mList.get(i);
                        list.add(item.getUserId());
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, list, bean.getUserId(),null);
                }
            });

            // Tapping the content forwards to the card's own click, so text taps open the moment.
            content_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    water_layout.performClick();
                }
            });
        }
    }


}
