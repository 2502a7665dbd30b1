/*
 * Builds a paged emoji picker whose tab strip is kept in step with the pager. Page 0 shows
 * recently used emojis read from the expression database, and pages 1 to 8 show the fixed emoji
 * sets. Every emoji tap passes through one shared listener that reports the emoji to the owner,
 * then records it in the history table and trims the table to a fixed count of newest entries. The
 * history page is rebuilt from the database each time page 0 is selected. A back button reports to
 * an owner-supplied callback.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.db.ExpressionOperDb;
import com.synoria.utils.DateUtils;
import com.synoria.im.views.ImRecyclerTabLayout;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmojiExpressionView extends LinearLayout {
    /**
     * Upper bound on stored history entries, 46*3 = 138; anything ranked past index 137 after
     * sorting newest first is deleted.
     */
    private int MAX_HISTORY_SIZE = 46*3;
    private ViewPager viewPager;
    private ImRecyclerTabLayout tab;
    private List<View> views;
    private EmojiExpressionItemClickListener emojiExpressionItemClickListener;
    private Emoji_ExpView emoji_hitory,emoji_1,emoji_2,emoji_3,emoji_4,emoji_5,emoji_6,emoji_7,emoji_8;
    private OnBackClickListener onBackClickListener;
    private ImageView back;
    private String[] historyExpsArray;
    private ExpressionTabAdapter expressionTabAdapter;
    private Context context;
    private List<Emoji_ExpView> viewList = new ArrayList<>();
    public EmojiExpressionView(Context context) {
        super(context);
        init(context);
    }
    public EmojiExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public EmojiExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context is stored first because initView passes it to every page and to the tab adapter.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.emoji_expression_view, this);
        initView(view);
        clickListener();
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tab = (ImRecyclerTabLayout) view.findViewById(R.id.tab);
        back = (ImageView) view.findViewById(R.id.back);
        views = new ArrayList<>();
        // History must be loaded before the history page is built. If the database returns null,
        // historyExpsArray stays null and that page is created with no grids.
        initHistoryPageData();
        emoji_hitory = new Emoji_ExpView(context,historyExpsArray);
        emoji_1 = new Emoji_ExpView(context, Expressions.full_emoji_1);
        emoji_2 = new Emoji_ExpView(context, Expressions.full_emoji_2);
        emoji_3 = new Emoji_ExpView(context, Expressions.full_emoji_3);
        emoji_4 = new Emoji_ExpView(context, Expressions.full_emoji_4);
        emoji_5 = new Emoji_ExpView(context, Expressions.full_emoji_5);
        emoji_6 = new Emoji_ExpView(context, Expressions.full_emoji_6);
        emoji_7 = new Emoji_ExpView(context, Expressions.full_emoji_7);
        emoji_8 = new Emoji_ExpView(context, Expressions.full_emoji_8);
        // Insertion order fixes the page indices: 0 is history and 1 to 8 are the emoji sets. This
        // matches the tab positions used below and the index checked in onPageSelected.
        views.add(emoji_hitory);
        views.add(emoji_1);
        views.add(emoji_2);
        views.add(emoji_3);
        views.add(emoji_4);
        views.add(emoji_5);
        views.add(emoji_6);
        views.add(emoji_7);
        views.add(emoji_8);
        ExpressionViewPagerAdapter pagerAdapter = new ExpressionViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPageListner());
        // The tab icon set depends on DateUtils.isDayNight: true picks tab_emoji_imgs, false picks
        // tab_emoji_imgs_night.
        if (DateUtils.isDayNight()){
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_emoji_imgs);
        }else {
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_emoji_imgs_night);
        }
        tab.setUpWithAdapterAndViewPager(expressionTabAdapter,viewPager);
        tab.setAutoSelectionMode(false);
        // With no history the picker opens on index 1, the first emoji set, instead of an empty
        // history page; for example a history array of length 0 starts there.
        if (historyExpsArray!=null&&historyExpsArray.length>0){
            tab.setCurrentItem(0,false);
        }else {
            tab.setCurrentItem(1,false);
        }
    }

    /**
     * Replaces historyExpsArray with the stored encodings ordered by descending time; a null list
     * leaves the previous array untouched.
     */
    private void initHistoryPageData(){
        List<ExpressionBean> list = ExpressionOperDb.getInstance().getHistoryExp();
        if (list != null){
            // newest first
            Collections.sort(list, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean o1, ExpressionBean o2) {
                    // Descending by time: with times 5 and 9, compare(5, 9) returns 1, so the
                    // entry at 9 sorts first.
                    return o1.getTime() < o2.getTime() ? 1 : o1.getTime() == o2.getTime() ? 0 : -1;
                }
            });
            int length = list.size();
            historyExpsArray = new String[length];
            for (int a = 0;a < length; a++){
                historyExpsArray[a] = list.get(a).getEncoding();
            }
        }
    }
    public List<View> getViews() {
        return views;
    }
    private class ViewPageListner implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Re-reading the database on every visit to page 0 picks up emojis tapped on other
            // pages since the last visit.
            if (position == 0){
                initHistoryPageData();
                emoji_hitory.initHistoryEmoji(historyExpsArray);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void initHistoryExp(String[] history_exps){
    }
    private void clickListener(){
        // The same listener object goes to all nine pages, so history recording behaves the same
        // whichever page was tapped. It is a field initializer, which Java runs before the
        // constructor body calls init, so it is already set here.
        emoji_hitory.setEmojiItemClickListener(emojiItemClickListener);
        emoji_1.setEmojiItemClickListener(emojiItemClickListener);
        emoji_2.setEmojiItemClickListener(emojiItemClickListener);
        emoji_3.setEmojiItemClickListener(emojiItemClickListener);
        emoji_4.setEmojiItemClickListener(emojiItemClickListener);
        emoji_5.setEmojiItemClickListener(emojiItemClickListener);
        emoji_6.setEmojiItemClickListener(emojiItemClickListener);
        emoji_7.setEmojiItemClickListener(emojiItemClickListener);
        emoji_8.setEmojiItemClickListener(emojiItemClickListener);
        expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tab position maps one to one onto the page index, since tabs and pages share
                // the order built in initView.
                viewPager.setCurrentItem(position);
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setOnBackClickListener to have been called before the back button is
                // pressed.
                onBackClickListener.backClick();
            }
        });
    }
    Emoji_ExpView.EmojiItemClickListener emojiItemClickListener = new Emoji_ExpView.EmojiItemClickListener() {
        @Override
        public void emojiItemClick(String expression) {
            // The owner is told first, including for the "delete" key, which is then kept out of
            // the history.
            emojiExpressionItemClickListener.emojiExpressionItemClick(expression);
            if (expression.equals("delete")){
                return;
            }
            // Removing an existing record before inserting means a reused emoji moves to the front
            // with a fresh timestamp instead of appearing twice.
            if (ExpressionOperDb.getInstance().isExist(expression)){
                ExpressionOperDb.getInstance().delete(expression);
            }
            ExpressionBean expressionBean = new ExpressionBean();
            expressionBean.setEncoding(expression);
            expressionBean.setTime(System.currentTimeMillis());
            ExpressionOperDb.getInstance().insert(expressionBean);
            List<ExpressionBean> list = ExpressionOperDb.getInstance().getHistoryExp();
            Collections.sort(list, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean o1, ExpressionBean o2) {
                    return o1.getTime() < o2.getTime() ? 1 : o1.getTime() == o2.getTime() ? 0 : -1;
                }
            });
            // drop the oldest entries beyond the history limit
            for (int a= 0;a<list.size();a++){
                // With 140 entries sorted newest first, indices 138 and 139, the two oldest, are
                // deleted, leaving 138.
                if (a>=MAX_HISTORY_SIZE){
                    ExpressionOperDb.getInstance().delete(list.get(a).getEncoding());
                }
            }

        }
    };

    /**
     * Each page adjusts its own pager height and grid column count.
     */
    public void onConfigurationChangedView(boolean isLandscape){
        emoji_hitory.onConfigurationChangedView(isLandscape);
        emoji_1.onConfigurationChangedView(isLandscape);
        emoji_2.onConfigurationChangedView(isLandscape);
        emoji_3.onConfigurationChangedView(isLandscape);
        emoji_4.onConfigurationChangedView(isLandscape);
        emoji_5.onConfigurationChangedView(isLandscape);
        emoji_6.onConfigurationChangedView(isLandscape);
        emoji_7.onConfigurationChangedView(isLandscape);
        emoji_8.onConfigurationChangedView(isLandscape);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void setEmojiExpressionItemClickListener(EmojiExpressionItemClickListener emojiExpressionItemClickListener) {
        this.emojiExpressionItemClickListener = emojiExpressionItemClickListener;
    }

    public interface EmojiExpressionItemClickListener{
        void emojiExpressionItemClick(String exp);
    }

    public interface OnBackClickListener{
        void backClick();
    }
}
