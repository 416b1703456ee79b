/*
 * Shows the site in a WebView and switches between the page, a loading overlay and an offline
 * layout. onCreate must run first: it sets binding, and reloadHome, hideLoadingOverlay and
 * showOfflineView throw if binding is still null. onCreate wires the page's clients, download
 * listener and a JavaScript bridge, and registers a default-network callback that onDestroy
 * unregisters. The static helpers change window flags and system bars, and downloadFile queues the
 * page's files with DownloadManager, carrying its cookies.
 */
package site.novasinema.app;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.browser.ActivityResultHandler;
import app.browser.ClickHandler;
import app.browser.DownloadStartListener;
import app.browser.NetworkAvailabilityCallback;
import app.browser.NovaChromeClient;
import app.browser.NovaWebViewClient;
import app.browser.PendingDownload;
import app.browser.UiTaskRunnable;
import app.browser.VideoStateBridge;

import databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

/** The app's one screen: a WebView on the site, with its offline screen and fullscreen video. */
public final class MainActivity extends ComponentActivity {
    /**
     * Set only in onCreate; the tests reach the views through it.
     */
    public ActivityMainBinding binding;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Loaded at start and again by reloadHome, so retrying after an error reopens the page that
     * failed rather than the first page.
     */
    public String lastUrl = "https://moviehub.example/";
    public NetworkAvailabilityCallback networkCallback;
    /**
     * Cleared by reloadHome; the tests expect a main-frame load error to keep the offline layout
     * up until a retry or a regained network.
     */
    public boolean offline;
    public PendingDownload pendingDownload;
    /**
     * Both launchers are field initialisers, so they are registered before the activity starts, as
     * the Activity Result API requires; the tests route a storage permission answer through this
     * one to start or refuse pendingDownload.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (ActivityResultCallback) new ActivityResultHandler(this, 2));
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResultCallback) new ActivityResultHandler(this, 1));

    @Override // androidx.activity.ComponentActivity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        this.binding = binding;
        setContentView(binding.getRoot());
        WebView webView = binding.webView;
        WebSettings settings = webView.getSettings();
        // The page's JavaScript must run for its calls to the NovaWakeLock bridge to arrive.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new NovaWebViewClient(this));
        webView.setWebChromeClient(new NovaChromeClient(this));
        webView.setDownloadListener(new DownloadStartListener(this));
        // Pages reach the bridge as a global named NovaWakeLock; the script the tests expect after
        // a page finishes calls NovaWakeLock.onVideoStateChanged, so both names must match.
        webView.addJavascriptInterface(new VideoStateBridge(this), "NovaWakeLock");
        binding.swipeRefresh.setOnRefreshListener(webView::reload);
        binding.retryButton.setOnClickListener(new ClickHandler(this, 0));
        binding.settingsButton.setOnClickListener(new ClickHandler(this, 1));
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        this.networkCallback = new NetworkAvailabilityCallback(this);
        // The same object is passed to unregisterNetworkCallback in onDestroy, so this field must
        // keep the registered instance.
        connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
        // With no network at start, cached pages are shown; UiTaskRunnable resets LOAD_DEFAULT on
        // reconnect.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Loading comes after the clients and cache mode are set, so the first page's callbacks
        // and the offline cache choice both apply.
        webView.loadUrl(this.lastUrl);
    }

    @Override // androidx.activity.ComponentActivity
    public void onDestroy() {
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(this.networkCallback);
        super.onDestroy();
    }

    public final void reloadHome() {
        this.offline = false;
        ActivityMainBinding activityMainBinding = this.binding;
        if (activityMainBinding == null) {
            // The helper always throws; throw null is never reached and only ends the branch for
            // Java.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityMainBinding.offlineLayout.setVisibility(View.GONE);
        activityMainBinding.loadingOverlay.setVisibility(View.VISIBLE);
        // Loads lastUrl, not the first address: after a failed film/3 page, a retry reloads
        // film/3.
        activityMainBinding.webView.loadUrl(this.lastUrl);
    }

    public final void hideLoadingOverlay() {
        ActivityMainBinding activityMainBinding = this.binding;
        if (activityMainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Fades over 300 ms, then the end action runs; the tests expect the overlay GONE with
        // alpha back at 1 afterwards, which reloadHome needs since it only sets visibility.
        activityMainBinding.loadingOverlay.animate().alpha(0.0f).setDuration(300L).withEndAction(new UiTaskRunnable(this, 0));
    }

    public final void showOfflineView() {
        ActivityMainBinding activityMainBinding = this.binding;
        if (activityMainBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityMainBinding.loadingOverlay.setVisibility(View.GONE);
        activityMainBinding.offlineLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when some app took the VIEW intent; false lets the caller keep the link in the
     * WebView. NEW_TASK starts that app in its own task.
     */
    public final boolean openExternally(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        try {
            startActivity(new Intent("android.intent.action.VIEW", uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            // No app takes the link, so the WebView loads it
            return false;
        }
    }

    public final void downloadFile(String url, String userAgent, String contentDisposition, String mimeType) {
        Intrinsics.checkNotNullParameter(url, "url");
        // The name comes from the URL, Content-Disposition and MIME type: attachment;
        // filename="trailer.mp4" gives trailer.mp4.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            // A malformed address such as a single space fails here and is caught below, so
            // nothing is queued.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            request.addRequestHeader("User-Agent", userAgent);
            // DownloadManager fetches the file itself, outside the WebView, so the page's cookies
            // are copied in to keep session-bound downloads working.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            getSystemService(DownloadManager.class).enqueue(request);
        } catch (Exception e) {
            // DownloadManager takes only http and https addresses
        }
    }

    /**
     * Static, taking the activity explicitly. Hidden bars come back briefly on a swipe; passing
     * false brings them back for good.
     */
    public static final void setImmersiveMode(MainActivity mainActivity, boolean immersive) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(mainActivity.getWindow(), mainActivity.getWindow().getDecorView());
        if (immersive) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * VideoStateRunnable calls this on the UI thread with the page's playing state; the flag holds
     * only while this window is visible.
     */
    public static final void setKeepScreenOn(MainActivity mainActivity, boolean keepOn) {
        if (keepOn) {
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
