package small.kitchen.design;

/**
 * The audio player's states, as its broadcasts name them.
 */
public final class AudioPlayback {

    public enum AudioState { Stopped, Preparing, Playing, Paused }

    private AudioPlayback() {
    }
}
