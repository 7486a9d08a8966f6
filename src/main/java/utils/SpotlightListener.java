package utils;

/** Told about a spotlight's events; handed to SpotlightView.setListener. */
public interface SpotlightListener {
}
