/*
 * Question model that adds a rating and a review status to the shared text, author and time
 * fields.
 */
package com.teldelor.demo.models.questions;

public class Question extends BaseQuestion {

	public int rating;
	public QuestionStatus status;

	public Question(long id, String text, long userId, long time, int rating, QuestionStatus status) {
		super(id, text, userId, time);
		this.rating = rating;
		this.status = status;
	}

}
