package com.synoria.worldlist.cityinfo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city list file: every "city" element is one CityListInfo, its values given as child
 * elements or attributes named cityid, title, description, packagename, image, imageurl and
 * fileinitsize (names compared without case). The file's version, the "version" attribute of its
 * root element or a "version" element, is given to every CityListInfo.
 */
public class CityListParser {

    public static List<CityListInfo> getCityListInfo(InputStream inStream) throws XmlPullParserException, IOException {
        List<CityListInfo> list = new ArrayList<CityListInfo>();
        String version = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");
            CityListInfo current = null;
            String tag = null;
            int depth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    depth++;
                    if (depth == 1 && parser.getAttributeValue(null, "version") != null) {
                        version = parser.getAttributeValue(null, "version");
                    }
                    if ("city".equalsIgnoreCase(tag)) {
                        current = new CityListInfo();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            setValue(current, parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    String text = parser.getText() == null ? "" : parser.getText().trim();
                    if (current == null && "version".equalsIgnoreCase(tag) && text.length() > 0) {
                        version = text;
                    } else if (current != null && tag != null && text.length() > 0) {
                        setValue(current, tag, text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                    if ("city".equalsIgnoreCase(parser.getName()) && current != null) {
                        list.add(current);
                        current = null;
                    }
                    tag = null;
                }
            }
        } finally {
            inStream.close();
        }
        for (CityListInfo info : list) {
            info.setXmlVersion(version);
        }
        return list;
    }

    private static void setValue(CityListInfo info, String name, String value) {
        String key = name.toLowerCase();
        if ("cityid".equals(key)) {
            info.setCityid(toInt(value));
        } else if ("title".equals(key)) {
            info.setTitle(value);
        } else if ("description".equals(key)) {
            info.setDescription(value);
        } else if ("packagename".equals(key)) {
            info.setPackageName(value);
        } else if ("image".equals(key)) {
            info.setImage(value);
        } else if ("imageurl".equals(key)) {
            info.setImageUrl(value);
        } else if ("fileinitsize".equals(key)) {
            info.setFileInitSize(toInt(value));
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
