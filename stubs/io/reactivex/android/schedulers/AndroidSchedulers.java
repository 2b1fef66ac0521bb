// Stand-in for RxAndroid's AndroidSchedulers: mainThread() is an RxJava 2 Scheduler that runs
// its work as messages on the main Looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    /** A scheduler that runs work on the main thread. */
    public static Scheduler mainThread() {
        // Unlike RxAndroid, no RxAndroidPlugins hook can replace this scheduler.
        return MAIN_THREAD;
    }
}
