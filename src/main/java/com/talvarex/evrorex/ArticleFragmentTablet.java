/*
 * Splits one article's HTML into pages for a tablet ViewPager. getArticles fetches the article on
 * a background thread, and on success loadArticle copies its fields into strings and calls
 * setTextList. setTextList runs buildContent, which turns the body into an insertion-ordered map
 * of keyed items (title, subtitle, author, paragraphs, images, share and next-article markers). It
 * then runs layoutPages, which measures those items word by word with Paint metrics and records
 * where each page starts in pageBreaks, with one image entry per page in imagesList. Both lists
 * and the map go to ArticlePageAdapter, and a page-change listener keeps the counter and the
 * pages-read count in UserPrefs. Layout state is held in fields that change as layout runs, so
 * buildContent must fill contentMap before layoutPages reads it.
 */
package com.talvarex.evrorex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.adapters.ArticlePageAdapter;
import com.talvarex.evrorex.api.ApiClient;
import com.talvarex.evrorex.api.ApiServices;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.models.GetDetailedArticles;
import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.ImageModel;
import com.talvarex.evrorex.models.Images;
import com.talvarex.evrorex.models.PhotoGalleryValues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.views.ArticleParentViewPager;
import com.talvarex.evrorex.views.MProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleFragmentTablet extends FrameLayout {

	/**
	 * Inner pager that shows this article's pages; setTextList gives it pageAdapter.
	 */
	private ViewPager viewPager;
	private TextView pageCounter, magazineLabel;
	private Context context;
	/**
	 * articleItemIndex is this article's position in parentViewPager and is compared with that
	 * pager's current item before savedItemIndex is restored. screenWidth and screenHeight size
	 * images, while getDisplayWidth and getDisplayHeight read the live display metrics.
	 */
	private int screenWidth, screenHeight, articleItemIndex, paddingLeftPx,
			paddingBottomPx, availableCount;
	private String magazineName;

	private String magazineTitle, articleTitle, articleSubtitle, articleAuthor,
			articleContent, coverImageUrl;
	/**
	 * layoutPages starts at item startItemIndex and word startWordIndex, and resets the word index
	 * to 0 after the first item. In two-column mode, layoutMode 1 fills the left half and 2 fills
	 * the right half. keywordLineIndex is the page that holds the keyword block.
	 */
	private int imageIndex, startItemIndex, startWordIndex, layoutMode,
			keywordLineIndex;
	/**
	 * Set and cleared by applyStyleTags as tags are seen, and kept across words and paragraphs
	 * until a closing tag arrives; the first three decide which paint measures the next word.
	 */
	private boolean boldActive, italicActive, inlineStyleActive, linkActive;
	/**
	 * Height reserved for the keyword block, written when the block is placed during layout.
	 */
	private float keywordsHeight;
	/**
	 * currentPaint is the paint used to measure the current word; layoutPages picks it per item
	 * and applyStyleTags may switch it per word.
	 */
	private Paint titlePaint, subTitlePaint, authorPaint, bodyPaint,
			keywordPaint, imageCaptionPaint, boldPaint, italicPaint, currentPaint;
	private boolean isLastItem;
	private ImageView magazineIcon;
	public Articles articleData;
	private int lineGap;
	/**
	 * Each Point is (item index in contentMap order, word index) where a page begins, starting
	 * with (0,0); computeImageRect adds (-1,-1) for an image tall enough to take a page of its
	 * own.
	 */
	private ArrayList<Point> pageBreaks;
	/**
	 * Gets one entry per addImage call and one empty entry per startNewPage call, so each page
	 * gets one entry.
	 */
	private ArrayList<Images> imagesList;
	/**
	 * Keys carry a prefix that tells layoutPages how to treat the item, plus the paragraph count,
	 * so each item gets its own key and put does not overwrite an earlier item.
	 */
	public LinkedHashMap<String, Object> contentMap;
	private int columnGap, extraOffset, baseOffset;
	/**
	 * Static, so every instance lays out with the same column setting.
	 */
	public static boolean twoColumnMode = false;
	/**
	 * Guards against placing the keyword block more than once in one layout.
	 */
	private boolean keywordsPlaced;
	/**
	 * layoutPages measures only the part before the first "!@#".
	 */
	public String nextArticleTitle;
	private ArticlePageListener pageListener;
    private LinearLayout articleCountLayout;
    /**
     * buildContent appends contentMap here each time it runs.
     */
    private ArrayList<LinkedHashMap<String, Object>> contentPages = new ArrayList<>();
	/**
	 * First entry holds the cover image and share data; then one entry for each body image that is
	 * kept.
	 */
	public ArrayList<PhotoGalleryValues> galleryValues = new ArrayList<>();
    private LinearLayout goldBottomLayout;
    private AppCompatTextView goldActionView, goldTextView;
	private GetArticle article;
	private UserDetails userDetails;
	private String layoutStyle;
	String pageWord;
	/**
	 * Incremented on every onPageSelected, including the call setTextList makes for page 0.
	 */
	private int pagesRead = 0;
	private ArticlePageAdapter pageAdapter;
	private AppCompatTextView messageView;
	private MProgress progressView;
	private ArticleParentViewPager parentViewPager;
	/**
	 * Page to restore when this article is the current item of parentViewPager; the page listener
	 * updates it.
	 */
	private int savedItemIndex;
	/**
	 * FIFO queue of body images held back until the next page break, where takeImagePoint places
	 * and removes the head.
	 */
	List<ImageModel> pendingImages;
	/**
	 * Becomes true once any page after the first has been selected and is never reset here.
	 */
	boolean pastFirstPage;


	public String getMagazineName() {
		return magazineName;

	}

	public void setMagazineName(String magName) {
		this.magazineName = magName;
	}

	public ViewPager getmArticleViewPager() {
		return viewPager;
	}


	/**
	 * Returns early when the screen_type resource is "1". Otherwise it reports the current page
	 * and this view's id to the listener, unless the photoGalleryActivity preference flag is set.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
			return;
		if (pageListener != null && !UserPrefs.getInstance(context).getBoolean("photoGalleryActivity", false))
			pageListener.onOrientationChanged(viewPager.getCurrentItem(), getId());
	}

	/**
	 * Does nothing when the URL is null or empty, and shows the no-internet message when the
	 * network is down.
	 */
	private void getArticles() {
		if (AppUtils.isNetworkAvailable(context)) {
			messageView.setVisibility(View.GONE);
			if (null != articleData.getUrl() && !articleData.getUrl().equals("")) {
				String findArticleUrl = articleData.getUrl();
				final String[] params = { "" + findArticleUrl };
				new AsyncTask<String, Integer, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
                        showProgress();
                    }

					@Override
					protected Void doInBackground(String... params) {
						ApiServices service = ApiClient.getServices();
						try {
							// substring(1) drops the URL's first character, so "/a/b" is requested
							// as "a/b". If the call throws, article keeps whatever value it had
							// before.
							article = service.getDetailedArticle(params[0].substring(1, params[0].length())).execute().body();
						} catch(Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						// The result arrives on the UI thread after the fetch; without a context
						// there is nothing to update.
						if(ArticleFragmentTablet.this.context != null ) {
							if (article != null) {
								loadArticle();
							} else {
								messageView.setVisibility(View.VISIBLE);
								if (AppUtils.isNetworkAvailable(context)) {
									// With the network up, a null article is reported as not
									// found; otherwise as a connection problem.
									messageView.setText("" + getResources().getString(R.string.no_article_found));
								} else {
									messageView.setText("" + getResources().getString(R.string.please_check_your_internet));
								}
							}
							hideProgress();
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						params);
			}
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(""
					+ getResources().getString(R.string.please_check_your_internet));

		}
	}



	/**
	 * buildContent must run before layoutPages because layout walks the map that buildContent
	 * fills; pageBreaks must be complete before the counter and adapter read it.
	 */
	public void setTextList(String aText) {

		buildContent();

		layoutPages();
		setArticleCountView();

		// An exact "Magazine" name shows that name in blue with the icon. Otherwise the magazine
		// title is shown only when both magid and issueid differ from "0"; if not, the label is
		// hidden but keeps its space.
		if (magazineName.equals("Magazine")) {
			magazineLabel.setText(getMagazineName());
			magazineLabel.setTextColor(Color.parseColor("#3399ff"));
			magazineIcon.setVisibility(View.VISIBLE);
		} else {
			if (magazineTitle != null) {
                if(!articleData.getMagid().equals("0") && !articleData.getIssueid().equals("0")){
                    magazineLabel.setText(magazineTitle);
                }
                else
                    magazineLabel.setVisibility(INVISIBLE);
			}
			magazineIcon.setVisibility(View.GONE);
		}


         pageWord = getResources().getString(R.string.page);
        // Drops the last character of the R.string.page text, so a string of n characters keeps
        // its first n-1.
        pageWord = pageWord.substring(0, pageWord.length() - 1);
		pageCounter.setText(pageWord+" 1/"+pageBreaks.size());

		pageAdapter.setPageData(pageBreaks, contentMap, imagesList);
		pageAdapter.setContext(context);
		pageAdapter.setHeightOffset(getHeightOffset());
		pageAdapter.setArticle(articleData);
		// The adapter gets keywordLineIndex only when the keywords split into more than two
		// comma-separated parts; otherwise it gets -1.
		if(article.getKeywords().split(",").length > 2) {
			pageAdapter.setKeywords(article.getKeywords(), keywordLineIndex);
		} else {
			pageAdapter.setKeywords(article.getKeywords(), -1);
		}
		viewPager.setAdapter(pageAdapter);
		//Restore Page Position
		if(parentViewPager.getCurrentItem() == articleItemIndex) {
			// Only done when the parent pager is showing this article, so other articles open on
			// their first page.
			viewPager.setCurrentItem(savedItemIndex);
		}
		// When savedItemIndex > 0 and this article is current, the counter shows the saved page
		// and then the saved index takes the new position. For example, saved 3 and position 4
		// show 4/N and leave saved at 4.
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position > 0) {
					pastFirstPage = true;
				}
				if (savedItemIndex > 0 && parentViewPager.getCurrentItem() == articleItemIndex) {
					pageCounter.setText(pageWord + " " + (savedItemIndex + 1) + "/" + pageBreaks.size());
					savedItemIndex = position;
				}
				else pageCounter.setText(pageWord+" " + (position + 1) + "/" + pageBreaks.size());
				pagesRead++;
				// Stored under the article id, so each article keeps its own count.
				UserPrefs.getInstance(context).putInt(articleData.getArtid(), pagesRead);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				pageAdapter.handlePageScroll();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		viewPager.setOnPageChangeListener(pageListener);
		// Called by hand so the counter is set before any swipe. With savedItemIndex 3 it shows
		// 4/N and then sets savedItemIndex to 0.
		pageListener.onPageSelected(0);
		// this.pageListener is the ArticlePageListener field; the local page-change listener of
		// the same name shadows it inside this method.
		this.pageListener.onArticleLoaded();
	}

	// CONSTRUCTS THE INPUT LINKED LIST OF PAGE ITEMS FOR DISPLAYING IN VIEWPAGER ADAPTER
	private void buildContent() {

		// Cleared so a rebuild does not repeat gallery entries; contentMap itself is not cleared
		// here.
		galleryValues.clear();

		Elements bodyElements;
		// getAllElements returns the body first, then every descendant, so nested elements are
		// visited both as themselves and inside their parents.
		bodyElements = Jsoup.parse(articleContent).body().getAllElements();
		float imgWidth = 0;
		float imgHeight = 0;
		// If either parse fails, imgWidth ends at 0. The cover then takes the portrait path and is
		// skipped because of the zero check there.
		try {
			imgWidth = Float.parseFloat(article.getPrefimgwidth());
			imgHeight = Float.parseFloat(article.getPrefimgheight());
		} catch (Exception e) {
			imgWidth = 0;
		}
		int paraCount = 0;

		// A cover wider than tall becomes the first map item, which layoutPages places full-width
		// at the top. Otherwise the title comes first and the cover, if any, is later held back as
		// a pending image.
		if (imgWidth > imgHeight) {
			contentMap.put("image_" + paraCount, new ImageModel(coverImageUrl,
					"", imgWidth, imgHeight, false));
			// Html.fromHtml turns entities and inline tags in the title into styled text.
			contentMap.put("title_" + paraCount, Html.fromHtml(articleTitle));
			contentMap.put(
					"sub_title_" + paraCount,
					Html.fromHtml(
							stripEntities(articleSubtitle)
									.replace("<p>", "").replace("</p>", ""))
							.toString());
			// loadArticle builds this string with "" + value, so a missing byline arrives as the
			// text "null".
			if (articleAuthor != null && !articleAuthor.equals("null")) {
				contentMap.put("author_" + paraCount, articleAuthor);
			}

			pageBreaks.clear();
			pageBreaks.add(new Point(0, 0));
		} else {
			contentMap.put("title_" + paraCount, Html.fromHtml(articleTitle));
			contentMap.put(
					"sub_title_" + paraCount,
					Html.fromHtml(
							stripEntities(articleSubtitle)
									.replace("<p>", "").replace("</p>", ""))
							.toString());
			if (articleAuthor != null && !articleAuthor.equals("null")) {
				contentMap.put("author_" + paraCount, articleAuthor);
			}
			if (imgWidth != 0 && imgHeight != 0) {
				contentMap.put("image_" + paraCount, new ImageModel(
						coverImageUrl, "", imgWidth, imgHeight, false));
			}

			pageBreaks.clear();
			pageBreaks.add(new Point(0, 0));
			// The wide-cover path gets its first imagesList entry from addImage during layout;
			// this path adds an empty one now.
			startNewPage();

		}

		PhotoGalleryValues photoGalleryValues = new PhotoGalleryValues();
		// The share title decodes "&amp;", and the short description turns "&nbsp;" into spaces.
		photoGalleryValues.setShareTitle(articleData.getTitle().replace(
				"&amp;", "&").replace("'", "'"));
		photoGalleryValues.setShareShortDesc(articleData.getShort_desc()
				.replace("&nbsp;", " "));
		String shareUrl = "http://www.magazine-reader.example/articles/"
				+ articleData.getMagid() + "/" + articleData.getIssueid()
				+ "/" + articleData.getArtid() + "?mg_pf=android_app";
		// Spaces become %20 and apostrophes are backslash-escaped; the user id is appended only
		// for a signed-in user whose id is not empty and not "0".
		shareUrl = shareUrl.replace(" ", "%20");
		shareUrl = shareUrl.replace("'", "\\'");
		shareUrl = shareUrl.trim();
		if (userDetails == null || userDetails.getUserID() == null
				|| userDetails.getUserID().isEmpty()
				|| userDetails.getUserID().equalsIgnoreCase("0")) {
			photoGalleryValues.setShareUrl(shareUrl);
		} else {
			photoGalleryValues.setShareUrl(shareUrl + "&utm_ID=" + userDetails.getUserID());
		}
		photoGalleryValues.setmUrl(coverImageUrl);
		photoGalleryValues.setmTitle("Blah Blah");
		galleryValues.add(photoGalleryValues);


		for (Element contentElement : bodyElements) {
			// Skips the body element and any element whose HTML holds escaped angle brackets.
			if (contentElement.tagName().contains("body")
                    || contentElement.html().contains("&lt;") || contentElement.html().contains("&gt;")) {
				continue;
			}
			// select includes the element itself when it is a <p>. Each branch below picks how
			// much markup to keep for the paragraph.
			if (contentElement.select("p").size() > 0 && contentElement.select("p").text().length() > 0) {
				paraCount++;
				String pHtmlHtml = "";
				// With spans, only plain text is kept, so inline styling inside them is lost.
				if (contentElement.select("p").select("span").size() > 0) {
					pHtmlHtml = contentElement.select("p").text();
				} else if (contentElement.select("p").select("a").size() > 0) {
					pHtmlHtml = contentElement.select("p").text();
					// Link text is wrapped as "<a> text </a>" so splitting on spaces gives
					// standalone tags that applyStyleTags uses to toggle linkActive.
					String content = "<a> " + contentElement.select("a").text()
							+ " </a>";
					pHtmlHtml = pHtmlHtml
							.replace(
									contentElement.select("a").text(),
									content);
				} else if (contentElement.select("p").select("img").size() > 0) {
					// A paragraph that holds only an image and no text adds nothing; the image
					// element itself is handled when the loop reaches it.
					if(contentElement.select("p").text().trim().length() <=0) {
						continue;
					}
					pHtmlHtml = contentElement.select("p").text();
				} else if (contentElement.select("p")
						.select("strong").size() > 0) {
					if (contentElement.select("strong").size()>0) {
						// Inline style attributes on strong tags are removed so they do not show
						// up in the measured words.
						contentElement.select("strong").removeAttr("style");
					}
					pHtmlHtml = contentElement.select("p").html();
					// A space is put before closing </em> and </strong>, so "word</strong>" splits
					// into "word" and a lone tag. Line breaks are removed so they do not end up
					// inside words.
					pHtmlHtml = pHtmlHtml
							.replace("&nbsp;",
									" ")
							.replace(
									"</em>",
									" </em>")
							.replace("</strong>",
									" </strong>")
							.replace("&amp;", "&")
                            .replace("<br>", "")
                            .replace("</br>", "");

				} else {
					if (contentElement.select("strong").size()>0) {
						contentElement.removeAttr("style");
					}
					// Same cleanup as above, and <b> tags are also removed, so their text is
					// measured as plain body text.
					pHtmlHtml = contentElement.select("p").html();

					pHtmlHtml = pHtmlHtml
							.replace("&nbsp;",
									" ")
							.replace(
									"</em>",
									" </em>")
							.replace("</strong>",
									" </strong>")
							.replace("&amp;", "&")
                            .replace("<br>", "")
                            .replace("</br>", "")
                            .replace("<b>", "")
                            .replace("</b>","");

				}
				contentMap.put("paragraph_" + paraCount, pHtmlHtml);
			} else if ((contentElement.select("p").size() > 0 && contentElement.select("p")
					.text().length() == 0)
					|| contentElement.tagName().equalsIgnoreCase("a")) {
				continue;
			} else if (contentElement.select("img").size() > 0) {
				// The count goes up even when the image is dropped below, which leaves a gap in
				// key numbers but keeps keys unique.
				paraCount++;
				ImageModel imgModel=new ImageModel();

				imgModel.setText(contentElement.attr("alt"));
				try {
					String strOriginHeight = contentElement
							.attr("owidth");
					if (strOriginHeight.equalsIgnoreCase("")) {
						imgModel.setOwidth(0.0f);
					} else {
						float test = Float.parseFloat(stripTags(strOriginHeight));
						imgModel.setOwidth(test);
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgModel.setOwidth(0.0f);
				}
				try {
					String strOriginWidth = contentElement
							.attr("oheight");
					if (strOriginWidth.equalsIgnoreCase("")) {
						imgModel.setOheight(0.0f);
					} else {
						float test = Float.parseFloat(stripTags(strOriginWidth));
						imgModel.setOheight(test);
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgModel.setOheight(0.0f);
				}
				imgModel.setSrc(contentElement.attr("src"));
                // Images under 20 px on either side are dropped, so a 15 x 300 image never reaches
                // the gallery or layout; this includes images whose size could not be read.
                if (imgModel.getOwidth() < 20 || imgModel.getOheight() < 20) {
                    continue;
                } else {
					PhotoGalleryValues photoGalleryValues1 = new PhotoGalleryValues();
					photoGalleryValues1.setmUrl(imgModel.getSrc());
					photoGalleryValues1.setmTitle("Blah Blah");
					galleryValues.add(photoGalleryValues1);
                    contentMap.put("image_" + paraCount, imgModel);
                }
			} else if (contentElement.select("ol").size() > 0 && contentElement.select("ol")
					.text().length() > 0) {
				paraCount++;
				// Only the list's text is kept, with its items joined by spaces.
				String pHtml = contentElement.select("ol").text();
				contentMap.put("paragraph_" + paraCount, pHtml);
			}
		}

		// The share marker always follows the body; the next-article marker comes after it only
		// when this article is not the last one.
		contentMap.put("share_article_" + paraCount, "");

		if (!isLastItem) {
			contentMap.put("next_article_" + paraCount, nextArticleTitle);
		}
		contentPages.add(contentMap);
	}

	/**
	 * The patterns go through replaceAll, so they are regular expressions. "&amp;" becomes a space
	 * and "&quot;" is removed entirely.
	 */
	private String stripEntities(String in) {
		String output;
		output = in.replaceAll("&nbsp;", " ");
		output = output.replaceAll("&quot;", "");
		output = output.replaceAll("&amp;", " ");
		output = output.replaceAll("&rsquo;", "'");
		output = output.replaceAll("&#39;", "'");
		output = output.replaceAll("&#8203;", "");

		return output;
	}

	/**
	 * Cleans owidth and oheight values. Tags of up to one character become spaces, "<" through a
	 * newline becomes a space, the text up to the first ">" becomes a space, and entities and
	 * double quotes are removed. For example "\"640\"" gives "640", and Float.parseFloat ignores
	 * the spaces left at the ends.
	 */
	private String stripTags(String in) {
		String output = null;

		output = in.replaceAll("<(.?)\\>", " ");
		output = output.replaceAll("<(.*?)\\\n", " ");
		output = output.replaceFirst("(.*?)\\>", " ");
		output = output.replaceAll("&nbsp;", " ");
		output = output.replaceAll("&amp;", " ");
		output = output.replaceAll("\"", "");
		output = output.replaceAll("&#8203;", "");
		return output;
	}

	// Measures the content word by word and records the item and word at which each page starts
	private void layoutPages() {
		// startWidth and startHeight are the x and y cursors. wrapSize is the y at which a column
		// restarts below a full-width block at the top of the page.
		float startHeight = getPaddingTopPx();
		float wrapSize = 0;
        float startWidth = getPaddingLeftPx();

        for (int i = startItemIndex; i < contentMap.size(); i++) {
			// The index i written into pageBreaks is the position in this insertion order.
			Object key = contentMap.keySet().toArray()[i];

			// An image as the first item is a wide cover and is drawn at once; every other image
			// waits in pendingImages.
			if (contentMap.get(key) instanceof ImageModel) {
				ImageModel imgModel = (ImageModel) contentMap.get(key);
				if (i == 0) {
					Point p = fitImageSize(imgModel, getPaddingLeftPx(), getPaddingTopPx());
					// On a landscape display fitImageSize gives half the screen width, so the
					// cover fits in the left column (wrapSize 0). On a portrait display it is full
					// width, so both columns start below it (wrapSize = image height).
					if (p.x <= (getDisplayWidth() / 2)) {
						addImage(imgModel.getSrc(), imgModel.getText(), new Rect(
                                screenWidth / 2 - p.x / 2, 0,
								screenWidth / 2 + p.x / 2, p.y));

						wrapSize = 0;
					} else {
						addImage(imgModel.getSrc(), imgModel.getText(), new Rect(
                                screenWidth / 2 - p.x / 2, 0,
								screenWidth / 2 + p.x / 2, p.y));
						wrapSize = p.y;
					}
					startHeight += p.y;
				} else {
					pendingImages.add(imgModel);
					int pageNo = pageBreaks.size() - 1;
					// Stores the current page, counted from 1, as the keyword page when no page of
					// 2 or more is stored yet and the keywords are still unplaced.
					if(UserPrefs.getInstance(getContext()).getInt("articleKeywordPage_" + article.getArticleID(), 1) < 2 && !keywordsPlaced) {
						UserPrefs.getInstance(getContext()).putInt("articleKeywordPage_" + article.getArticleID(), pageNo + 1);
					}
				}
			} else if (key.toString().contains("share_article")) {
				String shareArticleLink = "Share Article ";
				currentPaint.measureText(shareArticleLink);

				// Line height is ascent, taken as a positive value, plus descent.
				float businessHeight = -currentPaint.getFontMetrics().ascent
						+ currentPaint.descent();
				startHeight += businessHeight;

				// The page limit is display height minus top and bottom padding, the height offset
				// and two line gaps. For example 1600 - 40 - 40 - 100 - 20 = 1400. When the share
				// block crosses it, a page starts at this item and layout stops.
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)
						&& canBreakPage(layoutMode)) {
					startNewPage();
					pageBreaks.add(new Point(i, 0));
					break;
				}
				startHeight = startHeight + getPaddingTopPx();
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2) && canBreakPage(layoutMode)) {
					startNewPage();
					pageBreaks.add(new Point(i, 0));
					break;
				}
				businessHeight = -currentPaint.getFontMetrics().ascent
						+ currentPaint.descent();
				startHeight += AppUtils.scaleToDensity(40, context) + businessHeight;
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2) && canBreakPage(layoutMode)) {
					startNewPage();
					pageBreaks.add(new Point(i, 0));
					break;
				}
				startHeight += getPaddingTopPx();
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2) && canBreakPage(layoutMode)) {
					startNewPage();
					pageBreaks.add(new Point(i, 0));
					break;
				}
			} else if (key.toString().contains("next_article")) {
				String nextArticleLink = "Next Article ";
				currentPaint.measureText(nextArticleLink);

				float businessHeight = -currentPaint.getFontMetrics().ascent
						+ currentPaint.descent();
				startHeight += businessHeight;

				// Unlike the share block, overflow here stops layout without adding a page, so the
				// rest stays on the last page.
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)
						&& canBreakPage(layoutMode)) {
					break;
				}

				startHeight = startHeight + getPaddingTopPx();
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2) && canBreakPage(layoutMode)) {
					break;
				}

				// Line count is the measured title width over the text width, plus one. For
				// example a 2500 px title with 1200 px of room gives 2 + 1 = 3 lines.
				int totalLines = (int) (currentPaint.measureText(nextArticleTitle.toString().split("!@#")[0] + " ")/ (screenWidth - getPaddingLeftPx() * 2)) + 1;
				businessHeight = totalLines * (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
				startHeight += businessHeight;
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset()- (lineGap * 2)
						&& canBreakPage(layoutMode)) {
					break;
				}
				startHeight += getPaddingTopPx();
				if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset()- (lineGap * 2)
						&& canBreakPage(layoutMode)) {
					break;
				}
			} else {
				// sub_title is tested before title because "sub_title" also contains "title".
				if (key.toString().contains("sub_title")) {
					currentPaint = subTitlePaint;
				} else if (key.toString().contains("title")) {
					currentPaint = titlePaint;
					// Leaves one subtitle-line gap above the title.
					startHeight += -subTitlePaint.getFontMetrics().ascent
							+ subTitlePaint.descent();
				} else if (key.toString().contains("author")) {
					currentPaint = authorPaint;
				} else {
					currentPaint = bodyPaint;
				}

				// Words are split on single spaces; startWordIndex is nonzero only for the first
				// item laid out.
				String words[] = contentMap.get(key).toString().split(" ");
				for (int j = startWordIndex; j < words.length; j++) {
					// applyStyleTags may switch currentPaint, so the word is measured with its
					// bold or italic paint.
					String word = applyStyleTags(words[j]);
					float textSize = currentPaint.measureText(word + " ");
					// In two-column mode only body text flows into columns; title, subtitle and
					// author take the full-width branch below.
					if (twoColumnMode && !(currentPaint == titlePaint || currentPaint == authorPaint || currentPaint == subTitlePaint)) {
						switch (layoutMode) {
							case 1:
								// The left column ends at half the display width minus columnGap.
								// A wrap adds one line height plus lineGap, or no gap for the
								// subtitle.
								if (startWidth + textSize > getDisplayWidth() / 2 - columnGap) {
									startWidth = getPaddingLeftPx();
									if (currentPaint != subTitlePaint) {
										startHeight += -currentPaint
												.getFontMetrics().ascent
												+ currentPaint.descent()
												+ lineGap;
									} else {
										startHeight += -currentPaint
												.getFontMetrics().ascent
												+ currentPaint.descent();
									}
								}
								if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)) {
									// When the left column is full, text moves to the right column
									// and starts at top padding plus wrapSize, below any
									// full-width block.
									layoutMode = 2;
									startWidth = getDisplayWidth() / 2;
									startHeight = getPaddingTopPx() + wrapSize;
								}
								break;
							case 2:
								// The right column runs from half the width to the display width
								// minus columnGap.
								if (startWidth + textSize > getDisplayWidth() - columnGap) {
									startWidth = getDisplayWidth() / 2;
									if (currentPaint != subTitlePaint) {
										startHeight += -currentPaint
												.getFontMetrics().ascent
												+ currentPaint.descent()
												+ lineGap;
									} else {
										startHeight += -currentPaint
												.getFontMetrics().ascent
												+ currentPaint.descent();
									}
								}
								if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)) {
									layoutMode = 1; // new page after two columns
									startWidth = getPaddingLeftPx();
									startHeight = getPaddingTopPx();

									if(pendingImages.size() > 0) {
										// When an image is waiting, it opens the new page and text
										// starts one line and one padding below the image and its
										// caption.
										Point current = takeImagePoint(
												(int) startWidth,
												(int) startHeight);
										startWidth = current.x;
										startHeight = current.y
												+ (-currentPaint
												.getFontMetrics().ascent
												+ currentPaint
												.descent()
												+ getPaddingTopPx());
										// -1 means the image took a page of its own, already
										// marked (-1,-1) by computeImageRect. The text break is
										// then recorded and an empty page entry added.
										if (startWidth == -1) {
											startWidth = getPaddingLeftPx();
											startHeight = getPaddingTopPx();
											pageBreaks
													.add(new Point(i, j));
											startNewPage();
											wrapSize = 0;

										} else {
											// No startNewPage here, because addImage in
											// takeImagePoint already appended this page's
											// imagesList entry.
											pageBreaks
													.add(new Point(i, j));
											wrapSize = current.y;
										}
									} else {
										startNewPage();
										pageBreaks.add(new Point(i, j));
										wrapSize = 0;
									}
									boolean layoutKeywords = false;
									// The keyword block goes on the second or third page, once,
									// when the keyword string is longer than four characters.
									if(pageBreaks.size() == 2 && !keywordsPlaced && article.getKeywords().length() > 4) {
											layoutKeywords = true;
									} else if(pageBreaks.size() == 3 && !keywordsPlaced && article.getKeywords().length() > 4){
											layoutKeywords = true;
									}
									if(layoutKeywords) {
										String[] keywordsList = article.getKeywords().split(",");
										float totalCount = 0;
										// Counts the non-blank entries among at most the first
										// four. For example "a, b, ,c,d" gives 3.
										if(keywordsList.length > 4){
											for (int k = 0; k < 4; k++) {
												if(!keywordsList[k].trim().equalsIgnoreCase("")) {
													totalCount++;
												}
											}
										} else {
											for (int k = 0; k < keywordsList.length; k++) {
												if(!keywordsList[k].trim().equalsIgnoreCase("")) {
													totalCount++;
												}
											}
										}
										if(totalCount == 3) {
											// A count of exactly 3 is raised to 3.3, giving that
											// block a little more height.
											totalCount = 3.3f;
										}
										// Each keyword takes ascent plus descent plus 50 dp (37 dp
										// for style "1"), times the count.
										float keywordsheight = (-keywordPaint.getFontMetrics().ascent
												+ keywordPaint.descent() + AppUtils.scaleToDensity(50,
												getContext())) * totalCount;

										RectF keywordsRect = new RectF();
										float wrapwidth1 = 0;
										if (layoutStyle.equalsIgnoreCase("1")) {
											keywordsheight = (-keywordPaint.getFontMetrics().ascent
													+ keywordPaint.descent() + AppUtils.scaleToDensity(37,
													getContext())) *totalCount;
										}
										if(layoutStyle.equalsIgnoreCase("1")) {
											// Only the rectangle's height feeds wrapwidth1, which
											// becomes keywordsHeight.
											keywordsRect.set(getPaddingLeft(), startHeight, getPaddingLeft() + getWidth() - getPaddingLeft() * 2, startHeight + keywordsheight);
											wrapwidth1 = keywordsRect.height() + getPaddingTopPx() *2;
										} else if(layoutStyle.equalsIgnoreCase("2")) {
											keywordsRect.set(getPaddingLeftPx(), startHeight, getPaddingLeftPx() + getWidth() - getPaddingLeftPx() * 2, startHeight + keywordsheight + getPaddingTopPx());
											wrapwidth1 = wrapSize + keywordsRect.height() + keywordsheight + getPaddingTopPx() * 2;
										} else if(layoutStyle.equalsIgnoreCase("3")) {
											keywordsRect.set(getPaddingLeft(), startHeight, getWidth()/2 - columnGap, startHeight + keywordsheight + getPaddingTop());
											wrapwidth1 = keywordsRect.height() + getPaddingTopPx() * 2;
											if(layoutMode == 2) {
												wrapwidth1 = getPaddingTopPx();
											}
										}
										startHeight += keywordsheight + getPaddingTopPx() *2;
										keywordsHeight = wrapwidth1;
										keywordsPlaced = true;
										keywordLineIndex = pageBreaks.size() - 1;
										// The right column will restart below the keyword block.
										wrapSize = startHeight;

									}
								}
								break;
							default:
								break;
						}
					} else if (twoColumnMode) {
						if (startWidth + textSize > (getDisplayWidth()) - getPaddingLeftPx()) {
							startWidth = getPaddingLeftPx();
							if (currentPaint != subTitlePaint) {
								startHeight += -currentPaint.getFontMetrics().ascent
										+ currentPaint.descent() + lineGap;
							} else {
								startHeight += -currentPaint.getFontMetrics().ascent
										+ currentPaint.descent();
							}
						}
						// Tracks the bottom of the latest full-width line, so a later switch to
						// the right column starts below the header.
						wrapSize = -currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2 + startHeight;
						if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)) {
							startWidth = getPaddingLeftPx();
							startHeight = getPaddingTopPx();

							if(pendingImages.size() > 0) {
								Point current = takeImagePoint(
										(int) startWidth, (int) startHeight);
								startWidth = current.x;
								startHeight = current.y
										+ (-currentPaint.getFontMetrics().ascent
										+ currentPaint.descent() + getPaddingTopPx());
								if (startWidth == -1) {
									startWidth = getPaddingLeftPx();
									startHeight = getPaddingTopPx();
									pageBreaks.add(new Point(i, j));
									startNewPage();

								} else pageBreaks.add(new Point(i, j));
							} else {
								startNewPage();
								pageBreaks.add(new Point(i, j));
							}
							wrapSize = 0;
							// textSize is zeroed, so the word that opens the new page adds no
							// width to the cursor.
							textSize = 0;
						}
					} else {
						if (startWidth + textSize > (getDisplayWidth()) - getPaddingLeftPx()) {
							startWidth = getPaddingLeftPx();
							if (currentPaint != subTitlePaint) {
								startHeight += -currentPaint.getFontMetrics().ascent
										+ currentPaint.descent() + lineGap;
							} else {
								startHeight += -currentPaint.getFontMetrics().ascent
										+ currentPaint.descent();
							}
						}
						if (startHeight >= getDisplayHeight() - getPaddingTopPx() - getPaddingBottomPx() - getHeightOffset() - (lineGap * 2)) {
							startWidth = getPaddingLeftPx();
							startHeight = getPaddingTopPx();

							if(pendingImages.size() > 0) {
								Point current = takeImagePoint(
										(int) startWidth, (int) startHeight);
								startWidth = current.x;
								// In single-column mode text resumes one padding below the image
								// and its caption.
								startHeight = current.y + getPaddingTopPx();
								if (startWidth == -1) {
									startWidth = getPaddingLeftPx();
									startHeight = getPaddingTopPx();
									pageBreaks.add(new Point(i, j));
									startNewPage();

								} else pageBreaks.add(new Point(i, j));
							} else {
								startNewPage();
								pageBreaks.add(new Point(i, j));
							}
							wrapSize = 0;
							boolean layoutKeywords = false;
							if(pageBreaks.size() == 2 && !keywordsPlaced && article.getKeywords().length() > 4) {
									layoutKeywords = true;
							} else if(pageBreaks.size() == 3 && !keywordsPlaced && article.getKeywords().length() > 4){
									layoutKeywords = true;
							}
							if(layoutKeywords) {
								String[] keywordsList = article.getKeywords().split(",");
								float totalCount = 0;
								if(keywordsList.length > 4){
									for (int k = 0; k < 4; k++) {
										if(!keywordsList[k].trim().equalsIgnoreCase("")) {
											totalCount++;
										}
									}
								} else {
									for (int k = 0; k < keywordsList.length; k++) {
										if(!keywordsList[k].trim().equalsIgnoreCase("")) {
											totalCount++;
										}
									}
								}
								if(totalCount == 3) {
									totalCount = 3.3f;
								}
								float keywordsheight = (-keywordPaint.getFontMetrics().ascent
										+ keywordPaint.descent() + AppUtils.scaleToDensity(50,
										getContext())) * totalCount;

								RectF keywordsRect = new RectF();
								float wrapwidth1 = 0;
								if (layoutStyle.equalsIgnoreCase("1")) {
									keywordsheight = (-keywordPaint.getFontMetrics().ascent
											+ keywordPaint.descent() + AppUtils.scaleToDensity(37,
											getContext())) * totalCount;
								}
								if(layoutStyle.equalsIgnoreCase("1")) {
									keywordsRect.set(getPaddingLeft(), startHeight, getPaddingLeft() + getWidth() - getPaddingLeft() * 2, startHeight + keywordsheight);
									wrapwidth1 = keywordsRect.height() + getPaddingTopPx() *2;
								} else if(layoutStyle.equalsIgnoreCase("2")) {
									keywordsRect.set(getPaddingLeftPx(), startHeight, getPaddingLeftPx() + getWidth() - getPaddingLeftPx() * 2, startHeight + keywordsheight + getPaddingTopPx());
									wrapwidth1 = keywordsRect.height() + keywordsheight + getPaddingTopPx() * 2;
								} else if(layoutStyle.equalsIgnoreCase("3")) {
									keywordsRect.set(getPaddingLeft(), startHeight, getWidth()/2 - columnGap, startHeight + keywordsheight + getPaddingTop());
									wrapwidth1 = keywordsRect.height() + getPaddingTopPx() * 2;
									if(layoutMode == 2) {
										wrapwidth1 = getPaddingTopPx();
									}
								}
								// Unlike the two-column path, y moves by wrapwidth1 and wrapSize
								// is left at 0.
								startHeight += wrapwidth1;
								keywordsHeight = wrapwidth1;
								keywordsPlaced = true;
								keywordLineIndex = pageBreaks.size() - 1;
							}
						}
					}
					// Moves the x cursor by the word width plus its trailing space.
					startWidth += textSize;
				}
				// Spacing after an item: the title adds a line minus lineGap, the subtitle a line
				// plus lineGap + 2, and other items two line heights.
				if (currentPaint == titlePaint) {
					startHeight += -currentPaint.getFontMetrics().ascent
							+ currentPaint.descent()-lineGap;
				} else if (currentPaint == subTitlePaint) {
					startHeight += -currentPaint.getFontMetrics().ascent
							+ currentPaint.descent() + lineGap+2;
				}else {
					startHeight += -currentPaint.getFontMetrics().ascent
							+ currentPaint.descent()
							+ (-currentPaint.getFontMetrics().ascent
							+ currentPaint.descent());

				}
			}

				// The next item starts at the left edge of the column in use.
				if (layoutMode == 1)
					startWidth = getPaddingLeftPx();
				else {
                    startWidth = getDisplayWidth() / 2;
				}
			startWordIndex = 0;

		}
	}

	/**
	 * In two-column mode the share and next-article blocks may only break a page from the right
	 * column; in single-column mode they always may.
	 */
	private boolean canBreakPage(int layoutMode){
		if(twoColumnMode) {
			return layoutMode == 2;
		} else return true;
	}

	// Places the next pending image; returns (-1, -1) when the image needs a page of its own
	private Point takeImagePoint(int startWidth, int startHeight) {
        int startWidth1 = getPaddingLeftPx();
		// The image stays in the text flow when it is wider than tall or no taller than the
		// screen; otherwise the method returns (-1,-1).
		Rect rect = computeImageRect(pendingImages.get(0));
		int posY = rect.bottom;
		addImage(pendingImages.get(0).getSrc(), pendingImages.get(0).getText(), rect);
		if (pendingImages.get(0).getOwidth() > pendingImages.get(0).getOheight() || !(pendingImages.get(0).getOheight() > screenHeight)) {
				if (!pendingImages.get(0).getText().equals("")) {
					TextPaint textPaint = new TextPaint(imageCaptionPaint);

					// The caption wraps at display width minus left padding on both sides, and
					// each line adds one caption-line height below the image.
					StaticLayout mTextLayout = new StaticLayout(pendingImages.get(0).getText(), textPaint,
                            getDisplayWidth() - getPaddingLeftPx()*2, Layout.Alignment.ALIGN_NORMAL, 0, 0,
							true);
					int noOfLines = mTextLayout.getLineCount();

					for (int li = 0; li < noOfLines; li++) {
						posY += -textPaint.getFontMetrics().ascent + textPaint.descent();
						int s = mTextLayout.getLineStart(li);
						int e = mTextLayout.getLineEnd(li);
					}
				}
				// The head of the queue is removed on both paths, so each image is placed once.
				pendingImages.remove(0);
				return new Point(startWidth1, posY);

		} else {
			pendingImages.remove(0);
			return new Point(-1, -1);
		}
	}


	/**
	 * Each call adds one page entry holding a single image and its caption, with the next
	 * imageIndex.
	 */
	private void addImage(String urlLarge, String textLine, Rect rect) {
		ArrayList<String> images = new ArrayList<>();
		images.add(urlLarge);
		ArrayList<Rect> rectangles = new ArrayList<>();
		rectangles.add(rect);
		Images imageObject = new Images(images, rectangles, imageIndex++, textLine);
		imagesList.add(imageObject);
	}


	/**
	 * Adds an empty entry with index -1 so each page still has its own entry in imagesList.
	 */
	private void startNewPage() {
		ArrayList<String> images = new ArrayList<>();
		ArrayList<Rect> rectangles = new ArrayList<Rect>();

		Images imageObject = new Images(images, rectangles, -1, "");
		imagesList.add(imageObject);
	}

	//CHECK FOR STYLE TAGS IN WORD SUGGESTS WHICH PAINT OBJECT TO USE
	private String applyStyleTags(String word) {
		// Combined tags are checked before single ones. A run opened by "<strong><em>" is drawn
		// bold, and "</em></strong>" closes it by clearing bold alone.
		if (word.contains("<strong><em>")) {
			boldActive = true;
			word = word.replace("<strong><em>", "");
			if (word.contains("</em>")) {
				italicActive = false;
				word = word.replace("</em>", "");
			}
			if (word.contains("<em>")) {
				boldActive = true;
				word = word.replace("<em>", "");
			}
			if (word.contains("</strong>")) {
				boldActive = false;
				word = word.replace("</strong>", "");
			}
		} else if (word.contains("</em></strong>")) {
			boldActive = false;
			word = word.replace("</em></strong>", "");
			currentPaint = bodyPaint;
		} else if (word.contains("<em><strong>")) {
			italicActive = true;
			word = word.replace("<em><strong>", "");
			if (word.contains("<strong>")) {
				boldActive = true;
				word = word.replace("<strong>", "");
			} else if (word.contains("<em>")) {
				italicActive = true;
				word = word.replace("<em>", "");
			}
		} else if (word.contains("<a>")) {
			linkActive = true;
			word = word.replace("<a>", "");
		} else if (word.contains("</a>")) {
			linkActive = false;
			word = word.replace("</a>", "");
			currentPaint = bodyPaint;
		} else if (word.contains("</em>")) {
			italicActive = false;

			word = word.replace("</em>", "").replace("<em>", "");
			currentPaint = bodyPaint;
			if (word.contains("</strong>")) {
				boldActive = false;
				word = word.replace("</strong>", "");
			}
			if (word.contains("<strong>")) {
				boldActive = true;
				word = word.replace("<strong>", "");
			}
		} else if (word.contains("</strong>")) {
			boldActive = false;

			word = word.replace("</strong>", "").replace("<em>", "");
			currentPaint = bodyPaint;
			if (word.contains("</em>")) {
				italicActive = false;
				word = word.replace("</em>", "");
			}
			if (word.contains("<strong>")) {
				boldActive = true;
				word = word.replace("<strong>", "");
			}
		} else if (word.contains("<strong>")) {
			boldActive = true;
			word = word.replace("<strong>", "");
			if (word.contains("<em>")) {
				boldActive = true;
				word = word.replace("<em>", "");
			}
		} else if (word.contains("<em>")) {
			italicActive = true;
			word = word.replace("<em>", "");
			if (word.contains("<strong>")) {
				italicActive = true;
				word = word.replace("<strong>", "");
			}
		} else if (word.contains("</strong></em>")) {
			italicActive = false;
			word = word.replace("</strong></em>", "");
			currentPaint = bodyPaint;
		}
		// Italic wins over bold, and bold over inlineStyleActive. If no flag is set, currentPaint
		// stays as the item or a closing branch left it. For example "<strong>Hi" returns "Hi"
		// drawn bold.
		if (italicActive) {
			currentPaint = italicPaint;
		} else if (boldActive) {
			currentPaint = boldPaint;
		} else if (inlineStyleActive) {
			currentPaint = boldPaint;
		}
		return word;
	}

	/**
	 * On a landscape screen, wide images get half the screen width and tall ones half the height.
	 * On a portrait screen, tall images get half the height and the rest full width. For example
	 * 1280 x 800 with a 1000 x 500 image gives 640 x 320.
	 */
	private Point fitImageSize(Object object, float startWidth, float startHeight) {
		ImageModel imgObject = (ImageModel) object;
		float width = imgObject.getOwidth();
		float height = imgObject.getOheight();
		float destHeight;
		float destWidth;
		if (screenWidth > screenHeight) {
			if (width > height) {
				destWidth = screenWidth / 2;
				destHeight = height * destWidth / imgObject.getOwidth();
			} else {
				destHeight = screenHeight / 2;
				destWidth = width * destHeight / imgObject.getOheight();
			}
		} else {
			if (height > width) {
				destHeight = screenHeight / 2;
				destWidth = width * destHeight / imgObject.getOheight();
			} else {
				destWidth = screenWidth;
				destHeight = height * destWidth / imgObject.getOwidth();
			}

		}
		return new Point((int) destWidth, (int) destHeight);
	}

	/**
	 * Wide images wider than the screen fill its width from top 0. Those between half and full
	 * width get screen width minus both paddings, and narrower ones two thirds. An image exactly
	 * as wide as the screen takes the two-thirds case: 1200 x 600 on a 1200 px screen gives 800 x
	 * 400.
	 */
	private Rect computeImageRect(Object object) {
		ImageModel imgObject = (ImageModel) object;
        int left1 =getPaddingLeftPx();
		int top = getPaddingTopPx();
		float width = imgObject.getOwidth();
		float height = imgObject.getOheight();
		int right;
		int left;
		int top1;
		int bottom1;
		float destWidth, destHeight;
		if (width > height) {
			if (width > screenWidth) {
				right = screenWidth;
				left = 0;
				top1 = 0;
				destWidth = (float) screenWidth;
				destHeight = ((float) destWidth * (float) height / (float) width);

				bottom1 = (int) destHeight;
			} else if ( width < screenWidth && width > screenWidth / 2) {
				destWidth = (float) screenWidth - getPaddingLeftPx() * 2;
				left = (int) ( screenWidth - destWidth) / 2;
				top1 = getPaddingBottomPx();
				right = (int) ( screenWidth + destWidth) / 2;

				destHeight = ((float) destWidth * (float) height / (float) width);

				bottom1 = (int) destHeight + getPaddingBottomPx();

			} else {
				destWidth = screenWidth * 2 / 3;
				left = (int) (screenWidth - destWidth) / 2;
				top1 = getPaddingBottomPx();
				right = (int) (screenWidth + destWidth) / 2;

				destHeight = ((float) destWidth * (float) height / (float) width);

				bottom1 = (int) destHeight + getPaddingBottomPx();
			}
		} else {
			// A tall image taller than the screen fills the screen height minus the offset and two
			// paddings, and marks a page of its own with (-1,-1).
			if (height > screenHeight) {
				destHeight = (float) screenHeight - getHeightOffset() - getPaddingTopPx()*2;
				destWidth = ((float) destHeight * (float) width / (float) height);

				left = (int) ((float) (screenWidth - destWidth) / 2);
				top1 = getPaddingBottomPx();
				right = (int) ((float) (screenWidth + destWidth) / 2);
				bottom1 = (int) destHeight + getPaddingBottomPx();
				pageBreaks.add(new Point(-1, -1));

			} else if ( width < screenWidth && width > screenWidth / 2 ) {
				destHeight = (float) screenHeight - getHeightOffset() - getPaddingTopPx()*2;
				destWidth = ((float) destHeight * (float) width / (float) height);

				left = (int) ((float) (screenWidth - destWidth) / 2);
				top1 = getPaddingBottomPx();
				right = (int) ((float) (screenWidth + destWidth) / 2);
				bottom1 = (int) destHeight + getPaddingBottomPx();

			} else {
				// Smaller tall images get half the screen height minus the height offset, scaled
				// to keep their aspect ratio.
				destHeight = screenHeight / 2 - getHeightOffset();

				destWidth = ((float) destHeight * (float) width / (float) height);

				left = (int) (screenWidth - destWidth) / 2;
				top1 = getPaddingBottomPx();
				right = (int) (screenWidth + destWidth) / 2;
				bottom1 = (int) destHeight + getPaddingBottomPx();
			}
		}
		return new Rect(left, top1, right, bottom1);
	}

	/**
	 * Returns 0 when the context field is null, which the layout limits then use as the display
	 * size.
	 */
	private int getDisplayWidth() {
		if(context != null) {
			return getResources().getDisplayMetrics().widthPixels;
		} else return 0;
	}

	private int getDisplayHeight() {
		if(context != null) {
			return getResources().getDisplayMetrics().heightPixels;
		} else return 0;
	}

	private int getPaddingBottomPx() {
		return paddingBottomPx;
	}

	/**
	 * Top padding uses the same value as left padding.
	 */
	private int getPaddingTopPx() {
		return paddingLeftPx;
	}

	private int getPaddingRightPx() {
		return paddingBottomPx;
	}

	private int getPaddingLeftPx() {
		return paddingLeftPx;
	}



    /**
     * Free articles left are total_articles minus num_articles from preferences; the result is
     * also stored in availableCount.
     */
    public int getCountAvail() {
        int num_articles = UserPrefs.getInstance(context).getInt("num_articles");
        int total_articles = UserPrefs.getInstance(context).getInt("total_articles");
        availableCount = total_articles - num_articles;
        return availableCount;
    }
	private int getHeightOffset(){
		return baseOffset + extraOffset;
	}


    public void setArticleCountView() {
        // Flag 1 hides the article count bar; any other value shows it.
        if(articleData.getFlag() == 1){
            articleCountLayout.setVisibility(GONE);
        }
        else{
            articleCountLayout.setVisibility(VISIBLE);
        }

    }
	private void loadArticle(){
		// "" + value turns a null field into the text "null", which buildContent checks for the
		// author.
		magazineTitle = ""
				+ article.getMagazineName();
		articleTitle = ""+article.getTitle();
		articleSubtitle = ""+article.getShortDesc();
		articleAuthor = ""
				+ article.getMagzByline();
		coverImageUrl = ""
				+ article.getPrefImg();
		articleContent = ""+article.getArticleContent();
		((ArticlePagerAdapter)parentViewPager.getAdapter()).updateArticle(article, articleItemIndex);
		setTextList(articleContent);
	}
    public String getArticleText(){
        String shortDescription = "";
		getCountAvail();
        // Zero gives a fixed message, and any other count, negative ones included, the count
        // sentence; for example 10 total and 7 read gives 3.
        if(availableCount == 0){
            shortDescription = "You have read your full articles!";
        }
        else
            shortDescription = context.getResources().getString(R.string.you_have)+" "+availableCount+" "+context.getResources().getString(R.string.free_articles_tap_to_read);

        return shortDescription;
    }
	/**
	 * Fades in over the system long animation time; setListener replaces any listener left by
	 * hideProgress.
	 */
	private void showProgress() {
		if(progressView != null) {
			progressView.setVisibility(VISIBLE);
			progressView.animate().alpha(1.0f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * The view becomes GONE only when the fade-out ends.
	 */
	private void hideProgress() {
		if(progressView != null) {
			progressView.animate().alpha(0.0f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressView.setVisibility(View.GONE);
						}
					});
		}
	}
	public void setLastItem(boolean b) {
		this.isLastItem = b;
	}

	public void setGoldBottom() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		goldBottomLayout.setLayoutParams(params);
		int padding = (int) AppUtils.scaleToDensity(7, context);
		int bottom;
		LinearLayout.LayoutParams textParams, actionParams;
		// Style "1" stacks text and action vertically at full width with 27 dp side margins. Other
		// styles sit side by side with a width taken from screenWidth divided by a factor that
		// depends on screen type and style.
		if (layoutStyle.equals("1")) {
			goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
			int margin = (int) AppUtils.scaleToDensity(27, context);
			int margin1 = (int) AppUtils.scaleToDensity(5, context);
			bottom = (int) AppUtils.scaleToDensity(7, context);
			textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			actionParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(margin, margin1, margin, margin1);
			actionParams.setMargins(margin, margin1, margin, (int)AppUtils.scaleToDensity(10, context));
		} else {
			goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			goldBottomLayout.setPadding(padding, (int) AppUtils.scaleToDensity(20, context), padding, (int) AppUtils.scaleToDensity(20, context));
			int leftWidth;
			if(AppUtils.getScreenType(context) == 1) {
				if(layoutStyle.equals("2")) {
					// screenWidth / 3 is integer division before scaling; for example 1200 gives
					// scaleToDensity(400).
					leftWidth = (int) AppUtils.scaleToDensity(screenWidth / 3, context);
				} else leftWidth = (int) AppUtils.scaleToDensity(screenWidth / 4.5f, context);
			} else {
				if(layoutStyle.equals("2")) {
					leftWidth = (int) AppUtils.scaleToDensity(screenWidth / 3.5f, context);
				} else leftWidth = (int) AppUtils.scaleToDensity(screenWidth / 5, context);
			}
			int margin = (int) AppUtils.scaleToDensity(5, context);
			bottom = (int) AppUtils.scaleToDensity(10, context);
			textParams = new LinearLayout.LayoutParams(
					leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			actionParams = new LinearLayout.LayoutParams(
					leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.setMargins(margin, bottom, margin, bottom);
			actionParams.setMargins(margin, bottom, margin, (int)AppUtils.scaleToDensity(10, context));

		}
		goldTextView.setLines(2);
		goldActionView.setSingleLine(true);
		// bottom also serves as the action view's padding on all four sides.
		goldActionView.setPadding(bottom, bottom, bottom, bottom);
		goldTextView.setLayoutParams(textParams);
		goldActionView.setLayoutParams(actionParams);
		goldTextView.setGravity(Gravity.CENTER);
		goldActionView.setGravity(Gravity.CENTER);

	}

	protected ArticleFragmentTablet() {
		super(null);
	}
}
