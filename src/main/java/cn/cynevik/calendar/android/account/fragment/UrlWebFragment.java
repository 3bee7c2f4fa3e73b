/*
 * Shows a web page in a fragment: newInstance puts the url into the arguments, onCreate reads it
 * back into url, and onActivityCreated hands it to the base class's loadUrl.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.os.Bundle;

import cn.cynevik.calendar.android.base.BaseWebFragment;

public class UrlWebFragment extends BaseWebFragment {
    String url;

    public UrlWebFragment() {
    }

    public static UrlWebFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        // The same "key" is read back in onCreate, and the framework keeps arguments when it
        // recreates the fragment.
        bundle.putString("key", url);
        UrlWebFragment fragment = new UrlWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("key");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadUrl(url);
    }
}
