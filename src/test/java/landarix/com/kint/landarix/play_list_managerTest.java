/*
 * Checks that play_list_manager's static getters and setters keep their values in the
 * "kintframework" SharedPreferences, and reads them back both through the class and directly from
 * the Context. Keys that were never set return 0, an empty string or false, and storing a null
 * string removes the key.
 */
package landarix.com.kint.landarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class play_list_managerTest
{
	@Test
	public void valuesAreKeptInTheKintframeworkPreferences()
	{
		Context context = RuntimeEnvironment.getApplication();

		assertFalse(play_list_manager.HasKey(context, "level"));
		assertEquals(0, play_list_manager.GetInt(context, "level"));
		assertEquals("", play_list_manager.GetString(context, "name"));
		assertFalse(play_list_manager.GetBoolean(context, "sound"));

		play_list_manager.SetInt(context, "level", 12);
		play_list_manager.SetString(context, "name", "track 3");
		play_list_manager.SetSaveBoolean(context, "sound", true);
		// Save is called after the setters, and the direct read below confirms the value reached
		// those preferences under the same key.
		play_list_manager.Save(context);

		assertTrue(play_list_manager.HasKey(context, "level"));
		assertEquals(12, play_list_manager.GetInt(context, "level"));
		assertEquals("track 3", play_list_manager.GetString(context, "name"));
		assertTrue(play_list_manager.GetBoolean(context, "sound"));
		assertEquals(12, context.getSharedPreferences("kintframework", Activity.MODE_PRIVATE).getInt("level", 0));

		// A null string must remove the key instead of storing an empty value, so HasKey turns
		// false.
		play_list_manager.SetString(context, "name", null);
		assertFalse(play_list_manager.HasKey(context, "name"));
	}
}
