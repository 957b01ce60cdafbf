/*
 * Volley authentication failure built from a network response; while an intent is held, its
 * message becomes a fixed credentials prompt, otherwise the inherited one.
 */
package app.net;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;

public class ReauthException extends AuthFailureError {
    private Intent intent;

    public ReauthException(NetworkResponse response) {
        super(response);
    }

    @Override
    public String getMessage() {
        if (intent != null) {
            return "User needs to (re)enter credentials.";
        } else {
            return super.getMessage();
        }
    }

}
