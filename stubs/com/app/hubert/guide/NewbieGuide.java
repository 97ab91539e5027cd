// Stand-in for NewbieGuide's com.app.hubert.guide.NewbieGuide and its builder (not served here).
package com.app.hubert.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;

/**
 * Builds a guide: show() lays the page's layout over the activity's content on a dimmed
 * background. The guide is shown on every call (label and alwaysShow are taken and not kept).
 */
public class NewbieGuide {

    private final Activity mActivity;
    private GuidePage mPage;

    private NewbieGuide(Activity activity) {
        mActivity = activity;
    }

    public static NewbieGuide with(Activity activity) {
        return new NewbieGuide(activity);
    }

    public NewbieGuide setLabel(String label) {
        return this;
    }

    public NewbieGuide alwaysShow(boolean alwaysShow) {
        return this;
    }

    /** One page per guide here: the last page added is shown. */
    public NewbieGuide addGuidePage(GuidePage page) {
        mPage = page;
        return this;
    }

    public Controller show() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        FrameLayout guide = new FrameLayout(mActivity);
        guide.setBackgroundColor(0xb2000000);
        final Controller controller = new Controller(guide);
        // A clickable background takes every tap that misses the page's own buttons.
        guide.setClickable(true);
        if (mPage.everywhereCancelable) {
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.remove();
                }
            });
        }
        View page = LayoutInflater.from(mActivity).inflate(mPage.layoutRes, guide, false);
        guide.addView(page);
        content.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPage.onLayoutInflatedListener.onLayoutInflated(page);
        return controller;
    }
}
