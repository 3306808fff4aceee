/*
 * Stand-in for the handset's player factory, javax.microedition.media.Manager. It goes ahead of the
 * MicroEmulator jar on the class path (not into the game's jar): MicroEmulator 2.0.4's own Manager
 * matches content types by case, so it has no player for the game's "audio/X-wav", and its WAV
 * player has no VolumeControl. This one matches content types ignoring case, hands "audio/midi" on
 * to MicroEmulator's MIDI player and plays "audio/x-wav" through a ClipPlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public final class Manager {

    /**
     * A null type throws here, where the MMAPI Manager guesses from the stream.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        if ("audio/midi".equalsIgnoreCase(type)) {
            MidiAudioPlayer midiPlayer = new MidiAudioPlayer();
            // Its open() reports false even when it succeeds, and prints its own failures.
            midiPlayer.open(stream, type);
            player = midiPlayer;
        } else if ("audio/x-wav".equalsIgnoreCase(type)) {
            player = new ClipPlayer(stream);
        } else {
            throw new MediaException("no player for " + type);
        }
        // Registered with the host, as its own players are, so that it closes them with the MIDlet.
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
