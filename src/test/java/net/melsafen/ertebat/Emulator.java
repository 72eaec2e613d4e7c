package net.melsafen.ertebat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the MIDlet in MicroEmulator's headless context, as org.microemu.app.Headless does, and drives it. */
final class Emulator {

	private Emulator() {
	}

	/**
	 * Starts ErtebatMidlet on a resizable device of the given size, with or without pointer events, on a daemon
	 * thread: startApp waits in the splash screens for keys.
	 */
	static void start(final int width, final int height, final boolean touch) {
		// init blocks while startApp waits for keys, so it runs off the test thread. The daemon
		// flag keeps a waiting MIDlet from holding the JVM open after the tests.
		Thread t = new Thread() {
			public void run() {
				try {
					init(width, height, touch);
				} catch (Exception e) {
					// A start-up failure is only printed; the test then fails in waitFor when no
					// screen appears.
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void init(int width, int height, boolean touch) throws Exception {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources load through the running MIDlet's class and so follow its class loader.
			public java.io.InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			// Every platform request is refused.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		List params = new ArrayList();
		// Record stores live in memory, so each start begins with no saved state.
		params.add("--rms");
		params.add("memory");
		params.add("--usesystemclassloader");
		params.add("--resizableDevice");
		params.add(String.valueOf(width));
		params.add(String.valueOf(height));
		params.add(ErtebatMidlet.class.getName());
		common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		// Pointer support is set by reflection after initParams has built the device and before
		// initMIDlet starts the MIDlet, so the MIDlet sees the setting from its start.
		Field pointer = DeviceImpl.class.getDeclaredField("hasPointerEvents");
		pointer.setAccessible(true);
		pointer.setBoolean(DeviceFactory.getDevice(), touch);
		common.initMIDlet(true);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** The current screen, or null while the MIDlet has no display yet. */
	static Displayable current() {
		org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess();
		// Before the MIDlet starts there is no access object or display, and null is returned.
		return access == null || access.getDisplayAccess() == null ? null : display().getCurrent();
	}

	/** Presses FIRE (the splash screens wait for a key) until a screen of the given class is current. */
	static Displayable fireUntil(Class type) throws InterruptedException {
		// At most 60 rounds: FIRE with a 400 ms wait while a screen is shown, otherwise a 200 ms
		// wait.
		for (int i = 0; i < 60 && !type.isInstance(current()); i++) {
			if (current() != null) {
				key(-5);
			} else {
				pause(200);
			}
		}
		// The short final wait turns a missed screen into an AssertionError that names the current
		// screen.
		return waitFor(type, 100);
	}

	/** Waits until the current screen is of the given class; fails after the timeout. */
	static Displayable waitFor(Class type, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 50 ms until the deadline.
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (type.isInstance(d)) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("screen " + type.getName() + " not shown; current: " + current());
	}

	static void pause(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	/** Presses and releases a key, then leaves the screen time to react. */
	static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(400);
	}

	static void tap(int x, int y) throws InterruptedException {
		// Pressing and releasing at one point gives a tap with no drag; the 400 ms wait matches
		// key.
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		Thread.sleep(400);
	}

	/** The current screen painted into an image, as ARGB pixels. */
	static int[] screen(int width, int height) {
		Image image = Image.createImage(width, height);
		display().paint(image.getGraphics());
		// One ARGB int per pixel, row by row, with width as the scan length.
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		return rgb;
	}
}
