/*
 * Activity that hosts one ThemeFragment in BaseFragmentContainerActivity and creates a fresh
 * fragment for every intent. onCreate only calls the base class, and viewCache starts as an empty
 * ordered map.
 */
package cn.cynevik.assistant.android.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cynevik.calendar.android.base.BaseFragmentContainerActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ThemeActivity extends BaseFragmentContainerActivity<ThemeFragment> {

  @Override
  protected ThemeFragment createFragment(Intent intent) {
    return new ThemeFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public Map<Integer, View> viewCache = new LinkedHashMap<>();
}
