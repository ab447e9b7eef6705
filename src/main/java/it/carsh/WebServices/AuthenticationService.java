package it.carsh.WebServices;

import it.carsh.WebServices.Handlers.AuthenticationHandler;
import it.carsh.structure.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton che gestisce l'autenticazione con i servizzi cloud.
 */
public class AuthenticationService {

    /* Costanti */
    protected final static String LOGIN_URL = WebServices.ENDPOINT + "login";
    protected final static String LOGOUT_URL = WebServices.ENDPOINT + "logout";

    private static final String CARSH_KEY = "carsh_key";
    private static final String CARSH_KEY_VALUE = "YOUR_APP_KEY";

    /* Singleton class */
    private static AuthenticationService sharedInstance;
    private AuthenticationDelegate delegate;
    private User user;

    public static AuthenticationService sharedService() {
        if (sharedInstance == null)
            sharedInstance = new AuthenticationService();
        return sharedInstance;
    }

    private AuthenticationService() {
    }

    //------------

    public interface AuthenticationDelegate {
        public void loginSuccessful();

        public void loginFailed(String error);

        public void logoutSuccessful();
    }

//------------------------------------

    public void logIn(final String userName, String password) {

        User loginUser = new User();
        loginUser.setUserName(userName);
        loginUser.setUserPassword(password);

        try {
            JSONObject postData = loginUser.postData();
            WebServices.doPost(postData, new AuthenticationHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    //controllo se effettivamente è andato tutto ok
                    User user = new User(response);
                    user.setUserName(userName);
                    AuthenticationService.this.setUser(user);

                    if (user.isValid()) {
                        getDelegate().loginSuccessful();
                    } else {
                        try {
                            getDelegate().loginFailed(response.getString(WebServices.ERROR_KEY));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getDelegate().loginFailed("Errore sul server");
                        }
                    }
                }

                @Override
                public void onError(int code, String error) {
                    getDelegate().loginFailed(error);
                }
            }, LOGIN_URL);
        } catch (JSONException e) {
        }
    }

    /**
     * Funzione per far logout della web services
     */
    public void logOut() {
        /* Sta cosa mi annulla il l'user ed effettua il clean del db */
        this.user = null;
        User.clean();
        if (getDelegate() != null)
            getDelegate().logoutSuccessful();
    }

    //------------------------------------

    public AuthenticationDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(AuthenticationDelegate delegate) {
        this.delegate = delegate;
    }

    //------------------------------------

    public User getUser() {
        if (user == null) {
            user = restoreUser();
        }
        return user;
    }


    protected void setUser(User user) {
        this.user = user;
        saveUser();
    }


    private void saveUser() {
        getUser().persist();
    }

    //------------------------------------

    private User restoreUser() {
        return User.restoreUser();
    }


    //------------------------------------

    /**
     * Funzione per provare se il l'utente e' loggato
     *
     * @return true se c'e' un utente valido
     */
    public boolean hasLoggedUser() {
        return getUser() != null && getUser().isValid();
    }


    /**
     * Fornisce i valori di carsh key, token e id utente sotto forma di parametri da usare nelle richieste
     * Values:
     * 0  --> se non c'e' un utente valido
     * 3  --> con token, id dell'utente e carsh key
     *
     * @return List<NameValuePair> lista dei parametri
     */
    public List<NameValuePair> authenticationParams() {
        List<NameValuePair> params;
        User user = this.getUser();
        if (user == null || !user.isValid()) {
            params = new ArrayList<NameValuePair>(0);
        } else {
            params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("token", user.getAccessToken()));
            params.add(new BasicNameValuePair("carsh_user_id", user.getUserID()));
            params.add(new BasicNameValuePair(CARSH_KEY, CARSH_KEY_VALUE));
        }

        return params;
    }

}
