/*
 * Opens ReminderCateTypeFragment with a ReminderCategory and a tag. start puts them in the extras
 * "model" (as a Parcelable) and "tag", and createFragment unpacks them into newInstance.
 */
package cn.cynevik.calendar.android.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;
import cn.cynevik.calendar.android.reminder.fragment.ReminderCateTypeFragment;

import cn.cynevik.calendar.android.util.ActivityUtils;

import cn.cynevik.calendar.android.reminder.model.ReminderCategory;

public class ReminderCateTypeActivity extends BaseFragmentContainerActivity<ReminderCateTypeFragment> {

    @Override
    protected ReminderCateTypeFragment createFragment(Intent intent) {
        // getParcelableExtra returns null when "model" is absent, so a launch without start passes
        // a null category.
        return ReminderCateTypeFragment.newInstance(intent.getParcelableExtra("model"), intent.getStringExtra("tag"));
    }

    /**
     * The model must be Parcelable, since it travels through the intent bundle.
     */
    public static void start(Context context, ReminderCategory model, String tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        bundle.putString("tag", tag);
        ActivityUtils.startActivity(context, ReminderCateTypeActivity.class, bundle);
    }
}
