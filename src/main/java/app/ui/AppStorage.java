/*
 * Builds the app's folder path on external storage from the app_name string resource, creating the
 * folder if it is absent. The path is returned with a trailing separator so a caller can append a
 * file name directly.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import valvotec.b2d.R;

public class AppStorage {

    public static String getAppDirectoryPath(Context context){
        File appDirectory = new File(Environment.getExternalStorageDirectory() + File.separator
                + context.getResources().getString(R.string.app_name) + File.separator);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        return appDirectory.getPath()+File.separator;
    }
}
