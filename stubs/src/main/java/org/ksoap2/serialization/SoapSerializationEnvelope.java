// Stand-in for ksoap2, which no registry serves: writes the call as SOAP 1.1 XML and reads the
// reply's first result, or its fault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** With dotNet the call's parameters are written in the call's namespace, as .asmx expects. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply, or null when the reply has none. */
    public Object getResponse() throws SoapFault {
        // Only the first property comes back, whereas ksoap2 returns a Vector of all of them when
        // the reply has more than one.
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject reply = (SoapObject) bodyIn;
        return reply == null || reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
    }

    public String write() {
        // The version field is never read, so the envelope is always written as SOAP 1.1, whereas
        // ksoap2 switches to the SOAP 1.2 namespaces for a 1.2 version.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String ns = bodyOut.getNamespace();
        xml.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String name = bodyOut.names.get(i);
            Object value = bodyOut.values.get(i);
            xml.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>');
            xml.append(value == null ? "" : escape(value.toString()));
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(bodyOut.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads the Body of a reply: its first element becomes bodyIn, or a Fault becomes a SoapFault. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
                continue;
            }
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("Fault".equals(parser.getName())) {
                    bodyIn = readFault(parser);
                } else if (bodyIn == null) {
                    bodyIn = readObject(parser);
                } else {
                    skip(parser);
                }
            }
            return;
        }
    }

    private static SoapObject readObject(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // nextText accepts only text at this point, so a nested element in a result makes the
            // parser throw, whereas ksoap2 reads nested elements into SoapObjects of their own.
            object.addProperty(name, new SoapPrimitive(parser.nextText()));
        }
        return object;
    }

    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String code = "", text = "";
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("faultcode".equals(parser.getName())) {
                code = parser.nextText();
            } else if ("faultstring".equals(parser.getName())) {
                text = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new SoapFault(code, text);
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
