/*
 * Stand-in for the device's media decoder. Under Robolectric, android.media.MediaPlayer plays only
 * what its shadow has been told about; this fetches each media file a server offers, reads its
 * length from the file's own header (WAV or AVI) and tells the shadow, so the player prepares and
 * plays it for that long.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaDecoder {

    /** Registers each file; call again in every test, since Robolectric forgets them after one. */
    public static void register(List<String> urls) throws IOException {
        for (String url : urls)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(durationMillis(read(url)), 0));
    }

    static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The length of a PCM WAV or an AVI file, from its header. */
    static int durationMillis(byte[] file) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        String form = new String(file, 8, 4, StandardCharsets.US_ASCII);
        if (form.equals("WAVE")) {
            int byteRate = b.getInt(28);
            for (int at = 12; at + 8 <= file.length; at += 8 + b.getInt(at + 4)) {
                if (new String(file, at, 4, StandardCharsets.US_ASCII).equals("data"))
                    return (int) (1000L * b.getInt(at + 4) / byteRate);
            }
        } else if (form.equals("AVI ")) {
            // The main header follows RIFF, LIST and its "hdrl" and "avih" codes.
            int microsPerFrame = b.getInt(32);
            int frames = b.getInt(32 + 16);
            return (int) ((long) microsPerFrame * frames / 1000);
        }
        throw new IOException("Not a media file this decoder reads");
    }
}
