package com.synoria;

import com.common.JniMethods;
import com.common.jnibean.AmazonKey;
import com.common.jnibean.TravelBookLinkBean;
import com.common.utils.tools.CommonTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The engine's answers from com.common.JniMethods that the app can't do without (the other natives
 * answer default values): part of the engine stand-in with ShadowMapEngine.
 */
@Implements(JniMethods.class)
public class ShadowJniMethods {

    /** The S3 key pair, set on the bean as the native does: plain placeholders, no credentials. */
    @Implementation
    protected static AmazonKey GetAmazonS3Key(boolean isTest) {
        AmazonKey key = new AmazonKey();
        ReflectionHelpers.setField(key, "accessKey", "local-access-key");
        ReflectionHelpers.setField(key, "secretKey", "local-secret-key");
        return key;
    }

    /**
     * The links of a travel book's string (its directory or top places) in the plain form
     * "id|name|htmlPos", links apart by ";" (a missing or non-number id is 0; name and position
     * may be left off); none for a null or empty string.
     */
    @Implementation
    protected static TravelBookLinkBean[] ParseTravelBookLinks(String travelBook, long areaId) {
        ArrayList<TravelBookLinkBean> links = new ArrayList<TravelBookLinkBean>();
        for (String link : travelBook == null ? new String[0] : travelBook.split(";")) {
            if (link.trim().isEmpty()) {
                continue;
            }
            String[] fields = link.split("\\|", 3);
            TravelBookLinkBean bean = new TravelBookLinkBean();
            try {
                bean.m_nItemId = Long.parseLong(fields[0].trim());
            } catch (NumberFormatException e) {
                bean.m_nItemId = 0;
            }
            bean.m_strName = fields.length > 1 ? fields[1].trim() : "";
            bean.m_strHTMLPos = fields.length > 2 ? fields[2].trim() : "";
            links.add(bean);
        }
        return links.toArray(new TravelBookLinkBean[0]);
    }

    /** Keys of a place's name, and of its address, in the names map (+ ZH, EN, FR for a language). */
    private static final String[] NAME_KEYS = {"name", "roadName2"};
    private static final String[] ADDRESS_KEYS = {"address", "adminName", "parentName"};

    /**
     * The display texts of an online result (CommonTools.getOnlineResult) from the names it is
     * handed: 0 title and 2 result line the name in the app's language, else the English one;
     * 1 the address likewise; 3 and 4 the name and address in the place's own language.
     */
    @Implementation
    protected static HashMap<Integer, String> FormatOnlineResultNames(HashMap<String, String> names, int level, int currentCountryId) {
        String language = CommonTools.getLanguageStr().toUpperCase(Locale.ROOT);
        String name = inLanguage(names, NAME_KEYS, language);
        HashMap<Integer, String> texts = new HashMap<Integer, String>();
        texts.put(0, name);
        texts.put(1, inLanguage(names, ADDRESS_KEYS, language));
        texts.put(2, name);
        texts.put(3, names.get("name") != null ? names.get("name") : name);
        texts.put(4, names.get("address"));
        return texts;
    }

    /** The first of these texts the map holds in the language, else in English. */
    private static String inLanguage(HashMap<String, String> names, String[] keys, String language) {
        for (String key : keys) {
            for (String text : new String[] {names.get(key + language), names.get(key + "EN")}) {
                if (text != null && !text.isEmpty() && !"null".equals(text)) {
                    return text;
                }
            }
        }
        return "";
    }
}
