/*
 * Draws and manages a text selection over one PDF page image. Page words arrive as a list of
 * TextWord arrays; scrollX and scrollY convert their rectangles to view coordinates, and
 * scaleWords rescales them in place when zoom changes. startSelectionAt picks the word under a
 * point if words are loaded; otherwise it saves the point and asks the hosting PDFActivity for
 * words, which come back through setWordsWithZoom or setWordsScaled. Dragging a handle reruns
 * extendSelection, and a floating dialog offers copy, select all, share and search. While words
 * are selected ReaderView.touchLocked is set, and onTouchEvent returns that flag.
 */
package com.talvarex.evrorex.pdf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.pdf.newimageview.TextWord;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

class TextSelectionView extends AppCompatImageView {
	// touch position kept until the page words are available
	private static float pendingX = 0;
	// vertical distance in dp between the selection and the text menu
	private static int dialogOffset = 25;
	/**
	 * Paired with pendingX; both are static, so the next setWordsWithZoom or setWordsScaled call
	 * on any page replays this point.
	 */
	private static float pendingY = 0;
	/**
	 * Product of all factors passed to applyZoom, with -1 meaning none yet; static, so shared by
	 * every page.
	 */
	public static float zoomScale = -1.0f;
	/**
	 * Touch and drawing rectangles of the two handles, in view coordinates.
	 */
	private final RectF startHandle = new RectF();
	private final RectF endHandle = new RectF();
	GestureHandler gestureHandler;
	GestureDetector gestureDetector;
	/**
	 * Last size from onSizeChanged, used to place the text menu.
	 */
	int viewWidth;
	int viewHeight;
	// words of the page, as arrays of TextWord
	ArrayList pageWords = null;
	// image used for displaying the cursors
	private Bitmap leftCursor;
	private Bitmap rightCursor;
	private int handleSize;
	private float scrollX;
	private float scrollY;
	private Dialog menuDialog;
	/**
	 * dragMode holds one of the three values below, or 0 when nothing is selected or dragged.
	 */
	private int dragMode = 0;
	private int selectMode = 1;
	private int startHandleMode = 2;
	private int endHandleMode = 3;
	/**
	 * Words in page order; extendSelection may replace this list object, not only its contents.
	 */
	private ArrayList selectedWords = new ArrayList<>();
	// enables drawing of the selection and the text menu
	public boolean selectionActive = false;
	// highlight color for the selected text
	private Paint highlightPaint;
	private Boolean highlightEnabled = null;
	/**
	 * Set by extendSelection to tell whether its probe points hit a word on the last pass.
	 */
	boolean endFound = false;
	boolean startFound = false;

	private Context appContext;

	private String documentId;
	private String pageTag;

	public TextSelectionView(Context context, boolean isHighlightEnabled, String documentId, String pageTag) {
		super(context);
		highlightEnabled = isHighlightEnabled;
		this.documentId = documentId;
		this.pageTag = pageTag;
		appContext = context;
		initialize(getContext());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass drops the selected words and the drag mode, so highlights and handles
		// vanish on relayout.
		selectedWords.clear();
		dragMode = 0;

	}

	public boolean isOpaque() {
		return true;
	}

