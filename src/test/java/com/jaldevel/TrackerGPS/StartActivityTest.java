/*
 * Robolectric tests of the start screen. They check that the launch intent resolves to
 * StartActivity, and that a tap or a 3 s wait opens MainActivity exactly once and finishes the
 * start screen. They also check that a saved light template colors the splash, and that a file
 * that is not JSON shows an exception toast without blocking the start. Two private helpers walk
 * the main screen's view tree and print its visible texts and images to standard output.
 */
package com.jaldevel.TrackerGPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.TrackerGPS.services.BatteryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTestBase {

	/**
	 * The README's start command: the launcher's activity, as a device finds it, opens the main
	 * screen once on a tap, or else after 3 s, and finishes; the main screen is printed before and
	 * after a fix.
	 */
	@Test
	public void launcherOpensMainScreenOnTapAndAfterThreeSeconds() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// A second activity from the same intent is never tapped, so the timed path can be checked
		// apart from the tapped one.
		StartActivity untapped = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

		click(start.findViewById(R.id.centerImage));
		Intent tapped = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// Sleeps 3.5 s, half a second past the 3 s wait, before idle() is called.
		Thread.sleep(3500);
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(untapped).getNextStartedActivity().getComponent().getClassName());
		assertTrue(untapped.isFinishing());
		// A null here shows that the tapped activity queued no second start when its timer would
		// have fired.
		assertNull(shadowOf(start).getNextStartedActivity());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		// Robolectric only records started services, so the one MainActivity started is created
		// here from its intent.
		Robolectric.buildService(BatteryService.class, shadowOf(main).getNextStartedService()).create();
		battery(80);
		print("main screen", main);
		assertEquals("my position", text(main, R.id.targetTitle));

		// The assertions below expect these coordinates back with four decimals and a degree sign.
		locate(main, LocationManager.GPS_PROVIDER, 52.2297, 21.0122, 0);
		turn(0);
		print("after a GPS fix and a sensor event", main);
		assertEquals("52.2297°", text(main, R.id.targetLat));
		assertEquals("21.0122°", text(main, R.id.targetLon));
		assertEquals(R.drawable.target_stat, image(main, R.id.locationSourceIcon));
	}

	@Test
	public void savedLightTemplateShowsLightSplash() {
		writeFile(saved(0, 1, 0));
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The first child of the content frame is the inflated layout root, whose background the
		// test expects to be a ColorDrawable.
		View root = ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFFF2F2F2, ((ColorDrawable) root.getBackground()).getColor());
	}

	@Test
	public void fileThatIsNotJsonShowsExceptionToastAndStillStarts() {
		writeFile("not json");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Only the start of the toast is pinned, so the rest of the exception message may vary.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception"));
		click(start.findViewById(R.id.centerImage));
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Prints for reading in the test log and asserts nothing.
	 */
	private static void print(String when, MainActivity main) {
		StringBuilder out = new StringBuilder("--- " + when + ":");
		collect(main.findViewById(R.id.body), out);
		System.out.println(out);
	}

	private static void collect(View v, StringBuilder out) {
		// Both INVISIBLE and GONE stop the walk here, so a hidden group's whole subtree is
		// skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view needs an id because its resource entry name labels the line, and empty texts are
		// left out.
		if (v instanceof TextView && v.getId() != View.NO_ID && ((TextView) v).length() > 0) {
			out.append("\n  ").append(v.getResources().getResourceEntryName(v.getId()))
					.append(": ").append(((TextView) v).getText());
		}
		if (v instanceof ImageView && v.getId() != View.NO_ID && ((ImageView) v).getDrawable() != null) {
			// The image is named by the drawable resource the shadow records it was created from.
			out.append("\n  ").append(v.getResources().getResourceEntryName(v.getId())).append(": image ")
					.append(v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
		}
		// Children are visited depth first in layout order, so the printout follows the screen's
		// tree.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
