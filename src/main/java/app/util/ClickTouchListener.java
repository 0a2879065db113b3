/*
 * Joins View click and touch callbacks in a single listener type.
 */
package app.util;

import android.view.View;

public interface ClickTouchListener extends View.OnClickListener, View.OnTouchListener {
    ads_mobile_sdk.cw1 DEFAULT_OPTIONS = ads_mobile_sdk.cw1.a;
}
