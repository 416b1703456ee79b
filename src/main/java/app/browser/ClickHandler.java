/*
 * Click listener whose button is chosen by the action code: 0 reloads the home page, and any other
 * code opens the device's wireless settings screen, or the general settings screen if that one
 * cannot be started.
 */
package app.browser;

import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import site.novasinema.app.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ClickHandler(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.reloadHome();
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                try {
                    // Any exception here, such as no activity handling the action, falls through
                    // to the second attempt; if that also fails, the click does nothing.
                    mainActivity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } catch (Exception e) {
                    // Fall back to the general settings screen
                    try {
                        mainActivity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
