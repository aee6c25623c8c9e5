// Stand-in for Google Mobile Ads (not the real library): an ad's error.
package com.google.android.gms.ads;

public class AdError {
}
