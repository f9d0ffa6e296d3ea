/*
 * Stand-in for the audio_mixer library's GeneralAudioInput: reads the file's duration through the
 * platform's media metadata.
 */
package zeroonezero.android.audio_mixer.input;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class GeneralAudioInput implements AudioInput {

    private final long durationUs;

    /**
     * No audio is decoded here, unlike the library's input, which feeds decoded samples to the
     * mixer.
     */
    public GeneralAudioInput(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationMs == null) {
                throw new IOException("no duration in " + path);
            }
            durationUs = Long.parseLong(durationMs) * 1000L;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            retriever.release();
        }
    }

    @Override
    public long getEndTimeUs() {
        return durationUs;
    }
}
