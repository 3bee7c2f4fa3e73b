/*
 * A read-only pair of a string key and a string value.
 */
package com.wm.calendar.model;

public interface NamedPair {
    String getKey();

    String getValue();
}
