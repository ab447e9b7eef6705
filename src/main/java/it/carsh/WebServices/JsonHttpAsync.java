package it.carsh.WebServices;

import android.os.AsyncTask;

/**
 * Esegue in modo asincrono le chiamate http dei web services
 */
public class JsonHttpAsync extends AsyncTask<HttpRequest, Void, Void> {

    HttpRequest request;

    @Override
    protected Void doInBackground(HttpRequest... pet4uHttpRequests) {
        request = pet4uHttpRequests[0];
        request.execute();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        request.runHandler();
    }
}
