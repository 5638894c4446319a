package cn.sharesdk.renren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.renren.stub.RenrenServer;
import com.renren.stub.ShadowRenrenClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class RenrenApiTest {
	private RenrenServer server;
	private Activity activity;
	private RenrenApi api;
	private Bundle values;
	private final List<Throwable> errors = new ArrayList<Throwable>();
	private final AuthorizeListener listener = new AuthorizeListener() {
		public void onComplete(Bundle values) {
			RenrenApiTest.this.values = values;
		}

		public void onError(Throwable t) {
			errors.add(t);
		}

		public void onCancel() {
		}
	};

	@Before
	public void setUp() throws Exception {
		LinkedHashMap<Long, String> users = new LinkedHashMap<Long, String>();
		users.put(101L, "Ann");
		users.put(102L, "Bo");
		users.put(103L, "Cy");
		server = new RenrenServer(users);
		System.setProperty("renren.server", server.address());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		api = RenrenApi.getInstance(new Platform(activity, 7));
		// Keys, scopes and token are set on every run, so no test's values carry into the next.
		api.setKeys("key", "secret");
		api.setScopes(null);
		api.setAccessToken("abc-101");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void authorize(boolean web) {
		api.authorize(listener, web);
		// Runs what is queued on the main looper, such as the shadow client's posted callback, so
		// the listener has answered before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object response(HashMap<String, Object> answer, String key) {
		return ((HashMap<String, Object>) answer.get("response")).get(key);
	}

	@Test
	public void authorizeUrlJoinsScopes() {
		// With scopes set to null, the URL ends with fifteen default scopes joined by commas.
		assertTrue(api.getAuthorizeUrl().endsWith("&scope=read_user_blog,read_user_photo,read_user_status,"
				+ "read_user_album,read_user_comment,read_user_share,read_user_feed,publish_blog,publish_share,"
				+ "send_notification,photo_upload,status_update,create_album,publish_comment,publish_feed"));
		api.setScopes(new String[] {"photo_upload", "status_update"});
		assertEquals("https://graph.renren.com/oauth/v2/wap/authorize?client_id=key&redirect_uri="
				+ "http://graph.renren.com/oauth/login_success.html&response_type=token&display=touch"
				+ "&scope=photo_upload,status_update", api.getAuthorizeUrl());
	}

	@Test
	public void webAuthorizationGivesTheFirstUsersToken() {
		api.setScopes(new String[] {"status_update", "publish_feed"});
		authorize(true);
		// The server's redirect carries a token for the first user it holds, 101, whatever access
		// token is set.
		assertTrue(values.getString("access_token").matches("[0-9a-f]+-101"));
		assertEquals("status_update,publish_feed", values.getString("scope"));
	}

	@Test
	public void ssoAuthorizationGivesTheClientUsersToken() {
		ShadowRenrenClient.install(activity, 102, false);
		api.setScopes(new String[] {"status_update", "publish_feed"});
		authorize(false);
		// The token comes from the shadow client signed in as 102, and the scope is the
		// space-joined one the client was given.
		assertTrue(values.getString("access_token").endsWith("-102"));
		assertEquals("102", values.getString("user_id"));
		assertEquals("status_update publish_feed", values.getString("scope"));
		assertEquals("hmac-sha-1", values.getString("mac_algorithm"));
	}

	@Test
	public void bothClientsOnASmallScreenTakeThePhoneAccount() {
		ShadowRenrenClient.install(activity, 102, false);
		ShadowRenrenClient.install(activity, 102, true);
		authorize(false);
		// Only the phone client's account type gets an account, and just one.
		assertEquals(1, AccountManager.get(activity).getAccountsByType("com.renren.renren_account_manager").length);
		assertEquals("102", values.getString("user_id"));
	}

	@Test
	public void ssoWithoutClientFallsBackToWeb() {
		// No client is installed, so SSO gives way to the web page and its token for user 101.
		authorize(false);
		assertTrue(values.getString("access_token").endsWith("-101"));
	}

	@Test
	public void missingKeyAndErrorRedirectReachOnError() {
		// A null key fails before any request. An empty key reaches the server, and the web client
		// turns its invalid_client redirect into "error: description".
		api.setKeys(null, "secret");
		authorize(true);
		assertEquals("apiKey is null", errors.get(0).getMessage());
		assertNull(values);
		api.setKeys("", "secret");
		authorize(true);
		assertTrue(errors.get(1).getMessage().startsWith("invalid_client: "));
		assertNull(values);
		assertEquals(2, errors.size());
	}

	@Test
	public void userAndFriends() throws Throwable {
		assertEquals("Bo", response(api.getUserInfo("102"), "name"));
		// Page size 1, page number 2: user 101's friends are 102 and 103, the first is skipped, so
		// only 103 comes back.
		List<HashMap<String, Object>> friends = (List<HashMap<String, Object>>) api.getFriendList(1, 2, "101").get("response");
		assertEquals(1, friends.size());
		assertEquals(103, friends.get(0).get("id"));
		// The server answers 404 for a user id that is not a number, and getFriendList gives null.
		assertNull(api.getFriendList(1, 1, "abc"));
	}

	@Test
	public void publishing() throws Throwable {
		assertEquals("Hello", response(api.publishStatus("Hello"), "content"));
		HashMap<String, Object> feed = api.publishFeed("msg", "A title", null, "sum", "http://a.b/c");
		assertEquals("A title", response(feed, "title"));
		// The server echoes every field it gets, so a null image must leave imageUrl out of the
		// request.
		assertFalse(((HashMap<String, Object>) feed.get("response")).containsKey("imageUrl"));
		assertEquals("http://a.b/c", response(api.shareUrl("look", "http://a.b/c"), "url"));
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});
		HashMap<String, Object> upload = api.uploadPhoto("Me", photo.getPath());
		assertEquals(5, response(upload, "size"));
		assertEquals("Me", response(upload, "description"));
	}

	@Test
	public void sessionKeyNamesTheTokensUser() throws Exception {
		assertEquals(101, new JSONObject(api.getSessionKey("xyz-101")).getJSONObject("user").getInt("id"));
	}

	@Test
	public void requestByMethod() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", 103);
		// "get" in lower case and "POST" are both accepted; "PUT" gives null.
		assertEquals("Cy", response(api.request("https://api.renren.com/v2/user/get", "get", params, null), "name"));
		params.put("content", "Hi");
		assertEquals("Hi", response(api.request("https://api.renren.com/v2/status/put", "POST", params, null), "content"));
		assertNull(api.request("https://api.renren.com/v2/user/get", "PUT", params, null));
	}
}
