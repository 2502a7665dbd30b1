package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of numbers shown with a unit word, e.g. "1 Adult", "2 Adults": three rows are
 * visible and the middle one is the selection. Scrolling snaps to a row.
 */
public class MyWheelView extends ScrollView {

    private static final int VISIBLE_ITEMS = 3;

    private final LinearLayout container;
    private final List<Integer> items = new ArrayList<Integer>();
    private final List<String> labels = new ArrayList<String>();
    private int itemHeight;
    private int selectedIndex;

    public MyWheelView(Context context) {
        this(context, null);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * The numbers to offer; word labels the number 1 (and 0), words the others.
     */
    public void setItems(List<Integer> values, String word, String words) {
        items.clear();
        labels.clear();
        container.removeAllViews();
        container.addView(row(""));
        for (Integer value : values) {
            items.add(value);
            String label = value + " " + (value != null && value <= 1 ? word : words);
            labels.add(label);
            container.addView(row(label));
        }
        container.addView(row(""));
        setCurrentItem(0);
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
    }

    public void setCurrentItem(final int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        highlight();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, index * itemHeight);
            }
        });
    }

    /** The selected number, or 0 when there are no items. */
    public int getSeletedItem() {
        return items.isEmpty() ? 0 : items.get(selectedIndex);
    }

    public String getSelectedItemText() {
        return labels.isEmpty() ? "" : labels.get(selectedIndex);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = Math.round((float) t / itemHeight);
        if (index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            highlight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            }, 150);
        }
        return result;
    }

    private void highlight() {
        for (int i = 1; i < container.getChildCount() - 1; i++) {
            TextView tv = (TextView) container.getChildAt(i);
            tv.setTextColor(i - 1 == selectedIndex ? Color.BLACK : Color.LTGRAY);
        }
    }
}
