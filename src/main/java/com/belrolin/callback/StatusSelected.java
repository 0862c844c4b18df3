/*
 * Callback reporting a status list and the position picked from it.
 */
package com.belrolin.callback;

import java.util.List;

public interface StatusSelected {
    void setSelectedStatus(List<String> statusList, int position);
}
