/*
 * Lays out a list of navigation entries as horizontally swipeable pages of up to ten icons each,
 * in a five-column grid, with a page indicator below. setDatas splits the list into pages and
 * builds one RecyclerView per page, each backed by an RvNavAdapter that reads its own slice of the
 * shared list. The prebuilt pages are handed to ViewPagerAdapter. The page-change listener keeps
 * the current page index in select, so a later setDatas call reopens the same page. Values set
 * through setXyAndLevel, setPoiId, setPlatformCategory and setStreetScapeClick are read at click
 * time and passed to ShoppingJumpUtils.jump, so they must be set before the user taps an item.
 */
package com.synoria.shopplatform.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 *@Description: 横向滚动的跳页
 */
public class CustomHorizontalPageNavLayout extends LinearLayout {
    /**
     * Ten items per page fill two rows of the five-column grid used for each page.
     */
    private final int PAGE_SIZE = 10;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    ViewPager viewPager;
    View horizontalPagenavlayout;
    private String textColor;
    private PageSelectView pageSelectView;
    /**
     * Index of the page last shown; pageChangeListener updates it and setDatas reuses it, so it
     * survives a data reload.
     */
    private int select = 0;
    /**
     * Applied to each page's RecyclerView when setDatas builds it; changing it later does not
     * reach pages already built.
     */
    boolean isNestedScrollingEnabled=false;
    /**
     * Passed to ShoppingJumpUtils.jump on click; it stays -1 until setPlatformCategory is called.
     */
    private int platformCategory=-1;
    /** 点击跳转的xy*/
    private String xy;
    /** 点击跳转的level*/
    private String level;
    private String poiId;
    /**
     * Keeps select and the page indicator in step with the page the user swipes to.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select=position;
            pageSelectView.setSelectIndex(position);
        }
    };

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    /**
     * Both constructors go through initView, which inflates the layout and looks up the pager,
     * wrapper and indicator; setDatas depends on these fields being set.
     */
    public CustomHorizontalPageNavLayout(Context context) {
        super(context);
        initView(context);
    }

