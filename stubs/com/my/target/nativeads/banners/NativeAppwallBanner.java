/* Stand-in for an ad network's showcase banner type; the ad stand-ins hand over empty lists of it. */
package com.my.target.nativeads.banners;

public class NativeAppwallBanner {
}
