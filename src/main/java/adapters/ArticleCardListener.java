package adapters;

/**
 * Listener types of the story cards (ArticleCardAdapter) under a story in the reader.
 */
public class ArticleCardListener {

    /**
     * Implemented by the story page that shows the cards. added tells whether the story's magazine
     * is now among the user's favourites; the page redraws its cards with it.
     */
    public interface ItemsChangeListener {
        void onItemsChanged(boolean added);
    }
}
