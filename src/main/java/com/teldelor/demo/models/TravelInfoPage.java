/*
 * Holds one travel information page as a content string and an image URL.
 */
package com.teldelor.demo.models;

public class TravelInfoPage {
	public String content;
	public String imageUrl;

	public TravelInfoPage(String content, String imageUrl) {
		this.content = content;
		this.imageUrl = imageUrl;
	}
}
