/*
 * Binds a list of discovery entries (reviews, shared photos, profile posts and general place
 * information) to recycled list rows and wires each row's click, long-click and photo taps.
 * getView inflates or reuses a row, caches its widgets in a ViewHolder and calls fillView, which
 * resets the row, then dispatches on the entry's process type to one of the fill*View helpers.
 * Slow work runs off the main path: a missing address is resolved on the application handler and a
 * packed place picture is decoded on a thread pool. Both hand results back through mHandler, which
 * applies them only if the row's widget is still tagged with the same position. Long-pressing a
 * review owned by the signed-in user deletes it on the server, removes it from the shared list and
 * posts a deletion event.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryAdapter extends BaseAdapter {
    private Context mContext;
    private List<DiscoveryBean> mList;
    /**
     * Message codes read by mHandler: ADDR_CODE carries a resolved address, GET_IMGE a decoded
     * picture and TRIPINFO a title string.
     */
    private final  int ADDR_CODE=1;
    private final  int GET_IMGE=2;
    private final  int TRIPINFO=3;
    /**
     * Owner of the listed entries; deletion is offered only when it equals the signed-in user's
     * id.
     */
    private long userId;
    /**
     * Both the list view and the callback must be set before getView will report that the user is
     * near the end of the list.
     */
    private ListView mListView;
    private ScrollToLastCallback callback;
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setListView(ListView listView){
        this.mListView=listView;
    }
    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is kept by reference, so the removals made in getCount and after a successful
     * delete also change the caller's list.
     */
    public DiscoveryAdapter(Context context, List<DiscoveryBean> list) {
        mContext = context;
        mList = list;
    }


    /**
     * Before counting, removes in place every entry whose view type is not 0, so only type-0
     * entries are ever shown and the returned size reflects the pruned list.
     */
    @Override
    public int getCount() {
        for(int i =0;i<mList.size();i++){
            DiscoveryBean discoveryBean = mList.get(i);
            int viewtype = discoveryBean.getViewType();
            // The index is stepped back after a removal because the next entry slides into the
            // slot just emptied; without it, two adjacent non-zero entries would leave the second
            // one in the list.
            if(viewtype!=0){
                mList.remove(i);
                i--;
            }
        }
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Uses the view-holder pattern: widgets are looked up once per inflated row and reused when
     * the list hands back a recycled view.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row is available for reuse, so a new one is inflated and its holder
        // is stored as the view's tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
            holder.imageView = (CircleImageView) view.findViewById(R.id.imageview_avart);
            holder.owerTv = (TextView) view.findViewById(com.login.R.id.textview_owner);
            holder.distanceTv = (TextView) view.findViewById(com.login.R.id.textview_distance);
            holder.infoLayout = view.findViewById(R.id.layout_info);
            holder.timeTv = (TextView) view.findViewById(com.login.R.id.textview_time);
            holder.addressTv = (TextView) view.findViewById(R.id.textview_address);
            holder.avisTv = (TextView) view.findViewById(R.id.avis_tv);
            holder.likeTv = (TextView) view.findViewById(R.id.like_tv);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.experience_recycler);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.descInfoTv = (CustomUrlTextView) view.findViewById(R.id.footprint_content);
            holder.likeLayout = view.findViewById(com.login.R.id.layout_like);
            holder.descInfoTv.setMovementMethod();
            holder.poiImage = (ImageView) view.findViewById(R.id.imageview_normal);
            holder.watchLayout = view.findViewById(R.id.layout_watch);
            holder.reviewView= view.findViewById(R.id.layout_review);
            holder.geneInfoView= view.findViewById(R.id.information_ll);
            holder.telLayout=view.findViewById(R.id.tel);
            holder.webSiteLayout=view.findViewById(R.id.webSite);
            holder.emailLayout=view.findViewById(R.id.email);
            holder.openTimeLayout=view.findViewById(R.id.opentime);
            holder.openTimeTv=(TextView)view.findViewById(R.id.opentime_content);
            holder.telTv=(TextView)view.findViewById(R.id.tel_content);
            holder.emailTv=(TextView)view.findViewById(R.id.email_content);
            holder.webTv=(TextView)view.findViewById(R.id.webSite_content);
            holder.titleTv=(TextView)view.findViewById(R.id.item_title);
            holder.poiRecyclerView=(RecyclerView) view.findViewById(R.id.experience_recycler_top);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding happens on every call, recycled or not, because a reused row still shows the
        // previous entry's content.
        DiscoveryBean discoveryBean = mList.get(i);
        holder.fillView(discoveryBean,i);
        if(mListView!=null&&callback!=null) {
            int position =mListView.getLastVisiblePosition();
            // Fires when the last visible row is within 20 of the end: with 50 entries and last
            // visible position 35, 30 <= 35 <= 50 holds and the callback receives the index being
            // bound. This can fire on several consecutive binds.
            if (getCount() - 20<= position && position <= getCount()) {
                callback.onScrollToLast(i);
            }
        }
        return view;
    }


    /**
     * Serializable so the holder itself can be put into the Bundle of a GET_IMGE message and
     * recovered in mHandler.
     */
    public class ViewHolder implements Serializable {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView addressTv;
        public TextView timeTv;
        public View infoLayout;
        public View reviewView;
        public View geneInfoView;
        public TextView titleTv;
        public RecyclerView poiRecyclerView;

        public TextView avisTv;
        public TextView likeTv;
        public RatingBar ratingBar;

        public TextView openTimeTv;
        public TextView telTv;
        public TextView emailTv;
        public TextView webTv;

        public View likeLayout;

        public View openTimeLayout;
        public View telLayout;
        public View emailLayout;
        public View webSiteLayout;
        public RecyclerView recyclerView;
        public CustomUrlTextView descInfoTv;

        public ImageView poiImage;
        public View watchLayout;

        /**
         * Fills one row for the entry at position. It resets shared widgets, sets address,
         * distance, name, icon and time, then lets the process type choose which content block is
         * visible. Every visibility is set on each call because recycled rows keep state from
         * earlier entries.
         */
        public void fillView(final DiscoveryBean bean,final int position) {
            // Only type-0 entries are drawn; getCount has already pruned the others, so this also
            // guards against an entry whose type changed after pruning.
            if (bean.getViewType() != 0) return;
            imageView.setVisibility(View.GONE);
            poiImage.setVisibility(View.VISIBLE);
            avisTv.setVisibility(View.GONE);
            // The position tag lets mHandler tell whether a late address result still belongs to
            // the entry this row now shows.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            // An attached trip record supplies the address, overriding anything stored on the
            // entry.
            if (bean.getTripInfo() != null) {
                bean.setAddress(bean.getTripInfo().strAddress);
            }
            // Taps on the description text are forwarded to the info area so the whole row opens
            // the place details.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            if (!TextUtils.isEmpty(bean.getAddress())) {
                addressTv.setText(bean.getAddress());
            } else {
                // The address lookup runs on the application handler rather than inline; the
                // result is also stored on the bean, so the next bind of this entry takes the
                // direct branch above.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Coordinates are kept scaled by 100000 and divided before conversion, so
                        // a stored 4885000 becomes 48.85.
                        MPoint mPoint = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
                        String address = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
                        bean.setAddress(address);
                        Message msg = mHandler.obtainMessage();
                        msg.what = ADDR_CODE;
                        // The target TextView and position travel with the message so the handler
                        // can drop the result if the row was recycled for another entry meanwhile.
                        msg.obj = addressTv;
                        msg.arg1 = position;
                        Bundle data = new Bundle();
                        data.putString("addr", address);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }
                });
            }

            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //only delete self created review
                    if (userId != SettingUtil.getInstance().getUserId()) {
                        return false;
                    }
                    // Entries without a comment have nothing to delete, so the long press is left
                    // unconsumed.
                    if (bean.getComment() == null) {
                        return false;
                    }
                    final GeneralDialog generalDialog = new GeneralDialog(mContext);
                    generalDialog.setTitleStr(com.login.R.string.sDeleteReview);
                    generalDialog.setCancelStr(com.login.R.string.sCancel);
                    generalDialog.setItems(new int[]{com.login.R.string.sDelete}, new GeneralDialog.OnDilagItemClickLister() {
                        @Override
                        public void onClick(int which) {
                            // -1 means the dialog was cancelled
                            if (which == -1) {
                                generalDialog.dismiss();
                            } else {
                                // The progress dialog is shown before the request and closed in
                                // every exit path below: the early return and the server callback.
                                DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                                // The comment is checked again because the dialog can outlive the
                                // bind that opened it.
                                if (bean.getComment() == null) {
                                    generalDialog.dismiss();

                                    DialogShowLogic.dimissDialog();
                                    return;
                                }
                                // The server call is asynchronous; the list is only changed once
                                // the callback reports success.
                                SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(),
                                        new SocketServiceImp.SendServiceCallBack3() {
                                            @Override
                                            public void callback(boolean ret) {
                                                DialogShowLogic.dimissDialog();
                                                if (ret) {
                                                    // Removes by the position captured at bind time,
                                                    // then posts an event carrying that position and the
                                                    // owner so other screens can update, and finally
                                                    // refreshes this list.
                                                    mList.remove(position);
                                                    DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
                                                    deleteDiscoveryReviewEvent.deletePos = position;
                                                    deleteDiscoveryReviewEvent.userId = userId;
                                                    deleteDiscoveryReviewEvent.isDiscovery = true;
                                                    EventBus.getDefault().post(deleteDiscoveryReviewEvent);
                                                    notifyDataSetChanged();
                                                } else {
                                                    Tools.showToast(com.login.R.string.sFailed);
                                                }
                                            }
                                        });
                                // The choice dialog closes as soon as the request is sent; the
                                // progress dialog remains until the callback.
                                generalDialog.dismiss();
                            }
                        }

                    });
                    generalDialog.show();
                    return true;
                }
            });

            // Opens the place details for this entry, building a minimal trip record from
            // coordinates, name and type 802 when the entry has no trip record of its own.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                    if (bean.getTripInfo() == null) {
                        MPoint poiMpoint = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
                        tripPoiInfoBean.pointx = poiMpoint.x;
                        tripPoiInfoBean.pointy = poiMpoint.y;
                        tripPoiInfoBean.m_OrigPoitype = 802;
                        tripPoiInfoBean.name = bean.getPoiName();
                    } else {
                        tripPoiInfoBean = bean.getTripInfo();
                    }
                    List<TripPoiInfoBean> list = new ArrayList<>();
                    list.add(tripPoiInfoBean);
                    // Recommended places go to the full information view; all others go through
                    // the general item handling. Both receive a one-element list built from the
                    // same record.
                    if (Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list, mContext.getString(com.login.R.string.sMyTrip))
                                , PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)), 1, -1);
                    } else {
                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list, mContext.getString(com.login.R.string.sMyTrip))
                                , PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.login.R.string.sPlaces)), 1, -1, 0, 0);
                    }
                }
            });

            // Name is cleared first so a recycled row never briefly shows the previous entry's
            // name.
            owerTv.setText("");
            owerTv.setTag(position);
            poiImage.setTag(position);
            // The placeholder picture comes from the current theme; the TypedArray is recycled
            // right after the drawable is read.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            poiImage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_poi_default_picture));
            typedArray.recycle();
            // Distance is measured from the current map position to the place, using the stored
            // coordinates or the trip record's projected point.
            MPoint curMpoint = CTopWnd.GetPosition();
            if (bean.getTripInfo() == null) {
                MPoint picPoint = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
                String distance = SearchLogic.getInstance().getDis(curMpoint.x, curMpoint.y, picPoint.x, picPoint.y);
                distanceTv.setText(distance);
                if( bean.getPoiName() != null)
                    owerTv.setText("" + bean.getPoiName());
                else
                    owerTv.setText("");
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), 802, mContext.getPackageName(), "_w"));
            } else {
                String distance = SearchLogic.getInstance().getDis(curMpoint.x, curMpoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
                distanceTv.setText(distance);
                String iconName = Tools.getPoiTypeImgId2(bean.getTripInfo().m_OrigPoitype, "_w");
                final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
                PoiLogic.getInstance().displayPoiBrandPic(mContext, iconName, null, poiImage, true);
                // Sponsored places replace the brand icon with a sub-type icon; other places try
                // to load a picture from a packed archive in the background.
                if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
                    String starbuckIconName = Tools.getPoiTypeWithSubImgId2(tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName,"");
                    PoiLogic.getInstance().displayPoiBrandPic(mContext, starbuckIconName, null, poiImage, true);
                } else {
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath,
                                    (int) (mContext.getResources().getDisplayMetrics().density));
                            // No message is sent when nothing could be decoded, leaving the brand
                            // icon in place.
                            if (bitmap == null) return;
                            Message msg = new Message();
                            msg.obj = bitmap;
                            Bundle data = new Bundle();
                            msg.what = GET_IMGE;
                            data.putInt("position", position);
                            // The holder and position are sent together so the handler can check
                            // the image view's current position tag before drawing.
                            data.putSerializable("holderview", ViewHolder.this);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    });
                }
                if( tripPoiInfoBean.name != null)
                    owerTv.setText("" + tripPoiInfoBean.name);
                else
                    owerTv.setText("");
            }
            // The creation time is divided by 1000 before formatting.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC()/1000));
            // process type decides which kind of content is shown
            switch (bean.getProcessType()) {
                // Process types 101 to 105 select review, place photos, profile post, profile
                // photos and general information; any other value shows the share title with no
                // photos.
                case 101:
                    fillReviewView(bean.getComment());
                    break;
                case 102:
                    fillSharePhotoView(bean.getPoiPhotos());
                    break;
                case 103:
                    fillPoiInfo(bean.getProfile());
                    break;
                case 104:
                    fillSharePhotoView(bean.getProfilePhotos());
                    break;
                case 105:
                    fillGeneInfoView(bean.getPoiGenInfo());
                    break;
                default:
                    fillSharePhotoView(null);

            }
        }

        /**
         * Shows a review with stars, like count, text and its photos in the lower gallery. A null
         * review hides the review, rating, like and info blocks and both galleries.
         */
        private void fillReviewView(NewCommentBean b) {
            titleTv.setText(com.login.R.string.sReview);
            if (b == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                return;
            }
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            avisTv.setVisibility(View.VISIBLE);
            // A rank of 0 is displayed as a full five-star rating rather than an empty bar.
            if (b.getRank() == 0) {
                ratingBar.setRating(5.0f);
            } else {
                ratingBar.setRating(b.getRank());
            }
            likeLayout.setVisibility(View.VISIBLE);
            likeTv.setText("" + b.getLikeNum());
            reviewView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(b.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(b.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            // Review photos go to the lower gallery and the upper one is cleared, so a recycled
            // row never keeps another entry's photos.
            fillRecycleView(b.getPhotos(), recyclerView);
            fillRecycleView(null, poiRecyclerView);
            if (!TextUtils.isEmpty(b.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(b.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
        }

        /**
         * Shows only the shared photos in the upper gallery; review, rating, like and info blocks
         * and the lower gallery are hidden. A null or empty list hides the gallery too.
         */
        private void fillSharePhotoView(List<PhotoInfo> photoInfo) {
            titleTv.setText(com.login.R.string.sShareInformation);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(photoInfo, poiRecyclerView);

        }


        /**
         * Shows contact details and opening hours. Each of email, telephone and website appears
         * only when it is not empty. A null bean hides every block.
         */
        private void fillGeneInfoView(PoiGenInfoBean b) {
            titleTv.setText(com.login.R.string.sShareInformation);
            if (b == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                return;
            }
            geneInfoView.setVisibility(View.VISIBLE);
            reviewView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            // Opening hours start hidden and reappear only when a property object is present and
            // its text is non-empty.
            openTimeLayout.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(null, poiRecyclerView);
            if (!TextUtils.isEmpty(b.getEmail())) {
                emailLayout.setVisibility(View.VISIBLE);
                emailTv.setText(b.getEmail());
            } else {
                emailTv.setText("");
                emailLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(b.getTelephone())) {
                telLayout.setVisibility(View.VISIBLE);
                telTv.setText(b.getTelephone());
            } else {
                telTv.setText("");
                telLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(b.getWebSite())) {
                webSiteLayout.setVisibility(View.VISIBLE);
                webTv.setText(b.getWebSite());
            } else {
                webTv.setText("");
                webSiteLayout.setVisibility(View.GONE);
            }
            if (b.getProperty() != null) {
                if (!TextUtils.isEmpty(b.getProperty().toString())) {
                    geneInfoView.setVisibility(View.VISIBLE);
                    openTimeLayout.setVisibility(View.VISIBLE);
                    openTimeTv.setText("");
                    try {
                        JSONObject jsonObject = new JSONObject(b.getProperty().toString());
                        // getJSONObject throws when "openTime" is missing, which sends control to
                        // the catch and hides the hours block.
                        JSONObject openTime = jsonObject.getJSONObject("openTime");
                        if (openTime != null) {

                            // Each element of "shop" is one day: index 0 is labelled Monday and
                            // index 6 Sunday through getWeekValue, and indexes past 6 get no
                            // label.
                            JSONArray content = openTime.optJSONArray("shop");

                            if (content != null && content.length() > 0) {
                                int number = content.length();
                                for (int m = 0; m < number; ++m) {
                                    // A day with open and close ranges prints each as open-close;
                                    // a day with an empty or missing "time" array prints the
                                    // closed string. For example, two days where the second has no
                                    // ranges give the first day's ranges, a newline, then the
                                    // second day's label and the closed text.
                                    JSONArray timeArray = content.optJSONObject(m).optJSONArray("time");
                                    openTimeTv.append(getWeekValue(m) + "  ");
                                    if (timeArray != null && timeArray.length() > 0) {
                                        int countNumber = timeArray.length();
                                        for (int n = 0; n < countNumber; ++n) {
                                            JSONObject timeRange = timeArray.optJSONObject(n);
                                            OpenOrCloseBean o = new OpenOrCloseBean();
                                            o.close = timeRange.optInt("close");
                                            o.open = timeRange.optInt("open");
                                            openTimeTv.append(DateUtils.getHourStr(o.open) + "-" + DateUtils.getHourStr(o.close) + "  ");
                                        }
                                    } else {
                                        openTimeTv.append(mContext.getString(com.login.R.string.sClosed));
                                    }
                                    // A newline separates days, with none after the last, so the
                                    // text has no trailing blank line.
                                    if (m != number - 1) {
                                        openTimeTv.append("\n");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed property hides the whole hours block instead of showing
                        // partial text.
                        e.printStackTrace();
                        openTimeLayout.setVisibility(View.GONE);
                        openTimeTv.setText("");
                    }
                } else {
                    openTimeLayout.setVisibility(View.GONE);
                    openTimeTv.setText("");
                }
            }
        }


        /**
         * Shows a profile post: its text in the description area and its photos in the lower
         * gallery, with rating, likes and info hidden. A null bean hides everything including both
         * galleries.
         */
        private void fillPoiInfo(ProfileBean b) {
            titleTv.setText(com.login.R.string.sShareInformation);
            if (b == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                return;
            }
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            new ExperienceRecyclerAdapter(null, mContext);
            reviewView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(b.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(b.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            geneInfoView.setVisibility(View.GONE);
            fillRecycleView(null, poiRecyclerView);
            fillRecycleView(b.getPhotos(), recyclerView);
        }

        /**
         * Gives the gallery a fresh horizontal layout manager and adapter on every bind, so no
         * state carries over from a recycled row.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
            if (photoInfo != null && photoInfo.size() != 0) {
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // Tapping a photo opens the preview screen with the tapped index, the
                        // whole photo list and a title.
                        intent.putExtra("linePictures", (Serializable) photoInfo);
                        intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                // An empty or null list still gets an empty adapter before the gallery is hidden,
                // so the recycled view drops the previous entry's photos.
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Maps a day index 0..6 (Monday to Sunday) to its localized name; any other index gives an
     * empty string.
     */
    private String getWeekValue(int position)
    {
        String weekString="";
        switch (position) {
        case 0:
            weekString = mContext.getString(com.login.R.string.sMonday);
            break;
        case 1:
            weekString = mContext.getString(com.login.R.string.sTuesday);
            break;
        case 2:
            weekString = mContext.getString(com.login.R.string.sWednesday);
            break;
        case 3:
            weekString = mContext.getString(com.login.R.string.sThursday);
            break;
        case 4:
            weekString = mContext.getString(com.login.R.string.sFriday);
            break;
        case 5:
            weekString = mContext.getString(com.login.R.string.sSaturday);
            break;
        case 6:
            weekString = mContext.getString(com.login.R.string.sSunday);
            break;
        default:
            return "";
        }

        // The language setting is an index into LANGUAGE_LIST, and the id found there decides
        // whether names are shortened.
        int language=SettingUtil.getInstance().getLanguage();
        int languageID= Constant.LANGUAGE_LIST[language];
        // these languages show an abbreviated day name
        if(languageID== 10||languageID==8)
        {
            try {
                // Shortening keeps three characters plus a dot, so a seven-letter name becomes
                // three letters and a dot. A name shorter than three characters throws here and is
                // returned unchanged because the exception is ignored.
                weekString = weekString.substring(0,3)+".";
            } catch (Exception e) {

            }
        }

        return weekString;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the adapter;
     * results from the address and picture workers reach the widgets on that thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ADDR_CODE:
                    TextView temp = (TextView) msg.obj;
                    Bundle data = msg.getData();
                    int pos = msg.arg1;
                    String addr = null;
                    if(data != null){
                        addr = data.getString("addr");
                    }

                    // The address is written only if the TextView's tag still matches the position
                    // sent with the request. For example, a result for position 3 arriving after
                    // the row was rebound to position 7 is dropped.
                    if(addr != null && temp != null){
                        int position = (Integer) temp.getTag();
                        if(pos == position)
                            temp.setText(addr);
                    }
                    break;
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle imgData = msg.getData();
                    int imagePos = imgData.getInt("position");
                    ViewHolder holderView = (ViewHolder) imgData.getSerializable("holderview");
                    ImageView poiImage = holderView.poiImage;

                    // The same stale check applies to pictures: the image view's current position
                    // tag must equal the position the decode started for.
                    int currentPos = (Integer) poiImage.getTag();
                    if(currentPos == imagePos) {
                        if(bitmap!=null)
                            poiImage.setImageBitmap(bitmap);
                    }
                    break;
                // Sets the title from the "title" key on the given TextView only when its position
                // tag still matches the message's position.
                case TRIPINFO:
                    TextView addressTv = (TextView) msg.obj;
                    int position = msg.arg1;
                    Bundle tripInfoData = msg.getData();
                     addr   = tripInfoData.getString("title");
                    if(addr != null && (Integer) addressTv.getTag() == position) {
                        addressTv.setText(addr);
                    }
                    break;
            }
        }
    };

}
