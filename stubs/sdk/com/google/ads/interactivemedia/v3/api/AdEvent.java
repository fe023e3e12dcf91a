// Stand-in for the IMA SDK's AdEvent (not served): only its listener type, which the app passes to
// the ads loader stand-in.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
