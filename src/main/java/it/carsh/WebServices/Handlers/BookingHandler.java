/*
 * Re-declares onError as abstract, so every concrete subclass must implement it itself.
 */
package it.carsh.WebServices.Handlers;

public abstract class BookingHandler extends HttpRequestHandler{

    @Override
    public abstract void onError(int error, String message);

}
