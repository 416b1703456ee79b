package video;

import site.novasinema.app.MainActivity;

/** Runs on the UI thread: keeps the screen on while a page's video plays, lets it go when none does. */
public final class VideoStateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean playing;

    public VideoStateRunnable(MainActivity mainActivity, boolean playing) {
        this.activity = mainActivity;
        this.playing = playing;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity.setKeepScreenOn(this.activity, this.playing);
    }
}
