package app.evrorex.client;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the view-statistics tracker (magazine views, page reads, read sessions, web links
 * and clip views): no statistics server is reached under Robolectric, so each record is only
 * written to the log with the values the screen hands over.
 */
public class AppShareHelper {

    private static final String TAG = "AppShareHelper";

    private final Context context;

    public AppShareHelper(Context context) {
        this.context = context;
    }

    public void logMagazineView(Object... values) {
        record("magazine_view", values);
    }

    public void trackEvent(Object... values) {
        record("event", values);
    }

    public void sendClipView(Object... values) {
        record("clip_view", values);
    }

    public void recordPageRead(Object... values) {
        record("page_read", values);
    }

    public void recordReadSession(Object... values) {
        record("read_session", values);
    }

    public void recordPageEvent(Object... values) {
        record("page_event", values);
    }

    private void record(String kind, Object[] values) {
        Log.d(TAG, context.getPackageName() + " " + kind + " " + Arrays.toString(values));
    }
}
