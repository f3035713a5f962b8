package com.oblerix.app_android.update;

/**
 * The newest version of the app as the server describes it.
 */
public class VersionInfo {

	private final String version;

	private final String description;

	private final String downloadUrl;

	/**
	 * Package-private: only UpdateManager builds it. Each field is "" when the server omits that
	 * key.
	 */
	VersionInfo(String version, String description, String downloadUrl) {
		this.version = version;
		this.description = description;
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
