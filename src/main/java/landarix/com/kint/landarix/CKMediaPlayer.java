/*
 * Runs Unity-driven audio playback on Android through one shared object. Instance() creates it,
 * and Initialize stores the context and the Unity message target and builds a pool of MediaPlayers
 * with an Equalizer and BassBoost on player 0's audio session. Prepare picks how many players are
 * active from an output type; for one type it loads a file path or network URL through
 * _PrepareStream, whose listeners update _playStatus and send
 * "media_player_status@id@action@state" strings to Unity. Play, Pause, Stop, SeekTo, SetLooping
 * and the volume setters act on the first _activeChannelCount players or on one index, while the
 * playing, looping, duration and position reads use player 0. CreateAfterDownload separately
 * downloads a URL into the cache and plays it on a throwaway player or on a fresh group of five.
 */
package landarix.com.kint.landarix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CKMediaPlayer
{
	private static CKMediaPlayer 	__instance = null;

	/**
	 * Creates the shared instance on the first call and returns the same object afterwards, so
	 * every caller shares the players, effects and status fields below.
	 */
	static public CKMediaPlayer Instance()
	{
		if (__instance == null)
		{
			__instance = new CKMediaPlayer();
		}

		return __instance;
	}

	/**
	 * These codes are what _playStatus holds and GetPlayStatus returns; the listeners and the
	 * Play, Pause and Stop methods set them, and SetPlayStatus can store any int.
	 */
	public final int PLAY_STATUS_INITIALIZED = 0;
	public final int PLAY_STATUS_STARTED_BUFFERING = 1;
	public final int PLAY_STATUS_FINISHED_BUFFERING = 2;
	public final int PLAY_STATUS_PREPRED_PLAYING = 3;
	public final int PLAY_STATUS_STARTED_PLAYING = 4;
	public final int PLAY_STATUS_PAUSED_PLAYING = 5;
	public final int PLAY_STATUS_STOPPED_PLAYING = 6;
	public final int PLAY_STATUS_FINISHED_PLAYING = 7;

	/**
	 * Prepare passes FILE_DOWNLOADED to _PrepareStream as its source type.
	 */
	public final int FILE_DOWNLOADED = 0;
	public final int FILE_DOWNLOADING = 1;

	private final String TAG = "Unity-MediaPlayer";

	private Context _context;
	/**
	 * _id and _action come from the latest Prepare and are written into every status message,
	 * including messages from callbacks that fire after a later Prepare.
	 */
	private long _id = -1;
	private int _action = 0;
	private int _playStatus = PLAY_STATUS_INITIALIZED;

	///////////////////////////////////////////////////////////////////////////////////////////////
	////
	////equalizer
	////
	private Equalizer _equalizer;
	private BassBoost _bassBoost;

	/**
	 * The -1 pair marks the range as unread: Initialize queries the equalizer only while both are
	 * still -1, so the cached range survives Release and a later rebuild.
	 */
	private int _bandLevelRangeMin = -1;
	private int _bandLevelRangeMax = -1;
	/**
	 * Holds one label per band, and its length is used as the band count by SetFlat,
	 * UpdateEqualizer and OnChangeValueEqualizer, so those need a prior Initialize; Release keeps
	 * it.
	 */
	private String[] _freqRange;
	/**
	 * Holds preset names in device order and lowercased, so index i is the preset number passed to
	 * usePreset and matches UsePreset's lowercase keys.
	 */
	private String[] _musicPresetNames;

	private AudioManager _audioManager;

	/**
	 * Returns 0 before Initialize or after Release; otherwise it returns the device's preset
	 * count.
	 */
	public int GetEqualizerNumberOfPresets(int pIndex)
	{
		return (_equalizer == null ? 0 : _equalizer.getNumberOfPresets());
	}

	/**
	 * Returns an empty string when there is no equalizer; otherwise the index must lie within the
	 * preset count, or the array access throws.
	 */
	public String GetEqualizerMusicPresetName(int pPresetNameCountIndex)
	{
		return (_equalizer == null ? "" : _musicPresetNames[pPresetNameCountIndex]);
	}

	public int GetEqualizerNumberOfBands(int pIndex)
	{
		return (_equalizer == null ? 0 : _equalizer.getNumberOfBands());
	}

	/**
	 * Returns an empty string without an equalizer; otherwise the index must be below the band
	 * count.
	 */
	public String GetEquliazerBandLabel(int pBandCountIndex)
	{
		return (_equalizer == null ? "" : _freqRange[pBandCountIndex]);
	}

	/**
	 * Both values are narrowed to short, so out-of-range ints wrap, e.g. a level of 40000 becomes
	 * -25536.
	 */
	public void SetEqualizerSetBandLevel(int pBandCountIndex, int pBandLevel, int pIndex)
	{
		if(_equalizer != null)
			_equalizer.setBandLevel((short) pBandCountIndex, (short) pBandLevel);
	}

	public int GetEqualizerSetBandLevel(int pBandCountIndex, int pIndex)
	{
		return (_equalizer == null ? -1 : _equalizer.getBandLevel((short) pBandCountIndex));
	}

	/**
	 * Returns the minimum cached at the first Initialize, or -1 while no equalizer exists.
	 */
	public int GetEqualizerBandLevelRangeMin()
	{
		return (_equalizer == null ? -1 : _bandLevelRangeMin);
	}

	public int GetEqualizerBandLevelRangeMax()
	{
		return (_equalizer == null ? -1 : _bandLevelRangeMax);
	}

    /**
     * band[0] and band[1] are the low and high edges in milliHertz, as returned by
     * getBandFreqRange.
     */
    private String formatBandLabel(int[] band)
	{
		return this.milliHzToString(band[0]) + "-" + this.milliHzToString(band[1]);
	}

	/**
	 * Integer division truncates: 30000 gives "30Hz" and 3600000 gives "3kHz", while anything
	 * under 1000 gives "", so a band of 0 to 60000 is labelled "-60Hz".
	 */
	private String milliHzToString(int milliHz)
	{
		return milliHz < 1000 ? "" : (milliHz < 1000000 ? milliHz / 1000 + "Hz" : milliHz / 1000000 + "kHz");
	}

	private int _fileDownloadType = 0;

	/**
	 * Stores the Unity target used for every status message, then builds the players, equalizer
	 * and bass boost once, and again after Release. Other repeated calls only update the context,
	 * download type and Unity target.
	 */
	public void Initialize(Context pContext, String pGameObjectName, String pMethodName, int pMediaPlayerCount, int pFileDownloadType)
	{
		_context = pContext;
		_fileDownloadType = pFileDownloadType;
		GlobalSet.UnityGameObjectName = pGameObjectName;
		GlobalSet.UnityMethodName = pMethodName;

		// The AudioManager is fetched only once; Mute, Unmute and the stream volume methods use it
		// and need Initialize to have run.
		if(_audioManager == null)
		{
			_audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		}

		// Players are created only on the first Initialize, or the first after Release, and a later
		// call with another count keeps the old array. The count must be at least 1, because player 0
		// supplies the effect session below.
		if (_mediaPlayers == null)
		{
			_mediaPlayers = new MediaPlayer[pMediaPlayerCount];

			for (int countIndex = 0; countIndex < _mediaPlayers.length; countIndex++)
			{
				_mediaPlayers[countIndex] = new MediaPlayer();
				// Routing every pooled player to STREAM_MUSIC makes the device-wide mute and
				// stream volume methods below apply to them.
				_mediaPlayers[countIndex].setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}

		if(_equalizer == null)
		{
			// The equalizer and bass boost attach to the audio session of player 0 only, at
			// priority 0. They are built once, and later Initialize calls keep them until Release.
			_equalizer = new Equalizer(0, _mediaPlayers[0].getAudioSessionId());

			int numberOfBands = _equalizer.getNumberOfBands();

			Log.d(TAG, "NumberOfBands : " + numberOfBands);

			if(-1 == _bandLevelRangeMin && -1 == _bandLevelRangeMax)
			{
				short[] bandLevelRange = _equalizer.getBandLevelRange();

				_bandLevelRangeMin = bandLevelRange[0];
				_bandLevelRangeMax = bandLevelRange[1];

				Log.d(TAG, "BandLevelRangeMin : " + _bandLevelRangeMin + " , BandLevelRangeMax : " + _bandLevelRangeMax);
			}

			// The labels are built only while null, so after Release a rebuilt equalizer reuses
			// the labels read from the first one.
			if(_freqRange == null)
			{
				_freqRange = new String[numberOfBands];

				for(short i = 0; i < numberOfBands; i++)
				{
					int[] freq_range = _equalizer.getBandFreqRange(i);
					_freqRange[i] = formatBandLabel(freq_range);

					Log.d(TAG, "FreqRange[" + i + "/" + numberOfBands + "] : " + _freqRange[i]);
				}
			}

			int numberOfPresets = _equalizer.getNumberOfPresets();
			Log.d(TAG, "NumberOfPreset : " + numberOfPresets);

			if(_musicPresetNames == null)
			{
				_musicPresetNames = new String[numberOfPresets];

				for(int i = 0; i< numberOfPresets; i++)
				{
					_musicPresetNames[i] = _equalizer.getPresetName((short)i);
					// Lowercasing lets UsePreset compare the names directly with its own lowercase
					// keys.
					_musicPresetNames[i] = _musicPresetNames[i].toLowerCase();
					Log.d(TAG, "MusicPresetName[" + i + "/" + numberOfPresets + "] : " + _musicPresetNames[i]);
				}
			}
		}

		// The bass boost has its own null check and is created on the same session as the
		// equalizer.
		if(_bassBoost == null)
		{
			_bassBoost = new BassBoost(0, _mediaPlayers[0].getAudioSessionId());
		}
	}

	/**
	 * Must be called only between Initialize and Release, since _equalizer is used directly here.
	 */
	public int GetCurrentPresetEqualizer()
	{
		return(_equalizer.getCurrentPreset());
	}

	/**
	 * The id is narrowed to short and must be a preset number from 0 up to
	 * GetEqualizerNumberOfPresets() minus one.
	 */
	public void UsePresetEqualizer(int id, int pIndex)
	{
		if(_equalizer != null)
		{
			_equalizer.usePreset((short) id);
		}
	}

	/**
	 * Maps caller keys to device preset names, e.g. "hip_hop" becomes "hip hop", "classic" becomes
	 * "classical" and "electronic" becomes "heavy metal"; any other key is searched as given.
	 * Needs Initialize for _musicPresetNames.
	 */
	public void UsePreset(String id)
	{
		switch(id)
		{
			case "electronic" : id = "heavy metal";
				break;

			case "hip_hop" : id = "hip hop";
				break;

			case "classic" : id = "classical";
				break;

			case "jazz" : id = "jazz";
				break;

			case "rock" : id = "rock";
				break;

			case "dance" : id = "dance";
				break;

			case "pop" : id = "pop";
				break;

			case "normal" : id = "normal";
				break;
		}

		// Linear search over the cached names; if nothing matches, the current preset stays as it
		// was and the caller is not told.
		for(int countIndex = 0; countIndex < _musicPresetNames.length; countIndex++)
		{
			if(_musicPresetNames[countIndex].equals(id))
			{
				_equalizer.usePreset((short) countIndex);
				break;
			}
		}
	}

	/**
	 * A band level of 0 means no boost or cut. Bass boost is disabled and zeroed so that no
	 * low-end gain remains either.
	 */
	public void SetFlat()
	{
		if(_equalizer != null)
		{
			for(short i = 0; i < _freqRange.length; i++)
			{
				_equalizer.setBandLevel(i, (short)0);
			}
		}

		if(_bassBoost != null)
		{
			_bassBoost.setEnabled(false);
			_bassBoost.setStrength((short)0);
		}

		UpdateEqualizer();
	}

	/**
	 * Converts each band level into a percentage of the range around a midpoint of 50, e.g. with a
	 * range of -1500 to 1500, a level of 0 gives 0*100/3000+50 = 50 and 1500 gives 100.
	 */
	public void UpdateEqualizer()
	{
		for(int i = 0; i < _freqRange.length; i++)
		{
			int level = 0;
			if(_equalizer != null)
			{
				level = _equalizer.getBandLevel((short)i);
			}
			int levelPercent = level * 100 / (_bandLevelRangeMax - _bandLevelRangeMin) + 50;
		}
	}

	/**
	 * Enables the effect only for a positive value, so 0 both disables it and clears its strength;
	 * the value is narrowed to short. Returns false only when no bass boost exists.
	 */
	public boolean SetBassboost(int pValue, int pIndex)
	{
		boolean success = false;

		if(_bassBoost != null)
		{
			_bassBoost.setEnabled(pValue > 0);
			_bassBoost.setStrength((short) pValue);
			success = true;
		}

		return (success);
	}

	/**
	 * Maps a 0–100 percentage linearly onto the band range and applies it to every band, e.g.
	 * range -1500 to 1500 with 25 gives -1500 + 3000*25/100 = -750; values outside 0–100 land
	 * beyond the range.
	 */
	public void OnChangeValueEqualizer(int pValue)
	{
		int newLevel =  _bandLevelRangeMin + (_bandLevelRangeMax - _bandLevelRangeMin) * pValue / 100;

		for (int countIndex = 0; countIndex < _freqRange.length; countIndex++)
		{
			_equalizer.setBandLevel((short)countIndex, (short)newLevel);
		}
	}

	public void EnableEqualizer(boolean pEnable, int pIndex)
	{
		if(_equalizer != null)
			_equalizer.setEnabled(pEnable);
	}

	/**
	 * Reports false when no equalizer exists, so a caller cannot tell "disabled" from "not
	 * initialized".
	 */
	public boolean GetEnabledEqualizer(int pIndex)
	{
		return (_equalizer == null ? false : _equalizer.getEnabled());
	}

	public void EnableBasssboost(boolean pEnable)
	{
		if(_bassBoost != null)
			_bassBoost.setEnabled(pEnable);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	////
	////Download
	////
	public void CreateAfterDownload(String pSrc, int pPlayMediaType)
	{
		try
		{
			URL url = new URL(pSrc);
			URLConnection connection = url.openConnection();
			InputStream input = connection.getInputStream();
			// The fixed name means every download overwrites the previous one in the same cache
			// file.
			File newFile = new File(_context.getCacheDir(), "mediafile");
			FileOutputStream output = new FileOutputStream(newFile);
			byte[] buf = new byte[16384];
			int numread = 0;

			Log.i("FileOutputStream", "Download");

			// Copies in chunks of up to 16 KB until read reports no more bytes, which is -1 at end
			// of stream.
			while ((numread = input.read(buf)) > 0)
			{
				output.write(buf, 0, numread);
			}

			output.flush();
			output.close();
			input.close();
			Log.i("FileOutputStream", "Saved");

			//media player를 media play type에 따라 하나로 사용하거나, group으로 묶어서 사용하거나.

			//case0 : media player 하나로 play하기
			if(pPlayMediaType == 0)
			{
				////////////////////////////////////////////////////////////////////
				////
				////player one channel play
				////
				MediaPlayer tmpPlayer = new MediaPlayer();
				// tmpPlayer is held only by this local and its listener, so no other method can
				// pause or stop it; it frees itself when playback completes.
				MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
						Log.i(TAG, "MediaPlayer Released");
					}
				};

				tmpPlayer.setOnCompletionListener(onCompletionListener);

				FileInputStream newFileStream = new FileInputStream(newFile);

				// setDataSource keeps its own handle to the descriptor, so the stream can be
				// closed before the synchronous prepare().
				tmpPlayer.setDataSource(newFileStream.getFD());
				newFileStream.close();
				tmpPlayer.prepare();

				Log.i(TAG, "Start Player");

				tmpPlayer.start();
			}
			//case1 : group으로 묶어서 play하기
			else if(1 == pPlayMediaType)
			{
				// This path releases the players from Initialize or an earlier download and builds
				// five fresh ones in their place; the equalizer and bass boost stay bound to the
				// session of the earlier player 0.
				if (_mediaPlayers != null)
				{
					for (int i = 0; i < _mediaPlayers.length; i++)
					{
						_mediaPlayers[i].release();
					}
				}

				_mediaPlayers = new MediaPlayer[5];
				// Resetting the counter makes the prepared listener count only players of this new
				// group.
				_preparedCount = 0;

				for (int i = 0; i < _mediaPlayers.length; i++)
				{
					_mediaPlayers[i] = new MediaPlayer();
				}

				////////////////////////////////////////////////////////////////////
				////
				////player group play
				////
				MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// The player stays in _mediaPlayers for later calls, so it is reset, not
						// released.
						mp.reset();

						Log.i(TAG, "MediaPlayer Reset");
					}
				};

				/**
				 * when all players are prepared, play them all together
				 */
				MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
				{

					// Each prepared player adds one to _preparedCount; only when all five have
					// reported does the group start.
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						//_preparedCount is a class level variable
						_preparedCount++;
						if (_preparedCount == _mediaPlayers.length)
						{
							// Priming each player with start, pause and seek to 0 leaves all of
							// them at the same position, so the starts in the next loop run back
							// to back.
							for (int i = 0; i < _mediaPlayers.length; i++)
							{
								_mediaPlayers[i].start();
								_mediaPlayers[i].pause();
								_mediaPlayers[i].seekTo(0);//seek back to the beginning
							}

							for (int i = 0; i < _mediaPlayers.length; i++)
							{
								_mediaPlayers[i].start();
							}
						}
					}
				};

				// One open file is shared; every player reads from the same descriptor, and keeps its
				// own copy of it, so the file is closed once all are prepared.
				FileInputStream newFileStream = new FileInputStream(newFile);

				for (int i = 0; i < _mediaPlayers.length; i++)
				{
					_mediaPlayers[i].setOnCompletionListener(onCompletionListener);
					_mediaPlayers[i].setOnPreparedListener(onPreparedListener);
					_mediaPlayers[i].setDataSource(newFileStream.getFD());
					_mediaPlayers[i].prepare();
				}

				newFileStream.close();

				Log.i(TAG, "Start Player");
			}
		}
		catch (Exception e)
		{
			// Any failure in download, file handling or player setup is printed and swallowed; the
			// caller gets no result and Unity gets no status message.
			e.printStackTrace();
		}
	}

	/**
	 * Holds the last source given to _PrepareStream.
	 */
	private String _url;

	private int _preparedCount;

	/**
	 * Holds the position saved by Pause and zeroed by Stop; GetCurrentPosition(false) returns it.
	 */
	private int _currentPosition;

	/**
	 * Initialize and CreateAfterDownload type 1 fill this array and Release nulls it; loops cover
	 * only the first _activeChannelCount entries, so that count must not exceed the array length.
	 */
	private MediaPlayer _mediaPlayers[];

	private int _audioOutputType;
	/**
	 * Holds 0 until Prepare sets it, so before then the loops over active players do nothing.
	 */
	private int _activeChannelCount;

	/**
	 * Holds the values last passed to _SetVolumePan; GetVolume and GetPan return these whatever
	 * index they are given.
	 */
	private float _volume;
	private float _panStereo;

	/**
	 * Output types matched by Prepare; _2, _5, _7 and _7_1 have no case there, so they leave the
	 * active count unchanged.
	 */
	private final int _1_1 = 0;
	private final int _1_1_5 = 1;
	private final int _5_1 = 2;
	private final int _5_5 = 3;
	private final int _2 = 4;
	private final int _5 = 5;
	private final int _7 = 6;
	private final int _7_1 = 7;

	/**
	 * Records id, action and output type, then sets the active count; only _5_1 loads a source,
	 * e.g. type 2 makes player 0 active and loads pStreamURL, while type 3 marks five players
	 * active without loading anything.
	 */
	public void Prepare(long pId, int pAction, int pAudioOutputType, String pStreamURL, boolean playNow, float pVolume, float pPanStereo)
	{
		Log.d(TAG, "[Prepare] - id : " + pId
				+ " , action : " + pAction
				+ " , outputType : " + pAudioOutputType
				+ " , streamURL : " + pStreamURL
				+ " , playNow : " + playNow
				+ " , volume : " + pVolume
				+ " , pan : " + pPanStereo);

		_id = pId;
		_action = pAction;
		_audioOutputType = pAudioOutputType;

		switch (pAudioOutputType)
		{
			case _1_1:
				_activeChannelCount = 1;
				break;
			case _1_1_5:
				_activeChannelCount = 1;
				break;
			case _5_1:
				_activeChannelCount = 1;
				_PrepareStream(pStreamURL, FILE_DOWNLOADED, playNow, pVolume, pPanStereo);
				break;
			case _5_5:
				_activeChannelCount = 5;
				break;
		}
	}

	/**
	 * Frees every player and both effects but keeps the instance, context, Unity target and the
	 * cached range, labels and preset names; the effects are released only if a player array
	 * existed.
	 */
	public void Release()
	{
		if (_mediaPlayers != null)
		{
			for (int countIndex = 0; countIndex < _mediaPlayers.length; countIndex++)
			{
				_mediaPlayers[countIndex].release();
				_mediaPlayers[countIndex] = null;
			}

			// With the players and effects gone, a later Initialize builds them again. A download
			// after Release builds players without effects, so the effects may already be gone.
			_mediaPlayers = null;

			if (_equalizer != null)
			{
				_equalizer.release();
				_equalizer = null;
				_bassBoost.release();
				_bassBoost = null;
			}
		}
	}

	/**
	 * Decides local versus network by a substring test, then for each active player resets it,
	 * sets the source, registers listeners chosen by pPlayNow and starts an asynchronous prepare;
	 * the results arrive through callbacks.
	 */
	private void _PrepareStream(String pURL, int pAudioSourceType, boolean pPlayNow, float pVolume, float pPanStereo)
	{
		boolean localFile = true;
		_url = pURL;

		// The test matches anywhere in the lowercased text, e.g. "/sdcard/shttp.mp3" contains
		// "http" and is treated as a network URL.
		if (_url.toLowerCase().contains("http") || _url.toLowerCase().contains("ftp"))
		{
			localFile = false;
		}

		FileInputStream fileInputStream = null;
		FileDescriptor fileDescriptor = null;

		if (true == localFile)
		{
			try
			{
				// If the file cannot be opened, the exception is printed and fileDescriptor stays
				// null for the setDataSource call below.
				fileInputStream = new FileInputStream(_url);
			}
			catch (FileNotFoundException pException)
			{
				pException.printStackTrace();
			}

			try
			{
				if (fileInputStream != null)
				{
					fileDescriptor = fileInputStream.getFD();
				}
			}
			catch (IOException pException)
			{
				pException.printStackTrace();
			}
		}

		try
		{
			for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
			{
				// reset returns the player to the idle state, which setDataSource requires even if
				// the player held an earlier source.
				_mediaPlayers[countIndex].reset();

				if (false == localFile)
				{
					_mediaPlayers[countIndex].setDataSource(_url);
				}
				else
				{
					_mediaPlayers[countIndex].setDataSource(fileDescriptor);
				}
			}

			// The players keep their own copy of the descriptor, so the file is closed here.
			if (fileInputStream != null)
			{
				fileInputStream.close();
			}
		}
		catch (IllegalArgumentException pException)
		{
			pException.printStackTrace();
		}
		catch (SecurityException pException)
		{
			pException.printStackTrace();
		}
		catch (IllegalStateException pException)
		{
			pException.printStackTrace();
		}
		catch (IOException pException)
		{
			pException.printStackTrace();
		}

		// With pPlayNow false the players are only prepared and Play must start them; with true
		// each player starts itself in its prepared callback.
		try
		{
			if (false == pPlayNow)
			{
				for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
				{
					//prepared - media player status
					_mediaPlayers[countIndex].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer pMediaPlayer)
						{
							// For id 12 and action 3 this produces
							// "media_player_status@12@3@prepared_only"; _id and _action are read
							// when the callback fires, not when it was registered.
							String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "prepared_only";

							Log.d(TAG, sendMessage);

							// A message is sent only when both the object and method names stored
							// by Initialize are non-empty.
							if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
							{
								UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
							}

							_SetVolumePan(pMediaPlayer, pVolume, pPanStereo);

							_playStatus = PLAY_STATUS_PREPRED_PLAYING;

							Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_PREPRED_PLAYING");
						}
					});

					//completion - media player status
					_mediaPlayers[countIndex].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer pMediaPlayer)
						{
							// reset puts the finished player back to idle, so Play cannot restart
							// it until another Prepare sets a source and prepares it.
							pMediaPlayer.reset();

							String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "finished";

							Log.d(TAG, sendMessage);

							if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
							{
								UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
							}

							_playStatus = PLAY_STATUS_FINISHED_PLAYING;

							Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_FINISHED_PLAYING");
						}
					});

					//info - media player status
					_mediaPlayers[countIndex].setOnInfoListener(new MediaPlayer.OnInfoListener()
					{
						@Override
						public boolean onInfo(MediaPlayer pMediaPlayer, int pWhat, int pExtra)
						{
							switch (pWhat)
							{
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								{
									String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "started_buffering";

									Log.d(TAG, sendMessage);

									if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
									{
										UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
									}

									_playStatus = PLAY_STATUS_STARTED_BUFFERING;

									Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_STARTED_BUFFERING");
								}
								break;
								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								{
									String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "finished_buffering";

									Log.d(TAG, sendMessage);

									if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
									{
										UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
									}

									_playStatus = PLAY_STATUS_FINISHED_BUFFERING;

									Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_FINISHED_BUFFERING");
								}
								break;
							}

							// Returning false reports the event as not handled.
							return (false);
						}
					});

					// prepareAsync returns at once; the prepared, info and completion listeners
					// above report the outcome later.
					_mediaPlayers[countIndex].prepareAsync();
				}
			}
			else // (true == pPlayNow)
			{
				for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
				{
					//prepared and started play - media player status
					_mediaPlayers[countIndex].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer pMediaPlayer)
						{
							String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "prepared_and_started_play";

							Log.d(TAG, sendMessage);

							if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
							{
								UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
							}

							_playStatus = PLAY_STATUS_PREPRED_PLAYING;

							Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_PREPRED_PLAYING");

							// Volume and pan are applied before start, so playback begins at the
							// requested balance.
							_SetVolumePan(pMediaPlayer, pVolume, pPanStereo);

							pMediaPlayer.start();

							_playStatus = PLAY_STATUS_STARTED_PLAYING;

							Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_STARTED_PLAYING");
						}
					});

					//completion - media player status
					_mediaPlayers[countIndex].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer pMediaPlayer)
						{
							pMediaPlayer.reset();

							String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "finished";

							Log.d(TAG, sendMessage);

							if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
							{
								UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
							}

							_playStatus = PLAY_STATUS_FINISHED_PLAYING;

							Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_FINISHED_PLAYING");
						}
					});

					//info - media player status
					_mediaPlayers[countIndex].setOnInfoListener(new MediaPlayer.OnInfoListener()
					{
						@Override
						public boolean onInfo(MediaPlayer pMediaPlayer, int pWhat, int pExtra)
						{
							switch (pWhat)
							{
								case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								{
									String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "started_buffering";

									Log.d(TAG, sendMessage);

									if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
									{
										UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
									}

									_playStatus = PLAY_STATUS_STARTED_BUFFERING;

									Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_STARTED_BUFFERING");
								}
								break;
								case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								{
									String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "finished_buffering";

									Log.d(TAG, sendMessage);

									if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
									{
										UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
									}

									_playStatus = PLAY_STATUS_FINISHED_BUFFERING;

									Log.d(TAG, "PlayStatus - " + _id + " , " + _action + " - PLAY_STATUS_FINISHED_BUFFERING");
								}
								break;
							}

							return (false);
						}
					});

					_mediaPlayers[countIndex].prepareAsync();
				}
			}
		}
		catch (IllegalStateException pException)
		{
			pException.printStackTrace();
		}
	}

	/**
	 * Acts only while player 0 is not playing; -1 starts every active player, any other value
	 * starts just that index, and the status message is sent in both cases.
	 */
	public void Play(int pIndex)
	{
		if (_mediaPlayers != null && IsPlaying() == 0)
		{
			if (-1 == pIndex)
			{
				for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
				{
					_mediaPlayers[countIndex].start();
				}
			}
			else
			{
				_mediaPlayers[pIndex].start();
			}

			_playStatus = PLAY_STATUS_STARTED_PLAYING;

			Log.d(TAG, "PlayStatus - " + _id + " - PLAY_STATUS_STARTED_PLAYING");

			String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "started_playing";

			if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
			{
				UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
			}
		}
	}

	public void Pause(int pIndex)
	{
		if (_mediaPlayers != null && 1 == IsPlaying())
		{
			// The position is read from player 0 before pausing, so it can be applied to every
			// player afterwards.
			_currentPosition = GetCurrentPosition(true);

			Log.d("native", "Pause - CurrentPosition : " + _currentPosition);

			if (-1 == pIndex)
			{
				for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
				{
					_mediaPlayers[countIndex].pause();
				}
			}
			else
			{
				_mediaPlayers[pIndex].pause();
			}

			// Seeking every active player to player 0's saved position keeps the group aligned,
			// even when only one index was paused.
			SeekTo(_currentPosition);

			_playStatus = PLAY_STATUS_PAUSED_PLAYING;

			Log.d(TAG, "PlayStatus - " + _id + " - PLAY_STATUS_PAUSED_PLAYING");

			String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "paused_playing";

			if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
			{
				UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
			}
		}
	}

	public void Reset()
	{
		if (_mediaPlayers != null)
		{
			for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
			{
				_mediaPlayers[countIndex].reset();
			}
		}
	}

	/**
	 * With pRealStop true the players are stopped and must be prepared again before they can
	 * start; with false Pause is used, which acts only while playing. The stopped status, zeroed
	 * position and message follow either way.
	 */
	public void Stop(int pIndex, boolean pRealStop)
	{
		if (_mediaPlayers != null)
		{
			if (true == pRealStop)
			{
				if (-1 == pIndex)
				{
					for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
					{
						_mediaPlayers[countIndex].stop();
					}
				}
				else
				{
					_mediaPlayers[pIndex].stop();
				}
			}
			else
			{
				Pause(pIndex);
			}

			_playStatus = PLAY_STATUS_STOPPED_PLAYING;

			Log.d(TAG, "PlayStatus - " + _id + " - PLAY_STATUS_STOPPED_PLAYING");

			_currentPosition = 0;

			String sendMessage = "media_player_status@" + _id + "@" + _action + "@" + "stopped_playing";

			if (false == GlobalSet.UnityGameObjectName.isEmpty() && false == GlobalSet.UnityMethodName.isEmpty())
			{
				UnityPlayer.UnitySendMessage(GlobalSet.UnityGameObjectName, GlobalSet.UnityMethodName, sendMessage);
			}
		}
	}

	public void SeekTo(int pMilliSeconds)
	{
		if (_mediaPlayers != null)
		{
			for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
			{
				_mediaPlayers[countIndex].seekTo(pMilliSeconds);
			}
		}
	}

	/**
	 * Returns -1 without players, 0 when player 0 is not playing and 1 when it is; the other
	 * players are not checked.
	 */
	public int IsPlaying()
	{
		int status = 1;

		if (_mediaPlayers == null)
		{
			status = -1;
		}
		else
		{
			if (false == _mediaPlayers[0].isPlaying())
			{
				status = 0;
			}
		}

		return (status);
	}

	/**
	 * Uses the same three values as IsPlaying, also judged by player 0 alone.
	 */
	public int IsLooping()
	{
		int status = 1;

		if (_mediaPlayers == null)
		{
			status = -1;
		}
		else
		{
			if (false == _mediaPlayers[0].isLooping())
			{
				status = 0;
			}
		}

		return (status);
	}

	public void SetLooping(boolean pLooping)
	{
		if (_mediaPlayers != null)
		{
			for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
			{
				_mediaPlayers[countIndex].setLooping(pLooping);
			}
		}
	}

	/**
	 * Pan runs from -1 to 1 and scales down the opposite side, e.g. volume 0.8 with pan -0.25
	 * gives left 0.8 and right 0.8*0.75 = 0.6.
	 */
	private void _SetVolumePan(MediaPlayer pMediaPlayer, float pVolume, float pPanStereo)
	{
		_volume = pVolume;
		_panStereo = pPanStereo;

		float leftVolume = pVolume, rightVolume = pVolume;

		if (_panStereo < 0.0f)
		{
			//character is left, so right speaker is decrease.
			rightVolume *= (1.0f - java.lang.Math.abs(_panStereo));
		}
		else if (_panStereo > 0.0f)
		{
			//character is right, so left speaker is decrease.
			leftVolume *= (1.0f - java.lang.Math.abs(_panStereo));
		}

		pMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Same balance rule as the player overload; an index of -1 applies it to every active player,
	 * and any other index to that player only.
	 */
	private void _SetVolumePan(int pMediaPlayerIndex, float pVolume, float pPanStereo)
	{
		_volume = pVolume;
		_panStereo = pPanStereo;

		float leftVolume = pVolume, rightVolume = pVolume;

		if (_panStereo < 0.0f)
		{
			//character is left, so right speaker is decrease.
			rightVolume *= (1.0f - java.lang.Math.abs(_panStereo));
		}
		else if (_panStereo > 0.0f)
		{
			//character is right, so left speaker is decrease.
			leftVolume *= (1.0f - java.lang.Math.abs(_panStereo));
		}

		if (-1 == pMediaPlayerIndex)
		{
			for (int countIndex = 0; countIndex < _activeChannelCount; countIndex++)
			{
				_mediaPlayers[countIndex].setVolume(leftVolume, rightVolume);
			}
		}
		else
		{
			_mediaPlayers[pMediaPlayerIndex].setVolume(leftVolume, rightVolume);
		}
	}

	public float GetPan(int pMediaPlayerIndex)
	{
		return (_panStereo);
	}

	public void SetPan(int pMediaPlayerIndex, float pVolume, float pPanStereo)
	{
		_SetVolumePan(pMediaPlayerIndex, pVolume, pPanStereo);
	}

	public float GetVolume(int pMediaPlayerIndex)
	{
		return (_volume);
	}

	public void SetVolume(int pMediaPlayerIndex, float pVolume, float pPanStereo)
	{
		_SetVolumePan(pMediaPlayerIndex, pVolume, pPanStereo);
	}

	public int GetPlayStatus()
	{
		return (_playStatus);
	}

	public void SetPlayStatus(int pPlayStatus)
	{
		_playStatus = pPlayStatus;
	}

	public int GetDuration()
	{
		return (_mediaPlayers == null ? -1 : _mediaPlayers[0].getDuration());
	}

	/**
	 * true reads player 0 live; false returns the position saved by Pause or zeroed by Stop.
	 */
	public int GetCurrentPosition(boolean pRealCurrentPosition)
	{
		return (_mediaPlayers == null ? -1 : (false == pRealCurrentPosition ? _currentPosition : _mediaPlayers[0].getCurrentPosition()));
	}

	/**
	 * Mutes the device-wide music stream, not only these players; API 23 and later use
	 * adjustStreamVolume with ADJUST_MUTE and older versions use setStreamMute.
	 */
	public void Mute()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		else
			_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

	public void Unmute()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
		else
			_audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	public int GetStreamMaxVolume()
	{
		return (_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	public int GetStreamVolume()
	{
		return (_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The value should lie from 0 to GetStreamMaxVolume(); FLAG_PLAY_SOUND makes the system play a
	 * feedback tone on change.
	 */
	public void SetStreamVolume(int pStreamVolume)
	{
		_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pStreamVolume, AudioManager.FLAG_PLAY_SOUND);
	}
}
