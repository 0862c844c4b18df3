/*
 * Callback reporting a chosen month and year.
 */
package com.belrolin.callback;

public interface TimeSelected {
    void timeItemSelected(int month, int year);
}
