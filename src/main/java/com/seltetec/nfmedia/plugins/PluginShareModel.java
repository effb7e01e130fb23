/*
 * Data holder for the JSON a web page passes when it asks the app to share something: title,
 * content, thumb, link and an integer scene, with plain getters and setters and no checks of its
 * own.
 */
package com.seltetec.nfmedia.plugins;

/**
 * 网页调用分享时传入的JSON: {title, content, thumb, link, scene}
 */
public class PluginShareModel {
	private String title;
	private String content;
	private String thumb;
	private String link;
	private int scene;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}
}
