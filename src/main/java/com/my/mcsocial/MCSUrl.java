package com.my.mcsocial;

import android.net.Uri;

/**
 * Builds a URL from a base address and query parameters (encoded).
 */
class MCSUrl {

    private final Uri.Builder mBuilder;

    MCSUrl(String baseUrl) {
        mBuilder = Uri.parse(baseUrl).buildUpon();
    }

    MCSUrl addParam(String name, String value) {
        // The value is encoded. Repeating a name adds another pair; it does not replace the first.
        mBuilder.appendQueryParameter(name, value);
        return this;
    }

    String build() {
        // Can be called again: the builder keeps its parameters, and later addParam calls add to
        // them.
        return mBuilder.build().toString();
    }
}
