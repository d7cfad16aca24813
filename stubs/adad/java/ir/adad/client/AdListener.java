/*
 * A plain stand-in for the ad service's client library (see Adad): the callbacks a banner reports.
 */
package ir.adad.client;

import org.json.JSONObject;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject jsonObject);

    void onRemoveAdsRequested();
}
