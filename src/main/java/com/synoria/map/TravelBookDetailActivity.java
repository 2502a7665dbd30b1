/*
 * Shows the summary of a travel book received through the intent: each top-level summary entry
 * becomes an inflated row with its title, and each second-level link becomes a "- name" line under
 * it. A tap on a row or on a line routes its link bean by two flags. A sub-book that is not global
 * opens TbWebViewActivity, a non-sub-book opens the map on that POI, and a global sub-book hands a
 * one-item list to SearchLogic to show full POI info. The intent must be read before the rows are
 * filled, because both the fill and the web jump read travelBookDetailBean.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.TravelBookLinkBean;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TravelBookDetailActivity extends SwipeBackActivity {

    private String title;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read from the intent; when it is null the page stays empty, and jumpToWebView also takes its
     * online folder path and zip path from it.
     */
    private TravelBookDetailBean travelBookDetailBean;
    private LinearLayout sumarryContainer;
    private InfoBarItem mInfoItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelbook_detail);
        mContext=this;
        mInflater= LayoutInflater.from(mContext);
        // Order matters: initData supplies the bean and initView looks up sumarryContainer, and
        // fillSumarryContent needs both or it adds nothing or fails on a null container.
        initData();
        initView();
        fillSumarryContent();
    }

    private void initView() {
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sSummary);
        sumarryContainer= ((LinearLayout) findViewById(R.id.sumarry_container));
        findViewById(R.id.top_divider).setVisibility(View.GONE);
        findViewById(com.login.R.id.divider_view).setVisibility(View.GONE);
        findViewById(R.id.line_divider).setVisibility(View.GONE);
        findViewById(R.id.sumarry_title_layout).setVisibility(View.GONE);
        findViewById(com.login.R.id.bottom_divider).setVisibility(View.VISIBLE);
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        // The extra key is "travelBookBean" with a capital B; a sender using any other spelling
        // leaves the bean null and no rows are built.
        travelBookDetailBean=(TravelBookDetailBean) getIntent().getSerializableExtra("travelBookBean");
        mInfoItem=(InfoBarItem) getIntent().getSerializableExtra("infoBarItem");
    }



    /**
     * 填充SUMARRY内容
     */
    public void fillSumarryContent() {
        // A null bean, a null summary array or an empty one all leave the container with no rows.
        if (travelBookDetailBean==null) return;
        TravelSummaryPartBean[] m_Summary = travelBookDetailBean.m_Summary;
        if (m_Summary == null || m_Summary.length == 0) {
            return;
        }
        for (int i = 0; i < m_Summary.length; i++) {
            // Inflated with a null parent, so the container's default layout params apply when the
            // row is added below.
            View convertView = mInflater.inflate(R.layout.travel_book_sumarry_item_layout, null);
            // Held in a final local so the row's click listener can still reach this entry after
            // the loop moves on.
            final TravelSummaryPartBean travelSummaryPartBean = m_Summary[i];
            ((TextView) convertView.findViewById(R.id.sumarry_title)).setText(travelSummaryPartBean.m_1stSummary.m_strName);
            LinearLayout sumarry_content_container = (LinearLayout) convertView.findViewById(R.id.sumarry_content_container);
            // m_2ndSummaries must be non-null; an empty array gives a row with a title and no
            // lines under it.
            for (int j = 0; j < travelSummaryPartBean.m_2ndSummaries.length; j++) {
                final View item_sub = mInflater.inflate(R.layout.travel_book_sumarry_textview, null);
                TextView mText = (TextView) item_sub.findViewById(R.id.sumarry_text);
                // Keeps each link name on one line however long it is.
                mText.setSingleLine(true);
                final TravelBookLinkBean m_2ndSummary = travelSummaryPartBean.m_2ndSummaries[j];
                mText.setText("- " + m_2ndSummary.m_strName);
                sumarry_content_container.addView(item_sub);
                item_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These three branches cover every flag pair: (sub-book, not global) opens
                        // the web view, any non-sub-book opens the map, and (sub-book, global)
                        // shows POI info.
                        if (m_2ndSummary.m_bSubBook && !m_2ndSummary.m_bSubGlobalBook) {
                            jumpToWebView(m_2ndSummary);
                        } else if (!m_2ndSummary.m_bSubBook) {
                            jumpToMap(m_2ndSummary.m_nItemId);
                        } else if (m_2ndSummary.m_bSubBook && m_2ndSummary.m_bSubGlobalBook) {
                            // The converted item is both the single entry of the list and the item
                            // passed as the one clicked.
                            InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(m_2ndSummary);
                            List<InfoBarItem> list = new LinkedList<>();
                            list.add(infoBarItem);
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, list, infoBarItem, 1, 0);
                        }
                    }
                });
            }
            // A tap on a sub-line is handled by that line's own listener, so this listener acts on
            // the rest of the row and uses the first-level link.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TravelBookLinkBean m_1stSummary = travelSummaryPartBean.m_1stSummary;
                    if (m_1stSummary.m_bSubBook && !m_1stSummary.m_bSubGlobalBook) {
                        jumpToWebView(m_1stSummary);
                    } else if (!m_1stSummary.m_bSubBook) {
                        jumpToMap(m_1stSummary.m_nItemId);
                    } else if (m_1stSummary.m_bSubBook && m_1stSummary.m_bSubGlobalBook) {
                        InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(m_1stSummary);
                        List<InfoBarItem> list = new LinkedList<>();
                        list.add(infoBarItem);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, list, infoBarItem, 1, 0);
                    }
                }
            });
            sumarryContainer.addView(convertView);
        }
    }


    /**
     * Builds the web-view intent from the book's online folder path and the link's name and HTML
     * position, then adds either the online id or the offline book id, package id and zip path,
     * depending on isOnline.
     */
    public void jumpToWebView(TravelBookLinkBean travelBookLinkBean) {
        Intent intent = new Intent(mContext, TbWebViewActivity.class);
        intent.putExtra("onlinefolderPath", travelBookDetailBean.m_sOnlineRelativePath);
        intent.putExtra("title", travelBookLinkBean.m_strName);
        intent.putExtra("htmlPos", travelBookLinkBean.m_strHTMLPos);
        if (travelBookLinkBean.isOnline) {
            intent.putExtra("isOnline", true);
            intent.putExtra("onlineTravelBookId", travelBookLinkBean.m_nItemId);
        } else {
            intent.putExtra("travelBookId", travelBookLinkBean.m_nItemId);
            intent.putExtra("packageId", travelBookLinkBean.m_nPackageId);
            intent.putExtra("zipFullPath", travelBookDetailBean.m_sZipFullPath);
        }
        mContext.startActivity(intent);
    }

    /**
     * Posted to zorroHandler, so the CTopWnd lookup and the MapActivity start run on that
     * handler's thread rather than inside the click.
     */
    private void jumpToMap(final long poiId) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only when isExist2Map reports an existing map is clearMap2Map called before the
                // new MapActivity is started.
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
                TripPoiInfoBean poiDesc = CTopWnd.GetTourPoiDescById(poiId);
                InfoBarItem infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiDesc, "");
                infoBarList.add(infoBarItem);
                Intent intent = new Intent(mContext, MapActivity.class);
                intent.setAction("search_result");
                intent.putExtra("InfoBarItem", infoBarItem);
                // The cast lets putExtra take the list as Serializable, which ArrayList satisfies.
                intent.putExtra("InfoBarList", (Serializable) infoBarList);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                mContext.startActivity(intent);
            }
        });

    }
}
