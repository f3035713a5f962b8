package com.oblerix.app_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start command and the tests: starts the server stand-in, launches
 * SplashActivity, runs the main looper while the app's threads answer, and starts every activity the
 * app asks for, as Android would. It can tell what is on screen and draw it to a PNG.
 */
public class AppHost {

	/**
	 * Each class here must exist in view.profile, or the constructor throws IllegalStateException.
	 */
	private static final String[] SINGLETONS = { "AboutFragment", "AddDeviceSweepFragment", "AnticipateFragment",
			"ConvenienceFragment", "CzDetailFragment", "FeedbackFragment", "ManualAddDeviceFragment",
			"ManualDeviceSelectFragment", "MessageCenterFragment", "MeterDetailFragment", "MyDeviceFragment",
			"OrderDetailFragment", "OrderPayFragment", "OrderSubmitFragment", "ProfileFragment",
			"ProfileUserInfoFragment", "RechargeFragment", "BillPayFragment", "RecordDetailFragment",
			"SettingFragment", "StoreFragment", "ValuationFragment", "WalletDetailFragment", "WalletFragment" };

	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * A new host for each test. Robolectric keeps static fields between tests, so the singletons that a
	 * process start would create afresh are cleared here, and the server stand-in goes back to its seed.
	 */
	public AppHost() {
		for (String name : SINGLETONS) {
			try {
				Class<?> type = Class.forName("com.oblerix.app_android.view.profile." + name);
				// Clears every static field typed as the class itself; other static fields keep
				// their values.
				for (java.lang.reflect.Field field : type.getDeclaredFields()) {
					if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// These fields are found by name at run time, so renaming them in the app breaks this only
		// when the tests run.
		ReflectionHelpers.setStaticField(DeviceDatabase.class, "uniqueInstance", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "running", false);
		ReflectionHelpers.setStaticField(MainActivity.class, "inForeground", false);
		startServer();
		StubServer.reset();
	}

	public static void startServer() {
		StubServer.start();
	}

	/**
	 * "tester" (password "secret1") registered with the server stand-in, the given meters bound to it, and
	 * its login saved on the phone, as an earlier log-in leaves it.
	 */
	public static void savedLogin(String... meters) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserService.setAppContext(app);
		// Only one call per test works: a second registration of the same name is refused, and
		// this throws.
		if (UserService.registerUser("tester", "13800000001", "secret1") != 0) {
			throw new IllegalStateException("registration refused");
		}
		for (String meter : meters) {
			HttpUtil.httpGet(System.getProperty("oblerix.server") + "/service1.svc/DeviceAndUser?userLoginName=tester&dNum="
					+ meter + "&mac=");
		}
		// These preferences make the next launch behave as it does after a real login, without
		// sending a login request.
		AppUtils.saveBooleanPref(app, "userLoginState", true);
		AppUtils.saveStringPref(app, "userLoginName", "tester");
		AppUtils.saveStringPref(app, "userPwdMD5", SignUtil.sign("secret1"));
	}

	public Activity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).setClassName("com.oblerix.app_android",
				SplashActivity.class.getName()));
	}

	public Activity launch(Intent intent) {
		startServer();
		open(intent);
		return settle();
	}

	private void open(Intent intent) {
		Activity top = top();
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The new activity reaches visible first; only after that is the previous top paused and
		// stopped, unless it is finishing.
		controller.create().start().postCreate(null).resume().visible();
		if (top != null && !top.isFinishing()) {
			controllerOf(top).pause().stop();
		}
		controllers.add(controller);
		// Records the caller and the intent so deliverResult can later match the result to the
		// caller.
		requests.put(controller.get(), new Object[] { top, intent });
	}

	/** What started each open activity: the activity below it and the intent it was started with. */
	private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<Activity, Object[]>();

	/**
	 * Hands a finished activity's result (setResult) to the activity that started it with
	 * startActivityForResult, as Android does before that activity comes back to the front.
	 */
	private void deliverResult(Activity finished, Activity caller) {
		Object[] request = requests.remove(finished);
		// Only the activity that started the finished one receives its result; in every other case
		// the entry is simply dropped.
		if (request == null || request[0] != caller) {
			return;
		}
		Intent intent = (Intent) request[1];
		Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
				((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		// Looks up the request code Robolectric recorded for this intent. A negative code means
		// plain startActivity, which expects no result.
		Object target = ReflectionHelpers.<java.util.Map<?, ?>>getField(instrumentation, "intentRequestCodeMap")
				.get(new Intent.FilterComparison(intent));
		if (target != null && ReflectionHelpers.<Integer>getField(target, "requestCode") >= 0) {
			shadowOf(caller).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == activity) {
				return c;
			}
		}
		return null;
	}

	/** Runs the app for a while (simulated), starting the activities it asks for; returns the top one. */
	public Activity settle() {
		return settle(3000);
	}

	public Activity settle(long millis) {
		// Each step is 50 ms of looper time plus 5 ms of real sleep, so settle(3000) runs 60
		// steps.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
			// At most one started activity opens per step; any others open in later steps.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
			}
			closeFinished();
		}
		return top();
	}

	/**
	 * Runs the app until done holds or 60 s of real time pass (the app's threads run in real time while
	 * the looper's time is simulated); returns the top activity.
	 */
	public Activity settleUntil(java.util.function.BooleanSupplier done) {
		// The deadline is in real time, because the app's threads run in real time and looper time
		// alone would not wait for them.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(50);
		}
		return top();
	}

	private void closeFinished() {
		// Loops over a copy because entries are removed during the loop.
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
				controllers.remove(c);
				Activity top = top();
				if (top != null) {
					// The result is handed over before the caller starts and resumes again.
					deliverResult(c.get(), top);
					controllerOf(top).start().resume();
				}
			} else if (c.get().isDestroyed()) {
				controllers.remove(c);
			}
		}
	}

	public Activity top() {
		return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
	}

	public Fragment shownFragment() {
		Activity top = top();
		if (!(top instanceof FragmentActivity)) {
			return null;
		}
		// Only the fragment in R.id.fragment_container counts; returns null when the top activity
		// is not a FragmentActivity.
		return ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is considered, and only while it is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts shown on the top activity and on the dialog above it. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden views and all their children are skipped, so the list holds only visible text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Ends the view animations under view (e.g. a fragment transition's slide), which run on frame
	 * times that a PNG drawn by hand never advances, so that the screenshot shows the new screen.
	 */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Draws the top activity's window, and the dialog above it, into a PNG file. */
	public void screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		endAnimations(decor);
		// At least 1 x 1, because createBitmap refuses a size of zero, as before the first layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			// The dialog is drawn centred over the activity, whatever its actual window position.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
