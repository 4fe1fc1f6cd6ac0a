package harness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game headless in MicroEmulator's MIDP implementation: a 240x320 full-screen device, no window,
 * record stores in memory. For every test method of a class annotated {@code @RunWith(Midp.class)}, the test
 * classes (all but this package) and the game classes are loaded by a new MIDlet class loader, the game's
 * instrumented as MicroEmulator loads a MIDlet (so its resource reads find the game's resources). Tests use
 * the game classes directly, and each test method starts with fresh static state and an empty record store.
 */
public final class Midp extends BlockJUnit4ClassRunner {

	/** The MIDlet that {@link #start()} launches; it must have a static field canvas with a stopLoop() method. */
	public static String midletClass = "controller.GameMIDlet";

	/** Game frame time set at {@link #start()} (MainCanvas.frameDelay, 80 ms in the game): the game counts frames, not time. */
	public static int frameDelay = 10;

	/** How long a wait may take before the test fails. */
	public static long timeoutMs = 20000;

	/** URL of the last MIDlet.platformRequest, or null. */
	public static volatile String lastUrl;

	private static final Object LOCK = new Object();
	private static final NoUiDisplayComponent SCREEN = new NoUiDisplayComponent();
	private static Common emulator;
	private static Loader loader;
	private static MIDlet midlet;
	private static long paints, paintedAt;
	private static MutableImage lastImage;
	private static volatile Throwable crash;

	public Midp(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Statement methodBlock(final FrameworkMethod method) {
		return new Statement() {
			public void evaluate() throws Throwable {
				// The emulator is built once per JVM and shared by every test.
				init();
				// A new loader per test method gives fresh game statics. It must be installed as
				// the resource loader before any game class loads.
				loader = new Loader(getTestClass().getName());
				MIDletResourceLoader.classLoader = loader;
				// Every test starts with an empty in-memory record store.
				emulator.setRecordStoreManager(new MemoryRecordStoreManager());
				lastUrl = null;
				crash = null;
				try {
					// The test class is reloaded through the loader, so its references resolve to
					// the same game classes the MIDlet uses. Methods are looked up by name with no
					// parameters.
					Inner inner = new Inner(loader.loadClass(getTestClass().getName()));
					inner.block(new FrameworkMethod(inner.getTestClass().getJavaClass().getMethod(method.getName()))).evaluate();
					// A game thread's exception fails the test even if its assertions passed.
					checkCrash();
				} finally {
					// Runs even on failure, so the game's threads have ended before the next
					// test's loader exists.
					stop();
				}
			}
		};
	}

	private static final class Inner extends BlockJUnit4ClassRunner {
		Inner(Class<?> c) throws InitializationError {
			super(c);
		}

		/**
		 * Exposes methodBlock so the reloaded class still gets JUnit's befores, afters and rules.
		 */
		Statement block(FrameworkMethod m) {
			return methodBlock(m);
		}
	}

	/** Defines the test classes as they are and the game classes instrumented; the rest comes from the parent. */
	private static final class Loader extends MIDletClassLoader {
		private final String tests;

		Loader(String test) throws Exception {
			super(Midp.class.getClassLoader());
			// The class-file root of the tests. For example, "file:/x/test-classes/a/BTest.class"
			// minus "a/BTest.class" gives "file:/x/test-classes/".
			String file = test.replace('.', '/') + ".class";
			String url = getParent().getResource(file).toString();
			tests = url.substring(0, url.length() - file.length());
			// Registers the MIDlet class's location as a source that MIDletClassLoader
			// instruments.
			addClassURL(midletClass);
		}

		protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class c = findLoadedClass(name);
			String file = name.replace('.', '/') + ".class";
			URL url = getParent().getResource(file);
			// Harness classes stay with the parent, so Midp's statics (LOCK, paints, crash) exist
			// once and are shared by runner and test.
			if (c == null && url != null && url.toString().startsWith(tests) && !name.startsWith("harness.")) {
				try (InputStream in = url.openStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					c = defineClass(name, out.toByteArray(), 0, out.size());
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			// Classes the MIDlet loader has no file for, such as the JDK, JUnit and MicroEmulator,
			// come from the parent and are shared.
			if (c == null && findResource(file) == null) {
				return getParent().loadClass(name);
			}
			// Whatever is left, the game classes, goes through MIDletClassLoader's
			// instrumentation.
			return c != null ? c : super.loadClass(name, resolve);
		}
	}

	private static synchronized void init() {
		if (emulator != null) {
			return;
		}
		// Set before any AWT class initialises, or it has no effect.
		System.setProperty("java.awt.headless", "true");
		Logger.setLocationEnabled(false);
		// MicroEmulator logs a MIDlet thread's exception instead of rethrowing it, so that log
		// message is caught here.
		Logger.addAppender(e -> {
			if ("MIDletThread throws".equals(e.getMessage())) {
				crash = e.getThrowable();
			}
		});
		// Catches exceptions from any other thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			crash = e;
			e.printStackTrace();
		});
		emulator = new Common(new EmulatorContext() {
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return SCREEN;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				lastUrl = url;
				return false;
			}
		});
		// Every repaint is counted under LOCK and wakes the threads in waitUntil.
		SCREEN.addDisplayRepaintListener(image -> {
			synchronized (LOCK) {
				paints++;
				paintedAt = System.currentTimeMillis();
				lastImage = image;
				LOCK.notifyAll();
			}
		});
		// A 240x320 resizable device with in-memory record stores.
		emulator.initParams(new ArrayList<Object>(Arrays.asList("--resizableDevice", "240", "320", "--rms", "memory")),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/** Starts the MIDlet (startApp) and waits for its first two painted frames. */
	public static MIDlet start() throws Exception {
		// startMidlet is private, hence reflection. A null result means the MIDlet failed to
		// start.
		Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
		m.setAccessible(true);
		if (m.invoke(emulator, loader.loadClass(midletClass), MIDletBridge.getMIDletAccess()) == null) {
			throw new AssertionError("MIDlet " + midletClass + " did not start (see the log)");
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		synchronized (LOCK) {
			// Restarts the 5 s no-frame clock from launch, not from the previous test's last
			// paint.
			paintedAt = System.currentTimeMillis();
		}
		set(canvas(), "frameDelay", frameDelay);
		// Frames painted before frameDelay was set may still use the game's own delay.
		frames(2);
		return midlet;
	}

	private static Object canvas() throws Exception {
		return midlet.getClass().getField("canvas").get(null);
	}

	private static void checkCrash() {
		if (crash != null) {
			throw new AssertionError("a game thread threw " + crash, crash);
		}
	}

	/** Ends the game loop (canvas.stopLoop()) and waits for the game's threads to end. */
	private static void stop() throws Exception {
		if (midlet != null) {
			Object canvas = canvas();
			if (canvas != null) {
				canvas.getClass().getMethod("stopLoop").invoke(canvas);
			}
			// Each join waits at most 2 s, so a stuck game thread cannot hang the suite.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof MIDletThread) {
					t.join(2000);
				}
			}
			midlet = null;
		}
	}

	/** True once the MIDlet has called notifyDestroyed. */
	public static boolean exited() {
		// notifyDestroyed replaces the current MIDlet, so the two stop being equal.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Waits until n more frames have been painted. */
	public static void frames(int n) throws InterruptedException {
		synchronized (LOCK) {
			// The goal is taken under the same lock the paint listener uses, so no paint is missed
			// between reading and waiting.
			long goal = paints + n;
			waitUntil(n + " frames", () -> paints >= goal);
		}
	}

	/**
	 * Waits, frame by frame, until the condition holds. Fails after {@link #timeoutMs}, when the game loop or a
	 * key event threw, or when no frame was painted for 5 s (an exception in paint, printed in the log by
	 * MicroEmulator, leaves MainCanvas's loop stopped).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (LOCK) {
			// wait releases LOCK. A paint wakes it, and so does the 100 ms timeout, so the
			// deadlines are checked even without frames.
			while (!condition.getAsBoolean()) {
				checkCrash();
				long now = System.currentTimeMillis();
				if (now > end || now - paintedAt > 5000) {
					throw new AssertionError("timed out waiting for " + what + (now > end ? "" : ": no frame painted for 5 s"));
				}
				LOCK.wait(100);
			}
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Key down, through the display's event queue; it stays held until {@link #release(int)}. */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
	}

	public static void release(int keyCode) {
		display().keyReleased(keyCode);
	}

	/**
	 * Presses and releases each key like a player, and after each waits until the game loop has taken it:
	 * two frames painted after the key events were dispatched (MainCanvas keeps one key per frame).
	 */
	public static void key(int... keyCodes) throws InterruptedException {
		for (int k : keyCodes) {
			press(k);
			release(k);
			final long[] at = {-1};
			// callSerially runs after the key events already queued. It records the paint count at
			// that point; -1 means it has not run yet.
			Display.getDisplay(midlet).callSerially(() -> {
				synchronized (LOCK) {
					at[0] = paints;
				}
			});
			// Two paints afterwards, since the game loop takes one key per frame.
			waitUntil("key " + k, () -> at[0] >= 0 && paints >= at[0] + 2);
		}
	}

	/** Holds the key down for n frames. */
	public static void hold(int keyCode, int n) throws InterruptedException {
		press(keyCode);
		frames(n);
		release(keyCode);
		// One more frame so the game sees the release.
		frames(1);
	}

	/** Value of a field of any access (static when target is a Class), looked up in the class and its supers. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		try {
			// A Class target reads a static field. The first match from the class upward wins, so
			// a subclass field shadows a superclass one.
			return (T) field(target, name).get(target instanceof Class ? null : target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target instanceof Class ? null : target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new AssertionError("no field " + name + " in " + target);
	}

	/** Writes the last painted frame to a PNG file (to look at a failing test). */
	public static void screenshot(String file) throws Exception {
		synchronized (LOCK) {
			// Assumes the J2SE device's image type, which is the one init configures.
			ImageIO.write((java.awt.image.BufferedImage) ((J2SEMutableImage) lastImage).getImage(), "png", new File(file));
		}
	}
}
