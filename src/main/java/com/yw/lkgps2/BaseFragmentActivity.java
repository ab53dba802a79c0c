package com.yw.lkgps2;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the screens that hold a map fragment.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
