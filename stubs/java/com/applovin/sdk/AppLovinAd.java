// Stand-in for AppLovin's AppLovinAd: the ad handed to listeners. The stand-ins never fill, so none
// is ever made.
package com.applovin.sdk;

public interface AppLovinAd {
}
