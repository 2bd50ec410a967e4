/*
 * Stand-in server (not part of the SDK): one SOAP 1.1 call as received (method, namespace, the
 * parameters' texts), read with the JDK's DOM parser, and the XML of its reply or of a Fault.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SoapCall {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	final String namespace;
	final String method;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	private SoapCall(String namespace, String method) {
		this.namespace = namespace;
		this.method = method;
	}

	/** Throws when the body is not a SOAP 1.1 call or the SOAPAction names another method. */
	static SoapCall read(byte[] body, String soapAction) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		if (!ENV.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
			throw new IllegalArgumentException("not a SOAP 1.1 Envelope");
		}
		Element soapBody = null;
		for (Element child = firstElement(envelope.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
			if (ENV.equals(child.getNamespaceURI()) && "Body".equals(child.getLocalName())) {
				soapBody = child;
			}
		}
		Element callElement = soapBody == null ? null : firstElement(soapBody.getFirstChild());
		if (callElement == null) {
			throw new IllegalArgumentException("no call in the SOAP Body");
		}
		SoapCall call = new SoapCall(callElement.getNamespaceURI(), callElement.getLocalName());
		String action = soapAction == null ? "" : soapAction.replace("\"", "").trim();
		if (!action.isEmpty() && !action.endsWith(call.method)) {
			throw new IllegalArgumentException("SOAPAction " + action + " does not name method " + call.method);
		}
		for (Element param = firstElement(callElement.getFirstChild()); param != null; param = firstElement(param.getNextSibling())) {
			if (!"true".equals(param.getAttributeNS(XSI, "nil"))) {
				call.params.put(param.getLocalName(), param.getTextContent());
			}
		}
		return call;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	/** {method}Response/{method}Result holding result, in the call's namespace. */
	byte[] response(String result) {
		String xmlns = namespace == null ? "" : " xmlns=\"" + escape(namespace) + "\"";
		return envelope("<" + method + "Response" + xmlns + "><" + method + "Result>" + escape(result) + "</" + method
				+ "Result></" + method + "Response>");
	}

	static byte[] fault(String code, String message) {
		return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(String.valueOf(message))
				+ "</faultstring></soap:Fault>");
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
