/*
 * Shows a web page in a BaseWebFragment, with the URL passed in through the fragment arguments.
 * newInstance stores the URL under "key" and onCreate reads it back into mUserAgreementUrl.
 * onActivityCreated runs after onCreate in the fragment lifecycle, so the field is set before it
 * clears the web cache and loads that URL.
 */
package cn.cynevik.calendar.android.account.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.base.BaseWebFragment;

public class UserAgreementFragment extends BaseWebFragment {

    /**
     * Set only in onCreate; stays null if the fragment was built without arguments.
     */
    String mUserAgreementUrl;

    /**
     * Clears the page's web cache; a fragment without its web view (not created yet) is skipped.
     */
    private void clearWebCache() {
        View view = getWebView();
        if (view instanceof WebView) {
            ((WebView) view).clearCache(true);
        }
    }

    public static UserAgreementFragment newInstance(String userAgreementUrl) {
        Bundle args = new Bundle();
        // onCreate reads this same key, so change both together.
        args.putString("key", userAgreementUrl);
        UserAgreementFragment fragment = new UserAgreementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearWebCache();
        loadUrl(mUserAgreementUrl);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserAgreementUrl = getArguments().getString("key");
        }
    }
}
