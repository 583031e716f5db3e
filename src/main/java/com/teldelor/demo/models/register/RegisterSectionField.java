/*
 * One selectable option within a register section: an id, a display name and a selection flag that
 * starts false.
 */
package com.teldelor.demo.models.register;

import com.teldelor.demo.models.BaseObject;

public class RegisterSectionField extends BaseObject {

	public final String name;
	public boolean selected = false;

	public RegisterSectionField(long id, String name){
		super(id);
		this.name = name;
	}

}
