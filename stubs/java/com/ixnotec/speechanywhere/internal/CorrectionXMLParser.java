// Stand-in for the speech SDK's CorrectionXMLParser: reads the core's correction XML into the items of the correction
// list. Each element with an "id" attribute is an item: its "type" (alternative or command), "enabled" (true unless
// "false"), "text", and the texts of its "writtenForm" child elements.
package com.ixnotec.speechanywhere.internal;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class CorrectionXMLParser {

    public static class CorrectionItem {
        public String _id;
        public String _type = "";
        public boolean _enabled = true;
        public String _text = "";
        public List<String> _writtenForms = new ArrayList<String>();
    }

    /** Items in document order; what could be read before an XML error. */
    public List<CorrectionItem> parse(String xml) {
        List<CorrectionItem> items = new ArrayList<CorrectionItem>();
        if (xml == null) return items;
        CorrectionItem item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String id = parser.getAttributeValue(null, "id");
                if (id != null) {
                    item = new CorrectionItem();
                    item._id = id;
                    String type = parser.getAttributeValue(null, "type");
                    item._type = (type != null) ? type : "";
                    item._enabled = !"false".equalsIgnoreCase(parser.getAttributeValue(null, "enabled"));
                    String text = parser.getAttributeValue(null, "text");
                    item._text = (text != null) ? text : "";
                    items.add(item);
                } else if (item != null && "writtenForm".equalsIgnoreCase(parser.getName())) {
                    item._writtenForms.add(parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.e("CorrectionXMLParser", "correction XML not read: " + e);
        }
        return items;
    }
}
