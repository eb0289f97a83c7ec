/*
 * Holds a single app-wide constant, the interstitial ad unit id.
 */
package com.garrilio.anti.dogsound;

public class GarriLioHelper {

    // Google's published test ad unit id for interstitial ads.
    public static final String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
}
