/*
 * waitFor polls a condition, running 20 ms of main-looper time and sleeping 20 ms of real time per
 * round, and fails after 20 seconds. find searches a view tree depth-first and returns the first
 * view the predicate accepts. text is the predicate that matches a shown TextView by its exact
 * text.
 */
package com.lantelio.videoidkyc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the KYC screen tests share: waiting for the SDK, and finding the views a user sees. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper, the network and the SDK's timers until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second limit is measured in wall-clock time, not in looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Checked before each new round, so a condition that never holds fails with "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Posted UI work and timers run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets other threads, such as network calls, move on between rounds.
            Thread.sleep(20);
        }
    }

    public static View find(Activity activity, Predicate<View> test) {
        // Only the activity's own window is searched; a dialog has its own decor view, which is
        // searched separately.
        return find(activity.getWindow().getDecorView(), test);
    }

    public static View find(View view, Predicate<View> test) {
        // A parent that matches wins over its children, and children are tried in index order.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Predicate<View> text(String text) {
        // contentEquals compares characters, so styled (Spanned) text matches too. isShown also
        // requires the view's ancestors to be visible.
        return view -> view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText());
    }
}
