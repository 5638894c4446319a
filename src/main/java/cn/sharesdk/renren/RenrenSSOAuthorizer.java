/*
 * Obtains a Renren token through the Android AccountManager of an installed Renren phone or pad
 * client. a() picks an account type, adds an account first when none exists, and then calls
 * addAccount with a JSON description of this app, its client id and its scopes. The AccountManager
 * callback reports cancel, failure or the result to c_2 when it is non-null. saveToken first
 * rewrites the result bundle into access_token, expires, user_id, mac and scope entries.
 * setClientId and setScope must be called before a() for their values to be sent.
 */
package cn.sharesdk.renren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.authorize.SSOAuthorizeActivity;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

public class RenrenSSOAuthorizer extends cn.sharesdk.framework.authorize.c {
	private String clientId;
	private String scope;

	public RenrenSSOAuthorizer(SSOAuthorizeActivity activity) {
		super(activity);
	}

	public void setClientId(String id) {
		clientId = id;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/** 通过人人客户端的账户管理器进行SSO授权 */
	public void a() {
		// A null type means neither client passed its checks, so the flow ends with a failure
		// instead of prompting the user.
		String accountType = getAccountType();
		if (accountType == null) {
			a.finish();
			if (c_2 != null) {
				c_2.onFailed(new Throwable("You may not have installed Renren client"));
			}
			return;
		}

		Activity act = (Activity) a.getContext();
		final AccountManager manager = AccountManager.get(act);
		Account[] accounts = manager.getAccountsByType(accountType);
		// AccountManager callbacks are delivered on the main thread through this handler.
		final Handler handler = new Handler(Looper.getMainLooper());
		// With no existing account, one is added first, and the authAccount name it returns builds
		// the Account passed to addAccount. When accounts already exist, the first one is used.
		if (accounts.length == 0) {
			AccountManagerCallback<Bundle> cb = new AccountManagerCallback<Bundle>() {
				public void run(AccountManagerFuture<Bundle> future) {
					Bundle bundle;
					try {
						bundle = future.getResult();
					} catch (OperationCanceledException oce) {
						a.finish();
						if (c_2 != null) {
							c_2.onCancel();
						}
						return;
					} catch (Throwable t) {
						a.finish();
						if (c_2 != null) {
							c_2.onFailed(t);
						}
						return;
					}
					if (bundle != null) {
						String authAccount = bundle.getString("authAccount");
						Account account = new Account(authAccount, accountType);
						addAccount(manager, account, accountType, handler);
					}
				}

			};

			manager.addAccount(accountType, null, null, null, act, cb, handler);
		} else {
			addAccount(manager, accounts[0], accountType, handler);
		}
	}

	/**
	 * The phone client counts only if its versionCode is above 5090200 and its major versionName
	 * number is at least 5. The pad client counts only if its versionCode is at least 3000000, and
	 * a missing package counts as absent. Either client alone picks its own type, while having
	 * both falls through to the screen-size check.
	 */
	private String getAccountType() {
		// 人人手机版
		boolean hasRenrenClient = true;
		try {
			PackageInfo packageInfo = a.getContext().getPackageManager()
					.getPackageInfo("com.renren.mobile.android", 0);
			if (packageInfo.versionCode <= 5090200) {
				hasRenrenClient = false;
			}
			// For example, versionName "v5.9.1" splits to "v5", loses the "v" to become "5" and
			// parses to 5, which passes.
			String majorVersion = packageInfo.versionName.split("[.]")[0]
					.replace("v", "");
			if (ResHelper.parseInt(majorVersion) < 5) {
				hasRenrenClient = false;
			}
		} catch (Throwable t) {
			SSDKLog.b().a(t);
			hasRenrenClient = false;
		}

		// 人人pad版
		boolean hasRenrenPadClient = false;
		try {
			PackageInfo renrenPadPackageInfo = a.getContext()
					.getPackageManager()
					.getPackageInfo("com.renren.mobile.apad", 0);
			if (renrenPadPackageInfo.versionCode >= 3000000) {
				hasRenrenPadClient = true;
			}
		} catch (Throwable t) {
			SSDKLog.b().a(t);
		}

		if (!hasRenrenClient && !hasRenrenPadClient) {
			return null;
		}

		if(hasRenrenClient && !hasRenrenPadClient){
			return "com.renren.renren_account_manager";
		}

		if(!hasRenrenClient && hasRenrenPadClient){
			return "com.renren.renren_account_manager_for_hd";
		}

		// 屏幕对角线是否超过5英寸
		double dpi = a.getContext().getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;
		double screenWidth = ResHelper.getScreenWidth(a.getContext());
		double screenHeight = ResHelper.getScreenHeight(a.getContext());
		// density times DENSITY_DEFAULT (160) gives pixels per inch, and squared sizes are
		// compared so no square root is needed. For example, density 2 gives 320 dpi, so the pad
		// type is chosen when the diagonal exceeds 1600 pixels.
		if (screenWidth * screenWidth + screenHeight * screenHeight > dpi * dpi * 5.0 * 5.0) {
			return "com.renren.renren_account_manager_for_hd";
		}
		return "com.renren.renren_account_manager";
	}

	/**
	 * The package name, client id, token type, nested client_info string and optional scope are
	 * serialised to one JSON string. That string is passed as the authTokenType argument of
	 * AccountManager.addAccount, and the options bundle carries the API version and the account.
	 */
	private void addAccount(final AccountManager manager, Account account, final String accountType, final Handler handler) {
		HashMap<String, Object> clientInfo = new HashMap<String, Object>();
		clientInfo.put("package_name", a.getContext().getPackageName());
		clientInfo.put("client_id", clientId);
		clientInfo.put("token_type", "bearer");
		clientInfo.put("client_info", buildClientInfo());
		if (!TextUtils.isEmpty(scope)) {
			clientInfo.put("scope", scope);
		}
		Hashon hashon = new Hashon();
		final String clientInfoJson = hashon.fromHashMap(clientInfo);

		Bundle reqBundle = new Bundle();
		reqBundle.putString("API_VERSION", "2.0");
		reqBundle.putBoolean("key_for_fix_4_0_bug", true);
		reqBundle.putParcelable("key_for_fix_4_0_bug_account", account);

		AccountManagerCallback<Bundle> cb = new AccountManagerCallback<Bundle>() {
			public void run(AccountManagerFuture<Bundle> future) {
				// a.finish() runs before the result is read, so it happens on every outcome,
				// including a null result that reports nothing.
				a.finish();
				Bundle result;
				try {
					result = future.getResult();
				} catch (OperationCanceledException oce) {
					if (c_2 != null) {
						c_2.onCancel();
					}
					return;
				} catch (Throwable t) {
					if (c_2 != null) {
						c_2.onFailed(t);
					}
					return;
				}
				if (result != null) {
					// The bundle is rewritten in place before it is handed on, so onComplete
					// receives the converted entries.
					saveToken(manager, result, accountType);
					if (c_2 != null) {
						c_2.onComplete(result);
					}
				}
			}

		};

		Activity act = (Activity) a.getContext();
		manager.addAccount(accountType, clientInfoJson, null, reqBundle, act, cb, handler);
	}

	private String buildClientInfo(){
		HashMap<String, Object> clientInfo = new HashMap<String, Object>();
		clientInfo.put("model", Build.MODEL);
		clientInfo.put("uniqid", null);
		clientInfo.put("os", "android_" + Build.VERSION.RELEASE);
		String clientScreen = ResHelper.getScreenWidth(a.getContext())
				+ "x"
				+ ResHelper.getScreenHeight(a.getContext());
		clientInfo.put("screen", clientScreen);
		clientInfo.put("from",9600201);
		clientInfo.put("sdkkey","YOUR_SDK_KEY");
		clientInfo.put("version","2.0");
		Hashon hashon = new Hashon();
		return hashon.fromHashMap(clientInfo);
	}


	/**
	 * Falls back to key_for_fix_4_0_bug_token when authtoken is absent. The token is invalidated
	 * in the AccountManager cache and then parsed as JSON.
	 */
	private void saveToken(AccountManager manager, Bundle result, String accountType) {
		String tokenString = result.getString("authtoken");
		if (tokenString == null) {
			tokenString = result.getString("key_for_fix_4_0_bug_token");
		}
		manager.invalidateAuthToken(accountType, tokenString);
		Hashon hashon = new Hashon();
		HashMap<String, Object> tokenJson = hashon.fromJson(tokenString);
		// After clearing, only the entries written below survive. Any field missing from the JSON
		// becomes the string "null".
		result.clear();
		String authToken = String.valueOf(tokenJson.get("access_token"));
		result.putString("access_token", authToken);
		result.putString("expires", String.valueOf(tokenJson.get("expires")));

		// access_token最后一个"-"之后是用户id
		int split = authToken.lastIndexOf("-");
		// For example, "abc-123" gives user_id "123". A token with no "-", or one ending in "-",
		// gets no user_id entry.
		if (split > -1 && split < (authToken.length() - 1)) {
			result.putString("user_id", authToken.substring(split + 1));
		}
		result.putString("mac_key", String.valueOf(tokenJson.get("mac_key")));
		result.putString("mac_algorithm", String.valueOf(tokenJson.get("mac_algorithm")));
		result.putString("scope", String.valueOf(tokenJson.get("scope")));
	}
}
