/*
 * Routes results from two activity-result launchers back into MainActivity, choosing the branch by
 * the action code given at construction. Code 2 treats the result as a storage-permission answer:
 * it resumes the stored pending download through downloadFile, or drops it. Any other code treats
 * the result as a file-chooser result and passes the picked URIs to the WebView callback that is
 * waiting for them. Each branch reads the activity field it uses and then clears it, so a later
 * result finds null and changes nothing.
 */
package app.browser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

import site.novasinema.app.MainActivity;
import site.novasinema.app.R;

public final class ActivityResultHandler implements ActivityResultCallback<Object> {
    /**
     * Selects the branch in onActivityResult: 2 for the permission result, and any other value for
     * the file chooser.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            default:
                ActivityResult result = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                ValueCallback<Uri[]> valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // Cleared before the callback runs, so this handler answers a given WebView
                    // callback at most once.
                    mainActivity.filePathCallback = null;
                    // parseResult turns the result code and returned intent into the array of
                    // chosen URIs, or null when nothing was picked.
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
                    return;
                }
                return;
            case 2:
                Boolean granted = (Boolean) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                PendingDownload pendingDownload = mainActivity.pendingDownload;
                // Taken and cleared before the grant is checked, so a denial also throws away the
                // stored request.
                mainActivity.pendingDownload = null;
                Intrinsics.checkNotNull(granted);
                // A grant with nothing pending does nothing. A denial shows a toast whose duration
                // is Toast.LENGTH_LONG.
                if (granted.booleanValue() && pendingDownload != null) {
                    mainActivity.downloadFile(pendingDownload.url, pendingDownload.userAgent, pendingDownload.contentDisposition, pendingDownload.mimeType);
                    return;
                } else {
                    if (!granted.booleanValue()) {
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.permission_storage_denied), Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                }
        }
    }
}
