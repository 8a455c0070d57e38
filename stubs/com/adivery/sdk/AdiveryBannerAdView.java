// Stand-in for the ad service's banner view, which no registry serves: a plain, empty view that lets activity_main
// inflate. It loads and shows no ads.
package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdiveryBannerAdView extends FrameLayout {
    public AdiveryBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
