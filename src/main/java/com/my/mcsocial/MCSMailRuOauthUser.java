/*
 * A Mail.ru user whose avatar URL is one stored value, returned unchanged for any width and height
 * asked for.
 */
package com.my.mcsocial;

/**
 * Пользователь Mail.ru
 */
@SuppressWarnings("WeakerAccess")
public class MCSMailRuOauthUser extends MCSUser {

    private String mUserImage;

    public MCSMailRuOauthUser(int socialId) {
        super(socialId);
    }

    @Override
    public String getAvatarUrl(int width, int height) {
        return mUserImage;
    }

    public void setAvatarUrl(String avatarUrl) {
        mUserImage = avatarUrl;
    }
}