    public CustomHorizontalPageNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
    }

    private void initView(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Passing true attaches the inflated layout to this LinearLayout, so its children can be
        // found from the returned view.
        View view = mLayoutInflater.inflate(R.layout.widget_horizontal_page_nav, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        horizontalPagenavlayout = view.findViewById(R.id.horizontal_pagenav_view);
        pageSelectView=(PageSelectView) view.findViewById(R.id.pageSelectView);

    }

    /**
     * 设置数据源.
     */
    public void setDatas(List<HomeNavRsp> datas, String textColor, int sceanPageFlag) {
        this.textColor = textColor;
        // Pager height is sceanPageFlag rows, each one fifth of the screen width: on a 1080 px
        // wide screen with sceanPageFlag 2 the pager is 216 × 2 = 432 px tall. The same params
        // object is reused for every page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (Tools.getScreenWidth(mContext) / 5.0f)*sceanPageFlag);
        viewPager.setLayoutParams(params);
        // Page count rounds up: 23 items give ceil(2.3) = 3 pages, the last holding 3 items, while
        // an empty list gives 0 pages.
        int size = (int) Math.ceil(datas.size() * 1.0 / PAGE_SIZE);
        List<View> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RecyclerView rv = (RecyclerView) mLayoutInflater.inflate(R.layout.item_vp_horizontal_page_nav, viewPager, false);
            rv.setNestedScrollingEnabled(isNestedScrollingEnabled);
            rv.setLayoutParams(params);
            rv.setLayoutManager(new GridLayoutManager(mContext, 5));
            // Every adapter gets the whole list plus its page index i and derives its own slice
            // from them, rather than receiving a sublist.
            RvNavAdapter rvNavAdapter = new RvNavAdapter(mContext, datas, i, PAGE_SIZE);
            rv.setAdapter(rvNavAdapter);
            list.add(rv);
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(list);
        viewPager.setAdapter(viewPagerAdapter);
        pageSelectView.setPageCount(size,R.layout.page_select_white_blue_view,select);
        // Removing before adding keeps a single registration of the listener when setDatas runs
        // more than once.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The indicator is hidden only when sceanPageFlag is 1; any other value shows it.
        if (sceanPageFlag==1){
            pageSelectView.setVisibility(View.GONE);
        }else {
            pageSelectView.setVisibility(View.VISIBLE);
        }
        // Reopens the page that was selected before this reload.
        viewPager.setCurrentItem(select);
    }

    public void setXyAndLevel(String xy, String level) {
        this.xy = xy;
        this.level = level;
    }

    /**
     * Overrides the View method without calling super, so this layout's own nested scrolling is
     * untouched; the flag only takes effect on pages built by the next setDatas call.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        isNestedScrollingEnabled = enabled;

    }

    /**
     * Binds one page: position p on page mIndex maps to item mIndex * mPageSize + p of the shared
     * list.
     */
    public class RvNavAdapter extends RecyclerView.Adapter<RvNavAdapter.RvNavHolder> {

        private Context mContext;
        private List<HomeNavRsp> mDatas;
        private int mPageSize;
        private int mIndex;

        public RvNavAdapter(Context context, List<HomeNavRsp> list, int index, int pageSize) {
            mContext = context;
            mDatas = list;
            mPageSize = pageSize;
            mIndex = index;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RvNavHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_recycler_horizontal_page_nav, null);
            return new RvNavHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // Returns the item's index in the whole list, e.g. position 4 on page 2 gives 24.
            return position + mIndex * mPageSize;
        }

        @Override
        public void onBindViewHolder(final RvNavHolder holder, int position) {
            // pos is the index in the whole list, and the click listener below captures it, so a
            // click acts on the item this holder was last bound to.
            final int pos = position + mIndex * mPageSize;
            holder.mTextView.setText(mDatas.get(pos).getName());
            if (!TextUtils.isEmpty(textColor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // swallowing it leaves the text in its current color.
                try {
                    holder.mTextView.setTextColor(Color.parseColor(textColor));
                } catch (IllegalArgumentException e) {

                }
            }
            //导览语音播放暂停按钮图片逻辑
            HomeNavRsp homeNavRsp = mDatas.get(pos);
            // Holders are recycled, so the play/pause icon is hidden first and only shown again
            // below for the voice-assistant entry while the stored TTS state is on.
            holder.img_play_pause.setVisibility(View.INVISIBLE);
            if (homeNavRsp != null && homeNavRsp.getType() == 3) {
                final String tagStr = homeNavRsp.getUrl();
                if (!TextUtils.isEmpty(tagStr)) {
                    // Only the part of the URL before the first '?' is compared, so query
                    // parameters do not affect the match.
                    final String tag = tagStr.split("\\?")[0];
                    if ("AppFuntion://VoiceAssistant".equals(tag)) {
                        if (SettingUtil.getInstance().getTourTTsState()) {
                            holder.img_play_pause.setVisibility(View.VISIBLE);
                        }
                        Glide.with(mContext).load(mDatas.get(pos).getCheckImage())
                                .apply(new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(holder.img_play_pause);
                    }
                }
            }

            // Both images load through Glide with memory caching on and the ALL disk cache
            // strategy.
            Glide.with(mContext).load(mDatas.get(pos).getImage())
                    .apply(new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.mImgView);
            // A type-3 entry whose URL matches the voice-assistant tag toggles the stored TTS
            // state and the icon instead of navigating. A type-3 entry with an empty URL does
            // nothing. Every other entry goes to ShoppingJumpUtils.jump with the values set on the
            // outer layout.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeNavRsp homeNavRsp = mDatas.get(pos);
                    if (homeNavRsp != null && homeNavRsp.getType() == 3) {
                        final String tagStr = homeNavRsp.getUrl();
                        if (!TextUtils.isEmpty(tagStr)) {
                            final String tag = tagStr.split("\\?")[0];
                            if ("AppFuntion://VoiceAssistant".equals(tag)) {
                                if (SettingUtil.getInstance().getTourTTsState()) {
                                    SettingUtil.getInstance().saveTourTTsState(false);
                                    holder.img_play_pause.setVisibility(View.INVISIBLE);
                                } else {
                                    SettingUtil.getInstance().saveTourTTsState(true);
                                    holder.img_play_pause.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ShoppingJumpUtils.jump(mContext, homeNavRsp, xy, level, poiId,platformCategory,streetScapeClick);
                            }
                        }
                    } else {
                        ShoppingJumpUtils.jump(mContext, homeNavRsp, xy, level, poiId,platformCategory,streetScapeClick);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Full pages hold mPageSize items and the last page holds the remainder: with 23 items
            // and page size 10, page 1 gives 10 because 23 > 20, and page 2 gives 23 - 20 = 3
            // because 23 <= 30.
            return mDatas.size() <= (mIndex + 1) * mPageSize ? mDatas.size() - mIndex * mPageSize : mPageSize;
        }

        class RvNavHolder extends RecyclerView.ViewHolder {
            private ImageView mImgView;
            private ImageView img_play_pause;//适用于语音导览的播放和暂停
            private TextView mTextView;

            public RvNavHolder(View itemView) {
                super(itemView);
                mImgView = (ImageView) itemView.findViewById(R.id.img_view);
                img_play_pause = (ImageView) itemView.findViewById(R.id.img_play_pause);
                mTextView = (TextView) itemView.findViewById(R.id.tv_name);
                // Each cell is one fifth of the screen width tall, matching the per-row height
                // setDatas uses for the pager.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Tools.getScreenWidth(mContext) / 5.0f));
                itemView.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Pages are built up front in setDatas; this adapter only adds them to and removes them from
     * the container, using each page view itself as the key object, which isViewFromObject checks
     * by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        public ViewPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
    }

    public void setPlatformCategory(int platformCategory) {
        this.platformCategory = platformCategory;
    }

    /**
     * Passed to ShoppingJumpUtils.jump on every navigating click; it stays null until
     * setStreetScapeClick is called.
     */
    public interface StreetScapeClick {
        void onclick(String tag);

    }
    private StreetScapeClick streetScapeClick;

    public void setStreetScapeClick(StreetScapeClick streetScapeClick) {
        this.streetScapeClick = streetScapeClick;
    }
}
