/*
 * Image callback that runs the subclass's Success inside a guard, turning any exception it throws
 * into onError with code 100 and the exception message.
 */
package it.carsh.WebServices.Handlers;

import android.graphics.Bitmap;

public abstract class LayerImgHttpImgRequestHandler extends HttpImgRequestHandler {

    @Override
    public abstract void onStart();

    @Override
    public  void  onSuccess(Bitmap bitmap)
    {
        try {
            Success(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.onError(HttpRequestHandler.INTERNAL_ERROR, ex.getMessage());
        }
    }

    public abstract void Success(Bitmap bitmap);


    @Override
    public  abstract void onError(int errorCode, String errorMessage);
}
