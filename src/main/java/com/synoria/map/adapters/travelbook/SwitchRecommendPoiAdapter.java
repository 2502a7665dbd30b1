/*
 * Shows recommended POIs as cells of equal outer size, in which the cell at index highItem is
 * enlarged. The enlarged cell gets three text lines and a larger picture with padding and a shadow
 * background, while the others get two lines and a smaller inset picture. Sizes are computed once
 * in the constructor from the screen width. Clicking another cell enlarges it through select,
 * shrinks the previous one if its holder still shows that position, moves highItem and reports the
 * click. setData and setSelectPos instead move highItem and rebind everything, so fillView applies
 * the same size rules.
 */
package com.synoria.map.adapters.travelbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.tools.Tools;
import com.synoria.map.Utils;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchRecommendPoiAdapter extends RecyclerView.Adapter<SwitchRecommendPoiAdapter.ViewHold> {


    private Context mContext;
    RecyclerView recyclerView;
    private TripPositionView.SelectedListener listener;
    private int highItem = 0;
    /**
     * The adapter keeps its own copy of the items. The constructor and setData clear it and addAll
     * the caller's items, so later changes to the caller's list do not appear here.
     */
    List<RecommendPOIBean> list = new ArrayList<>();
    private int itemWidth = 0;
    private int itemHeight = 0;
    private TripPositionView.SelectedScrollListener scrollListener;
    /**
     * This field is public, so it can be assigned directly as well as through setClickCallback.
     * Both click paths check it for null.
     */
    public ClickCallback clickCallback;

    private int bigMarginLeft = 0;
    private int bigMarginRight = 0;
    private int marginTop = 0;
    private int marginBottom = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int padding = 0;
    private int screenDensity;

    public SwitchRecommendPoiAdapter(Context context, List<RecommendPOIBean> list, RecyclerView recyclerView) {
        mContext = context;
        this.list.clear();
        this.recyclerView = recyclerView;
        this.list.addAll(list);
        int screenWidth = Tools.getScreenWidth(context);
        // Three cells share the width left after 60 dp, with integer division. If the screen is
        // 1080 px wide and dp2Px gives 3 px per dp, 60 dp is 180 px and itemWidth is (1080 - 180)
        // / 3 = 300.
        itemWidth = (screenWidth - Tools.dp2Px(mContext, 60.0F)) / 3;
        // Cells are 16 dp shorter than they are wide; in the same example, 300 - 48 = 252.
        itemHeight = itemWidth - Tools.dp2Px(mContext, 16.0F);
        bigMarginLeft = Tools.dp2Px(mContext, 8.0F);
        bigMarginRight = Tools.dp2Px(mContext, 8.0F);
        marginTop = Tools.dp2Px(mContext, 13.0F);
        marginBottom = Tools.dp2Px(mContext, 13.0F);
        marginLeft = Tools.dp2Px(mContext, 20.0F);
        marginRight = Tools.dp2Px(mContext, 20.0F);
        padding = Tools.dp2Px(context, 2.0F);
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, com.synoria.utils.Tools.getPhotoPath(mContext));
        // Truncated to int (2.75 becomes 2) before it is passed to the zip picture lookup.
        screenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout's root layout attributes are ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.trip_position_item, null);
        ViewHold viewHold = new ViewHold(view);
        return viewHold;
    }

    @Override
    public void onBindViewHolder(final ViewHold holder, final int position) {
        if (holder instanceof ViewHold) {
            // Records the latest holder bound to each position. Because holders are recycled, an
            // entry may point to a holder that now shows another position, so the click handler
            // checks getAdapterPosition before using it.
            holdMap.put(position, holder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scroll listener hears every click, including a click on the cell that is
                // already enlarged.
                if (scrollListener != null) {
                    scrollListener.selectScroll(position);
                }
                // Clicking the enlarged cell only reports the click, and the sizes stay as they
                // are.
                if (highItem == position) {
                    if (clickCallback != null) {
                        clickCallback.onClickCallback(position, list.get(position));
                    }
                    return;
                }
                // The clicked cell is enlarged first. highItem still holds the old index until the
                // old cell has been shrunk below.
                select(position, holder, true);
                // The old holder is shrunk only if it is still bound to the old highlighted
                // position. Otherwise it is off screen or reused, and fillView sizes it from the
                // new highItem when it is next bound.
                if (holdMap != null && holdMap.get(highItem) != null
                        && holdMap.get(highItem).getAdapterPosition() == highItem) {
                    ViewHold viewHold = holdMap.get(highItem);
                    select(highItem, viewHold, false);
                }
                highItem = position;
                if (clickCallback != null) {
                    clickCallback.onClickCallback(position, list.get(position));
                }
            }
        });

        holder.fillView(list.get(position), position);
    }

    /**
     * Resizes a bound holder in place without reloading its picture; the parameter highItem
     * shadows the field and here is only the position. The branches mirror fillView and must stay
     * in step with it. At 3 px per dp with a 300 x 252 cell, an enlarged picture is 252 x 252 with
     * a 240 x 240 text background, and a shrunk one is 180 x 174.
     */
    private void select(int highItem, ViewHold holder, boolean isHit) {
        RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) holder.item.getLayoutParams();
        RelativeLayout.LayoutParams rlLayoutParams_background = (RelativeLayout.LayoutParams) holder.txtBackground.getLayoutParams();
        rlLayoutParams.width = itemWidth;
        rlLayoutParams.height = itemHeight;
        if (isHit) {
            holder.textView.setMaxLines(3);
            picLayoutParams.width = itemWidth - bigMarginLeft * 2;
            picLayoutParams.height = itemHeight;
            rlLayoutParams_background.width = itemWidth - bigMarginLeft * 2 - padding * 2;
            rlLayoutParams_background.height = itemHeight - padding * 2;
            holder.pic.setPadding(padding, padding, padding, padding);
            holder.pic.setBackgroundResource(com.login.R.drawable.icon_travel_shdow);
        } else {
            holder.textView.setMaxLines(2);
            picLayoutParams.width = itemWidth - marginLeft * 2;
            picLayoutParams.height = itemHeight - marginTop * 2;
            rlLayoutParams_background.width = itemWidth - marginLeft * 2;
            rlLayoutParams_background.height = itemHeight - marginTop * 2;
            holder.pic.setPadding(0, 0, 0, 0);
            // A transparent colour replaces the shadow drawable that the enlarged state set.
            holder.pic.setBackgroundColor(0);
        }

        // Reassigning the params, not just changing them, makes each view request a new layout.
        holder.item.setLayoutParams(rlLayoutParams);
        holder.pic.setLayoutParams(picLayoutParams);
        holder.txtBackground.setLayoutParams(rlLayoutParams_background);
    }


    private Map<Integer, ViewHold> holdMap = new HashMap<>();
    class ViewHold extends RecyclerView.ViewHolder {
        private ImageView pic;
        private RelativeLayout item;
        private TextView textView;
        private RelativeLayout txtBackground;

        public ViewHold(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            item = (RelativeLayout) itemView.findViewById(R.id.rl);
            textView = (TextView) itemView.findViewById(com.login.R.id.text);
            txtBackground = (RelativeLayout) itemView.findViewById(R.id.rl_background);

        }

        /**
         * Sets the title and applies the same enlarged or shrunk sizes as select, chosen by
         * comparing position with highItem. The picture is loaded in both cases.
         */
        public void fillView(RecommendPOIBean item, int position) {
            textView.setText(item.m_strTitle);
            RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) pic.getLayoutParams();
            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) this.item.getLayoutParams();
            RelativeLayout.LayoutParams rlLayoutParams_background = (RelativeLayout.LayoutParams) txtBackground.getLayoutParams();
            rlLayoutParams.width = itemWidth;
            rlLayoutParams.height = itemHeight;
            if (position == highItem) {
                textView.setMaxLines(3);
                picLayoutParams.width = itemWidth - bigMarginLeft * 2;
                picLayoutParams.height = itemHeight;
                rlLayoutParams_background.width = itemWidth - bigMarginLeft * 2 - padding * 2;
                rlLayoutParams_background.height = itemHeight - padding * 2;
                pic.setPadding(padding, padding, padding, padding);
                pic.setBackgroundResource(com.login.R.drawable.icon_travel_shdow);
                setImv(pic, item);
            } else {
                textView.setMaxLines(2);
                picLayoutParams.width = itemWidth - marginLeft * 2;
                picLayoutParams.height = itemHeight - marginTop * 2;
                rlLayoutParams_background.width = itemWidth - marginLeft * 2;
                rlLayoutParams_background.height = itemHeight - marginTop * 2;
                pic.setPadding(0, 0, 0, 0);
                setImv(pic, item);
                pic.setBackgroundColor(0);
            }

            this.item.setLayoutParams(rlLayoutParams);
            pic.setLayoutParams(picLayoutParams);
            txtBackground.setLayoutParams(rlLayoutParams_background);
        }
    }

    /**
     * Copies the items, moves the highlight to position and rebinds every row, so each cell is
     * resized by fillView.
     */
    public void setData(List<RecommendPOIBean> list, int position) {
        this.list.clear();
        this.list.addAll(list);
        highItem = position;
        notifyDataSetChanged();
    }

    /**
     * Moves the highlight by a full rebind instead of select, so every visible cell is resized and
     * its picture reloaded.
     */
    public void setSelectPos(int position) {
        this.highItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setSelectedScrollListener(TripPositionView.SelectedScrollListener selectedScrollListener) {
        this.scrollListener = selectedScrollListener;
    }

    private BitmapUtils bitmapUtils;

    /**
     * The zip bitmap is decoded from the picture id and zip path for every item. Offline items
     * show it directly. Online items with a path and id load the URL through Glide, with the zip
     * bitmap as placeholder when present and login_nophoto on error. Exceptions thrown while
     * starting the load are caught.
     */
    private void setImv(ImageView view, RecommendPOIBean item) {
        Bitmap zipPicByZipPath = com.synoria.utils.Tools.getZipPicByZipPath(item.m_lPicId, item.m_sZipFullPath, screenDensity);
        if (item.isOnlineInfo) {
            // An online item without a path or picture id shows the zip bitmap, if any.
            if (TextUtils.isEmpty(item.m_sOnlineRelativePath) || item.m_lPicId == 0) {
                // Clearing cancels any Glide load still pending on this recycled view, so it
                // cannot later replace the bitmap set next.
                Glide.with(mContext).clear(view);
                view.setImageBitmap(zipPicByZipPath);
                return;
            }
            String onlinePicUrl = com.synoria.utils.Tools.getOnlinePicUrl(item.m_sOnlineRelativePath, item.m_lPicId + "", false);
            try {
                if (null != zipPicByZipPath) {
                    BitmapDrawable drawable = new BitmapDrawable(zipPicByZipPath);
                    Glide.with(mContext)
                            .load(onlinePicUrl)
                            .apply(new RequestOptions().placeholder(drawable).error(com.login.R.drawable.login_nophoto))
                            .into(view);
                } else {
                    Glide.with(mContext)
                            .load(onlinePicUrl)
                            .into(view);
                }
            } catch (Exception e) {

            }
        } else {
            view.setImageBitmap(zipPicByZipPath);
        }
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Receives the clicked position and the RecommendPOIBean at that position, typed as Object.
     */
    public interface ClickCallback {
        void onClickCallback(int position, Object data);
    }

    public void setSelectedListener(TripPositionView.SelectedListener selectedListener) {
        listener = selectedListener;
    }
}
