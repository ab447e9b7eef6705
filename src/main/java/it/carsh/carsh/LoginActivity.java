/*
 * Registers itself with the shared AuthenticationService in onCreate, and the button sends
 * whatever the two fields hold. The service answers through the delegate callbacks below, which
 * either move on to OnBoarding, show the error text, or clear the password.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.carsh.WebServices.AuthenticationService;

/**
 * Asks for user name and password and logs in; on success the city list is loaded again through
 * OnBoarding, on failure the server's message is shown.
 */
public class LoginActivity extends Activity implements AuthenticationService.AuthenticationDelegate, View.OnClickListener {
    private EditText userName, password;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userName = (EditText) findViewById(R.id.loginUser);
        password = (EditText) findViewById(R.id.loginPassword);
        error = (TextView) findViewById(R.id.loginError);
        findViewById(R.id.loginButton).setOnClickListener(this);
        // Set before any click can reach onClick, so the answer to logIn has a delegate to reach.
        AuthenticationService.sharedService().setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        AuthenticationService.sharedService().logIn(userName.getText().toString(), password.getText().toString());
    }

    @Override
    public void loginSuccessful() {
        // finish removes the login screen, so pressing back from OnBoarding does not return here.
        startActivity(new Intent(this, OnBoarding.class));
        finish();
    }

    @Override
    public void loginFailed(String message) {
        // The message is shown exactly as the service passes it.
        error.setText(message);
    }

    @Override
    public void logoutSuccessful() {
        // Only the password field is cleared; the user name stays for the next attempt.
        password.setText("");
    }
}
