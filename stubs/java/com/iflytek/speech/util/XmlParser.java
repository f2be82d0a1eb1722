// Stand-in for XmlParser of the iFlytek speech sample code (com.iflytek.speech.util.XmlParser): xml result to text.
package com.iflytek.speech.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

public class XmlParser {
    /** The recognized words of an xml result: the text of its "rawtext" element, or all text when there is none. */
    public static String parseNluResult(String xml) {
        StringBuilder all = new StringBuilder();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (ev == XmlPullParser.TEXT) {
                    String text = parser.getText().trim();
                    if ("rawtext".equals(tag)) {
                        return text;
                    }
                    all.append(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all.toString();
    }
}
