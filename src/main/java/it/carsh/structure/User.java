/*
 * Represents the signed-in user and moves its data between three forms: a JSON response, the
 * private shared preferences file and a JSON body of name and password. A User is built from JSON
 * or by restoreUser, saved by persist and erased by clean, and all three touch the same four
 * preference entries. The password stays only in memory: persist never writes it, and postData is
 * its only reader besides the getter. Token validity is tracked two ways: a flag set at
 * construction, and isValid, which checks the token text itself.
 */
package it.carsh.structure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import it.carsh.carsh.CarshApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Informazioni riguardanti l'utente.
 */

public class User {

    /**************************************************************************
     * Costanti
     **************************************************************************/

    public static final String CARSH_USER_ID_KEY = "carsh_user_id";
    /**
     * ACCESS_TOKEN_KEY, CARSH_USER_ID_KEY and IS_ADMIN_KEY name the same value both in the parsed
     * JSON and in the preferences file.
     */
    public static final String ACCESS_TOKEN_KEY = "token";
    /**
     * Preferences key for the name and also the JSON field name in postData.
     */
    protected static final String USER_NAME_KEY = "utente";
    protected static final String USER_PASSWORD_KEY = "password";
    protected static final String ERORR_KEY = "errore";
    protected static final String IS_ADMIN_KEY = "isAdmin";
    /**
     * Name of the shared preferences file used by persist, restoreUser and clean.
     */
    private static final String PERSISTENT_USER = "user";

    /**************************************************************************
     * Variabili d'istanza
     **************************************************************************/

    private String userName;
    private String userID;
    private String accessToken;
    private String userPassword;
    /**
     * Set true by the four-argument constructor, and by the JSON constructor when a token key is
     * present; only invalidateAccessToken sets it back to false.
     */
    private boolean hasValidAccessToken;
    private boolean isAdmin;

    /**************************************************************************
     * Costruttori
     **************************************************************************/

    public User() {
        super();
    }

    /**
     * Marks the token valid without looking at it, so a User built with a null token still reports
     * getHasValidAccessToken true; isValid is the check that inspects the token.
     */
    public User(String userName, String userID, String accessToken, boolean isAdmin) {
        this.userName = userName;
        this.userID = userID;
        this.accessToken = accessToken;
        this.isAdmin = isAdmin;
        this.hasValidAccessToken=true;
    }

    /**
     * Reads only keys that are present; userName and password stay null. A JSONException ends
     * parsing silently and keeps whatever was set before it. For example, a non-boolean admin
     * value leaves the token set but the user id unread.
     */
    public User(JSONObject data) {

        /*
         * Crea un oggetto User con le informazioni
         * in formato JSON
         */

        try {

            if (data.has(ACCESS_TOKEN_KEY)) {
                setAccessToken(data.getString(ACCESS_TOKEN_KEY));
                hasValidAccessToken=true;
            }
            if (data.has(IS_ADMIN_KEY)) {
                setAdmin(data.getBoolean(IS_ADMIN_KEY));
            }
            if (data.has(CARSH_USER_ID_KEY)) {
                setUserID(data.getString(CARSH_USER_ID_KEY));
            }

        }
        catch (JSONException e) {

        }

    }

    /**************************************************************************
     * Metodi per gestire la persistenza delle informazioni utente
     **************************************************************************/

    public void persist() {
        // Saves name, token, id and admin flag but not the password; commit writes synchronously.
        SharedPreferences userPreferences = CarshApplication.getApplicationCxt().getSharedPreferences(PERSISTENT_USER, Context.MODE_PRIVATE);
        userPreferences.edit()
                .putString(USER_NAME_KEY, getUserName())
                .putString(ACCESS_TOKEN_KEY, getAccessToken())
                .putString(CARSH_USER_ID_KEY, getUserID())
                .putBoolean(IS_ADMIN_KEY, getIsAdmin())
                .commit();
    }

    /**
     * Missing entries come back as null, or false for the admin flag, and the constructor still
     * marks the token valid. Example: after clean, the result has a null token, isValid false and
     * getHasValidAccessToken true, so callers should rely on isValid.
     */
    public static User restoreUser() {
        SharedPreferences userPreferences = CarshApplication.getApplicationCxt().getSharedPreferences(PERSISTENT_USER, Context.MODE_PRIVATE);
        String userName = userPreferences.getString(USER_NAME_KEY, null);
        String accessToken = userPreferences.getString(ACCESS_TOKEN_KEY, null);
        String carsUserID = userPreferences.getString(CARSH_USER_ID_KEY, null);
        boolean isAdmin = userPreferences.getBoolean(IS_ADMIN_KEY, false);

        return new User(userName, carsUserID, accessToken, isAdmin);
    }

    public static void clean() {
        SharedPreferences userPreferences = CarshApplication.getApplicationCxt().getSharedPreferences(PERSISTENT_USER, Context.MODE_PRIVATE);
        // Putting a null string removes that entry, so a later restoreUser reads nulls; the admin
        // flag is stored as false instead of removed.
        userPreferences.edit()
                .putString(USER_NAME_KEY, null)
                .putString(ACCESS_TOKEN_KEY, null)
                .putString(CARSH_USER_ID_KEY, null)
                .putBoolean(IS_ADMIN_KEY, false)
                .commit();
    }

    /**************************************************************************
     * Metodi getter/setter
     **************************************************************************/

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean getHasValidAccessToken() {
        return hasValidAccessToken;
    }

    /* Azzera il valore di access token e imposta a false la
     * variabile hasValidAccessToken */
    public void invalidateAccessToken() {
        this.accessToken = null;
        this.hasValidAccessToken = false;
    }

    public boolean getIsAdmin() {
        return isAdmin();
    }

    /* Ritorna true se l'utente corrente ha un access
     * token diverso da null e da una stringa vuota */
    public boolean isValid() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**************************************************************************
     * Pubblic utility methods
     **************************************************************************/

    //azzera la variabile password.
    public void cleanPassword() {
        userPassword = null;
    }

    /* Ritorna un oggetto JSON con nome utente e password */
    public JSONObject postData() throws JSONException {
        JSONObject data = new JSONObject();
            data.put(USER_NAME_KEY, getUserName());
            // After cleanPassword the value is null, and JSONObject.put with null removes the key,
            // so the body then carries only the name.
            data.put(USER_PASSWORD_KEY, getUserPassword());

        return data;
    }

}
