package com.my.mcsocial;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mail.Ru OAuth social: logs in via a web view dialog and refreshes tokens via the Mail.Ru OAuth server.
 */
public class MCSMailRuOauth extends MCSocial {
	private static MCSMailRuOauth mInstance;

	/** Returns a singleton instance of the social. */
	public static synchronized MCSMailRuOauth instance() {
		if (mInstance == null && isEnabled()) {
			mInstance = new MCSMailRuOauth();
		}

		return mInstance;
	}

	/**
	 * The token endpoint; refreshToken sends the refresh_token grant here.
	 */
	private static final String TOKEN_URL = "https://o2.mail.ru/token"; // Mail.Ru Oauth token url
	private static final String CHECK_TOKEN_URL = "https://o2.mail.ru/userinfo"; // check token url

	private MCSMailRuOauthInfo mAuthInfo;
	private final MCSUiThreadHelper mUiThread;
	/**
	 * These values are set by setParams or from the config XML; instance() returns null until all
	 * three are non-empty.
	 */
	private static String CLIENT_ID;
	private static String CLIENT_SECRET;
	private static String REDIRECT_URL;

	/**
	 * Specifies mail.ru app's id, secret and redirect url.
	 * @param clientId The id of the mail.ru application
	 * @param clientSecret The secret of the mail.ru application
	 * @param redirect The redirect url of the mail.ru application
	 */
	public static void setParams(String clientId, String clientSecret, String redirect) {
		MCSLog.v("MCSMailRuOauth.setParams('%s', '***', '%s')", clientId, redirect);
		CLIENT_ID = clientId;
		CLIENT_SECRET = clientSecret;
		REDIRECT_URL = redirect;
	}

	private MCSMailRuOauth() {
		mAuthInfo = MCSMailRuOauthInfo.load(getAppContext());
		mUiThread = new MCSUiThreadHelper(getAppContext(), this);
	}

	@Override
	public MCSAuthInfo getAuthInfo() {
		MCSLog.function();
		// Returns null when the stored info is invalid; the expiration date is not checked here,
		// unlike isLoggedIn.
		return mAuthInfo.isValid() ? // if token is valid return auth info otherwise return null
				new MCSAuthInfo(socialId(), mAuthInfo.accessToken(), mAuthInfo.refreshToken(), mAuthInfo.expirationDate()) :
				null;
	}

	/** Returns the id of the Mail.Ru OAuth social. */
	@Override
	public int socialId() {
		return 9;
	}

	/** Tries to log in. If there is a token refreshes it from server, if there is no opens a webview.
	 * Once the operation succeeds or fails call the callback. */
	@Override
	public void login(final LoginCallback callback) {
		MCSLog.function();
		// Order matters: a live token wins, then a stored refresh token is tried, and only then is
		// the web dialog shown.
		if(isLoggedIn()) {
			MCSLog.v("MCSMailRuOauth user already logged in");
			callback.onSuccess(this);
		} else if(!TextUtils.isEmpty(mAuthInfo.refreshToken())) {
			// if there is a token - refresh it
			MCSLog.v("MCSMailRuOauth user not logged in but has a refresh token. Trying to refresh");
			refreshToken(TOKEN_URL, mAuthInfo.refreshToken(), callback);
		} else {
			// if there is no token show login webview
			MCSLog.v("MCSMailRuOauth user not logged, show login webview");
			weblogin(callback);
		}
	}

	/** Shows a web view, opens Mail.Ru login page, logins and returns back. Once the operation
	 * succeeds or fails the callback is invoked. */
	private void weblogin(final LoginCallback callback) {
		MCSLog.function();
		new MCSMailRuOauthDialog(MCSLifecycle.currentActivity(), CLIENT_ID, CLIENT_SECRET, REDIRECT_URL).setListener(new MCSMailRuOauthDialog.LoginListener() {

			@Override
			public void onSuccess(MCSMailRuOauthInfo authInfo) {
				mAuthInfo = authInfo;
				authInfo.save(getAppContext());
				callback.onSuccess(MCSMailRuOauth.this);
				MCSocialTracker.instance().trackLogin(MCSMailRuOauth.this);
			}

			@Override
			public void onError(MCSocialException ex) {
				callback.onError(MCSMailRuOauth.this, ex);
			}
		}).show();
	}

