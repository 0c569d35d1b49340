package com.my.mcsocial;

/**
 * A post on a wall; empty fields are left null.
 */
public class MCSPost {
    /**
     * All fields are public and optional; null means not used.
     */
    public String message;
    public String name;
    public String caption;
    public String description;
    public String link;
    public String imageURL;
}
