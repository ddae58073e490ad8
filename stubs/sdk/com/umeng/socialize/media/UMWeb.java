/*
 * Stand-in for the Umeng social share SDK's web link (com.umeng.socialize.media.UMWeb): the page
 * to share with its title, description and thumbnail. The stand-in keeps them only.
 */
package com.umeng.socialize.media;

public class UMWeb {
	private final String url;
	private UMImage thumb;
	private String title;
	private String description;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "UMWeb[" + url + ", title=" + title + ", description=" + description + ", thumb=" + thumb + "]";
	}
}
