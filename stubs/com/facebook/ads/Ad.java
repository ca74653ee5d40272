// Stand-in for the Facebook Audience Network SDK: the ad service is not available here, so no ad ever loads.
package com.facebook.ads;

/**
 * An ad, as handed to the listener callbacks.
 */
public interface Ad {
}
