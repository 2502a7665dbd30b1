/*
 * Turns text into SpannableStrings carrying expression images, and splits lists into fixed-size
 * pages. setImgBitmap() decodes each expression image once into a static cache indexed like
 * Expressions.Imgs and keeps scaled copies in three more caches chosen by scale. dealExpression()
 * scans the text one character at a time, looks each up in Expressions.ImgNames and spans any
 * match with its bitmap, while getExpressionString() and getText() wrap it for callers.
 * groupListByQuantity() pages the expression grids, and isEmojiCharacter() tests a single char.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewExpressionUtil {

	/**
	 * All four caches are static and live as long as the class, each slot filled on first request
	 * and not released here.
	 */
	public static Bitmap[] expressionBitmaps = new Bitmap[Expressions.Imgs.length];
	public static Bitmap[] expressionEdittextBitmaps = new Bitmap[Expressions.Imgs.length];
	public static Bitmap[] expressionChatBitmaps = new Bitmap[Expressions.Imgs.length];
	public static Bitmap[] expressionShowBitmaps = new Bitmap[Expressions.Imgs.length];
	/**
	 * scalle 1.0表情放在大表情窗口，0.5表情放在聊天窗口
	 * */
	public static Bitmap setImgBitmap(Context context, int resourceId, float scalle) {
		// resourceId is an index into Expressions.Imgs, matching the index of the name in
		// Expressions.ImgNames; the decoded original is cached in that slot.
		if(expressionBitmaps[resourceId] == null){
			Resources rs = context.getResources();
			int resdraw = Expressions.Imgs[resourceId];
			expressionBitmaps[resourceId] = BitmapFactory.decodeResource(rs,
					resdraw);
		}
		if(expressionBitmaps[resourceId] != null) {
			Matrix mat = new Matrix();
			// 0.5 maps to the chat cache and 1.0 to the show cache; any other scale shares the
			// edit-text cache, so the first such scale requested for an index is what every later
			// call gets, whatever scale it passes.
			if(scalle == 0.5) {
				if(expressionChatBitmaps[resourceId] == null) {
					mat.postScale(scalle, scalle);
					expressionChatBitmaps[resourceId] = Bitmap.createBitmap(expressionBitmaps[resourceId], 0, 0, 
							expressionBitmaps[resourceId].getWidth(), expressionBitmaps[resourceId].getHeight(), mat, true); 
				}
				return expressionChatBitmaps[resourceId];
			}
			else if(scalle == 1.0) {
				if(expressionShowBitmaps[resourceId] == null) {
					mat.postScale(scalle, scalle);
					expressionShowBitmaps[resourceId] = Bitmap.createBitmap(expressionBitmaps[resourceId], 0, 0, 
							expressionBitmaps[resourceId].getWidth(), expressionBitmaps[resourceId].getHeight(), mat, true); 
				}
				return expressionShowBitmaps[resourceId];
			}
			else {
				if(expressionEdittextBitmaps[resourceId] == null) {
					mat.postScale(scalle, scalle);
					expressionEdittextBitmaps[resourceId] = Bitmap.createBitmap(expressionBitmaps[resourceId], 0, 0, 
							expressionBitmaps[resourceId].getWidth(), expressionBitmaps[resourceId].getHeight(), mat, true); 
				}
				return expressionEdittextBitmaps[resourceId];
			}
		}else {
			// Null when the resource cannot be decoded, which leaves that character as plain text.
			return null;
		}
	}
	public static void dealExpression(Context context, SpannableString spannableString, float scalle)
			throws Exception {

		// The character class matches one character outside the listed set, so each match is a
		// single char and only single-character names in ImgNames can get an image.
		String zhengze = "[^(\u2E80-\u9FFF)]";
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		Matcher matcher = sinaPatten.matcher(spannableString);

		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < 0)
				continue;
			Bitmap bitmap = null;
			// A linear scan for each match; the first equal name wins.
			for (int i = 0; i < Expressions.ImgNames.length; i++) {
				if (0 == Expressions.ImgNames[i].compareTo(key) && i < Expressions.ImgNames.length) {
					bitmap = setImgBitmap(context, i, scalle);
					break;
				}
			}
			if (bitmap != null) {
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				// The span covers exactly the matched text, so the character stays in the string
				// and the image is drawn in its place.
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public static SpannableString getExpressionString(Context context,
			String str, float scalle) {
		SpannableString spannableString = new SpannableString(str);
		try {
			dealExpression(context, spannableString, scalle);
		} catch (Exception e) {
			// On failure the string is returned with whatever spans were set before the exception.
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

	/**
	 * Adds a second catch around getExpressionString(); null is returned only if that call throws.
	 */
	public static SpannableString getText(Context context, String content, float scalle) {
		SpannableString spannableString = null;
		try {
			spannableString = getExpressionString(context, content, scalle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}
	
	/**
	 * The text with its expressions drawn at the chat text size (scale 0.5).
	 */
	public static SpannableString getText(Context context, String content) {
		return getText(context, content, 0.5f);
	}

    /**
     * Returns the same list when it is null or empty; otherwise each group is a new ArrayList
     * copy, so changing a group leaves the source untouched. For 30 items with quantity 12 the
     * groups hold 12, 12 and 6.
     */
    public static List groupListByQuantity(List list, int quantity) {
        if (list == null || list.size() == 0) {
            return list;
        }
 
        if (quantity <= 0) {
            new IllegalArgumentException("Wrong quantity.");
        }
 
        List groupList = new ArrayList();
 
        for (int i = 0; i < list.size();) {
            int count = i + quantity;
            if (count > list.size()) {
                count = list.size();
            }
            List list1 = list.subList(i,  count);
            groupList.add(new ArrayList(list1));
            i = i + quantity;
        }
        return groupList;
    }
    /**
     * 判断是否是Emoji
     * @param codePoint 比较的单个字符
     */
    public static boolean isEmojiCharacter(char codePoint) {  
         // True for NUL, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD;
         // surrogate halves, other control characters, 0xFFFE and 0xFFFF give false.
         return (codePoint == 0x0) || (codePoint == 0x9) ||  (codePoint == 0xA) ||  
         (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||  
         ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)  
       && (codePoint <= 0x10FFFF));  
  }
}
