/*
 * Shows a progress indicator with a message and hides it; ServerDataManager calls show before a
 * request and dismiss in its handler.
 */
package com.melnotix.mainmodule.common.listener;

public interface ProgressDialogListener {

	/** 显示进度条 */
	public void show(String message);

	/** 隐藏进度条 */
	public void dismiss();

}
