/*
 * Runs a results screen that shows a title, avatar and score from static fields of MainActivity
 * and reports taps to the host activity as numbered ScreenNavigator actions. onCreateView binds
 * views and listeners and, while the stored "mRule" value is above 0, prepares a blinking hint.
 * Each onResume starts ScoreCountdown; its onFinish calls starAnimation, whose end swaps in the
 * share icons and shows the hint. onResume also schedules a delayed action, and onPause cancels
 * both the count and that callback. The three share buttons first render layoutResult over a
 * background into a cache file, and they send their action only if that succeeds.
 */
package com.velbelix.karaokevoiceherosimulator;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import navigation.ScreenNavigator;

public class EndFragment extends Fragment implements View.OnClickListener {
    /**
     * Blinking hint animation, created only when rule > 0 and started on the detail and lock views
     * at the end of starAnimation.
     */
    private Animation anim;
    private ImageView imageViewStar, imageViewDetail, imageViewLock, imageViewFB, imageViewVK, imageViewShare, imageViewAvatar;
    /**
     * Bound only when rule > 0; every use is either guarded by rule > 0 or sits in the layoutRule
     * click, whose listener is set in that same case.
     */
    private ConstraintLayout layoutRule;
    private TextView textViewScore;
    private LinearLayout layoutResult;
    private AnimationDrawable aniBtnDetail;
    /**
     * Copy of the stored "mRule" value, read with default 1; any value above 0 means the hint is
     * still due, and dismissing it stores -1 so later screens skip it.
     */
    private int rule;

