/*
 * Answer model that reuses BaseQuestion's id, text, author id and timestamp unchanged.
 */
package com.teldelor.demo.models.questions;

public class Answer extends BaseQuestion {

	public Answer(long id, String text, long userId, long time) {
		super(id, text, userId, time);
	}

}
