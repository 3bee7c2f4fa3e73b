/*
 * Hosts a UserNameEditFragment without passing it any data.
 */
package cn.cynevik.assistant.android.more.user.activity;

import android.content.Intent;
import android.view.View;

import cn.cynevik.assistant.android.more.user.fragment.UserNameEditFragment;
import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserNameEditActivity extends BaseFragmentContainerActivity<UserNameEditFragment> {

    /**
     * Public map from Integer keys to views that keeps insertion order and starts empty.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected UserNameEditFragment createFragment(Intent intent) {
        UserNameEditFragment fragment = new UserNameEditFragment();
        return fragment;
    }
}
