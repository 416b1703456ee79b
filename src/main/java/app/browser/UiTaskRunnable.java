/*
 * Runnable posted to the UI thread to change MainActivity's views, with the branch chosen by the
 * action code. Code 0 hides the loading overlay. Any other code handles a network coming back,
 * which NetworkAvailabilityCallback posts with code 1. If the offline screen is showing, it
 * reloads the home page; otherwise it restores the default WebView cache mode. Both branches need
 * binding to be set and throw the Kotlin uninitialised-property exception if it is not.
 */
package app.browser;

import android.view.View;
import android.webkit.WebSettings;

import databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

import site.novasinema.app.MainActivity;

public final class UiTaskRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public UiTaskRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        // These view calls rely on the callers posting this runnable with runOnUiThread.
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                ActivityMainBinding overlayBinding = mainActivity.binding;
                if (overlayBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Once hidden, the overlay's alpha is reset to 1 so it is fully opaque the next
                // time it is shown.
                overlayBinding.loadingOverlay.setVisibility(View.GONE);
                ActivityMainBinding alphaBinding = mainActivity.binding;
                if (alphaBinding != null) {
                    alphaBinding.loadingOverlay.setAlpha(1.0f);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                ActivityMainBinding offlineBinding = mainActivity.binding;
                if (offlineBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // While the offline screen is showing, reconnecting reloads
                // home instead of only resetting the cache mode.
                if (offlineBinding.offlineLayout.getVisibility() == View.VISIBLE) {
                    mainActivity.reloadHome();
                    return;
                }
                ActivityMainBinding cacheBinding = mainActivity.binding;
                if (cacheBinding != null) {
                    // LOAD_DEFAULT returns to normal cache use governed by HTTP caching rules, so
                    // stale pages are fetched from the network again.
                    cacheBinding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }
}
