/*
 * Builds a title bar from the inflated actionbar layout, with a left container holding a return
 * text and a close icon, a centred title, a right container holding a text and an icon, and a
 * one-pixel bottom divider created in code. Every constructor runs initView first, so all child
 * fields are bound before any setter or getter is used. Setters change the visibility, text,
 * colours and backgrounds of those children, and getters hand out the child views so callers can
 * attach listeners. Changes that can alter the width of a side container call
 * keepLeftAndRightSpacing, which gives both sides the same width so the title stays centred.
 */
package com.synoria.shopplatform.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.worldlist.R;

public class ActionBar extends FrameLayout {
    private TextView tv_actionbar_title;
    private TextView tv_actionbar_right;
    private LinearLayout ll_actionbar_left_container;
    private View line_view;
    private LinearLayout ll_actionbar_right_container;
    private LinearLayout ll_content;
    private ImageView ivRightIcon;
    private ImageView line_center;
    private TextView tv_actionbar_return;
    private ImageView iv_actionbar_close;

    public ActionBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public ActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout's views under this FrameLayout and
        // returns this, so the lookups below search the bar's own subtree.
        View viewGroup = LayoutInflater.from(getContext()).inflate(R.layout.actionbar, this, true);
        ll_content = viewGroup.findViewById(R.id.ll_content);
        ll_actionbar_left_container = viewGroup.findViewById(R.id.ll_actionbar_left_container);
        line_center = viewGroup.findViewById(R.id.line_center);
        tv_actionbar_return = viewGroup.findViewById(R.id.tv_actionbar_return);
        iv_actionbar_close = viewGroup.findViewById(R.id.iv_actionbar_close);
        tv_actionbar_title = viewGroup.findViewById(R.id.tv_actionbar_title);
        ll_actionbar_right_container = viewGroup.findViewById(R.id.ll_actionbar_right_container);
        tv_actionbar_right = viewGroup.findViewById(R.id.tv_actionbar_right);
        ivRightIcon = viewGroup.findViewById(R.id.iv_icon);
        //底部线条
        line_view = new View(getContext());
        // One pixel high at the bottom of the frame. Because it is added after the inflated
        // content, it is drawn on top of that content's lower edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
        line_view.setLayoutParams(layoutParams);
        line_view.setBackgroundColor(getContext().getResources().getColor(R.color.color_E4E4E4));
        // Hidden until setLineViewVisible(true) is called.
        line_view.setVisibility(GONE);
        addView(line_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after an XML-declared bar has finished inflating, which balances the sides for
        // their initial content.
        keepLeftAndRightSpacing();//保持左右对称
    }

    /**
     * Toggles line_center, which is a separate view from the bottom divider controlled by
     * setLineViewVisible.
     */
    public void setRedLineView(boolean flg) {
        if (flg) {
            line_center.setVisibility(View.VISIBLE);
        } else {
            line_center.setVisibility(View.GONE);
        }
    }

    /**
     * The three background setters act on ll_content rather than on this frame, so the bottom
     * divider keeps its own colour.
     */
    public void setActionBarBackgroundColor(int color) {
        ll_content.setBackgroundColor(color);
    }


    public void setActionBarBackgroundResource(int resId) {
        ll_content.setBackgroundResource(resId);
    }


    public void setActionBarBackgroundDrawable(Drawable background) {
        ll_content.setBackground(background);
    }

    /**
     * 设置返回键是否可见
     *
     * @param flag
     */
    public void setCloseIconVisible(boolean flag) {
        if (flag) {
            // Shows or hides the return text view, not iv_actionbar_close. The side widths are
            // then rebalanced because the left container's width may change.
            tv_actionbar_return.setVisibility(View.VISIBLE);
        } else {
            tv_actionbar_return.setVisibility(View.GONE);
        }
        keepLeftAndRightSpacing();
    }

