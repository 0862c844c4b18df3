package com.belrolin.callback;

public interface TimeSelected {
    void timeItemSelected(int indexArray, int positionS);
}
