package shape;

/** The highlighted shape handed to SpotlightView.setCircleShape. */
public class SpotlightShape {
}
