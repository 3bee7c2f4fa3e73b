/*
 * Hosts a single WeChatRemindFragment in the base fragment container activity; createFragment
 * ignores the launching Intent and returns what the fragment's companion createInstance yields.
 */
package cn.cynevik.assistant.android.wechat;

import android.content.Intent;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WeChatRemindActivity extends BaseFragmentContainerActivity<WeChatRemindFragment> {

    public Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    protected WeChatRemindFragment createFragment(Intent intent) {
        return WeChatRemindFragment.Companion.createInstance();
    }
}
