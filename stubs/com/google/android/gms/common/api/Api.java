// Stand-in for Google Play services' Api (Play services are not served here): names an API a
// GoogleApiClient connects to; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
