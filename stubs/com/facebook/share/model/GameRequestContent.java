// Stand-in for the Facebook SDK's GameRequestContent (Facebook's services can't be had here): the
// message and data of a game request.
package com.facebook.share.model;

public final class GameRequestContent
{
    private final String mMessage;
    private final String mData;

    private GameRequestContent(Builder builder)
    {
        mMessage = builder.mMessage;
        mData = builder.mData;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public String getData()
    {
        return mData;
    }

    public static class Builder
    {
        private String mMessage;
        private String mData;

        public Builder setMessage(String message)
        {
            mMessage = message;
            return this;
        }

        public Builder setData(String data)
        {
            mData = data;
            return this;
        }

        public GameRequestContent build()
        {
            return new GameRequestContent(this);
        }
    }
}
