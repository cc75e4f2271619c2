package com.melnotix.mainmodule.rxsupport;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类（support 库 AppCompatActivity）
 */
public class RxAppCompatActivity extends AppCompatActivity {
}
