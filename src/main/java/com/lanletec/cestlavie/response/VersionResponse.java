/*
 * Parsed version answer; AppInstaller compares version_code with this build's code and uses the
 * name, description and download_url in its update dialog.
 */
package com.lanletec.cestlavie.response;

import totem.net.BaseResponse;

/**
 * Answer of /app/Version: the newest version of the app.
 */
public class VersionResponse extends BaseResponse {

	private Version data;

	public Version getData() {
		return data;
	}

	public static class Version {
		/**
		 * Compared as a plain integer, so only a larger value counts as newer.
		 */
		private int version_code;
		private String version_name;
		private String download_url;
		private String description;

		public int getVersion_code() {
			return version_code;
		}

		public String getVersion_name() {
			return version_name;
		}

		public String getDownload_url() {
			return download_url;
		}

		public String getDescription() {
			return description;
		}
	}
}
