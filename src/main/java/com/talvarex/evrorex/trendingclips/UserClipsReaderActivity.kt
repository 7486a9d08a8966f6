/*
 * Shows a user's saved clippings one per page in a ViewPager, with the current clip's notes above
 * it as a magazine name and a hashtag-coloured description. The clip list and starting index come
 * from the launching intent. currentPosition starts at that index and the page-change listener
 * updates it, and every button reads clipList at that index. The pager adapter records each live
 * page's ImageView in imageViewMap; the share flow reads it to get the loaded bitmap, composes a
 * branded card offscreen, saves it as a JPEG and shares it through a FileProvider URI. The reader
 * button looks up the magazine name in the background and opens PDFActivity at the clip's page.
 */
package com.talvarex.evrorex.trendingclips

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.binding.UserClipsReaderBinding
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.Clippings
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.pdf.PDFActivity
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import pager.PageTransformer
import dialog.ZoomDialogFragment

/**
 * Passed to HashTagHelper as its listener each time the description is styled in updateNotesView.
 */
class UserClipsReaderActivity : AppCompatActivity(), HashTagHelper.HashTagListener {
    private var initialPosition: Int = 0
    /**
     * Index into clipList for the page on screen. It starts at initialPosition and is replaced on
     * every page selection. clipList must hold at least one entry and this index must lie inside
     * it, or the first read in onCreate throws IndexOutOfBoundsException.
     */
    private var currentPosition: Int = 0
    private var currentPage = 1
    private lateinit var imageLoader: ImageLoader
    private var clipList: ArrayList<Clippings> = ArrayList()
    private var authToken: String = ""
    private lateinit var userDetails: UserDetails
    private lateinit var db: MagazineDatabase
    private var screenType: String = ""
    private lateinit var binding: UserClipsReaderBinding
    private lateinit var swipePagerAdapter: ClipPagerAdapter
    /**
     * Maps pager position to the ImageView of each page that is currently instantiated.
     * instantiateItem adds entries and destroyItem removes them, so only pages within the
     * offscreen limit of the current one can be found here.
     */
    private val imageViewMap: HashMap<Int, ImageView> = HashMap()

