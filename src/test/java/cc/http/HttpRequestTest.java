/*
 * Checks that HttpRequest.request accepts a null parameter map for both GET and POST against the
 * test server provided by AppTest.
 */
package cc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.AppTest;

public class HttpRequestTest extends AppTest {

	/** 参数表为 null 时 GET 和 POST 都照常发出, 不带参数 */
	@Test
	public void aNullParameterMapIsSentWithoutParameters() throws Exception {
		String get = HttpRequest.request(server.url() + "/mall/list", false, null);
		// The GET response must carry code 200.
		assertEquals(200, new JSONObject(get).getInt("code"));
		String post = HttpRequest.request(server.url() + "/msg/readAll", true, null);
		// For POST only the presence of a code field is checked, not its value.
		assertTrue(new JSONObject(post).has("code"));
	}
}
