/*
 * Review states a question can be in: pending, published or declined.
 */
package com.teldelor.demo.models.questions;

public enum QuestionStatus {
	OnReview,
	Published,
	Declined;
}
