/*
 * Wraps a SoundPool that plays up to two streams at once on the music stream, maps caller indices
 * to loaded sound ids and steps through them in turn. It also reads and changes the music volume.
 * Each play path first checks Main.soundEnabled.
 */
package com.garlalix;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.HashMap;

class SoundPlayer {
	private Object nextSoundSemaphore = new Object();

	private SoundPool mSoundPool = null;
	private AudioManager mAudioManager = null;
	private HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();

	private Context mContext = null;

	private int nextSound = 0;

	int offVolume = 5;

	SoundPlayer(Context context) {
		mContext = context;
		// If creation fails, the pool stays null.
		try {
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,
					0);
		} catch (Exception ignored) {
		}
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	void clearSounds() {
		for (Integer i : mSoundMap.values()) {
			mSoundPool.unload(i);
		}
		mSoundMap.clear();
	}

	public void addSound(int resIndex, int id) {
		try {
			// Load failures are swallowed, so that index gets no entry and playSound skips it.
			int sound = mSoundPool.load(mContext, id, 1);
			mSoundMap.put(resIndex, sound);
		} catch (Exception ignored) {
		}
	}

	public void playSound(int sound) {
		if (!Main.soundEnabled)
			return;
		Integer n = mSoundMap.get(sound);
		if (n != null) {
			mSoundPool.play(n, 1, 1, 1, 0, 1f);
		}
	}

	void playNextSoundAsync() {
		if (Main.soundEnabled) {
			try {
				new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... params) {
						playNextSoundSync();
						return null;
					}
				}.execute();
			} catch (Exception ignored) {
			}
		}
	}

	void playNextSoundSync() {
		if (Main.soundEnabled) {
			int sound;
			// Under the lock the counter advances before use and wraps at the map size, so
			// concurrent tasks get distinct indices; with three sounds the order is 1, 2, 0, 1.
			synchronized (nextSoundSemaphore) {
				nextSound++;
				if (nextSound >= mSoundMap.size()) {
					nextSound = 0;
				}
				sound = nextSound;
			}
			playSound(sound);
		}
	}

	int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	boolean isSoundVolumeOff() {
		return getCurrentVolume() <= 0;
	}

	/**
	 * Adds i to the current volume, shows the system volume UI and returns the requested sum.
	 */
	int adjustSoundLevel(int i) {
		int high = getCurrentVolume();
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, high + i,
				AudioManager.FLAG_SHOW_UI);
		return high + i;
	}
}
