package cn.cynevik.assistant.android.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.cynevik.calendar.android.account.activity.LoginActivity;
import cn.cynevik.calendar.android.base.BaseActivity;

import cn.cynevik.calendar.android.more.settings.AppSettings;

import cn.cynevik.calendar.android.util.TimeUtils;

import cn.cynevik.calendar.android.util.ActivityUtils;
import cn.cynevik.calendar.android.util.ToastUtils;

public class SchemeActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When logged in, the link data is forwarded to the main screen with wm_action WMSCHEME.
        // Otherwise no link is forwarded, main or login opens, and a notes-share link only shows a
        // toast.
        if (TimeUtils.isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("wm_action", "cn.cynevik.action.WMSCHEME");
            intent.setData(getIntent().getData());
            ActivityUtils.start(this, intent);
        } else {
            AppSettings appSettings = new AppSettings(this);
            if (appSettings.isLoginStateReady()) {
                ActivityUtils.startMain(this, null);
            } else {
                LoginActivity.start(this, false);
            }
            Uri uri = getIntent().getData();
            if (uri != null && uri.toString().contains("//notes/share/")) {
                ToastUtils.showToast(this, "单机状态无法加入共享笔记，请登录后重试");
            }
        }
        // Finishes in every branch, so this activity never stays on the back stack.
        finish();
    }
}
