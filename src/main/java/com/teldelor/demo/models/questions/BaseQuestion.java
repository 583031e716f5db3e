/*
 * Shared model for questions and answers, holding the text, the author's user id and a UTC time
 * built from a seconds timestamp.
 */
package com.teldelor.demo.models.questions;

import com.teldelor.demo.models.BaseObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BaseQuestion extends BaseObject {

	public String text;
	public long userId;
	public DateTime time;

	public BaseQuestion(long id, String text, long userId, long time) {
		super(id);
		this.text = text;
		this.userId = userId;
		// The incoming time is in seconds, and multiplying by 1000 gives the milliseconds that
		// DateTime expects, so 1 becomes 1000 ms.
		this.time = new DateTime(time * 1000, DateTimeZone.UTC);
	}

}
