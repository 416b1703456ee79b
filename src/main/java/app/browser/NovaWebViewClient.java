/*
 * Page-navigation client that keeps MainActivity's progress bar, pull-to-refresh spinner, offline
 * screen and lastUrl in step with main-frame loads, and decides which links leave the WebView.
 * When a load starts, it records the URL and shows progress. When a load finishes, it stops the
 * indicators, flushes cookies and injects a script that reports video playback; it also clears the
 * offline screen unless offline is set. A main-frame error sets offline to true and shows the
 * offline view. Non-web schemes go to other apps, and web links stay in the WebView except hosts
 * containing one of three listed names.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import databinding.ActivityMainBinding;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import site.novasinema.app.MainActivity;

public final class NovaWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public NovaWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        MainActivity mainActivity = this.activity;
        ActivityMainBinding refreshBinding = mainActivity.binding;
        if (refreshBinding != null) {
            refreshBinding.swipeRefresh.setRefreshing(false);
            ActivityMainBinding progressBinding = mainActivity.binding;
            if (progressBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            progressBinding.progressBar.setVisibility(View.GONE);
            // Writes cookies to persistent storage, so cookies set by the page are kept if the
            // process ends.
            CookieManager.getInstance().flush();
            ActivityMainBinding scriptBinding = mainActivity.binding;
            // The injected script marks the window, so a second finish of the same document does
            // not attach its listeners again. Its listeners use the capture phase because media
            // events do not bubble, and it calls the bridge only when the bridge object exists.
            if (scriptBinding != null) {
                // Reports video playback state to the page's JavaScript bridge
                scriptBinding.webView.evaluateJavascript("(function() {\n    if (window.__novaWakeLockAttached) return;\n    window.__novaWakeLockAttached = true;\n    function checkVideos() {\n        var videos = document.querySelectorAll('video');\n        var anyPlaying = false;\n        for (var i = 0; i < videos.length; i++) {\n            if (!videos[i].paused && !videos[i].ended && videos[i].readyState > 2) {\n                anyPlaying = true;\n                break;\n            }\n        }\n        if (window.NovaWakeLock && window.NovaWakeLock.onVideoStateChanged) {\n            window.NovaWakeLock.onVideoStateChanged(anyPlaying);\n        }\n    }\n    document.addEventListener('play', checkVideos, true);\n    document.addEventListener('playing', checkVideos, true);\n    document.addEventListener('pause', checkVideos, true);\n    document.addEventListener('ended', checkVideos, true);\n})();", null);
                // When offline, the offline screen and overlay stay in place, because a failed
                // main-frame load may also end with this callback.
                if (mainActivity.offline) {
                    return;
                }
                ActivityMainBinding offlineBinding = mainActivity.binding;
                if (offlineBinding != null) {
                    offlineBinding.offlineLayout.setVisibility(View.GONE);
                    mainActivity.hideLoadingOverlay();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        MainActivity mainActivity = this.activity;
        // about:blank and blank URLs never replace lastUrl.
        if (url != null && !StringsKt.isBlank(url) && !Intrinsics.areEqual(url, "about:blank")) {
            mainActivity.lastUrl = url;
        }
        ActivityMainBinding progressBinding = mainActivity.binding;
        if (progressBinding != null) {
            // Starts the bar at 10, so it shows some progress at once instead of sitting empty
            // until the first progress callback.
            progressBinding.progressBar.setProgress(10);
            ActivityMainBinding visibilityBinding = mainActivity.binding;
            if (visibilityBinding != null) {
                visibilityBinding.progressBar.setVisibility(View.VISIBLE);
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Subresource failures such as a missing image are ignored; only a main-frame failure
        // switches to the offline view.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            mainActivity.offline = true;
            ActivityMainBinding refreshBinding = mainActivity.binding;
            if (refreshBinding != null) {
                refreshBinding.swipeRefresh.setRefreshing(false);
                ActivityMainBinding progressBinding = mainActivity.binding;
                if (progressBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                progressBinding.progressBar.setVisibility(View.GONE);
                Uri url = webResourceRequest.getUrl();
                if (url != null) {
                    String uri = url.toString();
                    // The failed URL is recorded unless it is about:blank, so lastUrl names the
                    // page that did not load.
                    if (uri != null && !Intrinsics.areEqual(uri, "about:blank")) {
                        mainActivity.lastUrl = uri;
                    }
                }
                mainActivity.showOfflineView();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri uri;
        if (webResourceRequest != null) {
            uri = webResourceRequest.getUrl();
        } else {
            uri = null;
        }
        // Returning false lets the WebView load the URL itself; true means this method handled it.
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            // Scheme and host are compared in lower case with Locale.ROOT, so a mixed-case scheme
            // or host still matches the checks below.
            String lowerScheme = scheme.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
            String host = uri.getHost();
            if (host != null) {
                host = host.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
            } else {
                host = "";
            }
            boolean isHttp = Intrinsics.areEqual(lowerScheme, "http");
            MainActivity mainActivity = this.activity;
            // Non-web schemes are handed to other apps
            if (!isHttp && !Intrinsics.areEqual(lowerScheme, "https")) {
                try {
                    Intent intent;
                    if (Intrinsics.areEqual(uri.getScheme(), "intent")) {
                        // The BROWSABLE category plus the cleared
                        // component and selector limit a page-supplied intent to activities that
                        // accept browsable links.
                        intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else {
                        intent = new Intent("android.intent.action.VIEW", uri);
                    }
                    // NEW_TASK lets the target activity start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                    // No app can handle the link
                }
                // Returns true on this path even when no app took the link, so the WebView never
                // tries to load a non-web scheme itself.
                return true;
            }
            // moviehub.example hosts stay in the WebView. Other hosts also stay unless they contain
            // one of the three listed names, in which case openExternally gives the result.
            if (!Intrinsics.areEqual(host, "moviehub.example") && !host.endsWith(".moviehub.example")) {
                // contains is a plain substring test, so a host with one of the names anywhere in
                // it, at any subdomain, matches.
                if (!StringsKt.contains(host, "t.me", false) && !StringsKt.contains(host, "telegram.me", false) && !StringsKt.contains(host, "instagram.com", false)) {
                    return false;
                }
                // openExternally supplies the return value, so whether the WebView also loads the
                // link depends on its result.
                return mainActivity.openExternally(uri);
            }
            return false;
        }
        // A URI with no scheme is left for the WebView to load.
        return false;
    }
}
