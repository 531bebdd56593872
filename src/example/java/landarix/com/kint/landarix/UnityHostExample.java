package landarix.com.kint.landarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Plays Unity's part under Robolectric: one media file path or URL, given as -Dmedia=..., is
 * prepared and played, then paused, resumed and stopped. Each message Unity would receive is
 * printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		String source = System.getProperty("media");
		Context context = RuntimeEnvironment.getApplication();

		// A device reports the duration of the source once it is prepared: three minutes here.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));

		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(1, 0, 2, source, true, 1.0f, 0.0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		System.out.println("duration : " + player.GetDuration() + " ms , position : " + player.GetCurrentPosition(true) + " ms");

		player.Pause(-1);
		player.Play(-1);
		player.Stop(-1, true);
	}
}
