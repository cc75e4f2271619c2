package com.melnotix.mainmodule.rxsupport;

import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类（support 库 Fragment）
 */
public class RxFragment extends Fragment {
}
