/*
 * Shows one web page whose address comes from the fragment arguments: newInstance() stores the url
 * under "key", onCreate() reads it into the url field, and onActivityCreated() hands it to the
 * base class's loadUrl().
 */
package cn.cynevik.assistant.android.more.web;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.base.BaseWebFragment;

/**
 * 通用的 WebFragment，加载参数中传入的 url
 */
public class CommonWebFragment extends BaseWebFragment {

    String url;

    public static CommonWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("key", url);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate has already run by now, so url holds the argument value, or null when no
        // arguments were set.
        loadUrl(url);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        url = getArguments().getString("key");
    }
}
