/*
 * Drives CKMediaPlayer through prepare, play, pause, stop, seek, looping, volume, pan and
 * system-volume calls under Robolectric. Each test checks both the player shadow's state and the
 * status messages sent toward Unity. UnityPlayer.UnitySendMessage prints each message, so setUp
 * swaps System.out for a buffer that received() searches, and tearDown restores it. Time passes
 * only when runLooper advances the main looper, which is what moves playback positions and fires
 * completion. Most tests start from playing(), which prepares a local file with the ids 7 and 3.
 */
package landarix.com.kint.landarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CKMediaPlayerPlaybackTest
{
	/**
	 * Collects everything printed during a test, including each message UnitySendMessage prints.
	 */
	private final ByteArrayOutputStream _unityOutput = new ByteArrayOutputStream();
	/**
	 * Holds the System.out from before the test so that tearDown can put it back and later output
	 * does not go into a discarded buffer.
	 */
	private PrintStream _standardOutput;
	private Context _context;
	private File _mediaFile;

	@Before
	public void setUp() throws Exception
	{
		_context = RuntimeEnvironment.getApplication();
		// Every data source reports 10000 ms, so durations, positions and completion follow from
		// this provider and looper time, not from the bytes written to the file below.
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

	/**
	 * Advances the main looper's clock by the given time and runs the callbacks that fall due.
	 * While a player is playing, its position grows by the same amount.
	 */
	private void runLooper(long pMilliSeconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMilliSeconds));
	}

	private MediaPlayer player0(CKMediaPlayer pPlayer)
	{
		// Returns the first entry of the private array, which the single-player tests treat as the
		// active player.
		MediaPlayer[] players = ReflectionHelpers.getField(pPlayer, "_mediaPlayers");
		return players[0];
	}

	private CKMediaPlayer playing(boolean pPlayNow)
	{
		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		// The first two arguments, 7 and 3, appear in every status message as
		// media_player_status@7@3@. After 1000 ms of looper time, a player told to play now stands
		// at position 1000.
		player.Prepare(7, 3, 2, _mediaFile.getPath(), pPlayNow, 1.0f, 0.0f);
		runLooper(1000);
		return player;
	}

	private boolean received(String pState)
	{
		// Matches the printed form "object.method : message" plus the newline that println adds.
		// The newline keeps "finished" from also matching "finished_buffering".
		return _unityOutput.toString().contains(
				"manage_scene.DispatchMessageFromNative : media_player_status@7@3@" + pState + "\n");
	}

	@Test
	public void initializeThenPrepareAndPlayNowReportsToTheGivenGameObject()
	{
		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, _mediaFile.getPath(), true, 0.8f, -0.25f);
		runLooper(100);

		assertTrue(received("prepared_and_started_play"));
		assertEquals(1, player.IsPlaying());
		assertEquals(player.PLAY_STATUS_STARTED_PLAYING, player.GetPlayStatus());
		assertEquals(10000, player.GetDuration());
		assertEquals(0.8f, shadowOf(player0(player)).getLeftVolume(), 0.001f);
		// A pan of -0.25 keeps the left side at the full 0.8 and lowers the right side: 0.8 × (1 -
		// 0.25) = 0.6.
		assertEquals(0.6f, shadowOf(player0(player)).getRightVolume(), 0.001f);
		assertEquals(5, player.GetEqualizerNumberOfBands(0));
		assertTrue(player.SetBassboost(0, 0));
	}

	@Test
	public void prepareOnlyFromUrlWaitsForPlay()
	{
		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, "https://example.com/song.mp3", false, 1.0f, 0.0f);
		runLooper(100);

		assertTrue(received("prepared_only"));
		assertEquals(player.PLAY_STATUS_PREPRED_PLAYING, player.GetPlayStatus());
		assertEquals(0, player.IsPlaying());
		// The URL must reach the player as its data source exactly as it was given.
		assertEquals(DataSource.toDataSource("https://example.com/song.mp3"), shadowOf(player0(player)).getDataSource());

		player.Play(-1);
		assertTrue(received("started_playing"));
		assertEquals(1, player.IsPlaying());
	}

	@Test
	public void pauseKeepsThePositionAndPlayResumes()
	{
		CKMediaPlayer player = playing(true);
		player.Pause(-1);
		runLooper(500);

		assertTrue(received("paused_playing"));
		assertEquals(player.PLAY_STATUS_PAUSED_PLAYING, player.GetPlayStatus());
		assertEquals(0, player.IsPlaying());
		// Both forms hold 1000, the time played before the pause, while the 500 ms after the pause
		// adds nothing.
		assertEquals(1000, player.GetCurrentPosition(false));
		assertEquals(1000, player.GetCurrentPosition(true));

		player.Play(-1);
		runLooper(500);
		assertEquals(1, player.IsPlaying());
		// Playback resumes from 1000, so another 500 ms gives 1500.
		assertEquals(1500, player.GetCurrentPosition(true));
	}

	@Test
	public void stopReportsAndClearsTheSavedPosition()
	{
		CKMediaPlayer player = playing(true);
		player.Stop(-1, false);

		assertTrue(received("stopped_playing"));
		assertEquals(player.PLAY_STATUS_STOPPED_PLAYING, player.GetPlayStatus());
		assertEquals(0, player.GetCurrentPosition(false));
		// Stop with false only pauses the device player. Passing true, below, puts it in STOPPED.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player0(player)).getState());

		player.Play(-1);
		player.Stop(-1, true);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player0(player)).getState());
	}

	@Test
	public void seekToMovesTheDevicePosition()
	{
		CKMediaPlayer player = playing(false);
		player.SeekTo(4000);
		runLooper(100);

		// The seek takes effect even though the player was prepared without playing.
		assertEquals(4000, player.GetCurrentPosition(true));
		assertEquals(10000, player.GetDuration());
	}

	@Test
	public void loopingIsSetOnTheActivePlayers()
	{
		// Returns -1 before Initialize, then 1 or 0 after the flag is set.
		assertEquals(-1, new CKMediaPlayer().IsLooping());

		CKMediaPlayer player = playing(false);
		player.SetLooping(true);
		assertEquals(1, player.IsLooping());
		player.SetLooping(false);
		assertEquals(0, player.IsLooping());
	}

	@Test
	public void panLowersTheOtherSide()
	{
		CKMediaPlayer player = playing(false);
		player.SetVolume(-1, 0.8f, -0.25f);
		assertEquals(0.8f, shadowOf(player0(player)).getLeftVolume(), 0.001f);
		assertEquals(0.6f, shadowOf(player0(player)).getRightVolume(), 0.001f);

		player.SetPan(0, 0.5f, 1.0f);
		// A pan of 1.0 takes the whole volume off the left side (0.5 × (1 - 1.0) = 0) while the
		// right keeps 0.5. GetVolume and GetPan return the values that were passed in, not the
		// per-side results.
		assertEquals(0.0f, shadowOf(player0(player)).getLeftVolume(), 0.001f);
		assertEquals(0.5f, shadowOf(player0(player)).getRightVolume(), 0.001f);
		assertEquals(0.5f, player.GetVolume(0), 0.001f);
		assertEquals(1.0f, player.GetPan(0), 0.001f);
	}

	@Test
	public void playStatusCanBeOverwritten()
	{
		CKMediaPlayer player = playing(false);
		player.SetPlayStatus(player.PLAY_STATUS_FINISHED_PLAYING);
		// 7 is the value of PLAY_STATUS_FINISHED_PLAYING.
		assertEquals(7, player.GetPlayStatus());
	}

	@Test
	public void completionAndBufferingAreReported()
	{
		CKMediaPlayer player = playing(true);
		MediaPlayer mediaPlayer = player0(player);

		// Fires the info listener as a device would when playback stalls. Each event must both
		// send a message and set the play status.
		shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertTrue(received("started_buffering"));
		assertEquals(player.PLAY_STATUS_STARTED_BUFFERING, player.GetPlayStatus());
		shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(received("finished_buffering"));
		assertEquals(player.PLAY_STATUS_FINISHED_BUFFERING, player.GetPlayStatus());

		// The player stood at 1000 after playing(), so another 10000 ms goes past the 10000 ms end
		// and fires completion.
		runLooper(10000);
		assertTrue(received("finished"));
		assertEquals(player.PLAY_STATUS_FINISHED_PLAYING, player.GetPlayStatus());
	}

	@Test
	public void nothingIsSentWithoutAGameObjectOrMethod()
	{
		CKMediaPlayer player = CKMediaPlayer.Instance();
		// An empty GameObject name here, and an empty method name below, must each stop messages
		// from being sent, so the buffer stays empty. The pause still takes effect, as IsPlaying
		// shows.
		player.Initialize(_context, "", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, _mediaFile.getPath(), true, 1.0f, 0.0f);
		runLooper(100);
		player.Initialize(_context, "manage_scene", "", 1, 0);
		player.Pause(-1);

		assertEquals(0, player.IsPlaying());
		assertEquals("", _unityOutput.toString());
	}

	@Test
	public void resetAndReleaseTheActivePlayers()
	{
		CKMediaPlayer player = new CKMediaPlayer();
		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, _mediaFile.getPath(), true, 1.0f, 0.0f);
		runLooper(100);
		MediaPlayer mediaPlayer = player0(player);

		// After Reset the device player is IDLE. After Release it is in END, and the getters fall
		// back to -1 until Initialize and Prepare are called again.
		player.Reset();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mediaPlayer).getState());
		player.Release();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		assertEquals(-1, player.IsPlaying());
		assertEquals(-1, player.GetDuration());

		player.Initialize(_context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		player.Prepare(7, 3, 2, _mediaFile.getPath(), true, 1.0f, 0.0f);
		runLooper(100);
		assertEquals(1, player.IsPlaying());
	}

	@Test
	public void systemMusicVolume()
	{
		CKMediaPlayer player = playing(false);
		// This is the AudioManager the player holds, read by reflection, so the checks look at the
		// same object the calls changed.
		AudioManager used = ReflectionHelpers.getField(player, "_audioManager");

		player.Mute();
		assertTrue(used.isStreamMute(AudioManager.STREAM_MUSIC));
		player.Unmute();
		assertFalse(used.isStreamMute(AudioManager.STREAM_MUSIC));
		player.SetStreamVolume(3);
		assertEquals(3, player.GetStreamVolume());
		assertEquals(3, used.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The maximum is compared with the manager's own maximum for STREAM_MUSIC.
		assertEquals(used.getStreamMaxVolume(AudioManager.STREAM_MUSIC), player.GetStreamMaxVolume());
	}
}
