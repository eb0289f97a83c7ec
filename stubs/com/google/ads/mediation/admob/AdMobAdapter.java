// Stand-in for AdMob's adapter class (an ad service, not rebuilt): only the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
