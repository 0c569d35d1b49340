/*
 * Runs the Mail.ru OAuth authorization-code login inside a translucent dialog that holds a
 * WebView. onCreate builds the layout, keeps its padding in step with orientation and loads the
 * authorize page with a random state. WebClient watches navigations for the redirect URL and hands
 * it once to getTokens. getTokens checks the state, then on a worker thread posts to the token and
 * userinfo endpoints with HTTP Basic client credentials and queues dismiss on the main looper.
 * mAuthInfo and mError are written on that worker or on WebView callbacks and read in dismiss,
 * which turns them into one listener call.
 */
package com.my.mcsocial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;

/**
 * Диалог Mail.ru OAuth аутентификации
 */
class MCSMailRuOauthDialog extends Dialog {

    /**
     * The three endpoints: the login page shown in the WebView, the code-for-token exchange, and
     * the user-info lookup made with the new access token.
     */
    private static final String AUTHORIZE_URL = "https://o2.mail.ru/login";
    private static final String TOKEN_URL = "https://o2.mail.ru/token";
    private static final String CHECK_TOKEN_URL = "https://o2.mail.ru/userinfo";

    /**
     * One shared params object that fills the parent in both directions; only the WebView uses it.
     */
    private static final LinearLayout.LayoutParams MATCH = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Bound to the context's main looper, so dismissFromBackground can run dismiss and the
     * listener callbacks on the UI thread even when the exchange ends on a worker.
     */
    private final Handler mHandler;
    private final String mClientId;
    private final String mClientSecret;
    private final String mRedirectUrl;
    private LoginListener mListener;
    private WebView mWebView;
    /**
     * Set only after both token and user-info replies parse; null on every failure path, which
     * makes dismiss report mError instead.
     */
    private volatile MCSMailRuOauthInfo mAuthInfo;
    private volatile MCSocialException mError;
    private OrientationEventListener mOrientationListener;
    /**
     * Random state sent with the authorize request; getTokens rejects a callback whose state
     * differs, and also rejects it while this is still null.
     */
    private String mState;

    MCSMailRuOauthDialog(Context context, String clientId, String clientSecret, String redirectUrl) {
        // Translucent theme with no title bar; the padding from calculatePadding leaves the screen
        // behind visible around the page.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUrl = redirectUrl;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Устанавливает слушатель событий аутентификации
     */
    MCSMailRuOauthDialog setListener(LoginListener listener) {
        mListener = listener;
        return this;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // The WebView has to exist before getAuthCode loads into it and before dismiss calls
        // stopLoading on it.
        setUpWebView(content);

        calculatePadding(content);

        setContentView(content);
        // Recomputes padding on each orientation report from the sensor, so rotating the device
        // re-applies the portrait or landscape rule; dismiss disables it.
        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                calculatePadding(content);
            }
        };
        mOrientationListener.enable();

