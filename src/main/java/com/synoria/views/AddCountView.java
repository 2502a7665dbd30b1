/*
 * Quantity picker with add and decrease buttons around a text showing the count. Clicks change the
 * count one step at a time within optional limits, update the text and then tell the listener the
 * new count and direction; setCount changes the value silently. The decrease button and its
 * divider line are hidden while the count is 0 and shown once it reaches 1.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class AddCountView extends LinearLayout {
    private ImageView addView;
    private ImageView decreaseView;
    private TextView mTextView;
    private int count = 0;
    /**
     * -1 means no limit for maxCount; a minCount of -1 never blocks, since the decrease handler
     * already stops at 0.
     */
    private int maxCount = -1;
    private int minCount = -1;
    private OnCountSelectedListener onCountSelectedListener;
    private View lineView;
    private View topLineView;
    private View bottomLineView;


    public AddCountView(Context context) {
        super(context);
        initView(context);
    }

    public AddCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_add_mer, null);
        mTextView = (TextView) view.findViewById(R.id.textview_count);
        lineView = view.findViewById(R.id.view_line);
        addView = (ImageView) view.findViewById(R.id.imageview_add);
        decreaseView = (ImageView) view.findViewById(R.id.imageview_decrease);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                // Incremented first, then undone if over the limit: with maxCount 3 and count 3
                // the click yields 4 and rolls back to 3, and neither the text nor the listener is
                // touched.
                if(count > maxCount && maxCount != -1) {
                    count--;
                    return;
                }else {
                    mTextView.setText(count + "");
                    // Only the step from 0 to 1 reveals the decrease controls; higher counts
                    // already show them.
                    if(count == 1) {
                        showView();
                    }
                    if(onCountSelectedListener!= null) {
                        onCountSelectedListener.countSelect(count, true);
                    }
                }
            }
        });

        decreaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(count > 0) {
                    count--;
                }

                // keep the count from going below the minimum
                if(count < minCount) {
                    // With minCount 2 and count 2, the decrement gives 1, which is restored to 2
                    // before returning, so no callback fires.
                    count++;
                    return;
                }

                // At count 0 with the default minCount the click still reaches here, so the
                // listener can be told 0 again.
                mTextView.setText(count + "");
                if(count == 0) {
                    hideView();
                }
                if(onCountSelectedListener!= null) {
                    onCountSelectedListener.countSelect(count,false);
                }
            }
        });
        addView(view);
    }


    public void setOnCountSelectedListener(OnCountSelectedListener onCountSelectedListener) {
        this.onCountSelectedListener = onCountSelectedListener;
    }

    public interface OnCountSelectedListener {
        // isAdd is true when the count was increased, false when it was decreased
        public void countSelect(int count, boolean isAdd);
    }

    /**
     * Takes the value as given, without checking maxCount or minCount and without calling the
     * listener.
     */
    public void setCount(int count) {
        this.count = count;
        if(count >= 1) {
            showView();
        }else {
            hideView();
        }
        mTextView.setText(count + "");
    }



    private void hideView() {
        if(lineView.getVisibility() == View.VISIBLE) {
            lineView.setVisibility(View.GONE);
        }
        if (decreaseView.getVisibility() == View.VISIBLE) {
            decreaseView.setVisibility(View.GONE);
        }
    }

    public int getCount() {
        return count;
    }

    private void showView() {
        if(lineView.getVisibility() == View.GONE) {
            lineView.setVisibility(View.VISIBLE);
        }
        if(decreaseView.getVisibility() == View.GONE) {
            decreaseView.setVisibility(View.VISIBLE);
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Changing a limit does not adjust the current count; it only restricts later clicks.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMinCount() {
        return minCount;
    }

}