	/** Refreshes the access token and user info from the Mail.Ru auth server on a background thread.
	 * On failure clears the auth info and falls back to the web login. */
	private void refreshToken(final String uri, final String code, final LoginCallback callback) {
		MCSLog.function();
		MCSThreadUtil.invokeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Basic credentials are client_id:client_secret in Base64 with NO_WRAP, so the
					// header stays on one line.
					byte[] data = (CLIENT_ID + ":" + CLIENT_SECRET).getBytes("UTF-8");
					String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
					// Taken before the request, in seconds like isLoggedIn, so the expiry computed
					// from it errs on the early side.
					long now = System.currentTimeMillis() / 1000;
					String dataToken = MCSHttpRequest.post(TOKEN_URL, "client_id=" + CLIENT_ID + "&grant_type=refresh_token&refresh_token=" + code, null);
					// The new access token must be stored first because the user-info request
					// below sends it.
					mAuthInfo.setTokenInfo(dataToken, now);
					String dataInfo = MCSHttpRequest.post(CHECK_TOKEN_URL, "access_token=" + mAuthInfo.accessToken(), base64);
					mAuthInfo.setUserInfo(dataInfo);
					mAuthInfo.save(getAppContext());
					MCSThreadUtil.invokeOnMainThread(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(MCSMailRuOauth.this);
						}
					});
				} catch (IOException e) {
					MCSLog.error("Fail to refresh token on refresh token from mail.ru auth server: ", e);
					// Any failure wipes the in-memory auth info and falls back to the interactive
					// web login on the main thread.
					mAuthInfo.clear();
					MCSThreadUtil.invokeOnMainThread(new Runnable() {
						@Override
						public void run() {
							weblogin(callback);
						}
					});
				} catch (JSONException e) {
					MCSLog.error("Fail to parse JSON-response on refresh token from mail.ru auth server", e);
					mAuthInfo.clear();
					MCSThreadUtil.invokeOnMainThread(new Runnable() {
						@Override
						public void run() {
							weblogin(callback);
						}
					});

				}
			}
		});
	}

	/** Logouts from the social. */
	@Override
	public void logout() {
		MCSLog.function();
		mAuthInfo.clear();
		// Both the in-memory and the persisted info are cleared, so the next login opens the web
		// dialog.
		MCSMailRuOauthInfo.clearSaved(getAppContext());
	}

	/**
	 * Returns true if the authInfo of the social is valid and its token has not expired.
	 * It does not validate the token via a network call.
	 * */
	@Override
	public boolean isLoggedIn() {
		MCSLog.v("MCSMailRuOauth isLoggedIn expiration date: " + mAuthInfo.expirationDate() + " now is: " + System.currentTimeMillis() / 1000);
		// Both sides are in seconds since the epoch; a token that expires exactly now counts as
		// logged out.
		return mAuthInfo.isValid() && mAuthInfo.expirationDate() > System.currentTimeMillis() / 1000;
	}

	/** Builds the current Mail.Ru user from the stored auth info.
	 * Once the operation succeeds or fails the callback is invoked.
	 * @param callback What to do next after
	 * */
	@Override
	public void getCurrentUser(UserCallback callback) {
		if(!isLoggedIn()) {
			mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
			return;
		}

		MCSMailRuOauthUser user = new MCSMailRuOauthUser(socialId());
		user.setId(mAuthInfo.userId());
		user.setName(mAuthInfo.getEmail(), mAuthInfo.userName(), "", "", "");
		user.setAvatarUrl(mAuthInfo.getUserImage());
		mUiThread.invokeUserSuccess(callback, user);
		MCSocialTracker.instance().sendUserInfo(this, user);
	}

	@Override
	public void getFriendsIds(UserIdsCallback callback) {
	}

	@Override
	public void getUser(String id, UserCallback callback) {
		
	}

	@Override
	public void getUsers(List<String> ids, UserListCallback callback) {
		
	}

	@Override
	public void postOnWall(MCSPost post, PostOnWallCallback callback) {
	}

	@Override
	public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {
	}

	@Override
	public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
	}

	@Override
	public void joinGroup(String groupId, MCSOperationCallback callback) {

	}

	@Override
	public void leaveGroup(String groupId, MCSOperationCallback callback) {

	}

	@Override
	public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {

	}

	@Override
	public void sendInvite(MCSInvite invite, InviteCallback callback) {
		
	}
	
	@Override
	public void sendGameRequest(MCSInvite invite, InviteCallback callback) {
		MCSLog.w("MCSMailRuOauth.sendGameRequest does nothing!");
	}

	@Override
	public void sendGift(MCSGift gift, GiftCallback callback) {
		MCSLog.w("MCSMailRuOauth.sendGift does nothing!");
	}
	
	@Override
	public void checkGifts(GiftCheckCallback callback) {
		MCSLog.w("MCSMailRuOauth.checkGift does nothing!");
	}

	/**
	 * All three parameters must be non-empty; otherwise instance() returns null.
	 */
	static boolean isEnabled() {
		return (CLIENT_ID != null && CLIENT_ID.length() > 0 && CLIENT_SECRET != null
				&& CLIENT_SECRET.length() > 0 && REDIRECT_URL != null && REDIRECT_URL.length() > 0);
	}


	static class ExternalSDK implements MCSConfig.ExternalSDK {
		@Override
		public void readSettings(XmlPullParser xpp) throws XmlPullParserException,
				IOException {
			String sdkName = getSdkName();
			// The element must be the MailRuOauth start tag; attribute names are matched exactly,
			// and unknown ones are ignored.
			xpp.require(XmlPullParser.START_TAG, null, sdkName);
			int count = xpp.getAttributeCount();
			for(int i = 0; i < count; ++i) {
				String name = xpp.getAttributeName(i);
				String value = xpp.getAttributeValue(i);
				if(name.equals("ClientId")) {
					CLIENT_ID = value;
				} else if(name.equals("ClientSecret")) {
					CLIENT_SECRET = value;
				} else if(name.equals("RedirectURL")) {
					REDIRECT_URL = value;
				}
			}

			// The element is expected to have no children; any nested tag fails the END_TAG check.
			xpp.nextTag();
			xpp.require(XmlPullParser.END_TAG, null, sdkName);
		}

		@Override
		public String getSdkName() {
			return "MailRuOauth";
		}
	}
}
