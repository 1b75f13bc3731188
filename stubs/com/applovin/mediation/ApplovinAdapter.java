// Stand-in for the AppLovin mediation adapter of the Google Mobile Ads SDK (not served): only its class
// is used, as the key of the network extras in an ad request. It mediates nothing.
package com.applovin.mediation;

public class ApplovinAdapter {
}
