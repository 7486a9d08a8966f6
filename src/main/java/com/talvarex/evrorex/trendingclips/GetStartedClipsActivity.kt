/*
 * Lets the user create a profile nickname, bio and round picture, or edit the bio and picture of
 * an existing one, sends them to a profile service and closes with a result code. onCreate picks
 * the mode from the "from_edit" extra, fills the form and wires the clicks. The save click checks
 * the nickname and connectivity, then saveNickname runs the upload in a background task. A picture
 * comes from the gallery or camera, goes through a square oval crop, and waits in pendingCropFile
 * until the crop result moves it into imageFile, which the upload reads. editMode, imageFile and
 * userDetails are read both on the UI thread and inside that task.
 */
package com.talvarex.evrorex.trendingclips

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.clip.CropImage
import com.talvarex.evrorex.clip.CropImageView
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask
import com.talvarex.evrorex.models.CreateNicknameProfileResponse
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.EvrorexApp
import com.talvarex.evrorex.utils.UserPrefs
import app.binding.GetStartedClipsBinding
import app.database.MagazineDatabase
import androidx.core.content.ContextCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class GetStartedClipsActivity : AppCompatActivity() {

    /**
     * Set by loadFacebookPicture as soon as it requests the remote picture. saveNickname then
     * turns the image shown in tempImageview into a file when no picture was picked.
     */
    private var hasFbPicture = false
    private lateinit var binding: GetStartedClipsBinding
    /**
     * Picture to upload. Null means no new picture, which makes saveNickname use the calls without
     * an image part. It is set by the crop-result branch, or by saveNickname when it writes the
     * remote picture to disk.
     */
    private var imageFile: File? = null
    private lateinit var database: MagazineDatabase
    /**
     * Read from the local database in onCreate and again in onResume. Several methods dereference
     * it with !!, so they throw if no user row is stored.
     */
    private var userDetails: UserDetails? = null
    /**
     * True only when the launching intent carries "from_edit". It chooses edit or create server
     * calls, the event labels and the result code sent back.
     */
    private var editMode = false
    /**
     * Target file for the camera app. It is written to and read from the instance state under
     * "tempFile", so it survives the activity being recreated while the camera is open.
     */
    private var tempImageFile: File? = null
    /**
     * Crop output file waiting for the crop result. It is not written to the instance state, so it
     * is null after the activity is recreated.
     */
    private var pendingCropFile: File? = null
    private val pickImageRequestCode = 1
    private val captureImageRequestCode = 2
    /**
     * In onActivityResult this is compared with resultCode, not with requestCode, to recognise a
     * finished crop.
     */
    private val cropResultCode = 6709
    /**
     * Holds the screen_type resource string. A value of "1", compared without regard to case,
     * locks the screen to portrait.
     */
    private var statusMessage = ""

    /**
     * Sends an error event whose Page and Action labels follow editMode. reason is the text
     * saveNickname returned in place of "success". The !! on userDetails throws if no user is
     * loaded.
     */
    private fun logProfileError(reason: String) {
        val params = HashMap<String, String?>()
        params["Msg"] = reason
        if (editMode) {
            params["Page"] = "Connect Edit Page"
            params["Action"] = "Connect Profile Edit"
        } else {
            params["Page"] = "Connect Signup Page"
            params["Action"] = "Connect Profile Create"
        }
        params["Type"] = "Error"
        params["UserId"] = userDetails!!.userID
        params["DeviceId"] = AppUtils.getDeviceId(this)
        AppUtils.sendLogEvent(this, params)
    }

    /**
     * Shows the select_picture layout with only the gallery row in use, because select_action is
     * hidden. Only signup mode sends the profile-picture click event.
     */
    private fun showPhotoOptionsDialog() {
        if (!editMode) {
            val params = HashMap<String, String?>()
            params.put("OS", "Android")
            params.put("Engagement", "SgnUpP - Profile Pic Click")
            params.put("Page", "Connect Signup Page")
            AppUtils.trackEngagement(this, params)
        }
        val dialogBuilder = AlertDialog.Builder(this)
        val li = LayoutInflater.from(this)
        val addMemberDialogView =
            li.inflate(R.layout.select_picture, null)
        val changeFromGallery =
            addMemberDialogView.findViewById<TextView>(R.id.choose_photo)!!
        val selectAction =
            addMemberDialogView.findViewById<View>(R.id.select_action) as TextView
        selectAction.visibility = View.GONE
        dialogBuilder.setView(addMemberDialogView)
        // show() builds and displays the dialog in one step. Its return value is kept so the
        // gallery click can dismiss it after starting openGallery.
        val addMemberDialog = dialogBuilder.show()
        changeFromGallery.setOnClickListener {
            openGallery()
            addMemberDialog.dismiss()
        }
    }

    /**
     * Both progress helpers leave the overlay alone once the activity is finishing, so a late call
     * from the save flow does not touch a closing screen.
     */
    private fun showProgress() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.visibility = View.VISIBLE
        }
    }

    private fun hideProgress() {
        if (!this.isFinishing) {
            binding.frameProgressLayout.visibility = View.GONE
        }
    }

    /**
     * These accessors are called from inside the background task in saveNickname. setImageFile
     * lets that task record the file it writes from the remote picture.
     */
    fun isEditMode(): Boolean {
        return editMode
    }

    fun getImageFile(): File? {
        return imageFile
    }

    fun setImageFile(file: File?) {
        this.imageFile = file
    }

    fun hasFbPicture(): Boolean {
        return hasFbPicture
    }

    /**
     * Runs the profile save on a CoroutineAsyncTask labelled "save_nickName". doInBackground
     * returns "success" or a message to show. onPostExecute either closes the screen with a
     * result, or logs the message and shows it as a toast. The text fields are read when the task
     * object is built, on the calling thread, not in the background.
     */
    private fun saveNickname(context: Context) {
        @SuppressLint("StaticFieldLeak")
        val object_save_image =
            object : CoroutineAsyncTask<Void, Void, String>("save_nickName") {

                // bio and nickName are captured at construction, so the background work never
                // reads the views for text.
                val bio = binding.bio.text.toString()
                val nickName = binding.nickNameTxt.text.toString()
                // savedNickName is filled from the server reply in create mode and sent with the
                // new-profile event. message holds the server's success text, which onPostExecute
                // shows as a toast when it is not empty.
                var savedNickName = ""
                var message = ""

                override fun doInBackground(vararg voids: Void): String {
                    try {
                        // Falls back to "en" when the default locale has no language code. The
                        // value is sent as the language part of every call.
                        var language = Locale.getDefault().language
                        if (language == null || language.equals("", ignoreCase = true))
                            language = "en"
                        // Runs only when a remote picture was requested and nothing was picked.
                        // The shown bitmap is compressed as a JPEG at quality 100 and written to
                        // the storage path, named by the current time in milliseconds plus ".jpg".
                        if (hasFbPicture() && getImageFile() == null) {
                            // If the view does not hold a BitmapDrawable, the cast throws. The
                            // outer catch then returns problem_uploading, which is logged and
                            // toasted.
                            val bitmap = (binding.tempImageview.drawable as BitmapDrawable).bitmap
                            val bos = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                            val mStorageDir = File(EvrorexApp.storagePath)
                            if (!mStorageDir.exists()) {
                                mStorageDir.mkdirs()
                            }
                            try {
                                val file =
                                    File(mStorageDir, "" + Calendar.getInstance().timeInMillis + ".jpg")
                                file.createNewFile()
                                FileOutputStream(file).use { fos ->
                                    fos.write(bos.toByteArray())
                                }
                                // Registers the new file with the media scanner. The null callback
                                // means the upload does not wait for the scan.
                                MediaScannerConnection.scanFile(
                                    context, arrayOf(file.path), arrayOf("image/jpeg"),
                                    null
                                )
                                val android_id = Settings.Secure.getString(
                                    contentResolver,
                                    Settings.Secure.ANDROID_ID
                                )
                                val tsLong = System.currentTimeMillis() / 1000
                                val device_id = android_id.substring(0, 5)
                                // imageFile is set only after the write succeeds. An IOException
                                // leaves it null, and the calls without an image part are used.
                                setImageFile(file)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        // The user token comes from preferences. Every call below uses
                        // user_token!!, so a missing token throws and ends in the outer catch.
                        val apiServicesKotlin = ApiClientFactory().userMetaService()
                        var user_token =
                            UserPrefs.getInstance(this@GetStartedClipsActivity)
                                .getUserTokenFrom(this@GetStartedClipsActivity)
                        // Each text field is sent as a text/plain request body.
                        val requestBio = RequestBody.create(
                            "text/plain".toMediaTypeOrNull(),
                            bio
                        )
                        val requestUserId = RequestBody.create(
                            "text/plain".toMediaTypeOrNull(),
                            userDetails!!.uuID!!
                        )
                        val requestPlatform =
                            RequestBody.create("text/plain".toMediaTypeOrNull(), "android")
                        val requestNickName =
                            RequestBody.create("text/plain".toMediaTypeOrNull(), nickName)
                        val requestLang = RequestBody.create("text/plain".toMediaTypeOrNull(), language)
                        var responseCall: Call<CreateNicknameProfileResponse>? = null
                        // Edit mode chooses among three calls: bio only, image only, or bio and
                        // image. The choice depends on whether the bio differs from the "bio"
                        // extra and whether imageFile is set.
                        if (isEditMode()) {
                            // Nothing is sent when the bio equals the "bio" extra and no picture
                            // is set. no_update is not "success", so onPostExecute logs it and
                            // shows it as a toast, and the screen stays open.
                            if (intent.getStringExtra("bio") == bio && getImageFile() == null) {
                                return getResources().getString(R.string.no_update)
                            }
                            if (getImageFile() == null) {
                                responseCall =
                                    apiServicesKotlin.editProfileWithbio(
                                        user_token!!,
                                        requestUserId,
                                        requestPlatform,
                                        requestBio,
                                        requestLang
                                    )
                            } else {
                                val requestFile: RequestBody = RequestBody.create(
                                    "image/*".toMediaTypeOrNull(),
                                    getImageFile()!!
                                )
                                val body = MultipartBody.Part.createFormData(
                                    "image",
                                    getImageFile()!!.name, requestFile
                                )
                                // With a picture, the bio is added only if it changed. For
                                // example, an extra of "hi" and a field of "hi" sends the
                                // image-only call.
                                responseCall = if (intent.getStringExtra("bio") != bio) {
                                    apiServicesKotlin.editProfileWithBioAndImage(
                                        user_token!!,
                                        requestUserId,
                                        requestPlatform,
                                        requestBio,
                                        body,
                                        requestLang
                                    )
                                } else {
                                    apiServicesKotlin.editProfileWithImage(
                                        user_token!!,
                                        requestUserId,
                                        requestPlatform,
                                        body,
                                        requestLang
                                    )
                                }
                            }
                            // execute() runs the call synchronously on the background thread. A
                            // null body, which Retrofit returns for a non-success HTTP status,
                            // gives problem_uploading.
                            val response: CreateNicknameProfileResponse? =
                                responseCall?.execute()?.body()
                            if (response != null) {
                                // Only the exact status "Success" counts. Any other status returns
                                // the server msg, and a null msg throws into the outer catch.
                                if (response.status == "Success") {
                                    message = response.msg!!
                                } else {
                                    return response.msg!!
                                }
                            } else {
                                return context.resources.getString(R.string.problem_uploading)
                            }
                            return "success"


                        } else {
                            // Create mode chooses among four calls: no bio and no picture, bio
                            // only, picture only, or both. The argument order differs between
                            // these service methods and must match each signature.
                            val response: CreateNicknameProfileResponse?
                                if (bio.isEmpty() && getImageFile() == null) {
                                    responseCall = apiServicesKotlin.createNickNameWithoutBioAndImage(
                                        user_token!!,
                                        requestUserId,
                                        requestPlatform,
                                        requestNickName,
                                        requestLang
                                    )
                                } else if (getImageFile() == null) {
                                    responseCall = apiServicesKotlin.createNickNameWithoutImage(
                                        user_token!!,
                                        requestBio,
                                        requestUserId,
                                        requestPlatform,
                                        requestNickName,
                                        requestLang
                                    )
                                } else {
                                    val requestFile: RequestBody = RequestBody.create(
                                        "image/*".toMediaTypeOrNull(),
                                        getImageFile()!!
                                    )
                                    val body = MultipartBody.Part.createFormData(
                                        "image",
                                        getImageFile()!!.name, requestFile
                                    )
                                    responseCall = if (bio.isEmpty()) {
                                        apiServicesKotlin.createNickNameWithoutBio(
                                            user_token!!,
                                            requestUserId,
                                            requestPlatform,
                                            requestNickName,
                                            body,
                                            requestLang
                                        )
                                    } else {
                                        apiServicesKotlin.createNickName(
                                            user_token!!,
                                            requestBio,
                                            requestUserId,
                                            requestPlatform,
                                            requestNickName,
                                            body,
                                            requestLang
                                        )
                                    }
                                }
                                response = responseCall?.execute()?.body()
                            if (response != null) {
                                // On success, the returned nickname is stored in the local user
                                // row under nick_name. The returned user token is stored in the
                                // "usersync" preferences under MGZ_TKN. commit() writes
                                // synchronously, which here happens on the background thread.
                                if (response.status == "Success") {
                                    savedNickName = response.Nickname.toString()
                                    val cv = ContentValues()
                                    cv.put("nick_name", response.Nickname)
                                    database.saveUserDetails(cv)
                                    val sharedPref =
                                        getSharedPreferences("usersync", Context.MODE_PRIVATE)
                                    val editor = sharedPref.edit()
                                    editor.putString("MGZ_TKN", response.User_token)
                                    editor.commit()
                                    message = response.msg!!
                                } else {
                                    return response.msg!!
                                }
                            } else {
                                return context.resources.getString(R.string.problem_uploading)
                            }
                            return "success"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception ends here with problem_uploading. The progress overlay is
                        // hidden and the error is logged and toasted.
                        return context.resources.getString(R.string.problem_uploading)
                    }
                }

                // Does nothing if the activity is already finishing. Otherwise it hides the
                // overlay first, so every outcome clears the progress screen.
                override fun onPostExecute(result: String) {
                    super.onPostExecute(result)
                    if (!this@GetStartedClipsActivity.isFinishing && result != null) {
                        hideProgress()
                        // Edit success closes with RESULT_OK. Create success sends a new-profile
                        // event with the saved nickname and closes with result code 125. Both hand
                        // back the launching intent as data and use the same exit animation.
                        if (result == "success") {
                            if (isEditMode()) {

                                if (message != "") {
                                    Toast.makeText(
                                        this@GetStartedClipsActivity, message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                setResult(RESULT_OK, intent)
                                finish()
                                overridePendingTransition(
                                    R.anim.exit_finish,
                                    R.anim.enter_finish
                                )
                            } else {

                                if (message != "") {
                                    Toast.makeText(
                                        this@GetStartedClipsActivity, message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                val params = HashMap<String, String?>()
                                params.put("OS", "Android")
                                params.put("Profile Name", savedNickName)

                                AppUtils.trackNewClipProfile(this@GetStartedClipsActivity, params)
                                setResult(125, intent)
                                finish()
                                overridePendingTransition(
                                    R.anim.exit_finish,
                                    R.anim.enter_finish
                                )
                            }
                        } else {
                            // Any other result is logged as an error and, when not empty, shown as
                            // a toast. The screen stays open so the user can try to save again.
                            logProfileError(result)
                            if (result != "") {
                                Toast.makeText(
                                    this@GetStartedClipsActivity, result,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
        // The progress overlay was already shown by the save click before this starts.
        object_save_image.execute()
    }

    /**
     * Tries the media-store picker first. If no app handles ACTION_PICK, it falls back to a
     * chooser over ACTION_GET_CONTENT for any image type. Both report back under
     * pickImageRequestCode.
     */
    fun openGallery() {
        val intent: Intent
        try {
            intent = Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(
                intent,
                pickImageRequestCode
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()

            val nIntent = Intent()
            nIntent.type = "image/*"
            nIntent.action = Intent.ACTION_GET_CONTENT
            val chooser =
                Intent.createChooser(nIntent, getResources().getString(R.string.select_photo_gallery))
            startActivityForResult(chooser, pickImageRequestCode)
        }

    }


    /**
     * Creates an empty JPEG named by the current time in the storage path. It passes a
     * FileProvider URI for that file to the camera app as EXTRA_OUTPUT, so the photo lands in
     * tempImageFile. createNewFile can throw IOException, and it is not caught here.
     */
    private fun launchCamera() {
        val mStorageDir = File(EvrorexApp.storagePath)
        if (!mStorageDir.exists()) {
            mStorageDir.mkdirs()
        }
        tempImageFile = File(mStorageDir, "" + Calendar.getInstance().timeInMillis + ".jpg")
        tempImageFile!!.createNewFile()
        val outputUri: Uri
        // The ".magzterprovider" authority is used only when the app_specific_enabled preference
        // is on and the app is not using external storage. Otherwise the ".provider" authority is
        // used.
        if (UserPrefs.getInstance(this).getBoolean("app_specific_enabled", false) && !(applicationContext as EvrorexApp).isUsingExternalStorage()) {
            outputUri =
                FileProvider.getUriForFile(
                    this, applicationContext.packageName + ".magzterprovider",
                    tempImageFile!!
                )
        } else {
            outputUri =
                FileProvider.getUriForFile(
                    this, applicationContext.packageName + ".provider",
                    tempImageFile!!
                )
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        startActivityForResult(intent, captureImageRequestCode)
    }

    /**
     * Requires both isFBUser and fb_graphid to be non-null and non-empty. It loads a 256 by 256
     * remote picture by that id twice: circle-cropped with a placeholder into profileImage, and
     * uncropped into tempImageview, which saveNickname reads as a bitmap.
     */
    private fun loadFacebookPicture() {
        if (userDetails?.isFBUser != null &&
            userDetails?.isFBUser != "" &&
            (userDetails?.fb_graphid != null && userDetails?.fb_graphid != "")

        ) {
            Glide.with(this)
                .load("http://graph.facebook.com/" + userDetails!!.fb_graphid + "/picture?width=256&height=256")
                .apply(
                    RequestOptions.circleCropTransform().placeholder(
                        R.drawable.profile_circle
                    )
                )
                .into(binding.profileImage)

            Glide.with(this).load(
                "http://graph.facebook.com/" + userDetails!!.fb_graphid
                        + "/picture?width=256&height=256"
            )
                .into(binding.tempImageview)

            // This flag is set when the loads are requested, before either image has arrived.
            hasFbPicture = true
        }
    }

    /**
     * Handles three outcomes: gallery pick, camera capture and finished crop. The first two start
     * the crop screen with a new output file. Its name is the current seconds plus the first five
     * characters of ANDROID_ID; for example, seconds 500 and an id starting "a1b2c" give
     * 500a1b2c.jpg.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickImageRequestCode) {
            // The gallery branch checks only that data is present. It never looks at resultCode.
            if (data != null) {
                val contentURI = data.data
                try {
                    val android_id = Settings.Secure.getString(
                        contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    val mStorageDir = File(EvrorexApp.storagePath)
                    if (!mStorageDir.exists()) {
                        mStorageDir.mkdirs()
                    }
                    val tsLong = System.currentTimeMillis() / 1000
                    val device_id = android_id.substring(0, 5)
                    val id = tsLong.toString() + device_id
                    // The crop output file is kept pending until the crop-result branch below
                    // sets it as imageFile and loads it.
                    pendingCropFile = File(mStorageDir, "$id.jpg")
                    // The crop is fixed at 1:1 with an oval shape and a requested size of 800 by
                    // 800. Only this gallery branch hides the crop overlay.
                    CropImage.activity(contentURI)
                        .setOutputUri(Uri.fromFile(pendingCropFile))
                        .setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(800, 800).setShowCropOverlay(false)
                        .start(this)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, resources.getString(R.string.failed_message), Toast.LENGTH_SHORT).show()
                }

            }
        } else if (requestCode == captureImageRequestCode) {
            // The camera branch runs only on RESULT_OK and crops the file launchCamera wrote.
            // After a recreation, tempImageFile comes back from onRestoreInstanceState.
            if (resultCode == Activity.RESULT_OK) {
                val android_id = Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                val mStorageDir = File(EvrorexApp.storagePath)
                if (!mStorageDir.exists()) {
                    mStorageDir.mkdirs()
                }
                val tsLong = System.currentTimeMillis() / 1000
                val device_id = android_id.substring(0, 5)
                val id = tsLong.toString() + device_id
                pendingCropFile = File(mStorageDir, "$id.jpg")
                CropImage.activity(Uri.fromFile(tempImageFile))
                    .setOutputUri(Uri.fromFile(pendingCropFile))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setRequestedSize(800, 800).start(this)
            }
        } else if (resultCode == cropResultCode) {
            // pendingCropFile moves into imageFile once and is then cleared. If it is already
            // null, for example after a recreation, imageFile keeps its previous value, which may
            // be null.
            if (pendingCropFile != null) {
                imageFile = pendingCropFile
                pendingCropFile = null
            }
            // The cropped picture has been written to imageFile
            Glide.with(this).load(imageFile).apply(
                RequestOptions.circleCropTransform()
            )
                .into(binding.profileImage)
        }
    }

    /**
     * Uses the same exit animation as the back image and the save paths.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
    }

    /**
     * Sets up the screen, opens the local database and chooses signup or edit mode. The remote
     * picture is loaded last, once editMode is known.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusMessage = resources.getString(R.string.screen_type)
        if (statusMessage.equals("1", ignoreCase = true)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = GetStartedClipsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The ?. call does nothing when there is no framework action bar.
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // The database stays open for the life of the activity, and onResume reads userDetails
        // from it again. userDetails is null if no user row exists, and the later !! uses then
        // throw.
        database = MagazineDatabase(this)
        database.openDatabase()
        userDetails = database.userDetails

        binding.nickNameTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                println("")
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Any edit to the nickname hides the info card.
                binding.infoCard.visibility = View.GONE
            }

            override fun afterTextChanged(editable: Editable) {
                println("")
            }
        })

        binding.infoImage.setOnClickListener {
            if (binding.infoCard.visibility == View.GONE) {
                binding.infoCard.visibility = View.VISIBLE
                // When shown, the card hides itself after 5000 ms. An earlier pending hide still
                // runs, so a card toggled off and on again can close sooner.
                binding.infoCard.postDelayed({ binding.infoCard.visibility = View.GONE }, 5000)
            } else {
                binding.infoCard.visibility = View.GONE
            }
        }

        // Edit mode starts when "from_edit" is present. The nickname is filled from "nick_name"
        // and made read-only by removing its key listener. The bio and picture come from "bio" and
        // "profile_pic", and saveNickname compares the "bio" extra again to see what changed.
        if (intent.hasExtra("from_edit")) {


            val params = HashMap<String, String?>()

            params.put("OS", "Android")
            params.put("Page", "Connect Edit Page")
            AppUtils.trackPageView(this, params)

            binding.editProfiletxt.setVisibility(View.VISIBLE)
            binding.shadowView.setVisibility(View.VISIBLE)
            binding.nickNameTxt.setTextColor(ContextCompat.getColor(this, R.color.gray))
            binding.nickNameTxt.setBackground(null)
            binding.infoImage.setVisibility(View.GONE)
            editMode = true
            binding.saveData.setText(resources.getString(R.string.save_small_Case))
            binding.getStartedClips.setVisibility(View.GONE)
            binding.tellUsAbout.setVisibility(View.INVISIBLE)
            binding.nickNameContainTxt.setVisibility(View.GONE)
            binding.nickNameTxt.setText(intent.extras?.getString("nick_name"))
            binding.bio.setText(intent.extras?.getString("bio"))

            binding.nickNameTxt.setKeyListener(null)
            val scale = resources.displayMetrics.density
            Glide.with(this)
                .load(intent.extras?.getString("profile_pic"))
                .apply(
                    RequestOptions.circleCropTransform().placeholder(
                        R.drawable.profile_circle
                    )
                )
                .into(binding.profileImage)
            // In edit mode the progress overlay shows the updating text.
            binding.progress.setText(resources.getString(R.string.updating_progress_txt))

        } else {
            val params = HashMap<String, String?>()

            params.put("OS", "Android")
            params.put("Page", "Connect Signup Page")
            AppUtils.trackPageView(this, params)

        }

        // Loads the icon font from assets for the bio and nickname icons. createFromAsset throws
        // if the asset is missing.
        val type = Typeface.createFromAsset(assets, "trending_clips_icon_new.ttf")

        binding.bioImage.typeface = type
        binding.nickNameImage.typeface = type

        binding.backImage.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish)
        }
        binding.profileImageChoose.setOnClickListener {
            showPhotoOptionsDialog()
        }
        binding.relativeLayoutOpenCamera.setOnClickListener {
            showPhotoOptionsDialog()
        }
        // An empty nickname only shows a toast. Otherwise the overlay is shown first, and hidden
        // again when there is no active transport. When a save runs, onPostExecute hides the
        // overlay at the end.
        binding.saveData.setOnClickListener {
            if (!TextUtils.isEmpty(binding.nickNameTxt.text)) {
                if (!editMode) {
                    val params = HashMap<String, String?>()
                    params.put("OS", "Android")
                    params.put("Engagement", "SgnUpP - Save and Continue")
                    params.put("Page", "Connect Signup Page")
                    AppUtils.trackEngagement(this, params)
                }

                showProgress()
                if (AppUtils.hasActiveTransport(this)) {
                    saveNickname(this)
                } else {
                    hideProgress()
                    Toast.makeText(
                        this@GetStartedClipsActivity, resources.getString(R.string.failed_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {

                Toast.makeText(
                    this@GetStartedClipsActivity, resources.getString(R.string.enter_nickname),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // The remote picture is preloaded only in signup mode.
        if (!editMode) {
            loadFacebookPicture()
        }
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Request code 0 opens the camera when the first permission result is 0, the platform value
     * for granted. An empty result array, which is reported when the request is interrupted, is
     * ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                if (grantResults.size == 0) {
                    return
                }
                if (grantResults[0] == 0) {
                    launchCamera()
                }
            }
        }
    }


    /**
     * Restores the camera file path saved in onSaveInstanceState, so the capture result can still
     * crop it after the activity is recreated.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        tempImageFile = savedInstanceState.getSerializable("tempFile") as File?
    }

    /**
     * Reads the user row again, since it may have changed while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        userDetails = database.userDetails
    }

    /**
     * Only tempImageFile is saved. pendingCropFile and imageFile are not kept across a recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("tempFile", tempImageFile)
    }

}
