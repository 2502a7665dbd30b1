/*
 * Binds a list of MomentBean records to ListView rows. Each row shows the owner's avatar and name,
 * the time, the distance from a centre point, comment, view and like counts, a rating, trimmed
 * text and a horizontal photo strip. Street addresses are looked up in a Runnable posted to
 * CommonApplication.zorroHandler, and the result comes back through mHandler. A long press offers
 * deleting the user's own moment or sharing it; sharing builds an InfoBarItem, resolves its
 * address the same way, then a GET_ADDRESS message fills the share fields and opens a
 * ShareAppDialog. On the friend page, ads parsed from the festival setting appear in row 2, and
 * rows near the end trigger the scroll callback once setListView and setScrollListener have both
 * been called.
 */
package com.synoria.map.adapters;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.MomentRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.MomentAdsView;
import com.synoria.views.ShareAppDialog;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;
import com.lidroid.xutils.BitmapUtils;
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

public class MomentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<MomentBean> mList;
    /**
     * Set only by the four-argument constructor, with placeholder images that follow
     * DateUtils.isDayNight().
     */
    private BitmapUtils bitmapUtils;
    /**
     * Reference point for the distance text of each row, set by the constructor and by setMPoint.
     */
    private float centerx;
    private float centery;
    /**
     * Replaced by a new ShareAppDialog on every initDialog call; each button of its listener
     * dismisses this field's current dialog.
     */
    private ShareAppDialog dialog;
    /**
     * Paging needs both listView and callback; getView skips the near-end check while either is
     * null.
     */
    private ListView listView;
    private ScrollToLastCallback callback;
    /**
     * Message codes for mHandler: ADDR_CODE carries a row address, GET_ADDRESS carries a finished
     * share item.
     */
    private final int ADDR_CODE = 1;
    private final int GET_ADDRESS = 2;
    /**
     * When true, the constructor loads ads and getView may show them in row 2.
     */
    private boolean bMomentFriendPage;
    /**
     * Null when the festival setting is empty, holds no "momentAds" text or fails to parse; can
     * also be an empty list.
     */
    private List<MomAd> momAds;

    /**
     * Handler() is bound to the looper of the thread that builds the adapter, so address results
     * from the posted Runnables are applied on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ADDR_CODE) {
                TextView textView = (TextView) msg.obj;
                Bundle data = msg.getData();
                int pos = msg.arg1;
                String addressString = null;
                if (data != null) {
                    addressString = data.getString("addr");
                }
                // fillView tags addressTv with its row position. If the view was recycled for
                // another row before the lookup finished, the tag differs and the stale address is
                // dropped; a tag of 3 with arg1 5 shows nothing.
                if(addressString!=null && textView!=null && pos == (Integer) textView.getTag()){
                    textView.setText(addressString);
                    textView.setVisibility(View.VISIBLE);
                }
            } else if(msg.what == GET_ADDRESS) {
                // These fields stay in place after this branch and are read later by the dialog
                // listener in initDialog, so they must be set before initDialog runs.
                shareItem = (InfoBarItem) msg.obj;
                userName = Tools.formateString(R.string.sShareMomentLinkText, "" + shareItem.nickName);
                shareContent = shareItem.m_strSimpleName;
                shareUrl = shareItem.photoString;
                webUrl = "http://www.moments.example/moment.html?i=" + shareItem.snapShotId + "&t=2";
                initDialog();
            }
        }
    };
    /**
     * Share state shared between the GET_ADDRESS branch and the dialog buttons; each new share
     * overwrites it.
     */
    String userName, shareContent, shareUrl, webUrl;
    InfoBarItem shareItem;
    /**
     * Starts with an empty list. It leaves bitmapUtils and momAds null and the centre at 0,0, and
     * it never enables the ad row.
     */
    public MomentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Pair of an ad image URL and the link opened for it, read by MomentAdsView through the
     * getters.
     */
    public static class MomAd {
        String imgUrl,imgLink;

        public MomAd(String imgUrl, String imgLink) {
            this.imgUrl = imgUrl;
            this.imgLink = imgLink;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgLink() {
            return imgLink;
        }
    }
    /**
     * Keeps the given list by reference, so changes the caller makes show after
     * notifyDataSetChanged, and removals here change the caller's list. centerPoint must not be
     * null.
     */
    public MomentAdapter(Context context, List<MomentBean> list, MPoint centerPoint, boolean bMomentFriendPage) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));

        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        } else {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
        centerx = centerPoint.x;
        centery = centerPoint.y;
        this.bMomentFriendPage = bMomentFriendPage;
        // Ads are parsed only once, here; later changes to the festival setting need a new
        // adapter.
        if(bMomentFriendPage) {
            momAds = creatMomentAd();
            // The record call is made only when at least one ad matched and Tools.isChinese() is
            // true.
            if(momAds!=null && Tools.isChinese() && momAds.size()>0)
                StaticRecordLogic.getInstance().addRecord(100030009);
        }
    }
    /**
     * Does not refresh the list; new distances appear only as rows are rebound.
     */
    public void setMPoint(MPoint centerPoint){
        centerx = centerPoint.x;
        centery = centerPoint.y;
    }
    public void setListView(ListView listView){
        this.listView = listView;
    }
    public void setScrollListener(ScrollToLastCallback callback){
        this.callback = callback;
    }
    /**
     * Reuses the tagged HolderView when one is available, otherwise inflates a row and caches its
     * views. It fills the row from mList, may signal the scroll callback, and then shows or hides
     * the ad strip.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView viewHolder;
        if(convertView != null && convertView.getTag() != null) {
            viewHolder = (HolderView) convertView.getTag();
        } else {
            viewHolder = new HolderView();
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            convertView = mInflater.inflate(com.synoria.worldlist.R.layout.item_moment_list_ad, null);
            viewHolder.imageView = (CircleImageView) convertView.findViewById(com.synoria.worldlist.R.id.imageview_avart);
            viewHolder.owerTv = (TextView) convertView.findViewById(R.id.textview_owner);
            viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.textview_distance);
            viewHolder.loadFailView = (RelativeLayout) convertView.findViewById(com.synoria.worldlist.R.id.layout_fail);
            viewHolder.infoLayout = convertView.findViewById(com.synoria.worldlist.R.id.layout_info);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.textview_time);
            viewHolder.addressTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.textview_address);
            viewHolder.avisTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.avis_tv);
            viewHolder.watchTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.watch_num_tv);
            viewHolder.likeTv = (TextView) convertView.findViewById(com.synoria.worldlist.R.id.like_tv);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(com.synoria.worldlist.R.id.experience_recycler);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(com.synoria.worldlist.R.id.rating_bar);
            viewHolder.descInfoTv = (CustomUrlTextView)convertView.findViewById(com.synoria.worldlist.R.id.footprint_content);
            // The description is cut to two lines, ending with an ellipsis.
            viewHolder.descInfoTv.setMovementMethod();
            viewHolder.descInfoTv.setMaxLines(2);
            viewHolder.descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            viewHolder.momentAdsView = (MomentAdsView) convertView.findViewById(com.synoria.worldlist.R.id.momentAdsView);
            viewHolder.item_divider = convertView.findViewById(com.synoria.worldlist.R.id.item_divider);
            convertView.setTag(viewHolder);
        }
        // With an empty list only the failure layout is turned on; the other views keep whatever a
        // recycled row had.
        if(mList.size() > 0) {
            viewHolder.owerTv.setTag("" + mList.get(position).getUserId());
            viewHolder.fillView(mList.get(position),position);
            if(listView != null && callback != null) {
                int lastVisiblePosition = listView.getLastVisiblePosition();
                // Fires while the last visible row is within 20 of the end. With 50 items and last
                // visible 32, 30 <= 32 <= 50 holds, so every row bound in that state calls
                // onScrollToLast with its own position.
                if((getCount() - 20 <= lastVisiblePosition) && (lastVisiblePosition <= getCount())) {
                    callback.onScrollToLast(position);
                }
            }
        }else{
            viewHolder.loadFailView.setVisibility(View.VISIBLE);
        }

        // Ads appear only in row 2, on the friend page, when the language table gives 4 for the
        // current language setting.
        if(bMomentFriendPage && position ==2 && 4==CommonConstant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()]){
            if(momAds!=null && momAds.size()>0){
                viewHolder.momentAdsView.setVisibility(View.VISIBLE);
                // A recycled row that already holds ads keeps them, so setData runs once per view.
                if(!viewHolder.momentAdsView.hasData())
                    viewHolder.momentAdsView.setData(momAds);
                viewHolder.item_divider.setVisibility(View.GONE);
            }
        }else{
            // Every other row hides the strip and restores the divider, which the ad row hid.
            viewHolder.momentAdsView.setVisibility(View.GONE);
            viewHolder.item_divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Opened from the GET_ADDRESS branch after the share fields are set. The two share buttons
     * differ only in the second argument to Tools.wechatShareWeb: 0 for share_wx_friend, 1 for
     * share_wx_moment.
     */
    private void initDialog(){
        dialog = new ShareAppDialog(mContext,true);
        dialog.show();
        dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
            @Override
            public void onClick(int resId) {
                if (resId == com.synoria.worldlist.R.id.share_wx_friend) {
                    // Text longer than 200 characters is cut to its first 199, so 250 characters
                    // become 199; 200 or fewer pass unchanged. The cut is stored back into
                    // shareContent.
                    if (shareContent.length() > 200) {
                        shareContent = shareContent.substring(0, 199);
                    }
                    // Without a thumbnail URL, the bundled share icon is used, scaled to 50 by 50.
                    if(TextUtils.isEmpty(shareUrl)) {
                        Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, 50, 50, true);
                        // Only the scaled copy is passed on, so the full-size decode is recycled
                        // at once.
                        tempBitmap.recycle();
                        Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, scaledBitmap);
                        dialog.dismiss();
                    } else {
                        // With a URL, the image is loaded at 50 by 50 and the share runs only
                        // inside the callback, so the dialog stays open until the image result
                        // arrives.
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(mContext, 0, webUrl, userName, shareContent, result);
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (resId == com.synoria.worldlist.R.id.share_wx_moment) {
                    if (shareContent.length() > 200) {
                        shareContent = shareContent.substring(0, 199);
                    }
                    if(TextUtils.isEmpty(shareUrl)) {
                        Bitmap tempBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_map_share);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, 50, 50, true);
                        tempBitmap.recycle();
                        // Same flow as the friend button, with 1 as the second argument.
                        Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, scaledBitmap);
                        dialog.dismiss();
                    } else {
                        ImageLoader.loadImage(mContext, shareUrl, 50, 50, new IResult<Bitmap>() {
                            @Override
                            public void onResult(Bitmap result) {
                                Tools.wechatShareWeb(mContext, 1, webUrl, userName, shareContent, result);
                                dialog.dismiss();
                            }
                        });
                    }
                    
                } else if (resId == com.synoria.worldlist.R.id.more) {
                    // The "more" button shares plain text (the formatted nickname line plus
                    // webUrl) through Tools.shareMsg, with no image.
                    String textContent = Tools.formateString(R.string.sShareMomentLinkText, shareItem.nickName) + " " + webUrl;
                    // mContext must be an Activity here, because the cast is made to read the
                    // screen title.
                    String sharetitle = ((Activity)mContext).getTitle() + "";
                    Tools.shareMsg(mContext, sharetitle, "", textContent, null);
                    dialog.dismiss();

                } else if (resId == R.id.cancel) {
                    dialog.dismiss();
                } else if (resId == com.synoria.worldlist.R.id.share_buz_friend) {
                    // Passes the whole share item on and closes the dialog straight away.
                    Tools.sharePoi(mContext,shareItem);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public int getCount() {
        // Returns 0 while mList is null.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across removals.
        return position;
    }
    /**
     * Reads the festival setting as JSON. It keeps the "momentAds" entries whose language equals
     * the current one and whose time window contains now, and returns null on empty input, missing
     * key text or a JSONException.
     */
    private List<MomAd> creatMomentAd(){
        String festival = SettingUtil.getInstance().getString( Constant.FESTIVAL, Constant.FESTIVAL_DEFAULT);
        if (TextUtils.isEmpty(festival))
            return null;
        // For languages other than the three mapped values langDefine stays empty, so only entries
        // whose language is missing or empty (optString returns "") can match.
        String langDefine = "";
        if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4) {
            langDefine = Constant.LANGUAGE_ZH;
        } else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 8) {
            langDefine = Constant.LANGUAGE_ENGLISH;
        } else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 10) {
            langDefine = Constant.LANGUAGE_FRE;
        }
        Date now = new Date(System.currentTimeMillis());
        List<MomAd> momAds = new LinkedList<>();
        try {
            // A plain text check, so a setting without this text returns null without being
            // parsed.
            if(festival.contains("momentAds")){
                JSONObject jsonObject = new JSONObject(festival);
                JSONArray momentAds = jsonObject.getJSONArray("momentAds");
                for(int i=0;i<momentAds.length();i++) {
                    JSONObject item = (JSONObject) momentAds.get(i);
                    String language = item.optString("language");
                    // optLong gives 0 for a missing key, so a missing end time makes an entry
                    // never active.
                    long startTime = item.optLong(Constant.START_TIME);
                    long endTime = item.optLong(Constant.END_TIME);
                    String imgUrl = item.optString("imgUrl");
                    String imgLink = item.optString("linkUrl");
                    // Both bounds are strict. With start 1000, end 2000 and now 1500 the entry is
                    // kept; now equal to 1000 or 2000 drops it.
                    if(now.after(new Date(startTime)) && now.before(new Date(endTime)) && language.equals(langDefine))
                        momAds.add(new MomAd(imgUrl,imgLink));
                }
                // A well-formed setting returns a list, possibly empty, never null.
                return momAds;
            }else
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Caches the views of one row; fillView resets and rebinds every part on each bind because
     * views are recycled.
     */
    class HolderView {
        public TextView owerTv;
        public CircleImageView imageView;
        public TextView distanceTv;
        public TextView timeTv;
        public TextView addressTv;
        public View infoLayout;
        private RelativeLayout loadFailView;
        public TextView avisTv;
        public TextView watchTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        private MomentAdsView momentAdsView;
        private View item_divider;

        /**
         * Binds one moment into the cached views and installs click, avatar and long-press
         * handlers that capture this bean and position.
         */
        public void fillView(final MomentBean bean, final int position) {

            // Tapping the description acts as a tap on the info layout.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(R.string.sAvis) );
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime()/1000));
            // The address and distance are cleared before any lookup, so a recycled row never
            // shows the previous moment's values while waiting.
            addressTv.setTag(position);
            addressTv.setVisibility(View.GONE);
            addressTv.setText("");
            distanceTv.setText("");

            // A zero in either coordinate skips both the address lookup and the distance, leaving
            // them blank.
            if(bean.getPosX() != 0 && bean.getPosY() != 0) {

                // The lookup result is sent to mHandler with the address view and position, to be
                // checked against the view's tag there.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String addressStr = bean.getAddress();
                        String addr = CTopWnd.GetAddressFromDBstrWithPos(addressStr, bean.getPosX(), bean.getPosY());
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = addressTv;
                        message.arg1 = position;
                        Bundle data = new Bundle();
                        data.putString("addr", addr);
                        message.setData(data);
                        mHandler.sendMessage(message);
                    }
                });
                // The distance is computed directly against centerx and centery, not through the
                // handler.
                String dis = SearchLogic.getInstance().getDis(bean.getPosX(),bean.getPosY(),centerx,centery);
                distanceTv.setText(dis);
            }
            // Trims the bean's content in place, so the stored value changes too.
            if(bean.getContent()!=null) {
                bean.setContent(bean.getContent().trim());
            }
            if(!TextUtils.isEmpty(bean.getContent())){
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            }else{
                descInfoTv.setVisibility(View.GONE);
            }

            // The view count is raised to at least the like count and saved in the bean; 3 views
            // with 5 likes shows 5.
            if(bean.getViewNum() < bean.getLikeNum()) {
                bean.setViewNum(bean.getLikeNum());
            }

            watchTv.setText("" + bean.getViewNum());
            likeTv.setText("" + bean.getLikeNum());
            
            // With no comments the rating shows five stars instead of the bean's rank.
            if(bean.getCommentNum() == 0) {
                ratingBar.setRating(5f);
            } else {
                ratingBar.setRating(bean.getRank());
            }

            final List<PhotoInfo> photos;
            photos = bean.getAttachments();
            // A new MomentRecyclerAdapter is made on each bind; a grid with one span, laid out
            // horizontally, gives a single scrolling row.
            if(photos != null && photos.size() != 0) {
                MomentRecyclerAdapter adapter = new MomentRecyclerAdapter(photos,mContext);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,1);
                gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new MomentRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", pos);
                        // The cast needs the attachment list to be Serializable at run time, or
                        // the extra cannot be put.
                        intent.putExtra("linePictures", (Serializable) photos);
                        intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });


            } else {
                recyclerView.setVisibility(View.GONE);
            }
            //头像点击
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes every user id in list order, together with the tapped user's id.
                    List<Long> userIds = new ArrayList<Long>();
                    for (int i = 0; i < mList.size(); i++) {
                        userIds.add(mList.get(i).getUserId());
                    }
                    ContactLogic.getInstance().jump2ContactInfopage(mContext,userIds,bean.getUserId(),null);

                }
            });
            
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the whole list and the tapped moment into info bar items and opens
                    // the full view at this position.
                    SearchLogic.getInstance().clickItemShowFullPoiInfoWithTitle(
                            (Activity)mContext,
                          PoiLogic.getInstance().moment2InfobarList(mList, mContext,"",""),
                          PoiLogic.getInstance().moment2Infobar(mList.get(position), mContext,"",""),1, position,
                          mContext.getString(R.string.sMoments));
                    // Raises the view count only in the bean and on screen; nothing is sent to the
                    // server here.
                    bean.setViewNum(bean.getViewNum()+1);
                    watchTv.setText(""+bean.getViewNum());
                }
            });

            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With user id -1 the long press is not consumed and no menu opens.
                    if(SettingUtil.getInstance().getUserId() == -1) return false;
                    boolean isPublic = VersionDef.RELEASE_VERSION;
                    // Deleting is offered only for the user's own moments; sharing for any moment
                    // type except 8.
                    boolean isDelete =  SettingUtil.getInstance().getUserId() == bean.getUserId();
                    boolean isShare =  (bean.getMomentType()!=8);
                    // With neither action allowed the long press is not consumed.
                    if(!isDelete && !isShare) return false;
                    final GeneralDialog hDialog = new GeneralDialog(mContext);
                    hDialog.setTitleStr(R.string.sMoments);
                    final String[] strs;
                    // Delete always comes first when present, so index 0 can mean delete or share;
                    // the handler below decides by comparing labels.
                    if(isDelete) {
                        if(isShare) {
                            strs = new String[] {mContext.getString(R.string.sDeleteMoments),mContext.getString(R.string.sShare)};
                        } else {
                            strs = new String[] {mContext.getString(R.string.sDeleteMoments)};
                        }
                    } else {
                        strs = new String[] {mContext.getString(R.string.sShare)};
                    }
                    hDialog.setCancelStr(R.string.sCancel);
                    hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {
                        @Override
                        public void onClick(int which) {
                            switch(which)
                            {
                                // -1 is handled as the cancel choice.
                                case -1:
                                    hDialog.dismiss();
                                    break;
                                case 0:
                                    if(strs.length > 0) {
                                        // The action is chosen by matching the label text against
                                        // the delete string.
                                        if(strs[0].equals(mContext.getString(R.string.sDeleteMoments))) {
                                            // The row is removed and the list refreshed before the
                                            // request; on failure only a toast is shown and the
                                            // row stays removed.
                                            mList.remove(position);
                                            notifyDataSetChanged();
                                            hDialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }

                                                @Override
                                                public void onSuccess(String json, boolean cancel) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }
                                            });

                                        } else {
                                            // Builds the share item from the bean; poiAddress
                                            // starts as the city and is replaced by the looked-up
                                            // address in the Runnable below.
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if(TextUtils.isEmpty(bean.getContent())) {
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            } else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            // Without attachments photoString is not set here, and
                                            // initDialog then uses the bundled icon whenever it is
                                            // empty.
                                            if( bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }
                                            CommonApplication.zorroHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String addr ="";
                                                    // Zero in either coordinate leaves the address
                                                    // empty, overwriting the city set earlier.
                                                    if(infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                        addr = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                    }
                                                    infoItem.poiAddress = addr;
                                                    // The nickname is read from the owner text view of
                                                    // the row, filled earlier by Tools.fillUserInfo.
                                                    infoItem.nickName = owerTv.getText().toString();
                                                    Message message = mHandler.obtainMessage();
                                                    message.what = GET_ADDRESS;
                                                    message.obj = infoItem;
                                                    mHandler.sendMessage(message);
                                                }
                                            });
                                        }
                                    }
                                    hDialog.dismiss();
                                    break;
                                // Index 1 exists only when both delete and share are listed; the
                                // branches below repeat those of index 0 for strs[1].
                                case 1:
                                    if(strs.length > 1) {
                                        if(strs[1].equals(mContext.getString(R.string.sDeleteMoments))) {
                                            mList.remove(position);
                                            notifyDataSetChanged();
                                            hDialog.dismiss();
                                            HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteFail));
                                                }

                                                @Override
                                                public void onSuccess(String json, boolean cancel) {
                                                    Tools.showToast(mContext.getString(R.string.sDeleteSuccess));
                                                }
                                            });

                                        } else {
                                            final InfoBarItem infoItem = new InfoBarItem();
                                            infoItem.poiAddress = bean.getCity();
                                            infoItem.snapShotId = bean.getMomentId();
                                            infoItem.m_fy = bean.getPosY();
                                            infoItem.m_fx = bean.getPosX();
                                            if(TextUtils.isEmpty(bean.getContent())) {
                                                infoItem.m_strSimpleName = mContext.getString(R.string.sMoments);
                                            } else {
                                                infoItem.m_strSimpleName = bean.getContent();
                                            }
                                            infoItem.m_OrigPoitype = 174;
                                            infoItem.momentType = bean.getMomentType();
                                            if( bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                            }
                                            CommonApplication.zorroHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String addr ="";
                                                    if(infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                        addr = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                    }
                                                    infoItem.poiAddress = addr;
                                                    infoItem.nickName = owerTv.getText().toString();

                                                    Message message = mHandler.obtainMessage();
                                                    message.what = GET_ADDRESS;
                                                    message.obj = infoItem;
                                                    mHandler.sendMessage(message);
                                                }
                                            });
                                        }
                                    }
                                    hDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    // Returning true consumes the long press, so no normal click follows it.
                    hDialog.show();
                    return true;
                }
            });

        }
    }
}
