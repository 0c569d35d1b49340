package com.my.mcsocial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests of the socials.
 */
class MCSHttpRequest {

    /**
     * System property naming a server (e.g. "http://localhost:8080") that takes the requests in
     * place of the host written in their URLs; path and query stay. Unset, the URLs are used as
     * they are.
     */
    static final String SERVER_PROPERTY = "mcsocial.http.server";

    /**
     * 30000 ms, that is 30 s, applied to connecting and to reading separately.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Sends a form POST and returns the response body.
     *
     * @param authorization value of the Authorization header, null for none
     * @throws IOException when the request fails or the server answers with an error status
     */
    static String post(String url, String body, String authorization) throws IOException {
        // The override server is applied before connecting. Error messages still name the URL as
        // given.
        HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // Needed for getOutputStream to send the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }

            OutputStream out = connection.getOutputStream();
            try {
                // Encoded as UTF-8 to match the charset in Content-Type.
                out.write(body.getBytes("UTF-8"));
            } finally {
                // The body must be fully written and closed before getResponseCode reads the
                // answer.
                out.close();
            }

            int status = connection.getResponseCode();
            // Anything outside 200–299 throws, redirects included. For example 302 and 404 both
            // throw, with the error body when there is one.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url + ": " + read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            // Runs on every path, including the thrown IOException.
            connection.disconnect();
        }
    }

    private static URL serverUrl(String url) throws IOException {
        URL original = new URL(url);
        String server = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset.
        if (server == null || server.length() == 0) {
            return original;
        }
        // Scheme, host and port come from the server; path and query come from the URL. getFile()
        // starts with "/", so any path in the server value is replaced. For example "/a/b?x=1"
        // stays "/a/b?x=1".
        return new URL(new URL(server), original.getFile());
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can give null when there is no error body; that reads as "".
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
