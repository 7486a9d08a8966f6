/*
 * Supplies a fixed set of eight fragment tabs to a ViewPager and routes search, filter and
 * progress events from the host to two of them. getItem creates a fresh fragment for each position
 * and keeps the latest ArticlesFragment and PurchasesFragment in fields, which the dispatch
 * methods call when set. getItemPosition serves as a refresh hook: on notifyDataSetChanged the
 * pager asks each live fragment for its position, and this method first tells that fragment to
 * reload its own content.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvarex.evrorex.fragment.ArticlesFragment;
import com.talvarex.evrorex.fragment.BookmarksFragment;
import com.talvarex.evrorex.fragment.FavouriteFragment;
import com.talvarex.evrorex.fragment.FollowingFragment;
import com.talvarex.evrorex.fragment.HashtagsFragment;
import com.talvarex.evrorex.fragment.LibraryFragment;
import com.talvarex.evrorex.fragment.PurchasesFragment;
import com.talvarex.evrorex.fragment.SavedArticlesFragment;

public class MainPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * Hold the last instances built for positions 3 and 0. They stay null until getItem creates
     * them, hence the null checks in every dispatch method.
     */
    private PurchasesFragment magazinesFragment;
    private ArticlesFragment articlesFragment;
    public MainPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Positions 0 through 7 each map to a case in getItem.
        return 8;
    }

    @Override
    public int getItemPosition(Object object) {

        // Each known fragment type reloads in place before its position is reported.
        if (object instanceof PurchasesFragment) {
            PurchasesFragment fragment = (PurchasesFragment) object;
            fragment.refresh();
        } else if (object instanceof FavouriteFragment) {
            FavouriteFragment fragment = (FavouriteFragment) object;
            fragment.refresh();
        } else if(object instanceof ArticlesFragment){
            ArticlesFragment fragment = (ArticlesFragment) object;
            fragment.configureSearchView();
        }
        else if(object instanceof LibraryFragment){
            LibraryFragment fragment = (LibraryFragment) object;
            fragment.reloadClips();
        }
        else if (object instanceof BookmarksFragment) {
            BookmarksFragment fragment = (BookmarksFragment) object;
            fragment.refreshBookmarks();
        }
        else if (object instanceof SavedArticlesFragment) {
            SavedArticlesFragment fragment = (SavedArticlesFragment) object;
            fragment.refresh();
        }
        else if(object instanceof HashtagsFragment){
            HashtagsFragment fragment = (HashtagsFragment) object;
            fragment.refreshHashtags();
        }
        else if(object instanceof FollowingFragment){
            FollowingFragment fragment = (FollowingFragment) object;
            fragment.reload();
        }
        // The inherited result is POSITION_UNCHANGED, so the pager keeps the existing fragments
        // after notifyDataSetChanged instead of recreating them.
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Each page except SavedArticlesFragment gets this Bundle with "position" set to 1,
        // whatever its actual index.
        args.putInt("position", 1);

        switch (position) {
            case 0:
                articlesFragment = new ArticlesFragment();
                articlesFragment.setArguments(args);
                 return articlesFragment;
            case 1:
                LibraryFragment libraryFragment = new LibraryFragment();
                libraryFragment.setArguments(args);
                return libraryFragment;
            case 2:
                FavouriteFragment favouriteFragment = new FavouriteFragment();
                favouriteFragment.setArguments(args);
                return favouriteFragment;
            case 3:
                // Created through newInstance and stored so dispatch calls can reach it. A later
                // rebuild of this page replaces the stored reference.
                magazinesFragment = PurchasesFragment.newInstance();
                magazinesFragment.setArguments(args);
                return magazinesFragment;
            case 4:
                SavedArticlesFragment savedArticlesFragment = new SavedArticlesFragment();
                return savedArticlesFragment;
            case 5:
                BookmarksFragment bookmarksFragment = new BookmarksFragment();
                bookmarksFragment.setArguments(args);
                return bookmarksFragment;
            case 6:
                FollowingFragment followingFragment = new FollowingFragment();
                followingFragment.setArguments(args);
                return followingFragment;
            case 7:
                HashtagsFragment hashtagsFragment = new HashtagsFragment();
                hashtagsFragment.setArguments(args);
                return hashtagsFragment;

            default:
                ArticlesFragment fragment = new ArticlesFragment();
                fragment.setArguments(args);
                return fragment;
        }
    }

    /**
     * Sends the query to the articles page's search and to the purchases page's single-issue
     * filter. Either call is skipped if that page has not been created.
     */
    public void dispatchSearch(String query, Intent intent) {
        if (articlesFragment != null) {
            articlesFragment.updateSearch(query);
        }
        if (magazinesFragment != null) {
            magazinesFragment.refreshSingleIssueFilter(query);
        }
    }

    public void dispatchQuery(String query) {
        if (magazinesFragment != null) {
            magazinesFragment.filterSingleIssues(query);
        }
        if(articlesFragment != null){
            articlesFragment.filterQuery(query);
        }
    }

    /**
     * Passes an issue id and its intent to both stored pages so each can update that issue's
     * progress.
     */
    public void dispatchResult(String issueId, Intent intent) {
        if (magazinesFragment != null) {
            magazinesFragment.updateIssueProgress(issueId, intent);
        }
        if(articlesFragment != null)
            articlesFragment.updateIssueProgress(issueId,intent);
    }

    public void dispatchUpdate(String query) {
        if (magazinesFragment != null) {
            magazinesFragment.showFilteredSingleIssues(query);
        }
        if(articlesFragment!= null){
            articlesFragment.showFilteredQuery(query);
        }
    }
}