    public void setCloseIconResource(int resId) {
        // Places resId as the left compound drawable at its intrinsic size. The zeros clear any
        // top, right or bottom drawable.
        tv_actionbar_return.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 设置左侧"返回"图标上的文字说明内容
     *
     * @param text
     */
    @SuppressLint("SetTextI18n")
    public void setCloseIconText(String text) {
        // Appending an empty string turns a null argument into the literal text "null" rather than
        // passing null to setText.
        tv_actionbar_return.setText(text + "");
        keepLeftAndRightSpacing();
    }


    /**
     * 设置左侧"取消"图标是否可见
     *
     * @param flag
     */
    public void setLeftIconVisible(boolean flag) {
        if (flag) {
            iv_actionbar_close.setVisibility(View.VISIBLE);
        } else {
            iv_actionbar_close.setVisibility(View.GONE);
        }
        keepLeftAndRightSpacing();
    }

    /**
     * 设置左侧"取消"图标的图片
     *
     * @param resId
     */
    public void setLeftIconResource(int resId) {
        iv_actionbar_close.setImageResource(resId);
    }

    /**
     * 设置标题文本
     *
     * @param text
     */
    @SuppressLint("SetTextI18n")
    public void setTitleText(String text) {
        // A null title is displayed as the text "null" because of the concatenation.
        tv_actionbar_title.setText(text + "");
    }


    public void setTitleTextColor(int color) {
        tv_actionbar_title.setTextColor(color);
    }

    public void setTitleSize(int size,int color) {
        // TextView.setTextSize(float) interprets the value in scaled pixels (sp), so 18 means
        // 18sp.
        tv_actionbar_title.setTextSize(size);
        tv_actionbar_title.setTextColor(color);
    }

    public TextView getTitleText() {
        return tv_actionbar_title;
    }

    /**
     * 设置右侧文本是否可见
     *
     * @param flag
     */
    public void setRightTextVisible(boolean flag) {
        if (flag) {
            tv_actionbar_right.setVisibility(View.VISIBLE);
        } else {
            tv_actionbar_right.setVisibility(View.GONE);
        }
        keepLeftAndRightSpacing();
    }

    public void setRightText(String rightText) {
        tv_actionbar_right.setText(rightText);
    }

    public void setRightTextColor(int color) {
        tv_actionbar_right.setTextColor(color);
    }

    /**
     * 设置返回键文本
     *
     * @param title
     */
    @SuppressLint("SetTextI18n")
    public void setLeftTitleText(String title) {
        // Unlike setCloseIconText, this writes the same view without rebalancing the side widths.
        tv_actionbar_return.setText(title + "");
    }



    public void setLineViewVisible(boolean flag) {
        // line_view is always created in initView, so after construction this guard does not
        // return early.
        if (line_view == null) {
            return;
        }
        if (flag) {
            line_view.setVisibility(View.VISIBLE);
        } else {
            line_view.setVisibility(View.GONE);
        }
    }




    public TextView getTvActionbarRightView() {
        return tv_actionbar_right;
    }

    /**
     * Both this getter and getTvActionbarReturnView return the same tv_actionbar_return, typed as
     * TextView here and as View there.
     */
    public TextView getTvActionbarLeftView() {
        return tv_actionbar_return;
    }

    public View getTvActionbarReturnView() {
        return tv_actionbar_return;
    }

    public void setRightIconView(Drawable resId) {
        // Only a GONE icon is made visible. An INVISIBLE icon stays invisible.
        if (ivRightIcon.getVisibility() == View.GONE) {
            ivRightIcon.setVisibility(View.VISIBLE);
        }
        // The drawable is set as the background, not the image source, so it is stretched to the
        // view's bounds.
        ivRightIcon.setBackground(resId);
    }

    public ImageView getRightIconView() {
        return ivRightIcon;
    }

    /**
     * 保持左右对称
     */
    private void keepLeftAndRightSpacing() {
        // Posted so that it runs after the pending layout pass, when the measured widths reflect
        // the latest visibility and text changes.
        ll_actionbar_left_container.post(new Runnable() {
            @Override
            public void run() {
                int leftWidth = ll_actionbar_left_container.getMeasuredWidth();
                int rightWidth = ll_actionbar_right_container.getMeasuredWidth();
                ViewGroup.LayoutParams leftLP = ll_actionbar_left_container.getLayoutParams();
                ViewGroup.LayoutParams rightLP = ll_actionbar_right_container.getLayoutParams();
                // Both sides get the larger width. For example, left 120px and right 40px makes
                // both 120px, leaving equal space on either side of the title.
                leftLP.width = Math.max(leftWidth, rightWidth);
                rightLP.width = Math.max(leftWidth, rightWidth);
                ll_actionbar_left_container.setLayoutParams(leftLP);
                ll_actionbar_right_container.setLayoutParams(rightLP);
            }
        });
    }

}
