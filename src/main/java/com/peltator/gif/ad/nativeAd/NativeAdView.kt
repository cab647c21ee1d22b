package com.peltator.gif.ad.nativeAd

/**
 * A view that has a slot for a native ad.
 */
interface NativeAdView
