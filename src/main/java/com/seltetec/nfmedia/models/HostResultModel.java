/*
 * Holds host configuration as plain strings: an entry URL, a version, several domains and content
 * info. It also holds two parallel groups of update fields, one with the Apple prefix and one with
 * the Andriod prefix, each giving update description, latest version, update mode and install
 * site. It extends BaseResultModel and only stores values; nothing compares versions or acts on
 * the update mode.
 */
package com.seltetec.nfmedia.models;

public class HostResultModel extends BaseResultModel {
	private String entry_url;
	/**
	 * Several fields start with a capital letter, unlike the bean-style accessor names, so tools
	 * that read fields and tools that read accessors see different names.
	 */
	private String Version;
	
	private String WebsiteDomain;

	/**
	 * The Apple group mirrors the Andriod group field for field.
	 */
	private String AppleVersionUpdateDesc;
	private String AppleLatestVersion;
	private String AppleUpdateMode;
	private String AppleInstallSite;

	/**
	 * The Andriod group uses these names as they stand in every field, getter and setter.
	 */
	private String AndriodVersionUpdateDesc;
	private String AndriodLatestVersion;
	private String AndriodUpdateMode;
	private String AndriodInstallSite;

	private String content_info;
	
	private String Video_Capture_Domain;
	
	private String Favor_Domain;

	public String getEntry_url() {
		return entry_url;
	}

	public void setEntry_url(String entry_url) {
		this.entry_url = entry_url;
	}

	public String getVersion() {
		return Version;
	}

	/**
	 * The lowercase parameter does not shadow the capitalized field, so the plain assignment
	 * writes the field without this.
	 */
	public void setVersion(String version) {
		Version = version;
	}

	public String getWebsiteDomain() {
		return WebsiteDomain;
	}

	public void setWebsiteDomain(String websiteDomain) {
		WebsiteDomain = websiteDomain;
	}

	public String getAppleVersionUpdateDesc() {
		return AppleVersionUpdateDesc;
	}

	public void setAppleVersionUpdateDesc(String appleVersionUpdateDesc) {
		AppleVersionUpdateDesc = appleVersionUpdateDesc;
	}

	public String getAppleLatestVersion() {
		return AppleLatestVersion;
	}

	public void setAppleLatestVersion(String appleLatestVersion) {
		AppleLatestVersion = appleLatestVersion;
	}

	public String getAppleUpdateMode() {
		return AppleUpdateMode;
	}

	public void setAppleUpdateMode(String appleUpdateMode) {
		AppleUpdateMode = appleUpdateMode;
	}

	public String getAppleInstallSite() {
		return AppleInstallSite;
	}

	public void setAppleInstallSite(String appleInstallSite) {
		AppleInstallSite = appleInstallSite;
	}

	public String getAndriodVersionUpdateDesc() {
		return AndriodVersionUpdateDesc;
	}

	public void setAndriodVersionUpdateDesc(String andriodVersionUpdateDesc) {
		AndriodVersionUpdateDesc = andriodVersionUpdateDesc;
	}

	public String getAndriodLatestVersion() {
		return AndriodLatestVersion;
	}

	public void setAndriodLatestVersion(String andriodLatestVersion) {
		AndriodLatestVersion = andriodLatestVersion;
	}

	public String getAndriodUpdateMode() {
		return AndriodUpdateMode;
	}

	public void setAndriodUpdateMode(String andriodUpdateMode) {
		AndriodUpdateMode = andriodUpdateMode;
	}

	public String getAndriodInstallSite() {
		return AndriodInstallSite;
	}

	public void setAndriodInstallSite(String andriodInstallSite) {
		AndriodInstallSite = andriodInstallSite;
	}

	public String getContent_info() {
		return content_info;
	}

	public void setContent_info(String content_info) {
		this.content_info = content_info;
	}

	public String getVideo_Capture_Domain() {
		return Video_Capture_Domain;
	}

	public void setVideo_Capture_Domain(String video_Capture_Domain) {
		Video_Capture_Domain = video_Capture_Domain;
	}

	public String getFavor_Domain() {
		return Favor_Domain;
	}

	public void setFavor_Domain(String favor_Domain) {
		Favor_Domain = favor_Domain;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order for debugging and leaves out the fields inherited
		// from BaseResultModel.
		return "HostResultModel [entry_url=" + entry_url + ", Version="
				+ Version + ", WebsiteDomain=" + WebsiteDomain
				+ ", AppleVersionUpdateDesc=" + AppleVersionUpdateDesc
				+ ", AppleLatestVersion=" + AppleLatestVersion
				+ ", AppleUpdateMode=" + AppleUpdateMode
				+ ", AppleInstallSite=" + AppleInstallSite
				+ ", AndriodVersionUpdateDesc=" + AndriodVersionUpdateDesc
				+ ", AndriodLatestVersion=" + AndriodLatestVersion
				+ ", AndriodUpdateMode=" + AndriodUpdateMode
				+ ", AndriodInstallSite=" + AndriodInstallSite
				+ ", content_info=" + content_info + ", Video_Capture_Domain="
				+ Video_Capture_Domain + ", Favor_Domain=" + Favor_Domain + "]";
	}

}