    /**
     * Redraws the header for currentPosition. onCreate calls it once, and it runs again on every
     * page selection. Empty notes clear both texts and hide the description.
     */
    private fun updateNotesView() {
        val length = clipList[currentPosition].notes.length
        if (length == 0) {
            binding.txtDescription.text = ""
            binding.txtMagazineName.text = ""
            binding.txtDescription.visibility = View.GONE
        } else
            try {
                // With limit 2 only the first colon separates the fields. For "Daily:Trip #travel
                // #food" the name is "Daily" and the description is "Trip #travel #food". For
                // "Daily" with no colon, the whole string becomes the name and the description is
                // hidden but keeps its previous text.
                val noteArray = clipList[currentPosition].notes.split(":", limit = 2)
                if (noteArray.size == 1) {
                    binding.txtMagazineName.text = clipList[currentPosition].notes
                    binding.txtDescription.visibility = View.GONE
                } else {
                    binding.txtDescription.visibility = View.VISIBLE
                    binding.txtDescription.text = noteArray[1]
                    binding.txtMagazineName.text = noteArray[0]
                }
                // Styling is posted to the view's queue so it runs after the new text is in place.
                // A new helper is created and attached on every update.
                binding.txtDescription.post {
                    val helper = HashTagHelper.HashTagHelperFactory.create(resources.getColor(R.color.magazineColor), this)
                    helper.attach(binding.txtDescription, true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }


    /**
     * Builds each page on demand from clipList, and getCount follows the list size. destroyItem
     * and isViewFromObject both treat the inflated page root as a LinearLayout and match pages by
     * identity.
     */
    inner class ClipPagerAdapter internal constructor(private val context: Context) : PagerAdapter() {
        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val clipsRowView = inflater.inflate(R.layout.trending_clips_reader_list, container, false)
            val clips = clipsRowView.findViewById<ImageView>(R.id.imgClipReader)!!
            // The image URL is built from the clip's mid, iid and cid. The zoom dialog opens the
            // same URL when the image is tapped.
            imageLoader.loadImagePlain("http://eufiles.example/app/clip/" + clipList[position].mid + "/" + clipList[position].iid + "/" + clipList[position].cid + ".jpg", clips)
            clips.setOnClickListener {
                val newFragment = ZoomDialogFragment()
                // position is captured when the page is created, so a tap always zooms that page's
                // clip, whichever page is current.
                newFragment.setImageUrl("http://eufiles.example/app/clip/" + clipList[position].mid + "/" + clipList[position].iid + "/" + clipList[position].cid + ".jpg", true)
                newFragment.show(supportFragmentManager, "zoomDialog")
            }
            clips.tag = position
            container.addView(clipsRowView)
            imageViewMap[position] = clips
            return clipsRowView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Dropping the entry here means prepareShareImage never finds the ImageView of a
            // removed page.
            imageViewMap.remove(position)
            container.removeView(`object` as LinearLayout)
        }

        override fun getCount(): Int {
            return clipList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object` as LinearLayout
        }
    }


    /**
     * Both loader helpers do nothing once the activity is finishing, because background callbacks
     * can still reach them after the user has left.
     */
    private fun showLoader() {
        if (!isFinishing)
            binding.readerProgreeLayout.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        if (!isFinishing)
            binding.readerProgreeLayout.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserClipsReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A screen_type resource of "1", compared case-insensitively, locks the screen to
        // portrait. Any other value leaves orientation to the system.
        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1", true))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        db = MagazineDatabase(this)
        // The database must be open before getUserDetails below and before ReaderIntentTask
        // queries it.
        if (!db.database.isOpen)
            db.openDatabase()
        imageLoader = ImageLoader(applicationContext)
        initialPosition = intent.getIntExtra("position", 0)
        currentPosition = initialPosition
        userDetails = db.getUserDetails()
        authToken = UserPrefs.getInstance(this).getUserTokenFrom(this)
        // A missing clipList extra becomes an empty list, and a missing position defaults to 0.
        // Clippings is Serializable: the list put with putParcelableArrayListExtra is read back as it is.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        clipList = intent.extras?.get("clipList") as? ArrayList<Clippings> ?: ArrayList()
        initialization()
        // The page-change listener is registered after the pager's first setCurrentItem, so this
        // explicit call draws the notes of the starting clip.
        updateNotesView()
    }

    private fun initialization() {
        binding.imgBack.setOnClickListener { finish() }

        binding.shareUserClip.setOnClickListener {
            val map = HashMap<String, String>()
            // The share event is tracked before the image is built, so it is sent even if building
            // or saving the card later fails.
            map["Clip Page No"] = clipList[currentPosition].page
            map["Clip ID"] = clipList[currentPosition].cid
            map["Profile Name"] = userDetails.nickName
            map["Magazine ID"] = clipList[currentPosition].mid
            // Takes the text before the first colon, or "" when there is none. "Daily:" splits to
            // ["Daily", ""], the trailing empty part is dropped, and "Daily" is used. Empty notes
            // split to [""], which drops to an empty array, so getOrElse returns "".
            map["Magazine Name"] = clipList[currentPosition].notes.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(0) { "" }
            map["Age Rating"] = userDetails.ageRating
            map["Issue ID"] = clipList[currentPosition].iid
            map["OS"] = "Android"
            map["Post"] = "Private"
            AppUtils.trackClipsShared(this, map)
            prepareShareImage()
        }

        swipePagerAdapter = ClipPagerAdapter(this)
        binding.userClipsViewPager.adapter = swipePagerAdapter
        // Sets the starting clip before the listener below exists, which is why onCreate refreshes
        // the notes itself.
        binding.userClipsViewPager.setCurrentItem(currentPosition, true)
        binding.userClipsViewPager.clipToPadding = false
        // With clipping turned off and a page margin, neighbouring pages can draw beside the
        // current one while PageTransformer animates them.
        binding.userClipsViewPager.clipChildren = false
        binding.userClipsViewPager.pageMargin = resources.getDimensionPixelOffset(R.dimen.pager_margin)
        // Keeps three pages on each side instantiated, and so keeps their ImageViews in
        // imageViewMap for sharing.
        binding.userClipsViewPager.offscreenPageLimit = 3
        binding.userClipsViewPager.setPageTransformer(false, PageTransformer(this))

        binding.userClipsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // currentPage is only counted here. Everything else on the screen follows
                // currentPosition.
                currentPage++
                currentPosition = position
                updateNotesView()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        binding.openReader.setOnClickListener {
            // Arguments go in the order magazine id, issue id, page. ReaderIntentTask reads them
            // as params[0], params[1] and params[2].
            ReaderIntentTask(this).execute(clipList[currentPosition].mid, clipList[currentPosition].iid, clipList[currentPosition].page)
        }

    }

    /**
     * Uses the current pager item's ImageView as the image source. If that page has no map entry
     * (the !! fails) or its drawable is not a BitmapDrawable (the cast fails), the outer catch
     * logs the error and hides the loader.
     */
    private fun prepareShareImage() {
        showLoader()
        try {
            val currentPageImage = imageViewMap[binding.userClipsViewPager.currentItem]
            val drawable = currentPageImage!!.drawable
            try {
                // The background step only reads the drawable's bitmap. A null result hides the
                // loader; otherwise onPostExecute builds the card on the main thread.
                object : CoroutineAsyncTask<BitmapDrawable, Void, Bitmap>("generateImageFromUrl") {
                    override fun doInBackground(vararg params: BitmapDrawable): Bitmap? {
                        try {
                            return params[0]?.bitmap
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return null
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                    }


                    override fun onPostExecute(image: Bitmap?) {
                        super.onPostExecute(image)
                        if (image != null) {
                            buildShareCard(image)
                        } else {
                            hideLoader()
                        }
                    }
                }.execute(drawable as BitmapDrawable)

            } catch (e: IOException) {
                println(e)
            }

        } catch (e: Exception) {
            ErrorReporter.logException(e)
            hideLoader()
        }
    }

    // Renders the clip with branding and source details into a bitmap and opens the share chooser
    private fun buildShareCard(image: Bitmap) {
        // Any exception while building, drawing, saving or sharing ends in the catch below. It
        // hides the loader, and the chooser is not opened.
        try {
            // The card is a vertical stack: the clip image, a row with the logo, the app name and
            // possibly the user name, then a column of source details.
            val mainLayout = LinearLayout(this)
            val mainLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mainLayoutParams.setMargins(10, 10, 10, 10)
            mainLayout.layoutParams = mainLayoutParams
            mainLayout.orientation = LinearLayout.VERTICAL
            mainLayout.setBackgroundColor(resources.getColor(R.color.clip_share_bg_color))
            //clip image
            val shareClip = ImageView(this)

            val shareClipParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            shareClipParam.setMargins(10, 10, 10, 10)
            shareClip.layoutParams = shareClipParam

            //bottom layout
            val bottomLayout = LinearLayout(this)
            val bottomParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bottomParams.setMargins(20, 10, 10, 0)
            bottomLayout.layoutParams = bottomParams
            // app logo
            val evrorexLogo = ImageView(this)
            // The logo and app-name sizes and all the margins here are raw pixels, not
            // density-scaled values.
            val evrorexLogoParams = LinearLayout.LayoutParams(35, 35)
            evrorexLogoParams.setMargins(0, 0, 5, 10)
            evrorexLogo.layoutParams = evrorexLogoParams
            evrorexLogo.setImageResource(R.drawable.mag_logo_high_res)
            evrorexLogo.id = 1

            //app name
            val appName = ImageView(this)
            val appNameParams = LinearLayout.LayoutParams(120, 25)
            appNameParams.setMargins(0, 5, 5, 0)
            appName.layoutParams = appNameParams
            appName.setImageResource(R.drawable.evrorex_text_grey)
            appName.imageTintList = ContextCompat.getColorStateList(this, R.color.app_name_color)
            appName.id = 2
            val userName = userDetails.nickName.orEmpty()
            val txtUname = EvrorexTextViewHindMedium(this)
            txtUname.textSize = 11f
            txtUname.isSingleLine = true
            txtUname.text = "@$userName"
            txtUname.setTextColor(resources.getColor(R.color.title_grey))
            txtUname.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bottomLayout.addView(evrorexLogo)
            bottomLayout.addView(appName)
            // Names under 15 characters fit in the logo row. Longer ones go into the details
            // column above the clipped-from line instead. "nightowl" (8 characters) stays in the
            // row; a 15-character name moves down.
            if (userName.length < 15)
                bottomLayout.addView(txtUname)
            else
                txtUname.visibility = View.INVISIBLE


            val contentDetails = LinearLayout(this)
            val contentDetailsParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentDetailsParams.setMargins(20, 0, 20, 10)
            contentDetails.layoutParams = contentDetailsParams
            contentDetails.orientation = LinearLayout.VERTICAL

            val clippedFrom = EvrorexTextViewHindRegular(this)
            val evriVo = EvrorexTextViewHindRegular(this)
            val readOn = EvrorexTextViewHindRegular(this)
            clippedFrom.textSize = 7f
            evriVo.textSize = 7f
            readOn.textSize = 7f
            clippedFrom.isSingleLine = true
            readOn.isSingleLine = true
            // Uses the same first-field rule as the share analytics, and wraps the magazine name
            // in bold tags for Html.fromHtml.
            val clippedFromText: String = "Clipped from <b>" + clipList[currentPosition].notes.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().getOrElse(0) { "" } + "</b> "
            val evriVoName = UserPrefs.getInstance(this).getStringWithDefault("evrivo_name", "")
            // This is the current time in epoch seconds. The stored evrivo_valdity is compared
            // against it, so it must also be in seconds for the check below to work.
            val evriVoValidity = System.currentTimeMillis() / 1000
            val evriVoDate = UserPrefs.getInstance(this).getLong("evrivo_valdity")

            // On API 24 and later the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used,
            // because the one-argument form is deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clippedFrom.text = Html.fromHtml(clippedFromText, Html.FROM_HTML_MODE_LEGACY)
                evriVo.text = Html.fromHtml(evriVoName, Html.FROM_HTML_MODE_LEGACY)
                readOn.text = Html.fromHtml("Read it digitally on the Example Reader app", Html.FROM_HTML_MODE_LEGACY)
            } else {
                clippedFrom.text = Html.fromHtml(clippedFromText)
                evriVo.text = Html.fromHtml(evriVoName)
                readOn.text = Html.fromHtml("Read it digitally on the Example Reader app")
            }
            clippedFrom.setTextColor(resources.getColor(R.color.black))
            evriVo.setTextColor(resources.getColor(R.color.black))
            readOn.setTextColor(resources.getColor(R.color.black))
            shareClip.setImageBitmap(image)
            if (userName.length >= 15)
                contentDetails.addView(txtUname)
            contentDetails.addView(clippedFrom)

            // The extra line appears only when a name is stored and its expiry is strictly later
            // than now. An expiry 600 seconds ahead shows it; an expiry equal to now hides it.
            if (evriVoName.isNotEmpty() && evriVoDate > evriVoValidity) {
                val evriVoLayout = LinearLayout(this)
                val evriVoLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                evriVoLayout.layoutParams = evriVoLayoutParams
                val smartFabLogo = ImageView(this)
                val smartFabParams = LinearLayout.LayoutParams(15, 15)
                smartFabParams.setMargins(0, 0, 5, 0)
                smartFabLogo.layoutParams = smartFabParams
                smartFabLogo.setImageResource(R.drawable.smartfabcolor)
                evriVoLayout.addView(smartFabLogo)
                evriVoLayout.addView(evriVo)

                contentDetails.addView(evriVoLayout)
            }

            contentDetails.addView(readOn)


            mainLayout.addView(shareClip)
            mainLayout.addView(bottomLayout)
            mainLayout.addView(contentDetails)
            // The layout is never attached to a window, so it must be measured and laid out by
            // hand before drawing. Both dimensions are measured unconstrained, so the content's
            // natural size becomes the bitmap size. A zero width or height makes createBitmap
            // throw, and the catch handles it.
            mainLayout.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))
            mainLayout.layout(0, 0, mainLayout.measuredWidth, mainLayout.measuredHeight)
            val bitmap = Bitmap.createBitmap(mainLayout.measuredWidth, mainLayout.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            // Passes back the bounds the first layout call set, so the tree keeps the same size it
            // was measured at.
            mainLayout.layout(mainLayout.left, mainLayout.top, mainLayout.right, mainLayout.bottom)
            mainLayout.draw(c)
            // saveShareImage rethrows write failures, so the chooser opens only for a file that
            // was fully written.
            val imageUri = saveShareImage(bitmap)
            hideLoader()
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            startActivity(Intent.createChooser(share, "Share Post"))
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoader()
        }
    }

    /**
     * Writes the bitmap to a file named after the current time in milliseconds inside the app
     * folder, and returns a content URI for it.
     */
    private fun saveShareImage(bitmap: Bitmap): Uri {
        val shareUri: Uri
        val evrorexDirectory = (application as EvrorexApp).getEvrorexFolder()
        val bmpFile = File(evrorexDirectory, "${System.currentTimeMillis()}.jpg")
        try {
            FileOutputStream(bmpFile).use { fout ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout))
                    throw IOException("Could not write share image")
                fout.flush()
            }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
            // The partial file is deleted before the exception is rethrown, so a failed share
            // leaves no file behind.
            bmpFile.delete()
            throw e
        }
        // App-specific storage is served through its own provider authority
        shareUri = if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && ((applicationContext as EvrorexApp).isUsingExternalStorage()).not())
            FileProvider.getUriForFile(this, packageName + ".magzterprovider", bmpFile.absoluteFile)
        else
            FileProvider.getUriForFile(this, packageName + ".provider", bmpFile.absoluteFile)


        return shareUri

    }


    /**
     * Holds the activity and reads its db directly from the background step.
     */
    class ReaderIntentTask(private val activity: UserClipsReaderActivity) : CoroutineAsyncTask<String, Void, Intent>("openReader") {
        /**
         * params are the magazine id, issue id and page, in the order the reader button passes
         * them.
         */
        override fun doInBackground(vararg params: String?): Intent {
            activity.db.getIssues(params[0], "", params[1])
            // orEmpty turns a null magazine id into "" for the name lookup.
            val magazineName = activity.db.getMagazineName2(params[0].orEmpty())
            val intent = Intent(activity, PDFActivity::class.java)
            intent.putExtra("magazineName", magazineName)
            intent.putExtra("magazineId", params[0])
            intent.putExtra("editionId", params[1])
            intent.putExtra("page", params[2])
            intent.putExtra("user_selected", "bookmark")
            intent.action = android.content.Intent.ACTION_VIEW
            // CLEAR_TOP reuses an existing PDFActivity in this task and clears the activities
            // above it, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        override fun onPostExecute(intent: Intent?) {
            super.onPostExecute(intent)
            // Nothing happens if the activity is finishing. Otherwise the enter/exit transition is
            // applied even when no intent was started.
            if (!activity.isFinishing) {
                if (intent != null)
                    activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }
}
