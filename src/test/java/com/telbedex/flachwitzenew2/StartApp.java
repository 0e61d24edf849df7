package com.telbedex.flachwitzenew2;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: Robolectric launches MainActivity as Android would and the screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Runs with fresh preferences, so it prints the screen of a first start.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView number = activity.findViewById(R.id.joke_number);
		TextView joke = activity.findViewById(R.id.joke);
		System.out.println(number.getText());
		System.out.println(joke.getText());
	}
}
