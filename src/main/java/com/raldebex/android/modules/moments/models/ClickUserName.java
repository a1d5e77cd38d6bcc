/*
 * Plain holder pairing a display name with its freeppId, with no database mapping and no
 * serialization; both fields start null.
 */
package com.raldebex.android.modules.moments.models;

public class ClickUserName {
	private String displayName;
	private String freeppId;

	public String getFreeppId() {
		return freeppId;
	}

	public void setFreeppId(String freeppId) {
		this.freeppId = freeppId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

}
