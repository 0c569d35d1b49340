package com.my.mcsocial;

/**
 * The requested object (e.g. "user") with the given id does not exist.
 */
public class MCSNotFoundException extends MCSocialException {

    public MCSNotFoundException(String what, String id) {
        // For example ("user", "42") gives "user 42 not found", with code -1.
        super(-1, what + " " + id + " not found");
    }
}
