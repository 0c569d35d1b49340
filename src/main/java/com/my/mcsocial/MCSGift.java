package com.my.mcsocial;

/**
 * A gift to send through a social.
 */
public class MCSGift {
}
