/*
 * Empty class with no members, so it holds no state or behaviour.
 */
package com.teldelor.demo.ui;

public class MoveViewHelper {
}
