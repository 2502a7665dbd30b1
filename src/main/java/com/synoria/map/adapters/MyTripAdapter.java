/*
 * Shows a numbered list of trip points in a RecyclerView, plus a footer row for any entry whose
 * isFooterView flag is set. The constructor reads the current map position once and builds the
 * image loader. Each bind fills a MainContentViewHolder from its list entry: it measures the
 * entry's distance from that stored position and loads its picture from a local zip, an online URL
 * or a POI type icon. Click, long-click and delete listeners are rebuilt on every bind so they
 * carry the row's position. They forward to the listeners set through the setters, or to the
 * delete callback given to the constructor. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MyTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, with footer and trip entries mixed in one list; every position-based
     * method indexes it directly.
     */
    private List<TripPoiInfoBean> mList;

    private Context mContext;
    private LayoutInflater mInflater;
    private DeleteTripCallBack callBack;
    /**
     * Map position read once in the constructor; every row's distance is measured from it, so
     * later moves show only once a new adapter is built.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks a footer entry and 2 a trip entry; onCreateViewHolder tests only for
        // 1, so any other value gets a trip row.
        if (mList.get(position).isFooterView) {
           return 1;
        } else {
            return 2;
        }
    }

    public MyTripAdapter(Context context, List<TripPoiInfoBean> list, DeleteTripCallBack callBack) {
        mContext = context;
        MPoint pointPos = CTopWnd.GetPosition();
        centerx = pointPos.x;
        centery = pointPos.y;
        mList = list;
        this.callBack = callBack;
        mInflater = LayoutInflater.from(context);
        // The still-null field is passed in and the returned loader is kept, configured with this
        // context's photo path.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View view = mInflater.inflate(R.layout.review_container, null);
            return new FooterViewHolder(view);
        } else
            return new MainContentViewHolder(mInflater.inflate(R.layout.item_trip_layout, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the same flag as getItemViewType, so the cast matches the holder type
        // created for this position.
        if (mList.get(position).isFooterView) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.fillFooterView();
        } else {
            MainContentViewHolder mainContentViewHolder = (MainContentViewHolder) holder;
            mainContentViewHolder.fillView(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return mList == null ? 0 : mList.size();
    }

    /**
     * item的点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Row listeners read these fields when clicked, not when bound, so replacing a listener
        // takes effect without rebinding.
        this.mItemOnClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private OnItemClickListener mItemOnClickListener;
    private OnLongClickListener onItemLongClickListener;


    /**
     * Attached to the content and image views once per holder. It always reports position 0, so
     * each bind replaces it with a listener that reports the row's position.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, 0);
            }
            return true;
        }
    };


    /**
     * 定义recycleview的点击事件的接口
     *
     * @param isImage  判断点击的是不是图片
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean isImage);
    }

    public interface OnLongClickListener {
        void onItemLongClick(View view,int position);
    }

    /**
     * Holds the container into which a single footer view is inserted.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.reviews_container);
        }

        public void fillFooterView () {
            // A footer view is inflated on each bind, but it is added only when the container has
            // no child tagged footerView yet, so rebinding a recycled holder keeps exactly one
            // footer.
            View view = mInflater.inflate(com.login.R.layout.footer_view, null, false);
            view.setTag("footerView");
            if (container.findViewWithTag("footerView") == null) {
                container.addView(view);
            }
        }
    }

    class MainContentViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View contentLayout;
        private TextView tripName;
        private TextView descView;
        private TextView distanceView;
        private TextView timeView;
        private CircleImageView tripImg;
        private TextView likeNumber;
        private TextView readNumber;
        private TextView avisNumber;
        private TextView textNumber;
        private RatingBar ratingBar;
        private View bottomDividerLine;
        private View imgLayout;
        private View relativeLayout;
        private View deleteTripView;
        private View likeLayout;//点赞布局
        private View readLayout;//阅读布局
        private View topDashLine;
        private View bottomDashLine;
        public MainContentViewHolder(View itemView) {
            super(itemView);
            initView(itemView);

        }

        public void initView(View itemView) {
            tripName = (TextView) itemView.findViewById(com.login.R.id.textview_title);
            descView = (TextView) itemView.findViewById(com.login.R.id.textview_content);
            timeView = (TextView) itemView.findViewById(com.login.R.id.textview_time);
            distanceView = (TextView) itemView.findViewById(com.login.R.id.textview_distance);
            tripImg = (CircleImageView) itemView.findViewById(R.id.img);

            contentLayout = itemView.findViewById(R.id.layout_fooptprint_info);
            // Resolves the same view id as tripImg, so image clicks and long presses come from the
            // picture itself.
            imgLayout = itemView.findViewById(R.id.img);  //头像图片
            contentLayout.setOnLongClickListener(longClickListener);
            imgLayout.setOnLongClickListener(longClickListener);
            likeNumber = (TextView) itemView.findViewById(com.login.R.id.textview_like);
            readNumber = (TextView)itemView.findViewById(com.login.R.id.textview_read);
            avisNumber = (TextView)itemView.findViewById(com.login.R.id.textview_avis);
            textNumber = (TextView) itemView.findViewById(R.id.text_number);
            ratingBar = (RatingBar)itemView.findViewById(com.login.R.id.footprint_rating);
            bottomDividerLine = itemView.findViewById(R.id.item_divider);
            bottomDashLine = itemView.findViewById(R.id.bottom_dashline);
            topDashLine = itemView.findViewById(R.id.top_dashline);
            likeLayout = itemView.findViewById(com.login.R.id.layout_like);
            readLayout = itemView.findViewById(com.login.R.id.layout_read);
            deleteTripView = itemView.findViewById(R.id.delete_trip);
            relativeLayout = itemView.findViewById(com.login.R.id.layout_rating);
            rootView = itemView.findViewById(R.id.relativeLayout1);
        }

        /**
         * Fills a trip row from the entry at pos and rewires its listeners; the listeners capture
         * pos, so they report the position as of this bind.
         */
        public void fillView(final int pos) {

            final TripPoiInfoBean tripInfo = mList.get(pos);
            // Dash lines join consecutive rows: the first row hides its top line and the last
            // entry hides its bottom one, so a single-row list shows neither. The size counts any
            // footer entry, so a trip row followed by a footer keeps its bottom line.
            if(pos==0) {
                topDashLine.setVisibility(View.GONE);
            }else {
                topDashLine.setVisibility(View.VISIBLE);
            }

            if(pos==mList.size()-1) {
                bottomDashLine.setVisibility(View.GONE);
            }else {
                bottomDashLine.setVisibility(View.VISIBLE);
            }
            rootView.setTag(tripInfo.name);
            bottomDividerLine.setVisibility(View.VISIBLE);
            tripName.setText(tripInfo.name);
            timeView.setVisibility(View.GONE);

            if(tripInfo.m_nLikeNumber != -1){
                likeNumber.setText("" + tripInfo.m_nLikeNumber);
                likeLayout.setVisibility(View.GONE);
            }else {
                likeLayout.setVisibility(View.GONE);
            }

            if(tripInfo.m_nReadNumber != -1){
                readLayout.setVisibility(View.GONE);
                readNumber.setText( "" + tripInfo.m_nReadNumber);
            }else {
                readLayout.setVisibility(View.GONE);
            }

            // The review count is followed by a localized string, so a count of 3 shows 3 and then
            // that string; -1 hides the label.
            if(tripInfo.m_nReviewNumber != -1){
                avisNumber.setText(tripInfo.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
                avisNumber.setVisibility(View.VISIBLE);
            }else {
                avisNumber.setVisibility(View.GONE);
            }
            // Numbers are one-based and only single digits get a hash sign: position 0 shows #1,
            // position 9 shows 10.
            int number = pos + 1;
            if(number < 10) {
                textNumber.setText("#"+ number );
            } else {
                textNumber.setText("" + number );
            }

            relativeLayout.setVisibility(View.GONE);
            ratingBar.setRating(tripInfo.m_fRank);

            // Set to empty explicitly so a recycled row does not keep the previous entry's
            // address; null and empty both count as missing.
            if (!TextUtils.isEmpty(tripInfo.strAddress)) {
                descView.setText(tripInfo.strAddress.trim());
            } else {
                descView.setText("");
            }

            String distance = SearchLogic.getInstance().getDis(tripInfo.pointx, tripInfo.pointy, centerx, centery);
            distanceView.setText(distance);

            long picId = tripInfo.m_lPicId;
            // A positive picture id first tries the bitmap stored in the entry's zip, scaled by
            // the display density truncated to an int (1.5 becomes 1). If that yields null, the
            // picture is fetched from its online URL. Ids of zero or below show the icon for the
            // entry's POI type instead.
            if (picId  > 0) {
                Bitmap bitmap = Tools.getZipPicByZipPath(picId, tripInfo.m_sZipFullPath,(int) mContext.getResources().getDisplayMetrics().density);
                if (bitmap != null)
                    tripImg.setImageBitmap(bitmap);
                else {
                    String url = Tools.getOnlinePicUrl(tripInfo.m_sOnlineRelativePath, "" + picId, true);
                    bitmapUtils.display(tripImg, url);
                }

            }else {

                String oriPoiType = Tools.getPoiTypeImgId3(tripInfo.m_OrigPoitype, tripInfo.m_poiSponsorType, 1);
                PoiLogic.getInstance().displayPoiBrandPic(mContext, oriPoiType, null, tripImg, true);
            }

            if (tripInfo.isShowDeleteView)
                deleteTripView.setVisibility(View.VISIBLE);
            else
                deleteTripView.setVisibility(View.GONE);

            // Set on every bind so the long press reports this row's position. The content and
            // image views get the same listener.
            View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, pos);
                    }
                    return true;
                }
            };
            // Set on the whole row as well, so a long press anywhere in it reports this position.
            itemView.setOnLongClickListener(rowLongClickListener);
            contentLayout.setOnLongClickListener(rowLongClickListener);
            imgLayout.setOnLongClickListener(rowLongClickListener);
            // Reports the bound position to the delete callback; nothing happens when no callback
            // was given.
            deleteTripView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null)
                        callBack.deletePoint(pos);
                }
            });
            // Content clicks pass isImage false and picture clicks pass true, so one listener can
            // tell them apart.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(view, pos, false);
                    }
                }
            });
            imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(view, pos, true);
                    }
                }
            });

        }

    }
}
