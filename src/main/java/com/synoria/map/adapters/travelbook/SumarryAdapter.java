/*
 * Shows travel-book summary sections in a RecyclerView. Each row has a first-level heading and,
 * below it, one inflated text line per second-level entry. setData stores the section list and the
 * book's detail bean, onBindViewHolder passes each section to the holder's fillView, and fillView
 * attaches click handlers to the heading and to every entry. A click picks one of three targets
 * from the entry's m_bSubBook and m_bSubGlobalBook flags: the web view activity, the map activity,
 * or SearchLogic's full POI display.
 */
package com.synoria.map.adapters.travelbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.TravelBookLinkBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.MapActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SumarryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TravelSummaryPartBean> mList;
    private TravelBookDetailBean mTravelBookDetailBean;
    private LayoutInflater mInflater;
    /**
     * Density is cast to int, which drops the fraction: 2.75 is stored as 2.
     */
    private int mScreenDensity;

    public SumarryAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mScreenDensity = (int) mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * The caller's list is kept by reference, not copied, and a null list gives zero rows. The
     * detail bean is where jumpToWebView later reads its paths, so it must be set before any
     * click.
     */
    public void setData(List<TravelSummaryPartBean> list, TravelBookDetailBean mTravelBookDetailBean) {
        this.mList = list;
        this.mTravelBookDetailBean = mTravelBookDetailBean;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params to the row
        // without adding it, because RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.travel_book_sumarry_item_layout, parent, false);
        return new SummarryHolderView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SummarryHolderView summarryHolderView = (SummarryHolderView) holder;
        summarryHolderView.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // mList is non-null whenever this runs, because getItemCount returns zero for a null list.
        summarryHolderView.fillView(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    /**
     * Opens TbWebViewActivity for a book-folder entry. Every entry sends the online relative path,
     * the HTML position and the title. Online entries add isOnline and their id as
     * onlineTravelBookId; offline ones send the item id, package id and zip path instead.
     * mTravelBookDetailBean is dereferenced here, so it must be non-null.
     */
    public void jumpToWebView(TravelBookLinkBean item) {
        Intent intent = new Intent(mContext, TbWebViewActivity.class);
        intent.putExtra("onlinefolderPath", mTravelBookDetailBean.m_sOnlineRelativePath);
        intent.putExtra("htmlPos", item.m_strHTMLPos);
        intent.putExtra("title", item.m_strName);
        if (item.isOnline) {
            intent.putExtra("isOnline", true);
            intent.putExtra("onlineTravelBookId", item.m_nItemId);
        } else {
            intent.putExtra("travelBookId", item.m_nItemId);
            intent.putExtra("packageId", item.m_nPackageId);
            intent.putExtra("zipFullPath", mTravelBookDetailBean.m_sZipFullPath);
        }
        mContext.startActivity(intent);
    }

    /**
     * Starts MapActivity from a Runnable posted to CommonApplication.zorroHandler, so it runs
     * later on that handler's thread rather than inside the click. If ActivityUtils reports an
     * existing map screen, that screen is cleared first. Online entries convert the link bean
     * straight to an InfoBarItem, while offline ones look up the tour POI by item id through
     * CTopWnd. The item is sent alone and as a one-element list, with action search_result, mode 1
     * and poiHighLight 1.
     */
    private void jumpToMap(final TravelBookLinkBean item) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isExist2Map())
                    ActivityUtils.clearMap2Map();
                List<InfoBarItem> infoBarItems = new ArrayList<>();
                Intent intent = new Intent(mContext, MapActivity.class);
                if (item.isOnline) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(item);
                    infoBarItems.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
                } else {
                    TripPoiInfoBean bean = CTopWnd.GetTourPoiDescById(item.m_nItemId);
                    InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(bean, "");
                    infoBarItems.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
                }
                intent.setAction("search_result");
                intent.putExtra("InfoBarList", (Serializable) infoBarItems);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                mContext.startActivity(intent);
            }
        });
    }


    class SummarryHolderView extends RecyclerView.ViewHolder implements Serializable {
        TextView sumarryTitle;
        LinearLayout contentContainer;

        public SummarryHolderView(View itemView) {
            super(itemView);
            sumarryTitle = (TextView) itemView.findViewById(R.id.sumarry_title);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.sumarry_content_container);
        }

        public void fillView(final TravelSummaryPartBean item, int position) {
            // Holders are recycled, so lines inflated for an earlier section must be removed here,
            // or they would pile up under the new ones.
            contentContainer.removeAllViews();
            sumarryTitle.setText(item.m_1stSummary.m_strName);
            TextView textView;
            View view;
            for (int i = 0; i < item.m_2ndSummaries.length; i++) {
                // With a null root, the layout's own root layout attributes are ignored and
                // addView gives the line the container's default params.
                view = mInflater.inflate(R.layout.travel_book_sumarry_textview, null);
                textView = (TextView) view.findViewById(R.id.sumarry_text);
                textView.setSingleLine(true);
                final TravelBookLinkBean m_2ndSummary = item.m_2ndSummaries[i];
                textView.setText("- " + m_2ndSummary.m_strName);
                contentContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three branches cover all four flag combinations. A sub-book that is
                        // not global opens the web view, a non-sub-book opens the map whatever the
                        // global flag, and a global sub-book shows full POI info. For example,
                        // m_bSubBook=false with m_bSubGlobalBook=true goes to jumpToMap.
                        if (m_2ndSummary.m_bSubBook && !m_2ndSummary.m_bSubGlobalBook) {//cliked TravelBook folder item
                            jumpToWebView(m_2ndSummary);
                        } else if (!m_2ndSummary.m_bSubBook) {
                            jumpToMap(m_2ndSummary);
                        } else if (m_2ndSummary.m_bSubBook && m_2ndSummary.m_bSubGlobalBook) {
                            InfoBarItem item = PoiLogic.getInstance().travelBook2InfoBarItem(m_2ndSummary);
                            List<InfoBarItem> list = new LinkedList<>();
                            list.add(item);
                            // This cast needs the adapter to have been built with an Activity
                            // context; any other Context throws ClassCastException.
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, list, item, 1, 0);
                        }
                    }
                });
            }
            // The heading uses the same three-way routing as the entries, applied to the section's
            // first-level link.
            sumarryTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TravelBookLinkBean m_1stSummary = item.m_1stSummary;
                    if (m_1stSummary.m_bSubBook && !m_1stSummary.m_bSubGlobalBook) {//cliked TravelBook folder item
                        jumpToWebView(m_1stSummary);
                    } else if (!m_1stSummary.m_bSubBook) {
                        jumpToMap(m_1stSummary);
                    } else if (m_1stSummary.m_bSubBook && m_1stSummary.m_bSubGlobalBook) {
                        InfoBarItem ite = PoiLogic.getInstance().travelBook2InfoBarItem(m_1stSummary);
                        List<InfoBarItem> list = new LinkedList<>();
                        list.add(ite);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, list, ite, 1, 0);
                    }
                }
            });
        }
    }

    /**
     * Loads an online picture into imageView with Glide. An empty path or a picId of 0 returns
     * without touching the view. The URL is built from the path and the id as text. When bitMap is
     * given, it serves as both placeholder and error image. Exceptions thrown while starting the
     * load are caught and not rethrown.
     */
    public void setImageView(String onlineRelativePath, final long picId, final RoundedImageView imageView, Bitmap bitMap) {
        if (TextUtils.isEmpty(onlineRelativePath) || picId == 0) {
            return;
        }
        String onlinePicUrl = Tools.getOnlinePicUrl(onlineRelativePath, picId + "", false);
        try {
            if (null != bitMap) {
                BitmapDrawable drawable = new BitmapDrawable(bitMap);
                Glide.with(mContext)
                        .load(onlinePicUrl)
                        .apply(new RequestOptions().placeholder(drawable).error(drawable))
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(onlinePicUrl)
                        .into(imageView);
            }
        } catch (Exception e) {

        }
    }


}
