/*
 * Converts a "pages" array into (title, url) pairs for the subclass; a page missing either field
 * aborts the whole list with INTERNAL_ERROR.
 */
package it.carsh.WebServices.Handlers;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LinkLeftBarRequestHandler extends HttpRequestHandler {

    @Override
    public void onSuccess(JSONObject responseObject) {
        try
        {
            List<Pair<String,String>> result = new ArrayList<Pair<String, String>>();
            JSONArray pages = responseObject.getJSONArray("pages");
            for(int i=0;i<pages.length();i++)
            {
                JSONObject jObj = pages.getJSONObject(i);
                // first holds the title and second the URL; Carsh opens second in a web view and
                // shows first as the page name.
                result.add( new Pair<String, String>(jObj.getString("title"),jObj.getString("url")));
            }
            onSuccess(result);
        } catch (JSONException e) {
            this.onError(INTERNAL_ERROR,e.getMessage());
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(List<Pair<String, String>> result);
    @Override
    public abstract void onError(int errorCode, String errorMessage);
}
