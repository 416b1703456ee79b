/*
 * Value holder for a download that is waiting on the storage permission. DownloadStartListener
 * fills it with already normalised strings, and ActivityResultHandler reads the four fields back
 * to call downloadFile. It behaves like a Kotlin data class: equality compares all four fields
 * with null-safe checks, and the hash and text form are built from the same fields.
 */
package app.browser;

import kotlin.jvm.internal.Intrinsics;

public final class PendingDownload {
    public final String contentDisposition;
    public final String mimeType;
    public final String url;
    public final String userAgent;

    public PendingDownload(String url, String userAgent, String contentDisposition, String mimeType) {
        // Only url is rejected when null; the other three may be null here, though
        // DownloadStartListener always replaces null values before building one.
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two requests with the same four strings are equal even when they are different objects.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingDownload)) {
            return false;
        }
        PendingDownload pendingDownload = (PendingDownload) obj;
        if (!Intrinsics.areEqual(this.url, pendingDownload.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userAgent, pendingDownload.userAgent)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentDisposition, pendingDownload.contentDisposition)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mimeType, pendingDownload.mimeType)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Only url is checked non-null; a null userAgent, contentDisposition or mimeType hashes as 0.
        // Combines as ((url*31 + userAgent)*31 + contentDisposition)*31 + mimeType,
        // wrapping on int overflow.
        int result = this.url.hashCode() * 31;
        result = ((this.userAgent == null ? 0 : this.userAgent.hashCode()) + result) * 31;
        result = ((this.contentDisposition == null ? 0 : this.contentDisposition.hashCode()) + result) * 31;
        return (this.mimeType == null ? 0 : this.mimeType.hashCode()) + result;
    }

    @Override
    public final String toString() {
        // The text form is labelled PendingDownloadRequest, not with the class name.
        return "PendingDownloadRequest(url=" + this.url + ", userAgent=" + this.userAgent + ", contentDisposition=" + this.contentDisposition + ", mimeType=" + this.mimeType + ")";
    }
}
