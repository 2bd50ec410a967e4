/*
 * Serializes an AppHttpRequest to JSON and parses it back. It checks that the device id and token
 * appear under DId and Token, that DT is "2", that OSVer matches the getter, and that no serverIp
 * field is written for the address given to the constructor.
 */
package cn.com.talletia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.talletia.android.app.common.http.AppHttpRequest;
import cn.com.talletia.android.common.util.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class AppHttpRequestTest {

	@Test
	public void bodyCarriesTheDeviceFieldsAndTheDeviceId() {
		AppHttpRequest request = new AppHttpRequest(false, "127.0.0.1", "8080");
		request.setDId("device-1");
		request.setToken("token-1");
		// Parsing back into a JsonObject lets the test check field names and values without
		// depending on field order.
		JsonObject body = JsonParser.parseString(JsonUtil.toJson(request)).getAsJsonObject();

		assertEquals("device-1", body.get("DId").getAsString());
		assertEquals("token-1", body.get("Token").getAsString());
		assertEquals("2", body.get("DT").getAsString());
		assertEquals(request.getOSVer(), body.get("OSVer").getAsString());
		assertFalse(body.has("serverIp"));
	}
}
