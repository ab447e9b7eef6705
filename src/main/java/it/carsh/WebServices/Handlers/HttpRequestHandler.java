/*
 * Base callback for JSON requests: subclasses receive the parsed response in onSuccess or a code
 * and message in onError. The helpers detect a server-side error carried in the "errore" key and
 * read its text or a login URL.
 */
package it.carsh.WebServices.Handlers;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestHandler {
    public static int INTERNAL_ERROR = 100;
    protected static final String ERROR_KEY = "errore";


    /**
     * True only when "errore" is present and its string value is non-empty; a JSONException is
     * logged and yields false.
     */
    public boolean isResponseJSONError(JSONObject responseObject)
    {
        boolean isError = false;

        try
        {
            if(responseObject.has(ERROR_KEY) && !responseObject.getString(ERROR_KEY).isEmpty())
            {
                isError = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return isError;
        }
    }

    /**
     * Returns the "errore" text, or null when isResponseJSONError finds no error.
     */
    public String getError(JSONObject responseObject)
    {
        String errorDescription = null;

        try
        {
            if(isResponseJSONError(responseObject))
            {
                errorDescription = responseObject.getString(ERROR_KEY);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return errorDescription;
        }
    }

    /**
     * Reads "url_login" only when the response carries an error; returns null otherwise or when
     * that key is missing.
     */
    public String getLoginUrl(JSONObject responseObject)
    {
        String url = null;

        try
        {
            if(isResponseJSONError(responseObject))
            {
                url = responseObject.getString("url_login");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return url;
        }
    }


    public abstract void onSuccess(JSONObject responseObject);

    /**
     *
     * @param errorCode errorCode
     * @param errorMessage Errore generato dalla classe quando non e un errore json
     */
    public abstract void onError(int errorCode, String errorMessage);
}
