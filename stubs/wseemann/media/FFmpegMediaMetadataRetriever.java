// Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (served only with Android-native code
// that cannot load here): hands each call on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** A local path, or an http(s) address read over the network. */
    public void setDataSource(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    /** Keys are the textual metadata names ("album", "artist", ...); null for an unknown key. */
    public String extractMetadata(String key) {
        int androidKey;
        switch (key) {
            case "album":
                androidKey = MediaMetadataRetriever.METADATA_KEY_ALBUM;
                break;
            case "artist":
                androidKey = MediaMetadataRetriever.METADATA_KEY_ARTIST;
                break;
            default:
                return null;
        }
        return retriever.extractMetadata(androidKey);
    }

    /** option uses the same numbering as MediaMetadataRetriever.OPTION_* (2 = closest sync frame). */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
