// Stand-in for the ad network, an outside service that is not part of this build: each ad is a
// short "Ad" toast, and a rewarded ad then reports its reward.
package ads;

import android.content.Context;
import android.widget.Toast;

import callbacks.ResultCallback;

public class ToastAdHandler implements AdHandler {
    private final Context context;

    public ToastAdHandler(Context context) {
        this.context = context;
    }

    @Override
    public void showInterstitial() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRewarded(ResultCallback<Object> callback) {
        showInterstitial();
        callback.onResult(1);
    }
}
