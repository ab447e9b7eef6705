/*
 * Carries one HTTP call from start to callback. WebServices builds it with a fresh client, a JSON
 * handler or an image handler, and either a POST or another request. JsonHttpAsync calls execute
 * on a background thread, which fills imgResponse, jsResponse or error and errorCode. It then
 * calls runHandler after the task, which reads those public fields and invokes exactly one handler
 * method, so execute must always run first.
 */
package it.carsh.WebServices;

import android.graphics.Bitmap;

import it.carsh.Utils.Utils;
import it.carsh.WebServices.Handlers.HttpImgRequestHandler;
import it.carsh.WebServices.Handlers.HttpRequestHandler;
import it.carsh.carsh.CarshApplication;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public HttpClient httpClient;
    public HttpRequestBase request;
    public HttpImgRequestHandler imgHandler;
    public HttpRequestHandler handler;
    public HttpPost post;

    public Bitmap imgResponse;
    public JSONObject jsResponse;
    public String error;
    public int errorCode;
    public String returnFormat = "JSON";

    /**
     * Each constructor sets just one of handler or imgHandler and one of post or request, leaving
     * the others null.
     */
    public HttpRequest(HttpClient httpClient, HttpImgRequestHandler handler, HttpPost post) {
        this.httpClient = httpClient;
        this.imgHandler = handler;
        this.post = post;
    }

    public HttpRequest(HttpClient httpClient, HttpImgRequestHandler handler, HttpRequestBase request) {
        this.httpClient = httpClient;
        this.imgHandler = handler;
        this.request = request;
    }

    public HttpRequest(HttpClient httpClient, HttpRequestHandler handler, HttpPost post) {
        this.httpClient = httpClient;
        this.handler = handler;
        this.post = post;
    }

    public HttpRequest(HttpClient httpClient, HttpRequestHandler handler, HttpRequestBase request) {
        this.httpClient = httpClient;
        this.handler = handler;
        this.request = request;
    }

    public void execute() {
        try {

            HttpResponse resp;

            // A non-null post takes priority, otherwise the generic request is sent.
            if (post != null)
                resp = httpClient.execute(post);
            else
                resp = httpClient.execute(request);

            HttpEntity entity = resp.getEntity();

            if (entity != null) {
                // A content type header mentioning image switches the format to img, so the body
                // is decoded as a bitmap instead of parsed as JSON.
                if (entity.getContentType().toString().contains("Content-Type: image"))
                    this.returnFormat = "img";

                if (this.returnFormat == "img") {
                    byte[] imageData = EntityUtils.toByteArray(entity);
                    // The decode bound is three times standardDimension on both sides; for
                    // example, 100 gives 300 by 300.
                    int dimensionImg = CarshApplication.standardDimension*3;
                    imgResponse = Utils.decodeSampledBitmapFromByteArray(imageData, dimensionImg, dimensionImg);
                } else {
                    String strResp = EntityUtils.toString(entity);
                    jsResponse = new JSONObject(strResp);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Every catch records the same INTERNAL_ERROR code with the exception message, which
            // runHandler later reads.
            this.errorCode = HttpRequestHandler.INTERNAL_ERROR;
            error = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            this.errorCode = HttpRequestHandler.INTERNAL_ERROR;
            error = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            this.errorCode = HttpRequestHandler.INTERNAL_ERROR;
            error = e.getMessage();
        } finally {
            // The connection manager is shut down after every call, so each HttpRequest consumes
            // its client once, matching the new DefaultHttpClient that WebServices creates per
            // request.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void runHandler() {

        // errorCode keeps its default 0 unless execute reached a catch block, so any nonzero value
        // routes to an error callback.
        if (errorCode != 0) {
            // le richieste di immagini hanno solo imgHandler
            if (handler != null)
                handler.onError(this.errorCode, error);
            else
                imgHandler.onError(this.errorCode, error);
        } else {
            // An image response goes to imgHandler; a JSON response goes to handler, or becomes an
            // error on imgHandler carrying the JSON text when only an image handler exists.
            if (returnFormat == "img") {
                imgHandler.onSuccess(imgResponse);
            } else if (handler != null)
                handler.onSuccess(jsResponse);
            else
                imgHandler.onError(HttpImgRequestHandler.INTERNAL_ERROR, String.valueOf(jsResponse));
        }
    }
}
