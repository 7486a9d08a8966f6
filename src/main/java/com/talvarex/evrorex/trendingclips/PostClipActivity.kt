/*
 * Lets a signed-in user caption a clipped page image and upload it as public or private, or share
 * it as an image card. onCreate reads the clip details from Intent extras, loads the user from
 * MagazineDatabase, shows the name and avatar, and calls initViews to wire the caption editor,
 * hashtag suggestions, privacy toggle and buttons. Typing '#' sets flags that lead onTextChanged
 * to call searchHashTag. That starts HashTagsTask, whose results feed a HashTagAdapter, and a pick
 * comes back through onHashTagClicked to splice the tag into the caption. submitPublicClip and
 * submitPrivateClip send multipart requests in a CoroutineAsyncTask and finish with RESULT_OK or
 * RESULT_CANCELED plus a "message" extra. shareClip and buildShareCard draw a view tree into a PNG
 * shared through FileProvider.
 */
package com.talvarex.evrorex.trendingclips

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.api.ApiServiceFactory
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.AddClipMark
import com.talvarex.evrorex.models.Clippings
import com.talvarex.evrorex.models.ClipsProfileDetailsModel
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import com.talvarex.evrorex.utils.ImageLoader
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.views.EvrorexTextViewHindMedium
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular
import androidx.core.content.ContextCompat
import app.database.MagazineDatabase
import app.binding.PostClipBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Objects
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements HashTagAdapter.IHashTagAdapter so the suggestion list, which is given this activity,
 * can report picks through onHashTagClicked.
 */
class PostClipActivity : AppCompatActivity(), HashTagAdapter.IHashTagAdapter {


    /**
     * Request code passed to startActivityForResult when the user has no nickname yet.
     */
    private val getStartedRequestCode = 6709
    private lateinit var screenType: String

    private var clipUrl: String = ""
    private var clippingImagePath: String = ""
    private var magazineId: String = ""
    private var magazineName: String = ""
    private var issueId: String = ""
    private var magTitle: String = ""
    private var pageNo: String = ""
    private var itemType: String = ""
    private var pdfTitle: String = ""
    private var author: String = ""
    private var hashTagSelected = false
    private var hashTagRequested = false
    private var privateSelected = false
    /**
     * Internal so HashTagsTask can reset it. It goes false when the character before the cursor is
     * '#'. While false, the hashtag button works only when the cursor is at position 0.
     */
    internal var canAddHashTag = true
    private var hashTagPending = false
    /**
     * Selection end captured on each text change, and again when the hashtag button is pressed.
     * onHashTagClicked splits the caption at this index.
     */
    private var cursorPosition = 0
    private var sessionToken: String = ""

    internal lateinit var binding: PostClipBinding
    /**
     * Opened in onCreate and read again by both submit methods, so profile changes made on the
     * login or get-started screens are picked up at submit time.
     */
    private lateinit var dbHelper: MagazineDatabase
    private lateinit var userDetails: UserDetails
    private lateinit var imageLoader: ImageLoader
    private var lastTypedText = ""
    private var hashTagActive = false
    /**
     * Selection end at the moment the hashtag button was pressed. In onHashTagClicked, a value of
     * 0 inserts the tag without an extra '#', and any other value prepends one.
     */
    private var hashTagStart = 0
    /**
     * Length of the word typed after the latest '#'. onHashTagClicked cuts this many characters
     * before the cursor when a suggestion replaces the partial word.
     */
    private var tagLength = 0
    private var trimHashTag = false
    /**
     * True when '#' was typed in the middle of the text rather than at the end. It selects the
     * splice form used in onHashTagClicked.
     */
    private var appendAtCursor = false
    private var autoHashEnabled = true
    /**
     * Caret index just after the most recent '#'. The partial tag is read from here to the end of
     * the text.
     */
    private var hashTagCursor = 0
    private var verified = false
    /**
     * The latest hashtag request. HashTagsTask sets it from doInBackground, and the watcher
     * cancels it before a newer search can start.
     */
    internal var pendingCall: Call<*>? = null


    /**
     * These lazy views are resolved on first access. They must not be touched before
     * setContentView in onCreate, because findViewById would return null and the cast would throw.
     */
    private val privacyLayout by lazy {
        findViewById<View>(R.id.select_privacy) as LinearLayout
    }
    private val postIcon by lazy {
        findViewById<View>(R.id.imgPostClips) as TextView
    }
    private val saveIcon by lazy {
        findViewById<View>(R.id.imgSaveToClips) as TextView
    }
    private val postLayout by lazy {
        findViewById<View>(R.id.layoutPostClips) as RelativeLayout
    }
    private val saveLayout by lazy {
        findViewById<View>(R.id.layoutSaveToClips) as RelativeLayout
    }

    /**
     * Example: the caption is "#mag #tr" with the cursor at 8, tagLength 2, appendAtCursor false
     * and hashTagStart 0. firstPartFinal becomes "#mag #" and lastPart is empty. Picking "travel"
     * then gives "#mag #travel ". The cursor is moved to the end of the new text.
     */
    override fun onHashTagClicked(hashTag: String) {
        // Clears tag mode first, so the setText below does not start another search from the
        // watcher.
        hashTagActive = false
        hashTagSelected = true


        binding.recyclerViewHashTags.visibility = View.GONE
        binding.layoutSelection.visibility = View.VISIBLE


        val firstPart: String =
            binding.edtDescription.text.toString().substring(0, cursorPosition)
        val lastPart: String =
            binding.edtDescription.text.toString().substring(cursorPosition)


        val firstPartFinal: String
        // A cursor at 0 drops everything before it instead of cutting tagLength characters.
        if (cursorPosition != 0) {
            firstPartFinal = firstPart.substring(0, firstPart.length - tagLength)
        } else {
            firstPartFinal = ""
        }


        var textValueFinal = ""

        // In the mid-text case the tag is joined with no space. If nothing remains before the
        // cursor, the result is just "#" plus the tag, and the text after the cursor is dropped.
        if (appendAtCursor) {
            if (firstPartFinal == "") {
                textValueFinal = "#$hashTag"
            } else {
                textValueFinal = firstPartFinal + hashTag + lastPart
            }
        } else {
            if (hashTagStart == 0) {
                textValueFinal = firstPartFinal + hashTag + " " + lastPart
            } else {
                textValueFinal = firstPartFinal + "#" + hashTag + " " + lastPart
            }
        }
        binding.edtDescription.setText(textValueFinal)
        binding.edtDescription.setSelection(textValueFinal.length);

    }


