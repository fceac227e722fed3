// The start: plays the host's part under Robolectric. It starts the shop server replacement,
// launches the manifest's launcher activity, runs the service that JKApplication starts (Robolectric
// only records startService) and follows the app to its main screen, then prints the home tab and
// draws the screen to target/main-screen.png.
package com.norteren.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrodex.client.R;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShopServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			runStartedService();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = launch(launch);
			// first launch: the splash opens the intro pages, whose last page opens the main screen
			Activity intro = follow(splash);
			System.out.println("intro: " + intro.getClass().getName());
			View startbtn = intro.findViewById(R.id.startbtn);
			startbtn.performClick();
			Activity main = follow(intro);
			System.out.println("main: " + main.getClass().getName());
			final GridView grid = (GridView) main.findViewById(R.id.gridview);
			idleUntil(() -> grid.getAdapter().getCount() > 0, 20000);
			TextView title = (TextView) main.findViewById(R.id.titletext);
			System.out.println("title: " + (title.getVisibility() == View.VISIBLE ? title.getText()
					: "logo and search bar (home tab)"));
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View cell = grid.getAdapter().getView(i, null, grid);
				System.out.println("category: " + ((TextView) cell.findViewById(R.id.text)).getText());
			}
			int[] slots = {R.id.ad_two, R.id.ad_three, R.id.ad_four, R.id.ad_five, R.id.ad_six, R.id.ad_seven};
			idleUntil(() -> ((ImageView) main.findViewById(slots[0])).getDrawable() != null, 5000);
			for (int i = 0; i < slots.length; i++) {
				ImageView ad = (ImageView) main.findViewById(slots[i]);
				System.out.println("ad slot " + (i % 3 + 2) + (i < 3 ? " (style 1)" : " (style 2)") + ": "
						+ (isShown(ad) && ad.getDrawable() != null ? "filled" : "not shown"));
			}
			System.out.println("picture: " + draw(main, "target/main-screen.png"));
		} finally {
			ShopServer.stop();
		}
	}

	/** Runs the service that the application started, as the host would. */
	public static Service runStartedService() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the activity that the given one started last. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return launch(next);
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as replies arrive from other threads. */
	public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	static boolean isShown(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Lays the window out at phone size and draws it into a PNG file. */
	public static String draw(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}
}
