/*
 * Runs the app's launcher screen under Robolectric and checks what a first start shows. The first
 * test resolves the launcher from the package manager, builds that activity, prints its visible
 * texts and checks the form's defaults and the "Display_UI" preference it writes. The second test
 * seeds that preference beforehand and checks which activity the start screen forwards to. The
 * third checks the country look-ups against a name with no row and against repeated row reads. The
 * recursive screenText helper walks the window's view tree for the printout.
 */
package net.brasarel.brasarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the launcher activity that the manifest names, as Android does, and prints its screen. */
	@Test
	public void firstStartShowsRegistrationForm() throws Exception {
		// The launcher comes from the manifest through the package manager rather than being named
		// here, so the later A_Start assertion checks the manifest itself.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.brasarel.brasarel");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the window visible, so the layout is
		// attached and the decor view has children to print.
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + screenText(start.getWindow().getDecorView()));

		assertEquals(A_Start.class, launcher);
		assertEquals("United States", ((EditText) start.findViewById(R.id.txtCountry)).getText().toString());
		assertEquals("+1", ((EditText) start.findViewById(R.id.txtCountryCode)).getText().toString());
		assertTrue(((TextView) start.findViewById(R.id.txt_start_version)).getText().toString().startsWith("Version: "));
		assertEquals("start", PreferenceManager.getDefaultSharedPreferences(start).getString("Display_UI", null));
	}

	@Test
	public void storedDisplayUiRoutesToItsScreen() {
		// commit() writes synchronously, so the value is stored before A_Start reads it during
		// setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Display_UI", "signup").commit();
		A_Start start = Robolectric.buildActivity(A_Start.class).setup().get();
		// The shadow records started intents instead of launching them; getNextStartedActivity
		// takes the first recorded one.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(A_Signup.class.getName(), next.getComponent().getClassName());
	}

	/** Country look-ups: a name with no row gives 0 and null; fetchRow reads the first country and leaves it in place. */
	@Test
	public void countryLookUpsReadWithoutChangingTheTable() {
		// The start screen is set up first so the look-ups run after its own startup work.
		Robolectric.buildActivity(A_Start.class).setup();
		assertEquals(0, new GetCountryData().ReadCountryID("Atlantis"));
		assertNull(new GetCountryData().ReadCountryCode("Atlantis"));
		DB_Open_CountryDB db = new DB_Open_CountryDB();
		db.OpenDB();
		// Reading twice shows the first read left the row in place for the second;
		// try-with-resources closes each cursor before the next read.
		for (int i = 0; i < 2; i++) {
			try (Cursor row = db.fetchRow()) {
				assertEquals(1, row.getCount());
			}
		}
		db.CloseDB();
	}

	/**
	 * Depth-first in child order: a visible TextView (EditText and Button included, as subclasses)
	 * adds one indented line with its text, or its hint in brackets when the text is empty; a
	 * ViewGroup then adds its children's lines. Visibility is only checked on TextViews, not on
	 * the groups walked into.
	 */
	private static String screenText(View view) {
		StringBuilder sText = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) view;
			// An empty text with no hint gives an empty string, which the next line skips.
			String sLine = tv.getText().length() > 0 ? tv.getText().toString() : (tv.getHint() != null ? "[" + tv.getHint() + "]" : "");
			if (sLine.length() > 0) sText.append("  ").append(sLine).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sText.append(screenText(((ViewGroup) view).getChildAt(i)));
		}
		return sText.toString();
	}
}
