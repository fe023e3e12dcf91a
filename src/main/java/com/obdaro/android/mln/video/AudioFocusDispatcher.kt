/*
 * Sits between the player controls and the player: a play request first obtains audio focus, and
 * the focus listener pauses whichever player got it.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.media.AudioManager
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player

/**
 * Asks for audio focus before the player plays and pauses the player when another app takes the
 * focus for good. clear() gives the focus back.
 */
@Suppress("DEPRECATION")
class AudioFocusDispatcher(context: Context) : DefaultControlDispatcher() {

    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusedPlayer: Player? = null

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            // Only a permanent loss pauses the player; transient losses and ducking leave playback
            // unchanged.
            focusedPlayer?.playWhenReady = false
            focusedPlayer = null
        }
    }

    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        // Focus is requested only while no player holds it. Pausing does not give it back, so
        // resuming later needs no new request.
        if (playWhenReady && focusedPlayer == null) {
            val result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Returning false without calling super leaves playWhenReady as it was, so a
                // refused request never starts playback.
                return false
            }
            focusedPlayer = player
        }
        return super.dispatchSetPlayWhenReady(player, playWhenReady)
    }

    fun clear() {
        audioManager.abandonAudioFocus(focusChangeListener)
        focusedPlayer = null
    }
}