        getAuthCode();
    }

    @Override
    public void dismiss() {
        // Every close reports exactly one outcome to the listener. That is the token data if it is
        // set, otherwise the stored error, or a user-cancel error when neither was set. The
        // listener is dropped once it has been told, so a later close (the token exchange
        // finishing after a cancel) reports nothing more.
        super.dismiss();

        // Once closed, any page still loading is halted and orientation updates stop.
        mWebView.stopLoading();
        mOrientationListener.disable();
        if (mListener != null) {
            final LoginListener listener = mListener;
            mListener = null;
            if (mAuthInfo != null) {
                listener.onSuccess(mAuthInfo);
            } else {
                if (mError == null) {
                    mError = new MCSUserCancelException();
                }
                listener.onError(mError);
            }
        }
    }

    /**
     * Padding comes from the display size. In portrait (height greater than width) it is 5% of the
     * width on every side, e.g. 1080x1920 gives 54 px. Otherwise, square screens included, it is
     * 5% of the height at left and right and 1% at top and bottom, e.g. 1920x1080 gives 54 px and
     * 10 px.
     */
    private void calculatePadding(View content) {
        Point size = MCSUtils.getDisplaySize(getWindow().getWindowManager().getDefaultDisplay());

        if (size.y > size.x) {
            int padding = (int) (size.x * 0.05);
            content.setPadding(padding, padding, padding, padding);
        } else {
            int paddingHorizontal = (int) (size.y * 0.05);
            int paddingVertical = (int) (size.y * 0.01);
            content.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
    }

    // отправляем запрос для авторизации
    private void getAuthCode() {
        // Builds the authorize request asking for a code with the userinfo scope; the fresh state
        // is stored in mState before the page loads so the callback can be checked against it.
        final MCSUrl url = new MCSUrl(AUTHORIZE_URL);
        mState = generateState();

        url.addParam("client_id", mClientId)
           .addParam("response_type", "code")
           .addParam("state", mState)
           .addParam("scope", "userinfo")
           .addParam("redirect_uri", mRedirectUrl);

        mWebView.loadUrl(url.build());
    }

    /**
     * 16 bytes from SecureRandom, Base64 in URL-safe form with no line breaks or padding, giving a
     * 22-character string that can go into a query without escaping.
     */
    private static String generateState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    // обмениваем код авторизации на токен
    private void getTokens(final String url) {
        // Parsing runs on the UI thread inside the WebView callback; only the network work moves
        // to the worker below.
        final Uri callbackUri = Uri.parse(url);
        String code = callbackUri.getQueryParameter("code");
        final String state = callbackUri.getQueryParameter("state");
        // The values are form-encoded; a reply with no code (a denied authorization) sends it empty.
        final String requestBody = "grant_type=authorization_code&code=" + Uri.encode(code != null ? code : "") + "&redirect_uri=" + Uri.encode(mRedirectUrl);

        MCSThreadUtil.invokeInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // A callback with no state or a different one ends the flow with an
                    // IOException, which the catch below turns into the reported error.
                    if (mState == null || !mState.equals(state)) {
                        throw new IOException("State parameter mismatch in OAuth response");
                    }

                    // HTTP Basic credentials: the UTF-8 bytes of clientId:clientSecret in Base64,
                    // NO_WRAP so the header holds no line break.
                    String authToken = mClientId + ":" + mClientSecret;
                    String authHeader = "Basic " + Base64.encodeToString(authToken.getBytes("UTF-8"), Base64.NO_WRAP);

                    // получение access-token
                    long accessTokenRequestDate = System.currentTimeMillis() / 1000;
                    // The request time above is taken in seconds before this POST, and
                    // setTokenInfo adds expires_in to it, e.g. sent at 1000 with expires_in 3600
                    // gives expiry 4600.
                    String responseBody = MCSHttpRequest.post(TOKEN_URL, requestBody, authHeader);
                    // Filled in a local object and published only when complete, so a close in
                    // between never reports a login without its user data.
                    MCSMailRuOauthInfo authInfo = new MCSMailRuOauthInfo();
                    authInfo.setTokenInfo(responseBody, accessTokenRequestDate);

                    // получаем данные пользователя
                    responseBody = MCSHttpRequest.post(CHECK_TOKEN_URL, "access_token=" + authInfo.accessToken(), authHeader);
                    // The user-info reply, fetched with the new access token, fills the profile
                    // fields of the same object.
                    authInfo.setUserInfo(responseBody);
                    // Only this assignment makes the login visible to dismiss, after both requests
                    // and both parses have succeeded.
                    mAuthInfo = authInfo;

                } catch (IOException e) {
                    // Both network failures and the state mismatch arrive here; clearing mAuthInfo
                    // makes dismiss report mError.
                    MCSLog.i("Fail to send request to Mail.ru OAuth server: %s", e.getMessage());

                    mError = new MCSocialException(e); // Не удалось отправить запрос/получить ответ от сервера
                    mAuthInfo = null;

                } catch (JSONException e) {
                    // Thrown by setTokenInfo or setUserInfo when a reply is not a JSON object.
                    MCSLog.error("Fail to parse JSON-response from Mail.ru OAuth server", e);
                    mError = new MCSocialException(e); // Не удалось распарсить ответ сервера
                    mAuthInfo = null;
                }

                // Reached on success and on both caught failures, so the dialog closes once the
                // exchange ends.
                dismissFromBackground();
            }
        });
    }

    // настраиваем WebView для показа диалога авторизации
    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    private void setUpWebView(ViewGroup parent) {
        // JavaScript is on for the login page, password saving is turned off through MCSUtils,
        // scrollbars are hidden and MATCH makes the view fill the layout.
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        MCSUtils.setWebViewSavePassword(mWebView, false);
        mWebView.setLayoutParams(MATCH);

        parent.addView(mWebView);
    }

    /**
     * dismiss touches views and calls the listener, so from the worker thread it is queued on the
     * main looper instead of called directly.
     */
    private void dismissFromBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private class WebClient extends WebViewClient {

        /**
         * Both shouldOverrideUrlLoading and onPageStarted can see the same redirect; this flag
         * lets only the first one start the token exchange.
         */
        private boolean mCallbackProcessed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return checkCallbackUrl(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (!checkCallbackUrl(webView, url)) {
                super.onPageStarted(webView, url, favicon);
            }
        }

        /**
         * The match is a prefix test on mRedirectUrl, so the query with code and state still
         * matches. On a match the page becomes about:blank, so the redirect target is never shown,
         * and true marks the navigation as handled; onPageStarted then skips its super call.
         */
        private boolean checkCallbackUrl(WebView webView, String url) {
            boolean result = false;

            if (!mCallbackProcessed && url.startsWith(mRedirectUrl)) {
                mCallbackProcessed = true;
                webView.loadUrl("about:blank");
                getTokens(url);

                result = true;
            }

            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error the WebView reports through this callback closes the dialog at once
            // with its code and description.
            mError = new MCSocialException(errorCode, description);
            mAuthInfo = null;
            dismiss();
        }
    }

    /**
     * Implemented by the caller; dismiss calls one of these methods.
     */
    interface LoginListener {
        void onSuccess(MCSMailRuOauthInfo authInfo);

        void onError(MCSocialException error);
    }
}
