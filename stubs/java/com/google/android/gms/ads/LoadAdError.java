// Stand-in for Google Mobile Ads (not the real library): the error of an ad that did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
