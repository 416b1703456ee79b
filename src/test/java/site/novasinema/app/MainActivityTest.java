/*
 * Starts MainActivity afresh under Robolectric before each test and drives it by calling the
 * WebView's stored client, chrome client, download listener and JavaScript interface directly,
 * then checks views, window flags, started intents and queued downloads. Small helpers fake
 * requests, load errors and file chooser parameters. Where the activity posts work or animates, a
 * test idles the main looper before asserting. The file chooser test swaps WebView's static
 * provider through reflection and sets it back to null at its end.
 */
package site.novasinema.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browser.PendingDownload;
import app.browser.VideoStateBridge;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal MainActivity's initial lastUrl; load assertions compare against it.
     */
    private static final String HOME = "https://moviehub.example/";
    private MainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the home page is loaded and the network
        // callback registered before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.binding.webView;
    }

    private WebViewClient client() {
        // The shadow keeps whatever onCreate passed to setWebViewClient, so tests fire its
        // callbacks without a real page.
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    /**
     * Only the URL and main-frame flag vary; false stands for a subresource such as a script.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * ERROR_HOST_LOOKUP is the error a missing network gives when a host name cannot be resolved.
     */
    private void failLoad(String url, boolean mainFrame) {
        client().onReceivedError(webView, request(url, mainFrame), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    private boolean screenKeptOn() {
        // Tests the single bit in the window's flags mask.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private Intent nextStarted() {
        // Pops started intents in order and returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startLoadsHomePage() {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The test environment starts with a connected network, so onCreate leaves the cache mode
        // alone.
        assertNotEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        assertTrue(shadowOf(webView).getJavascriptInterface("NovaWakeLock") instanceof VideoStateBridge);
        System.out.println("MainActivity loaded " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startWithoutNetworkUsesCache() {
        // Clearing the shared ConnectivityManager's active network before building a second
        // activity makes its onCreate take the no-network branch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offlineStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, offlineStart.binding.webView.getSettings().getCacheMode());
    }

    @Test
    public void pageLoadShowsProgressThenFadesOverlay() {
        client().onPageStarted(webView, HOME + "film/1", null);
        assertEquals(View.VISIBLE, activity.binding.progressBar.getVisibility());
        // A page start shows the bar at 10 before any progress arrives.
        assertEquals(10, activity.binding.progressBar.getProgress());
        client().onPageStarted(webView, "about:blank", null);
        // about:blank does not replace the remembered address.
        assertEquals(HOME + "film/1", activity.lastUrl);
        chrome().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.binding.progressBar.getVisibility());
        client().onPageFinished(webView, HOME + "film/1");
        // One second of idling covers the 300 ms fade, so its end action has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.binding.loadingOverlay.getVisibility());
        // Alpha is back to 1 after the fade, so the next show needs only a visibility change.
        assertEquals(1.0f, activity.binding.loadingOverlay.getAlpha(), 0.0f);
        assertEquals(View.GONE, activity.binding.offlineLayout.getVisibility());
        // Page finish injects script that reports video state through the bridge.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("NovaWakeLock.onVideoStateChanged"));
    }

    @Test
    public void mainFrameErrorShowsOfflineScreenAndStaysThroughLateCallbacks() {
        // A failed subresource must leave the page up.
        failLoad("https://cdn.example/player.js", false);
        assertFalse(activity.offline);
        assertEquals(View.GONE, activity.binding.offlineLayout.getVisibility());
        failLoad(HOME + "film/2", true);
        assertEquals(View.VISIBLE, activity.binding.offlineLayout.getVisibility());
        assertEquals(HOME + "film/2", activity.lastUrl);
        // Progress and page-finish callbacks that arrive after the error must not clear the
        // offline screen.
        chrome().onProgressChanged(webView, 90);
        client().onPageFinished(webView, HOME + "film/2");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.binding.offlineLayout.getVisibility());
    }

    @Test
    public void offlineButtonsRetryAndOpenSettings() {
        failLoad(HOME + "film/3", true);
        activity.binding.retryButton.performClick();
        assertFalse(activity.offline);
        assertEquals(View.GONE, activity.binding.offlineLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.loadingOverlay.getVisibility());
        // Retry reloads the failed page, not HOME.
        assertEquals(HOME + "film/3", shadowOf(webView).getLastLoadedUrl());
        activity.binding.settingsButton.performClick();
        // The settings button opens the wireless settings screen.
        assertEquals("android.settings.WIRELESS_SETTINGS", nextStarted().getAction());
    }

    @Test
    public void regainedNetworkReloadsOnlyWhenOffline() {
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        // The activity's callback is the only one registered, taken back from the shadow.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        activity.lastUrl = HOME + "film/4";
        // While online, a regained network only resets the cache mode; nothing reloads, so the
        // last load is still HOME, not film/4.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        failLoad(HOME + "film/5", true);
        // After a main-frame failure, the same event hides the offline screen and reloads the
        // failed page.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        assertEquals(View.GONE, activity.binding.offlineLayout.getVisibility());
        assertEquals(HOME + "film/5", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloads() {
        // mListener is the layout's private listener field; reading it by reflection lets the test
        // fire a refresh without a swipe.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.binding.swipeRefresh, "mListener");
        listener.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void linksRouteToWebViewOrOtherApps() {
        WebViewClient client = client();
        // The own-site and plain web links here return false so the WebView loads them, and no
        // intent is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(HOME + "film/6", true)));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://news.example/", true)));
        assertNull(nextStarted());
        // A t.me link is handed to another app through a VIEW intent carrying the same address.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://t.me/moviehub", true)));
        assertEquals("https://t.me/moviehub", nextStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:help@moviehub.example", true)));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@moviehub.example", mail.getDataString());
        // For an intent: URI the test expects a BROWSABLE intent with no explicit component, so
        // the component named in the URI is not used.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;component=com.example.scan/.Scan;end", true)));
        Intent intent = nextStarted();
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        // With no app to take it, a t.me link stays in the WebView
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://t.me/moviehub", true)));
    }

    @Test
    public void userPopupsOpenInPlaceOnlyForOwnSite() {
        // onCreateWindow reads the tapped link from the WebView's hit test result; a foreign host
        // is refused even with a user gesture.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://ads.example/"));
        assertFalse(chrome().onCreateWindow(webView, false, true, null));
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.moviehub.example/film/7"));
        // Without a user gesture, even an own-site link is not loaded, so the last load stays
        // HOME.
        chrome().onCreateWindow(webView, false, false, null);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        chrome().onCreateWindow(webView, false, true, null);
        assertEquals("https://www.moviehub.example/film/7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fullscreenVideoTakesOverAndRestores() {
        // Records which of the two hide callbacks was called.
        boolean[] hidden = new boolean[2];
        chrome().onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(View.VISIBLE, activity.binding.fullscreenContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.binding.swipeRefresh.getVisibility());
        // Fullscreen video forces sensor landscape and keeps the screen on.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(screenKeptOn());
        // A second show while one is active is refused at once: its callback fires and the
        // container keeps one child.
        chrome().onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertEquals(1, activity.binding.fullscreenContainer.getChildCount());
        // Hiding calls the first view's callback, empties the container and restores visibility,
        // orientation and the screen flag.
        chrome().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, activity.binding.fullscreenContainer.getChildCount());
        assertEquals(View.GONE, activity.binding.fullscreenContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.swipeRefresh.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertFalse(screenKeptOn());
    }

    @Test
    public void playingVideoKeepsScreenOn() {
        VideoStateBridge bridge = (VideoStateBridge) shadowOf(webView).getJavascriptInterface("NovaWakeLock");
        bridge.onVideoStateChanged(true);
        // The flag change is run through the main looper, which is idled before the flag is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(screenKeptOn());
        bridge.onVideoStateChanged(false);
        shadowOf(getMainLooper()).idle();
        assertFalse(screenKeptOn());
    }

    /**
     * createIntent returns the given intent so the test can match it with the one the activity
     * starts.
     */
    private static WebChromeClient.FileChooserParams chooser(Intent intent) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return intent; }
        };
    }

    // Robolectric has no WebView provider for FileChooserParams.parseResult: this stands in for
    // the device's, answering an OK result with the picked Uri.
    private static void installWebViewStatics() {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        // Statics methods get the result code and data intent: RESULT_OK gives a one-element array
        // of the data Uri, anything else null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
        // The provider proxy answers every method with the Statics proxy, so parseResult reaches
        // it.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
    }

    @Test
    public void fileChooserDeliversPickedFileOnce() {
        installWebViewStatics();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        List<Uri[]> earlier = new ArrayList<>();
        List<Uri[]> page = new ArrayList<>();
        // Opening a second chooser while one is pending answers the earlier callback once with
        // null.
        chrome().onShowFileChooser(webView, earlier::add, chooser(pick));
        // True tells the WebView the app handles the chooser.
        assertTrue(chrome().onShowFileChooser(webView, page::add, chooser(pick)));
        assertEquals(1, earlier.size());
        assertNull(earlier.get(0));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pick, started.intent);
        Uri file = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // A second result for the same request must not call the page's callback again.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, page.size());
        assertArrayEquals(new Uri[] {file}, page.get(0));
        // Clears the fake provider so other tests see none.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    @Test
    public void downloadsGoThroughDownloadManager() {
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        // A blank URL cannot build a request, so nothing is queued and no exception escapes.
        listener.onDownloadStart(" ", "NovaAgent", "", "video/mp4", 10L);
        assertEquals(0, downloads.getRequestCount());
        listener.onDownloadStart(HOME + "files/get?id=8", "NovaAgent", "attachment; filename=\"trailer.mp4\"", "video/mp4", 10L);
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The title is the name guessed from Content-Disposition.
        assertEquals("trailer.mp4", request.getTitle().toString());
        // The WebView's user agent is forwarded as a header.
        assertTrue(request.getRequestHeaders().contains(android.util.Pair.create("User-Agent", "NovaAgent")));
    }

    private void answerStoragePermission(boolean granted) {
        // Holds the download that the permission answer decides.
        activity.pendingDownload = new PendingDownload(HOME + "files/clip.mp4", "NovaAgent", "", "video/mp4");
        activity.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Passing the answer with the recorded request code routes it into permissionLauncher's
        // callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void storagePermissionAnswerStartsOrRefusesPendingDownload() {
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        answerStoragePermission(true);
        assertEquals(1, downloads.getRequestCount());
        // A grant queues the held download and clears it.
        assertNull(activity.pendingDownload);
        answerStoragePermission(false);
        assertEquals(1, downloads.getRequestCount());
        // A denial queues nothing more and shows the denied message as a toast.
        assertEquals(activity.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
    }
}
