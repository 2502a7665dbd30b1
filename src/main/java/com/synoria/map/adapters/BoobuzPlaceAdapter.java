/*
 * Binds a list of discovery items into a RecyclerView, choosing per item between a full place card
 * held by the inner ViewHolder and status rows (loading, no data, load failed, footer, load more)
 * that each add one child view to a shared review_container layout. The card binder fills address,
 * distance, picture, owner name and time, then picks a body by the item's process type: review,
 * shared photos, profile text, or general information with parsed opening hours. Slow work such as
 * address lookup and zip picture decoding runs off the main thread and posts back through
 * mHandler, which applies a result only if the target view's tag still equals the position the
 * work began for. setRecyclerAdapter supplies the wrapping adapter refreshed after a delete and
 * the callback used by the reload button; both are null-checked before use.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.map.DiscoveryActivity;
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
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item view types come from each DiscoveryBean's getViewType: type 0 binds a place card, types 1
 * to 5 bind status rows, and unknown types bind nothing.
 */
public class BoobuzPlaceAdapter extends ListBaseAdapter<DiscoveryBean> {

    private LayoutInflater mInflater;
    private Context mContext;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ClickCallBack clickCallBack;
    /**
     * Guards for the five status fillers below; each is set on that filler's first run and never
     * reset in this class, so a status row is built at most once per adapter instance
     * (fillLoadFailed also checks the container's children).
     */
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    private boolean isLoadingView = false;
    private boolean isFooterLoad = false;
    /**
     * Message codes switched on in mHandler; they must stay distinct from each other.
     */
    private final int ADDR_CODE = 1;
    private final int GET_IMGE = 2222222;
    private final int TRIPINFO = 3;
    /**
     * Owner of the listed discoveries: compared with the signed-in user before a delete is
     * offered, and passed on to DiscoveryActivity and to delete events.
     */
    private long userId;

