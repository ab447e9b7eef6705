package it.carsh.openUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one device id for the app: made once, stored in the preferences, reloaded on later starts.
 */
public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        openUDID = pref.getString(KEY, null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString();
            pref.edit().putString(KEY, openUDID).commit();
        }
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