	/**
	 * handles touch gestures on TextSelectionView
	 */
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A tap closes the menu and clears the selection; returning false leaves the event
		 * unclaimed by the detector.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			clearSelection();
			return false;
		}

		/**
		 * A down inside a handle starts dragging it; the end handle is tested last, so it wins
		 * where the two overlap. Moves recenter the dragged handle on the finger and recompute the
		 * selection.
		 */
		public boolean handleTouch(MotionEvent e) {

			final int action = e.getAction();
			final int actionCode = action & MotionEvent.ACTION_MASK;
			if (actionCode == MotionEvent.ACTION_DOWN) {
				// A new touch first leaves any earlier handle drag, so a down outside both handles
				// returns to select mode.
				if ((dragMode == startHandleMode) || (dragMode == endHandleMode)) {
					dragMode = selectMode;
				}
				if (startHandle.contains(e.getX(), e.getY())) {
					dragMode = startHandleMode;
				}
				if (endHandle.contains(e.getX(), e.getY())) {
					dragMode = endHandleMode;
				}
				return true;
			} else if (actionCode == MotionEvent.ACTION_MOVE) {
				if ((dragMode == startHandleMode)) {
					// adjust and position the handle
					startHandle.left = e.getX() - (handleSize / 2.0f);
					startHandle.top = e.getY() - (handleSize / 2.0f);
					startHandle.right = e.getX() + (handleSize / 2.0f);
					startHandle.bottom = e.getY() + (handleSize / 2.0f);
					if (menuDialog != null) {
						menuDialog.dismiss();
					}

					// The start probe is the handle's top-right corner and the end probe the end
					// handle's top-left corner; after positionHandles these lie one pixel inside
					// the first word's bottom-left and the last word's bottom-right, so a snapped
					// handle still hits its own word.
					extendSelection(startHandle.right, startHandle.top, endHandle.left, endHandle.top);
					invalidate();

					return true;
				} else if ((dragMode == endHandleMode)) {

					// adjust and position the handle
					endHandle.left = e.getX() - (handleSize / 2.0f);
					endHandle.top = e.getY() - (handleSize / 2.0f);
					endHandle.right = e.getX() + (handleSize / 2.0f);
					endHandle.bottom = e.getY() + (handleSize / 2.0f);
					if (menuDialog != null) {
						menuDialog.dismiss();
					}

					extendSelection(startHandle.right, startHandle.top, endHandle.left, endHandle.top);
					invalidate();
					return true;
				}
			} else if (actionCode == MotionEvent.ACTION_UP) {
				// Only a finished handle drag reopens the menu, without the search item; other up
				// events are claimed but change nothing.
				if ((dragMode == startHandleMode) || (dragMode == endHandleMode)) {
					if (selectionActive) {
						if (menuDialog != null) {
							menuDialog.dismiss();
						}
						showTextMenu(false);
					}
				}
				return true;
			}

			return false;
		}
	}

	/**
	 * Selects the first word that contains the given point, offset by the scroll position.
	 */
	private void selectWordsAt(float x, float y) {
		// The scan stops at the first hit in page order; a miss leaves the selection empty, does
		// not lock touch and opens no menu.
		boolean found = false;
		int ii, jj;
		TextWord[] list;

		// Touch points are in view coordinates; adding the scroll offset moves them into word
		// coordinates.
		x += scrollX;
		y += scrollY;
		for (ii = 0; ii < pageWords.size(); ii++) {
			list = (TextWord[]) pageWords.get(ii);
			for (jj = 0; jj < list.length; jj++) {
				if (list[jj].contains(x, y)) {
					selectedWords.add(list[jj]);
					found = true;
					break;
				}
			}
			if (found)
				break;
		}
		if (found) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			// Makes onTouchEvent return true, claiming later touches for handle drags.
			ReaderView.touchLocked = true;
			invalidate();
			if (selectionActive) {
				// The menu with the search item opens 200 ms later on the calling thread's looper,
				// after closing any open one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (menuDialog != null) {
							menuDialog.dismiss();
						}
						showTextMenu(true);
					}
				}, 200);
			}

		}
	}

	/**
	 * Does nothing on an empty selection, so the handles stay where they were.
	 */
	private void positionHandles() {
		// Compute coordinates for the handles
		if (selectedWords.size() > 0) {
			TextWord firstWord = (TextWord) selectedWords.get(0);
			TextWord lastWord = (TextWord) selectedWords.get(selectedWords.size() - 1);

			placeStartHandle(firstWord.left - scrollX, firstWord.bottom - scrollY);
			placeEndHandle(lastWord.right - scrollX, lastWord.bottom - scrollY);
		}
	}

	private void webSearch(String searchText) {
		try {
			// Sent as plain text in the query extra.
			final String keyword = searchText;
			final Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
			// query is the extra key web search activities read; a missing handler or any other
			// failure is printed and reported, not thrown.
			search.putExtra("query", keyword);
			getContext().startActivity(search);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.logException(e);
		}
	}

	private void clearSelection() {
		dragMode = 0;
		selectedWords.clear();
		invalidate();
		// Unlocking lets onTouchEvent stop claiming touches.
		ReaderView.touchLocked = false;
	}

	/**
	 * Requires non-null pageWords, which the menu checks before calling.
	 */
	private void selectAll() {

		int ii, jj;
		TextWord[] list;

		selectedWords.clear();

		for (ii = 0; ii < pageWords.size(); ii++) {
			list = (TextWord[]) pageWords.get(ii);
			for (jj = 0; jj < list.length; jj++) {
				selectedWords.add(list[jj]);
			}
		}
		invalidate();
	}

	/**
	 * Positions the start handle
	 */
	private void placeStartHandle(float xx, float yy) {
		// Example: handleSize 90 at point (200, 500) gives a box from 111 to 201 by 499 to 589,
		// hanging below and left of the point.
		startHandle.left = xx - handleSize + 1;
		startHandle.top = yy - 1;
		startHandle.right = xx + 0 + 1;
		startHandle.bottom = yy + handleSize - 1;
	}

	/**
	 * Positions the end handle
	 */
	private void placeEndHandle(float xx, float yy) {
		// The same point gives 199 to 288 by 499 to 589, hanging below and right.
		endHandle.left = xx - 1;
		endHandle.top = yy - 1;
		endHandle.right = xx + (handleSize - 0) - 1;
		endHandle.bottom = yy + handleSize - 1;
	}

	/**
	 * copies the given text into the clipboard.
	 */
	private void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the primary clip with plain text under this label.
		ClipData clip = ClipData.newPlainText("Copied Text", text);
		clipboard.setPrimaryClip(clip);

	}

	/**
	 * shares selected text using available apps
	 */
	private void shareText() {
		String text = getSelectedText().toString();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);

		// A chooser is always shown, titled with the share_using string.
		getContext().startActivity(Intent.createChooser(share, getResources().getString(R.string.share_using)));
	}

	/**
	 * Builds a new dialog on each call and stores it in menuDialog, so callers dismiss the
	 * previous one first.
	 */
	private void showTextMenu(final boolean addSearchView) {
		try {
			menuDialog = new Dialog(appContext);
			menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout, null);
			menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			menuDialog.setContentView(v);

			View copy = menuDialog.findViewById(R.id.copy);
			View selectAll = menuDialog.findViewById(R.id.select_all);
			View shareTxt = menuDialog.findViewById(R.id.share);
			View search = menuDialog.findViewById(R.id.search);

			// Without search, share becomes the last button and takes the right-rounded
			// background.
			if (!addSearchView) {
				search.setVisibility(GONE);
				shareTxt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_view_shape_right));

			}

			copy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OS", "Android");
					map.put("Engagement", "Text Copy");
					map.put("Page", "Magazine Reader Page");
					AppUtils.trackEngagement(getContext(), map);
					StringBuilder copyText = getSelectedText();
					copyToClipboard(getContext(), copyText.toString());
					Toast.makeText(getContext(), "Text Copied", Toast.LENGTH_SHORT).show();
					menuDialog.dismiss();
				}
			});

			selectAll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OS", "Android");
					map.put("Engagement", "Text Select All");
					map.put("Page", "Magazine Reader Page");
					AppUtils.trackEngagement(getContext(), map);
					if (pageWords != null)
						selectAll();
				}
			});

			shareTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OS", "Android");
					map.put("Engagement", "Text Share");
					map.put("Page", "Magazine Reader Page");
					AppUtils.trackEngagement(getContext(), map);
					shareText();
				}
			});

			search.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Engagement", "Text Search");
					map.put("Page", "Magazine Reader Page");
					AppUtils.trackEngagement(getContext(), map);
					String searchText = getSelectedText().toString();
					webSearch(searchText);
				}
			});

			Window window = menuDialog.getWindow();
			WindowManager.LayoutParams windowAttributes = window.getAttributes();
			// Anchor the dialog to the top-left corner so that x and y are absolute offsets
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			// Not-touch-modal passes touches outside the dialog to the windows behind it, so the
			// handles stay draggable while it is open.
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


			// The offset is a percentage of view height, divided by 100 with integer math and then
			// treated as dp: a 1800 px portrait view at scale 1 gives 2 × 18 = 36, so dp20 is 108
			// px at density 3.
			if (viewWidth < viewHeight) {
				if (ReaderView.scale > 1) {
					dialogOffset = 4 * (viewHeight / 100);
				} else {
					dialogOffset = 2 * (viewHeight / 100);
				}
			} else {
				dialogOffset = 6 * (viewHeight / 100);
			}


			Log.e("@@@ disToAnc TextDialog", "" + dialogOffset);
			int dp20 = dpToPx(dialogOffset);
			int y = dp20;
			Log.e("@@@ position", "Height " + y + " A1 Top " + startHandle.top + " A2 Bottom " + endHandle.bottom);
			int screenWidth = viewWidth;
			int screenHeight = viewHeight;

			// Above the higher handle when the start handle is more than dp20 from the top; else
			// 50 px below the end handle if dp20 fits; else near mid-view. x always sits 150 px
			// left of centre.
			if (startHandle.top > dp20) {
				y = (int) (Math.min(startHandle.top, endHandle.top) - dp20);
				int x = screenWidth / 2 - 150;
				windowAttributes.x = x;
				windowAttributes.y = y;
				Log.e("@@@@ dialog", "above");
			} else if (endHandle.bottom + dp20 < screenHeight) {
				int x = screenWidth / 2 - 150;
				y = (int) (endHandle.bottom + 50);
				windowAttributes.x = x;
				windowAttributes.y = y;
				Log.e("@@@@ dialog", "below");
			} else {
				int x = screenWidth / 2 - 150;
				y = screenHeight / 2 - 150;
				windowAttributes.x = x;
				windowAttributes.y = y;
				Log.e("@@@@ dialog", "mid");
			}
			windowAttributes.dimAmount = 0.0f;

			//Set the previously defined window attributes to the window of the dialog, that is going to be displayed
			window.setAttributes(windowAttributes);

			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Back clears the selection and closes the menu; returning true for every key
					// stops the dialog's own key handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						resetSelection();
					}

					return true;
				}
			});

			menuDialog.show();
		} catch (Exception e) {
			// Any failure while building or showing the menu is printed and reported, and the
			// selection is left as it was.
			e.printStackTrace();
			ErrorReporter.logException(e);
		}
	}

	/**
	 * Word texts are joined in selection order. Spaces are words of their own; a space is added
	 * only between two words with none between them, as at a line break.
	 */
	private StringBuilder getSelectedText() {
		StringBuilder buf = new StringBuilder();
		String text = "";

		for (int i = 0; i < selectedWords.size(); i++) {
			text = ((TextWord) selectedWords.get(i)).w + "";
			// Example: "Hello", " ", "world" joins as "Hello world", and "end" then "next" joins
			// as "end next".
			if (buf.length() > 0 && buf.charAt(buf.length() - 1) != ' ' && !text.startsWith(" ")) {
				buf.append(' ');
			}
			buf.append(text);
		}

		return buf;
	}

	/**
	 * Selects the words from the word under the start point to the word under the end point.
	 */
	private void extendSelection(float startX, float startY,
								 float endX, float endY) {
		// Collecting starts at the first word under the start point and ends at the word under the
		// end point, both included; a start on word 3 and an end on word 5 of one array gives 3, 4
		// and 5.
		startFound = false;
		ArrayList tempSelection = new ArrayList<>();

		boolean found = false;
		TextWord[] words;
		for (int ii = 0; ii < pageWords.size(); ii++) {
			words = (TextWord[]) pageWords.get(ii);
			for (int jj = 0; jj < words.length; jj++) {
				TextWord word = words[jj];

				// Words without positive width and height are never hit.
				if (word.left - scrollX < word.right - scrollX && word.top - scrollY < word.bottom - scrollY) {
					if (startX >= word.left - scrollX && startX < word.right - scrollX
							&& startY >= word.top - scrollY && startY < word.bottom - scrollY
							&& !found) {
						startFound = true;
						endFound = false;
						found = true;
					}
				}

				if (word.left - scrollX < word.right - scrollX && word.top - scrollY < word.bottom - scrollY) {
					if (endX >= word.left - scrollX && endX < word.right - scrollX
							&& endY >= word.top - scrollY && endY < word.bottom - scrollY) {
						tempSelection.add(word);
						found = false;
						endFound = true;
						// Only this array's loop ends; later arrays are still scanned, but nothing
						// is collected unless the start point hits again.
						break;
					}
				}
				if(found) {
					tempSelection.add(word);
				}
			}
		}

		// If either point misses, or the end lies before the start in page order, the old
		// selection is kept; the handles then snap to whatever selection remains.
		if(startFound && endFound) {
			selectedWords.clear();
			selectedWords = tempSelection;
		}

		positionHandles();
	}


	private void initialize(Context context) {
		// Handles are 30 dp squares; setAlpha(60) replaces the colour's full alpha, giving a blue
		// fill at about 24% opacity.
		handleSize = dpToPx(30);
		gestureHandler = new GestureHandler();
		gestureDetector = new GestureDetector(context, gestureHandler);
		leftCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor_left);
		rightCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor_right);
		// create paint object to be used to fill selection rectangle
		highlightPaint = new Paint();
		highlightPaint.setColor(0xFF0000FF);
		highlightPaint.setAlpha(60);
		highlightPaint.setStyle(Paint.Style.FILL);
	}

	private void handleLongPress(float x, float y) {
		HashMap<String, String> map = new HashMap<>();
		map.put("OS", "Android");
		map.put("Engagement", "Text Long Click");
		map.put("Page", "Magazine Reader Page");
		AppUtils.trackEngagement(getContext(), map);
		// Select mode makes onDraw snap the handles to the selected words on every frame.
		dragMode = selectMode;
		selectedWords.clear();
		selectWordsAt(x, y);
	}


	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation clears the selection and closes the menu.
		resetSelection();
	}


	/**
	 * Scales in place, so the change persists in the shared arrays and repeated calls compound: a
	 * left of 10 scaled by 2 and then by 1.5 becomes 30.
	 */
	private void scaleWords(float scale) {
		TextWord[] list;
		for (int ii = 0; ii < pageWords.size(); ii++) {
			list = (TextWord[]) pageWords.get(ii);
			for (int jj = 0; jj < list.length; jj++) {
				list[jj].left = list[jj].left * scale;
				list[jj].top = list[jj].top * scale;
				list[jj].right = list[jj].right * scale;
				list[jj].bottom = list[jj].bottom * scale;
			}
		}
	}


	public void applyZoom(float zoom) {
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		// Zooms of 1.5 then 2 leave zoomScale at 3, while the words are scaled only by this call's
		// factor, since earlier factors are already applied to them.
		if (zoomScale == -1) {
			zoomScale = zoom;
		} else {
			zoomScale = zoomScale * zoom;
		}

		if (pageWords != null) {
			scaleWords(zoom);
		}
	}

	public void setPageWords(ArrayList words) {
		pageWords = words;
	}


	public void setWordsWithZoom(ArrayList words, boolean requireSelection) {
		setPageWords(words);
		// New words are brought to the accumulated zoom before the pending point is replayed;
		// without a selection request they stay unscaled.
		if (requireSelection) {
			if (zoomScale == -1) {
				startSelectionAt(pendingX, pendingY);
			} else {
				scaleWords(zoomScale);
				startSelectionAt(pendingX, pendingY);
			}
		}
	}


	public void setWordsScaled(ArrayList words, boolean requireSelection, float fullScale) {
		setPageWords(words);
		if (requireSelection) {
			// -1 leaves the words as given; any other value scales them before the pending point
			// is replayed.
			if (fullScale == -1) {
				startSelectionAt(pendingX, pendingY);
			} else {
				scaleWords(fullScale);
				startSelectionAt(pendingX, pendingY);
			}
		}
	}


	public void setWordsWithOffset(ArrayList pageWords, float scrollX, float scrollY) {
		// No scaling is applied here; selectWordsAt, extendSelection and onDraw all shift by this
		// offset.
		this.pageWords = pageWords;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * draws selection cursors and highlight text
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// With a cursor bitmap missing or recycled nothing is drawn, not even the underlying
			// image.
			if (leftCursor == null || rightCursor == null || leftCursor.isRecycled() || rightCursor.isRecycled()) {
				return;
			}

			super.onDraw(canvas);
			if (selectionActive) {
				// draw the cursors
				if (dragMode == selectMode) {
					// During a handle drag the handles are drawn where handleTouch or
					// extendSelection last put them.
					positionHandles();
					canvas.drawBitmap(leftCursor, null, startHandle, null);
					canvas.drawBitmap(rightCursor, null, endHandle, null);
				} else if ((dragMode == startHandleMode) || (dragMode == endHandleMode)) {
					canvas.drawBitmap(leftCursor, null, startHandle, null);
					canvas.drawBitmap(rightCursor, null, endHandle, null);
				}
				// Draw highlight using Paint()
				for (int i = 0; i < selectedWords.size(); i++) {
					final TextWord word = (TextWord) selectedWords.get(i);
					canvas.drawRect(word.left - scrollX,
							word.top - scrollY,
							word.right - scrollX,
							word.bottom - scrollY, highlightPaint);
				}
			}
		} catch (Exception e) {

			// Drawing errors are logged with the document id and page tag rather than thrown.
			FirebaseCrashlytics.getInstance().log("onDraw" + e + documentId + pageTag);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both the detector and handleTouch see every event. With no selection an ACTION_DOWN is
		// declined, so Android sends the rest of that gesture elsewhere.
		gestureDetector.onTouchEvent(event);
		gestureHandler.handleTouch(event);
		return ReaderView.touchLocked;

	}

	public void resetSelection() {
		clearSelection();
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Example: 30 dp at density 2.625 is 78.75, which rounds to 79 px.
		int px = Math.round(dp * displayMetrics.density);
		return px;
	}

	public void startSelectionAt(float touchX, float touchY) {
		// Otherwise the host must be a PDFActivity; the saved point is replayed once words arrive
		// with a selection request.
		if (pageWords != null) {
			handleLongPress(touchX, touchY);
		} else {
			pendingX = touchX;
			pendingY = touchY;
			((PDFActivity) getContext()).selectTextOnCurrentPage();
		}
	}

}
