/*
 * Hands an untyped object to a page, so implementers must check its type before using it.
 */
package com.teldelor.demo.interfaces;

public interface SlidingPassObjectInterface {

    void setObject(Object passedObject);
}
