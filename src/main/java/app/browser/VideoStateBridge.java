/*
 * Receives the playing flag reported by the script injected in onPageFinished and forwards it to
 * MainActivity on the UI thread, because JavaScript-interface calls arrive on a background thread.
 */
package app.browser;

import android.webkit.JavascriptInterface;

import video.VideoStateRunnable;

import site.novasinema.app.MainActivity;

public final class VideoStateBridge {
    public final MainActivity activity;

    public VideoStateBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void onVideoStateChanged(boolean playing) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new VideoStateRunnable(mainActivity, playing));
    }
}
