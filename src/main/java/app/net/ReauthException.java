package app.net;

import android.content.Intent;

public class ReauthException extends AuthException {
    private Intent intent;

    public ReauthException(AuthFailure authFailure) {
        super(authFailure);
    }

    @Override
    public String getMessage() {
        // The fixed text is used only when intent is non-null; otherwise the superclass message is
        // returned.
        if (intent != null) {
            return "User needs to (re)enter credentials.";
        } else {
            return super.getMessage();
        }
    }

}
