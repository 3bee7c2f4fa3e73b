/*
 * Opens a web page in its own activity: start() puts a non-empty url into the intent under "key",
 * and createFragment() reads it back to build the CommonWebFragment that the base container hosts.
 */
package cn.cynevik.assistant.android.more.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

public class CommonWebActivity extends BaseFragmentContainerActivity<CommonWebFragment> {

    public static void start(Context context, String url) {
        // A null or empty url starts nothing, so no blank page is ever opened.
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("key", url);
        context.startActivity(intent);
    }

    @Override
    protected CommonWebFragment createFragment(Intent intent) {
        return CommonWebFragment.newInstance(intent.getStringExtra("key"));
    }
}
