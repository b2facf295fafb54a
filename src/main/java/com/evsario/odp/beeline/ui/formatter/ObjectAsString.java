/*
 * Contract for any object that can render itself as one text string.
 */
package com.evsario.odp.beeline.ui.formatter;

public interface ObjectAsString {

    public String getFormattedString();

}
