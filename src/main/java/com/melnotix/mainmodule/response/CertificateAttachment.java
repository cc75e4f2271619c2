/*
 * Pairs an uploaded file name with its attachment type; both are plain strings, and nothing here
 * limits type to the three listed values.
 */
package com.melnotix.mainmodule.response;

/**
 * 车辆认证提交的附件
 */
public class CertificateAttachment {
	/**
	 * 上传后服务器返回的文件名
	 */
	private String fileName;
	/**
	 * vehicle_picture、vehicle_license 或 transportation
	 */
	private String type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
