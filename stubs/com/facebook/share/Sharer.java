// Stand-in for the Facebook SDK's Sharer (Facebook's services can't be had here): the result of a
// share.
package com.facebook.share;

public interface Sharer
{
    final class Result
    {
        private final String mPostId;

        public Result(String postId)
        {
            mPostId = postId;
        }

        public String getPostId()
        {
            return mPostId;
        }
    }
}
