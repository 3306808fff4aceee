/*
 * Stand-in for the handset's WAV player, made by the stand-in Manager beside it: plays a WAV stream
 * through a javax.sound.sampled.Clip, and is its own VolumeControl, which sets the clip's gain. The
 * members that the game calls do the work; the rest of the Player interface stays minimal.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

final class ClipPlayer implements Player, VolumeControl, LineListener {
    private final InputStream stream;
    private Clip clip;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int level = 100;
    private boolean muted;

    ClipPlayer(InputStream stream) {
        this.stream = stream;
    }

    public void realize() throws MediaException {
        if (clip != null) {
            return;
        }
        try {
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(stream)));
        } catch (Exception cause) {
            throw new MediaException(cause.toString());
        }
        clip.addLineListener(this);
        state = REALIZED;
        applyGain();
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (clip.getFramePosition() >= clip.getFrameLength()) {
            clip.setFramePosition(0);
        }
        state = STARTED;
        clip.loop(loopCount == -1 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
    }

    public void stop() throws MediaException {
        if (state == STARTED) {
            state = PREFETCHED;
            clip.stop();
        }
    }

    /** The clip stops by itself at the end of the sound; the player is then no longer STARTED. */
    public void update(LineEvent event) {
        if (event.getType() == LineEvent.Type.STOP && state == STARTED) {
            state = PREFETCHED;
        }
    }

    public int getState() {
        return state;
    }

    public void setLoopCount(int count) {
        loopCount = count;
    }

    /**
     * Only the short name matches here, while MMAPI also accepts the fully qualified control name.
     */
    public Control getControl(String type) {
        return "VolumeControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        applyGain();
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
        applyGain();
    }

    public boolean isMuted() {
        return muted;
    }

    /** Level 100 is full gain and each halving of the level takes 6 dB off; 0 or muted is silence. */
    private void applyGain() {
        if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            return;
        }
        FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        float decibels = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), decibels)));
    }

    public void deallocate() {
    }

    public void close() {
        if (clip != null) {
            clip.close();
        }
        state = CLOSED;
    }

    /**
     * Ignores the time and never seeks, unlike MMAPI, which moves playback.
     */
    public long setMediaTime(long now) throws MediaException {
        return now;
    }

    public long getMediaTime() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondPosition();
    }

    public long getDuration() {
        return clip == null ? TIME_UNKNOWN : clip.getMicrosecondLength();
    }

    public String getContentType() {
        return "audio/x-wav";
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
