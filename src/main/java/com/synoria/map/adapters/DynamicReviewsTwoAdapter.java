/*
 * Binds a list of DiscoveryBean reviews to recycler rows, each showing the comment text, rating,
 * time, like and reply counts, a collapsible reply list and the attached photos, plus a header
 * chosen by object type 2, 3 or 1. Distances are measured from a map position read once at
 * construction. Missing addresses are looked up on CommonApplication.zorroHandler and delivered
 * through HetAdresHandler, and zip-packed POI pictures are decoded on ImageLoadZipUtils' pool and
 * delivered through the inner handler. Both receivers compare the position carried in the message
 * with the target view's tag, so a row recycled in the meantime ignores the late result. A click
 * opens the related snapshot, user page or POI, and a long click offers deletion, which removes
 * the row locally and posts DeleteDiscoveryReviewEvent when the server confirms.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.image.CircleImage;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicReviewsTwoAdapter extends RecyclerView.Adapter<DynamicReviewsTwoAdapter.ViewHolders>{

    /**
     * Holds the caller's list itself rather than a copy, so the delete dialog's remove also
     * changes the caller's data.
     */
    private List<DiscoveryBean> list;
    private HetAdresHandler mHetAdresHandler;
    private BitmapUtils bitmapUtils;
    /**
     * Together with centery, this is the map position from CTopWnd.GetPosition taken once in the
     * constructor; every distance in fillDistance is measured from this point, even after the map
     * moves.
     */
    private float centerx;
    private float centery;
    /**
     * User id read at construction; a long click offers deletion only while the current signed-in
     * id still equals it.
     */
    private long userId;
    private Context mContext;
    /**
     * Value of Message.what that HetAdresHandler acts on; any other value is ignored.
     */
    private static final int ADDRESS_CODE = 2323;
    /**
     * Overwritten on every bind of a type 1 row, so it only holds the most recently bound row's
     * trip info; the decode task takes its own final copy.
     */
    private TripPoiInfoBean tripPoiInfoBean;

    /**
     * Reads the map position and the user id once; adapters built earlier keep their old values.
     */
    public DynamicReviewsTwoAdapter(Context context, List<DiscoveryBean> data) {
        mHetAdresHandler = new HetAdresHandler(mContext);
        this.mContext = context;
        this.list = data;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        MPoint centerPoint = CTopWnd.GetPosition();
        centerx = centerPoint.x;
        centery = centerPoint.y;
        userId = SettingUtil.getInstance().getUserId();
    }

    @Override
    public ViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same items_dynamic_reviews layout, whatever its viewType.
        View v = LayoutInflater.from(mContext).inflate(R.layout.items_dynamic_reviews, null);
        ViewHolders viewHolders = new ViewHolders(v);
        return viewHolders;
    }

    @Override
    public void onBindViewHolder(final ViewHolders holder, final int position) {
        // A null entry returns before anything is bound.
        final DiscoveryBean discoveryBean = list.get(position);
        if (discoveryBean == null)
            return;
        // Empty content is set to "" explicitly so that a recycled holder does not keep the
        // previous row's text.
        if(!TextUtils.isEmpty(discoveryBean.getComment().getContent())){
            holder.content.setText(list.get(position).getComment().getContent());
        } else {
            holder.content.setText("");
        }
        holder.ratingBar.setRating(list.get(position).getComment().getRank());
        // The timestamp is in milliseconds and Tools.getChatShowTimeStr receives seconds, e.g.
        // 1,700,000,000,000 ms becomes 1,700,000,000.
        String timeStr = Tools.getChatShowTimeStr(mContext, list.get(position).getCreateTimeUTC() / 1000l);
        holder.time.setText(timeStr);
        // Type 2: shows the snapshot label and the first photo's thumbnail, hiding the picture
        // when there are no photos; title and headportrait show the signed-in user, and name shows
        // the review's author.
        if(list.get(position).getObjType() == 2){
            holder.dynamiccontent.setVisibility(View.VISIBLE);
            holder.headImg.setVisibility(View.GONE);
            List<PhotoInfo> snapshotBeen = list.get(position).getPoiPhotos();
            if(snapshotBeen != null && !snapshotBeen.isEmpty()) {
                holder.dynamicpicture.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.dynamicpicture, snapshotBeen.get(0).getThumUrl());
            } else {
                holder.dynamicpicture.setVisibility(View.GONE);
            }
            fillDistance(holder,position);
            Tools.fillUserInfo(mContext, SettingUtil.getInstance().getUserId(), holder.title, holder.headportrait, null);
            Tools.fillUserInfo(mContext, list.get(position).getUserId(), holder.name, null, null);
        } else if(list.get(position).getObjType() == 3){
            holder.headImg.setVisibility(View.VISIBLE);
            holder.dynamicpicture.setVisibility(View.GONE);
            Tools.fillUserInfo(mContext, list.get(position).getObjId(), holder.name, holder.headImg, null);
            holder.dynamiccontent.setVisibility(View.GONE);
            fillDistance(holder,position);
            Tools.fillUserInfo(mContext, SettingUtil.getInstance().getUserId(), holder.title, holder.headportrait, null);
            Tools.fillUserInfo(mContext, list.get(position).getUserId(), holder.name, null, null);
        } else if(list.get(position).getObjType() == 1){
            Activity activity = (Activity)mContext;
            // The bound position is stored as the tag; the handler shows a decoded bitmap only if
            // this tag still equals the position the task carried.
            holder.dynamicpicture.setTag(position);
            TypedArray typedArray = ThemeChangeLogic.getViewTyped(activity);
            holder.dynamicpicture.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_poi_default_picture));
            // The TypedArray is recycled once its drawable has been read.
            typedArray.recycle();
            holder.dynamiccontent.setVisibility(View.GONE);
            Tools.fillUserInfo(mContext, SettingUtil.getInstance().getUserId(), holder.title, holder.headportrait, null);
            holder.headImg.setVisibility(View.GONE);
            holder.dynamicpicture.setVisibility(View.VISIBLE);
            tripPoiInfoBean = list.get(position).getTripInfo();
            if(tripPoiInfoBean != null){
                String brandIcon = Tools.getPoiTypeImgId2(tripPoiInfoBean.m_OrigPoitype, "_w");
                PoiLogic.getInstance().displayPoiBrandPic(mContext,brandIcon, null, holder.dynamicpicture, true);
                if(Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)){
                    String brandIconString = Tools.getPoiTypeWithSubImgId2(tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, "");
                    PoiLogic.getInstance().displayPoiBrandPic(mContext,brandIconString, null, holder.dynamicpicture, true);
                } else {
                    // A final local copy is taken because the field can be overwritten by another
                    // bind before the pool runs this task.
                    final TripPoiInfoBean poiBean = tripPoiInfoBean;
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Density is cast to int before decoding, so 2.75 becomes 2 and 1.5
                            // becomes 1.
                            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                            Bitmap bitmap = Tools.getZipPicByZipPath(poiBean.m_lPicId, poiBean.m_sZipFullPath, (int)displayMetrics.density);
                            // When decoding yields nothing, no message is sent and the brand icon
                            // stays.
                            if(bitmap == null){
                                return;
                            }
                            Message message = new Message();
                            message.obj = bitmap;
                            Bundle bundle = new Bundle();
                            // what = 10 is the only value the inner handler acts on.
                            message.what = 10;
                            bundle.putInt("position", position);
                            // The holder goes into the Bundle, so the handler can reach this row's
                            // ImageView and check its tag.
                            bundle.putSerializable("holderview", holder);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    });
                }
            }
            holder.name.setText(list.get(position).getPoiName());
        }

        // The label falls back to sMoments when the snapshot name is empty; it is set for every
        // type, even where the view is hidden.
        if(TextUtils.isEmpty(list.get(position).getSnapshotName())) {
            holder.dynamiccontent.setText(com.login.R.string.sMoments);
        } else {
            holder.dynamiccontent.setText(list.get(position).getSnapshotName());
        }
        // Position tag checked by HetAdresHandler before it writes a looked-up address.
        holder.address.setTag(position);
        holder.praisPoints.setText(""+list.get(position).getComment().getLikeNum());
        // A null reply list counts as "0"; otherwise the count is the list size.
        List<NewCommentBean.ReplyCommentBean> replys = list.get(position).getComment().getReplyComment();
        if(replys == null) {
            holder.comment.setText("0");
        } else {
            holder.comment.setText(""+replys.size());
        }
        fillReplyComment(holder,position);
        fillCommentImg(holder,position);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructed the adapter. It
     * applies a decoded bitmap only when the picture's tag still equals the carried position: a
     * row bound at 4 and rebound at 9 has tag 9, so a late message for 4 is dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 10){
                Bitmap bitmap = (Bitmap)msg.obj;
                Bundle bundle = msg.getData();
                int tag = bundle.getInt("position");
                ViewHolders viewHolders = null;
                try {
                    viewHolders = (ViewHolders) bundle.getSerializable("holderview");
                    ImageView imageView = viewHolders.dynamicpicture;
                    int pos = (Integer)imageView.getTag();
                    if(pos == tag && bitmap != null){
                        imageView.setImageBitmap(bitmap);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Clears the distance, hides the address when either coordinate is 0, and otherwise shows the
     * distance from the stored map position plus the address, cached on the bean or looked up.
     */
    private void fillDistance(final ViewHolders holder,final int position){
        final DiscoveryBean bean = list.get(position);
        holder.distance.setText("");
        // Either coordinate being 0 counts as no location, e.g. x = 0 with y = 500 hides the
        // address and leaves the distance empty.
        if(bean.getX() == 0 || bean.getY() == 0){
            holder.address.setVisibility(View.GONE);
            return;
        }
        // Hidden until an address is known, so a recycled row does not show the previous row's
        // address during the lookup.
        holder.address.setVisibility(View.GONE);
        String str = SearchLogic.getInstance().getDis(bean.getX(), bean.getY(), centerx, centery);
        holder.distance.setText(str);
        if(bean.getAddress() != null){
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(bean.getAddress());
        }else {
            // The lookup runs on zorroHandler and the result is stored on the bean with
            // setAddress, so later binds of the same item take the direct branch above.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    String adr = CTopWnd.GetAddressByPosition(bean.getX(), bean.getY());
                    bean.setAddress(adr);
                    Message he = mHetAdresHandler.obtainMessage();
                    he.what = ADDRESS_CODE;
                    // The message carries the target TextView and the position; HetAdresHandler
                    // writes the text only if the view's tag still equals arg1.
                    he.obj = holder.address;
                    he.arg1 = position;
                    Bundle bundle = new Bundle();
                    bundle.putString("addr", adr);
                    he.setData(bundle);
                    mHetAdresHandler.sendMessage(he);
                }
            });
        }
    }

    /**
     * Sets up the reply-list toggle, the row click and the row long click; listeners are replaced
     * on each bind and capture this row's bean and position.
     */
    private void fillReplyComment(final ViewHolders holder,final int position){
        final List<NewCommentBean.ReplyCommentBean> replys = list.get(position).getComment().getReplyComment();
        final TextView open = holder.open;
        // With no replies the toggle is hidden and reset to the sExpansion label, and the reply
        // list is hidden.
        if(replys == null || replys.size() == 0){
            open.setVisibility(View.GONE);
            open.setText(mContext.getString(com.login.R.string.sExpansion));
            holder.recyclerComment.setVisibility(View.GONE);
        }else {
            open.setVisibility(View.VISIBLE);
            initRecyclerData(replys,holder);
        }
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads its state from its own label: sExpansion means collapsed, so a
                // click expands and switches to sCollection, and vice versa.
                if(open.getText().toString().equals(mContext.getString(com.login.R.string.sExpansion))){
                    open.setText(mContext.getString(com.login.R.string.sCollection));
                    holder.recyclerComment.setVisibility(View.VISIBLE);
                }else {
                    open.setText(mContext.getString(com.login.R.string.sExpansion));
                    holder.recyclerComment.setVisibility(View.GONE);
                }
            }
        });
        final DiscoveryBean bean = list.get(position);
        // The click target depends on objType: 2 opens the snapshot page, 3 the user page, and 1
        // the POI info.
        holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean.getObjType() == 2){
                    Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(),
                            bean.getX(), bean.getY(), bean.getSnapshotName(), bean.getPoiPhotos() != null);
                } else if(bean.getObjType() == 3){
                    // A user id of -1 is handled as signed out, so a toast is shown instead of
                    // opening the user page.
                    if(SettingUtil.getInstance().getUserId() == -1)
                        Tools.showToast(com.login.R.string.sFriendLogin);
                    else
                        Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
                }
                if(bean.getObjType() == 1){
                    TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                    if(bean.getTripInfo() == null){
                        MPoint tmpPoint = MathLib.LatLon2Mercat(bean.getPoiLat() * 1.0f / 100000, bean.getPoiLng() * 1.0f / 100000);
                        tripPoiInfoBean.pointx = tmpPoint.x;
                        tripPoiInfoBean.pointy = tmpPoint.y;
                        tripPoiInfoBean.m_OrigPoitype = 802;
                        tripPoiInfoBean.name = bean.getPoiName();
                        tripPoiInfoBean.m_sStaticName = bean.getPoiName();
                        tripPoiInfoBean.m_nStaticLat = bean.getPoiLat();
                        tripPoiInfoBean.m_nStaticLng = bean.getPoiLng();
                    }else {
                        tripPoiInfoBean = bean.getTripInfo();
                    }

                    List<TripPoiInfoBean> dataList = new ArrayList<TripPoiInfoBean>();
                    dataList.add(tripPoiInfoBean);
                    // Recommended POI types open through clickItemShowFullPoiInfo and all others
                    // through clickHightItemIntentLogic, both with a one-item list built from this
                    // bean.
                    if(Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)){
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(dataList, mContext.getString(com.login.R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)),
                                1, -1);
                    }else {
                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(dataList, mContext.getString(com.login.R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)),
                                1, -1, 0, 0);
                    }
                }
            }
        });
        holder.mRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed when the current user differs
                // from the one read at construction.
                if(userId != SettingUtil.getInstance().getUserId()) {
                    return false;
                }
                final GeneralDialog generalDialog = new GeneralDialog(mContext);
                generalDialog.setTitleStr(com.login.R.string.sDeleteReview);
                generalDialog.setCancelStr(com.login.R.string.sCancel);
                generalDialog.setItems(new int[]{com.login.R.string.sDelete}, new GeneralDialog.OnDilagItemClickLister() {
                    @Override
                    public void onClick(int which) {
                        // which == -1 is the dialog's cancel; any other value is the single delete
                        // item.
                        if(which == -1){
                            generalDialog.dismiss();
                        }else {
                            // The progress dialog is shown first, so the null-comment path must
                            // dismiss it along with the menu.
                            DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                            if(bean.getComment() == null){
                                generalDialog.dismiss();
                                DialogShowLogic.dimissDialog();
                                return;
                            }
                            // The row is removed and the list refreshed before the server replies;
                            // a failed reply only shows a toast.
                            list.remove(position);
                            notifyDataSetChanged();
                            SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                @Override
                                public void callback(boolean result) {
                                    DialogShowLogic.dimissDialog();
                                    if(result){
                                        DeleteDiscoveryReviewEvent event = new DeleteDiscoveryReviewEvent();
                                        // The event carries the bound position, the stored user id
                                        // and isDiscovery = false.
                                        event.deletePos = position;
                                        event.userId = userId;
                                        event.isDiscovery = false;
                                        EventBus.getDefault().post(event);
                                    }else {
                                        Tools.showToast(com.login.R.string.sFailed);
                                    }
                                }
                            });
                            generalDialog.dismiss();
                        }
                    }
                });
                generalDialog.show();
                return true;
            }
        });
    }

    /**
     * Builds a new vertical layout manager and ReplyCommentAdapter for the nested list on every
     * bind that has replies.
     */
    private void initRecyclerData(List<NewCommentBean.ReplyCommentBean> replys,ViewHolders holder){
        RecyclerView recyclerView = holder.recyclerComment;
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        ReplyCommentAdapter replyCommentAdapter = new ReplyCommentAdapter(mContext,replys);
        recyclerView.setAdapter(replyCommentAdapter);
    }

    /**
     * Shows the comment's photos in a horizontal nested list, hiding it only when the photo list
     * is null; an empty list still leaves it visible with no items.
     */
    private void fillCommentImg(final ViewHolders holder,final int position){
        RecyclerView recyclerView = holder.recyclerCommentImg;
        List<PhotoInfo> imgList = list.get(position).getComment().getPhotos();
        if(imgList == null){
            recyclerView.setVisibility(View.GONE);
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        CommentImgAdapter commentImgAdapter = new CommentImgAdapter(mContext,imgList);
        recyclerView.setAdapter(commentImgAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item; it implements Serializable so it
     * can travel in the decode message's Bundle.
     */
    public class ViewHolders extends RecyclerView.ViewHolder implements Serializable{
        private CircleImage headportrait;
        private TextView title;
        private TextView time;
        private RatingBar ratingBar;
        private CustomUrlTextView content;
        private ImageView dynamicpicture;
        private TextView name;
        private TextView dynamiccontent;
        private TextView address;
        private TextView distance;
        private RecyclerView recyclerComment;
        private RecyclerView recyclerCommentImg;
        private TextView open;
        private TextView praisPoints;
        private TextView comment;
        private RelativeLayout mRelativeLayout;
        private CircleImage headImg;

        public ViewHolders(View v) {
            super(v);
            headportrait = (CircleImage) v.findViewById(R.id.img_headportrait);
            title = (TextView)v.findViewById(com.login.R.id.title);
            time = (TextView)v.findViewById(R.id.tv_time);
            ratingBar = (RatingBar)v.findViewById(R.id.rating_bar);
            content = (CustomUrlTextView)v.findViewById(R.id.tv_content);
            dynamicpicture = (ImageView)v.findViewById(R.id.img_dynamicpicture);
            name = (TextView)v.findViewById(R.id.tv_name);
            dynamiccontent = (TextView)v.findViewById(R.id.tv_dynamiccontent);
            address = (TextView)v.findViewById(R.id.tv_address);
            distance = (TextView)v.findViewById(R.id.tv_distance);
            recyclerComment = (RecyclerView)v.findViewById(R.id.recycler_comment);
            recyclerCommentImg = (RecyclerView)v.findViewById(R.id.recycler_comment_img);
            open = (TextView)v.findViewById(R.id.tv_Open);
            praisPoints = (TextView)v.findViewById(R.id.tv_prais_points);
            comment = (TextView)v.findViewById(R.id.tv_comment);
            mRelativeLayout = (RelativeLayout)v.findViewById(R.id.re_layout);
            headImg = (CircleImage)v.findViewById(R.id.img_headimg);
        }

    }

    /**
     * Receives address lookups from fillDistance on the thread that created it and shows the
     * address only if the TextView's tag still matches the carried position.
     */
    class HetAdresHandler extends Handler {

        WeakReference<Context> mWeakReference;
        public HetAdresHandler(Context context){
            mWeakReference = new WeakReference<>(context);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ADDRESS_CODE:
                    TextView textView = (TextView) msg.obj;
                    Bundle bundle = msg.getData();
                    int pos = msg.arg1;
                    String str = null;
                    if(bundle != null){
                        str = bundle.getString("addr");
                    }
                    // The text is applied only when an address came back and the view's tag equals
                    // arg1, e.g. arg1 3 against tag 7 leaves the rebound row unchanged.
                    if(str != null && textView != null && pos == (Integer)textView.getTag()){
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(str);
                    }
                    break;
            }
        }
    }

}
