/*
 * Wraps Google Mobile Ads calls for one screen, reusing a single AdRequest built in the
 * constructor for both the interstitial and the banner. The interstitial shows itself as soon as a
 * load finishes. createAdmobInterstitial must run before showAdmobInterstitial, which otherwise
 * has no ad object.
 */
package com.valvato.Amigo3dframespro;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyAdmob {
    private InterstitialAd interstitial;
    private  AdRequest adRequest;
    private Context context;

    public MyAdmob(Context context){
        this.context = context;
        adRequest = new AdRequest.Builder().build();
    }

    public void createAdmobInterstitial() {
        // The cast requires the context passed to the constructor to be an Activity.
        interstitial = new InterstitialAd((Activity) context);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }
        });

        interstitial.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        interstitial.loadAd(adRequest);
    }

    public void showAdmobInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            // Starts loading the next ad right after showing one; the listener above shows that ad
            // too once it loads.
            interstitial.loadAd(adRequest);

        }
    }

    public void createAdmobBanner(Activity activity){
        // The activity's layout must contain a view with id adView.
        AdView adView = activity.findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }
}
