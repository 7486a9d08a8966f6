/*
 * Feeds a RecyclerView with a mixed list in which each element is an Articles story, an ArrayList
 * backing one special row (magazines, topics or languages), or a String loading marker.
 * getItemViewType derives a numeric type from the element and from the stored special-row indexes.
 * onCreateViewHolder turns that type into a layout and holder, and onBindViewHolder fills it.
 * Tapping a story card logs engagement and analytics; openArticle then strips the special rows and
 * marker from a copy of the list, serializes it under the feed id, and starts ArticleActivity at
 * the matching index. The special-row indexes are plain fields, so callers must keep them in step
 * with items through the setters and shiftSpecialPositions.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.talvarex.evrorex.AppConstants;
import com.talvarex.evrorex.ArticleActivity;
import com.talvarex.evrorex.ArticleListNewActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.fragment.ForYouFragment;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.NewsLanguageModel;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.UserPrefs;

import app.database.MagazineDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ForYouAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller: the constructor stores the list reference itself, so every insert or
     * removal here, including the loading marker, also changes the caller's list. Elements are
     * told apart with instanceof. Anything that is not Articles, ArrayList or String is typed 53
     * and gets nothing bound to it.
     */
    public ArrayList items;
    /**
     * The fragment's activity at construction time. Click handlers cast it to Activity to start
     * screens and set transitions, and binding uses it for resources and preferences.
     */
    Context context;
    private ForYouFragment fragment;
    private CdnUrls imageUrlHelper;
    private Typeface semiboldTypeface;
    private Typeface regularTypeface;
    private ImageLoader imageLoader;
    /**
     * One pool handed to every magazine row's inner RecyclerView, so item views that scroll out of
     * one row can be reused by another.
     */
    private RecyclerView.RecycledViewPool sharedViewPool;
    /**
     * Index in items of the topics row, or -1 when there is none; the magazines and languages
     * fields below work the same way. getItemViewType and onBindViewHolder compare positions
     * against these three fields, and openArticle removes those indexes from its copy.
     */
    private int topicsPosition = -1;
    private int magazinesPosition = -1;
    private int languagesPosition = -1;
    /**
     * Together with actionViewType, decides whether image cards are shown. It applies only to
     * holders whose view type equals actionViewType; the default -1 matches no type, so layout
     * defaults stand until setActionVisibility is called.
     */
    private boolean showItemActions = true;
    private int actionViewType = -1;
    /**
     * Resource string read once in the constructor. The big card limits its description to two
     * lines only when this equals "1", ignoring case.
     */
    private String screenType;
    /**
     * Ordered list of languages for the languages row. Tag indexes in that row are used as indexes
     * into this list, so its order must match the order in which tags were added on bind.
     */
    private ArrayList<NewsLanguageModel> languages = new ArrayList<>();
    /**
     * Names the cache subdirectory used by openArticle; when null, nothing is written to the cache
     * file.
     */
    private String feedId;
    /**
     * Decides the favorite button's state after a favorite tap: null, empty or "0" leaves it
     * visible, and any other value hides it.
     */
    private String favoriteId;
    private StoriesActionListener listener;
    private ViewTypeCallback typeCallback;
    /**
     * Stores the caller's list as is and immediately puts the String loading marker at index 0. A
     * list that starts empty therefore becomes one element long, with the marker both first and
     * last. Image helpers, the shared pool and both typefaces are created once here and reused on
     * every bind.
     */
    public ForYouAdapter(ForYouFragment fragment, ArrayList items, String feedId, String favoriteId,ViewTypeCallback viewTypeCallback) {
        this.items = items;
        this.fragment = fragment;
        // getActivity returns null when the fragment is not attached, so the adapter must be built
        // while the fragment is attached. Every later click and bind uses this value.
        context = fragment.getActivity();
        this.feedId = feedId;
        this.favoriteId = favoriteId;
        typeCallback = viewTypeCallback;
        imageLoader = new ImageLoader(fragment);
        imageUrlHelper = new CdnUrls(context);
        sharedViewPool = new RecyclerView.RecycledViewPool();
        screenType = fragment.getResources().getString(R.string.screen_type);
        // Fonts are loaded from assets once here rather than on each bind. Titles use the semibold
        // face and descriptions the regular one.
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "Hind-Semibold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "Hind-Regular.ttf");

        // The marker goes in before any binding, so getItemCount is at least one from the start.
        addProgressItem();
    }
    /**
     * Writes the list with Java serialization to storagePath/articles/<feedId>/forYou, replacing
     * any earlier file. Nothing happens when feedId is null or the list is null or empty. Every
     * element must be Serializable, or writeObject throws; the inner catch then prints the trace
     * and the method returns normally. Failures outside the write, such as in ensureDirectory, are
     * also sent to ErrorReporter.
     */
    private void saveItemsToCache(ArrayList itemList){
        if(feedId!=null){
            if(itemList!=null && itemList.size()>0){
                try {
                    // EvrorexApp.storagePath is read at call time. Each feed id gets its own
                    // directory, so different feeds write to different files.
                    String dirPath = EvrorexApp.storagePath + "/" +
                            "articles" + "/" + feedId;

                    ensureDirectory(dirPath);
                    String fileName = "forYou";
                    FileOutputStream fos;
                    String pathToCopy = dirPath + "/" + fileName;
                    try {
                        ObjectOutputStream out;
                        // FileOutputStream truncates an existing file, so a successful write
                        // leaves only the latest list in it.
                        fos = new FileOutputStream(pathToCopy);
                        out = new ObjectOutputStream(fos);
                        // The whole list goes out as one object graph, so it reads back as a
                        // single ArrayList. Flushing and closing push the buffered bytes to the
                        // file.
                        out.writeObject(itemList);
                        out.flush();
                        out.close();
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ErrorReporter.logException(e);
                }
            }
        }
    }
    /**
     * Makes the path usable as a directory. It is created with its parents when missing. If
     * something that is not a directory exists there, it is deleted and the directory is made in
     * its place. mkdirs and delete report failure only through return values, so a directory that
     * could not be made shows up as an exception when saveItemsToCache opens the file.
     */
    private void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }
    /**
     * Turns an adapter position into the label sent with card-click analytics. Up to 4 the
     * position is used as is. From 5 to 9 it is position % 5, so 7 gives "2". Above 9 it is
     * position % 5 minus 1, so 12 gives "1" and 14 gives "3".
     */
    private String getPositionLabel(int position) {
        if (position > 4) {
            return position > 9 ? String.valueOf(position % 5 - 1) : String.valueOf(position % 5);
        }
        return String.valueOf(position);
    }
    /**
     * Opens the reader on the tapped story. The intent carries only flags and an index, not the
     * list. The list goes to the cache file: the steps below build a copy holding only stories,
     * shift the click index to match it, save it with saveItemsToCache, and only then start
     * ArticleActivity with that index.
     */
    private void openArticle(int position) {
        final ArrayList itemList = new ArrayList<>();
        itemList.addAll(items);
        // Rows that are not stories are dropped, and the position is shifted to match the remaining list.
        final int clickedPosition = position;
        try {
            // Example: items = [languages, A1, topics, A3, magazines, A5, "Progress"] with
            // languagesPosition 0, topicsPosition 2, magazinesPosition 4, and a tap on 5. Removing
            // topics leaves [languages, A1, A3, magazines, A5, "Progress"], and since 5 > 2,
            // position becomes 4.
            if(topicsPosition!=-1 && topicsPosition<items.size()){
                itemList.remove(topicsPosition);
                if(position>topicsPosition){
                    position -=1;
                }
            }
            // The magazines index is moved down by one in the copy when the topics row above it
            // was already removed. The shift test compares against the original click index, not
            // the already shifted one.
            if(magazinesPosition!=-1 && magazinesPosition<items.size()){
                // Continuing the example: magazinesIndex drops from 4 to 3, which removes
                // magazines and gives [languages, A1, A3, A5, "Progress"]. Since the original 5 >
                // 4, position becomes 3.
                int magazinesIndex = magazinesPosition;
                if(topicsPosition!=-1 && topicsPosition<items.size() && topicsPosition<magazinesPosition){
                    magazinesIndex -=1;
                }
                itemList.remove(magazinesIndex);
                if(clickedPosition>magazinesPosition){
                    position -=1;
                }
            }
            // Drops the trailing loading marker when the last element is a String. Continuing the
            // example, this leaves [languages, A1, A3, A5].
            if(itemList.get(itemList.size()-1) instanceof String){
                itemList.remove(itemList.size()-1);
            }
            // Removes languagesPosition from the copy with no adjustment for rows already removed,
            // and decrements position with no comparison. Both steps assume the languages row sits
            // at index 0, ahead of any tapped story, as the close button in LanguagesViewHolder
            // also does. Continuing the example: [A1, A3, A5] with position 2, which is A5.
            if(languagesPosition!=-1 && languagesPosition<items.size()){
                itemList.remove(languagesPosition);
                position -=1;
            }
        }catch (Exception e){
            // When any removal or index step above throws, the copy is replaced by just the
            // element of items at the current value of position, if that index exists. That list
            // is what gets saved.
            e.printStackTrace();
            itemList.clear();
            if(items.size()>position) {
                itemList.add(items.get(position));
            }
        }
        // The copy is written before the intent is sent, so the file is complete by the time
        // ArticleActivity is started. With a null feedId nothing is written and only the intent
        // goes out.
        saveItemsToCache(itemList);
        Intent intent = new Intent(context, ArticleActivity.class);
        // position is the shifted index into the saved copy, not into items. The result for
        // request code 600 returns to the hosting activity's onActivityResult.
        intent.putExtra("fromFile", true);
        intent.putExtra("position", position);
        intent.putExtra("from", "articles");
        intent.putExtra("isFrom","Stories For You");
        ((Activity) context).startActivityForResult(intent, 600);
        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    /**
     * Moves the magazines and topics indexes by count after rows are inserted or removed above
     * them. Unset (-1) indexes stay unset, and languagesPosition is not touched here. Example: the
     * languages close button removes index 0 and calls this with -1, so topics at 3 becomes 2.
     */
    public void shiftSpecialPositions(int count){
        if(magazinesPosition!=-1){
            magazinesPosition +=count;
        }
        if(topicsPosition!=-1){
            topicsPosition +=count;
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Articles supply their own item_type, so the value stored on the story picks the layout: 51
     * big card, 52 medium card, anything else the default card, with 56 adding a more-stories
     * footer. An ArrayList is typed only by matching a stored special index: 54 magazines, 55
     * topics, 510 languages. An ArrayList at any other index falls through. Strings give 57, the
     * loading row.
     */
    @Override
    public int getItemViewType(int position) {
        if(items.get(position) instanceof Articles){
            return (((Articles) items.get(position)).getItem_type());
        }else if(items.get(position) instanceof ArrayList){
            if(position == magazinesPosition){
                return 54;
            }else if(position == topicsPosition){
                return 55;
            } else if (position == languagesPosition) {
                return 510;
            }
        }else if(items.get(position) instanceof String){
            return 57;
        }
        // Also reached by an ArrayList whose index matches none of the three special fields. That
        // position gets a default card holder, and onBindViewHolder fills nothing in it.
        return 53;
    }
    /**
     * Inserts before the current last element, so a trailing loading marker stays at the end.
     * Example: items = ["Progress"] gives positionToInsert 0, so the batch goes in front of the
     * marker and a full refresh is posted. With 11 elements, the batch goes in at 10 and only that
     * range is announced.
     */
    public void appendItems(ArrayList addItems) {
        int positionToInsert = items.size()-1;
        items.addAll(positionToInsert,addItems);
        if(positionToInsert==0){
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(positionToInsert, addItems.size());
        }
    }
    /**
     * Inserts right after index 0, so whatever holds the top slot stays first. Special rows at
     * index 1 or above move down by the batch size in the list, but the fields are not updated
     * here; shiftSpecialPositions does that for magazines and topics.
     */
    public void prependItems(ArrayList addItems) {
        items.addAll(1,addItems);
        notifyItemRangeInserted(1, addItems.size());
    }
    /**
     * The marker is placed at index 0, while removeProgressItem and getArticleCount look for it at
     * the end. In the one-element list built by the constructor these are the same slot, and
     * appendItems keeps it last by inserting in front of it. No change is notified here.
     */
    public void addProgressItem() {
        items.add(0, "Progress");

    }

    /**
     * Fills a holder by element type. Articles cards are filled according to the holder's view
     * type, ArrayList rows according to which special index the position matches, and the String
     * marker gets nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.get(position) instanceof Articles) {
            Articles mArticles = (Articles)items.get(position);

            // Big card: story header, optional story text, title, magazine name, description, read
            // time, image, and three header buttons chosen by story type.
            if (holder.getItemViewType() == 51) {
                BigArticleViewHolder bigArticleViewHolder = (BigArticleViewHolder) holder;

                bigArticleViewHolder.headerTitleView.setText(mArticles.getStoryTitle());
                // The story text view is hidden, not just emptied, when the text is null or empty,
                // so a recycled holder does not keep a blank gap.
                if(mArticles.getStoryText()!=null && !mArticles.getStoryText().equals("")){
                    bigArticleViewHolder.storyTextView.setVisibility(View.VISIBLE);
                    bigArticleViewHolder.storyTextView.setText(mArticles.getStoryText());
                }else{
                    bigArticleViewHolder.storyTextView.setVisibility(View.GONE);
                }
                if(mArticles.getLanguage().equalsIgnoreCase("ta")){
                    bigArticleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    bigArticleViewHolder.shortDescView.setTypeface(regularTypeface);
                }else{
                    bigArticleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    bigArticleViewHolder.shortDescView.setTypeface(regularTypeface);
                }

                // Magazine names are upper-cased with the English locale, so the result does not
                // change with the device locale, for example the dotless i under Turkish rules.
                bigArticleViewHolder.magNameView.setText((mArticles.getMagname()).toUpperCase(Locale.ENGLISH));
                bigArticleViewHolder.articleTitleView.setText(mArticles.getTitle());

                // Only screen type "1" shortens the description; other screen types keep the
                // layout's own line limit.
                if(screenType.equalsIgnoreCase("1")) {
                    bigArticleViewHolder.shortDescView.setMaxLines(2);
                }
                // Html.fromHtml turns the markup in the trimmed description into styled spans for
                // the TextView.
                Spanned spanned = Html.fromHtml(mArticles.getShort_desc().trim());

                bigArticleViewHolder.shortDescView.setText(spanned);

                String formattedReadTime = AppUtils.formatReadTime(context, mArticles.getTime_read());
                bigArticleViewHolder.minReadView.setText(formattedReadTime);

                // On every bind, the callback hears whether this card had an image and which type
                // it was, here 51. The image request goes out only when a base image name is
                // present; CdnUrls maps that name to the full article image URL.
                if(mArticles.getBase_img()!=null && !TextUtils.isEmpty(mArticles.getBase_img())) {
                    typeCallback.onImageStateChanged(true, 51);
                    imageLoader.loadImage(imageUrlHelper.articleViewUrl(mArticles.getBase_img()), bigArticleViewHolder.imageView);
                }
                else
                    typeCallback.onImageStateChanged(false,51);

                // Card visibility is set only when this holder's type is the one passed to
                // setActionVisibility. Holders of other types keep whatever their layout gave
                // them.
                if(holder.getItemViewType() == actionViewType){
                    if(showItemActions){
                        bigArticleViewHolder.imageCardView.setVisibility(View.VISIBLE);

                    }else{
                        bigArticleViewHolder.imageCardView.setVisibility(View.GONE);
                    }
                }

                // Header controls by story type. Type 1: follow hidden; favorite hidden when the
                // fragment reports the magazine as subscribed or the magazine or issue id is "0",
                // and shown otherwise; header in articleColor. Type 2: follow and favorite hidden,
                // header white87 in night mode and black otherwise. Any other type: both hidden,
                // header in articleColor. The arrow is visible in all three cases.
                if(mArticles.getStoryType() == 1){
                    bigArticleViewHolder.followButton.setVisibility(View.GONE);
                    if (fragment.isMagazineSubscribed(mArticles.getMagid()) || mArticles.getMagid().equals("0") || mArticles.getIssueid().equals("0")) {
                        bigArticleViewHolder.favoriteButton.setVisibility(View.GONE);
                    }else {
                        bigArticleViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                    }
                    bigArticleViewHolder.arrowButton.setVisibility(View.VISIBLE);
                    bigArticleViewHolder.headerTitleView.setTextColor(context.getResources().getColor(R.color.articleColor));
                }else if(mArticles.getStoryType() == 2){
                    if(!fragment.isCategorySubscribed(mArticles.getMagcat())){
                        bigArticleViewHolder.followButton.setVisibility(View.GONE);
                    }else{
                        bigArticleViewHolder.followButton.setVisibility(View.GONE);
                    }
                    bigArticleViewHolder.favoriteButton.setVisibility(View.GONE);
                    bigArticleViewHolder.arrowButton.setVisibility(View.VISIBLE);
                    // Night mode is read from the app-wide default set through AppCompatDelegate,
                    // not from the view's current configuration.
                    if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        bigArticleViewHolder.headerTitleView.setTextColor(context.getResources().getColor(R.color.white87));
                    }else{
                        bigArticleViewHolder.headerTitleView.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }else{
                    bigArticleViewHolder.followButton.setVisibility(View.GONE);
                    bigArticleViewHolder.favoriteButton.setVisibility(View.GONE);
                    bigArticleViewHolder.arrowButton.setVisibility(View.VISIBLE);
                    bigArticleViewHolder.headerTitleView.setTextColor(context.getResources().getColor(R.color.articleColor));
                }

            } else if (holder.getItemViewType() == 52) {
                // Medium card: the same fields as the big card minus the story header and buttons.
                // It always clamps the description to two lines, whatever screenType is, and loads
                // the thumbnail URL rather than the full article image.
                MediumArticleViewHolder mediumArticleViewHolder = (MediumArticleViewHolder) holder;
                mediumArticleViewHolder.magNameView.setText(mArticles.getMagname().toUpperCase(Locale.ENGLISH));

                if(mArticles.getLanguage().equalsIgnoreCase("ta")){
                    mediumArticleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    mediumArticleViewHolder.shortDescView.setTypeface(regularTypeface);
                }else{
                    mediumArticleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    mediumArticleViewHolder.shortDescView.setTypeface(regularTypeface);
                }
                mediumArticleViewHolder.articleTitleView.setText(mArticles.getTitle());

                mediumArticleViewHolder.shortDescView.setVisibility(View.VISIBLE);


                mediumArticleViewHolder.shortDescView.setMaxLines(2);

                Spanned spanned = Html.fromHtml(mArticles.getShort_desc().trim());

                mediumArticleViewHolder.shortDescView.setText(spanned);

                String formattedReadTime = AppUtils.formatReadTime(context, mArticles.getTime_read());
                mediumArticleViewHolder.minReadView.setText(formattedReadTime);

                if(mArticles.getBase_img()!=null && !TextUtils.isEmpty(mArticles.getBase_img())) {
                    typeCallback.onImageStateChanged(true, 52);
                    imageLoader.loadImage(imageUrlHelper.articleThumbUrl(mArticles.getBase_img()), mediumArticleViewHolder.imageView);
                }
                else
                    typeCallback.onImageStateChanged(false,52);

                if(mediumArticleViewHolder.getItemViewType() == actionViewType){
                    if(showItemActions){
                        mediumArticleViewHolder.imageCardView.setVisibility(View.VISIBLE);
                    }else{
                        mediumArticleViewHolder.imageCardView.setVisibility(View.GONE);
                    }
                }

            }else {
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                // Default card, used for 53, 56 and any item_type not handled above. The shadow is
                // hidden here first and shown again only for type 56, so its state is set on every
                // bind.
                articleViewHolder.shadowView.setVisibility(View.GONE);
                articleViewHolder.magNameView.setText(mArticles.getMagname().toUpperCase(Locale.ENGLISH));
                if(mArticles.getLanguage().equalsIgnoreCase("ta")){
                    articleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    articleViewHolder.shortDescView.setTypeface(regularTypeface);
                }else{
                    articleViewHolder.articleTitleView.setTypeface(semiboldTypeface);
                    articleViewHolder.shortDescView.setTypeface(regularTypeface);
                }
                articleViewHolder.articleTitleView.setText(mArticles.getTitle());

                articleViewHolder.shortDescView.setVisibility(View.VISIBLE);


                articleViewHolder.shortDescView.setMaxLines(2);

                Spanned spanned = Html.fromHtml(mArticles.getShort_desc().trim());

                articleViewHolder.shortDescView.setText(spanned);

                String formattedReadTime = AppUtils.formatReadTime(context, mArticles.getTime_read());
                articleViewHolder.minReadView.setText(formattedReadTime);

                if(mArticles.getBase_img()!=null && !TextUtils.isEmpty(mArticles.getBase_img())) {
                    typeCallback.onImageStateChanged(true, 53);
                    imageLoader.loadImage(imageUrlHelper.articleViewUrl(mArticles.getBase_img()), articleViewHolder.imageView);
                }
                else
                    typeCallback.onImageStateChanged(false,53);


                if(articleViewHolder.getItemViewType() == actionViewType){
                    if(showItemActions){
                        articleViewHolder.imageCardView.setVisibility(View.VISIBLE);
                    }else{
                        articleViewHolder.imageCardView.setVisibility(View.GONE);
                    }
                }
                // Type 56 adds the more-stories footer, titled with the upper-cased story title.
                // Tapping the footer calls onArrowClicked.
                if (holder.getItemViewType() == 56) {
                    articleViewHolder.moreStoriesLayout.setVisibility(View.VISIBLE);
                    articleViewHolder.shadowView.setVisibility(View.VISIBLE);
                    articleViewHolder.moreStoriesMagTitle.setText(mArticles.getStoryTitle().toUpperCase(Locale.ENGLISH));
                }

            }
        } else if ((items.get(position) instanceof ArrayList)) {
            // Magazine row: the inner list scrolls horizontally, declares a fixed size and uses
            // the shared pool. A new LinearLayoutManager is set on every bind. A new
            // RelatedMagazinesAdapter3 is also built on every bind, but only when the row's list
            // has elements.
            if(position == magazinesPosition){
                MagazineRowViewHolder magazineRowViewHolder = (MagazineRowViewHolder) holder;
                magazineRowViewHolder.rowRecycler.setHasFixedSize(true);
                magazineRowViewHolder.rowRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                magazineRowViewHolder.rowRecycler.setRecycledViewPool(sharedViewPool);
                if(!items.isEmpty()) {
                    if(!((ArrayList<?>) items.get(position)).isEmpty()) {
                        RelatedMagazinesAdapter3 relatedMagazinesAdapter = new RelatedMagazinesAdapter3((ArrayList) items.get(position), context);
                        magazineRowViewHolder.rowRecycler.setAdapter(relatedMagazinesAdapter);
                    }
                }
            }else if(position == topicsPosition){
                // Topics row: the row's ArrayList is handed straight to the tag layout as tag
                // texts. Each tag click opens a listing screen for that text.
                TopicsViewHolder topicsViewHolder = (TopicsViewHolder) holder;

                topicsViewHolder.tagLayout.setTags((ArrayList)items.get(position));
            } else if (position == languagesPosition) {
                // Languages row, rebuilt from the languages field on each bind. A language starts
                // selected when its code occurs in the comma-joined stories_lang preference.
                // contains is a substring test on the whole string, so with "hi,ta" both "hi" and
                // "ta" are selected.
                LanguagesViewHolder languagesViewHolder = (LanguagesViewHolder) holder;
                String selectedTags = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "");
                // Tags are cleared first so repeated binds do not stack copies. They are then
                // added in languages order, which onTagClick relies on when it indexes into
                // languages.
                languagesViewHolder.languageTagLayout.removeAllTags();
                for(NewsLanguageModel mLanguage:languages) {
                    if(selectedTags.contains(mLanguage.getLang_code())) {
                        languagesViewHolder.languageTagLayout.addSelectedTag(mLanguage.getDisplay_name());
                    }else{
                        languagesViewHolder.languageTagLayout.addTag(mLanguage.getDisplay_name());
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the view type to a layout and holder: 51 big, 52 medium, 54 magazine row, 55
        // topics, 57 loading, 510 languages. Anything else gets the default story card, so an
        // unknown item_type still produces a card.
        if (viewType == 51) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_list_item_big, parent, false);
            return new BigArticleViewHolder(view);
        } else if (viewType == 52) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_list_item_medium, parent, false);
            return new MediumArticleViewHolder(view);
        }else if (viewType == 54) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_magazine_adapter, parent, false);
            return new MagazineRowViewHolder(view);
        }else if (viewType == 55) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_topics_articles_new, parent, false);
            return new TopicsViewHolder(view);
        }else if (viewType == 57) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_progress, parent, false);
            return new ProgressViewHolder(view);
        }else if (viewType == 510) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_languges, parent, false);
            return new LanguagesViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_list_item, parent, false);
            return new ArticleViewHolder(view);
        }
    }

    /**
     * Returns the raw element, which may be Articles, an ArrayList row or the String marker.
     */
    public Object getItem(int position){
        return items.get(position);
    }
    /**
     * Size of items without a trailing String marker. Example: 5 stories plus the marker gives 5.
     * The count still includes any special ArrayList rows.
     */
    public int getArticleCount(){
        if(items.get(items.size()-1) instanceof String){
            return items.size()-1;
        }
        return items.size();
    }
    /**
     * Removes the last element only when it is a String, and leaves an empty list alone. The
     * notify index is the size after removal, which equals the removed index: with 6 elements,
     * index 5 goes and notifyItemRemoved(5) is posted.
     */
    public void removeProgressItem() {
        if(items.size()>0) {
            if (items.get(items.size()-1) instanceof String) {
                items.remove(items.size() - 1);
                notifyItemRemoved(items.size());
            }
        }
    }
    /**
     * Only stores the settings and notifies nothing, so visible holders pick them up on their next
     * bind.
     */
    public void setActionVisibility(boolean show,int viewType){
        showItemActions = show;
        actionViewType = viewType;
    }
    /**
     * Copies the elements into the adapter's own list, so later changes to the newLanguages list
     * do not reach the row. No change is notified.
     */
    public void setLanguages(ArrayList newLanguages){
        languages.clear();
        languages.addAll(newLanguages);
    }

    /**
     * May stay null. Favorite, follow and arrow taps then only send engagement tracking, and
     * language taps only toggle the tag's look without saving the choice.
     */
    public void setListener(StoriesActionListener listener) {
        this.listener = listener;
    }

    /**
     * These setters store the index only and post no change. They must be called before that
     * position binds, because getItemViewType reads the fields directly.
     */
    public void setTopicsPosition(int topicsPosition) {
        this.topicsPosition = topicsPosition;
    }

    public void setMagazinesPosition(int magazinesPosition) {
        this.magazinesPosition = magazinesPosition;
    }

    public void setLanguagesPosition(int languagesPosition) {
        this.languagesPosition = languagesPosition;
    }

    /**
     * Callbacks from card buttons and the languages row. Each is called only when a listener is
     * set; favorite and follow are also called only when AppUtils.hasActiveTransport returns true.
     */
    public interface StoriesActionListener {
        void onFavoriteClicked(Articles articles);
        void onLanguageSelected(String id,String name);
        void onLanguagesChanged();
        void onFollowClicked(Articles articles);

        void onArrowClicked(Articles articles);

    }
    /**
     * Called on every bind of a story card with whether it had a base image and its view type: 51,
     * 52, or 53 for every default card, including type 56.
     */
    public interface ViewTypeCallback{
        void onImageStateChanged(boolean isImageExist,int viewType);
    }
    /**
     * Holder for type 51. It looks up its views once and sets its click listeners here. Each
     * listener reads the current element through getBindingAdapterPosition and acts only when that
     * element is an Articles.
     */
    public class BigArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView articleTitleView;
        public TextView minReadView;
        public TextView magNameView;
        public TextView shortDescView;
        public ImageView imageView;
        public CardView imageCardView;
        public TextView headerTitleView;
        public TextView storyTextView;
        public final View rootView;
        public RelativeLayout titleLayout;
        public ImageView followButton;
        public ImageView favoriteButton;
        public ImageView arrowButton;
        public BigArticleViewHolder(View view) {
            super(view);
            rootView = view;
            articleTitleView = view.findViewById(R.id.article_title);
            minReadView = view.findViewById(R.id.min_read);
            magNameView = view.findViewById(R.id.mag_name);
            shortDescView = view.findViewById(R.id.short_description);
            imageView = view.findViewById(R.id.mainImg);
            imageCardView = view.findViewById(R.id.image_Card);
            headerTitleView = view.findViewById(R.id.title);
            storyTextView = view.findViewById(R.id.text);
            titleLayout = view.findViewById(R.id.title_layout);
            favoriteButton  = view.findViewById(R.id.add_fav_lay);
            followButton = view.findViewById(R.id.follow_button);
            arrowButton = view.findViewById(R.id.right_arrow);
            // The title row is forced visible for every big card; it also serves as the arrow tap
            // target.
            titleLayout.setVisibility(View.VISIBLE);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(getBindingAdapterPosition()) instanceof Articles) {
                        Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                        HashMap<String, String> eventDetails = new HashMap<>();
                        eventDetails.put("OS", "Android");
                        eventDetails.put("Engagement", "StoryP - For You - "+ mArticles.getStoryTitle() +" - Favorite Click");
                        eventDetails.put("Page", "Stories Page");
                        AppUtils.trackEngagement(context, eventDetails);
                        // The engagement event goes out before these checks, so it is logged even
                        // when there is no listener or hasActiveTransport returns false.
                        if (listener != null && AppUtils.hasActiveTransport(context)) {
                            // The button's visibility changes before the listener runs; with a
                            // favoriteId set it is hidden right away.
                            if(favoriteId==null || favoriteId.equals("") || favoriteId.equals("0")) {
                                favoriteButton.setVisibility(View.VISIBLE);
                            }else {
                                favoriteButton.setVisibility(View.GONE);
                            }
                            listener.onFavoriteClicked(mArticles);
                        }
                    }
                }
            });
            // Tracks engagement, then, under the same listener and transport checks, hides the
            // follow button before calling onFollowClicked.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(getBindingAdapterPosition()) instanceof Articles) {
                        Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                        HashMap<String, String> eventDetails = new HashMap<>();
                        eventDetails.put("OS", "Android");
                        eventDetails.put("Engagement", "StoryP - For You - "+ mArticles.getStoryTitle() +" - Favorite Click");
                        eventDetails.put("Page", "Stories Page");
                        AppUtils.trackEngagement(context, eventDetails);
                        if (listener != null && AppUtils.hasActiveTransport(context)) {
                            followButton.setVisibility(View.GONE);
                            listener.onFollowClicked(mArticles);
                        }
                    }
                }
            });
            // Taps on the title row count as arrow clicks: they are tracked as such, then passed
            // to onArrowClicked.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(getBindingAdapterPosition()) instanceof Articles) {
                        Articles mArticles = (Articles)items.get(getBindingAdapterPosition());

                        HashMap<String, String> eventDetails = new HashMap<>();
                        eventDetails.put("OS", "Android");
                        eventDetails.put("Landing Page", "Stories Listing Page");
                        eventDetails.put("Engagement", "StoryP - For You - "+ mArticles.getStoryTitle() +" - Arrow Click");
                        eventDetails.put("Page", "Stories Page");
                        AppUtils.trackEngagement(context, eventDetails);
                        if(listener!=null) {
                            listener.onArrowClicked((Articles) items.get(getBindingAdapterPosition()));
                        }
                    }
                }
            });
            // Card tap. Both branches of the guest_evrivo test run the same steps: an engagement
            // event, with a ReadType entry for story type 10; user details from the local database
            // if it opens; the card_click analytics record; then openArticle.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPrefs mUserPrefs = UserPrefs.getInstance(context);

                    String guest_evrivo = mUserPrefs.getStringPref("guest_evrivo");
                    if (guest_evrivo.equals("1")) {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            // openDatabase may return null; userDetails then stays null and is
                            // passed that way to trackDataItem.
                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            // The analytics record carries the magazine, issue, language, article
                            // id and title, plus the label that getPositionLabel gives for the
                            // adapter position.
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            // Called after tracking, with the position in items; openArticle
                            // converts it to an index in the story-only copy.
                            openArticle(getBindingAdapterPosition());

                        }
                    } else {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles)items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            openArticle(getBindingAdapterPosition());

                        }
                    }
                }
            });
        }

    }

    /**
     * Holder for type 510. Closing removes the row. Tag taps update the stories_lang preference,
     * tell the listener, and push the preference through AppUtils.
     */
    public class LanguagesViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TagContainerLayout languageTagLayout;
        private ImageView closeButton;
        public LanguagesViewHolder(View view) {
            super(view);
            languageTagLayout = (TagContainerLayout) view.findViewById(R.id.stories_tag_tag_layout);
            titleView = view.findViewById(R.id.title);
            closeButton = view.findViewById(R.id.closeLang);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes index 0, so this relies on the languages row sitting first in the
                    // list. languagesPosition then becomes unset, and the other special rows move
                    // up by one.
                    items.remove(0);
                    setLanguagesPosition(-1);
                    shiftSpecialPositions(-1);
                    notifyItemRemoved(0);
                    UserPrefs.getInstance(context).putStringValue("show_stories_lang",
                            "0");
                }
            });
            languageTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    // toggleSelectTagView flips the tag's selected look and returns the new state,
                    // which picks the branch below. The toggle happens even without a listener.
                    boolean isSelected = languageTagLayout.toggleSelectTagView(position);

                    // Tracking and preference changes happen only when a listener is set; without
                    // one, the tag toggles on screen and nothing is saved.
                    if(listener!=null) {
                        String storiesLangs = UserPrefs.getInstance(context).getStringWithDefault("stories_lang", "");

                        if (isSelected) {
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Engagement", "StoryP - For You - Regional Language - Select - "+
                                             languages.get(position).getLang_code());
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            // Adds the code to the comma-joined list: an empty preference plus
                            // "ta" gives "ta", and "ta" plus "hi" gives "ta,hi".
                            if(storiesLangs.equals("")){
                                UserPrefs.getInstance(context).putStringValue("stories_lang", languages.get(position).getLang_code());
                            }else{
                                UserPrefs.getInstance(context).putStringValue("stories_lang", storiesLangs+","+languages.get(position).getLang_code());
                            }
                            listener.onLanguageSelected(languages.get(position).getLang_code(),text);
                        }else {
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Engagement", "StoryP - For You - Regional Language - Unselect - "+ languages.get(position).getLang_code());
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            // Unselect splits on commas, drops the first exact match of the code
                            // and rejoins: "ta,hi" without "ta" gives "hi". An empty preference
                            // splits to one empty string, so the result stays empty.
                            List<String> array = new ArrayList<String>(Arrays.asList(storiesLangs.split(",")));
                            if(array.contains(languages.get(position).getLang_code())){
                                array.remove(languages.get(position).getLang_code());
                            }

                            String updateIds = TextUtils.join(",",array);

                            UserPrefs.getInstance(context).putStringValue("stories_lang", updateIds);
                            listener.onLanguagesChanged();
                        }
                        // Runs after both selecting and unselecting, once the preference has been
                        // saved.
                        AppUtils.pushStoriesLanguage(context);
                    }
                }

                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagLongClick(int position, String text) {

                }
            });
        }

    }

    /**
     * Holder for type 52. Tapping the card runs the same tracking and openArticle steps as the big
     * card.
     */
    public class MediumArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView articleTitleView;
        public TextView minReadView;
        public TextView magNameView;
        public TextView shortDescView;
        public ImageView imageView;
        public CardView imageCardView;
        public final View rootView;

        public MediumArticleViewHolder(View view) {
            super(view);
            rootView = view;
            articleTitleView = view.findViewById(R.id.article_title);
            minReadView = view.findViewById(R.id.min_read);
            magNameView = view.findViewById(R.id.mag_name);
            shortDescView = view.findViewById(R.id.short_description);
            imageView = view.findViewById(R.id.mainImg);
            imageCardView = view.findViewById(R.id.image_Card);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPrefs mUserPrefs = UserPrefs.getInstance(context);

                    String guest_evrivo = mUserPrefs.getStringPref("guest_evrivo");
                    if (guest_evrivo.equals("1")) {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            openArticle(getBindingAdapterPosition());

                        }
                    } else {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles)items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            openArticle(getBindingAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for the default card types. Besides the card tap, it wires the more-stories footer,
     * which is shown only for type 56.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView articleTitleView;
        public TextView minReadView;
        public TextView magNameView;
        public TextView shortDescView;
        public ImageView imageView;
        public CardView imageCardView;
        public View shadowView;
        public RelativeLayout moreStoriesLayout;
        public TextView moreStoriesMagTitle;
        public final View rootView;

        public ArticleViewHolder(View view) {
            super(view);
            rootView = view;
            articleTitleView = view.findViewById(R.id.article_title);
            minReadView = view.findViewById(R.id.min_read);
            magNameView = view.findViewById(R.id.mag_name);
            shortDescView = view.findViewById(R.id.short_description);
            imageView = view.findViewById(R.id.mainImg);
            shadowView = view.findViewById(R.id.shadow_view);
            moreStoriesLayout = view.findViewById(R.id.more_stories_layout);
            moreStoriesMagTitle = view.findViewById(R.id.more_stories_mag_Txt);
            imageCardView = view.findViewById(R.id.image_Card);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPrefs mUserPrefs = UserPrefs.getInstance(context);

                    String guest_evrivo = mUserPrefs.getStringPref("guest_evrivo");
                    if (guest_evrivo.equals("1")) {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            openArticle(getBindingAdapterPosition());

                        }
                    } else {
                        if (items.get(getBindingAdapterPosition()) instanceof Articles) {
                            Articles mArticles = (Articles) items.get(getBindingAdapterPosition());
                            HashMap<String, String> eventDetails = new HashMap<>();
                            eventDetails.put("OS", "Android");
                            eventDetails.put("Landing Page", "Stories Reader Page");
                            eventDetails.put("Engagement", "StoryP - For You - "+mArticles.getStoryTitle() +" - Story Click");
                            if (mArticles.getStoryType() == 10) {
                                eventDetails.put("ReadType","COVID");
                            }
                            eventDetails.put("Page", "Stories Page");
                            AppUtils.trackEngagement(context, eventDetails);

                            MagazineDatabase db = new MagazineDatabase(context);
                            MagazineDatabase mDb = db.openDatabase();
                            UserDetails userDetails = null;
                            if (mDb != null) {
                                userDetails = mDb.getUserDetails();
                            }
                            UtilsKt.trackDataItem(context, AppConstants.TRACKING_CONFIG, new AnalyticsModel(mArticles.getMagid(), mArticles.getMagname(), mArticles.getIssueid(), mArticles.getLanguage(), "article", "", "0", getPositionLabel(getBindingAdapterPosition()), mArticles.getStoryTitle(), UtilsKt.getCurrentSection(), null, null, null, null, null,mArticles.getArtid()), userDetails, "card_click", true);
                            openArticle(getBindingAdapterPosition());
                        }
                    }
                }
            });
            // Footer tap: tracked as an arrow click with a Footer suffix, then passed to
            // onArrowClicked.
            moreStoriesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(items.get(getBindingAdapterPosition()) instanceof Articles) {
                        Articles mArticles = (Articles)items.get(getBindingAdapterPosition());
                        HashMap<String, String> eventDetails = new HashMap<>();
                        eventDetails.put("OS", "Android");
                        eventDetails.put("Landing Page", "Stories Listing Page");
                        eventDetails.put("Engagement", "StoryP - For You - "+ mArticles.getStoryTitle() +" - Arrow Click - Footer");
                        eventDetails.put("Page", "Stories Page");
                        AppUtils.trackEngagement(context, eventDetails);

                        if(listener!=null) {
                            listener.onArrowClicked((Articles) items.get(getBindingAdapterPosition()));
                        }
                    }
                }
            });

        }
    }
    /**
     * Holder for type 54. Only rowRecycler is configured, and that happens in onBindViewHolder.
     */
    public class MagazineRowViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rowRecycler;
        private RelativeLayout parentLayout;
        private TextView titleView;


        public MagazineRowViewHolder(View view) {
            super(view);
            rowRecycler = view.findViewById(R.id.adapter_row);
            parentLayout = view.findViewById(R.id.section_parent_layout);
            titleView  = view.findViewById(R.id.title);
        }

    }

    /**
     * Holder for type 55. The click listener is set once here and uses the tag text rather than
     * the adapter position, so it works for whichever list is bound.
     */
    public class TopicsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView titleView;


        public TopicsViewHolder(View view) {
            super(view);
            tagLayout = (TagContainerLayout)view.findViewById(R.id.popular_topics_tag_layout);

            titleView  = view.findViewById(R.id.title);

            tagLayout.setEnabledot(true);
            tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    HashMap<String, String> eventDetails = new HashMap<>();
                    eventDetails.put("OS", "Android");
                    eventDetails.put("Engagement", "StoryP - For You - Topics To Follow - Topic Click");
                    eventDetails.put("Page", "Stories Page");
                    AppUtils.trackEngagement(context, eventDetails);
                    // Opens ArticleListNewActivity for the tapped topic, passing storiesType 3,
                    // the text as both title and topicsFollow, an empty sub_title and isOneKeyword
                    // true. It uses startActivity, so unlike openArticle no result comes back.
                    Intent storiesIntent = new Intent(context, ArticleListNewActivity.class);
                    storiesIntent.putExtra("storiesType", 3);
                    storiesIntent.putExtra("title", text);
                    storiesIntent.putExtra("sub_title", "");
                    storiesIntent.putExtra("topicsFollow", text);
                    storiesIntent.putExtra("isOneKeyword", true);
                    context.startActivity(storiesIntent);
                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }

                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagLongClick(int position, String text) {

                }
            });
        }

    }
    /**
     * Holder for type 57 on the home_progress layout; onBindViewHolder binds nothing to it.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
        }
    }
}
