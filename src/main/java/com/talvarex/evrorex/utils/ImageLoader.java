/*
 * Loads images from URLs into ImageViews through Glide, each public method applying a fixed mix of
 * placeholder, cross-fade, caching and scaling options. An instance is built from either a Context
 * or a Fragment, and every method tests whether context is null to choose Glide.with(fragment),
 * which ties the request to that fragment's lifecycle, or Glide.with(context). Placeholder choices
 * follow AppCompatDelegate's default night mode, read again on each call. The app-opened timestamp
 * from UserPrefs is read once in the constructor and later serves as the cache signature in
 * loadImageWithSignature. preload and loadBitmapSync block the calling thread until Glide
 * finishes.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Articles;

import java.util.concurrent.ExecutionException;

public class ImageLoader {
	Bitmap cachedBitmap = null;
	/**
	 * Null when the loader was built from a Fragment, which is the condition every load method
	 * checks.
	 */
	Context context;
	/**
	 * A snapshot taken at construction, so a later setAppOpenedTimestamp does not reach an
	 * existing loader.
	 */
	String signature;
	Fragment fragment;

	public ImageLoader(Context context) {
		this.context = context;
		// Reading UserPrefs here also creates its shared instance from this context if none exists
		// yet.
		signature = UserPrefs.getInstance(context).getAppOpenedTimestamp();
	}

    public ImageLoader(Fragment fragment) {
        this.fragment= fragment;
        // The fragment must be attached or UserPrefs must already exist. Otherwise getContext() is
        // null, the UserPrefs instance created here has no preferences, and this read throws
        // NullPointerException.
        signature = UserPrefs.getInstance(this.fragment.getContext()).getAppOpenedTimestamp();
    }

	public void loadImage(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();
			// Only an explicit MODE_NIGHT_YES picks the dark placeholder; follow-system and the
			// other modes get the light one even on a dark system.
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.drawable.stories_thumb_placeholder_dark);
			} else {
				options = options.placeholder(R.drawable.stories_thumb_placeholder);
			}
			if(context==null ){
				Glide.with(fragment).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			// Only an OutOfMemoryError raised on this thread while building or starting the
			// request is caught here and reported. Any other throwable propagates to the caller.
			ErrorReporter.logException(oome);
		}
	}
	/**
	 * Chooses scaling from the article's stored width and height before anything is fetched. For
	 * example, 1200 by 800 gives a ratio of 1.5 and uses center crop, while 600 by 900 gives about
	 * 0.67 and takes the width-fitting matrix path. A zero or negative dimension falls back to 1
	 * and center crop.
	 */
	public void loadArticleImage(Articles articles, ImageView targetView) {
		try {
			// Default placeholder
			RequestOptions options = new RequestOptions();
			if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.drawable.stories_thumb_placeholder_dark);
			} else {
				options = options.placeholder(R.drawable.stories_thumb_placeholder);
			}

			// Calculate aspect ratio safely
			float aspectRatio = (articles.getImageHeight() > 0 && articles.getImageWidth() > 0)
					? (float) articles.getImageWidth() / articles.getImageHeight()
					: 1f;

			// Load with Glide
			RequestManager requestManager = (context == null) ? Glide.with(fragment) : Glide.with(context);
			RequestBuilder<Drawable> requestBuilder = requestManager.load(articles.getThumb())
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(options);

			if (aspectRatio >= 1f) {
				// Landscape or square
				targetView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				requestBuilder.into(targetView);
			} else {
				// Portrait
				targetView.setScaleType(ImageView.ScaleType.MATRIX);
				// A CustomViewTarget keeps its request on the view, so a newer load into the same
				// view cancels it. The crossfade requested above does not run here, because the
				// transition argument is never used.
				requestBuilder.into(new CustomViewTarget<ImageView, Drawable>(targetView) {
					// A failed load leaves the view exactly as it is, and no error drawable is
					// set.
					@Override
					public void onLoadFailed(Drawable errorDrawable) {
					}

					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						// Set the image
						targetView.setImageDrawable(resource);

						// Get image dimensions
						int imageWidth = resource.getIntrinsicWidth();
						int imageHeight = resource.getIntrinsicHeight();

						// Get ImageView dimensions
						int viewWidth = targetView.getWidth();
						int viewHeight = targetView.getHeight();

						// Check if we have valid dimensions
						if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
							// If the view has not been laid out yet, the drawable stays shown
							// under whatever matrix the view already holds, with no width fit
							// applied.
							return; // view not ready or image invalid
						}

						// Scale to fit width
						float scale = (float) viewWidth / imageWidth;

						// Example: a 540 by 960 image in a 1080 by 600 view gets scale 2.0, so it
						// draws at 1080 by 1920 and only its top 600 pixels are visible.
						Matrix matrix = new Matrix();
						matrix.setScale(scale, scale);

						float yTranslate = 0f; // 0 means top-aligned.
						matrix.postTranslate(0f, yTranslate);

						targetView.setImageMatrix(matrix);
					}

					@Override
					protected void onResourceCleared(Drawable placeholder) {
						// Glide calls this when the request is cleared, for example when the view
						// starts another load, and passes the placeholder to show in its place.
						targetView.setImageDrawable(placeholder);
					}
				});
			}
		} catch (OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	/**
	 * Cross-fades in just as loadImage does, but uses colour placeholders. Calling
	 * skipMemoryCache(false) keeps Glide's memory cache in use, as it is by default.
	 */
	public void loadImageNoFade(String url, ImageView target) {
		RequestOptions options = new RequestOptions();
		if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
			options = options.placeholder(R.color.place_holder_night);
		} else {
			options = options.placeholder(R.color.place_holder_grey);
		}

		try {
			if(context==null){
				Glide.with(fragment).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.skipMemoryCache(false)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.skipMemoryCache(false)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

    /**
     * Gives the same request as loadImageGreyPlaceholder: a grey or night colour placeholder and
     * no transition.
     */
    public void loadImageDefault(String url, ImageView target, int width) {
        try {
            RequestOptions options = new RequestOptions();
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                options = options.placeholder(R.color.place_holder_night);
            } else {
                options = options.placeholder(R.color.place_holder_grey);
            }

            if(context==null) {
                Glide.with(fragment).load(url)
                        .apply(options).into(target);
            }else{
                Glide.with(context).load(url)
                        .apply(options).into(target);
            }
        } catch(OutOfMemoryError oome) {
            ErrorReporter.logException(oome);
        }
    }
	public void loadImageGreyPlaceholder(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.color.place_holder_night);
			} else {
				options = options.placeholder(R.color.place_holder_grey);
			}

			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	/**
	 * Glide keys cached results by URL plus this signature. A loader built after a new app-opened
	 * timestamp therefore misses the entries made under the old one and fetches again, while
	 * loaders sharing one timestamp share their entries.
	 */
	public void loadImageWithSignature(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();

			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.color.place_holder_night);
				options = options.signature(new ObjectKey(signature));
			} else {
				options = options.placeholder(R.color.place_holder_grey);
				options = options.signature(new ObjectKey(signature));
			}
			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	public void loadImageNewGrey(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.color.place_holder_night);
			} else {
				options = options.placeholder(R.color.new_grey);
			}

			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	/**
	 * The caller's placeholder is used in both night and day modes, together with a cross-fade.
	 */
	public void loadImageWithPlaceholderRes(String url, ImageView target, int placeholderRes) {
		try {
			RequestOptions options = new RequestOptions();
			options = options.placeholder(placeholderRes);

			if(context==null) {
				Glide.with(fragment).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	public void loadImageCursorPlaceholder(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.color.place_holder_night);
			} else {
				options = options.placeholder(R.drawable.grey_cursor);
			}

			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

	/**
	 * Sets the same options as loadImageGreyPlaceholder but has no try, so an OutOfMemoryError
	 * reaches the caller without being reported.
	 */
	public void loadImagePlain(String url, ImageView target) {
		RequestOptions options = new RequestOptions();
		if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
			options = options.placeholder(R.color.place_holder_night);
		} else {
			options = options.placeholder(R.color.place_holder_grey);
		}

		if(context==null) {
			Glide.with(fragment).load(url)
					.apply(options).into(target);
		}else{
			Glide.with(context).load(url)
					.apply(options).into(target);
		}
	}

	/**
	 * Caching is off both on disk and in memory, so each call fetches the URL again. The bitmap is
	 * center-cropped, then wrapped in a circular RoundedBitmapDrawable before it is shown.
	 */
	public void loadCircleProfile(String url, final ImageView imageView) {
		try {
			RequestOptions requestOptions = new RequestOptions();
			requestOptions = requestOptions.centerCrop();
			requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
			requestOptions = requestOptions.skipMemoryCache(true);
			requestOptions = requestOptions.placeholder(R.drawable.top_user_profile_circle);
			if(context==null) {
				Glide.with(fragment)
						.asBitmap()
						.load(url)
						.apply(requestOptions)
						.into(new BitmapImageViewTarget(imageView) {
							@Override
							protected void setResource(Bitmap resource) {
								// No context in fragment mode, so take the resources from the view
								RoundedBitmapDrawable circularBitmapDrawable =
										RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
								circularBitmapDrawable.setCircular(true);
								// view is the target's own field, holding the imageView passed to
								// its constructor.
								view.setImageDrawable(circularBitmapDrawable);
							}
						});
			}else{
				Glide.with(context)
						.asBitmap()
						.load(url)
						.apply(requestOptions)
						.into(new BitmapImageViewTarget(imageView) {
							@Override
							protected void setResource(Bitmap resource) {
								// In context mode the resources come from the stored context
								// rather than from the view.
								RoundedBitmapDrawable circularBitmapDrawable =
										RoundedBitmapDrawableFactory.create(context.getResources(), resource);
								circularBitmapDrawable.setCircular(true);
								view.setImageDrawable(circularBitmapDrawable);
							}
						});
			}
		} catch (OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}
	/** Fetches the image into Glide's cache ahead of display, waiting until it is there; nothing is shown. */
	public void preload(String url) throws ExecutionException, InterruptedException {
		// With no size given, Glide loads the image at its own full size. A failed fetch surfaces
		// from get() as an ExecutionException, and an interrupted wait as an InterruptedException.
		if (context == null) {
			Glide.with(fragment).load(url).submit().get();
		} else {
			Glide.with(context).load(url).submit().get();
		}
	}

	public void loadThumbImage(String url, ImageView target) {
		try {
			RequestOptions options = new RequestOptions();
			// Both branches set the same drawable, so night mode makes no difference here.
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.placeholder(R.drawable.thumb_image_new);
			} else {
				options = options.placeholder(R.drawable.thumb_image_new);
			}
			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}


	/**
	 * Bypasses Glide's disk and memory caches, so every call downloads the URL again and the
	 * result is not kept for later loads.
	 */
	public void loadImageDataCached(String url, ImageView target, int placeholderRes) {
		try {
			RequestOptions options = new RequestOptions();
			if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
				options = options.skipMemoryCache(true);
				options = options.placeholder(R.color.place_holder_night);

			} else {
				options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
				options = options.skipMemoryCache(true);
				options = options.placeholder(R.color.place_holder_grey);
			}

			if(context==null) {
				Glide.with(fragment).load(url)
						.apply(options).into(target);
			}else{
				Glide.with(context).load(url)
						.apply(options).into(target);
			}
		} catch(OutOfMemoryError oome) {
			ErrorReporter.logException(oome);
		}
	}

    /**
     * Synchronous (blocking) load of a bitmap. Should never be called on the UI thread.
     *
     * @param imageUrl url of the image
     *
     * @return Bitmap instance of the image
     *
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public Bitmap loadBitmapSync(String imageUrl)
            throws InterruptedException, ExecutionException {
        try {
			// Each branch returns as soon as the bitmap is decoded, so the code after the try runs
			// only after an OutOfMemoryError.
			if(context==null){
				return Glide.with(fragment)
						.asBitmap()
						.load(imageUrl)
						.submit(-1, -1)
						.get();
			}else{
				return Glide.with(context)
						.asBitmap()
						.load(imageUrl)
						.submit(-1, -1)
						.get();
			}
        } catch(OutOfMemoryError oome) {
            ErrorReporter.logException(oome);
        }

        // Runs only after an OutOfMemoryError was reported. The same load is issued once more, and
        // a second OutOfMemoryError, like any ExecutionException, goes to the caller.
        return (context == null ? Glide.with(fragment) : Glide.with(context))
                .asBitmap()
                .load(imageUrl)
                .submit(-1, -1)
                .get();
    }

}
