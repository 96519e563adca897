/*
 * Stand-in for the JSR-135 PlayerListener interface, compile-time only.
 * MicroEmulator 2.0.4 ships the MIDP 2.0 media subset, whose PlayerListener lacks STOPPED_AT_TIME,
 * and no registry serves the full JSR-135 API. This interface holds playerUpdate and the event
 * constants player.AudioPlayer uses, with the JSR-135 string values that the host fires. It is
 * compiled with the project so the constants resolve and is kept out of the suite jar, so the
 * host's own interface is the one loaded at run time.
 */
package javax.microedition.media;

/**
 * Unlike JSR-135, omits CLOSED, VOLUME_CHANGED and other events.
 */
public interface PlayerListener {

    String STARTED = "started";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String END_OF_MEDIA = "endOfMedia";
    String DEVICE_UNAVAILABLE = "deviceUnavailable";
    String DEVICE_AVAILABLE = "deviceAvailable";
    String ERROR = "error";

    void playerUpdate(Player player, String event, Object eventData);
}
