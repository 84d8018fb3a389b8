/*
 * Plays one audio file at a time through a single MediaPlayer that lives as long as the lazily
 * created singleton. loadFile resets and synchronously prepares the player for a path, play starts
 * it only when idle, and stopPlaying halts it and reports completion.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.io.IOException;

public class AudioPlayer
{
	private static AudioPlayer instance = null;
	private MediaPlayer player;
	private OnCompletionListener completionListener;

	public static AudioPlayer getInstance()
	{
		if (instance == null)
			instance = new AudioPlayer();

		return instance;
	}

	private AudioPlayer()
	{
		player = new MediaPlayer();
	}

	public void loadFile(String filename)
	{
		// reset returns the player to idle so a new data source can be set after an earlier file.
		// Any failure is only printed, leaving the player unprepared.
		player.reset();
		try
		{
			player.setDataSource(filename);
			player.prepare();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void play()
	{
		if (player != null)
			if (!player.isPlaying())
				player.start();
	}

	public boolean isPlaying()
	{
		if (player != null)
			return player.isPlaying();
		return false;
	}

	public int getDuration()
	{
		if (player != null)
			return player.getDuration();
		return 0;
	}

	public void stopPlaying()
	{
		if (player != null)
			if (player.isPlaying())
			{
				player.stop();
				// stop does not fire MediaPlayer's own completion callback, so the stored listener
				// is invoked by hand.
				if (completionListener != null)
					completionListener.onCompletion(player);
			}
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		if (player != null)
		{
			completionListener = listener;
			player.setOnCompletionListener(listener);
		}
	}
}
