/*
 * Field holder whose names match the keys of a Graph post, with nested classes for the author and
 * the attachment media images.
 */
package com.teldelor.demo.models.social;

import java.util.List;

public class FacebookPostInfo {

	public FBFrom from;
	public String message;
	public String description;
	public String link;
	public String type;
	public String picture;
	public String name;
	public String full_picture;
	public String id;
	public FBAttachments attachments;
	public String created_time;

	/**
	 * The nested classes are non-static, so each instance is tied to an enclosing
	 * FacebookPostInfo.
	 */
	class FBAttachments {
		public List<FBMedia> media;
	}

	class FBMedia {
		public FBImage image;
	}

	class FBImage {
		public String src;
		public String height;
		public String width;
	}

	class FBFrom {
		public String id;
		public String name;
	}

}
