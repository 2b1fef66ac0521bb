// Stand-in for butterknife's DebouncingOnClickListener: a click listener that ignores further
// clicks until the main loop has run once after the previous one, so one tap acts once.
package butterknife.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Posted on each accepted click: while it waits in the main loop, clicks are ignored. */
    private static final Runnable CLICK_WINDOW = () -> {
    };

    @Override
    public final void onClick(View v) {
        if (!MAIN.hasCallbacks(CLICK_WINDOW)) {
            MAIN.post(CLICK_WINDOW);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
