/*
 * Holds app configuration read through Gson. It covers site and service domains; an install site,
 * update mode, latest version and update description for each of two platforms; a video duration;
 * a nested ContentInfo; and four more values. Each field with @Expose also names its JSON key in
 * @SerializedName. pointDomain, appKey, appSecret and useGuide carry neither annotation, so by
 * default they bind under their field names, and a Gson built with
 * excludeFieldsWithoutExposeAnnotation skips them. Getters and setters only store and return, and
 * every value stays a String.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigModel implements Serializable {

    /**
     * The field names start with a capital letter while most keys do not, for example
     * WebsiteDomain against "websiteDomain". Gson matches keys case-sensitively, so this
     * annotation is what binds the field. Without it, default naming would look for
     * "WebsiteDomain".
     */
    @SerializedName("websiteDomain")
    @Expose
    private String WebsiteDomain;
    /**
     * The key strings here must stay exactly as written, since Gson compares them character for
     * character. Renaming a Java field is harmless as long as its annotation is kept.
     */
    @SerializedName("andriodInstallSite")
    @Expose
    private String AndriodInstallSite;
    @SerializedName("andriodUpdateMode")
    @Expose
    private String AndriodUpdateMode;
    /**
     * Versions are plain strings, so String.compareTo ranks "1.10" below "1.9". Any version
     * comparison has to split and compare the numeric parts.
     */
    @SerializedName("andriodLatestVersion")
    @Expose
    private String AndriodLatestVersion;
    @SerializedName("andriodVersionUpdateDesc")
    @Expose
    private String AndriodVersionUpdateDesc;
    @SerializedName("appleInstallSite")
    @Expose
    private String AppleInstallSite;
    @SerializedName("appleUpdateMode")
    @Expose
    private String AppleUpdateMode;
    @SerializedName("appleLatestVersion")
    @Expose
    private String AppleLatestVersion;
    @SerializedName("appleVersionUpdateDesc")
    @Expose
    private String AppleVersionUpdateDesc;
    /**
     * Gson fills this from the nested object under "content_info". It is null when that key is
     * absent.
     */
    @SerializedName("content_info")
    @Expose
    private ContentInfo contentInfo;
    /**
     * These keys mix underscores with capitals ("favor_Domain", "video_Capture_Domain",
     * "java_Domain"). A naming policy that rewrote case would not produce them, so they rely on
     * the explicit annotation.
     */
    @SerializedName("favor_Domain")
    @Expose
    private String FavorDomain;
    @SerializedName("video_Capture_Domain")
    @Expose
    private String VideoCaptureDomain;
    /**
     * Held as text. Numeric use needs parsing: Integer.parseInt("15") gives 15, while null or
     * non-numeric text throws NumberFormatException.
     */
    @SerializedName("video_duration")
    @Expose
    private String videoDuration;
    @SerializedName("java_Domain")
    @Expose
    private String JavaDomain;
    @SerializedName("htmlDomain")
    @Expose
    private String htmlDomain;
    private String pointDomain;
    private String appKey;
    private String appSecret;
    private String useGuide;

    public String getWebsiteDomain() {
        return WebsiteDomain;
    }

    public void setWebsiteDomain(String WebsiteDomain) {
        this.WebsiteDomain = WebsiteDomain;
    }

    public String getAppleVersionUpdateDesc() {
        return AppleVersionUpdateDesc;
    }

    public void setAppleVersionUpdateDesc(String AppleVersionUpdateDesc) {
        this.AppleVersionUpdateDesc = AppleVersionUpdateDesc;
    }

    public String getAppleLatestVersion() {
        return AppleLatestVersion;
    }

    public void setAppleLatestVersion(String AppleLatestVersion) {
        this.AppleLatestVersion = AppleLatestVersion;
    }

    public String getAppleUpdateMode() {
        return AppleUpdateMode;
    }

    public void setAppleUpdateMode(String AppleUpdateMode) {
        this.AppleUpdateMode = AppleUpdateMode;
    }

    public String getAppleInstallSite() {
        return AppleInstallSite;
    }

    public void setAppleInstallSite(String AppleInstallSite) {
        this.AppleInstallSite = AppleInstallSite;
    }

    public String getAndriodVersionUpdateDesc() {
        return AndriodVersionUpdateDesc;
    }

    public void setAndriodVersionUpdateDesc(String AndriodVersionUpdateDesc) {
        this.AndriodVersionUpdateDesc = AndriodVersionUpdateDesc;
    }

    public String getAndriodLatestVersion() {
        return AndriodLatestVersion;
    }

    public void setAndriodLatestVersion(String AndriodLatestVersion) {
        this.AndriodLatestVersion = AndriodLatestVersion;
    }

    public String getAndriodUpdateMode() {
        return AndriodUpdateMode;
    }

    public void setAndriodUpdateMode(String AndriodUpdateMode) {
        this.AndriodUpdateMode = AndriodUpdateMode;
    }

    public String getAndriodInstallSite() {
        return AndriodInstallSite;
    }

    public void setAndriodInstallSite(String AndriodInstallSite) {
        this.AndriodInstallSite = AndriodInstallSite;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getFavorDomain() {
        return FavorDomain;
    }

    public void setFavorDomain(String FavorDomain) {
        this.FavorDomain = FavorDomain;
    }

    public String getVideoCaptureDomain() {
        return VideoCaptureDomain;
    }

    public void setVideoCaptureDomain(String VideoCaptureDomain) {
        this.VideoCaptureDomain = VideoCaptureDomain;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getJavaDomain() {
        return JavaDomain;
    }

    public void setJavaDomain(String JavaDomain) {
        this.JavaDomain = JavaDomain;
    }

    public String getHtmlDomain() {
        return htmlDomain;
    }

    public void setHtmlDomain(String htmlDomain) {
        this.htmlDomain = htmlDomain;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getPointDomain() {
        return pointDomain;
    }

    public void setPointDomain(String pointDomain) {
        this.pointDomain = pointDomain;
    }

    public String getUseGuide() {
        return useGuide;
    }

    public void setUseGuide(String useGuide) {
        this.useGuide = useGuide;
    }

    @Override
    public String toString() {
        // Includes every field, appKey and appSecret among them. contentInfo prints through
        // Object's default toString, since ContentInfo does not override it, so it appears as the
        // class name, '@' and a hex hash code rather than its values.
        return "ConfigModel{" +
                "WebsiteDomain='" + WebsiteDomain + '\'' +
                ", AppleVersionUpdateDesc='" + AppleVersionUpdateDesc + '\'' +
                ", AppleLatestVersion='" + AppleLatestVersion + '\'' +
                ", AppleUpdateMode='" + AppleUpdateMode + '\'' +
                ", AppleInstallSite='" + AppleInstallSite + '\'' +
                ", AndriodVersionUpdateDesc='" + AndriodVersionUpdateDesc + '\'' +
                ", AndriodLatestVersion='" + AndriodLatestVersion + '\'' +
                ", AndriodUpdateMode='" + AndriodUpdateMode + '\'' +
                ", AndriodInstallSite='" + AndriodInstallSite + '\'' +
                ", contentInfo=" + contentInfo +
                ", FavorDomain='" + FavorDomain + '\'' +
                ", VideoCaptureDomain='" + VideoCaptureDomain + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", JavaDomain='" + JavaDomain + '\'' +
                ", htmlDomain='" + htmlDomain + '\'' +
                ", pointDomain='" + pointDomain + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", useGuide='" + useGuide + '\'' +
                '}';
    }
}
