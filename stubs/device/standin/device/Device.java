// Stand-in for the phone under Robolectric: it does what Android itself does and Robolectric does not.
// It creates each activity the app starts (and finishes them, honouring CLEAR_TASK and CLEAR_TOP),
// creates each service once and hands it every startService intent, binds the billing stand-in for the
// billing intent, gives the media player a 30 s preview for any URL, loses and regains its connection
// on request, and runs the main looper while the app's background threads (HTTP, database) work.
// Intents for other apps (browser, share, market) are kept, not run. Runs and tests use it as the
// device the app is installed on.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {

	public static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final List<Intent> outside = new ArrayList<>();
	private int startId;
	/** Every service the app has run since its install, stopped or not: its threads may still be working. */
	private static final List<Service> ran = new ArrayList<>();
	private NetworkInfo network;

	/** The device in use: the test's install ends with it (AppTestCase), as the app's process would. */
	private static Device current;

	public Device() {
		current = this;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), new BillingService());
	}

	/** Ends the app on the device in use: its activities finish and its services stop. */
	public static void shutDown() {
		Device device = current;
		current = null;
		if (device != null) {
			for (ActivityController<? extends Activity> controller : device.stack) {
				controller.get().finish();
			}
			// the screens close, a start still asked for (a notification's) goes through and the work under
			// way ends, its answers handed to the app while this install is still the one in use: the start's
			// thread schedules the sync timer before the services stop, or that timer outlives them, and an
			// answer run later would reach the next install
			device.waitFor(() -> !appThreadsWorking() && shadowOf(Looper.getMainLooper()).isIdle(), 5000);
			for (String name : new ArrayList<>(device.services.keySet())) {
				device.stopService(name);
			}
		}
	}

	/** Starts the app's activity as the launcher does, runs until the app is idle, and returns that activity. */
	public <T extends Activity> T launch(Class<T> activity) {
		shadowOf(app).getNextStartedActivity();
		open(new Intent(app, activity).setAction(Intent.ACTION_MAIN));
		T launched = activity.cast(stack.get(stack.size() - 1).get());
		run();
		return launched;
	}

	/** The newest running activity of that class, or null. */
	public <T extends Activity> T find(Class<T> activity) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (activity.isInstance(stack.get(i).get())) {
				return activity.cast(stack.get(i).get());
			}
		}
		return null;
	}

	/** The activity on top, or null when none is left. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public <T extends Service> T service(Class<T> service) {
		ServiceController<? extends Service> controller = services.get(service.getName());
		return controller == null ? null : service.cast(controller.get());
	}

	/** Intents meant for other apps: browser, share chooser, market, picker. */
	public List<Intent> outside() {
		return outside;
	}

	/** Runs the main looper and hands on every start, stop and finish until nothing more happens. */
	public void run() {
		boolean acted = true;
		while (acted) {
			idle();
			acted = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				open(intent);
				acted = true;
			}
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				startService(intent);
				acted = true;
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				acted |= stopService(intent.getComponent().getClassName());
			}
			for (String name : new ArrayList<>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					acted |= stopService(name);
				}
			}
			for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
				if (controller.get().isFinishing()) {
					close(controller);
					acted = true;
				}
			}
		}
	}

	/** Runs the main looper until it is idle. */
	private static void idle() {
		idleFor(Duration.ZERO);
	}

	/**
	 * Runs the main looper while the device's clock moves on by that time. Robolectric hands
	 * back-to-back ordered broadcasts to one receiver the same pending result and then finishes it
	 * twice; the phone delivers them one after the other, so that second finish is let pass.
	 */
	public static void idleFor(Duration time) {
		long end = SystemClock.uptimeMillis() + time.toMillis();
		while (true) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
				return;
			} catch (IllegalStateException e) {
				if (!"Broadcast already finished".equals(e.getMessage())) {
					throw e;
				}
			}
		}
	}

	/** Runs the app, waiting for its background work, until the condition holds; false after the timeout. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			run();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The phone loses or regains its connection: the active network changes and CONNECTIVITY_ACTION is broadcast. */
	public void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = connectivity.getActiveNetworkInfo();
		}
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run();
	}

	/**
	 * The app's process ends, as it does before the next install on a phone. Under Robolectric the
	 * threads and timers of its services would outlive it and work on the next install's data, so
	 * each service it has run is first told to stop itself (Context.stopService for its own class),
	 * which is where a service ends its own timers; then the work its threads still have under way
	 * is let finish.
	 */
	public static void endApp() {
		for (Service service : ran) {
			try {
				service.stopService(new Intent(service, service.getClass()));
			} catch (RuntimeException e) {
				// a receiver already unregistered, a service already gone: nothing left to stop
			}
		}
		ran.clear();
		awaitAppThreads();
	}

	/**
	 * Waits (5 s at most) until no other thread runs the app's code, as when its process has died:
	 * work still under way (a queue being written, a download) would reach the next install's database.
	 */
	private static void awaitAppThreads() {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && appThreadsWorking()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Whether another thread runs the app's code or one of its HTTP requests, whose answer the
	 * client hands to the app's main thread when it comes.
	 */
	public static boolean appThreadsWorking() {
		String code = RuntimeEnvironment.getApplication().getPackageName() + ".";
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(code) || f.getClassName().startsWith("com.loopj.")));
	}

	/** Presses Back on the top activity. */
	public void back() {
		top().onBackPressed();
		run();
	}

	/** Draws the top activity's window into a PNG file and returns it. */
	public File screenshot(File file) throws IOException {
		View root = top().getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void open(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			finishFrom(0);
		} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
					finishFrom(i);
					break;
				}
			}
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			controller.setup();
			if (below != null) {
				below.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("No such activity: " + component.getClassName(), e);
		}
	}

	private void finishFrom(int index) {
		for (int i = stack.size() - 1; i >= index; i--) {
			stack.get(i).get().finish();
		}
	}

	private void close(ActivityController<? extends Activity> controller) {
		boolean wasTop = controller == stack.get(stack.size() - 1);
		stack.remove(controller);
		if (wasTop) {
			controller.pause().stop();
		}
		controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) {
				below.restart().resume();
			}
		}
	}

	private void startService(Intent intent) {
		// Robolectric lists bindService intents among the started ones too: another app's service (billing) is only bound
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			return;
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, controller);
				ran.add(controller.get());
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("No such service: " + name, e);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private boolean stopService(String name) {
		ServiceController<? extends Service> controller = services.remove(name);
		if (controller != null) {
			controller.destroy();
		}
		return controller != null;
	}
}
