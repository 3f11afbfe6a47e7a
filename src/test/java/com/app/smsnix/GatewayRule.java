package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gateway.GatewayStub;

import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the gateway's stand-in on localhost for each test, with smsnix.server pointed at it (one
 * port for the whole run, since BuildConfig reads it once), runs the app's AsyncTasks on the calling
 * thread, and steps through the app's screens as it starts them.
 */
public class GatewayRule extends ExternalResource {
	GatewayStub stub;
	private CountDownLatch released;
	private final List<Thread> held = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		if (System.getProperty("smsnix.server") == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("smsnix.server", "http://localhost:" + socket.getLocalPort() + "/");
			}
		}
		stub = new GatewayStub(GatewayStub.DATA_FILE);
		stub.start(URI.create(System.getProperty("smsnix.server")).getPort());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		stub.stop();
	}

	/**
	 * From here on each AsyncTask runs on a thread of its own that waits for release(), so a test sees
	 * the screen while the call is out; one that the main thread waits for runs after 2 s all the same.
	 */
	void hold() {
		released = new CountDownLatch(1);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(() -> {
				try {
					released.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				task.run();
			});
			held.add(thread);
			thread.start();
		});
	}

	/** Lets the held calls run, waits for them and runs what they posted back; later ones run at once. */
	void release() throws InterruptedException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		released.countDown();
		for (Thread thread : held) {
			thread.join();
		}
		held.clear();
		idle();
	}

	/** Runs what the app posted to the main thread, such as onPostExecute. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the activity that the app started last, with the intent it was started with. */
	static <T extends Activity> T next(Class<T> activity) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static Login typeLogin(String user, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.edtUserName)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		return login;
	}

	/** Logs in as the demo account and picks DashBoard's item at that position. */
	static void openDashBoardItem(int position) {
		((ListView) logIn().findViewById(R.id.list)).performItemClick(null, position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in as the data file's demo account and returns the DashBoard it reaches. */
	static DashBoard logIn() {
		typeLogin("demo", "demo123").findViewById(R.id.btnLogin).performClick();
		return next(DashBoard.class);
	}
}
