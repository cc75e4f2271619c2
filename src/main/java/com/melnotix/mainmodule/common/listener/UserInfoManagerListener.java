/*
 * Single no-argument callback, OnLoadUserInfo, that carries no data.
 */
package com.melnotix.mainmodule.common.listener;

public interface UserInfoManagerListener {
    public void OnLoadUserInfo();
}
