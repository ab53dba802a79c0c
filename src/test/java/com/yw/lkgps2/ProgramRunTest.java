/*
 * Runs the app end to end the way a user would. A TrackerServer is started and the package's
 * launch intent is fired. Each of five logins then goes through Loading, LoginMode and a login
 * screen to the main screen it should reach. From there crawl clicks through the buttons two
 * screens deep, and save draws each screen into a PNG. The shared reached set names the screens
 * seen and keeps save and crawl from visiting a class twice. After each login the test logs out
 * through Setting, and the activity that logout starts is where the next login begins.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.yw.views.ConfirmDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.TrackerServer;

/**
 * The program run as a user starts it (the README's run command): the stand-in server, then the
 * launcher that the manifest names, logins by account, IMEI and car plate, and the screens that
 * each main screen's buttons open, and theirs in turn; each screen saved as a PNG under
 * target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ProgramRunTest extends AppTestCase {

	/** Reached screens by class name. */
	private final Set<String> reached = new LinkedHashSet<String>();

	/**
	 * Each row of logins holds the LoginMode button id, the user name, the password and the main
	 * screen class that login must reach.
	 */
	@Test
	public void startsAtTheLauncherAndReachesTheScreensOfEachKindOfLogin() throws Exception {
		// server is the inherited field; the port it actually listens on is read back with getPort
		// for every login screen.
		server = TrackerServer.start(0);
		// The activity the manifest declares as the launcher, so the first round starts where a
		// home screen would; later rounds replace it with what logout starts.
		Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// a login by account, then, each after logging out, by IMEI (a car, a pet, a motorbike) and by car plate
		Object[][] logins = {{R.id.sign, "fleet", "fleet123", MainUser.class}, {R.id.sign_user, "358899051234567", "123456", MainDevice.class},
				{R.id.sign_user, "358899051234570", "222222", MainDevice.class}, {R.id.sign_user, "358899051234569", "111111", MotorcycleStatus.class},
				{R.id.register, "ABC123", "654321", CarStatus.class}};
		for (Object[] login : logins) {
			Activity loading = LoginTest.open(next);
			assertEquals(Loading.class, loading.getClass());
			save(loading);
			// Advancing the clock 1400 ms must start nothing, and a further 100 ms must start
			// LoginMode, so Loading's wait lies between those two times.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Activity loginMode = LoginTest.open(LoginTest.waitForStart());
			assertEquals(LoginMode.class, loginMode.getClass());
			save(loginMode);
			// login[0] picks the login screen: account, IMEI or car plate.
			loginMode.findViewById((Integer) login[0]).performClick();
			Activity screen = LoginTest.open(LoginTest.waitForStart());
			// The address carries the server's port; the screen is saved after typing, so the PNG
			// shows the filled form.
			LoginTest.type(screen, "127.0.0.1:" + server.getPort(), (String) login[1], (String) login[2]);
			save(screen);
			Activity main = LoginTest.open(LoginTest.waitForStart());
			assertEquals(login[3], main.getClass());
			// Depth 2 visits the main screen's buttons and the buttons of each screen they open,
			// but no further.
			crawl(main, 2);
			// Setting is opened directly, so logout follows the same path whatever main screen was
			// reached.
			Activity setting = LoginTest.open(new Intent(RuntimeEnvironment.getApplication(), Setting.class));
			setting.findViewById(R.id.logoutBtn).performClick();
			((ConfirmDialog2) ShadowDialog.getLatestDialog()).confirmButton.performClick();
			// Whatever confirming logout started becomes the start of the next login.
			next = LoginTest.waitForStart();
		}
		System.out.println("Screens reached: " + reached.toString().replace("com.yw.lkgps2.", ""));
	}

	/** Saves the screen, then clicks each of its shown buttons and does the same with each new screen that one opens. */
	private void crawl(Activity screen, int depth) throws Exception {
		// Twelve rounds of 25 ms sleep and a main looper idle, about 300 ms in all, let server
		// replies reach the screen before it is drawn.
		settle(12);
		save(screen);
		if (depth == 0) {
			return;
		}
		List<View> buttons = new ArrayList<View>();
		// Buttons are gathered once before any click, so views that clicks add are not visited on
		// this screen.
		clickable(screen.getWindow().getDecorView(), buttons);
		for (View button : buttons) {
			button.performClick();
			settle(2);
			// The click's dialog, if still showing, is dismissed so that later clicks reach the
			// screen itself.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Intent next;
			// getNextStartedActivity removes each intent it returns, so this drains every start
			// the click caused; intents with no component, or for classes already reached, are
			// dropped.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && !reached.contains(next.getComponent().getClassName())) {
					Activity opened = LoginTest.open(next);
					// The nested crawl saves the new screen first, which puts its class in reached
					// before its buttons are clicked, so a screen cannot reopen itself without
					// end.
					crawl(opened, depth - 1);
					opened.finish();
				}
			}
		}
	}

	/**
	 * Depth-first walk that collects each shown view having a click listener; a ViewGroup can be
	 * collected and still be searched.
	 */
	private static void clickable(View view, List<View> found) {
		if (view.hasOnClickListeners() && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickable(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Lets replies arrive for a moment. */
	private static void settle(int times) throws Exception {
		// The real sleep lets background threads make progress; the idle then runs the callbacks
		// they posted to the main thread.
		for (int i = 0; i < times; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen's decor view drawn into a PNG named after the screen. */
	private void save(Activity screen) throws Exception {
		// Only the first screen of a class is drawn: if MainDevice is saved after the car IMEI
		// login, the pet login's MainDevice returns here.
		if (!reached.add(screen.getClass().getName())) {
			return;
		}
		View decor = screen.getWindow().getDecorView();
		// The size comes from the laid-out decor view under the w360dp-h720dp qualifier; native
		// graphics mode makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		// The file is named after the class, so each class has one PNG and a later run overwrites
		// it.
		FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