    private Handler handler;
    private Runnable r;
    private CountDownTimer scoreCountdown;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_end, container, false);
        ImageView imageViewRetry = rootView.findViewById(R.id.imageViewRetry);
        ImageView imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewStar = rootView.findViewById(R.id.imageViewStar);
        imageViewDetail = rootView.findViewById(R.id.imageViewDetail);
        imageViewLock = rootView.findViewById(R.id.imageViewLock);
        imageViewFB = rootView.findViewById(R.id.imageViewFB);

        TextView textViewResult = rootView.findViewById(R.id.textViewResult);
        textViewScore = rootView.findViewById(R.id.textViewScore);
        layoutResult = rootView.findViewById(R.id.layoutResult);
        imageViewAvatar = rootView.findViewById(R.id.imageViewAvatar);
        imageViewVK = rootView.findViewById(R.id.imageViewVK);
        imageViewShare = rootView.findViewById(R.id.imageViewShare);

        textViewResult.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font.ttf"));
        textViewScore.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font_neon.ttf"));
        imageViewRetry.setOnClickListener(this);
        imageViewFB.setOnClickListener(this);
        imageViewVK.setOnClickListener(this);
        imageViewShare.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

        // The cast requires the layout's drawable on imageViewDetail to be an AnimationDrawable;
        // setVisible(true, true) restarts it from its first frame before start.
        aniBtnDetail = (AnimationDrawable) imageViewDetail.getDrawable();
        aniBtnDetail.setVisible(true, true);
        aniBtnDetail.start();

        // The detail button is handled by raw touches: down shows a pressed image or, when locked,
        // sends action 6; up, only when unlocked, restores the animation and sends action 1.
        // Returning true consumes every event on this view.
        imageViewDetail.setOnTouchListener((v, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.imageViewDetail) {
                        if (!MainActivity.detailLocked) {
                            aniBtnDetail.stop();
                            imageViewDetail.setImageResource(R.drawable.btn_result_push);
                        } else {
                            ScreenNavigator navi = (ScreenNavigator) EndFragment.this.getActivity();
                            if (navi != null)
                                navi.onEndAction(6);
                        }
                        // Any press on the detail button also dismisses the hint for good, with
                        // the same steps as tapping layoutRule.
                        if (rule > 0) {
                            rule = -1;
                            SharedPreferences.Editor editor2 = MainActivity.preferences.edit();
                            editor2.putInt("mRule", rule);
                            editor2.apply();
                            layoutRule.setVisibility(View.GONE);
                            imageViewDetail.clearAnimation();
                            imageViewLock.clearAnimation();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.imageViewDetail && !MainActivity.detailLocked) {
                        imageViewDetail.setImageResource(R.drawable.btn_detail_anim);
                        // setImageResource replaced the drawable on down, so the AnimationDrawable
                        // must be fetched again before it is restarted.
                        aniBtnDetail = (AnimationDrawable) imageViewDetail.getDrawable();
                        aniBtnDetail.setVisible(true, true);
                        aniBtnDetail.start();
                        ScreenNavigator navi = (ScreenNavigator) EndFragment.this.getActivity();
                        if (navi != null)
                            navi.onEndAction(1);
                    }
                    break;
            }
            return true;
        });

        // With nothing stored, the default 1 makes the hint show.
        rule = MainActivity.preferences.getInt("mRule", 1);
        if (rule > 0) {
            layoutRule = rootView.findViewById(R.id.layoutRule);
            TextView textViewRule = rootView.findViewById(R.id.textViewRule);
            textViewRule.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font.ttf"));
            layoutRule.setOnClickListener(this);
            anim = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
            anim.setDuration(500); //half a second for each animation cycle
            anim.setRepeatCount(Animation.INFINITE); //repeating indefinitely
            anim.setRepeatMode(Animation.REVERSE);
        }
        // resultIndex must be a valid index into resultTitles, or this throws.
        textViewResult.setText(MainActivity.resultTitles[MainActivity.resultIndex]);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Avatar, score and lock are read in onResume rather than onCreateView, so they are
        // refreshed each time the screen returns.
        imageViewAvatar.setImageResource(MainActivity.avatarImages[MainActivity.avatarIndex]);
        textViewScore.setText("" + MainActivity.score);

        if (!MainActivity.detailLocked)
            imageViewLock.setVisibility(View.INVISIBLE);
        else
            imageViewLock.setVisibility(View.VISIBLE);
        // The count-up runs for 1000 ms with ticks every 100 ms, and then the star animation
        // begins.
        // onPause cancels it, and the next onResume starts it again.
        scoreCountdown = new ScoreCountdown(1000, 100).start(); //Score countdown
        // A new Handler on each resume, bound to the calling thread's Looper, which here is the
        // main thread.
        handler = new Handler();
        r = () -> {
            // Action 7 fires 5 s after onResume, and only once playCount is above 1. onPause removes the
            // pending callback so it cannot fire after the screen is left.
            if (MainActivity.playCount > 1) {
                ScreenNavigator navi = (ScreenNavigator) getActivity();
                if (navi != null)
                    navi.onEndAction(7);
            }
        };
        handler.postDelayed(r, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // autoPause pauses every active stream on the shared soundPool, including a star sound
        // still playing.
        MainActivity.soundPool.autoPause();
        scoreCountdown.cancel();
        if (handler != null)
            handler.removeCallbacks(r);
    }

    /**
     * Writes the bitmap as JPEG at quality 50 to images/shared_image.png under the app cache
     * directory and returns false only when an exception is thrown; a compress failure shows a
     * toast but still returns true.
     */
    public boolean saveBitmapToCache(Bitmap bitmap){
        File imagePath = new File(requireContext().getCacheDir(), "images");
        imagePath.mkdirs();
        FileOutputStream fos;
        File file = new File(imagePath, "shared_image.png");
        try {
            //making sure the folder exists
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            //storing the jpeg  in the file
            fos = new FileOutputStream(file);
            if(!bitmap.compress(Bitmap.CompressFormat.JPEG,50,fos)){
                Toast.makeText(requireActivity().getApplicationContext(),"Error saved picture",Toast.LENGTH_SHORT).show();
            }
            fos.close();
        } catch (Exception e){
            Toast.makeText(requireActivity().getApplicationContext(),"Save ERROR",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Builds an image the size of layoutResult: bg_detail scaled to fit, then the given view's
     * drawing cache drawn over it at the origin, and saves it. layoutResult must already be laid
     * out, because a zero width or height makes createBitmap throw.
     */
    public boolean shareScreenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(layoutResult.getWidth(), layoutResult.getHeight(), Bitmap.Config.ARGB_4444);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.bg_detail);
        src = Bitmap.createScaledBitmap(src, layoutResult.getWidth(), layoutResult.getHeight(), false);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null); //first draw bg
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawView = view.getDrawingCache();
        canvas.drawBitmap(drawView, 0, 0, null);
        boolean saved = saveBitmapToCache(bitmap);
        view.setDrawingCacheEnabled(false);
        return saved;
    }

    @Override
    public void onClick(View view) {
        // Same cast rule as the touch listener: the host must implement ScreenNavigator.
        ScreenNavigator navi = (ScreenNavigator) getActivity();
        switch (view.getId()) {
            case R.id.imageViewFB:
                // The screenshot is saved before the action is sent, so the file exists when navi
                // handles codes 3, 4 and 2.
                // A failed save sends nothing.
                if (shareScreenshot(layoutResult) && navi != null)
                    navi.onEndAction(3);
                break;
            case R.id.imageViewVK:
                if (shareScreenshot(layoutResult) && navi != null)
                    navi.onEndAction(4);
                break;
            case R.id.imageViewShare:
                if (shareScreenshot(layoutResult) && navi != null)
                    navi.onEndAction(2);
                break;
            case R.id.imageViewBack:
                if (navi != null)
                    navi.onEndAction(5);
                break;
            case R.id.imageViewRetry:
                if (navi != null)
                    navi.onEndAction(0);
                break;
            // Tapping the hint dismisses it for good: -1 is stored, the hint is hidden and the
            // blinking stops.
            case R.id.layoutRule:
                rule = -1;
                SharedPreferences.Editor editor2 = MainActivity.preferences.edit();
                editor2.putInt("mRule", rule);
                editor2.apply();
                layoutRule.setVisibility(View.GONE);
                imageViewDetail.clearAnimation();
                imageViewLock.clearAnimation();
                break;
        }
    }

    /**
     * Counts the shown score up by one tenth of MainActivity.score per tick, using integer
     * division. For a score of 95 each step adds 9; onFinish then writes the exact 95, whatever
     * total the ticks reached. A score below 10 gives a step of 0, so the text stays 0 until
     * onFinish.
     */
    public class ScoreCountdown extends CountDownTimer {
        private int scoreSgain;

        public ScoreCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            scoreSgain = 0;
        }

        @Override
        public void onTick(long l) {
            scoreSgain += (MainActivity.score / 10);
            textViewScore.setText("" + (scoreSgain));
        }

        @Override
        public void onFinish() {
            textViewScore.setText("" + MainActivity.score);
            starAnimation();
        }
    }

    /**
     * Blinks the star from alpha 0 to 1 with 6 reverse repeats, which makes seven passes. It picks
     * one of two star sounds at random and starts the blink. When the blink ends, it swaps in the
     * share icons and, while rule > 0, shows the hint.
     */
    private void starAnimation() {
        imageViewStar.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(200);
        anim.setRepeatCount(6);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each later pass gets a new random length of 100 to 299 ms, from nextInt(200) +
                // 100.
                int millis = new Random(System.currentTimeMillis()).nextInt(200) + 100;
                animation.setDuration(millis);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewFB.setImageResource(R.drawable.button_fb);
                imageViewVK.setImageResource(R.drawable.button_vk);
                imageViewShare.setImageResource(R.drawable.button_share);
                if (rule > 0) {
                    layoutRule.setVisibility(View.VISIBLE);
                    // EndFragment.this.anim is the field holding the hint blink, not the local
                    // star animation of the same name.
                    imageViewDetail.startAnimation(EndFragment.this.anim);
                    imageViewLock.startAnimation(EndFragment.this.anim);
                }
            }
        });
        // nextInt(2) gives 0 or 1, so each sound plays about half the time.
        int rand = new Random(System.currentTimeMillis()).nextInt(2);
        if (rand == 0)
            MainActivity.soundPool.play(MainActivity.starSound, 1, 1, 0, 0, 1);
        else
            MainActivity.soundPool.play(MainActivity.starSoundAlt, 1, 1, 0, 0, 1);
        imageViewStar.startAnimation(anim);
    }
}
