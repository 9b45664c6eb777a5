/* Stand-in for the NIM UIKit base activity (not served): a plain FragmentActivity. */
package com.netease.nim.uikit.common.activity;

import android.support.v4.app.FragmentActivity;

public class TActionBarActivity extends FragmentActivity {
}
