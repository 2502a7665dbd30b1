/*
 * Binds search results to rows holding a text, a left icon and a distance, reusing row views
 * through ViewHolder tags. Online results show their plain text and distance and get an icon only
 * for two POI types. Other results get highlighted text from SearchLogic, a distance only for
 * category 1, and an icon loaded from a zip by picture id or, failing that, a brand picture named
 * by m_strBeginImageName. Each bind also checks whether the list view is scrolled to its end and,
 * once setListView and setCallback have both been called, reports the bound position to the
 * ScrollToLastCallback.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.jnibean.SearchResultItem;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class SearchChildResultAdapter extends BaseAdapter {

    private LayoutInflater mInflate;
    private List<SearchResultItem> mList;
    private Context context;
    private ListView mListView;
    private ScrollToLastCallback callback;
    /**
     * Chooses the brand picture name for offline rows; a change only affects rows bound after the
     * next refresh.
     */
    public boolean isDayNight;

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public SearchChildResultAdapter(Context context, List<SearchResultItem> list, boolean isDayNight) {
        mList = list;
        this.context = context;
        mInflate = LayoutInflater.from(context);
        this.isDayNight = isDayNight;
    }

    public void setData(List<SearchResultItem> itemList) {
        mList = itemList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the same List object given to the constructor or setData, since neither copies
     * it, so the caller's list grows as well; mList must not be null here.
     */
    public void addData(List<SearchResultItem> pageList) {
        mList.addAll(pageList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the element and throws for an index outside the list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row looks up its child views; recycled rows reuse the holder stored with
        // setTag, so the tag must always be a ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflate.inflate(R.layout.search_result_item, null);
            viewHolder.resultItem = convertView.findViewById(R.id.result_item);
            viewHolder.result_text = (TextView) convertView.findViewById(R.id.result_text);
            // valueOf("END") yields TextUtils.TruncateAt.END, so long text is cut with an ellipsis
            // at its end.
            viewHolder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            viewHolder.left_image = (ImageView) convertView.findViewById(com.login.R.id.left_image);
            viewHolder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        SearchResultItem searchResultItem = mList.get(position);
        // Clearing the icon first stops a recycled row from keeping the previous result's icon
        // when this one sets none.
        viewHolder.left_image.setImageDrawable(null);
        // Online rows set the distance text and always show it.
        if (searchResultItem.isOnline) {
            viewHolder.result_text.setText(searchResultItem.getOnlineResultText());
            viewHolder.distanceValue.setVisibility(View.VISIBLE);
            viewHolder.distanceValue.setText(searchResultItem.getM_strDistance());
            // Any other online POI type leaves the icon empty.
            if (searchResultItem.getM_poitype() == 9999) {
                viewHolder.left_image.setImageResource(com.login.R.drawable.z_housenum_list);
            }
            if (searchResultItem.getM_poitype() == 801) {
                viewHolder.left_image.setImageResource(com.login.R.drawable.z_801);
            }

        } else {
            // Visibility is set in both branches because a recycled row may still carry the other
            // state.
            if (1 == searchResultItem.m_eItemCategory) {
                viewHolder.distanceValue.setVisibility(View.VISIBLE);
                viewHolder.distanceValue.setText(searchResultItem.m_strDistance);
            } else {
                viewHolder.distanceValue.setVisibility(View.GONE);
            }
            // A fresh TypedArray is read and recycled at once; Color.BLUE is used when the theme
            // lacks the highlight color.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
            int color = typedArray.getColor(R.styleable.myView_search_highlight_color, Color.BLUE);
            typedArray.recycle();
            CharSequence searchResultValue = SearchLogic.getInstance().highLight(searchResultItem.m_strResultText,
                    searchResultItem.m_arrHighLightPos, color);
            viewHolder.result_text.setText(searchResultValue);

            // A nonzero picture id first tries the zip image; the density is truncated to an int,
            // so 1.5 becomes 1 and 2.75 becomes 2.
            if (searchResultItem.m_lSmallPicId != 0) {
                Bitmap bitmap = Tools.getZipPicByZipPath(searchResultItem.m_lSmallPicId,
                        searchResultItem.m_sZipFullPath, (int) context.getResources().getDisplayMetrics().density);
                if (bitmap != null) {
                    viewHolder.left_image.setImageBitmap(bitmap);
                } else if (searchResultItem.m_strBeginImageName != null && searchResultItem.m_strBeginImageName.length() > 0) {
                    if (isDayNight) {
                        PoiLogic.getInstance().displayPoiBrandPic(context,
                                Tools.convertPicName(searchResultItem.m_strBeginImageName), null,
                                viewHolder.left_image, true);
                    } else {
                        String nightPic = searchResultItem.m_strBeginImageName;
                        // For a non-sponsor type every ".png" in the name becomes "_w.png", so
                        // "shop.png" turns into "shop_w.png"; sponsor types keep the name
                        // unchanged.
                        if (!Constant.isSponsorType(searchResultItem.m_poiSponsorType)) {
                            nightPic = searchResultItem.m_strBeginImageName.replace(".png", "_w.png");
                        }
                        PoiLogic.getInstance().displayPoiBrandPic(context, Tools.convertPicName(nightPic), null,
                                viewHolder.left_image, true);
                    }
                }
            } else if (searchResultItem.m_strBeginImageName != null && searchResultItem.m_strBeginImageName.length() > 0) {
                if (isDayNight) {
                    PoiLogic.getInstance().displayPoiBrandPic(context,
                            Tools.convertPicName(searchResultItem.m_strBeginImageName), null, viewHolder.left_image,
                            true);
                } else {
                    String nightPic = searchResultItem.m_strBeginImageName;
                    if (!Constant.isSponsorType(searchResultItem.m_poiSponsorType)) {
                        nightPic = searchResultItem.m_strBeginImageName.replace(".png", "_w.png");
                    }
                    PoiLogic.getInstance().displayPoiBrandPic(context, Tools.convertPicName(nightPic), null,
                            viewHolder.left_image, true);
                }
            }

        }

        if (mListView != null && callback != null) {

            int lastVisiblePosition = mListView.getLastVisiblePosition();
            // Fires when the last visible position is count-1 or count, e.g. 19 with 20 results;
            // since this runs on every bind while that holds, the callback can fire many times,
            // each with the position being bound.
            if (getCount() - 1 <= lastVisiblePosition && lastVisiblePosition <= getCount()) {
                callback.onScrollToLast(position);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views so getView only calls findViewById when a row is first inflated.
     */
    public class ViewHolder {

        public View resultItem;
        public TextView result_text = null;
        public ImageView left_image = null;
        public TextView distanceValue;

    }

}
