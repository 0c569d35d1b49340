/*
 * Holds Mail.ru OAuth tokens and profile fields, filled from the token and userinfo JSON replies
 * and kept in a private SharedPreferences file. clear runs in the constructor, so each field
 * starts as an empty string or zero. save writes all seven values and load reads them back with
 * the same empty defaults, so with nothing saved load returns an object that isValid rejects.
 */
package com.my.mcsocial;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данные Mail.ru OAuth аутентификации
 */
public class MCSMailRuOauthInfo {

    /**
     * One file for save, load and clearSaved, opened in MODE_PRIVATE each time.
     */
    private static final String PREFERENCE_NAME = "my.com.mcsocial.authinfo.mycom";

    // параметры для хранения в SharedPreferences
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_EXPIRATION_DATE = "expiration_date";
    private static final String PREF_USER_ID = "client_id";
    private static final String PREF_USER_NAME = "user_name";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_USER_IMAGE = "image";

    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Seconds since the epoch: the time of the token request plus expires_in from its reply.
     */
    private long mExpirationDate;
    private String mUserId;
    private String mUserName;
    private String mEmail;
    private String mImage;

    MCSMailRuOauthInfo() {
        clear();
    }

    String userId() {
        return mUserId;
    }

    String userName() {
        return mUserName;
    }

    String getUserImage() {
        return mImage;
    }

    String getEmail() {
        return mEmail;
    }

    String accessToken() {
        return mAccessToken;
    }

    String refreshToken() {
        return mRefreshToken;
    }

    /**
     * Дата, когда истечёт срок действия accessToken
     */
    long expirationDate() {
        return mExpirationDate;
    }

    /**
     * Корректны ли данные токена
     */
    boolean isValid() {
        // Needs both tokens non-empty; the expiration date is not checked, so an expired token
        // still passes.
        return mAccessToken.length() > 0 && mRefreshToken.length() > 0;
    }

    /**
     * Стирает данные Mail.ru OAuth аутентификации
     */
    void clear() {
        mAccessToken = "";
        mRefreshToken = "";
        mUserId = "";
        mUserName = "";
        mEmail = "";
        mImage = "";
        mExpirationDate = 0;
    }

    /**
     * Сохраняет данные аутентификации на будущее
     *
     * @param context - контекст
     * @return Возвращает {@code true}, если данные сохранены успешно
     */
    boolean save(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREF_ACCESS_TOKEN, mAccessToken);
        editor.putString(PREF_REFRESH_TOKEN, mRefreshToken);
        editor.putLong(PREF_EXPIRATION_DATE, mExpirationDate);
        editor.putString(PREF_USER_ID, mUserId);
        editor.putString(PREF_USER_NAME, mUserName);
        editor.putString(PREF_USER_IMAGE, mImage);
        editor.putString(PREF_EMAIL, mEmail);

        // commit writes synchronously and reports success, which becomes the return value.
        return editor.commit();
    }

    /**
     * Очищает сохранённые данные аутентификации
     *
     * @param context - контекст
     */
    static void clearSaved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Removes every key in the file; the commit result is not checked.
        preferences.edit().clear().commit();
    }

    /**
     * Восстанавливает ранее сохранённые данные аутентификации
     *
     * @param context - контекст
     * @return Восстановленные данные аутентификации
     */
    static MCSMailRuOauthInfo load(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The constructor has already cleared the fields; each is then overwritten from
        // preferences, with an empty string or 0 when the key is absent.
        MCSMailRuOauthInfo authInfo = new MCSMailRuOauthInfo();

        authInfo.mAccessToken = preferences.getString(PREF_ACCESS_TOKEN, "");
        authInfo.mRefreshToken = preferences.getString(PREF_REFRESH_TOKEN, "");
        authInfo.mExpirationDate = preferences.getLong(PREF_EXPIRATION_DATE, 0);
        authInfo.mUserId = preferences.getString(PREF_USER_ID, "");
        authInfo.mUserName = preferences.getString(PREF_USER_NAME, "");
        authInfo.mEmail = preferences.getString(PREF_EMAIL, "");
        authInfo.mImage = preferences.getString(PREF_USER_IMAGE, "");

        return authInfo;
    }

    void setTokenInfo(String json, long accessTokenRequestDate) throws JSONException {
        JSONObject response = new JSONObject(json);

        String accessToken = response.optString("access_token");
        String refreshToken = response.optString("refresh_token");
        long expiresIn = response.optLong("expires_in");   // время жизни токена, через сколько истечет

        // optString gives an empty string for a missing key, so a reply without access_token
        // leaves the token empty and isValid false.
        mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;

        // refresh-token сохраняем один раз
        if (TextUtils.isEmpty(mRefreshToken)) {
            // An earlier refresh token is kept even when the reply brings a new one; on a freshly
            // constructed object the field is empty, so the reply's value is taken.
            mRefreshToken = TextUtils.isEmpty(refreshToken) ? "" : refreshToken;
        }

        // A reply without expires_in reads as 0, so the expiry then equals the request time.
        mExpirationDate = accessTokenRequestDate + expiresIn;
    }

    void setUserInfo(String json) throws JSONException {

        JSONObject response = new JSONObject(json);

        // Missing keys become empty strings through optString, and the id is read as a string even
        // if the reply gives a number.
        mUserId = response.optString("id");
        mUserName = response.optString("username");
        mImage = response.optString("image");
        mEmail = response.optString("email");
    }
}
