// Stand-in for NewbieGuide's com.app.hubert.guide.listener.OnLayoutInflatedListener (not served here).
package com.app.hubert.guide.listener;

import android.view.View;

public interface OnLayoutInflatedListener {
    /** Called with the page's layout once it is inflated over the activity. */
    void onLayoutInflated(View view);
}
