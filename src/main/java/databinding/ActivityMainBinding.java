/*
 * Inflates the main layout with no parent and looks up each child view once by id, keeping the
 * results in public final fields beside the FrameLayout root. The static inflate is the only way
 * to build one, and the caller must still hand getRoot() to setContentView for anything to appear.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import site.novasinema.app.R;

/** View binding for res/layout/activity_main.xml, one field a view with an id. */
public final class ActivityMainBinding {
    private final FrameLayout rootView;
    public final FrameLayout fullscreenContainer;
    public final FrameLayout loadingOverlay;
    public final LinearLayout offlineLayout;
    public final ProgressBar progressBar;
    public final Button retryButton;
    public final Button settingsButton;
    public final SwipeRefreshLayout swipeRefresh;
    public final WebView webView;

    private ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.fullscreenContainer = rootView.findViewById(R.id.fullscreenContainer);
        this.loadingOverlay = rootView.findViewById(R.id.loadingOverlay);
        this.offlineLayout = rootView.findViewById(R.id.offlineLayout);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.retryButton = rootView.findViewById(R.id.retryButton);
        this.settingsButton = rootView.findViewById(R.id.settingsButton);
        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Passing no parent with attachToRoot false returns the inflated tree unattached, so the
        // activity attaches it later through setContentView.
        View root = inflater.inflate(R.layout.activity_main, null, false);
        // The cast needs the layout's root element to be a FrameLayout; any other root fails here
        // with ClassCastException.
        return new ActivityMainBinding((FrameLayout) root);
    }
}
