/*
 * Moves the manager's brightness one step every 10 ms toward its target level and applies each
 * step to the device until the two match. It then calls stopLightThread, which starts a new fader
 * if the target changed after the last check.
 */
package app.reader;

import f.util.Log;

final class LightFader implements Runnable {
	private LightManager manager;

	LightFader(LightManager manager) {
		this.manager = manager;
	}

	public final void run() {
		while (LightManager.getBrightness(manager) != LightManager.getTargetLevel(manager)) {
			if (LightManager.getTargetLevel(manager) > LightManager.getBrightness(manager))
				LightManager.setBrightness(manager, LightManager.getBrightness(manager) + 1);
			if (LightManager.getTargetLevel(manager) < LightManager.getBrightness(manager)) {
				LightManager.setBrightness(manager, LightManager.getBrightness(manager) - 1);
			}
			LightManager.applyLight(manager);

			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Log.error("LightManager.setLight", ex);
			}
		}
		LightManager.stopLightThread(manager, false);
	}
}
