// Stand-in for the Facebook Audience Network SDK's Ad. The stand-in ad classes never contact any
// service and never load an ad.
package com.facebook.ads;

public interface Ad {
}
