/*
 * Exercises WebServiceManager against a local SOAP endpoint. EchoRequest sends two properties, the
 * endpoint returns them in EchoResponse's Echo map, and Recorder logs which handler callbacks ran.
 * The request helper starts a call and waits until onFinish sets finished, so each assertion sees
 * the handler's final state. A third test checks that after allowAllSSL the default hostname
 * verifier still rejects a session whose peer sent no certificate.
 */
package cn.com.talletia.android.http;

import static cn.com.talletia.android.testutil.StandIn.server;
import static cn.com.talletia.android.testutil.StandIn.url;
import static cn.com.talletia.android.testutil.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.com.talletia.android.http.handler.BaseAsyncWebServiceResponseHandler;
import cn.com.talletia.android.http.model.BaseWebServiceRequest;
import cn.com.talletia.android.http.model.BaseWebServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {

	static class EchoRequest extends BaseWebServiceRequest {
		EchoRequest(String url, String method) {
			super(url, method);
		}

		@Override
		public PropertyInfo[] genPropertyInfo() {
			// These two properties are what the success assertion expects back: userId u1 and
			// count 2 come back as the Echo map {userId=u1, count=2}.
			return new PropertyInfo[] { property("userId", "u1"), property("count", 2) };
		}

		private static PropertyInfo property(String name, Object value) {
			PropertyInfo info = new PropertyInfo();
			info.setName(name);
			info.setValue(value);
			// The type comes from the value's runtime class, so 2 is declared as an Integer; a
			// null value would throw here.
			info.setType(value.getClass());
			return info;
		}
	}

	public static class EchoResponse extends BaseWebServiceResponse {
		/**
		 * RC and RM back the result code and description getters, and Echo holds the returned map
		 * that onSuccessTrans prints.
		 */
		String RC;
		String RM;
		Map<String, String> Echo;

		@Override
		public String getResultCode() {
			return RC;
		}

		@Override
		public String getResultDesc() {
			return RM;
		}
	}

	static class Recorder extends BaseAsyncWebServiceResponseHandler<EchoResponse> {
		/**
		 * Callbacks may run on a thread other than the test's, hence the synchronized list and the
		 * volatile flag, which make earlier writes visible once the test sees finished set.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		volatile boolean finished;

		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onSuccessTrans(EchoResponse r) {
			calls.add("success " + r.Echo);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			calls.add("failure");
		}

		@Override
		public void onFinish() {
			finished = true;
		}
	}

	private Recorder request(BaseWebServiceRequest req) throws Exception {
		Recorder handler = new Recorder();
		WebServiceManager.request(RuntimeEnvironment.getApplication(), req, handler);
		// Without this wait the assertions would race the asynchronous call; the tests rely on
		// onFinish running after the other callbacks, so calls is complete once finished is true.
		waitFor(() -> handler.finished);
		return handler;
	}

	@Test
	public void requestReachesTheSoapEndpointAndTheHandlerGetsItsAnswer() throws Exception {
		Recorder handler = request(new EchoRequest(url("/Service.asmx"), "Echo"));

		assertEquals("[start, success {userId=u1, count=2}]", handler.calls.toString());
		// The SOAPAction header is the service namespace followed by the method name, Echo.
		assertEquals("http://tempuri.org/Echo", server().lastRequest("/Service.asmx").get("SOAPAction").getAsString());
	}

	@Test
	public void aRequestWithoutAMethodSendsNothing() throws Exception {
		// A null method must stop the call before any traffic: only onStart is recorded and the
		// server has nothing for /Other.asmx, yet onFinish must still run or request() would keep
		// waiting.
		Recorder handler = request(new EchoRequest(url("/Other.asmx"), null));

		assertEquals("[start]", handler.calls.toString());
		assertNull(server().lastRequest("/Other.asmx"));
	}

	@Test
	public void allowAllSSLKeepsTheHostNameCheck() throws Exception {
		WebServiceManager.allowAllSSL();

		// a session whose peer sent no certificate
		SSLSession session = SSLContext.getDefault().createSSLEngine().getSession();
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("127.0.0.1", session));
	}
}
