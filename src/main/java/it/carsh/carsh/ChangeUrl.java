/*
 * Lets the user edit the web service endpoint, shown prefilled with the current value. On the
 * button, a changed address replaces the shared static endpoint and leads to the login screen,
 * while an unchanged one goes straight to city selection; either way this screen finishes.
 */
package it.carsh.carsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import it.carsh.WebServices.WebServices;

public class ChangeUrl extends Activity implements View.OnClickListener {

	private EditText url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_url);
		
		this.url = (EditText) findViewById(R.id.changeUrlTxt);
		this.url.setText(WebServices.ENDPOINT);
		Button change = (Button) findViewById(R.id.change_url_button);
		
		change.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_url, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {

        Intent intent = null;
		// Compared as exact text, so added spaces count as a change and force a new login.
		if(!this.url.getText().toString().equals(WebServices.ENDPOINT)) {
			WebServices.ENDPOINT = this.url.getText().toString();
			/* Endpoint changed: start of Login */
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, CitySelector.class);
		}
        
        startActivity(intent);
        finish();
		
	}

}
