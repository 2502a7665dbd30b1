/*
 * Binds a list of DiscoveryBean rows to a ListView. Each row shows either a place-style entry with
 * distance and address (objType 2) or a user entry with avatar (objType 3), plus an optional
 * review with rating, text, photo strip and like count. getCount prunes every bean whose view type
 * is not 0 from the shared list; getView inflates or reuses a row and hands the bean to
 * ViewHolder.fillView, and near the end of the list it fires the scroll callback. Address lookups
 * are posted to CommonApplication.zorroHandler and delivered back through the holder's Handler,
 * tagged with the row position. Long-pressing a row, when userId matches the logged-in user,
 * deletes its review on the server, then removes it locally and posts a
 * DeleteDiscoveryReviewEvent.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class ReviewBoobuzAdapter extends BaseAdapter {
    private List<DiscoveryBean> mList;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    /**
     * Map position captured once in the constructor; every row's distance is measured from it, so
     * distances do not follow later position changes.
     */
    private float centerx, centery;
    /**
     * Owner of the listed reviews; compared with the logged-in user to decide whether a long press
     * offers deletion, and copied into the delete event.
     */
    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Invoked from getView when the last visible row is near the end of the list; it only fires
     * when both this and mListView are set.
     */
    private ScrollToLastCallback callback;
    private ListView mListView;

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is stored by reference, so removals made in getCount and in the delete callback
     * change the caller's list too.
     */
    public ReviewBoobuzAdapter(Context context, List<DiscoveryBean> list) {
        super();
        this.mContext = context;
        this.mList = list;
        // The field is still null at this point, so the configured instance comes from the return
        // value.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils,
                true, Tools.getPhotoPath(context));
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
    }

    /**
     * Removes every item whose view type is not 0 from the backing list before counting, so
     * counting also filters. After a removal, i-- re-checks the element that shifted into the same
     * index: for types [0,1,1,0], index 1 is removed, the second 1 slides into index 1 and is
     * checked again, leaving [0,0] and a count of 2. Positions used by getItem, getView and the
     * delete callback refer to this pruned list.
     */
    @Override
    public int getCount() {
        // only normal items are shown; drop the rest
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getViewType() != 0) {
                mList.remove(i);
                i--;
            }
        }
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A fresh row looks up all its child views once and keeps them in a holder stored as the
        // view's tag; recycled rows read the holder back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);

            vh.imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            vh.owerTv = (TextView) convertView.findViewById(com.login.R.id.textview_owner);
            vh.distanceTv = (TextView) convertView.findViewById(com.login.R.id.textview_distance);
            vh.infoLayout = convertView.findViewById(R.id.layout_info);
            vh.timeTv = (TextView) convertView.findViewById(com.login.R.id.textview_time);
            vh.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            vh.avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            vh.likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            vh.recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            vh.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            vh.descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            vh.descInfoTv.setMovementMethod();
            vh.poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            vh.watchLayout = convertView.findViewById(R.id.layout_watch);
            vh.titleTv = (TextView) convertView.findViewById(R.id.item_title);
            vh.poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.fillView(mList.get(position), position);

        // Load-more trigger: it fires while the last visible position lies within the last 20
        // rows. With 50 rows, any lastPos from 30 to 50 triggers it. It runs on every getView in
        // that range, so the callback can be called many times for one scroll. It receives the
        // position being bound, not lastPos.
        if (mListView != null && callback != null) {
            int lastPos = mListView.getLastVisiblePosition();
            if (getCount() - 20 <= lastPos && lastPos <= getCount()) {
                callback.onScrollToLast(position);
            }
        }
        return convertView;
    }

    /**
     * Inner class, so it reads the adapter's mContext, bitmapUtils, centerx/centery, userId and
     * mList directly; each holder owns its own Handler.
     */
    public class ViewHolder {
        public CircleImageView imageView;
        public View infoLayout;
        public TextView titleTv;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public ImageView poiImage;
        public View watchLayout;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public RecyclerView recyclerView;
        public RecyclerView poiRecyclerView;
        public TextView likeTv;
        /**
         * Message code that marks an address result in mHandler.
         */
        private final int ADDR_CODE = 1;

        /**
         * Created with no explicit Looper, so it binds to the looper of the thread that builds the
         * holder (the thread running getView); address results are applied to views on that
         * thread.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ADDR_CODE) {
                    TextView textView = (TextView) msg.obj;
                    Bundle bundle = msg.getData();
                    int pos = msg.arg1;
                    String addr = null;
                    if (bundle != null) {
                        addr = bundle.getString("addr");
                    }
                    if (addr != null && textView != null) {
                        // the view may have been recycled for another row meanwhile
                        if (pos == (int) textView.getTag()) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(addr);
                        }
                    }
                }
            }
        };

        /**
         * Resets the views a previous row may have set, fills the header by objType, wires the
         * click and long-press handlers, then fills the review block; it returns early when the
         * bean has no review. Beans with a view type other than 0 are left untouched.
         */
        public void fillView(final DiscoveryBean bean, final int position) {
            if (bean.getViewType() != 0) {
                return;
            }
            avisTv.setVisibility(View.GONE);
            // This tag is what mHandler compares against before writing an address.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            descInfoTv.setText("");
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            likeTv.setText("");
            // Hides the top photo strip and gives it an empty adapter.
            fillRecycleView(null, poiRecyclerView);
            // Type 2 shows the place image, distance and looked-up address; type 3 shows the user
            // avatar and name; any other type keeps only the reset state.
            switch (bean.getObjType()) {
                case 2:
                    addressTv.setVisibility(View.INVISIBLE);
                    titleTv.setText(com.login.R.string.sMoments);
                    poiImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    distanceTv.setText("");
                    titleTv.setText(com.login.R.string.sMoments);
                    // With no photos, it falls back to a bundled drawable found through
                    // Tools.getPoiTypeImgId; an id of 0 means none was found, and the current
                    // drawable stays in place.
                    if (bean.getPoiPhotos() == null || bean.getPoiPhotos().isEmpty()) {
                        int id2 = Tools.getPoiTypeImgId(mContext.getResources(), 174, mContext.getPackageName(), 1);
                        if (id2 != 0 && mContext.getResources().getDrawable(id2) != null) {
                            poiImage.setImageDrawable(mContext.getResources().getDrawable(id2));
                        }
                    } else {
                        // A failed thumbnail load is swallowed, and the image view keeps whatever
                        // it showed before.
                        try {
                            bitmapUtils.display(poiImage, bean.getPoiPhotos().get(0).getThumUrl());
                        } catch (Exception e) {

                        }
                    }

                    // A coordinate of 0 on either axis counts as no position: the address is
                    // hidden and the distance stays blank.
                    if (bean.getX() != 0 && bean.getY() != 0) {
                        String dis = SearchLogic.getInstance().getDis(bean.getX(), bean.getY(), centerx, centery);
                        distanceTv.setText(dis);

                        // The lookup runs on zorroHandler and also stores the address on the bean.
                        // The result is sent to mHandler with the target view, the row position in
                        // arg1 and the address under "addr".
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final String addr = CTopWnd.GetAddressByPosition(bean.getX(), bean.getY());
                                bean.setAddress(addr);
                                Message message = mHandler.obtainMessage();
                                message.what = ADDR_CODE;
                                message.obj = addressTv;
                                message.arg1 = position;
                                Bundle bundle = new Bundle();
                                bundle.putString("addr", addr);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        });
                    } else {
                        addressTv.setVisibility(View.GONE);
                    }

                    // Falls back to the generic label when the bean carries no name.
                    if (TextUtils.isEmpty(bean.getSnapshotName())) {
                        owerTv.setText(com.login.R.string.sMoments);
                    } else {
                        owerTv.setText(bean.getSnapshotName());
                    }
                    break;
                case 3:
                    // User rows never show an address; the text is cleared so a recycled row does
                    // not keep one.
                    addressTv.setVisibility(View.GONE);
                    addressTv.setText("");
                    addressTv.setVisibility(View.GONE);
                    poiImage.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    titleTv.setText(com.login.R.string.sBoobuz);

                    // Name and avatar are filled from the user id in objId.
                    Tools.fillUserInfo(mContext, bean.getObjId(), owerTv, imageView, null);
                    distanceTv.setText("");
                    break;
                default:
                    break;
            }

            // Click routing by objType. Type 3 requires a login: a user id of -1 shows a toast
            // instead of opening the page.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.getObjType() == 2) {
                        // The last argument is true whenever the photo list is non-null, even if
                        // it is empty.
                        Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getObjType(), bean.getX(), bean.getY(), bean.getSnapshotName(),
                                bean.getPoiPhotos() != null);
                    } else if (bean.getObjType() == 3) {
                        if (SettingUtil.getInstance().getUserId() == -1) {
                            Tools.showToast(com.login.R.string.sFriendLogin);
                            return;
                        }
                        Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
                    }
                }
            });

            // Only when the listed reviews belong to the logged-in user does a long press open the
            // delete dialog and consume the event; otherwise it returns false, so the press is not
            // consumed.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (userId == SettingUtil.getInstance().getUserId()) {
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.login.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.login.R.string.sCancel);
                        int[] items = new int[]{com.login.R.string.sDelete};
                        generalDialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {

                            @Override
                            public void onClick(int pos) {
                                // -1 is treated as the dialog's cancel choice.
                                if (pos == -1) {
                                    generalDialog.dismiss();
                                } else {
                                    // The progress dialog is shown before the review check, so the
                                    // no-review branch has to dismiss it again.
                                    DialogShowLogic.showDialog(mContext
                                            , mContext.getString(com.login.R.string.sProcessing)
                                            , true);
                                    NewCommentBean comment = bean.getComment();
                                    if (comment == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                        return;
                                    }
                                    // Sends the delete request with the object and place details;
                                    // the result arrives in the callback below.
                                    SocketServiceImp.deleteReview(mContext, bean.getObjType(), comment.getId()
                                            , bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(),
                                            new SocketServiceImp.SendServiceCallBack3() {
                                                @Override
                                                public void callback(boolean isSuc) {
                                                    DialogShowLogic.dimissDialog();
                                                    if (isSuc) {
                                                        // Removes the entry at the position captured when
                                                        // this row was bound. The event carries the same
                                                        // position and owner id for other listeners, and
                                                        // notifyDataSetChanged rebinds the list.
                                                        mList.remove(position);
                                                        DeleteDiscoveryReviewEvent event = new DeleteDiscoveryReviewEvent();
                                                        event.deletePos = position;
                                                        event.userId = userId;
                                                        event.isDiscovery = false;
                                                        EventBus.getDefault().post(event);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Tools.showToast(com.login.R.string.sFailed);
                                                    }
                                                }
                                            });
                                    // The choice dialog closes as soon as the request is sent;
                                    // only the progress dialog waits for the callback.
                                    generalDialog.dismiss();
                                }
                            }
                        });
                        generalDialog.show();
                        return true;
                    } else {
                        if (!VersionDef.RELEASE_VERSION) {
                        }
                        return false;
                    }
                }
            });

            // The avatar and the place image both forward taps to infoLayout, so they share its
            // routing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            poiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            // Without a review, both photo strips are hidden; the text and like count stay at the
            // blank values set above.
            final NewCommentBean comment = bean.getComment();
            if (comment == null) {
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                return;
            }

            if (comment.getRank() == 0) {
                ratingBar.setRating(comment.getRank());
            } else {
                ratingBar.setRating(comment.getRank());
            }
            // Links are added after the text is set, so they apply to the current content.
            if (!TextUtils.isEmpty(comment.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(comment.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
            // An empty photo list still gets a new empty adapter, so a recycled row does not keep
            // the previous row's photos.
            if (comment.getPhotos() == null || comment.getPhotos().size() == 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter erAdapter = new ExperienceRecyclerAdapter(null,
                        mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(erAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                final List<PhotoInfo> photos = comment.getPhotos();
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter erAdapter = new ExperienceRecyclerAdapter(photos,
                        mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(erAdapter);
                erAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int posi) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", posi);
                        // The cast requires the list's runtime class to implement Serializable;
                        // otherwise it throws ClassCastException when tapped.
                        intent.putExtra("linePictures", (Serializable) photos);
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Concatenating with "" turns the numeric count into text.
            likeTv.setText(comment.getLikeNum() + "");
        }

        /**
         * Same empty/filled handling as the review photo strip, except that a tap also passes a
         * title to the preview screen.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {

            if (photoInfo == null || photoInfo.size() == 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter erAdapter = new ExperienceRecyclerAdapter(null,
                        mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(erAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter erAdapter = new ExperienceRecyclerAdapter(photoInfo,
                        mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(erAdapter);
                erAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int posi) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", posi);
                        intent.putExtra("linePictures", (Serializable) photoInfo);
                        intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }

        }
    }


}
