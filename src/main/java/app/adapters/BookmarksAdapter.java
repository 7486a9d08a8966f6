package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for rendering bookmarks in a RecyclerView.
 * Instantiate with a context, a list of bookmarks and
 * a listener to be fired when a bookmark is opened or deleted.
 */
public class BookmarksAdapter extends RecyclerView.Adapter {


    /**
     *  Listener for bookmark actions
     */
    public interface BookmarkActionListener
    {
        /**
         * Called when a bookmark is opened by the user
         *
         * @param bookmarks The bookmark opened by the user
         */
        void onBookmarkOpened(Bookmarks bookmarks);

        void onBookmarkDeleted(Bookmarks bookmarks);
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list only show after
     * setBookmarks.
     */
    private final List<Bookmarks> items = new ArrayList<>();
    private BookmarkActionListener listener;
    private Context context;


    private ImageLoader fileHelper;

    /**
     * Creates a BookmarksAdapter given a context, a list of bookmarks and
     * a listener
     *
     * @param context The context
     *
     * @param downloads List of bookmarks
     */
    public BookmarksAdapter(Context context,
                            Fragment fragment,
                            ArrayList<Bookmarks> downloads,
                            BookmarkActionListener listener) {
        this.context = context;

        // Copy the list
        this.items.clear();
        this.items.addAll(downloads);
        // One loader is shared by every view holder this adapter creates.
        this.fileHelper = new ImageLoader(fragment);
        this.listener = listener;
    }

    public void setBookmarks(ArrayList<Bookmarks> bookmarks) {
        int oldSize;
        // Empty input clears the list and reports the old range as removed; other input replaces
        // the contents, reporting the old range as removed and the new items as inserted.
        if(bookmarks.isEmpty())
        {
            oldSize = items.size();
            items.clear();
            // oldSize has to be read before clear(), or the reported range would be zero.
            notifyItemRangeRemoved(0, oldSize);
        }
        else {
            oldSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
            items.addAll(bookmarks);
            notifyItemRangeInserted(0, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so an item's ID changes when items shift.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BookmarkViewHolder.
        bindBookmark((BookmarkViewHolder) holder, position);
    }

    public void bindBookmark(BookmarkViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bookmarkrow, parent, false);
        return new BookmarkViewHolder(view, listener, fileHelper,context);
    }

    public void removeBookmark(Bookmarks bookmark) {
        int position;
        // The lookup uses Bookmarks.equals; a bookmark not in the list is ignored.
        position = items.indexOf(bookmark);
        if (position != -1) {
            items.remove(position);
            // Notify after removing, so the position matches the updated list.
            notifyItemRemoved(position);
        }
    }
}
