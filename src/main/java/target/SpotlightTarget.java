package target;

/** The view that SpotlightView.setTargetView highlights. */
public interface SpotlightTarget {
}
