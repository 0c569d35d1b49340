// Stand-in for Play's licensing server, which answers a licensed install with the address of
// its expansion file. No such server can be reached here, so every request is refused.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

class LicenceCheck
{
    /** The expansion file's address for a licensed install; null when the licence is refused. */
    static String requestFileUrl(Context context, String publicKey, byte[] salt)
    {
        return null;
    }
}
