package BraroRen;

public interface EditWPUpdateListener {

/**
 * Receives the event describing a waypoint change.
 */
public void wpChanged (WPUpdateEvent je);
}