    /**
     * The context is kept for inflating, strings and starting activities; card clicks later cast
     * it to Activity, so it must be one.
     */
    public BoobuzPlaceAdapter(Context context, long toUserId) {
        super(context);
        this.mContext = context;
        this.userId = toUserId;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Both arguments may be null; the delete path skips the refresh and the reload button does
     * nothing without them.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter adapter, ClickCallBack clickCallBack) {
        this.lRecyclerViewAdapter = adapter;
        this.clickCallBack = clickCallBack;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the bean at that position, so the list must hold an item for every
        // position the RecyclerView asks about.
        DiscoveryBean item = getDataList().get(position);
        return item.getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 1 to 5 all use review_container; only type 3 inflates against the parent so the
        // root's layout params are kept, the others inflate with no parent params. Every other
        // type, including 0, gets the card ViewHolder.
        switch (viewType) {
            case 1:
                view = mInflater.inflate(R.layout.review_container, null);
                return new SuperViewHolder(view);
            case 2:
                view = mInflater.inflate(R.layout.review_container, null);
                return new SuperViewHolder(view);
            case 3:
                view = mInflater.inflate(R.layout.review_container, parent, false);
                return new SuperViewHolder(view);
            case 4:
                view = mInflater.inflate(R.layout.review_container, null);
                return new SuperViewHolder(view);
            case 5:
                view = mInflater.inflate(R.layout.review_container, null);
                return new SuperViewHolder(view);
            default:
                view = mInflater.inflate(R.layout.item_list_discovery_general, null);
                return new ViewHolder(view);
        }
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // Dispatch mirrors onCreateViewHolder; type 0 is checked with instanceof since only the
        // default branch there creates a ViewHolder.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                if (holder instanceof ViewHolder) {
                    ((ViewHolder) holder).fillView(mDataList.get(position), position);
                }
                break;
            case 1:
                fillLoadingView(holder, position);
                break;
            case 2:
                fillNoDataView(holder, position);
                break;
            case 3:
                fillLoadFailed(holder, position);
                break;
            case 4:
                fillFooterView(holder, position);
                break;
            case 5:
                fillLoadMore(holder, position);
                break;
        }
    }

    public void fillLoadFailed(SuperViewHolder holder, int position) {
        // Each status filler is one-shot per adapter. The flag is set on the first bind and not
        // cleared in this class, so later binds of this type add nothing to an already filled
        // container and the container never collects duplicate children.
        LinearLayout reviewsContatiner = holder.getView(R.id.reviews_container);
        if (isLoadFailed && reviewsContatiner.getChildCount() > 0) return;
        isLoadFailed = true;
        View loadFailView = mInflater.inflate(R.layout.layout_load_fail, null, false);
        // The reload button reports code 0 to the owner's callback and leaves the retry itself to
        // that callback.
        loadFailView.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.onCallBack(0);
                }
            }
        });
        reviewsContatiner.addView(loadFailView);
    }

    public void fillNoDataView(SuperViewHolder holder, int position) {
        // Returns on the flag alone, without looking at the container's children as fillLoadFailed
        // does.
        if (isLoadNoData) return;
        isLoadNoData = true;
        LinearLayout reviewsContatiner = holder.getView(R.id.reviews_container);
        // Inflated with no root, so addView gives the row the container's default layout params.
        View view1 = mInflater.inflate(R.layout.list_footer_view, null, false);
        TextView tview = view1.findViewById(R.id.more_text);
        String content = mContext.getString(R.string.sNoMoreData);
        tview.setText(content);
        view1.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        reviewsContatiner.addView(view1);
    }

    public void fillLoadMore(SuperViewHolder holder, int position) {
        // Built once; later binds of a type-5 row add nothing.
        if (isLoadMore) return;
        isLoadMore = true;
        LinearLayout reviewsContatiner = holder.getView(R.id.reviews_container);
        View view1 = mInflater.inflate(R.layout.list_footer_view, null, false);
        view1.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        TextView tview = view1.findViewById(R.id.more_text);
        String content = mContext.getString(R.string.sClickToGetMore);
        tview.setText(content);
        // Tapping the row opens DiscoveryActivity with the owner id and the full current list; the
        // cast requires the list returned by getDataList to be Serializable or it throws
        // ClassCastException.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DiscoveryActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("list", (Serializable) getDataList());
                mContext.startActivity(intent);
            }
        });
        reviewsContatiner.addView(view1);
    }

    public void fillLoadingView(SuperViewHolder holder, int position) {
        if (isLoadingView) return;
        isLoadingView = true;
        LinearLayout reviewsContatiner = holder.getView(R.id.reviews_container);
        // The loading row reuses list_footer_view with its layout's own text untouched.
        View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
        reviewsContatiner.addView(loadingView);
    }

    public void fillFooterView(SuperViewHolder holder, int position) {
        if (isFooterLoad) return;
        isFooterLoad = true;
        LinearLayout reviewsContatiner = holder.getView(R.id.reviews_container);
        // The footer uses its own footer_view layout rather than list_footer_view.
        View footerView = mInflater.inflate(R.layout.footer_view, null, false);
        reviewsContatiner.addView(footerView);
    }

    /**
     * Maps a 0-based index with Monday first to its localized day name; index 2 gives sWednesday,
     * and indexes outside 0 to 6 leave value empty.
     */
    private String getWeekValue(int index) {
        String value = "";
        switch (index) {
            case 0:
                value = mContext.getString(R.string.sMonday);
                break;
            case 1:
                value = mContext.getString(R.string.sTuesday);
                break;
            case 2:
                value = mContext.getString(R.string.sWednesday);
                break;
            case 3:
                value = mContext.getString(R.string.sThursday);
                break;
            case 4:
                value = mContext.getString(R.string.sFriday);
                break;
            case 5:
                value = mContext.getString(R.string.sSaturday);
                break;
            case 6:
                value = mContext.getString(R.string.sSunday);
                break;
            default:
                break;
        }
        // The language setting is an index into LANGUAGE_LIST, so it must lie inside that array's
        // bounds.
        int curr = SettingUtil.getInstance().getLanguage();
        int langType = Constant.LANGUAGE_LIST[curr];
        // These languages show the day name abbreviated to three letters
        if (langType == 10 || langType == 8) {
            // A seven-letter name becomes its first three letters plus a period; names shorter
            // than three characters make substring throw, and the empty catch returns them
            // unchanged.
            try {
                value = value.substring(0, 3) + ".";
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Created as a field initializer, so this no-argument Handler binds to the Looper of the
     * thread that builds the adapter; the adapter must be built on a Looper thread, normally the
     * main one, for the view updates here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Decoded picture from the thread pool; the holder comes from the bundle, and the
                // bitmap is shown only if poiImage's tag still equals the position the decode
                // started for, so a rebound row keeps its newer image.
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();
                    int index = bundle.getInt("position");
                    // Any failed cast or missing tag drops the image without error.
                    try {
                        ViewHolder holder_ = (ViewHolder) bundle.getSerializable("holderview");
                        ImageView temp = holder_.poiImage;
                        if ((Integer) temp.getTag() == index) {
                            if (bitmap != null) temp.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The address view travels in obj and its position in arg1; the text is set only
                // when the view's tag still equals arg1, matching the tag set in fillView.
                case ADDR_CODE:
                    TextView addrTv = (TextView) msg.obj;
                    Bundle b = msg.getData();
                    int pos = msg.arg1;
                    String addr = null;
                    if (b != null) {
                        addr = b.getString("addr");
                    }
                    if (addr != null && addrTv != null) {
                        if (pos == (Integer) addrTv.getTag()) addrTv.setText(addr);
                    }
                    break;
                // Same tag check as the address case, using the bundle's title; the bundle must be
                // present here because it is read without a null check.
                case TRIPINFO:
                    TextView textView = (TextView) msg.obj;
                    Bundle b1 = msg.getData();
                    int pos1 = msg.arg1;
                    String addr1 = b1.getString("title");
                    if (addr1 != null) {
                        if (pos1 == (Integer) textView.getTag()) textView.setText(addr1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Serializable so the picture-loading task can put this holder into a Bundle; every view
     * reference is looked up once in the constructor and reused on each bind.
     */
    public class ViewHolder extends SuperViewHolder implements Serializable {
        public CircleImageView imageView;
        public ImageView poiImage;
        public TextView owerTv;
        public TextView distanceTv;
        /**
         * Tap opens the place info and long tap offers deletion; clicks on the description text
         * are forwarded here.
         */
        public View infoLayout;
        public TextView timeTv;
        public TextView addressTv;
        public CustomUrlTextView descInfoTv;
        /**
         * Lower photo strip, used for review and profile photos.
         */
        public RecyclerView recyclerView;
        public TextView avisTv;
        public TextView likeTv;
        public RatingBar ratingBar;
        public View watchLayout;
        public View likeLayout;
        /**
         * Panel holding the phone, email, website and opening-time rows below.
         */
        public View geneInfoView;
        public View reviewView;

        public TextView titleTv;
        /**
         * Upper photo strip, used for shared photos; each body filler fills one strip and clears
         * the other.
         */
        public RecyclerView poiRecyclerView;

        public View telLayout;
        public View emailLayout;
        public View webSiteLayout;
        public View openTimeLayout;

        public TextView telTv;
        public TextView emailTv;
        public TextView webTv;
        public TextView openTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (CircleImageView) itemView.findViewById(R.id.imageview_avart);
            owerTv = (TextView) itemView.findViewById(R.id.textview_owner);
            distanceTv = (TextView) itemView.findViewById(R.id.textview_distance);
            infoLayout = itemView.findViewById(R.id.layout_info);
            timeTv = (TextView) itemView.findViewById(R.id.textview_time);
            addressTv = (TextView) itemView.findViewById(R.id.textview_address);
            avisTv = (TextView) itemView.findViewById(R.id.avis_tv);
            likeTv = (TextView) itemView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) itemView.findViewById(R.id.footprint_content);
            likeLayout = itemView.findViewById(R.id.layout_like);
            descInfoTv.setMovementMethod();
            poiImage = (ImageView) itemView.findViewById(R.id.imageview_normal);
            watchLayout = itemView.findViewById(R.id.layout_watch);
            reviewView = itemView.findViewById(R.id.layout_review);
            geneInfoView = itemView.findViewById(R.id.information_ll);

            telLayout = itemView.findViewById(R.id.tel);
            webSiteLayout = itemView.findViewById(R.id.webSite);
            emailLayout = itemView.findViewById(R.id.email);
            openTimeLayout = itemView.findViewById(R.id.opentime);
            openTimeTv = (TextView) itemView.findViewById(R.id.opentime_content);
            telTv = (TextView) itemView.findViewById(R.id.tel_content);
            emailTv = (TextView) itemView.findViewById(R.id.email_content);
            webTv = (TextView) itemView.findViewById(R.id.webSite_content);

            titleTv = (TextView) itemView.findViewById(R.id.item_title);
            poiRecyclerView = itemView.findViewById(R.id.experience_recycler_top);
        }

        /**
         * Resets shared parts, sets handlers, address, distance, picture, owner name and time,
         * then picks the body by process type. The position is stored as a tag on addressTv,
         * owerTv and poiImage so asynchronous results can check they still belong to this bind.
         */
        public void fillView(final DiscoveryBean discoveryBean, final int position) {
            imageView.setVisibility(View.GONE);
            poiImage.setVisibility(View.VISIBLE);
            avisTv.setVisibility(View.GONE);
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);

            // When trip info exists its address replaces the stored one before the emptiness check
            // below.
            if (discoveryBean.getTripInfo() != null) {
                discoveryBean.setAddress(discoveryBean.getTripInfo().strAddress);
            }

            // Makes tapping the description behave the same as tapping the card.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });

            if (!TextUtils.isEmpty(discoveryBean.getAddress())) {
                addressTv.setText(discoveryBean.getAddress());
            } else {
                // The lookup runs on zorroHandler's thread; the result is written back into the
                // bean so later binds take the direct branch, and is posted to mHandler with the
                // view and position for the tag check.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored latitude and longitude are divided by 100000f before
                        // LatLon2Mercat converts them to the map coordinates CTopWnd expects.
                        MPoint point2 = MathLib.LatLon2Mercat(discoveryBean.getPoiLat() / 100000f, discoveryBean.getPoiLng() / 100000f);
                        String address = CTopWnd.GetAddressByPosition(point2.x, point2.y);
                        discoveryBean.setAddress(address);
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = addressTv;
                        message.arg1 = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", address);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }

            // Returns false when the viewer is not the owner or the item has no comment, so the
            // long press is not consumed and no dialog appears.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the owner of the list may delete a review
                    if (userId != SettingUtil.getInstance().getUserId()) {
                        return false;
                    }
                    if (discoveryBean.getComment() != null) {
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(R.string.sDeleteReview);
                        generalDialog.setCancelStr(R.string.sCancel);
                        int[] itemsStr = new int[]{R.string.sDelete};
                        generalDialog.setItems(itemsStr, new GeneralDialog.OnDilagItemClickLister() {

                            @Override
                            public void onClick(int postion) {
                                // Index -1 only dismisses the dialog; any other index runs the
                                // delete.
                                if (postion == -1) {
                                    generalDialog.dismiss();
                                } else {
                                    DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), true);
                                    // The comment is checked again at click time; if it is gone,
                                    // the progress dialog opened just above is closed too.
                                    if (discoveryBean.getComment() == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                        return;
                                    }
                                    // The item is removed locally before the server call, using
                                    // the position captured at bind time; on failure it is not put
                                    // back, only a toast is shown.
                                    mDataList.remove(position);
                                    if (lRecyclerViewAdapter != null) {
                                        lRecyclerViewAdapter.notifyDataSetChanged();
                                    }
                                    // On success a DeleteDiscoveryReviewEvent carrying the removed
                                    // position and owner id is posted on EventBus so other screens
                                    // can drop the same review.
                                    SocketServiceImp.deleteReview(mContext, discoveryBean.getObjType(), discoveryBean.getComment().getId(), discoveryBean.getObjId(),
                                            discoveryBean.getPoiName(), discoveryBean.getPoiLat(), discoveryBean.getPoiLng(),
                                            new SocketServiceImp.SendServiceCallBack3() {
                                                @Override
                                                public void callback(boolean success) {
                                                    DialogShowLogic.dimissDialog();
                                                    if (success) {
                                                        DeleteDiscoveryReviewEvent event = new DeleteDiscoveryReviewEvent();
                                                        event.deletePos = position;
                                                        event.userId = userId;
                                                        event.isDiscovery = true;
                                                        EventBus.getDefault().post(event);
                                                    } else {
                                                        Tools.showToast(R.string.sFailed);
                                                    }
                                                }
                                            });
                                    // The option dialog closes right after the request is sent,
                                    // not when its callback arrives.
                                    generalDialog.dismiss();
                                }
                            }
                        });
                        generalDialog.show();
                        return true;
                    }
                    return false;
                }
            });

            // Without trip info a minimal TripPoiInfoBean is built from the stored position and
            // name with type 802; otherwise the trip info object itself is passed on. Recommended
            // types open the full info view, others go through clickHightItemIntentLogic.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TripPoiInfoBean poiInfoBean = new TripPoiInfoBean();
                    if (discoveryBean.getTripInfo() == null) {
                        MPoint p = MathLib.LatLon2Mercat(discoveryBean.getPoiLat() / 100000f, discoveryBean.getPoiLng() / 100000f);
                        poiInfoBean.pointx = p.x;
                        poiInfoBean.pointy = p.y;
                        poiInfoBean.m_OrigPoitype = 802;
                        poiInfoBean.name = discoveryBean.getPoiName();
                        poiInfoBean.m_sStaticName = discoveryBean.getPoiName();
                        poiInfoBean.m_nStaticLat = discoveryBean.getPoiLat();
                        poiInfoBean.m_nStaticLng = discoveryBean.getPoiLng();
                    } else {
                        poiInfoBean = discoveryBean.getTripInfo();
                    }
                    List<TripPoiInfoBean> tripPoiInfoBeanList = new ArrayList<>();
                    tripPoiInfoBeanList.add(poiInfoBean);
                    if (Constant.IsRecommendedPoiType(poiInfoBean.m_poiRecommendedType)) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeanList, mContext.getString(R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfoBean, mContext.getString(R.string.sPlaces)),
                                1, -1);
                    } else {
                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(tripPoiInfoBeanList, mContext.getString(R.string.sMyTrip)),
                                PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfoBean, mContext.getString(R.string.sPlaces)),
                                1, -1, 0, 0);
                    }
                }
            });

            // Owner text is cleared and positions are tagged before any asynchronous work can
            // report back.
            owerTv.setText("");
            owerTv.setTag(position);
            poiImage.setTag(position);
            // The theme's default picture is set as background so something shows until a picture
            // loads; the TypedArray is recycled right after use.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            poiImage.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_poi_default_picture));
            typedArray.recycle();
            // The current map position is the start point for the distance text in both branches.
            MPoint point = CTopWnd.GetPosition();
            if (discoveryBean.getTripInfo() == null) {
                MPoint p = MathLib.LatLon2Mercat(discoveryBean.getPoiLat() / 100000f, discoveryBean.getPoiLng() / 100000f);
                String gelStr = SearchLogic.getInstance().getDis(point.x, point.y, p.x, p.y);
                distanceTv.setText(gelStr);

                if (discoveryBean.getPoiName() != null) {
                    owerTv.setText("" + discoveryBean.getPoiName());
                } else {
                    owerTv.setText("");
                }
                // Items without trip info always show the fixed type-802 icon.
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), 802, mContext.getPackageName(), "_w"));
            } else {
                String disStr = SearchLogic.getInstance().getDis(point.x, point.y, discoveryBean.getTripInfo().pointx, discoveryBean.getTripInfo().pointy);
                distanceTv.setText(disStr);
                // The brand picture for the original type is shown first; sponsor types replace it
                // with a sub-type icon, while others also decode a picture from the zip file on
                // the shared thread pool.
                String poiImgId = Tools.getPoiTypeImgId2(discoveryBean.getTripInfo().m_OrigPoitype, "_w");
                PoiLogic.getInstance().displayPoiBrandPic(mContext, poiImgId, null, poiImage, true);
                final TripPoiInfoBean tripPoiInfoBean = discoveryBean.getTripInfo();
                if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
                    poiImgId = Tools.getPoiTypeWithSubImgId2(tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, "");
                    PoiLogic.getInstance().displayPoiBrandPic(mContext, poiImgId, null, poiImage, true);
                } else {
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                            // Screen density is truncated to int, so a density of 2.75 is passed
                            // as 2.
                            bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, (int) dm.density);
                            // A null bitmap sends nothing, leaving the type icon in place.
                            if (bitmap == null) return;
                            Message msg = new Message();
                            msg.obj = bitmap;
                            Bundle bundle = new Bundle();
                            msg.what = GET_IMGE;
                            bundle.putInt("position", position);
                            // The holder itself goes in the bundle so the handler can reach
                            // poiImage and compare its tag.
                            bundle.putSerializable("holderview", ViewHolder.this);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });
                }
                if (tripPoiInfoBean.name != null) {
                    owerTv.setText(tripPoiInfoBean.name);
                } else {
                    owerTv.setText("");
                }
            }

            // The creation time is divided by 1000 before formatting.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, discoveryBean.getCreateTimeUTC() / 1000));
            // 101 binds the comment as a review, 102 and 104 fill the upper photo strip, 103 shows
            // profile text and photos, 105 shows general information, and any other value shows an
            // empty photo body.
            switch (discoveryBean.getProcessType()) {
                case 101:
                    fillReviewView(discoveryBean.getComment());
                    break;
                case 102:
                    fillSharePhotoView(discoveryBean.getPoiPhotos());
                    break;
                case 103:
                    fillPoiInfo(discoveryBean.getProfile());
                    break;
                case 104:
                    fillSharePhotoView(discoveryBean.getProfilePhotos());
                    break;
                case 105:
                    fillGeneInfoView(discoveryBean.getPoiGenInfo());
                    break;
                default:
                    fillSharePhotoView(null);
                    break;
            }
        }

        /**
         * A null comment hides the rating, likes, review text, info panel and both strips, leaving
         * only the title.
         */
        private void fillReviewView(NewCommentBean comment) {
            titleTv.setText(R.string.sReview);
            if (comment == null) {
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
            // A rank of 0 is shown as a full five stars; a rank of 3 is shown as three.
            if (comment.getRank() == 0) {
                ratingBar.setRating(5f);
            } else {
                ratingBar.setRating(comment.getRank());
            }
            likeLayout.setVisibility(View.VISIBLE);
            // The like count is shown as plain text, for example 12 becomes "12".
            likeTv.setText("" + comment.getLikeNum());
            reviewView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(comment.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(comment.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }

            // Review photos go to the lower strip while the upper one is cleared and hidden.
            fillRecycleView(comment.getPhotos(), recyclerView);
            fillRecycleView(null, poiRecyclerView);

            if (!TextUtils.isEmpty(comment.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(comment.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }
        }

        /**
         * Shared photos fill the upper strip; a null or empty list hides both strips, as in the
         * default branch of fillView.
         */
        private void fillSharePhotoView(List<PhotoInfo> photos) {
            titleTv.setText(R.string.sShareInformation);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(photos, poiRecyclerView);
        }

        /**
         * A null info bean hides every optional part; otherwise the panel shows the contact rows
         * that have values and, when the property parses, the opening hours.
         */
        private void fillGeneInfoView(PoiGenInfoBean poiGenInfo) {
            titleTv.setText(R.string.sShareInformation);
            if (poiGenInfo == null) {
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
            // Opening hours start hidden and are shown again only when the property is non-empty.
            openTimeLayout.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(null, poiRecyclerView);

            // Each contact row is shown only when its value is non-empty; otherwise its text is
            // cleared and the row hidden, so values from an earlier bind do not remain.
            if (!TextUtils.isEmpty(poiGenInfo.getEmail())) {
                emailLayout.setVisibility(View.VISIBLE);
                emailTv.setText(poiGenInfo.getEmail());
            } else {
                emailTv.setText("");
                emailLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(poiGenInfo.getTelephone())) {
                telLayout.setVisibility(View.VISIBLE);
                telTv.setText(poiGenInfo.getTelephone());
            } else {
                telTv.setText("");
                telLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(poiGenInfo.getWebSite())) {
                webSiteLayout.setVisibility(View.VISIBLE);
                webTv.setText(poiGenInfo.getWebSite());
            } else {
                webTv.setText("");
                webSiteLayout.setVisibility(View.GONE);
            }

            // The property's string form is parsed as JSON with openTime.shop as an array of days
            // starting Monday. For example a shop of two entries, the first with one open/close
            // pair and the second with no times, gives "Monday  " plus the two getHourStr results
            // joined by "-", then a newline, then "Tuesday  " followed by sClosed.
            if (poiGenInfo.getProperty() != null) {
                if (!TextUtils.isEmpty(poiGenInfo.getProperty().toString())) {
                    geneInfoView.setVisibility(View.VISIBLE);
                    openTimeLayout.setVisibility(View.VISIBLE);
                    openTimeTv.setText("");
                    try {
                        JSONObject object = new JSONObject(poiGenInfo.getProperty().toString());
                        // getJSONObject throws when openTime is missing, which lands in the catch
                        // and hides the row.
                        JSONObject obj = object.getJSONObject("openTime");
                        if (obj != null) {
                            JSONArray shopArray = obj.optJSONArray("shop");
                            if (shopArray != null && shopArray.length() > 0) {
                                int shopLength = shopArray.length();
                                for (int i = 0; i < shopLength; i++) {
                                    JSONArray timeArray = shopArray.optJSONObject(i).optJSONArray("time");
                                    // Day names come from getWeekValue, so entries past the
                                    // seventh get an empty day name.
                                    openTimeTv.append(getWeekValue(i) + "  ");
                                    if (timeArray != null && timeArray.length() > 0) {
                                        int timeLength = timeArray.length();
                                        for (int j = 0; j < timeLength; j++) {
                                            JSONObject timeObj = timeArray.optJSONObject(j);
                                            OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
                                            openOrCloseBean.close = timeObj.optInt("close");
                                            openOrCloseBean.open = timeObj.optInt("open");
                                            openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
                                        }
                                    } else {
                                        openTimeTv.append(mContext.getString(R.string.sClosed));
                                    }
                                    // A newline separates days but is not added after the last
                                    // one.
                                    if (i != (shopLength - 1)) {
                                        openTimeTv.append("\n");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Any parse failure hides the row and clears partly appended text.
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
         * A null profile hides everything but the title; otherwise the profile text shows with
         * links and its photos go to the lower strip.
         */
        private void fillPoiInfo(ProfileBean profile) {
            titleTv.setText(R.string.sShareInformation);
            if (profile == null) {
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
            ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
            reviewView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(profile.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(profile.getContent());
                TextAutoLinkUtils.addLinks(descInfoTv);
            } else {
                descInfoTv.setVisibility(View.GONE);
            }

            geneInfoView.setVisibility(View.GONE);
            fillRecycleView(null, poiRecyclerView);
            fillRecycleView(profile.getPhotos(), recyclerView);
        }

        /**
         * Builds a new horizontal layout manager and adapter on every bind. A non-empty list is
         * shown and tapping a photo opens ImgPreviewActivity at that index; null or empty gets an
         * empty adapter and the strip is hidden.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfos, RecyclerView recyclerView) {
            if (photoInfos != null && photoInfos.size() != 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photoInfos, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);

                recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The whole list is passed so the preview can page through it; the cast
                        // requires it to be Serializable.
                        intent.putExtra("linePictures", (Serializable) photoInfos);
                        intent.putExtra("title", mContext.getString(R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
