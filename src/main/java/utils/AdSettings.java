package utils;

public class AdSettings {

    // An interstitial is shown every this many questions.
    private static final int INTERSTITIAL_INTERVAL = 3;

    public static int getInterstitialInterval() {
        return INTERSTITIAL_INTERVAL;
    }
}
