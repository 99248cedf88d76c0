/*
 * Single activity that rolls a random result, switches between the end and detail screens, and
 * turns their numbered actions into sharing, ads or finishing. Each result lives in public static
 * fields: newResult writes six detail values, their score, a title index and an avatar, and the
 * screens show these values. onCreate sets preferences, sounds, titles, the ad handler and the
 * reward callback before the first newResult, because the title count feeds the index. A rewarded
 * ad unlocks the details through resultCallback, which calls back into onEndAction.
 */
package com.velbelix.karaokevoiceherosimulator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Random;

import ads.AdHandler;
import ads.ToastAdHandler;
import callbacks.ResultCallback;
import navigation.ScreenNavigator;

public class MainActivity extends FragmentActivity implements ScreenNavigator {
    /**
     * Each onCreate reassigns these, so they point at the newest activity's preferences, sound
     * pool and titles.
     */
    public static SharedPreferences preferences;
    public static SoundPool soundPool;
    public static int starSound, starSoundAlt;
    public static String[] resultTitles;
    public static int resultIndex;
    public static final int[] avatarImages = {R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3};
    public static int avatarIndex;
    /**
     * playCount grows by one on each newResult and nothing here resets it, so it counts results
     * across activity instances in the process.
     */
    public static int score, playCount;
    /**
     * Set by every new result and cleared only by the reward callback, which then opens the
     * details.
     */
    public static boolean detailLocked;
    public static int detailValue1, detailValue2, detailValue3, detailValue4, detailValue5, detailValue6;

    /**
     * Set through ActivityFieldSetters and read when an action runs, so replacing them later takes
     * effect.
     */
    AdHandler adHandler;
    ResultCallback<Object> resultCallback;

    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getPreferences(MODE_PRIVATE);
        soundPool = new SoundPool.Builder().build();
        // load returns sample IDs at once while loading continues in the background.
        starSound = soundPool.load(this, R.raw.star, 1);
        starSoundAlt = soundPool.load(this, R.raw.star_alt, 1);
        // Loaded before newResult, which uses the array length to choose the title index.
        resultTitles = getResources().getStringArray(R.array.result_titles);
        ActivityFieldSetters.setAdHandler(this, new ToastAdHandler(this));
        // The reward value is ignored: any reward unlocks the details and opens them as end action
        // 1.
        ActivityFieldSetters.setResultCallback(this, reward -> {
            detailLocked = false;
            onEndAction(1);
        });
        // On recreation the fragment manager restores the current screen and the static result is
        // still there, so a new roll happens only on first creation.
        if (savedInstanceState == null) {
            newResult();
            show(new EndFragment());
        }
    }

    /**
     * Each detail value is 0 to 100 and the score is their average. The titles run from worst to
     * best, so a higher score picks a later title.
     */
    private void newResult() {
        detailValue1 = random.nextInt(101);
        detailValue2 = random.nextInt(101);
        detailValue3 = random.nextInt(101);
        detailValue4 = random.nextInt(101);
        detailValue5 = random.nextInt(101);
        detailValue6 = random.nextInt(101);
        // The sum is 0 to 600 and truncates on division: values summing to 305 give 50.
        score = (detailValue1 + detailValue2 + detailValue3 + detailValue4 + detailValue5 + detailValue6) / 6;
        // Since score is at most 100, the index is always below the array length. With 5 titles, a
        // score of 20 gives 100 / 101 = 0 and a score of 21 gives 105 / 101 = 1.
        resultIndex = score * resultTitles.length / 101;
        avatarIndex = random.nextInt(avatarImages.length);
        detailLocked = true;
        playCount++;
    }

    private void show(Fragment fragment) {
        // replace leaves one screen in the content view. commit runs later on the main thread, so
        // the new views are not present right away.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onEndAction(int action) {
        // Codes outside 0 to 7 match no case and do nothing.
        switch (action) {
            case 0:
                newResult();
                show(new EndFragment());
                break;
            case 1:
                show(new DetailFragment());
                break;
            case 2:
                share(null);
                break;
            case 3:
                share("com.facebook.katana");
                break;
            case 4:
                share("com.vkontakte.android");
                break;
            case 5:
                finish();
                break;
            case 6:
                // With the toast handler the callback fires at once and opens the details.
                adHandler.showRewarded(resultCallback);
                break;
            case 7:
                adHandler.showInterstitial();
                break;
        }
    }

    @Override
    public void onDetailAction(int action) {
        // Only code 0 is handled. It returns to the end screen without rolling a new result,
        // unlike end action 0.
        if (action == 0)
            show(new EndFragment());
    }

    /**
     * Sends the result image that EndFragment saved, to the given app or, with null, through a
     * chooser.
     */
    private void share(String appPackage) {
        File file = new File(new File(getCacheDir(), "images"), "shared_image.png");
        // The authority is the package name plus .fileprovider, which a FileProvider must be
        // declared with.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        // The read grant lets the receiving app open the content URI.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (appPackage == null) {
            startActivity(Intent.createChooser(intent, null));
            return;
        }
        // Only the targeted send catches a missing app, and reports it with a short toast.
        try {
            startActivity(intent.setPackage(appPackage));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.app_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
