package com.renren.stub;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the installed Renren client: the account authenticator that it registers for its
 * two account types, as a Robolectric shadow of AccountManager. install() puts a client in, signed
 * in as a user of the Renren stand-in server.
 */
@Implements(AccountManager.class)
public class ShadowRenrenClient extends ShadowAccountManager {
	private static final String PHONE = "com.renren.renren_account_manager";
	private static final String PAD = "com.renren.renren_account_manager_for_hd";
	private static long userId;

	/** Installs the phone client (or with pad, the pad client) for activity, signed in as userId. */
	public static void install(Activity activity, long userId, boolean pad) {
		ShadowRenrenClient.userId = userId;
		PackageInfo info = new PackageInfo();
		info.packageName = pad ? "com.renren.mobile.apad" : "com.renren.mobile.android";
		info.versionCode = pad ? 3000000 : 5090300;
		info.versionName = "v5.9.3";
		shadowOf(activity.getPackageManager()).installPackage(info);
		shadowOf(AccountManager.get(activity)).addAuthenticator(pad ? PAD : PHONE);
	}

	/**
	 * With no token type, the client signs its user in and answers the new account. With the
	 * client info JSON as token type and the account in the options, it answers the token JSON.
	 */
	@Implementation
	protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		if (!accountType.equals(PHONE) && !accountType.equals(PAD)) {
			return super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
		}
		Result result = new Result();
		try {
			boolean registered = false;
			for (AuthenticatorDescription authenticator : getAuthenticatorTypes()) {
				registered |= authenticator.type.equals(accountType);
			}
			if (!registered) {
				throw new AuthenticatorException("no authenticator for " + accountType);
			}
			result.bundle = new Bundle();
			if (authTokenType == null) {
				Account account = new Account(String.valueOf(userId), accountType);
				addAccount(account);
				result.bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			} else {
				Account account = options.getParcelable("key_for_fix_4_0_bug_account");
				JSONObject token = new JSONObject().put("access_token", RenrenServer.token(Long.parseLong(account.name)))
						.put("expires", 2592000).put("mac_key", Long.toHexString(System.nanoTime()))
						.put("mac_algorithm", "hmac-sha-1").put("scope", new JSONObject(authTokenType).optString("scope"));
				result.bundle.putString(AccountManager.KEY_AUTHTOKEN, token.toString());
			}
		} catch (Exception e) {
			result.error = e;
		}
		handler.post(() -> callback.run(result));
		return result;
	}

	/** A finished answer of the authenticator. */
	private static class Result implements AccountManagerFuture<Bundle> {
		Bundle bundle;
		Exception error;

		public boolean cancel(boolean mayInterrupt) {
			return false;
		}

		public boolean isCancelled() {
			return false;
		}

		public boolean isDone() {
			return true;
		}

		public Bundle getResult() throws AuthenticatorException {
			if (error != null) {
				throw new AuthenticatorException(error);
			}
			return bundle;
		}

		public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
			return getResult();
		}
	}
}
