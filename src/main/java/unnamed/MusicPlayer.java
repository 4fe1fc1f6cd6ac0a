package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Background music through the host's MMAPI. The files sit at the root of the resources ("/" + fileName).
// No caller has a try, so nothing here throws.
public final class MusicPlayer {

    public String fileName = null;

    private Player player = null;

    // loads the current file with a loop count; does not start it
    public void play(int loops) {
        stop();
        try {
            InputStream in = getClass().getResourceAsStream("/" + fileName);
            player = Manager.createPlayer(in, fileName.endsWith(".mp3") ? "audio/mpeg" : "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loops);
        } catch (Exception e) {
            stop();
        }
    }

    public void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    // stops and frees the player; safe when there is none
    public void stop() {
        try {
            if (player != null) {
                player.stop();
                player.close();
            }
        } catch (Exception e) {
        }
        player = null;
    }
}
