/*
 * Callback asking a listener to make a card the default, given its position, token and mode.
 */
package com.belrolin.callback;

public interface SelectedDefaultCard {

    void setDefaultCard(int position, String cardToken, int mode);

}
