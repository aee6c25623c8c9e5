// Stand-in for Google Mobile Ads (not the real library): the state handed over when initialisation ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
