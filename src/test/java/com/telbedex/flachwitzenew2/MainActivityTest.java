/*
 * Robolectric tests that drive MainActivity the way a user would: they seed the app's preferences,
 * launch the activity, click its views, answer its dialogs and then check the screen text, speech,
 * toasts, started intents and stored counters. Each launch reads the preferences that earlier
 * steps wrote, so one test can follow stored state such as the joke index and start count across
 * several launches. The helpers must run in order: seed the values, build the activity, act on it,
 * then idle the looper before asserting on what the action posted.
 */
package com.telbedex.flachwitzenew2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Seeded values reach the activity only if this file name and mode match the ones it reads;
	 * Robolectric gives each test a fresh application, so stored values last only within one test
	 * method.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
	}

	/** Stores the given key/value pairs, then launches the app as Android would. */
	private static ActivityController<MainActivity> launch(Object... stored) {
		SharedPreferences.Editor editor = prefs().edit();
		// Arguments come in pairs, with a String key at even index and an Integer value after it,
		// so launch("joke_nr", 41) stores one int; an odd count or a non-Integer value throws here
		// before anything is launched.
		for (int i = 0; i < stored.length; i += 2) {
			editor.putInt((String) stored[i], (Integer) stored[i + 1]);
		}
		// commit writes synchronously, so the values are in place before onCreate reads them in
		// the next line.
		editor.commit();
		// setup drives the activity through create, start, resume and making it visible, so
		// dialogs and text set during startup already exist when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static ShadowTextToSpeech speech() {
		// This always returns the newest engine, so after a second launch in the same test it
		// refers to that activity's instance and not the first one's.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	private static String nextStartedUri(MainActivity activity) {
		// This takes the intent off the queue, so each started activity can be checked once;
		// callers use it only right after an action that must start something.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData().toString();
	}

	private static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the click posted, such as closing the dialog, before the test
		// checks toasts or intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pressBack(MainActivity activity) {
		// A full press is sent, down then up, as a hardware key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void launchShowsStoredJokeFullScreenAndTheHintOnce() {
		MainActivity activity = launch().get();
		// With no stored index the first joke, index 0, is shown as "1/100"; the label is the
		// index plus one over the count.
		assertEquals("1/100", text(activity, R.id.joke_number));
		assertEquals(MainActivity.jokes[0], text(activity, R.id.joke));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tippe auf die Witze"));
		// The hint sets this flag to 1, so the second launch reads it and shows no new dialog,
		// which the unchanged dialog count confirms.
		assertEquals(1, prefs().getInt("tts_update_msg", 0));

		int dialogs = ShadowDialog.getShownDialogs().size();
		activity = launch("joke_nr", 41).get();
		assertEquals("42/100", text(activity, R.id.joke_number));
		assertEquals(MainActivity.jokes[41], text(activity, R.id.joke));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void nextPreviousAndRandomWrapAndShowTheNumberedJoke() {
		// Storing the flag as 1 keeps the hint dialog away; index 98 shows "99/100", one next
		// gives 100, the next wraps to 1 and previous wraps back to 100.
		MainActivity activity = launch("tts_update_msg", 1, "joke_nr", 98).get();
		click(activity, R.id.next);
		assertEquals("100/100", text(activity, R.id.joke_number));
		click(activity, R.id.next);
		assertEquals("1/100", text(activity, R.id.joke_number));
		assertEquals(MainActivity.jokes[0], text(activity, R.id.joke));
		click(activity, R.id.previous);
		assertEquals("100/100", text(activity, R.id.joke_number));
		assertEquals(MainActivity.jokes[99], text(activity, R.id.joke));

		// Five random draws must each show a number from 1 to 100 with the matching text, and more
		// than one distinct number shows the choice is not fixed.
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 5; i++) {
			click(activity, R.id.random);
			int number = Integer.parseInt(text(activity, R.id.joke_number).split("/")[0]);
			assertTrue(number >= 1 && number <= 100);
			assertEquals(MainActivity.jokes[number - 1], text(activity, R.id.joke));
			seen.add(number);
		}
		assertTrue(seen.size() > 1);
	}

	@Test
	public void tapReadsTheJokeAloudOnlyOnceTheEngineIsReady() {
		MainActivity activity = launch("tts_update_msg", 1, "joke_nr", 7).get();
		// A tap before the engine reports ready must not speak.
		click(activity, R.id.joke);
		assertNull(speech().getLastSpokenText());
		speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		click(activity, R.id.joke);
		assertEquals(text(activity, R.id.joke), speech().getLastSpokenText());
		assertEquals(Locale.GERMANY, speech().getCurrentLanguage());

		activity = launch().get();
		// A failed init shows a toast, and later taps stay silent.
		speech().getOnInitListener().onInit(TextToSpeech.ERROR);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Leider wird das Vorlesen"));
		click(activity, R.id.joke);
		assertNull(speech().getLastSpokenText());
	}

	@Test
	public void moreOpensThePublishersAppsInTheStore() {
		MainActivity activity = launch("tts_update_msg", 1).get();
		click(activity, R.id.more);
		assertEquals("market://search?q=pub:Kalauer Studio", nextStartedUri(activity));
	}

	@Test
	public void jokeAndStartCountAreRememberedAcrossLaunches() {
		// Index 10 plus two clicks is 12, and destroying adds one start to 2, giving 3; the next
		// launch shows index 12 as "13/100".
		ActivityController<MainActivity> controller = launch("tts_update_msg", 1, "joke_nr", 10, "opened", 2);
		click(controller.get(), R.id.next);
		click(controller.get(), R.id.next);
		controller.pause().stop().destroy();
		assertEquals(12, prefs().getInt("joke_nr", -1));
		assertEquals(3, prefs().getInt("opened", -1));
		assertEquals("13/100", text(launch().get(), R.id.joke_number));
	}

	@Test
	public void fifthStartOffersTheNextAppOrThanksItsUsersOnce() {
		// A stored start count of 5 brings up the offer dialog at launch.
		MainActivity activity = launch("tts_update_msg", 1, "opened", 5).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flachwitze Teil 3", shadowOf(dialog).getTitle().toString());
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Viel Spaß damit :)", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.telbedex.flachwitze3", nextStartedUri(activity));

		activity = launch().get();
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Okay. Trotzdem"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once the package the activity checks for is installed, the dialog thanks the user
		// instead, and destroying leaves a negative count.
		PackageInfo next = new PackageInfo();
		next.packageName = "com.telbedex.flachwitze4";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(next);
		ActivityController<MainActivity> controller = launch();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Cool, dass du Flachwitze 4"));
		controller.pause().stop().destroy();
		assertTrue(prefs().getInt("opened", 0) < 0);
	}

	@Test
	public void backFinishesEarlyAndAsksForAReviewLater() {
		// With 3 starts, back finishes at once; with 4 it shows the review dialog first, and
		// either answer stores 5 and finishes.
		MainActivity activity = launch("tts_update_msg", 1, "opened", 3).get();
		pressBack(activity);
		assertTrue(activity.isFinishing());

		activity = launch("opened", 4).get();
		pressBack(activity);
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bewertung", shadowOf(dialog).getTitle().toString());
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vielen Dank"));
		assertEquals("market://details?id=com.telbedex.flachwitzenew2", nextStartedUri(activity));
		assertEquals(5, prefs().getInt("opened", 0));
		assertTrue(activity.isFinishing());

		ActivityController<MainActivity> controller = launch("opened", 4);
		activity = controller.get();
		pressBack(activity);
		answer(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alles klar"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(5, prefs().getInt("opened", 0));
		assertTrue(activity.isFinishing());

		// destroying counts the start too, so the next launch is past five and still ends the review
		controller.pause().stop().destroy();
		launch();
		assertEquals("Flachwitze Teil 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void everyTwentySixthRefreshShowsAnInterstitial() {
		MainActivity activity = launch("tts_update_msg", 1).get();
		// With the hint off no dialog exists yet, so the first dialog seen after the 25th click
		// can only be the interstitial.
		for (int i = 0; i < 24; i++) {
			click(activity, R.id.next);
		}
		assertNull(ShadowDialog.getLatestDialog());
		click(activity, R.id.next);
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertNotNull(interstitial);
		assertTrue(interstitial.isShowing());
	}

	@Test
	public void speechStopsOnPauseAndShutsDownOnDestroy() {
		ActivityController<MainActivity> controller = launch("tts_update_msg", 1);
		// The engine must report success so the tap really speaks and the later stop has something
		// to stop.
		speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		click(controller.get(), R.id.joke);
		controller.pause();
		assertTrue(speech().isStopped());
		controller.stop().destroy();
		assertTrue(speech().isShutdown());
	}
}
