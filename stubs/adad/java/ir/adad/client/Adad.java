/*
 * A plain stand-in for the ad service's client library, which is not served here and is not
 * rebuilt: it keeps the app's code running and shows no ads.
 */
package ir.adad.client;

import android.content.Context;

public class Adad {

    /** Nothing to set up: there is no ad network here. */
    public static void initialize(Context context) {
    }
}
