package config;

/**
 * Settings handed to SpotlightView.setConfiguration as one object; the view keeps its own
 * defaults, so the object carries no values.
 */
public class SpotlightConfig {
}
