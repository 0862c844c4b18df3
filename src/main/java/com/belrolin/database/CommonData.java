/*
 * Static wrapper over Paper's default book that holds the saved account, the access token and the
 * push token under PaperDbConstant keys. Every call reads or writes storage directly, and
 * Paper.init, done in BaseActivity.onCreate, must run first.
 */
package com.belrolin.database;

import com.belrolin.constant.PaperDbConstant;
import com.belrolin.model.registration.RegistrationDataObj;

import io.paperdb.Paper;

/**
 * The signed-in account, its access token and the device's push token, kept in Paper.
 */
public final class CommonData {

    private CommonData() {
    }

    public static RegistrationDataObj getRegistrationData() {
        // Paper answers null for a key that holds nothing.
        return Paper.book().read(PaperDbConstant.PAPER_GET_DATA);
    }

    public static void saveRegistrationData(RegistrationDataObj registrationDataObj) {
        Paper.book().write(PaperDbConstant.PAPER_SAVE_DATA, registrationDataObj);
    }

    /**
     * @return the token, or null when nobody is logged in
     */
    public static String getAccessToken() {
        return Paper.book().read(PaperDbConstant.PAPER_ACCESS_TOKEN);
    }

    public static void saveAccessToken(String accessToken) {
        Paper.book().write(PaperDbConstant.PAPER_ACCESS_TOKEN, accessToken);
    }

    /**
     * Null until updateFCMToken has run; MyFirebaseInstanceIdService writes it on each non-null
     * token refresh.
     */
    public static String getFCMToken() {
        return Paper.book().read(PaperDbConstant.PAPER_DEVICE_TOKEN);
    }

    public static void updateFCMToken(String token) {
        Paper.book().write(PaperDbConstant.PAPER_DEVICE_TOKEN, token);
    }

    /**
     * Logs out: removes the account and its token. The push token belongs to the device and stays.
     */
    public static void clearData() {
        Paper.book().delete(PaperDbConstant.PAPER_SAVE_DATA);
        Paper.book().delete(PaperDbConstant.PAPER_ACCESS_TOKEN);
    }
}
