/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. Writes a SoapObject as a SOAP 1.1 request (dotNet: children in the method's namespace,
 * else an n0-prefixed method with unqualified, xsi-typed children) and reads the reply: the first
 * element of Body becomes bodyIn, a Fault throws IOException.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header /><v:Body>");
		SoapObject method = (SoapObject) bodyOut;
		if (dotNet) {
			xml.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
			writeProperties(xml, method);
			xml.append("</").append(method.getName()).append('>');
		} else {
			xml.append("<n0:").append(method.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
					.append(escape(method.getNamespace())).append("\">");
			writeProperties(xml, method);
			xml.append("</n0:").append(method.getName()).append('>');
		}
		return xml.append("</v:Body></v:Envelope>").toString();
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		for (PropertyInfo property : object.properties()) {
			Object value = property.getValue();
			xml.append('<').append(property.getName());
			if (property.getNamespace() != null) {
				xml.append(" xmlns=\"").append(escape(property.getNamespace())).append('"');
			}
			if (value == null) {
				xml.append(" i:nil=\"true\" />");
				continue;
			}
			String xsdType = dotNet ? null : xsdType(property.getType() instanceof Class ? (Class<?>) property.getType() : value.getClass());
			if (xsdType != null) {
				xml.append(" i:type=\"d:").append(xsdType).append('"');
			}
			xml.append('>');
			if (value instanceof SoapObject) {
				writeProperties(xml, (SoapObject) value);
			} else {
				xml.append(escape(value.toString()));
			}
			xml.append("</").append(property.getName()).append('>');
		}
	}

	private static String xsdType(Class<?> type) {
		if (type == String.class) {
			return "string";
		} else if (type == Integer.class || type == int.class) {
			return "int";
		} else if (type == Long.class || type == long.class) {
			return "long";
		} else if (type == Boolean.class || type == boolean.class) {
			return "boolean";
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A Fault as the first element of Body throws IOException here. ksoap2 instead stores a
	 * SoapFault in bodyIn, and the fault is thrown only when the caller asks for the response.
	 */
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
			List<Object> headers = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				headers.add(readElement(parser));
			}
			headerIn = headers.toArray();
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			throw new IOException("empty SOAP Body");
		}
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		SoapObject first = readElement(parser);
		if (fault) {
			StringBuilder message = new StringBuilder("SOAP Fault:");
			for (PropertyInfo property : first.properties()) {
				message.append(' ').append(property.getName()).append('=').append(property.getValue());
			}
			throw new IOException(message.toString());
		}
		bodyIn = first;
	}

	/** Reads the element at the parser's START_TAG as a SoapObject of its child elements. */
	private static SoapObject readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		readValue(parser, object);
		return object;
	}

	/** Reads up to the matching END_TAG: children go into object; returns object when there were any, else the text. */
	private static Object readValue(XmlPullParser parser, SoapObject object) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				hasChildren = true;
				String namespace = parser.getNamespace();
				String name = parser.getName();
				SoapObject child = new SoapObject(namespace, name);
				addProperty(object, namespace, name, readValue(parser, child));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				// A leaf element's value is a plain String here, where ksoap2 gives a
				// SoapPrimitive, so code that casts reply values to SoapPrimitive does not carry
				// over.
				return hasChildren ? object : text.toString();
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of the SOAP reply");
			}
		}
	}

	private static void addProperty(SoapObject object, String namespace, String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.setNamespace(namespace);
		property.setName(name);
		property.setValue(value);
		object.addProperty(property);
	}
}
