package landarix.com.kint.landarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CKMediaPlayerPlaybackTest
{
	private final ByteArrayOutputStream _unityOutput = new ByteArrayOutputStream();
	private PrintStream _standardOutput;
	private Context _context;
	private File _mediaFile;

	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		_mediaFile = new File(_context.getFilesDir(), "song.mp3");
		try (FileOutputStream output = new FileOutputStream(_mediaFile))
		{
			output.write(new byte[] {1, 2, 3});
		}
		_standardOutput = System.out;
		System.setOut(new PrintStream(_unityOutput, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(_standardOutput);
	}

	private void runLooper(long pMilliSeconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMilliSeconds));
	}

	@Test
	public void initializeThenPrepareAndPlayNowReportsToTheGivenGameObject()
	{
		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, _mediaFile.getPath(), true, 0.8f, -0.25f);
		runLooper(100);

		assertTrue(_unityOutput.toString().contains(
				"manage_scene.DispatchMessageFromNative : media_player_status@7@3@prepared_and_started_play"));
		assertEquals(1, player.IsPlaying());
		assertEquals(player.PLAY_STATUS_STARTED_PLAYING, player.GetPlayStatus());
		assertEquals(10000, player.GetDuration());
	}
}
