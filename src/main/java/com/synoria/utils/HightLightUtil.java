/*
 * Colors the characters of a display string that a search keyword matches, either through the
 * initials of its companion words or directly. The source packs both parts as "display;words", and
 * only the display part is returned, with color spans.
 */
package com.synoria.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.login.R;

public class HightLightUtil {

	public static SpannableString highlightNormal(String sourceString, String keyword) {

		return highlightNormal(sourceString, keyword, R.color.blue);
	}

	public static SpannableString highlightNormal(String sourceString, String keyword, int colorId) {
		// A blank keyword returns null rather than an uncolored string, and a null keyword throws
		// here.
		if (TextUtils.isEmpty(keyword.trim())) {
			return null;
		}

		// Split drops trailing empty parts, so the source needs text after its first ';'.
		String[] arrStirng = sourceString.split(";");
		String pinyinString = arrStirng[0];
		String englishString = arrStirng[1];

		englishString = englishString.toLowerCase();
		keyword = keyword.toLowerCase();
		String[] splitStrings = englishString.split(" ");

		SpannableString spannableString = new SpannableString(arrStirng[0]);
		int color = SynoriaApplication.getInstance().getResources().getColor(colorId);
		int length = keyword.length();
		StringBuffer sb = new StringBuffer();

		// Builds one initial per word, e.g. "new york" gives "ny". Two spaces in a row yield an
		// empty word, which is skipped.
		for (int i = 0; i < splitStrings.length; i++) {

			if (splitStrings[i].length() > 0) {
				sb.append(splitStrings[i].charAt(0));
			}
		}
		String englishShortName = sb.toString(); // A简写
		// A keyword char equal to initial j colors display char j. For each differing initial, the
		// char's first case-sensitive match in the display part is colored instead. Example:
		// "AB;new york" with "ny" gives initials "ny", so A and B are colored.
		for (int i = 0; i < length; i++) {

			for (int j = 0; j < englishShortName.length(); j++) {
				if (englishShortName.charAt(j) == keyword.charAt(i) && j < spannableString.length()) {

					spannableString.setSpan(new ForegroundColorSpan(color), j, j + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {

					int index = pinyinString.indexOf(keyword.charAt(i));
					if (index != -1) {

						spannableString.setSpan(new ForegroundColorSpan(color), index, index + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

		}
		return spannableString;
	}
}
