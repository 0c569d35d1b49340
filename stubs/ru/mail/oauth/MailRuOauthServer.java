// Stand-in for the Mail.Ru OAuth sign-in service (o2.mail.ru, which can't be reached here): a plain
// HTTP server on localhost answering the token and userinfo requests. One account signs in; its
// login page is authorize(), which answers the WebView's login URL with the redirect carrying a new
// code, as if the user signed in and allowed access. Point the app's requests at it with the
// system property mcsocial.http.server=<baseUrl()>.
package ru.mail.oauth;

import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public final class MailRuOauthServer {
    private final String mClientId;
    private final String mClientSecret;
    private final String mEmail;
    private final String mUserName;
    private final String mUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private long mTokenLifetime = 3600;

    /** code -> redirect_uri it was issued for */
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, Long> mAccessTokens = new HashMap<String, Long>();
    private final Set<String> mRefreshTokens = new HashSet<String>();

    private HttpServer mServer;

    /** The application (client id and secret) registered with the service and its one user. */
    public MailRuOauthServer(String clientId, String clientSecret, String email, String userName) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mEmail = email;
        mUserName = userName;
    }

    /** Seconds an access token lives from its issue (3600 unless set). */
    public synchronized void setTokenLifetime(long seconds) {
        mTokenLifetime = seconds;
    }

    /** Starts on a free localhost port. */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                answer(exchange, token(form, exchange.getRequestHeaders().getFirst("Authorization")));
            }
        });
        mServer.createContext("/userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, userInfo(readForm(exchange)));
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** "http://localhost:PORT", the value for the mcsocial.http.server property. */
    public String baseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    /**
     * The login page: the account signs in and allows the client of the login URL, and the page
     * redirects to its redirect_uri with a new code and the state it was given.
     */
    public synchronized String authorize(String loginUrl) {
        Uri uri = Uri.parse(loginUrl);
        String redirect = uri.getQueryParameter("redirect_uri");
        if (!mClientId.equals(uri.getQueryParameter("client_id"))) {
            return redirect + "?error=invalid_client&state=" + Uri.encode(uri.getQueryParameter("state"));
        }
        String code = UUID.randomUUID().toString();
        mCodes.put(code, redirect);
        return redirect + "?code=" + code + "&state=" + Uri.encode(uri.getQueryParameter("state"));
    }

    private synchronized Answer token(Map<String, String> form, String authorization) {
        String grant = form.get("grant_type");
        if ("authorization_code".equals(grant)) {
            String expected = "Basic " + Base64.encodeToString((mClientId + ":" + mClientSecret).getBytes(), Base64.NO_WRAP);
            if (!expected.equals(authorization)) {
                return new Answer(401, error("invalid_client"));
            }
            String redirect = mCodes.remove(form.get("code"));
            if (redirect == null || !redirect.equals(form.get("redirect_uri"))) {
                return new Answer(400, error("invalid_grant"));
            }
            String refreshToken = UUID.randomUUID().toString();
            mRefreshTokens.add(refreshToken);
            Map<String, Object> body = newAccessToken();
            body.put("refresh_token", refreshToken);
            return new Answer(200, body);
        }
        if ("refresh_token".equals(grant)) {
            if (!mClientId.equals(form.get("client_id")) || !mRefreshTokens.contains(form.get("refresh_token"))) {
                return new Answer(400, error("invalid_grant"));
            }
            return new Answer(200, newAccessToken());
        }
        return new Answer(400, error("unsupported_grant_type"));
    }

    private Map<String, Object> newAccessToken() {
        String accessToken = UUID.randomUUID().toString();
        mAccessTokens.put(accessToken, System.currentTimeMillis() / 1000 + mTokenLifetime);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("access_token", accessToken);
        body.put("expires_in", mTokenLifetime);
        return body;
    }

    private synchronized Answer userInfo(Map<String, String> form) {
        Long expires = mAccessTokens.get(form.get("access_token"));
        if (expires == null || expires < System.currentTimeMillis() / 1000) {
            return new Answer(401, error("invalid_token"));
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("id", mUserId);
        body.put("client_id", mClientId);
        body.put("email", mEmail);
        body.put("username", mUserName);
        body.put("image", "");
        return new Answer(200, body);
    }

    private static Map<String, Object> error(String error) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("error", error);
        return body;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body = new JSONObject(answer.mBody).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.mStatus, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static final class Answer {
        final int mStatus;
        final Map<String, Object> mBody;

        Answer(int status, Map<String, Object> body) {
            mStatus = status;
            mBody = body;
        }
    }
}
