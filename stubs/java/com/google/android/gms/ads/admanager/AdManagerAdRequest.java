// Stand-in for Google Mobile Ads (not the real library): an ad request with no targeting.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    AdManagerAdRequest() {
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
