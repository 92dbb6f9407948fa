package com.belnotra.androidhurricanesapp.utils;

import android.content.Context;
import android.media.AudioManager;

/** Takes and gives back the audio focus for playback. */
public class AudioFocusHelper {
    /** One listener for every helper, so any helper can give back the focus that another took. */
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = focusChange -> {
    };

    public void requestAudioFocus(Context context) {
        audioManager(context).requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void releaseAudioFocus(Context context) {
        audioManager(context).abandonAudioFocus(FOCUS_LISTENER);
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
