/*
 * Describes a voice entry with a prefix flag, a local flag and a name, built through one of three
 * constructors.
 */
package com.melnotix.mainmodule.response;

public class VoiceBean {
	/**
	 * The false initializers matter only where a constructor leaves a field untouched, so isLocal
	 * stays false under the first two constructors.
	 */
	private boolean needPrefix = false;
	private boolean isLocal = false;
	private String voiceName;

	/**
	 * There is no no-arg constructor, so every construction supplies needPrefix. This form leaves
	 * voiceName null.
	 */
	public VoiceBean(boolean needPrefix) {
		this.needPrefix = needPrefix;
	}

	public VoiceBean(boolean needPrefix, String voiceName) {
		this.needPrefix = needPrefix;
		this.voiceName = voiceName;
	}

	public VoiceBean(boolean needPrefix, boolean isLocal, String voiceName) {
		this.needPrefix = needPrefix;
		this.isLocal = isLocal;
		this.voiceName = voiceName;
	}

	public boolean isNeedPrefix() {
		return needPrefix;
	}

	public void setNeedPrefix(boolean needPrefix) {
		this.needPrefix = needPrefix;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

}