    /**
     * The first back press closes an open suggestion list and restores the selection row. Only
     * when the list is not showing does back leave, with the finish animations.
     */
    override fun onBackPressed() {
        if (binding.recyclerViewHashTags.visibility == View.VISIBLE) {
            binding.recyclerViewHashTags.visibility = View.GONE
            binding.layoutSelection.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
            finish()

            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        }
    }

    /**
     * The lint suppression covers the reflective access to a private TextView field in initViews.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PostClipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        screenType = resources.getString(R.string.screen_type)
        if (screenType.equals("1", ignoreCase = true)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Analytics page-view event for this screen.
        val postPageParams = HashMap<String, String>()
        postPageParams["OS"] = "Android"
        postPageParams["Page"] = "Post Page"
        AppUtils.trackPageView(this, postPageParams)

        imageLoader = ImageLoader(this)


        // Every extra falls back to "", so later code and the request bodies never get null from
        // these fields.
        clipUrl = intent?.getStringExtra("clip_url") ?: ""
        clippingImagePath = intent?.getStringExtra("mClippingImagePath") ?: ""
        magazineId = intent?.getStringExtra("magazineId") ?: ""
        issueId = intent?.getStringExtra("issueId") ?: ""
        magTitle = intent?.getStringExtra("mTitle") ?: ""
        pageNo = intent?.getStringExtra("pageno") ?: ""
        itemType = intent?.getStringExtra("itemType") ?: ""
        magazineName = intent?.getStringExtra("magazineName") ?: ""
        pdfTitle = intent?.getStringExtra("pdfTitle") ?: ""
        author = intent?.getStringExtra("author") ?: ""

        dbHelper = MagazineDatabase(this)
        dbHelper.openDatabase()
        userDetails = dbHelper.getUserDetails()
        // Avatar priority when a nickname exists. First comes profilePicUrl, loaded through Glide
        // with a circle crop and with disk and memory caching off so a changed picture shows. Next
        // comes a graph picture URL built from fb_graphid. Last is the profile_circle placeholder.
        // Without a nickname, the name and avatar are hidden.
        if (userDetails.nickName != null && userDetails.nickName != "") {
            binding.username.text = "@${userDetails.nickName}"

            val encFbUserID =
                UserPrefs.getInstance(this).getStringWithDefault("fbId", "")

            if (userDetails.profilePicUrl != null && !userDetails.profilePicUrl.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                Glide
                    .with(this)
                    .load(userDetails.profilePicUrl)
                    .apply(
                        RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.profile_circle)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                    ).into(binding.profilePic)
            } else {
                // The graph picture is used only when isFBUser is non-empty and not "0", and the
                // stored "fbId" preference is longer than one character.
                if (userDetails.isFBUser != null && userDetails.isFBUser != "" && userDetails.isFBUser != "0" && encFbUserID.length > 1) {
                    val userImage =
                        "http://graph.facebook.com/" + userDetails.fb_graphid + "/picture?width=128&height=128"
                    imageLoader.loadCircleProfile(
                        userImage,
                        binding.profilePic
                    )
                } else {
                    binding.profilePic.setImageResource(R.drawable.profile_circle)
                }
            }
        } else {
            binding.username.visibility = View.GONE
            binding.profilePic.visibility = View.GONE
        }

        sessionToken =
            UserPrefs.getInstance(this).getUserTokenFrom(this)


        // Loads the icon font from assets. postIcon and saveIcon show glyphs from it rather than
        // plain text.
        val iconFont = Typeface.createFromAsset(
            this.assets,
            "trending_clips_icon_new.ttf"
        )

        postIcon.typeface = iconFont
        saveIcon.typeface = iconFont

        initViews()

        // Checks verified status only for users with a nickname. The result sets the `verified`
        // flag that buildShareCard reads.
        if (sessionToken != null) {
            if (userDetails.nickName != null && !TextUtils.isEmpty(userDetails.nickName)) {
                loadProfileDetails()
            }
        }
    }

    /**
     * Pre-fills the caption with '#' plus the sanitized magazine name and puts the cursor at the
     * end. This setText already passes through no watcher, because the watcher is attached further
     * down.
     */
    fun initViews() {

        binding.edtDescription.setText("#" +AppUtils.sanitizeForSearch(magazineName))
        binding.edtDescription.setSelection(binding.edtDescription.text.toString().length);

        // The toolbar back closes the privacy panel when it is showing; otherwise it finishes with
        // the exit animations.
        binding.imgBack.setOnClickListener {
            if (privacyLayout.visibility == View.VISIBLE) {
                setPrivacyPanelVisible(false)
            } else {
                finish()

                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
            }


        }

        binding.recyclerViewHashTags.setHasFixedSize(true)
        binding.recyclerViewHashTags.layoutManager = LinearLayoutManager(this)

        // Swap the cursor drawable through the private TextView field
        try {
            // Sets the private mCursorDrawableRes field through reflection. Where the field is
            // missing or access is refused, the exception is caught and the default cursor stays.
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f[binding.edtDescription] = R.drawable.grey_cursor
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.edtDescription.isCursorVisible = true


        // Long press is disabled, so the selection and copy/paste menu never opens on the caption.
        binding.edtDescription.setOnLongClickListener {
            return@setOnLongClickListener false
        }
        binding.edtDescription.isLongClickable = false
        binding.edtDescription.setOnKeyListener(object : View.OnKeyListener {

            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                return false
            }
        })

        // setText calls inside onTextChanged, and the one in onHashTagClicked, run this watcher
        // again before the outer call returns. The flag changes below are therefore ordered so
        // that each nested pass sees the state the outer pass has already set.
        binding.edtDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {


                // Any edit hides the suggestion list until a new search returns results.
                binding.recyclerViewHashTags.visibility = View.GONE
                binding.layoutSelection.visibility = View.VISIBLE

                // Set by the hashtag button just before it inserts '#'. This moves the caret to
                // just after the inserted '#', at hashTagStart + 1.
                if (hashTagRequested) {
                    binding.edtDescription.setSelection(hashTagStart + 1)
                    hashTagRequested = false
                }

                if (s!!.length == 0) {
                    hashTagActive = false
                }
                // Records the caret after this edit. Once '#' has been typed mid-text, every later
                // edit keeps hashTagPending on.
                cursorPosition = binding.edtDescription.selectionEnd
                autoHashEnabled = true
                if (appendAtCursor) {
                    hashTagPending = true
                }

                if (cursorPosition > 0) {
                    binding.edtDescription.text.toString()
                        .get(cursorPosition - 1) == ' '
                }

                // The character just before the caret is '#', so tag mode starts. Searching is
                // turned off for this keystroke and begins with the next typed character.
                if (cursorPosition > 0) {
                    if (binding.edtDescription.text.toString()
                            .get(cursorPosition - 1) == '#'
                    ) {
                        canAddHashTag = false
                        hashTagPending = true
                        autoHashEnabled = false
                        hashTagCursor = cursorPosition
                        hashTagActive = true
                        // Example: "#mag some" with '#' typed at 5 becomes "#mag #some", with the
                        // caret at 6 and length 10, so this branch runs. It rewrites the same text
                        // and puts the caret back after the '#'.
                        if (cursorPosition != binding.edtDescription.text.toString().length) {


                            var firstPart: String =
                                binding.edtDescription.text.toString().substring(0, cursorPosition)
                            var lastPart: String =
                                binding.edtDescription.text.toString()
                                    .substring(cursorPosition, binding.edtDescription.text.toString().length)


                            if (binding.edtDescription.text.toString().get(cursorPosition).equals(" ")) {
                                firstPart = "$firstPart "
                            }

                            binding.edtDescription.setText(firstPart + lastPart)
                            binding.edtDescription.setSelection(hashTagCursor)

                            appendAtCursor = true
                        } else {

                            // The '#' was typed at the end after the hashtag button had been used,
                            // so a space is added before it. Example: "#mag#" with the caret at 5
                            // becomes "#mag #" with the caret at 6.
                            if (cursorPosition > 0) {
                                if (hashTagStart > 0) {
                                    if (binding.edtDescription.text.toString().length > 0) {

                                        var firstPart: String =
                                            binding.edtDescription.text.toString()
                                                .substring(0, cursorPosition - 1)
                                        binding.edtDescription.setText("$firstPart #")
                                        binding.edtDescription.setSelection(firstPart.length + 2)
                                    }
                                }
                            }


                            appendAtCursor = false
                        }
                    } else {
                        canAddHashTag = true


                    }
                    // Reads the partial tag from hashTagCursor to the end. Example: the text "#mag
                    // #tr" with hashTagCursor 6 gives lastWord "tr", tagLength 2 and a search for
                    // "tr".
                    if (autoHashEnabled) {
                        if (hashTagPending) {
                            if (binding.edtDescription.text.toString().length > hashTagCursor) {

                                val lastWord: String = binding.edtDescription.text.toString()
                                    .substring(hashTagCursor)
                                lastWord.split("\\s+")
                                if (trimHashTag) {
                                    lastWord.trim()
                                }

                                // The text is split on single whitespace characters. If the
                                // character right after '#' is whitespace, words[0] is empty and
                                // no search runs.
                                val words: List<String> = lastWord.split("\\s".toRegex())
                                if (!words[0].equals("")) {
                                    tagLength = words[0].length






                                    // Cancels the previous suggestion request before another may
                                    // start.
                                    if (pendingCall != null) {
                                        pendingCall?.cancel()
                                    }

                                    if (hashTagActive && hashTagPending) {
                                        if (binding.edtDescription.text.toString().length > 0) {
                                            searchHashTag(words[0])
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


        // While the caption is focusable, the parent is told not to intercept touches, so a drag
        // scrolls the text inside a scrolling parent. Passing the event on to onTouchEvent keeps
        // the normal EditText behaviour.
        binding.edtDescription.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Disallow the touch request for parent scroll on touch of child view
                if (binding.edtDescription.isFocusable) {
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                    when (event?.action) {
                        MotionEvent.ACTION_SCROLL -> {
                            if (v != null) {
                                v.parent?.requestDisallowInterceptTouchEvent(false)
                            }
                        }
                    }
                }
                return v?.onTouchEvent(event) ?: true
            }
        })

        // Allowed when tag mode is off, or when the caret is at position 0. The flags are set
        // before setText because setText runs the watcher at once, and the watcher reads
        // hashTagRequested and hashTagStart.
        binding.btnHashTag.setOnClickListener {
            if (canAddHashTag ||
                (!canAddHashTag && binding.edtDescription.selectionStart == 0 && binding.edtDescription.selectionEnd == 0)
            ) {

                val clipsPostPageParams = HashMap<String, String>()
                clipsPostPageParams["OS"] = "Android"
                clipsPostPageParams["Engagement"] = "PostP - Add HashTag"
                clipsPostPageParams["Page"] = "Post Page"
                AppUtils.trackEngagement(this, clipsPostPageParams)

                hashTagRequested = true
                trimHashTag = true
                hashTagStart = binding.edtDescription.selectionEnd
                cursorPosition = binding.edtDescription.selectionEnd


                val firstPart: String =
                    binding.edtDescription.text.toString().substring(0, cursorPosition)
                val lastPart: String =
                    binding.edtDescription.text.toString().substring(cursorPosition)
                // Inserts '#' at the caret. The watcher pass this starts moves the caret to just
                // after it.
                binding.edtDescription.setText("$firstPart#$lastPart")
                val words: List<String> = lastPart.split(" ")
                val firstKeyword = words[0]


            }

        }

        // Target.SIZE_ORIGINAL is Glide's original-size request, so the bitmap is not downscaled to the
        // view. shareClip later reads this drawable as a BitmapDrawable to build the share card.
        run {
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.color.place_holder_grey)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            Glide.with(this)
                .load(clipUrl)
                .apply(options)
                .into(binding.imgSelectedClip)
        }

        // Posting publicly runs only when AppUtils.hasActiveTransport is true. Otherwise the tap
        // only sends the analytics event.
        binding.btnPostClip.setOnClickListener {


            val clipsPostPageParams = HashMap<String, String>()
            clipsPostPageParams["OS"] = "Android"
            clipsPostPageParams["Engagement"] = "PostP - Post"
            clipsPostPageParams["Page"] = "Post Page"
            AppUtils.trackEngagement(this, clipsPostPageParams)


            if (AppUtils.hasActiveTransport(this)) {
                binding.txtProgress.text = resources.getString(R.string.sharing_progress_txt)
                submitPublicClip()

            }
        }

        binding.btnSaveToClips.setOnClickListener {

            val clipsPostPageParams = HashMap<String, String>()
            clipsPostPageParams["OS"] = "Android"
            clipsPostPageParams["Engagement"] = "PostP - Save to Clips"
            clipsPostPageParams["Page"] = "Post Page"
            AppUtils.trackEngagement(this, clipsPostPageParams)

            if (AppUtils.hasActiveTransport(this)) {
                binding.txtProgress.text = resources.getString(R.string.saving_progress_txt)
                submitPrivateClip()
            }
        }
        // Initial icon colors. AppCompatDelegate's night mode value 2 is MODE_NIGHT_YES, which
        // uses the dialog background color in place of grey.
        postIcon.setTextColor(ContextCompat.getColor(this, R.color.magColor))
        if (AppCompatDelegate.getDefaultNightMode() == 2) {
            saveIcon.setTextColor(
                ContextCompat.getColor(this,R.color.background_black_white_dialog))
        } else {
            saveIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
        }

        // The label starts as private. The visibility of the post and save buttons changes only in
        // the two toggles below.
        binding.postType.text = resources.getString(R.string.private_txt)
        binding.postTypeImage.setImageResource(R.drawable.private_image)
        // The public choice shows the post button, hides save-to-clips and clears privateSelected.
        // The private choice below does the reverse.
        postLayout.setOnClickListener {



            val clipsPostPageParams = HashMap<String, String>()
            clipsPostPageParams["OS"] = "Android"
            clipsPostPageParams["Engagement"] = "PostP - Public"
            clipsPostPageParams["Page"] = "Post Page"
            AppUtils.trackEngagement(this, clipsPostPageParams)


            binding.postType.text = resources.getString(R.string.public_txt)
            binding.postTypeImage.setImageResource(R.drawable.public_image)
            postIcon.setTextColor(ContextCompat.getColor(this, R.color.magColor))
            if (AppCompatDelegate.getDefaultNightMode() == 2) {
                saveIcon.setTextColor(
                    ContextCompat.getColor(this,R.color.background_black_white_dialog))
            } else {
                saveIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
            }
            privateSelected = false
            binding.btnPostClip.visibility = View.VISIBLE
            binding.btnSaveToClips.visibility = View.GONE

        }
        saveLayout.setOnClickListener {


            val clipsPostPageParams = HashMap<String, String>()
            clipsPostPageParams["OS"] = "Android"
            clipsPostPageParams["Engagement"] = "PostP - Private"
            clipsPostPageParams["Page"] = "Post Page"
            AppUtils.trackEngagement(this, clipsPostPageParams)



            binding.postType.text = resources.getString(R.string.private_txt)
            binding.postTypeImage.setImageResource(R.drawable.private_image)
            saveIcon.setTextColor(ContextCompat.getColor(this, R.color.magColor))
            if (AppCompatDelegate.getDefaultNightMode() == 2) {
                postIcon.setTextColor(
                    ContextCompat.getColor(this,R.color.background_black_white_dialog))
            } else {
                postIcon.setTextColor(ContextCompat.getColor(this, R.color.grey))
            }
            privateSelected = true
            binding.btnPostClip.visibility = View.GONE
            binding.btnSaveToClips.visibility = View.VISIBLE
        }


        // Starts the share and then, if the crop screen left "isFullImageSelected" set, adds one
        // to a per-issue counter keyed by issueId and clears the flag. For example, a count of 2
        // becomes 3. The two apply() calls commit the same editor.
        binding.imgShareClip.setOnClickListener {

            if (AppUtils.hasActiveTransport(this)) {


                if (clippingImagePath != null) {

                    val clipsPostPageParams = HashMap<String, String>()
                    clipsPostPageParams["OS"] = "Android"
                    clipsPostPageParams["Engagement"] = "PostP - Share Click"
                    clipsPostPageParams["Page"] = "Post Page"
                    AppUtils.trackEngagement(this, clipsPostPageParams)

                    binding.txtProgress.text = ""
                    shareClip()
                    val pref =
                        getSharedPreferences("Crop_Restrict_Preference", MODE_PRIVATE)
                    val isFullImageSelected =
                        pref.getBoolean("isFullImageSelected", false)

                    if (isFullImageSelected) {
                        val count = pref.getInt(issueId, 0)
                        val ed = pref.edit()
                        ed.putInt(issueId, count + 1).apply()
                        ed.putBoolean("isFullImageSelected", false).apply()
                    }
                }
            }
        }


        // The progress overlay starts hidden. Its empty click listener consumes taps, so views
        // underneath cannot be used while it is showing.
        binding.frameProgressLayout.visibility = View.GONE
        binding.frameProgressLayout.setOnClickListener {

        }
    }

    /**
     * The user is reloaded on each tap. Without a userID the login screen opens (request code
     * 111). Without a nickname the get-started screen opens. Only after both checks does the
     * upload start.
     */
    private fun submitPublicClip() {
        userDetails = dbHelper.getUserDetails()
        sessionToken =
            UserPrefs.getInstance(this@PostClipActivity).getUserTokenFrom(this)
        if (userDetails.userID == null || userDetails.userID == "") {
            val loginintent =
                Intent(this@PostClipActivity, LoginNewActivity::class.java)
                    .putExtra("fromActivity", "Register")
            startActivityForResult(loginintent, 111)
            overridePendingTransition(R.anim.enter, R.anim.exit)
            return
        }
        if (userDetails.nickName == null || userDetails.nickName == "") {
            startActivityForResult(
                Intent(this@PostClipActivity, GetStartedClipsActivity::class.java),
                getStartedRequestCode
            )
            return
        }
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()

            if (itemType == "1") {
                if (binding.edtDescription != null) {
                    if (binding.edtDescription.text.toString().length >= 2) {
                        Objects.toString(binding.edtDescription.text)
                    }
                }
            } else {
                if (binding.edtDescription != null) {
                    if (binding.edtDescription.text.toString().length >= 2) {
                        Objects.toString(binding.edtDescription.text)
                    }
                }
            }

            // call.execute() blocks and sits in doInBackground. Result handling and view changes
            // are in onPostExecute.
            object : CoroutineAsyncTask<Void, Void, AddClipMark>("postClip") {
                private var startTime = ""
                override fun onPreExecute() {
                    super.onPreExecute()
                    startTime = "" + System.currentTimeMillis() / 1000
                }

                override fun doInBackground(vararg params: Void): AddClipMark? {
                    try {
                        // An empty locale language is sent as "en".
                        var language = Locale.getDefault().language
                        if (language == null || language.equals("", ignoreCase = true))
                            language = "en"


                        // The clip file at clippingImagePath is sent as the "image" multipart
                        // part, with the file's own name.
                        val file =
                            File(
                                clippingImagePath
                            )
                        val picturePath = Uri.fromFile(file).path
                        val fileSave = File(picturePath)
                        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                        val body =
                            MultipartBody.Part.createFormData(
                                "image",
                                fileSave.name,
                                requestFile
                            )
                        val uuId =
                            userDetails.uuID.toRequestBody("text/plain".toMediaTypeOrNull())
                        val mid = magazineId.toRequestBody("text/plain".toMediaTypeOrNull())
                        val iid = issueId.toRequestBody("text/plain".toMediaTypeOrNull())
                        // magTitle is passed in the position that follows deviceType in both calls
                        // below.
                        val pgNos = magTitle.toRequestBody("text/plain".toMediaTypeOrNull())
                        val pIndex = pageNo.toRequestBody("text/plain".toMediaTypeOrNull())
                        val deviceType = "android".toRequestBody("text/plain".toMediaTypeOrNull())
                        val deviceId = Settings.Secure.getString(
                            contentResolver,
                            Settings.Secure.ANDROID_ID
                        ).toRequestBody("text/plain".toMediaTypeOrNull())
                        val status = "public".toRequestBody("text/plain".toMediaTypeOrNull())
                        val langauge = language.toRequestBody("text/plain".toMediaTypeOrNull())
                        val caption = binding.edtDescription.text.toString()
                            .toRequestBody("text/plain".toMediaTypeOrNull())
                        val clipService =
                            ApiClientFactory().clipService()
                        val call: Call<AddClipMark>
                        // An empty caption picks the endpoint without a description part;
                        // otherwise the caption is sent too.
                        call = if (binding.edtDescription.text.toString().length == 0) {
                            clipService.addClipMarkWithoutDescription(
                                sessionToken,
                                uuId, mid, iid, pIndex, deviceType, pgNos, deviceId, body, status, langauge
                            )
                        } else {
                            clipService.addClipMark(
                                sessionToken,
                                uuId, mid, iid, pIndex, deviceType, pgNos, deviceId, body, status, caption, langauge
                            )
                        }
                        // body() is null for a non-2xx response. Any thrown exception also ends in
                        // a null result.
                        return call.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(clip: AddClipMark?) {
                    super.onPostExecute(clip)
                    // On "Success", marks the clip profile for refresh and returns RESULT_OK. The
                    // result carries clip_id, isPublic=true and the server message, all put on the
                    // activity's own launching intent.
                    if (!isFinishing && clip != null && clip.status == "Success") {
                        UserPrefs.getInstance(this@PostClipActivity)
                            .setClipProfileRefresh(true)
                        hideProgress()
                            setResult(RESULT_OK, intent.putExtra("clip_id", clip.clip_id).putExtra(
                                "isPublic",
                                true
                            ).putExtra("message", clip.msg))
                        finish()
                        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                        return
                    }
                    // A non-success body is logged and returns RESULT_CANCELED with the server
                    // message. A null result only hides the progress, and the screen stays open.
                    if (clip != null) {
                        logError("Clip Posting Public", clip.msg)
                        setResult(RESULT_CANCELED, intent.putExtra("message", clip.msg))
                        finish()
                        overridePendingTransition(
                            R.anim.exit_finish,
                            R.anim.enter_finish
                        )
                    }
                    hideProgress()
                }
            }.execute()
        }
    }

    /**
     * Same login and nickname checks as the public path, but the login screen opens without the
     * transition animation. The start, pre-execute, post-execute and end times are written to the
     * log.
     */
    private fun submitPrivateClip() {
        userDetails = dbHelper.getUserDetails()
        Log.i("@@@@@ start time", System.currentTimeMillis().toString())
        sessionToken =
            UserPrefs.getInstance(this@PostClipActivity).getUserTokenFrom(this)
        if (userDetails.userID == null || userDetails.userID == "") {
            val loginintent =
                Intent(this@PostClipActivity, LoginNewActivity::class.java)
                    .putExtra("fromActivity", "Register")
            startActivityForResult(loginintent, 111)
            return
        }
        if (userDetails.nickName == null || userDetails.nickName == "") {
            startActivityForResult(
                Intent(this@PostClipActivity, GetStartedClipsActivity::class.java),
                getStartedRequestCode
            )
            return
        }
        if (AppUtils.hasActiveTransport(this)) {
            showProgress()

            var tags = ""

            // Builds the notes text. Example with itemType "1", magazineName "Daily", pdfTitle
            // "Ed" and caption "#x y": the result is "Daily Ed : #x y". A caption shorter than 2
            // characters gives "Daily Ed". Other item types use author in place of pdfTitle.
            if (itemType == "1") {
                if (binding.edtDescription.text.toString().length >= 2) {
                    tags =
                        ("" + magazineName + " " + pdfTitle + " : " + binding.edtDescription.text)
                } else {
                    tags = magazineName + " " + pdfTitle
                }
            } else {
                if (binding.edtDescription.text.toString().length >= 2) {
                    tags = magazineName + " " + author + " : " + binding.edtDescription.text
                } else {
                    tags = magazineName + " " + author
                }
            }

            object : CoroutineAsyncTask<Void, Void, AddClipMark>("saveClip") {

                private var startTime = ""
                override fun onPreExecute() {
                    super.onPreExecute()
                    startTime = "" + System.currentTimeMillis() / 1000

                    Log.i("@@@@@ preexecute", System.currentTimeMillis().toString())
                }

                override fun doInBackground(vararg params: Void): AddClipMark? {
                    try {
                        var language = Locale.getDefault().language
                        if (language == null || language.equals("", ignoreCase = true))
                            language = "en"

                        val file =
                            File(clippingImagePath)
                        val picturePath = Uri.fromFile(file).path

                        val fileSave = File(picturePath)

                        // The same parts as the public upload, but with tags in the slot that
                        // carries magTitle there, and status "private".
                        val requestFile =
                            RequestBody.create("image/*".toMediaTypeOrNull(), fileSave)
                        val imageFile =
                            MultipartBody.Part.createFormData("image", fileSave.name, requestFile)
                        val uuId =
                            RequestBody.create("text/plain".toMediaTypeOrNull(), userDetails.uuID)
                        val mid = RequestBody.create("text/plain".toMediaTypeOrNull(), magazineId)
                        val iid = RequestBody.create("text/plain".toMediaTypeOrNull(), issueId)
                        val pName = RequestBody.create("text/plain".toMediaTypeOrNull(), tags)
                        val pIndex = RequestBody.create("text/plain".toMediaTypeOrNull(), pageNo)
                        val deviceType =
                            RequestBody.create("text/plain".toMediaTypeOrNull(), "android")
                        val deviceId = RequestBody.create(
                            "text/plain".toMediaTypeOrNull(),
                            Settings.Secure.getString(
                                contentResolver,
                                Settings.Secure.ANDROID_ID
                            )
                        )
                        val status = RequestBody.create("text/plain".toMediaTypeOrNull(), "private")
                        val langauge =
                            RequestBody.create("text/plain".toMediaTypeOrNull(), language)
                        val caption = RequestBody.create(
                            "text/plain".toMediaTypeOrNull(),
                            binding.edtDescription.text.toString()
                        )
                        val clipService =
                            ApiClientFactory().clipService()
                        val call: Call<AddClipMark>
                        call = if (binding.edtDescription.text.toString().length == 0) {
                            clipService.addClipMarkWithoutDescription(
                                sessionToken,
                                uuId,
                                mid,
                                iid,
                            pIndex,
                            deviceType,
                            pName,
                            deviceId,
                            imageFile,
                            status,
                            langauge
                            )
                        } else {
                            clipService.addClipMark(
                                sessionToken,
                                uuId,
                                mid,
                                iid,
                            pIndex,
                            deviceType,
                            pName,
                            deviceId,
                            imageFile,
                            status,
                            caption,
                            langauge
                            )
                        }

                        return call.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(clip: AddClipMark?) {
                    super.onPostExecute(clip)

                    Log.i("@@@@@ postexecute", System.currentTimeMillis().toString())

                    // On success, the clip is also stored locally as one Clippings row. ad is the
                    // onPreExecute time in epoch seconds, status is "1" and cid is the server
                    // clip_id. Then RESULT_OK is returned with isPublic=false.
                    if (!isFinishing && clip != null && clip.status == "Success") {

                        val lst =
                            ArrayList<Clippings>()
                        val clp =
                            Clippings()
                        clp.ad = startTime
                        clp.mid = magazineId
                        clp.notes = tags
                        clp.page = "" + pageNo
                        clp.setStatus("1")
                        clp.uid = userDetails.uuID
                        clp.cid = clip.clip_id
                        clp.iid = issueId
                        lst.add(clp)
                        dbHelper.saveClippings(false, lst)
                        hideProgress()

                            setResult(RESULT_OK, intent.putExtra("isPublic", false).putExtra("message", clip.msg))
                        finish()
                        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
                    } else {
                        // Unlike the public path, a null result here also finishes. It returns
                        // RESULT_CANCELED with a fixed message, and that message is also logged.
                        if (clip != null) {
                            logError("Clip Posting Private", clip.msg)
                            setResult(RESULT_CANCELED, intent.putExtra("message", clip.msg))
                            finish()
                            overridePendingTransition(
                                R.anim.exit_finish,
                                R.anim.enter_finish
                            )
                        } else {
                            val errormsg =
                                "There was a problem uploading your clip due to a server error or slow internet connection. Please try again."
                            logError(
                                "Clip Posting Private",
                                errormsg
                            )

                            setResult(RESULT_CANCELED, intent.putExtra("message", errormsg))
                            finish()
                            overridePendingTransition(
                                R.anim.exit_finish,
                                R.anim.enter_finish
                            )
                        }
                        hideProgress()
                    }

                    Log.i("@@@@@ end time", System.currentTimeMillis().toString())
                }
            }.execute()
        }
    }

    /**
     * Every share overwrites the same share.png under filesDir/ClippingImages, deleting the old
     * file first. The URI uses the authority packageName + ".clipsprovider", which has to match a
     * FileProvider declared with a path that covers that folder.
     */
    private fun saveShareImage(image: Bitmap): Uri{

        val fullPath =
            filesDir.absolutePath + "/ClippingImages/"

        val file = File(fullPath, "share" + ".png")

        if(file.exists())
        {
            val b = file.delete()
            Log.e("####", "deleted share - $b")
        }
        // Encode the file as a PNG image.
        var outStream: FileOutputStream? = null
        try {

            outStream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            outStream.flush()
            outStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return  FileProvider.getUriForFile(this, packageName + ".clipsprovider", file.absoluteFile)
    }

    /**
     * Sends an error event that includes the userID from the most recently loaded userDetails.
     */
    private fun logError(action: String, reason: String) {
        val globalParams = HashMap<String, String>()
        globalParams["Action"] = action
        globalParams["Msg"] = reason
        globalParams["Page"] = "Post Page"
        globalParams["Type"] = "Error"
        globalParams["UserId"] = userDetails.userID
        globalParams["DeviceId"] = AppUtils.getDeviceId(this)
        AppUtils.sendLogEvent(this, globalParams)
    }

    /**
     * Shows either the privacy panel or the post layout, selection row and share icon, and
     * switches the toolbar title to match.
     */
    private fun setPrivacyPanelVisible(isShown: Boolean) {
        if(isShown) {
            privacyLayout.visibility = View.VISIBLE
            binding.postLayout.visibility = View.GONE
            binding.layoutSelection.visibility = View.GONE
            binding.imgShareClip.visibility = View.GONE
            binding.toolbarTitle.text = "Select Privacy"
        } else {
            privacyLayout.visibility= View.GONE
            binding.postLayout.visibility = View.VISIBLE
            binding.imgShareClip.visibility = View.VISIBLE
            binding.layoutSelection.visibility = View.VISIBLE
            binding.toolbarTitle.text = resources.getString(R.string.post)
        }
    }

    /**
     * Both progress helpers do nothing once the activity is finishing, so late callbacks do not
     * change views on a closing screen.
     */
    private fun showProgress() {
        if (!isFinishing) {
            binding.frameProgressLayout.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        if (!isFinishing) {
            binding.frameProgressLayout.visibility = View.GONE
        }
    }


    /**
     * The cast needs the loaded clip bitmap. While the placeholder color is still showing, the
     * drawable is not a BitmapDrawable, the cast throws, and the catch hides the progress. The
     * background step returns the bitmap unchanged.
     */
    private fun shareClip() {
        showProgress()

        try {
            val drawable = binding.imgSelectedClip.drawable
            val b = (drawable as BitmapDrawable).bitmap

            object : CoroutineAsyncTask<Bitmap, Void, Bitmap>("generateImageFromUrl") {



                override fun doInBackground(vararg params: Bitmap): Bitmap? {
                    try {

                        return params[0]
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPreExecute() {
                    super.onPreExecute()

                }

                override fun onPostExecute(bitmap: Bitmap?) {
                    super.onPostExecute(bitmap)
                    if (bitmap != null) {


                        buildShareCard(bitmap)
                    } else {


                            hideProgress()
                    }
                }
            }.execute(b)
        } catch (e: Exception) {
            hideProgress()
        }
    }

    /**
     * Builds the card off-screen as a vertical layout. It holds the clip image, a header row
     * (logo, app-name image, and the username when it is short), and a text block (the long
     * username, a "Clipped from" line, an optional zone row and a footer label). The card is then
     * drawn into a bitmap and shared. Sizes given as numbers here are raw pixels.
     */
    private fun buildShareCard(b: Bitmap) {
        try {


            val shareLayout = LinearLayout(this)
            var params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(10, 10, 10, 10)

            shareLayout.layoutParams = params
            shareLayout.orientation = LinearLayout.VERTICAL
            shareLayout.setBackgroundColor(resources.getColor(R.color.clip_share_bg_color))

            val imageView = ImageView(this)
            params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(10, 10, 10, 10)

            imageView.layoutParams = params

            val userLayout = LinearLayout(this)
            params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(20, 10, 10, 0)

            userLayout.layoutParams = params

            val magLogoView = ImageView(this)
            params = LinearLayout.LayoutParams(
                35,
                35)
            params.setMargins(0, 0, 5, 10)

            magLogoView.layoutParams = params

            magLogoView.setImageResource(R.drawable.mag_logo_high_res)
            magLogoView.id = 1

            val textView = ImageView(this)
            params = LinearLayout.LayoutParams(
                120 ,
                25)
            params.setMargins(0, 5, 5, 0)

            textView.layoutParams = params

            textView.setImageResource(R.drawable.evrorex_text_grey)
            val appNameColor =  ContextCompat.getColorStateList(this,R.color.app_name_color)
            val colorStateList = appNameColor
            textView.imageTintList = colorStateList
            textView.id = 2

            val userName = EvrorexTextViewHindMedium(this)
            userName.textSize = 11f
            userName.setSingleLine(true)
            userName.text = binding.username.text

            userName.compoundDrawablePadding = resources.getDimension(R.dimen.dp3).toInt()
            userName.id = 3
            if (verified) {
                userName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.feed_tick,
                    0
                )
            } else {
                userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            userName.setTextColor(resources.getColor(R.color.title_grey))

            userName.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            userLayout.addView(magLogoView)
            userLayout.addView(textView)
            // A username shorter than 15 characters goes in the header row. Example:
            // "@abcdefghijklmno" has 16 characters, so it goes into the text block further down.
            if (binding.username.text.length < 15) {
                userLayout.addView(userName)
            } else {
                userName.visibility = View.INVISIBLE

            }

            val textViewLayout = LinearLayout(this)
            params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(20, 0, 20, 10)

            textViewLayout.layoutParams = params
            textViewLayout.orientation = LinearLayout.VERTICAL
            val clipFrom = EvrorexTextViewHindRegular(this)
            val evriVo = EvrorexTextViewHindRegular(this)
            val poweredByLabel = EvrorexTextViewHindRegular(this)

            clipFrom.textSize = 7f
            evriVo.textSize = 7f
            poweredByLabel.textSize = 7f
            clipFrom.setSingleLine(true)
            poweredByLabel.setSingleLine(true)


            // issueName is appended only when the launching intent carries that extra.
            var htmlText = "Clipped from - <font color='#169bd5'>$magazineName</font>"
            if (intent.hasExtra("issueName")) {
                htmlText += " - ${intent.getStringExtra("issueName")}"
            }
            val zoneName = UserPrefs.getInstance(this).getStringWithDefault("evrivo_name","")
            val currentSeconds = System.currentTimeMillis() / 1000
            val validity = UserPrefs.getInstance(this).getLong("evrivo_valdity")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                clipFrom.text = Html.fromHtml(htmlText, FROM_HTML_MODE_LEGACY)
                evriVo.text = Html.fromHtml(zoneName, FROM_HTML_MODE_LEGACY)
                poweredByLabel.text = Html.fromHtml("Read it digitally on the Evrorex app", FROM_HTML_MODE_LEGACY)
            } else {
                clipFrom.text = Html.fromHtml(htmlText)
                evriVo.text = Html.fromHtml(zoneName)
                poweredByLabel.text = Html.fromHtml("Read it digitally on the Evrorex app")
            }
            clipFrom.setTextColor(resources.getColor(R.color.black))
            evriVo.setTextColor(resources.getColor(R.color.black))
            poweredByLabel.setTextColor(resources.getColor(R.color.black))
            imageView.setImageBitmap(b)

            if (binding.username.text.length >= 15) {
                textViewLayout.addView(userName)
            }
            textViewLayout.addView(clipFrom)
            // The zone row appears only when a zone name is stored and its validity, in epoch
            // seconds, is later than now. For example, validity 1000 against now 900 shows the
            // row.
            if(zoneName.length != 0 && validity > currentSeconds) {
                val evriVoLayout = LinearLayout(this)
                evriVoLayout.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                val img = ImageView(this)
                params = LinearLayout.LayoutParams(
                    15,
                    15)
                params.setMargins(0, 0, 5, 0)

                img.layoutParams = params
                img.setImageResource(R.drawable.smartfabcolor)

                evriVoLayout.addView(img)
                evriVoLayout.addView(evriVo)
                textViewLayout.addView(evriVoLayout)
            }
            textViewLayout.addView(poweredByLabel)
            shareLayout.addView(imageView)
            shareLayout.addView(userLayout)
            shareLayout.addView(textViewLayout)

            // Measure the layout and its children
            shareLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            // Assign the layout size
            shareLayout.layout(0, 0, shareLayout.measuredWidth, shareLayout.measuredHeight)

            // Create a bitmap with the layout size
            val bitmap: Bitmap
            // The view is measured with UNSPECIFIED in both directions, so the card keeps its
            // natural size. The bitmap is that measured size, and a full-size clip gives an
            // equally large card.
            bitmap = Bitmap.createBitmap(shareLayout.measuredWidth, shareLayout.measuredHeight, Bitmap.Config.ARGB_8888)

            // Create a canvas for the bitmap
            val canvas = Canvas(bitmap)

            // Layout the layout
            shareLayout.layout(shareLayout.left, shareLayout.top, shareLayout.right, shareLayout.bottom)

            // Draw the layout on the canvas
            shareLayout.draw(canvas)



            // Hides the progress once the PNG is written, then opens a chooser that shares the
            // content URI as EXTRA_STREAM.
            val imageUri = saveShareImage(bitmap)


            hideProgress()
            val sharingIntent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                }
            startActivity(Intent.createChooser(sharingIntent, "Share Post"))

        } catch (e: Exception) {
            e.printStackTrace()
            hideProgress()
        }
    }

    /**
     * Updates the tick beside the username and the `verified` flag that buildShareCard reads. A
     * null result leaves both unchanged.
     */
    private fun loadProfileDetails() {
        try {

            object : CoroutineAsyncTask<Void, Void, ClipsProfileDetailsModel>("getProfileDetails") {


                override fun doInBackground(vararg params: Void): ClipsProfileDetailsModel? {

                    try {
                        val clipService = ApiServiceFactory.clipService()
                        val call = clipService.getConnectProfileDetails(
                            sessionToken,
                            userDetails.nickName
                        )
                        return call.execute().body()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }

                override fun onPostExecute(clipsProfileDetailsModel: ClipsProfileDetailsModel?) {
                    super.onPostExecute(clipsProfileDetailsModel)
                    if (clipsProfileDetailsModel != null) {
                        if (clipsProfileDetailsModel.isVerifiedProfile) {
                            verified = true
                            binding.username.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.profile_tick,
                                0
                            )
                        } else {
                            verified = false
                            binding.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }
                }
            }.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the soft keyboard for this view's window. Failures are printed and sent to
     * ErrorReporter.
     */
    fun View.hideKeyboard() {
        try {
            val inputMethodManager = context.getSystemService("input_method") as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        }
    }

    /**
     * Skips a query equal to the last one, ignoring case, so typing "Tr" after "tr" sends no new
     * request.
     */
    fun searchHashTag(typedText: String) {
        if (!lastTypedText.equals(typedText, ignoreCase = true)) {
            lastTypedText = typedText
            val hashTagsTask = HashTagsTask(typedText, this)
            hashTagsTask.execute()
        }
    }
}

/**
 * Fetches hashtag suggestions for one query and shows them in the activity's list. The Call is
 * stored on the activity so the next keystroke can cancel it.
 */
class HashTagsTask internal constructor(private val tagQuery: String, private val activity: PostClipActivity) : CoroutineAsyncTask<Void?, Void?, ArrayList<*>>("getHashTags") {
    private var query = ""

    /**
     * A cancelled or failed call, a null body (through the !!) or a body that is not an ArrayList
     * all end in the catch, which returns the empty list `n`.
     */
    override fun doInBackground(vararg params: Void?): ArrayList<*> {
        val n: ArrayList<*> = ArrayList<Any>();
        try {
            val apiParameters = HashMap<String, String>();
            apiParameters["query"] = tagQuery;

            val service = ApiClientFactory().clipService()

            val call = service.getHashTags(apiParameters)
            activity.pendingCall = call
            n.clear()
            val supportsData = call.execute().body()!!
            return supportsData as ArrayList<*>

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return n
    }

    override fun onPreExecute() {
        super.onPreExecute()

    }

    /**
     * Non-empty results replace the selection row with the list. Whatever the results, a caret at
     * position 0 hides the list again and turns the hashtag button back on.
     */
    override fun onPostExecute(data: ArrayList<*>?) {
        super.onPostExecute(data)
        if (!activity.isFinishing) {
            if (data != null && data.size > 0) {
                val adapter = HashTagAdapter(data as ArrayList<String>, activity, activity)
                activity.binding.recyclerViewHashTags.adapter = adapter
                activity.binding.recyclerViewHashTags.visibility = View.VISIBLE
                activity.binding.layoutSelection.visibility = View.GONE
            } else {
                activity.binding.recyclerViewHashTags.visibility = View.GONE
                activity.binding.layoutSelection.visibility = View.VISIBLE
            }

            if (activity.binding.edtDescription.selectionStart == 0 || activity.binding.edtDescription.selectionEnd == 0) {
                activity.binding.recyclerViewHashTags.visibility = View.GONE
                activity.binding.layoutSelection.visibility = View.VISIBLE
                activity.canAddHashTag = true
            }
        }
    }

}
