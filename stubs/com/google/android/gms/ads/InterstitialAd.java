// A stand-in for the ad SDK's InterstitialAd: the ad service is not rebuilt here (see README).
// With no ad network, a load completes at once with a blank ad; the listener hears of it on the
// main thread, and show puts the blank ad over the screen and uses it up.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network: the unit names nothing to load from.
    }

    public void loadAd(AdRequest request) {
        // Loaded turns true before the listener hears; in the SDK, isLoaded stays false until the
        // network load ends.
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            new Dialog(context).show();
        }
    }
}
