// Stand-in for NewbieGuide's com.app.hubert.guide.core.Controller (not served here): a guide being shown.
package com.app.hubert.guide.core;

import android.view.View;
import android.view.ViewGroup;

public class Controller {

    private final View mGuide;

    public Controller(View guide) {
        mGuide = guide;
    }

    /** Takes the guide off the activity. */
    public void remove() {
        ViewGroup parent = (ViewGroup) mGuide.getParent();
        if (parent != null) {
            parent.removeView(mGuide);
        }
    }
}
