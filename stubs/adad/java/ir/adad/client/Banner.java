/*
 * A plain stand-in for the ad service's banner (see Adad): a grey placeholder strip that, with no
 * ad network here, reports onAdFailedToLoad once it is shown.
 */
package ir.adad.client;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Banner extends View {
    private AdListener adListener;

    public Banner(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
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
