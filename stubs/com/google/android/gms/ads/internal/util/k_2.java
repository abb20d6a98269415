// Stand-in for a helper of the ad library, which cannot be had here: it does nothing.
package com.google.android.gms.ads.internal.util;

public class k_2 {

    public static void a() {
    }
}
