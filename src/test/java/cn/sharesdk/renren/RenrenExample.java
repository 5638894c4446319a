package cn.sharesdk.renren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import com.renren.stub.RenrenServer;
import com.renren.stub.ShadowRenrenClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The start: does the host's part under Robolectric, then runs the job that the system property
 * example names, "<how to authorize> <call> <arguments>" (see the README). Not among the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RenrenExample {
	@Test
	public void run() throws Throwable {
		// With no property set, it signs in on the web and asks for user 101's profile.
		String[] words = System.getProperty("example", "web user 101").trim().split("\\s+");
		LinkedHashMap<Long, String> users = new LinkedHashMap<Long, String>();
		users.put(101L, "Ann");
		users.put(102L, "Bo");
		users.put(103L, "Cy");
		RenrenServer server = new RenrenServer(users);
		System.setProperty("renren.server", server.address());
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			RenrenApi api = RenrenApi.getInstance(new Platform(activity, 7));
			if (!words[0].equals("nokeys")) {
				api.setKeys("example-key", "example-secret");
			}
			if (words[0].equals("sso")) {
				ShadowRenrenClient.install(activity, 102, false);
			}
			// A one-element array, so the anonymous listener can hand the bundle back.
			final Bundle[] token = new Bundle[1];
			api.authorize(new AuthorizeListener() {
				public void onComplete(Bundle values) {
					System.out.println("onComplete: " + values);
					token[0] = values;
				}

				public void onError(Throwable t) {
					System.out.println("onError: " + t);
				}

				public void onCancel() {
					System.out.println("onCancel");
				}
			}, words[0].equals("web") || words[0].equals("nokeys"));
			shadowOf(Looper.getMainLooper()).idle();
			if (token[0] == null || words.length < 2) {
				return;
			}
			String accessToken = token[0].getString("access_token");
			api.setAccessToken(accessToken);
			System.out.println("answer: " + call(api, accessToken, words[1], Arrays.copyOfRange(words, 2, words.length)));
		} finally {
			server.stop();
		}
	}

	/**
	 * Word layouts: friends takes <userId> <pageSize> <pageNumber>. Feed takes four words and an
	 * optional fifth, which publishFeed gets as its third argument. Photo and share take the path
	 * or URL first and the remaining words as text. Request takes <method> <url> name=value...,
	 * where a value starting with '@' names a file to upload.
	 */
	private static Object call(RenrenApi api, String accessToken, String call, String[] args) throws Throwable {
		String rest = String.join(" ", args);
		switch (call) {
			case "user":
				return api.getUserInfo(args[0]);
			case "friends":
				return api.getFriendList(Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[0]);
			case "feed":
				return api.publishFeed(args[0], args[1], args.length > 4 ? args[4] : null, args[2], args[3]);
			case "status":
				return api.publishStatus(rest);
			case "photo":
				// Cutting the first word's length off the joined text leaves the rest, e.g. "photo
				// /tmp/a.png My cat" uploads /tmp/a.png described as "My cat".
				return api.uploadPhoto(rest.substring(args[0].length()).trim(), args[0]);
			case "share":
				return api.shareUrl(rest.substring(args[0].length()).trim(), args[0]);
			case "sessionkey":
				return api.getSessionKey(accessToken);
			case "request":
				HashMap<String, Object> params = new HashMap<String, Object>();
				HashMap<String, String> files = new HashMap<String, String>();
				for (int i = 2; i < args.length; i++) {
					String[] pair = args[i].split("=", 2);
					if (pair[1].startsWith("@")) {
						files.put(pair[0], pair[1].substring(1));
					} else {
						params.put(pair[0], pair[1]);
					}
				}
				return api.request(args[1], args[0], params, files);
			default:
				return "no call " + call;
		}
	}
}
