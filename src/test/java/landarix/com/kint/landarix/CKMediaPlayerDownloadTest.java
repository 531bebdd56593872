/*
 * Checks CKMediaPlayer's download path against a local HTTP server. Each served file must be saved
 * in the cache directory as "mediafile" and then played, either by a fresh group of five players
 * (type 1) or by the single player Initialize made (type 0). The tests read the private
 * _mediaPlayers array by reflection to check its length, its identity and each player's shadow
 * state. setUp must start the server before any test builds a URL, because url() reads the port
 * the server bound.
 */
package landarix.com.kint.landarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CKMediaPlayerDownloadTest
{
	private HttpServer _server;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and url() reads the chosen one back, so the
		// tests never depend on a fixed port number.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/first.mp3", new byte[] {1, 2, 3, 4});
		serve("/second.mp3", new byte[] {9, 8, 7});
		_server.start();
		// Every data source reports a 10000 ms duration, which the first test relies on when it
		// advances the looper by exactly that amount.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@After
	public void tearDown()
	{
		_server.stop(0);
	}

	private void serve(String pPath, byte[] pBody)
	{
		// Sends the whole body with its exact length as the content length, then closes the
		// exchange. Any path not registered here, such as /missing.mp3, gets the server's 404.
		_server.createContext(pPath, exchange ->
		{
			exchange.sendResponseHeaders(200, pBody.length);
			exchange.getResponseBody().write(pBody);
			exchange.close();
		});
	}

	private String url(String pPath)
	{
		return "http://127.0.0.1:" + _server.getAddress().getPort() + pPath;
	}

	@Test
	public void eachDownloadIsSavedAndPlayedByAGroupOfFive() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		CKMediaPlayer player = CKMediaPlayer.Instance();
		player.Initialize(context, "manage_scene", "DispatchMessageFromNative", 1, 0);
		File savedFile = new File(context.getCacheDir(), "mediafile");
		// Kept so the test can check that the player created by Initialize is released, reaching
		// State.END, once the download replaces it.
		MediaPlayer replaced = players(player)[0];

		player.CreateAfterDownload(url("/first.mp3"), 1);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(savedFile.toPath()));
		assertAllFivePlaying(player);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());

		player.CreateAfterDownload(url("/second.mp3"), 1);
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(savedFile.toPath()));
		assertAllFivePlaying(player);

		// A failed download must leave the earlier file untouched, so the saved bytes still read
		// 9, 8, 7.
		player.CreateAfterDownload(url("/missing.mp3"), 1);
		assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(savedFile.toPath()));

		// As on a device, a call on a released player throws.
		for (MediaPlayer mediaPlayer : players(player))
		{
			shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		}
		// 10000 ms is the whole provided duration, so by then playback has reached its end and
		// IsPlaying is expected to report 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0, player.IsPlaying());
	}

	@Test
	public void typeZeroPlaysTheDownloadWithOnePlayer()
	{
		// The provider is asked once for each data source that is set, so a count of exactly one
		// means type 0 loaded the download into a single player.
		AtomicInteger sourcesSet = new AtomicInteger();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
		{
			sourcesSet.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(10000, 0);
		});
		CKMediaPlayer player = new CKMediaPlayer();
		player.Initialize(RuntimeEnvironment.getApplication(), "manage_scene", "DispatchMessageFromNative", 1, 0);
		MediaPlayer[] initialized = players(player);

		player.CreateAfterDownload(url("/first.mp3"), 0);
		assertEquals(1, sourcesSet.get());
		// The same array object shows that type 0 keeps the players from Initialize instead of
		// building the group of five.
		assertSame(initialized, players(player));
	}

	private MediaPlayer[] players(CKMediaPlayer pPlayer)
	{
		return ReflectionHelpers.getField(pPlayer, "_mediaPlayers");
	}

	private void assertAllFivePlaying(CKMediaPlayer pPlayer)
	{
		// Runs pending main-looper work first, so the prepare callbacks that start playback have
		// run before isPlaying is read.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer[] players = players(pPlayer);
		assertEquals(5, players.length);
		for (MediaPlayer mediaPlayer : players)
		{
			assertTrue(mediaPlayer.isPlaying());
		}
	}
}
