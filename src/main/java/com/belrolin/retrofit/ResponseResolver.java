/*
 * Acts as the Retrofit callback of one call and closes the loader first on both outcomes. A good
 * answer goes to success() unless it is a CommonResponse whose statusCode is not 200; every other
 * case becomes an APIError that passes through onError() to failure(). The loader is
 * ProgressDialog's single shared dialog, opened in the constructor, so the object is made just
 * before the call is queued. The first answer to come back closes the loader for every call still
 * waiting.
 */
package com.belrolin.retrofit;

import android.app.Activity;

import com.belrolin.R;
import com.belrolin.util.Util;
import com.belrolin.util.customview.ProgressDialog;
import com.belrolin.util.dialog.CustomAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns an answer into success(body) or failure(APIError), with an optional loader and error
 * dialog (101 restarts the app as session expired).
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity activity;
    private final boolean showLoader;
    private final boolean showError;

    public ResponseResolver(Activity activity, boolean showLoader, boolean showError) {
        this.activity = activity;
        this.showLoader = showLoader;
        this.showError = showError;
        if (showLoader) {
            ProgressDialog.showProgressDialog(activity, null);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoader();
        T body = response.body();
        // A non-2xx code or an empty body carries the HTTP code and reason phrase, for example 404
        // with its message.
        if (!response.isSuccessful() || body == null) {
            onError(new APIError(response.code(), response.message()));
        } else if (body instanceof CommonResponse && ((CommonResponse) body).getStatusCode() != 200) {
            onError(new APIError(((CommonResponse) body).getStatusCode(), ((CommonResponse) body).getMessage()));
        } else {
            success(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoader();
        // Code 0 marks a transport failure, so it never matches 200 or 101.
        onError(new APIError(0, t.getMessage() != null ? t.getMessage() : "Network error"));
    }

    private void dismissLoader() {
        if (showLoader) {
            ProgressDialog.dismissProgressDialog();
        }
    }

    private void onError(APIError error) {
        // The dialog is skipped for a finishing activity, but failure() is still called in every
        // case.
        if (showError && !activity.isFinishing()) {
            if (error.getStatusCode() == 101) {
                Util.restartAppOnSessionExpired(activity, error.getMessage());
            } else {
                new CustomAlertDialog.Builder(activity).setMessage(error.getMessage())
                        .setPositiveButton(R.string.text_ok, null).show();
            }
        }
        failure(error);
    }
}
