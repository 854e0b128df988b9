package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner: an empty view; its size and unit id are taken and not used. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
