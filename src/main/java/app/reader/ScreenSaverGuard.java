/*
 * Keeps the backlight on by reapplying the current brightness every 4 seconds and adds each pass's
 * measured wall time to the manager's elapsed time until that reaches the timeout. It then clears
 * its running flag and resets the elapsed time, so resetIdleTimer can start a new guard.
 */
package app.reader;

import com.nokia.mid.ui.DeviceControl;

import f.util.Log;

import java.util.Date;

final class ScreenSaverGuard implements Runnable {
	private LightManager manager;

	ScreenSaverGuard(LightManager manager) {
		this.manager = manager;
	}

	public final void run() {
		long start = 0;
		while (LightManager.getTimeout(manager) > LightManager.getElapsedTime(manager)) {
			start = new Date().getTime();
			try {
				DeviceControl.setLights(0, LightManager.getBrightness(manager));
				Thread.sleep(4000);
			} catch (Exception ex) {
				Log.error("LightManager.disableScreenSaver", ex);
			}
			LightManager.setElapsedTime(manager, LightManager.getElapsedTime(manager) + (new Date().getTime() - start));
		}
		LightManager.stopScreenSaverThread(manager, false);
		LightManager.setElapsedTime(manager, 0);
	}
}
