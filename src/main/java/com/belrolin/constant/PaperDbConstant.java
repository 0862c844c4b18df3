/*
 * PAPER_GET_DATA and PAPER_SAVE_DATA hold the same string, so reads and writes through either name
 * address one stored entry.
 */
package com.belrolin.constant;

/**
 * All local storage constants
 */

public interface PaperDbConstant {

    String PAPER_GET_DATA = "paper_save_data";
    String PAPER_SAVE_DATA = "paper_save_data";
    String PAPER_GET_PUSH_DATA = "paper_save_push_data";

    String PAPER_ACCESS_TOKEN = "paper_access_token";
    String PAPER_DEVICE_TOKEN = "paper_device_token";
}
