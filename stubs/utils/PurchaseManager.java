// Stand-in for the billing service, which cannot be had here: it answers unpaid. Only a test's
// own call to setPurchased changes that.
package utils;

import android.content.Context;

public class PurchaseManager {

    private static PurchaseManager instance;
    private boolean purchased;

    public static PurchaseManager getInstance(Context context) {
        if (instance == null)
            instance = new PurchaseManager();
        return instance;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
