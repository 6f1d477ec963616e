/*
 * Plays four short sound effects through one SoundPool kept in static fields. Init must run first:
 * it builds the pool once and loads the four raw resources, keeping the ids that load returns.
 * Each play method does nothing while the pool is null. Release frees the pool and nulls it, so a
 * later Init builds and loads everything again.
 */
package com.garrobex.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garrobex.garrobex.R;

public class SoundPlayer
{
	private static SoundPool sp = null;
	private static Integer SurveySoundId = null;       // 数据采集成功声音
	private static Integer WarnSoundId = null;         // 警告声音
	private static Integer KeySoundId = null;          // 按键声音
	private static Integer StakeOutSoundId = null;     // 放样计算判别声音
	
	/**
	 * Stream id that play returned for the latest stake-out sound, or 0 if that play failed.
	 */
	private static int lastStake = 0;
	
	public SoundPlayer()
	{
		
	}
	
	public static void Init(Context context)
	{
		// Repeated calls to Init keep the existing pool and its loaded ids.
		if (sp == null)
		{
			// The pool allows one active stream, so starting a sound can stop one that is still
			// playing.
			sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			
			SurveySoundId = sp.load(context, R.raw.scanok, 1);
			WarnSoundId = sp.load(context, R.raw.warning, 1);
			KeySoundId = sp.load(context, R.raw.key, 1);
			StakeOutSoundId = sp.load(context, R.raw.stakeout, 1);
		}
	}
	
	public static void Release()
	{
		if (sp != null)
		{
			// Pauses any active streams before the pool's resources are freed.
			sp.autoPause();
			sp.release();
		}
		sp = null;
	}
	
	public static void playKeySound()
	{
		if (sp != null)
			sp.play(KeySoundId, 1, 1, 1, 0, 1);
	}
	
	public static void playStakeOutSound()
	{
		if (sp != null)
			lastStake = sp.play(StakeOutSoundId, 1, 1, 1, 0, 1);
	}
	
	public static void playSurveySound()
	{
		if (sp != null)
		{
			sp.play(SurveySoundId, 1, 1, 1, 0, 1);
		}
	}

	public static void playWarnSound()
	{
		if (sp != null)
		{
			sp.play(WarnSoundId, 1, 1, 1, 0, 1);
		}
	}
}
