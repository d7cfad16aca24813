/*
 * A plain stand-in for the ad service's banner (see Adad): it draws nothing of its own and, with no
 * ad network here, reports onAdFailedToLoad once it is shown, so the app's own notice shows.
 */
package ir.adad.client;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    private AdListener adListener;

    public Banner(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adListener != null)
            adListener.onAdFailedToLoad();
    }
}
