/*
 * Callback for loading a file identified by fileKey, returning an object on success or only a
 * status on error.
 */
package com.melnotix.mainmodule.common.listener;

public interface OnFileLoadListener {

	public void onFileLoad(int status, String fileKey, Object object);

	public void onError(int status, String fileKey);
}
