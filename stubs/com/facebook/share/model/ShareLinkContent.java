// Stand-in for the Facebook SDK's ShareLinkContent (Facebook's services can't be had here): a link
// to share with its title, description, image and a quote.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, which is Parcelable and also offers a share hashtag and recipient IDs,
 * this stub only stores the five values its builder sets, and nothing reads them but the log.
 */
public final class ShareLinkContent
{
    private final Uri mContentUrl;
    private final String mContentTitle;
    private final String mContentDescription;
    private final Uri mImageUrl;
    private final String mQuote;

    private ShareLinkContent(Builder builder)
    {
        mContentUrl = builder.mContentUrl;
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mImageUrl = builder.mImageUrl;
        mQuote = builder.mQuote;
    }

    public Uri getContentUrl()
    {
        return mContentUrl;
    }

    public String getContentTitle()
    {
        return mContentTitle;
    }

    public String getContentDescription()
    {
        return mContentDescription;
    }

    public Uri getImageUrl()
    {
        return mImageUrl;
    }

    public String getQuote()
    {
        return mQuote;
    }

    public static class Builder
    {
        private Uri mContentUrl;
        private String mContentTitle;
        private String mContentDescription;
        private Uri mImageUrl;
        private String mQuote;

        public Builder setContentUrl(Uri contentUrl)
        {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle)
        {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription)
        {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl)
        {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setQuote(String quote)
        {
            mQuote = quote;
            return this;
        }

        public ShareLinkContent build()
        {
            return new ShareLinkContent(this);
        }
    }
}
