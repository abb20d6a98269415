// Stand-in for the interstitial ad service, which is not part of this app: it shows no ad and
// only logs each call under the tag "InterstitialAds".
package ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAds {

    private static final String TAG = "InterstitialAds";

    public static void preload(Activity activity, String admobId, String amazonId, String huaweiId, Runnable onLoaded, boolean testMode) {
        Log.i(TAG, "preload " + admobId);
    }

    public static void show(Activity activity, String admobId, String huaweiId, Runnable onClosed) {
        Log.i(TAG, "show " + admobId);
    }
}
