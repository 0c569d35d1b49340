// Stand-in for the ad SDK's app-wall banner (the maker's SDK is not available): the element type of
// the banner lists that the ad loads report; the stand-in ads carry no banners.
package com.my.target.nativeads.banners;

public class NativeAppwallBanner
{
}
