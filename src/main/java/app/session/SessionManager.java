package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import valvotec.model.User;

/**
 * Keeps the logged-in user as JSON in its own preferences file, apart from the default one that
 * the map screens clear.
 */
public class SessionManager {

    private static final String PREFERENCES = "B2D_SESSION";
    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /** The logged-in user, or null before a login. */
    public User getUser() {
        return gson.fromJson(preferences.getString(KEY_USER, null), User.class);
    }
}
