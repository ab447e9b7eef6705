/*
 * Re-declares onError as abstract, so each concrete subclass must supply its own error handling.
 */
package it.carsh.WebServices.Handlers;

public abstract class AuthenticationHandler extends HttpRequestHandler {

    @Override
    public abstract void onError(int error, String message);
}
