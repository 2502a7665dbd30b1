/*
 * Filters subway stations by matching typed text against part of each station name, and looks up
 * the color entries for line names. The filter is whitespace-normalised, converted through
 * CharacterParser and turned into a case-insensitive pattern. The pattern must start at a word
 * boundary and may skip letters and words in the candidate.
 */
package com.synoria.map.logics;

import android.text.TextUtils;

import com.synoria.map.bean.SubwayLineColorBean;
import com.synoria.map.bean.SubwayStationBean;
import com.synoria.utils.CharacterParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchSubwayLogic {
    
    /**
     * Returns null for a blank filter, and otherwise a new list of the matching stations in input
     * order.
     */
    public static List<SubwayStationBean> searchResult(List<SubwayStationBean> list, String filter) {
        if (!TextUtils.isEmpty(filter.trim())) {
            List<SubwayStationBean> filterList = new ArrayList<SubwayStationBean>();
            Pattern pattern = spellSearchPattern(filter);
            for (SubwayStationBean bean : list) {
                if (check(filter, bean, pattern)) {
                    filterList.add(bean);
                }
            }
            return filterList;
        }
        return null;
    }
    
    private static boolean check(String match, SubwayStationBean bean, Pattern pattern) {
        // Matching uses the second ';'-separated field of the station name, with its spaces
        // collapsed.
        String nameSplit = bean.strName.split(";")[1];
        if (nameSplit == null) {
            return false;
        }
        return pattern.matcher(replaceMoreSpace2One(nameSplit.trim())).find();
    }
    
    /**
     * Builds a case-insensitive pattern that matches the pinyin of the input.
     */
    public static Pattern spellSearchPattern(String numberKey) {
        
        final String chineseDes = replaceMoreSpace2One(numberKey);
        if (chineseDes == null) {
            return null;
        }
        // find pinyin
        final String des = CharacterParser.getInstance().getSelling(chineseDes).trim();
        // Each space-separated word of the converted text becomes its own run of quoted letters.
        String[] desAr = des.split(" ");
        int arLen = desAr.length;

        StringBuffer sbInput = new StringBuffer();
        for (int i = 0; i < arLen; i++) {
            char[] cc = desAr[i].toCharArray();
            int len = cc.length;
            for (int j = 0; j < len; j++) {

                // Quoting each letter keeps regex symbols in the input literal.
                sbInput.append(Pattern.quote(String.valueOf(cc[j])));
                if (j < len - 1) {
                    sbInput.append("(\\S*\\s)*?");// 允许字母之间出现空格
                }

            }
            // Between words at least one whitespace must be crossed, so the next word's letters
            // start in a later word of the candidate.
            if (i < arLen - 1) {
                sbInput.append("(\\S*\\s){1,}?");
            } // 允许最后一个词 匹配不完整
        }
        // The alternation anchors the match at the start of the text or just after whitespace. If
        // the converted text is "bj", the pattern matches "bei jing" by skipping "ei " between b
        // and j.
        String keyStr = "\\s" + sbInput + "|^" + sbInput;
        
        return Pattern.compile(keyStr, Pattern.CASE_INSENSITIVE);
    }
    
    // merged multiple spaces into 1
    public static String replaceMoreSpace2One(String str) {
        // Null stays null and blank input becomes an empty string. Otherwise "a  \t b " becomes "a
        // b".
        if (str == null) {
            return str;
        }
        String trimStr = str.trim();
        if (trimStr.length() == 0) {
            return trimStr;
        }
        return Pattern.compile("\\s+", Pattern.CASE_INSENSITIVE).matcher(trimStr).replaceAll(" ");
    }
    
    /**
     * Keeps the part before the first ';' of each "||"-separated entry, so "1;x||2;y" gives ["1",
     * "2"].
     */
    public static String[] splitLine(String multiLine) {
        if (multiLine.contains("||")) {
            String[] split2 = multiLine.split("\\|\\|");
            String[] returns = new String[split2.length];
            for (int i = 0; i < split2.length; i++) {
                returns[i] = split2[i].split(";")[0];
            }

            return returns;
        } else {
            return new String[] { multiLine.split(";")[0] };
        }
    }
    
	/**
	 * 传过来一个解析好的线路名称数组，找出每个线路名称对应的颜色
	 */
	public static List<SubwayLineColorBean> getColors(SubwayLineColorBean[] colors, String[] lines) {
		List<SubwayLineColorBean> linesList = new ArrayList<SubwayLineColorBean>();
		// Output follows the order of lines. A name with no color is skipped, and a name matched
		// by several colors adds each of them.
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			for (int j = 0; j < colors.length; j++) {
				SubwayLineColorBean bean = colors[j];
				if (bean.strLineName.equals(line)) {
					linesList.add(bean);
				}
			}
		}
		return linesList;
	}

    
}
