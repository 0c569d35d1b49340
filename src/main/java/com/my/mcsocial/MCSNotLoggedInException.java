package com.my.mcsocial;

/**
 * The operation needs a logged in user.
 */
public class MCSNotLoggedInException extends MCSocialException {

    public MCSNotLoggedInException() {
        // Code -1: there is no error code.
        super(-1, "User is not logged in");
    }
}
