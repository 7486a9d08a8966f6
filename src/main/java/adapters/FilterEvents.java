package adapters;

/** The search filter's events. */
public final class FilterEvents {

    private FilterEvents() {
    }

    /** Told when the search filter is switched on or off. */
    public interface FilterChangeListener {
        void onFilterChanged(boolean enabled);
    }
}
