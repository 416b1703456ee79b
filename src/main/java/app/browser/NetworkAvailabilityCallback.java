/*
 * Network callback that reacts to a network becoming available by posting UiTaskRunnable with
 * action 1 to the UI thread. onAvailable runs on a ConnectivityManager thread, and the runnable
 * touches views.
 */
package app.browser;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.internal.Intrinsics;

import site.novasinema.app.MainActivity;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkAvailabilityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new UiTaskRunnable(mainActivity, 1));
    }
}
