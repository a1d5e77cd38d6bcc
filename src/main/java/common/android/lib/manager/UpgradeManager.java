/*
 * Abstract upgrade API; getInstance returns the UpgradeManagerImp singleton, which downloads and
 * installs a new APK.
 */
package common.android.lib.manager;

import common.android.lib.manager.imp.UpgradeManagerImp;

public abstract class UpgradeManager {
	
	public static UpgradeManager getInstance() {
		return UpgradeManagerImp.getInstances();
	}
	
	public abstract void downloadNewVersionApk(String downloadUrl);
	public abstract boolean isDownloading();
}
