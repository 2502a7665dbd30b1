/*
 * Builds an expression picker: a pager whose first page is the static expression grid and whose
 * next six pages are GIF sets, with a tab strip that switches pages. Clicks on each page are
 * forwarded to the listeners the host registers through the three setters. Static-expression
 * clicks are also written to a click history in ExpressionOperDb, which is then trimmed to the
 * newest MAX_HISTORY_SIZE entries. The forwarding code calls those listeners directly, so the host
 * must set all three before the user can click. Orientation changes are passed down to every page
 * through onConfigurationChangedView.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class NormalExpressionView extends RelativeLayout {
    // 历史记录最多保存的表情数
    private int MAX_HISTORY_SIZE = 138;
    private ExpItemClickListener expItemClickListener;
    private GifItemClickListener gifItemClickListener;
    private EmojiClickListener emojiClickListener;
    private ViewPager viewPager;
    private ImRecyclerTabLayout tab;
    private ExpressionTabAdapter expressionTabAdapter;
    private List<View> views;
    private Normal_ExpView normal;
    private ImageView emoji;
    private Context context;
    private Gif_ExpView gif;
    private Gif_ExpView gif1;
    private Gif_ExpView gif2;
    private Gif_ExpView gif3;
    private Gif_ExpView gif4;
    private Gif_ExpView gif5;

    public NormalExpressionView(Context context) {
        super(context);
        init(context);
    }

    public NormalExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public NormalExpressionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * inflate attaches the layout to this view, so the later findViewById calls on this view find
     * the tab and emoji views. initView must run before clickListener, because clickListener
     * attaches listeners to the pages and the tab adapter that initView creates.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.normal_expression_view, this);
        initView(view);
        clickListener();
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tab = (ImRecyclerTabLayout) findViewById(R.id.tab);
        emoji = (ImageView) findViewById(R.id.emoji);

        normal = new Normal_ExpView(context);

        gif = new Gif_ExpView(context, Expressions.gifExpressions, Expressions.gifExpressionNames);
        gif1 = new Gif_ExpView(context, Expressions.gifExpressions1, Expressions.gifExpressionNames1);
        gif2 = new Gif_ExpView(context, Expressions.gifExpressions2, Expressions.gifExpressionNames2);
        gif3 = new Gif_ExpView(context, Expressions.gifExpressions3, Expressions.gifExpressionNames3);
        gif4 = new Gif_ExpView(context, Expressions.gifExpressions4, Expressions.gifExpressionNames4);
        gif5 = new Gif_ExpView(context, Expressions.gifExpressions5, Expressions.gifExpressionNames5);

        // Page order here fixes pager positions: normal is position 0 and gif through gif5 are
        // positions 1 to 6. The tab adapter's image array must follow the same order, because a
        // tab click selects the pager item with the same position.
        views = new ArrayList<>();
        views.add(normal);
        views.add(gif);

        views.add(gif1);
        views.add(gif2);
        views.add(gif3);
        views.add(gif4);
        views.add(gif5);
        ExpressionViewPagerAdapter mAdapter = new ExpressionViewPagerAdapter(views);
        viewPager.setAdapter(mAdapter);
        // When isDayNight returns true, tab_imgs is used; otherwise tab_imgs_night is used.
        if(DateUtils.isDayNight())
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs);
        else
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs_night);
        tab.setUpWithAdapterAndViewPager(expressionTabAdapter, viewPager);
        // Starts on the first tab without animation; tab clicks reach the pager through the item
        // listener set in clickListener.
        tab.setAutoSelectionMode(false);
        tab.setCurrentItem(0, false);
    }

    /**
     * One instance is shared by all six GIF pages and forwards the GIF name unchanged to the
     * host's listener. Because it is a field initializer, it is assigned before the constructor
     * body runs init, so it is non-null when clickListener attaches it.
     */
    Gif_ExpView.GifExpressionListener gifExpressionListener = new Gif_ExpView.GifExpressionListener() {
        @Override
        public void clickGif(String gifName) {
            gifItemClickListener.gifItemClick(gifName);
        }
    };

    private void clickListener() {
        normal.setExpItemClickListener(new Normal_ExpView.ExpItemClickListener() {
            @Override
            public void expItemClick(int resId, final String encoding) {
                // The host is notified for every key, including the delete key, before any history
                // work; only non-delete encodings are recorded.
                expItemClickListener.expItemClick(resId, encoding);
                if (encoding.equals("delete")) {

                } else {
                    //保存点击过的表情到历史记录
                    if (ExpressionOperDb.getInstance().isExist(encoding)) {
                        //存在,删除此条数据
                        ExpressionOperDb.getInstance().delete(encoding);
                    }
                    // When isExist reports a row for this encoding, that row is removed first, so
                    // re-clicking an expression replaces its entry with one stamped now instead of
                    // adding a second.
                    ExpressionBean bean = new ExpressionBean();
                    bean.setEncoding(encoding);
                    bean.setTime(System.currentTimeMillis());
                    //插入一条数据
                    ExpressionOperDb.getInstance().insert(bean);
                    //判断历史记录是否超出最大数量，超出的话，删除最旧的表情
                    List<ExpressionBean> list = ExpressionOperDb.getInstance().getHistoryExp();
                    // Sorts newest first: an older lhs returns 1 and goes after rhs. Rows with
                    // equal timestamps keep their relative order, because Collections.sort is
                    // stable.
                    Collections.sort(list, new Comparator<ExpressionBean>() {
                        @Override
                        public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                            if (lhs.getTime() < rhs.getTime()) {
                                return 1;
                            } else if (lhs.getTime() == rhs.getTime()) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                    // With newest first, indexes 0 to 137 are kept. For example, if the list holds
                    // 139 rows after the insert, only index 138, the oldest, is deleted. The
                    // history is re-read from the database on every click.
                    for (int i = 0; i < list.size(); i++) {
                        if (i >= MAX_HISTORY_SIZE) {
                            //删除超出数量的旧表情
                            ExpressionOperDb.getInstance().delete(list.get(i).getEncoding());
                        }

                    }
                }
            }
        });

        gif.setGifExpressionListener(gifExpressionListener);

        gif1.setGifExpressionListener(gifExpressionListener);

        gif2.setGifExpressionListener(gifExpressionListener);

        gif3.setGifExpressionListener(gifExpressionListener);

        gif4.setGifExpressionListener(gifExpressionListener);

        gif5.setGifExpressionListener(gifExpressionListener);


        // Tab position maps directly to pager position, so this relies on the page order set in
        // initView.
        expressionTabAdapter.setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // The emoji button only notifies the host; it does not change the pager.
        emoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiClickListener.emojiItemClick();
            }
        });
    }

    public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
        this.expItemClickListener = expItemClickListener;
    }

    public void setGifItemClickListener(GifItemClickListener gifItemClickListener) {
        this.gifItemClickListener = gifItemClickListener;
    }

    public void setEmojiClickListener(EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    /**
     * Forwards the orientation flag to all seven pages so each one can resize its own grids.
     */
    public void onConfigurationChangedView(boolean iflLandscape) {
        normal.onConfigurationChangedView(iflLandscape);
        gif.onConfigurationChangedView(iflLandscape);
        gif1.onConfigurationChangedView(iflLandscape);
        gif2.onConfigurationChangedView(iflLandscape);
        gif3.onConfigurationChangedView(iflLandscape);
        gif4.onConfigurationChangedView(iflLandscape);
        gif5.onConfigurationChangedView(iflLandscape);

    }


    /**
     * Receives the resource id and encoding of a static expression; for the delete key the
     * encoding is "delete".
     */
    public interface ExpItemClickListener {
        void expItemClick(int resId, String encoding);
    }

    public interface GifItemClickListener {
        void gifItemClick(String gifName);
    }

    public interface EmojiClickListener {
        void emojiItemClick();
    }
}
