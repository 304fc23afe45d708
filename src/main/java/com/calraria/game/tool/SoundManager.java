package com.calraria.game.tool;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.calraria.game.slotj.R;

import java.util.ArrayList;

public class SoundManager {
	/**
	 * Indexed by sound number: 1 the running light, 2 the bar win, 3 the jackpot wheels, 4 a bet.
	 */
	private static final int[] SOUNDS = new int[] { 0, R.raw.sound_run, R.raw.sound_bar, R.raw.sound_jackpot, R.raw.sound_bet };
	private SoundPool pool;
	private int[] soundIds = new int[SOUNDS.length];
	private ArrayList<Integer> streams = new ArrayList<Integer>();

	public SoundManager(Context context) {
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
		pool = new SoundPool.Builder().setMaxStreams(SOUNDS.length).setAudioAttributes(attributes).build();
		for (int i = 1; i < SOUNDS.length; i++) {
			soundIds[i] = pool.load(context, SOUNDS[i], 1);
		}
	}

	/**
	 * loop -1 repeats until stop(), 0 plays once. Nothing plays while audioOn is false.
	 */
	public void play(int sound, int loop, boolean audioOn) {
		if (audioOn) {
			streams.add(pool.play(soundIds[sound], 1.0f, 1.0f, 1, loop, 1.0f));
		}
	}

	public void stop() {
		for (int stream : streams) {
			pool.stop(stream);
		}
		streams.clear();
	}
}
