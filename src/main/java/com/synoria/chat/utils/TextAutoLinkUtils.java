package com.synoria.chat.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text view's text tappable (they open in the app's browser), keeping
 * the spans the text already has (expression images, links set before).
 */
public class TextAutoLinkUtils {

	public static void addLinks(TextView textView) {
		CharSequence text = textView.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
		List<LinkSpec> links = findLinks(spannable);
		if (links.isEmpty()) {
			return;
		}
		for (LinkSpec link : links) {
			spannable.setSpan(new CustomUrlSpan(textView.getContext(), link.url), link.start, link.end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
		textView.setMovementMethod(LinkMovementClickMethod.getInstance());
	}

	/**
	 * The web addresses of the text that no link covers yet; an address without a scheme gets
	 * "http://".
	 */
	private static List<LinkSpec> findLinks(Spannable text) {
		List<LinkSpec> links = new ArrayList<LinkSpec>();
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			if (text.getSpans(start, end, ClickableSpan.class).length > 0) {
				continue;
			}
			String url = matcher.group();
			String lower = url.toLowerCase(Locale.US);
			if (!lower.startsWith("http://") && !lower.startsWith("https://") && !lower.startsWith("rtsp://")) {
				url = "http://" + url;
			}
			LinkSpec link = new LinkSpec();
			link.url = url;
			link.start = start;
			link.end = end;
			links.add(link);
		}
		return links;
	}
}
