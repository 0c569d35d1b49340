/*
 * Tests MCSMailRuOauth login, user lookup and logout against a local MailRuOauthServer, whose base
 * URL is passed in through a system property. login opens a dialog whose WebView loads the
 * server's login page. The test asks the server for the redirect it would send for that page, then
 * hands the redirect to the WebView client as if the page had navigated. Login callbacks append to
 * mResults, and the tests wait on conditions over that list or over the login state. tearDown logs
 * out, stops the server and clears the property, so no test inherits a session or a server
 * address.
 */
package com.my.mcsocial;

import static com.my.ifly.mcsocial.MCSocialWrapperGoogleTest.await;
import static com.my.ifly.mcsocial.MCSocialWrapperGoogleTest.setting;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.ifly.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.mail.oauth.MailRuOauthServer;

/** Mail.Ru OAuth login (web dialog and refresh token) against the stand-in sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class MCSMailRuOauthTest
{
    private ActivityController<StartActivity> mController;
    private MailRuOauthServer mServer;
    private MCSMailRuOauth mMailRu;
    /**
     * Holds one entry per login callback: "login", or "error " followed by the exception message.
     * Its size shows whether an outcome was reported more than once.
     */
    private final List<String> mResults = new ArrayList<>();

    private final MCSocial.LoginCallback mLogin = new MCSocial.LoginCallback()
    {
        @Override
        public void onSuccess(MCSocial social)
        {
            mResults.add("login");
        }

        @Override
        public void onError(MCSocial social, MCSocialException ex)
        {
            mResults.add("error " + ex.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception
    {
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        // The server is started before MCSMailRuOauth.instance() is fetched.
        mServer = startServer();
        mMailRu = MCSMailRuOauth.instance();
    }

    @After
    public void tearDown()
    {
        mMailRu.logout();
        mServer.stop();
        System.clearProperty(MCSHttpRequest.SERVER_PROPERTY);
        mController.pause().stop().destroy();
    }

    /** The sign-in service knows the app by the id and secret of the settings file. */
    private MailRuOauthServer startServer() throws Exception
    {
        StartActivity activity = mController.get();
        // The server accepts the app's ClientId and ClientSecret from the settings. The fixed
        // email and name given here are what getCurrentUser later returns as nick and displayName.
        MailRuOauthServer server = new MailRuOauthServer(setting(activity, "MailRuOauth", "ClientId"),
                setting(activity, "MailRuOauth", "ClientSecret"), "player@example.com", "Player One");
        server.start();
        // Points MCSHttpRequest.SERVER_PROPERTY at the local server's base URL.
        System.setProperty(MCSHttpRequest.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    private WebView shownWebView()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is the first child of the first child of the dialog's content view. If the
        // dialog's layout changes, this cast fails with ClassCastException.
        return (WebView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The user signs in on the login page the dialog opened; the page redirects to redirectUrl. */
    private void signInOnLoginPage(String redirectUrl)
    {
        WebView webView = shownWebView();
        // Robolectric's WebView loads nothing, so the redirect is handed straight to the dialog's
        // WebViewClient, as a real page load would do.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUrl);
        await(() -> !mResults.isEmpty());
    }

    private String loginPageRedirect()
    {
        // The server turns the login URL the WebView last loaded into the redirect URL it would
        // answer with. That redirect carries the state parameter taken from the URL.
        return mServer.authorize(shadowOf(shownWebView()).getLastLoadedUrl());
    }

    @Test
    public void webLoginCurrentUserAndLogout() throws Exception
    {
        mMailRu.login(mLogin);
        Uri loginPage = Uri.parse(shadowOf(shownWebView()).getLastLoadedUrl());
        // The login page URL must carry the client id and the redirect URL from the settings as
        // client_id and redirect_uri.
        assertEquals(setting(mController.get(), "MailRuOauth", "ClientId"), loginPage.getQueryParameter("client_id"));
        assertEquals(setting(mController.get(), "MailRuOauth", "RedirectURL"), loginPage.getQueryParameter("redirect_uri"));
        signInOnLoginPage(loginPageRedirect());
        assertEquals("login", mResults.get(0));
        assertTrue(mMailRu.isLoggedIn());
        assertEquals(9, mMailRu.getAuthInfo().socialId());

        List<MCSUser> users = new ArrayList<>();
        MCSocial.UserCallback userCallback = new MCSocial.UserCallback()
        {
            @Override
            public void onSuccess(MCSocial social, MCSUser user)
            {
                users.add(user);
            }

            @Override
            public void onError(MCSocial social, MCSocialException ex)
            {
                mResults.add("user error " + (ex instanceof MCSNotLoggedInException));
            }
        };
        mMailRu.getCurrentUser(userCallback);
        await(() -> !users.isEmpty());
        assertEquals("player@example.com", users.get(0).nick());
        assertEquals("Player One", users.get(0).displayName());
        // the player's own id, not the app's client id
        assertNotEquals("", users.get(0).userId());
        assertNotEquals(setting(mController.get(), "MailRuOauth", "ClientId"), users.get(0).userId());

        mMailRu.logout();
        assertFalse(mMailRu.isLoggedIn());
        assertNull(mMailRu.getAuthInfo());
        // After logout, getCurrentUser must fail with MCSNotLoggedInException, which is recorded
        // as "user error true". Any other exception records "user error false", so the await never
        // ends.
        mMailRu.getCurrentUser(userCallback);
        await(() -> mResults.contains("user error true"));
    }

    @Test
    public void cancelDuringTheTokenExchangeIsReportedOnce()
    {
        mMailRu.login(mLogin);
        String redirect = loginPageRedirect();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = shownWebView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // The dialog is cancelled after the redirect has been handed over, while the token
        // exchange is still running.
        dialog.cancel();
        // the exchange goes on and ends on its own
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, mResults.size());
        assertTrue(mResults.get(0).startsWith("error "));
        assertFalse(mMailRu.isLoggedIn());
    }

    @Test
    public void stateMismatchIsRefused()
    {
        mMailRu.login(mLogin);
        // The regex replaces the state value, up to the next & or the end of the URL, with
        // "forged" and keeps the other parameters.
        signInOnLoginPage(loginPageRedirect().replaceFirst("state=[^&]*", "state=forged"));
        // The message is the IOException's toString form, so it includes the class name.
        assertEquals("error java.io.IOException: State parameter mismatch in OAuth response", mResults.get(0));
        assertFalse(mMailRu.isLoggedIn());
    }

    @Test
    public void refreshTokenLoginAndFallbackToDialog() throws Exception
    {
        // access tokens live a second; the refresh token is kept
        mServer.setTokenLifetime(1);
        mMailRu.login(mLogin);
        signInOnLoginPage(loginPageRedirect());
        Dialog first = ShadowDialog.getLatestDialog();
        // With a one-second token lifetime, the login lapses by itself. The test waits for that
        // instead of logging out, which keeps the refresh token.
        await(() -> !mMailRu.isLoggedIn());

        mResults.clear();
        mMailRu.login(mLogin);
        await(() -> !mResults.isEmpty());
        assertEquals("login", mResults.get(0));
        // This login succeeds through the refresh token without opening a new dialog, so the
        // latest dialog is still the first one.
        assertSame(first, ShadowDialog.getLatestDialog());
        await(() -> !mMailRu.isLoggedIn());

        // a service that does not know the refresh token: the dialog opens again
        mServer.stop();
        // The new server instance does not know the refresh token issued by the old one.
        mServer = startServer();
        mResults.clear();
        mMailRu.login(mLogin);
        // The refresh fails, so login has to open a new dialog that is showing before the sign-in
        // can continue.
        await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        signInOnLoginPage(loginPageRedirect());
        assertEquals("login", mResults.get(0));
        assertTrue(mMailRu.isLoggedIn());
    }
}
