/*
 * Replacement for the outside library ksoap2 (not served by any reachable registry): only the members
 * the SDK calls. Posts a SOAP 1.1 envelope over HttpURLConnection and reads the reply with the
 * platform's XmlPullParser (XmlPullParserFactory: kxml on Android and under Robolectric); returns the reply headers.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "ksoap2-replacement");
			connection.setRequestProperty("SOAPAction", quote(soapAction));
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					if (header.getKey() != null && header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			List<HeaderProperty> replyHeaders = new ArrayList<HeaderProperty>();
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				for (String value : field.getValue()) {
					replyHeaders.add(new HeaderProperty(field.getKey(), value));
				}
			}
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " without a body");
			}
			byte[] body = readAll(in);
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new ByteArrayInputStream(body), null);
				envelope.parse(parser);
			} catch (XmlPullParserException e) {
				if (status / 100 != 2) {
					throw new IOException("HTTP " + status, e);
				}
				throw e;
			}
			// Any non-2xx status throws a plain IOException here, 500 included. ksoap2 parses a
			// 500 reply normally and throws HttpResponseException, which keeps the status code,
			// for other failing statuses.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			return replyHeaders;
		} finally {
			connection.disconnect();
		}
	}

	private static String quote(String soapAction) {
		if (soapAction == null) {
			return "\"\"";
		}
		return soapAction.startsWith("\"") ? soapAction : "\"" + soapAction + "\"";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
