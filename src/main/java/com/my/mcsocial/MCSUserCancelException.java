package com.my.mcsocial;

/**
 * The user cancelled the operation.
 */
public class MCSUserCancelException extends MCSocialException {

    public MCSUserCancelException() {
        // Code -1: there is no error code.
        super(-1, "Operation cancelled by user");
    }
}
