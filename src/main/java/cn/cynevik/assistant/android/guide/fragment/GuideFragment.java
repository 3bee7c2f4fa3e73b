/*
 * Base for guide-flow fragments. The two final methods tell the hosting GuideActivity to finish
 * the guide, with true or false, and do nothing under any other activity. The views map is emptied
 * whenever the view is destroyed.
 */
package cn.cynevik.assistant.android.guide.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.cynevik.assistant.android.guide.activity.GuideActivity;
import cn.cynevik.calendar.android.base.BaseFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GuideFragment extends BaseFragment {

    public Map<Integer, View> views = new LinkedHashMap<>();

    public final void enableGuideMode() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, and instanceof is false for null, so
        // the call is then skipped.
        if (activity instanceof GuideActivity) {
            ((GuideActivity) activity).finishGuide(true);
        }
    }

    public final void disableGuideMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof GuideActivity) {
            ((GuideActivity) activity).finishGuide(false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }


    public void clearViews() {
        views.clear();
    }
}
