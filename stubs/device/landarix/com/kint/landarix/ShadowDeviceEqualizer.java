// Stand-in for a device's equalizer, which Robolectric does not have: a Robolectric shadow of
// android.media.audiofx.Equalizer that answers a level range, each band's frequency range and the
// usual preset names, as a device's effect engine would. Levels and the preset set by the plug-in
// are kept by ShadowAudioEffect. It compiles with the tests and the example only, and is registered
// in src/test/resources/robolectric.properties.
package landarix.com.kint.landarix;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer
{
	/** In millibels. */
	static final short[] LEVEL_RANGE = {-1500, 1500};

	/** The lowest and highest frequency of each of the 5 bands, in milliHertz. */
	static final int[][] BAND_FREQUENCY_RANGES = {
			{60000, 230000}, {230001, 910000}, {910001, 3600000}, {3600001, 14000000}, {14000001, 20000000}};

	static final String[] PRESET_NAMES = {
			"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer pParameter)
	{
		ByteBuffer parameter = pParameter.duplicate().order(ByteOrder.nativeOrder());
		ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());

		switch (parameter.getInt(0))
		{
			case Equalizer.PARAM_LEVEL_RANGE:
				value.putShort(LEVEL_RANGE[0]).putShort(LEVEL_RANGE[1]);
				break;
			case Equalizer.PARAM_BAND_FREQ_RANGE:
				int[] range = BAND_FREQUENCY_RANGES[parameter.getInt(4)];
				value.putInt(range[0]).putInt(range[1]);
				break;
			case Equalizer.PARAM_GET_NUM_OF_PRESETS:
				value.putShort((short) PRESET_NAMES.length);
				break;
			case Equalizer.PARAM_GET_PRESET_NAME:
				value.put(PRESET_NAMES[parameter.getInt(4)].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
				break;
			default:
				return super.getDefaultParameter(pParameter);
		}

		value.flip();
		return Optional.of(value);
	}
}
