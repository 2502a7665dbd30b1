package com.synoria.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Form field with a delete button at its right end, shown while the field has focus and holds
 * text; tapping it empties the field. Focus changes are also reported to the
 * OnEditTextFocusListener (the field keeps its own focus listener for the button).
 */
public class DelEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable delDrawable;
    private boolean hasFocus;
    private OnEditTextFocusListener onEditTextFocusListener;

    public DelEditText(Context context) {
        this(context, null);
    }

    public DelEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        delDrawable = getCompoundDrawables()[2];
        if (delDrawable == null) {
            delDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        setDelIconVisible(false);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnEditTextFocusListener(OnEditTextFocusListener listener) {
        this.onEditTextFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            boolean onButton = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onButton) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setDelIconVisible(hasFocus && getText().length() > 0);
        if (onEditTextFocusListener != null) {
            onEditTextFocusListener.onEditTextFocus(v, hasFocus);
        }
    }

    private void setDelIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? delDrawable : null, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setDelIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface OnEditTextFocusListener {
        void onEditTextFocus(View view, boolean hasFocus);
    }
}
