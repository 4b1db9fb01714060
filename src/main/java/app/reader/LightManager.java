/*
 * Singleton that controls the Nokia display backlight through two helper threads that reach its
 * fields by static accessors. A LightFader ramps the brightness toward a target level. A
 * ScreenSaverGuard keeps the light on by reapplying it every few seconds until the idle timeout
 * has elapsed. A running flag for each kind means a new thread is started only when none is marked
 * running. resetIdleTimer zeroes the elapsed time and restarts the guard if it has already
 * stopped.
 */
package app.reader;

import com.nokia.mid.ui.DeviceControl;

import f.util.Log;
import app.AppContext;

public final class LightManager {
	  /**
	   * Brightness before the first fade, which steps from this value to the configured level.
	   */
	  private int brightness = 80;

	  private int targetLevel;

	  /**
	   * Idle timeout in milliseconds. The initial 300000 ms is five minutes, and the constructor
	   * replaces it with the configured value.
	   */
	  private long timeout = 300000L;

	  private boolean lightThreadRunning = false;
	  private boolean screenSaverRunning = false;

	  private long elapsedTime = 0L;

	  /**
	   * A negative value stands for no practical timeout and is stored as a very large millisecond
	   * count. For example, 5 minutes becomes 5*60*1000 = 300000 ms.
	   */
	  public final void setTimeoutMinutes(long minutes) {
	    if (minutes < 0L)
	      this.timeout = 9999999999999L;
	    else
	      this.timeout = (minutes * 60L * 1000L);
	  }

	  /**
	   * Built at class initialisation, so the constructor reads the AppContext config and starts
	   * both threads the first time LightManager is used.
	   */
	  public static LightManager instance = new LightManager();

	  private LightManager() {
	    setTargetLevel(AppContext.getConfig().lightLevel);
	    setTimeoutMinutes(AppContext.getConfig().screenTimeoutMinutes);

	    startScreenSaverThread();
	  }

	  /**
	   * Synchronized together with stopLightThread, so a new target is either seen by the running
	   * fader or triggers a fresh one when that fader stops.
	   */
	  public final synchronized void setTargetLevel(int level) {
	    this.targetLevel = level;
	    if (!this.lightThreadRunning) {
	      this.lightThreadRunning = true;
	      new Thread(new LightFader(this)).start();
	    }
	  }

	  /**
	   * Zeroing elapsedTime extends the running guard's loop, or lets a new guard start if the
	   * timeout had already ended the old one.
	   */
	  public final void resetIdleTimer() {
	    this.elapsedTime = 0L;
	    startScreenSaverThread();
	  }

	  private void startScreenSaverThread() {
	    if (!this.screenSaverRunning) {
	      this.screenSaverRunning = true;
	      new Thread(new ScreenSaverGuard(this)).start();
	    }
	  }

	static int getBrightness(LightManager manager) {
	    return manager.brightness; }

	  static int getTargetLevel(LightManager manager) { return manager.targetLevel; }

	  static void setBrightness(LightManager manager, int value) { manager.brightness = value; }

	  static void applyLight(LightManager manager) {
	    try {
	      // Light 0 is set to the current brightness, which DeviceControl takes as a level from 0
	      // to 100.
	      DeviceControl.setLights(0, manager.brightness);
	    } catch (Exception ex) {
	      Log.error("LightManager.applyLight", ex);
	    }
	  }

	  /**
	   * A target set after the fader's last look starts a new fader.
	   */
	  static void stopLightThread(LightManager manager, boolean running) {
	    synchronized (manager) {
	      manager.lightThreadRunning = running;
	      if (manager.brightness != manager.targetLevel)
	        manager.setTargetLevel(manager.targetLevel);
	    }
	  }

	  static long getTimeout(LightManager manager) {
	    return manager.timeout; }

	  static long getElapsedTime(LightManager manager) { return manager.elapsedTime; }

	  static void setElapsedTime(LightManager manager, long time) {
	    manager.elapsedTime = time; }

	  static void stopScreenSaverThread(LightManager manager, boolean running) { manager.screenSaverRunning = false;
	  }
}
