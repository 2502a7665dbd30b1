/*
 * Wraps the three Android View.MeasureSpec mode constants in an enum and maps a packed measure
 * spec back to its constant.
 */
package com.synoria.views.RangeBar;

import android.view.View;

public enum MeasureSpecMode {
	AT_MOST(View.MeasureSpec.AT_MOST), EXACTLY(View.MeasureSpec.EXACTLY), UNSPECIFIED(
			View.MeasureSpec.UNSPECIFIED);

	private final int mModeValue;

	MeasureSpecMode(int modeValue) {
		this.mModeValue = modeValue;
	}

	public int getModeValue() {
		return mModeValue;
	}

	/**
	 * Extracts the mode bits with View.MeasureSpec.getMode and scans the constants for an equal
	 * value, returning null when none matches.
	 */
	public static MeasureSpecMode getMode(int measureSpec) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		for (MeasureSpecMode m : MeasureSpecMode.values()) {
			if (m.getModeValue() == mode) {
				return m;
			}
		}

		return null;
	}
}
