package com.velrizo.sdk.common;

import android.app.Activity;

/**
 * SDK内Activity的基类
 */
public class BaseActivity extends Activity {
}
