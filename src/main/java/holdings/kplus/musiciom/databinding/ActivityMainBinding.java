/*
 * Binds the views of the activity_main layout to typed fields so callers can reach them without
 * repeated lookups. inflate builds the layout, attaches it to a parent only when asked, then hands
 * the root to bind. bind finds each required child by ID and either builds the binding or throws,
 * naming the first ID it could not find. The root must itself be a DrawerLayout, and it is stored
 * both as rootView and as drawerLayout.
 */
package holdings.kplus.musiciom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.adivery.sdk.AdiveryBannerAdView;
import com.airbnb.lottie.LottieAnimationView;

import holdings.kplus.musiciom.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    /**
     * Holds the same object as rootView, because bind casts the root once for each field.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final ProgressBar simpleProgressBar;

    @NonNull
    public final RelativeLayout splash;

    @NonNull
    public final LottieAnimationView splashGif;

    @NonNull
    public final AdiveryBannerAdView standardBanner;

    @NonNull
    public final WebView webView;

    private ActivityMainBinding(@NonNull DrawerLayout rootView,
            @NonNull DrawerLayout drawerLayout, @NonNull TextView loadingText,
            @NonNull ProgressBar simpleProgressBar, @NonNull RelativeLayout splash,
            @NonNull LottieAnimationView splashGif, @NonNull AdiveryBannerAdView standardBanner,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.loadingText = loadingText;
        this.simpleProgressBar = simpleProgressBar;
        this.splash = splash;
        this.splashGif = splashGif;
        this.standardBanner = standardBanner;
        this.webView = webView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is not attached and gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false so that inflate returns the layout root itself rather than the
        // parent; attaching is done separately below, and it needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still set to the ID that was
        // not found. For example, if splash_gif is absent, id equals R.id.splash_gif, and the
        // three earlier views had been found.
        missingId: {
            // Throws ClassCastException if the given root is not a DrawerLayout.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.loading_text;
            TextView loadingText = rootView.findViewById(id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.simpleProgressBar;
            ProgressBar simpleProgressBar = rootView.findViewById(id);
            if (simpleProgressBar == null) {
                break missingId;
            }

            id = R.id.splash;
            RelativeLayout splash = rootView.findViewById(id);
            if (splash == null) {
                break missingId;
            }

            id = R.id.splash_gif;
            LottieAnimationView splashGif = rootView.findViewById(id);
            if (splashGif == null) {
                break missingId;
            }

            id = R.id.standardBanner;
            AdiveryBannerAdView standardBanner = rootView.findViewById(id);
            if (standardBanner == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, loadingText,
                    simpleProgressBar, splash, splashGif, standardBanner, webView);
        }
        // Turns the numeric ID into its resource name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
