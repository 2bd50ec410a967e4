/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. A SOAP 1.1 envelope: what is sent (bodyOut) and what came back (bodyIn, headerIn).
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	public Object bodyOut;
	public Object bodyIn;
	/** The children of the reply's Header, each read like the body. */
	public Object[] headerIn;

	protected SoapEnvelope(int version) {
		// Only VER11 is accepted here; ksoap2 also builds SOAP 1.0 and 1.2 envelopes.
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported");
		}
		this.version = version;
	}

	/** The request document for bodyOut. */
	public abstract String toXml();

	/** Reads a reply document into bodyIn and headerIn; a Fault throws IOException. */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
