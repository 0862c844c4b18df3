/*
 * Callback reporting chosen preferences, their ids and the selected position.
 */
package com.belrolin.callback;

import java.util.List;

public interface PreferenceSelected {

    void getPreferences(List<String> preferencesList, int position, List<String> preferencesIDList);
}
