/*
 * Callback contract for image requests: a start notice, a decoded Bitmap on success, or an error
 * code with message.
 */
package it.carsh.WebServices.Handlers;

import android.graphics.Bitmap;

public abstract class HttpImgRequestHandler {
    public static int INTERNAL_ERROR = 100;
    protected static final String ERROR_KEY = "errore";

    public abstract void onStart();
    public abstract void onSuccess(Bitmap bitmap);
    public abstract void onError(int errorCode, String errorMessage);
}
