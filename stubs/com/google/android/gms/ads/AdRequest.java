// Stand-in for the ad SDK's (Google Mobile Ads) AdRequest and its Builder. Carries nothing: the
// stand-in banner makes no network request.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
