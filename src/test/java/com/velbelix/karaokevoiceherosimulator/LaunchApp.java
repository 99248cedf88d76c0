/*
 * Smoke run that prints the end screen's title and score text instead of asserting.
 */
package com.velbelix.karaokevoiceherosimulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does and prints what its end screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        // setup runs create, start, resume and visible, so a result is already rolled and the end
        // screen committed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds of looper time let the delayed score updates finish, so the printed score
        // is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.textViewResult)).getText());
        System.out.println("Score: " + ((TextView) activity.findViewById(R.id.textViewScore)).getText());
    }
}
