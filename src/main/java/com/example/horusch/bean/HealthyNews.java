/*
 * Holds one health news item for display: its title, summary, image address and the address of the
 * full article page. It has only getters and setters with no checks, and each field stays null
 * until it is set.
 */
package com.example.horusch.bean;

/**
 * 一条健康资讯。
 */
public class HealthyNews {
	private String title;//标题
	private String content;//摘要
	private String imgUrl;//图片地址
	private String contentUrl;//正文网页地址

	public HealthyNews() {
		super();
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getImgUrl() {
		return imgUrl;
	}

	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public final String getContentUrl() {
		return contentUrl;
	}

	public final void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
