/*
 * Application.onCreate runs before any activity or receiver of the process, so these
 * GlobalResources paths are set before other code reads them. Each path ends in a slash for
 * concatenation, except the SD-card one.
 */
package net.brasarel.brasarel;

import android.app.Application;
import android.os.Environment;

// Points the device folders in GlobalResources at the ones the platform gives this process
public class BrasaRelApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalResources.r_sDBPath = getDatabasePath("BrasaRelDB").getParent() + "/";
		GlobalResources.r_sFilesPath = getFilesDir().getPath() + "/";
		GlobalResources.r_sFilePathHeader = "file://" + GlobalResources.r_sFilesPath;
		GlobalResources.r_sSDCardPath = Environment.getExternalStorageDirectory().getPath() + "/brasarel";
	}
}
