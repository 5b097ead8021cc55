// Stand-in for the Facebook Audience Network SDK's AdSize: the banner sizes the screens ask for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250
}
