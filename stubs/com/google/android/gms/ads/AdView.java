// Stand-in for the ad service's AdView: the ad service is not rebuilt here, so no ad is ever
// served, and every request reports that to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Extends View, whereas the SDK's AdView is a ViewGroup, so this one can hold no child views.
 */
public class AdView extends View {

    /** The error code for a request that was answered with no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /** Ignored: no ad is ever shown. */
    public void setAdSize(AdSize adSize) {
    }

    /** Ignored: no ad is ever requested. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Reported later on the main thread, so a listener set after this call still hears of it.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Drops the listener, so a report still pending reaches no destroyed view. */
    public void destroy() {
        mAdListener = null;
    }
}
