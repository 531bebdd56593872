/*
 * Checks what CKMediaPlayer reports and sets through the device equalizer and bass boost. The
 * expected values match what ShadowDeviceEqualizer answers: five bands, a level range of -1500 to
 * 1500 millibels and ten preset names. setUp initializes Instance() before each test, while an
 * uninitialized new CKMediaPlayer shows the fallback values. The private _bassBoost is read by
 * reflection to check its enabled flag and its strength.
 */
package landarix.com.kint.landarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.BassBoost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CKMediaPlayerEqualizerTest
{
	private CKMediaPlayer _player;

	@Before
	public void setUp()
	{
		_player = CKMediaPlayer.Instance();
		_player.Initialize(RuntimeEnvironment.getApplication(), "manage_scene", "DispatchMessageFromNative", 1, 0);
	}

	@Test
	public void equalizerFactsComeFromTheDevice()
	{
		CKMediaPlayer uninitialized = new CKMediaPlayer();
		// Without Initialize the getters return fallbacks: 0 for counts, empty strings for names
		// and -1 for the range minimum.
		assertEquals(0, uninitialized.GetEqualizerNumberOfBands(0));
		assertEquals("", uninitialized.GetEquliazerBandLabel(0));
		assertEquals(-1, uninitialized.GetEqualizerBandLevelRangeMin());
		assertEquals(0, uninitialized.GetEqualizerNumberOfPresets(0));
		assertEquals("", uninitialized.GetEqualizerMusicPresetName(0));

		assertEquals(5, _player.GetEqualizerNumberOfBands(0));
		// Each label is the band's milliHertz range written in Hz or kHz. Band 2, from 910001 to
		// 3600000, reads as "910Hz-3kHz", so the kHz part drops its fraction.
		assertEquals("60Hz-230Hz", _player.GetEquliazerBandLabel(0));
		assertEquals("910Hz-3kHz", _player.GetEquliazerBandLabel(2));
		assertEquals("3kHz-14kHz", _player.GetEquliazerBandLabel(3));
		assertEquals(-1500, _player.GetEqualizerBandLevelRangeMin());
		assertEquals(1500, _player.GetEqualizerBandLevelRangeMax());
		assertEquals(10, _player.GetEqualizerNumberOfPresets(0));
		// Index 5 is "Heavy Metal" in the shadow's list, and the name comes back in lower case.
		assertEquals("heavy metal", _player.GetEqualizerMusicPresetName(5));
	}

	@Test
	public void bandLevelsSliderAndFlat()
	{
		_player.SetEqualizerSetBandLevel(1, 900, 0);
		assertEquals(900, _player.GetEqualizerSetBandLevel(1, 0));

		// A value of 25 puts all five bands at -750, which is a quarter of the way from -1500 to
		// 1500.
		_player.OnChangeValueEqualizer(25);
		for (int band = 0; band < 5; band++)
		{
			assertEquals(-750, _player.GetEqualizerSetBandLevel(band, 0));
		}

		_player.SetBassboost(600, 0);
		// SetFlat must also undo the 600 boost set just before it, leaving the boost disabled with
		// strength 0.
		_player.SetFlat();
		BassBoost bassBoost = ReflectionHelpers.getField(_player, "_bassBoost");
		for (int band = 0; band < 5; band++)
		{
			assertEquals(0, _player.GetEqualizerSetBandLevel(band, 0));
		}
		assertFalse(bassBoost.getEnabled());
		assertEquals(0, bassBoost.getRoundedStrength());

		_player.EnableEqualizer(true, 0);
		assertTrue(_player.GetEnabledEqualizer(0));
		_player.EnableEqualizer(false, 0);
		assertFalse(_player.GetEnabledEqualizer(0));
	}

	@Test
	public void presetKeysAreTranslated()
	{
		// The keys map to preset indexes: "hip_hop" to 6 ("Hip Hop") and "classic" to 1
		// ("Classical"). "electronic" and "ambient", which match no preset name, map to 5 and 1.
		_player.UsePreset("hip_hop");
		assertEquals(6, _player.GetCurrentPresetEqualizer());
		_player.UsePreset("electronic");
		assertEquals(5, _player.GetCurrentPresetEqualizer());
		_player.UsePreset("classic");
		assertEquals(1, _player.GetCurrentPresetEqualizer());
		_player.UsePreset("ambient");
		assertEquals(1, _player.GetCurrentPresetEqualizer());

		_player.UsePresetEqualizer(8, 0);
		assertEquals(8, _player.GetCurrentPresetEqualizer());
	}

	@Test
	public void bassBoostIsEnabledByAPositiveStrength()
	{
		BassBoost bassBoost = ReflectionHelpers.getField(_player, "_bassBoost");

		assertTrue(_player.SetBassboost(600, 0));
		assertTrue(bassBoost.getEnabled());
		assertEquals(600, bassBoost.getRoundedStrength());
		// Strength 0 turns the effect off, and EnableBasssboost then switches it on and off
		// without setting a strength.
		_player.SetBassboost(0, 0);
		assertFalse(bassBoost.getEnabled());

		_player.EnableBasssboost(true);
		assertTrue(bassBoost.getEnabled());
		_player.EnableBasssboost(false);
		assertFalse(bassBoost.getEnabled());
	}
}
