/*
 * A StyleSpan that forces fake bold and, when a positive size was given, applies it to both the
 * draw and measure paints so that layout width matches the drawn text.
 */
package com.synoria.utils;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class BigTextStyleSpan extends StyleSpan{

	/**
	 * Passed unchanged to TextPaint.setTextSize, which takes pixels; 0 keeps the inherited size.
	 */
	private int nTextDpSize = 0;

	public BigTextStyleSpan(int style, int textDpSize) {
		super(style);
		nTextDpSize = textDpSize;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setFakeBoldText(true);
		if(nTextDpSize>0)
		ds.setTextSize(nTextDpSize);
		super.updateDrawState(ds);
	}

	@Override
	public void updateMeasureState(TextPaint ds) {
		ds.setFakeBoldText(true);
		if(nTextDpSize>0)
		ds.setTextSize(nTextDpSize);
		super.updateMeasureState(ds);
	}

}
