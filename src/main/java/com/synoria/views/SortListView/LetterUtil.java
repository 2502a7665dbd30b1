/*
 * Derives an uppercase index letter from the first character of a name, using pinyin4j for
 * characters that are not Latin letters. It also maps each such letter to the first list position
 * where it appears. getHeaderLetter feeds createLetterMap, and the remaining predicates classify
 * single characters by code ranges or the CJK block.
 */
package com.synoria.views.SortListView;

import android.text.TextUtils;

import com.synoria.bean.SubwayStationItemBean;
import com.synoria.map.bean.SubwayBean;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LetterUtil {
    public static String[] getFirstPinyin(char c) {
        return PinyinHelper.toHanyuPinyinStringArray(c);
    }

    /**
     * Each element must be a SubwayStationItemBean, since it is cast to read strName. For names
     * starting A, A, B the result is {A=0, B=2}, and null or empty input gives null.
     */
    public static HashMap<Character, Integer> createLetterMap(List<SubwayBean> cityCityModels) {
        if (cityCityModels == null || cityCityModels.size() <= 0) {
            return null;
        }
        HashMap<Character, Integer> letters = new HashMap<Character, Integer>();
        int position = 0;
        for (int i = 0; i < cityCityModels.size(); i++) {
            SubwayBean cityCityModel = cityCityModels.get(i);
            char sortStr = getHeaderLetter(((SubwayStationItemBean) cityCityModel).strName);

            // Only the first position per letter is kept, so in a list sorted by letter each entry
            // marks where that section starts.
            if (!letters.containsKey(sortStr)) {
                letters.put(sortStr, position);
            }
            position++;
        }
        return letters;
    }

    public static char getHeaderLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return ' ';
        }
        char c = 0;
        c = str.charAt(0);

        // isLetter remaps 0xc9 and 0xce only on its own parameter copy, so the same two codes are
        // replaced here again.
        if (isLetter(c)) {
            if (c == 201)
                c = 'E';
            if (c == 206)
                c = 'I';
        } else {
            // The first character of the first pinyin reading is used, and a character with no
            // reading yields a blank header.
            String[] arr = getFirstPinyin(c);
            if (arr != null && arr.length > 0) {
                c = arr[0].charAt(0);
            } else {
                return ' ';
            }
        }

        // Any code at or above 97 drops by 32, so a pinyin result such as 'z' becomes 'Z'.
        if (c >= 97)  //小写转换大写
        c -= 32;

        return c;

    }

    public static boolean isSpecialLetter(char c) {
        if (c <= '9' && c >= '0')
            return true;

        if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) {
            return false;
        }
        if (c >= 0x80 && c <= 0x90) {
            return false;
        }
        if (c >= 0x93 && c <= 0x9a) {
            return false;
        }
        if (c >= 0xa0 && c <= 0xa7) {
            return false;
        }

        String tempStr;
        tempStr = Character.toString(c);
        if (tempStr.matches("[\\u4E00-\\u9FA5]+")) {
            return false;
        }


        // Reached only for characters outside every range checked above, since digits have already
        // returned true.
        return !Character.isLetter(c);

    }

    public static boolean isChinese(char c) {

        String tempStr;

        tempStr = Character.toString(c);
        if (tempStr.matches("[\\u4E00-\\u9FA5]+")) {
            return true;
        }

        return false;
    }

    public static boolean bLetter(char s) {
        if ((s <= 'z' && s >= 'a') || (s <= 'Z' && s >= 'A'))
            return true;
        if (s >= 0x80 && s <= 0x90)
            return true;

        if (s >= 0x93 && s <= 0x9a)
            return true;

        if (s >= 0xa0 && s <= 0xa7)
            return true;

        return false;
    }

    public static boolean isLetter(char c) {
        if (c == 0xc9)
            c = 'E';
        if (c == 0xce)
            c = 'I';
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
            return true;

        return false;
    }
}
