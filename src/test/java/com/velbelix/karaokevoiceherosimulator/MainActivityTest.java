/*
 * Robolectric tests that launch MainActivity and drive its end and detail screens with clicks,
 * touches and simulated main-looper time. The looper runs paused, so delayed work such as the
 * count-up, the star and the interstitial happens only when a test advances the clock with idle.
 * 4000 ms is enough for the count-up to finish. Assertions use the activity's static result fields
 * to predict what the screens show.
 */
package com.velbelix.karaokevoiceherosimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import ads.AdHandler;
import callbacks.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Same order as detailValue1 to detailValue6, so index i pairs with the i-th value.
     */
    private static final int[] DETAIL_IDS = {R.id.textViewDet1, R.id.textViewDet2, R.id.textViewDet3,
            R.id.textViewDet4, R.id.textViewDet5, R.id.textViewDet6};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // playCount is static and would keep the previous test's count. After setup, the launch
        // result makes it 1.
        MainActivity.playCount = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle(long millis) {
        // Runs every task due within millis, and with 0 only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        // Returns null for views of a screen that was replaced.
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Lets the transaction or posts triggered by the click run before the caller asserts.
        idle(0);
    }

    private void touch(int action) {
        // ACTION_DOWN alone is enough to dismiss the hint or to ask for an ad.
        view(R.id.imageViewDetail).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle(0);
    }

    @Test
    public void startShowsResultCountsUpAndBlinksStar() {
        assertEquals(1, MainActivity.playCount);
        assertEquals((MainActivity.detailValue1 + MainActivity.detailValue2 + MainActivity.detailValue3
                + MainActivity.detailValue4 + MainActivity.detailValue5 + MainActivity.detailValue6) / 6, MainActivity.score);
        assertEquals(MainActivity.resultTitles[MainActivity.score * MainActivity.resultTitles.length / 101], text(R.id.textViewResult));
        // Before time passes the details are locked, the star is hidden and there is no share icon
        // yet.
        assertEquals(View.VISIBLE, view(R.id.imageViewLock).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.imageViewStar).getVisibility());
        assertNull(((ImageView) view(R.id.imageViewShare)).getDrawable());

        idle(4000);
        assertEquals("" + MainActivity.score, text(R.id.textViewScore));
        assertEquals(View.VISIBLE, view(R.id.imageViewStar).getVisibility());
        ShadowSoundPool sounds = shadowOf(MainActivity.soundPool);
        // Either star sound may be picked, so the test accepts both.
        assertTrue(sounds.wasResourcePlayed(R.raw.star) || sounds.wasResourcePlayed(R.raw.star_alt));
        for (int id : new int[]{R.id.imageViewFB, R.id.imageViewVK, R.id.imageViewShare})
            assertNotNull(((ImageView) view(id)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.layoutRule).getVisibility());
    }

    @Test
    public void tappedRuleHintIsNotShownAgain() {
        idle(4000);
        // The default of 1 in getInt makes a missing key fail the check against -1.
        click(R.id.layoutRule);
        assertEquals(View.GONE, view(R.id.layoutRule).getVisibility());
        assertEquals(-1, MainActivity.preferences.getInt("mRule", 1));

        // The stored -1 keeps the hint hidden after the next count-up.
        click(R.id.imageViewRetry);
        idle(4000);
        assertEquals(View.GONE, view(R.id.layoutRule).getVisibility());
    }

    @Test
    public void touchingDetailButtonDismissesRuleHint() {
        idle(4000);
        View rule = view(R.id.layoutRule);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, rule.getVisibility());
        assertEquals(-1, MainActivity.preferences.getInt("mRule", 1));
    }

    @Test
    public void detailsShowResultValuesAndBackReturns() {
        // Unlocked so the touch opens the details instead of asking for a rewarded ad.
        MainActivity.detailLocked = false;
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        int[] values = {MainActivity.detailValue1, MainActivity.detailValue2, MainActivity.detailValue3,
                MainActivity.detailValue4, MainActivity.detailValue5, MainActivity.detailValue6};
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            assertEquals("" + values[i], text(DETAIL_IDS[i]));
            // The sum is taken from the shown text, so the later score check ties the two screens
            // together.
            sum += Integer.parseInt(text(DETAIL_IDS[i]));
        }
        // Back on the detail screen returns to the end screen with the same result, so its score
        // matches the shown values' average.
        click(R.id.imageViewBack);
        idle(4000);
        assertNull(view(R.id.textViewDet1));
        assertEquals("" + sum / 6, text(R.id.textViewScore));
    }

    @Test
    public void retryMakesNewLockedResult() {
        // Cleared so the next assertion proves that retry locks the result again.
        MainActivity.detailLocked = false;
        click(R.id.imageViewRetry);
        assertEquals(2, MainActivity.playCount);
        assertTrue(MainActivity.detailLocked);
        assertEquals(View.VISIBLE, view(R.id.imageViewLock).getVisibility());
        assertEquals(MainActivity.resultTitles[MainActivity.resultIndex], text(R.id.textViewResult));
    }

    @Test
    public void backFinishes() {
        click(R.id.imageViewBack);
        assertTrue(activity.isFinishing());
    }

    /** One test for all shares: FileProvider keeps the first test's cache dir in a static. */
    @Test
    public void shareSendsSavedImageThroughChooserOrToApp() {
        // After the count-up the share image exists in the cache.
        idle(4000);
        click(R.id.imageViewShare);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.velbelix.karaokevoiceherosimulator.fileprovider/images/shared_image.png", uri.toString());
        File image = new File(activity.getCacheDir(), "images/shared_image.png");
        assertTrue(image.length() > 0);

        click(R.id.imageViewFB);
        assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
        click(R.id.imageViewVK);
        assertEquals("com.vkontakte.android", shadowOf(activity).getNextStartedActivity().getPackage());

        // Putting a directory where the file goes makes saving fail: sharing toasts Save ERROR and
        // starts nothing.
        assertTrue(image.delete() && image.mkdir());
        click(R.id.imageViewShare);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Save ERROR", ShadowToast.getTextOfLatestToast());
        assertTrue(image.delete());

        // With activity checking on, an intent that nothing resolves throws
        // ActivityNotFoundException, so the targeted share reaches its catch.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.imageViewFB);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedTouchShowsRewardedAdThenDetails() {
        // The toast handler toasts Ad and reports the reward at once, which unlocks the details
        // and opens them within the same idle.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.detailLocked);
        assertEquals("" + MainActivity.detailValue1, text(R.id.textViewDet1));
    }

    @Test
    public void interstitialFiveSecondsAfterSecondResultOnly() {
        // The first result never shows an interstitial, even after six seconds.
        idle(6000);
        assertNull(ShadowToast.getLatestToast());
        click(R.id.imageViewRetry);
        // The click's idle(0) starts the clock: no ad at 4900 ms and one by 5100 ms, so the delay
        // lies between.
        idle(4900);
        assertNull(ShadowToast.getLatestToast());
        idle(200);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingEndScreenCancelsStarAndInterstitial() {
        click(R.id.imageViewRetry);
        // Pausing before any time passes must cancel the pending star and interstitial of both
        // results.
        controller.pause();
        idle(6000);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.imageViewStar).getVisibility());
        ShadowSoundPool sounds = shadowOf(MainActivity.soundPool);
        assertFalse(sounds.wasResourcePlayed(R.raw.star) || sounds.wasResourcePlayed(R.raw.star_alt));
    }

    @Test
    public void adHandlerAndCallbackSetLaterAreUsed() {
        List<ResultCallback<Object>> asked = new ArrayList<>();
        ResultCallback<Object> callback = reward -> { };
        // Replaced after onCreate, so the touch shows whether the fields are read at call time.
        ActivityFieldSetters.setAdHandler(activity, new AdHandler() {
            @Override
            public void showInterstitial() {
            }

            @Override
            public void showRewarded(ResultCallback<Object> callback) {
                asked.add(callback);
            }
        });
        ActivityFieldSetters.setResultCallback(activity, callback);
        touch(MotionEvent.ACTION_DOWN);
        assertSame(callback, asked.get(0));
        // No toast, and the result stays locked, because neither the handler nor this callback
        // does anything.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(MainActivity.detailLocked);
    }
}
