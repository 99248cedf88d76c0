/*
 * Shows six values, read from static fields of MainActivity, beside six captions, and passes a tap
 * on the back button to the host activity as a ScreenNavigator action. onCreateView binds two
 * parallel arrays of six TextViews, sets one asset font on all twelve, and writes the values into
 * the first array. onResume then fades in that first array. onResume needs onCreateView to have
 * filled every slot of n, because a null slot would throw inside the loop.
 */
package com.velbelix.karaokevoiceherosimulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import navigation.ScreenNavigator;

public class DetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Value labels, bound by index 0 to 5 in onCreateView; only these get text and the resume
     * fade.
     */
    private TextView[] n = new TextView[6];
    /**
     * Caption labels matching n by index; they get the font here, but their text is not set by
     * this code.
     */
    private TextView[] ln = new TextView[6];

    @Override
    public void onResume() {
        super.onResume();
        // One Animation instance is shared by all six views, so they fade in together, on every
        // resume and not just the first.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        for (TextView vn : n) {
            vn.startAnimation(anim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        ImageView btnBack = rootView.findViewById(R.id.imageViewBack);
        n[0] = rootView.findViewById(R.id.textViewDet1);
        n[1] = rootView.findViewById(R.id.textViewDet2);
        n[2] = rootView.findViewById(R.id.textViewDet3);
        n[3] = rootView.findViewById(R.id.textViewDet4);
        n[4] = rootView.findViewById(R.id.textViewDet5);
        n[5] = rootView.findViewById(R.id.textViewDet6);
        ln[0] = rootView.findViewById(R.id.textView1);
        ln[1] = rootView.findViewById(R.id.textView2);
        ln[2] = rootView.findViewById(R.id.textView3);
        ln[3] = rootView.findViewById(R.id.textView4);
        ln[4] = rootView.findViewById(R.id.textView5);
        ln[5] = rootView.findViewById(R.id.textView6);

        for (TextView vn : n) {
            // A new Typeface is built from the asset for each of the twelve views.
            vn.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font_graf.ttf"));
        }
        for (TextView vn : ln) {
            vn.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font_graf.ttf"));
        }
        // Concatenating with "" turns each value into a String, so an int value is shown as its
        // number and not taken by setText as a resource id.
        n[0].setText("" + MainActivity.detailValue1);
        n[1].setText("" + MainActivity.detailValue2);
        n[2].setText("" + MainActivity.detailValue3);
        n[3].setText("" + MainActivity.detailValue4);
        n[4].setText("" + MainActivity.detailValue5);
        n[5].setText("" + MainActivity.detailValue6);

        btnBack.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the host implements ScreenNavigator; any other non-null host throws
        // ClassCastException on the first tap.
        ScreenNavigator navi = (ScreenNavigator) getActivity();
        switch (view.getId()) {
            case R.id.imageViewBack:
                // getActivity() may give null, and then the tap is ignored. Action 0 is the only code this
                // screen sends.
                if (navi != null)
                    navi.onDetailAction(0);
                break;
        }
    }
}
