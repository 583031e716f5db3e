/*
 * Getter and setter pair for a schedule day held as a Joda DateTime.
 */
package com.teldelor.demo.interfaces;

import org.joda.time.DateTime;

public interface ScheduleDayaInterface {

    void setDay(DateTime day);
    DateTime getDay();

}
