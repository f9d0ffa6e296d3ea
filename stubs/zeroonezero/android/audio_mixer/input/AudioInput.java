/*
 * Stand-in for the audio_mixer library's AudioInput: an audio file's length.
 */
package zeroonezero.android.audio_mixer.input;

public interface AudioInput {
    long getEndTimeUs();
}
