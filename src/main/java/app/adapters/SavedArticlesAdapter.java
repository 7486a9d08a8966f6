/*
 * Lists saved articles as cards showing magazine name, title, short description and an optional
 * image, and reports taps to a SavedArticleListener. The article list is held by reference from
 * the constructor, and positions index it directly. setShowRemove is read at bind time, so it
 * affects rows bound after the call.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedArticlesAdapter extends RecyclerView.Adapter {
  /**
   * The constructor casts the given List to ArrayList, so passing another List type throws
   * ClassCastException.
   */
  private final ArrayList<GetArticle> articles;
  private final Context context;
  private final ImageLoader imageLoader;
  private final SavedArticleListener listener;
  String screenType;
  private boolean showRemove;
  int mode;
  // ---------------------------------------------------------------
  // Public constructor
  // ---------------------------------------------------------------

  public SavedArticlesAdapter(Context context, Fragment fragment, List articles, SavedArticleListener listener) {
    super();
    this.context = context;
    this.articles = (ArrayList) articles;
    this.listener = listener;
    screenType = context.getResources().getString(R.string.screen_type);
    // The ImageLoader is built from the fragment, while inflation and resources use context.
    imageLoader = new ImageLoader(fragment);
  }

  // ---------------------------------------------------------------
  // Adapter overrides
  // ---------------------------------------------------------------

  @Override
  public int getItemCount() {
    return articles.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so an item's id changes when items before it are inserted or removed.
    return position;
  }

  // ---------------------------------------------------------------
  // Configuration methods
  // ---------------------------------------------------------------

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * If true, a remove button is shown in each item. It is false by default.
   */
  public void setShowRemove(boolean showRemove) {
    this.showRemove = showRemove;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final SavedArticleViewHolder viewHolder = (SavedArticleViewHolder) holder;
    viewHolder.magazineNameText.setText(articles.get(position).getMagazineName());
    // Title and description are rendered from HTML. Null or empty text becomes an empty string, so
    // a reused row does not keep old text.
    viewHolder.titleText.setText((articles.get(position).getTitle() != null && !articles.get(position).getTitle().isEmpty()) ? Html.fromHtml(articles.get(position).getTitle()) : "");
    viewHolder.shortDescText.setText((articles.get(position).getShortDesc() != null && !articles.get(position).getShortDesc().isEmpty()) ? Html.fromHtml(articles.get(position).getShortDesc()) : "");
    // Rows without a preferred image hide the image view, and rows with one show it again, because
    // holders are reused.
    if (articles.get(position).getPrefImg() == null || articles.get(position).getPrefImg().equals("")) {
      viewHolder.articleImage.setVisibility(ImageView.GONE);
    } else {
      viewHolder.articleImage.setVisibility(ImageView.VISIBLE);
      imageLoader.loadImageNoFade(articles.get(position).getPrefImg(), viewHolder.articleImage);
    }
    if (showRemove) {
      viewHolder.deleteButton.setVisibility(TextView.VISIBLE);
    } else {
      viewHolder.deleteButton.setVisibility(TextView.GONE);
    }
    // Records the removal engagement, then passes the article itself. The card click below passes
    // only the position.
    viewHolder.deleteButton.setOnClickListener(view -> {
      HashMap<String, String> engagement_prop = new HashMap<>();
      engagement_prop.put("OS", "Android");
      engagement_prop.put("Engagement", "MC - Saved Stories - Remove");
      engagement_prop.put("Page", "My Collections Page");
      AppUtils.trackEngagement(context, engagement_prop);
      listener.onRemoveClicked(articles.get(position));
    });
    viewHolder.cardView.setOnClickListener(view -> listener.onArticleClick(position));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.saved_article_row, null);
    return new SavedArticleViewHolder(view);
  }

  /**
   * onRemoveClicked receives the article object, while onArticleClick receives its index in
   * articles.
   */
  public interface SavedArticleListener {
    void onRemoveClicked(GetArticle article);

    void onArticleClick(int position);
  }

  // ---------------------------------------------------------------
  // Internal classes
  // ---------------------------------------------------------------

  private static class SavedArticleViewHolder extends RecyclerView.ViewHolder {
    private final CardView cardView;
    private final ImageView articleImage;
    private final TextView magazineNameText;
    private final TextView titleText;
    private final TextView shortDescText;
    private final ImageView deleteButton;

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------

    public SavedArticleViewHolder(View view) {
      super(view);
      magazineNameText = (TextView) view.findViewById(R.id.txtMagName);
      titleText = (TextView) view.findViewById(R.id.txtArticleTitle);
      shortDescText = (TextView) view.findViewById(R.id.txtShortDescription);
      deleteButton = (ImageView) view.findViewById(R.id.imgSavedArticlesDelete);
      articleImage = (ImageView) view.findViewById(R.id.imgArticle);
      cardView = (CardView) view.findViewById(R.id.layoutSavedArticles);
      // The transparent background means the image view adds no colour of its own behind the
      // loaded image.
      articleImage.setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
