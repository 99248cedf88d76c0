/*
 * Contract for showing an interstitial ad or a rewarded ad that reports its outcome to a callback.
 */
package ads;

import callbacks.ResultCallback;

public interface AdHandler {
    void showInterstitial();

    void showRewarded(ResultCallback<Object> callback);
}
