/*
 * Tells section header menu rows apart from selectable item rows.
 */
package com.teldelor.demo.models.menu;

public enum MenuType {
	Header,
	Item
}
