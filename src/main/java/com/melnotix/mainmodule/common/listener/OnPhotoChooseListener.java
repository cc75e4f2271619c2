/*
 * Callback that reports whether choosing a photo succeeded or failed, with a status and the photo
 * path.
 */
package com.melnotix.mainmodule.common.listener;

public interface OnPhotoChooseListener {

	public void OnPhotoChooseSuccess(int PhotoStatus, String mPhotoPath);

	public void OnPhotoChooseFailure(int PhotoStatus, String mPhotoPath);

}
