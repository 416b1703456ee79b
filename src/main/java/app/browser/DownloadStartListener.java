package app.browser;

import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.DownloadListener;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import site.novasinema.app.MainActivity;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // Returns early for a null or blank url.
        if (url == null || StringsKt.isBlank(url)) {
            return;
        }
        // Storage permission is only needed for downloads up to Android 9
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (userAgent == null) {
                userAgent = "";
            }
            if (contentDisposition == null) {
                contentDisposition = "";
            }
            // Only one request is held, so a second download started before the permission answer
            // replaces the first.
            mainActivity.pendingDownload = new PendingDownload(url, userAgent, contentDisposition, mimeType == null ? "*/*" : mimeType);
            mainActivity.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }
        if (userAgent == null) {
            userAgent = "";
        }
        if (contentDisposition == null) {
            contentDisposition = "";
        }
        // contentLength is not used on either path.
        mainActivity.downloadFile(url, userAgent, contentDisposition, mimeType == null ? "*/*" : mimeType);
    }
}
