package com.synoria.chat.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the links of a chat text be tapped while every other touch (a tap or long press beside a
 * link) still reaches the text view and its list row.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static LinkMovementClickMethod instance;

	public static LinkMovementClickMethod getInstance() {
		if (instance == null) {
			instance = new LinkMovementClickMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			if (links.length > 0 && x <= layout.getLineRight(line)) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
