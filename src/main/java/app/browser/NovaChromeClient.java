/*
 * Chrome client that ties WebView events to MainActivity's UI state. Load progress drives the
 * progress bar and the loading overlay. While the page shows a custom fullscreen view, the page is
 * swapped for a fullscreen container, and it is restored when that view is hidden. File-input
 * requests go through the activity's file-chooser launcher, and popup requests become loads in the
 * same WebView. It shares customView, customViewCallback, filePathCallback, offline and binding
 * with MainActivity. onHideCustomView only undoes what onShowCustomView set, so the two must pair.
 */
package app.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import databinding.ActivityMainBinding;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import site.novasinema.app.MainActivity;

public final class NovaChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public NovaChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        String str;
        String host;
        WebView.HitTestResult hitTestResult;
        if (webView != null) {
            hitTestResult = webView.getHitTestResult();
        } else {
            hitTestResult = null;
        }
        if (hitTestResult != null) {
            str = hitTestResult.getExtra();
        } else {
            str = null;
        }
        // Popups are opened in place, and only for the site's own domain
        if (str != null && !StringsKt.isBlank(str) && isUserGesture) {
            String rawHost = Uri.parse(str).getHost();
            if (rawHost != null) {
                Locale locale = Locale.ROOT;
                // Locale.ROOT keeps lower-casing the same whatever the device language is, so an
                // upper-case host still matches the domain below.
                host = rawHost.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
            } else {
                host = "";
            }
            // Matches the exact domain or any subdomain: a host equal to it, or ending with a dot
            // followed by it, passes, while a host that only ends in the same letters without the
            // dot does not.
            if (Intrinsics.areEqual(host, "moviehub.example") || host.endsWith(".moviehub.example")) {
                // webView cannot be null here, because a null webView leaves hitTestResult, and so
                // str, null.
                webView.loadUrl(str);
            }
        }
        return false;
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        MainActivity mainActivity = this.activity;
        View view = mainActivity.customView;
        // With no custom view showing, a hide call returns without changing anything.
        if (view == null) {
            return;
        }
        ActivityMainBinding removeBinding = mainActivity.binding;
        if (removeBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Reverses onShowCustomView step by step: removes the view, hides the container and shows
        // the page again.
        removeBinding.fullscreenContainer.removeView(view);
        ActivityMainBinding containerBinding = mainActivity.binding;
        if (containerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        containerBinding.fullscreenContainer.setVisibility(View.GONE);
        ActivityMainBinding refreshBinding = mainActivity.binding;
        if (refreshBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        refreshBinding.swipeRefresh.setVisibility(View.VISIBLE);
        mainActivity.customView = null;
        WebChromeClient.CustomViewCallback customViewCallback = mainActivity.customViewCallback;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        mainActivity.customViewCallback = null;
        // Returns rotation to the system.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Leaves immersive mode and lets the screen turn off again, undoing the true values set
        // when the custom view was shown.
        MainActivity.setImmersiveMode(mainActivity, false);
        MainActivity.setKeepScreenOn(mainActivity, false);
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        MainActivity mainActivity = this.activity;
        ActivityMainBinding binding = mainActivity.binding;
        if (binding != null) {
            binding.progressBar.setProgress(newProgress);
            // The bar is hidden at 100 and made visible for any lower value.
            if (newProgress >= 100) {
                ActivityMainBinding hideBinding = mainActivity.binding;
                if (hideBinding != null) {
                    hideBinding.progressBar.setVisibility(View.GONE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                ActivityMainBinding visibilityBinding = mainActivity.binding;
                if (visibilityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (visibilityBinding.progressBar.getVisibility() != View.VISIBLE) {
                    ActivityMainBinding showBinding = mainActivity.binding;
                    if (showBinding != null) {
                        showBinding.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
            }
            // The overlay is hidden once progress reaches 80, before the load completes, unless
            // offline is set. For example, progress 85 with offline false hides it, while 100 with
            // offline true leaves it in place.
            if (newProgress >= 80 && !mainActivity.offline) {
                mainActivity.hideLoadingOverlay();
                return;
            }
            return;
        }
        // Reached only when binding was never set; it throws the Kotlin uninitialised-property
        // exception.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // Only one chooser request is tracked; an earlier one that was never answered gets null
        // first, so its page is not left waiting.
        ValueCallback previousCallback = mainActivity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = valueCallback;
        try {
            Intent intent = null;
            if (fileChooserParams != null) {
                intent = fileChooserParams.createIntent();
            }
            if (intent == null) {
                return false;
            }
            // Returning true promises the WebView an answer, which ActivityResultHandler delivers
            // through filePathCallback when the chooser returns.
            mainActivity.fileChooserLauncher.launch(intent);
            return true;
        } catch (Exception e) {
            // The launch failed, so the callback is dropped and false tells the WebView that this
            // client will not answer it.
            mainActivity.filePathCallback = null;
            return false;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        MainActivity mainActivity = this.activity;
        // Only one custom view is shown at a time: a second request is dismissed at once through
        // its own callback, and the current view stays.
        if (mainActivity.customView != null) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            return;
        }
        if (view == null) {
            return;
        }
        // Stored so onHideCustomView can remove this exact view and notify this callback.
        mainActivity.customView = view;
        mainActivity.customViewCallback = customViewCallback;
        ActivityMainBinding addBinding = mainActivity.binding;
        if (addBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        addBinding.fullscreenContainer.addView(view);
        ActivityMainBinding containerBinding = mainActivity.binding;
        if (containerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        containerBinding.fullscreenContainer.setVisibility(View.VISIBLE);
        ActivityMainBinding refreshBinding = mainActivity.binding;
        if (refreshBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // INVISIBLE hides the page while keeping its layout.
        refreshBinding.swipeRefresh.setVisibility(View.INVISIBLE);
        MainActivity.setKeepScreenOn(mainActivity, true);
        // Sensor landscape allows either landscape direction and follows the device;
        // onHideCustomView sets it back to unspecified.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        MainActivity.setImmersiveMode(mainActivity, true);
    }
}
