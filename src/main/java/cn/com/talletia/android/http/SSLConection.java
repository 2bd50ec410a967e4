/*
 * Installs a TLS SSLContext, built with the default key managers, trust managers and random
 * source, as the process-wide default socket factory for HttpsURLConnections created afterwards.
 */
package cn.com.talletia.android.http;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Puts the platform's certificate and host name checks on HttpsURLConnection (the SOAP client),
 * through WebServiceManager.allowAllSSL().
 */
public class SSLConection {

	public static void allowAllSSL() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
}
