/*
 * Shows a list of articles as horizontally swiped pages and lets the user mark the current
 * article's magazine as a favourite. The list comes either from a single article built out of shop
 * ids or from a serialized list in the launch intent. Login and payment screens are all launched
 * through one result launcher. On each return it reloads the user details, and it replays a
 * favourite request that was held while the user was logged out. Because login checks read
 * `userDetails`, `onCreate` must open the database and load the user before the pages or any
 * callbacks use them.
 */
package com.talvarex.evrorex.storyreader

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.talvarex.evrorex.R
import com.talvarex.evrorex.SpeechService
import com.talvarex.evrorex.SubscriptionPaymentIndiaActivityNew
import database.DatabaseHelper
import com.talvarex.evrorex.goldpayment.GoldPaymentActivityNew
import layouts.ArticleBinding
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Articles
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.task.FavouriteRefreshTask
import com.talvarex.evrorex.task.UpdateFavouriteTask
import com.talvarex.evrorex.utils.UserPrefs
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.ErrorReporter
import payment.GoldPurchaseCallback
import com.talvarex.evrorex.utils.GoldSubscription
import java.util.HashMap

class ArticleActivity2 : AppCompatActivity(), ArticleCallbacks, GoldSubscription.OnSubscriptionListener,
    UpdateFavouriteTask.TaskListener {

    private lateinit var binding: ArticleBinding
    lateinit var db: DatabaseHelper
    lateinit var userDetails: UserDetails
    lateinit var goldSubscriptionDialog: GoldSubscription
    lateinit var adapter: ArticleAdapter
    private var speechRunning: Boolean = false
    private var magId: String? = ""
    private var articleId: String? = ""
    private var issueId: String? = ""
    private var articleTitle = ""
    private var articles: List<Articles> = listOf()
    /**
     * Both result codes start at 420, so the launcher reloads the user for a returned code of 111
     * or 420.
     */
    private var firstResultCode = 420
    private var secondResultCode = 420
    /**
     * Holds the magazine id and title of a favourite that was clicked while logged out, until a
     * later activity result finds the user logged in.
     */
    private var pendingMagId: String? = ""
    private var pendingArticleTitle = ""
    /**
     * Every screen launched here reports back to this handler. The request code is read from the
     * returned data with a default of 222; when no data comes back it is null, so every
     * request-code check below fails. For example, a payment screen that returns result 65 with
     * request code 55 triggers `onSubSyncCompleted`.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        userDetails = db.loadUserDetails()
        val resultCode = result.resultCode
        val data = result.data
        val requestCode = data?.getIntExtra("requestCode", 222)
        if (resultCode == Activity.RESULT_OK && requestCode != null && requestCode == 222) {
            data?.getParcelableExtra<Parcelable>("EZREAD_SELECTED_ARTICLE")!! as Articles
        }
        if (resultCode == 111 || resultCode == firstResultCode || resultCode == secondResultCode) {
            userDetails = db.loadUserDetails()
        }
        if(requestCode == 121 && resultCode == 111){
            userDetails = db.loadUserDetails()
        }
        if(requestCode == 55 && (resultCode == 65 || resultCode == 66)){
            onSubSyncCompleted(true)
        }
        // `pendingMagId` is cleared before the replay, so a later result does not repeat it.
        // Because the user is now logged in, `onFavouriteClicked` goes straight to the saving
        // branch.
        if (isUserLoggedIn() && !pendingMagId.isNullOrEmpty()) {
            magId = pendingMagId
            articleTitle = pendingArticleTitle
            pendingMagId = ""
            onFavouriteClicked()
        }
    }

    private fun showMessage(message:String){
        val alertDialog: AlertDialog?
        val builder = AlertDialog.Builder(this, R.style.Theme_pdfPreview)
        builder.setMessage(message)
        builder.setPositiveButton(
            resources.getString(R.string.ok_small)
        ) { di: DialogInterface, i: Int -> di.dismiss() }
        alertDialog = builder.create()
        alertDialog?.show()
    }
    /**
     * A user counts as logged out when the stored id is null, empty or "0". This needs
     * `userDetails` to have been loaded first.
     */
    private fun isUserLoggedIn(): Boolean {
        return !(userDetails.userID == null || userDetails.userID.isEmpty() || userDetails.userID.equals("0",
            ignoreCase = true))
    }

    /**
     * Keeps the list for `onFavouriteClicked`, makes sure the database is open and the user is
     * loaded, and then installs the adapter. The start page comes from `ARGS_POSITION`; passing
     * `false` jumps to it without a smooth scroll.
     */
    private fun setupArticles(articles: List<Articles>) {
        this.articles = articles
        binding.viewPager.adapter = ArticleAdapter(this, articles)

        if (!::db.isInitialized) db = DatabaseHelper(this)
        if (!db.database.isOpen) db.open()
        userDetails = db.loadUserDetails()

        adapter = ArticleAdapter(this, articles)
        binding.viewPager.adapter = adapter
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        if (intent.hasExtra("ARGS_POSITION")) {
            binding.viewPager.setCurrentItem(intent.getIntExtra("ARGS_POSITION", 0), false)
        }
    }

    override fun showNotImplemented() {
        TODO("Not yet implemented")
    }

    override fun launchLogin() {
        resultLauncher.launch(Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register").putExtra("requestCode", 500))
    }

    /**
     * The engagement event is sent only when the `gold_offer_user` preference is set, with uid "0"
     * for a logged-out user. Both payment screens are tagged with request code 55, so a return
     * with result 65 or 66 reaches `onSubSyncCompleted`.
     */
    override fun openGoldPayment() {
        if(UserPrefs.getInstance(binding.root.context).getBoolean("gold_offer_user", false)){
            val eventParams = HashMap<String, String>()
            eventParams["Type"] = "SRP - Gold 3 Month Page"
            eventParams["Action"] = "SRP - Click"
            eventParams["Page"] = "Stories Reader Page"
            eventParams["uid"] = if(isUserLoggedIn()) userDetails.userID else "0"
            AppUtils.trackEngagement(this, eventParams)
        }
        if(AppUtils.isIndianUser(this)) {
            val intent = Intent(this,SubscriptionPaymentIndiaActivityNew::class.java)
            intent.putExtra("requestCode", 55)
            resultLauncher.launch(intent)
        }else{
            val intent = Intent(this,GoldPaymentActivityNew::class.java)
            intent.putExtra("requestCode", 55)
            resultLauncher.launch(intent)
        }
    }

    override fun onFavouriteClicked() {
        // The favourite is the magazine of the article on the page shown.
        val shown = articles[binding.viewPager.currentItem]
        magId = shown.magid
        articleTitle = shown.magname
        // A logged-out user is sent to login with request code 111, and the click is held in the
        // pending fields until the result handler replays it.
        if (!isUserLoggedIn()) {
            pendingMagId = magId
            pendingArticleTitle = articleTitle
            resultLauncher.launch(Intent(this, LoginNewActivity::class.java).putExtra("requestCode", ARG_DETAIL_ARTICLE))
        } else {
            // If the magazine is already a favourite, nothing happens. Otherwise the task receives
            // the stored uid and the device's `ANDROID_ID`, and reports back through
            // `onFavouriteAdded`.
            if(!db.isFavourite(magId)) {
                Log.v("Article", "mProgress")
                if(binding.progressBar != null)binding.progressBar.visibility = View.VISIBLE
                val userId = UserPrefs.getInstance(this).getStringPref("uid")
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val task = UpdateFavouriteTask("UpdateUserFavourite")
                task.start(this, magId, userId, articleTitle, androidId)
            }
        }
    }

    override fun openRegister() {
        resultLauncher.launch(Intent(this, LoginNewActivity::class.java).putExtra("fromActivity", "Register").putExtra("requestCode", 500))
    }

    companion object {
        /**
         * This is the request code tagged on the login screen opened from a favourite click.
         */
        private const val ARG_DETAIL_ARTICLE = 111
    }

    /**
     * Sends `action_delete` to the speech service only while `speechRunning` is set, and clears
     * the flag first. Any failure is reported to the error reporter and not rethrown.
     */
    fun stopSpeechService(){
        try {
            if (speechRunning) {
                speechRunning = false
                val stopIntent =
                    Intent(this, SpeechService::class.java).setAction("action_delete")
                // From Android O, the service is started as a foreground service because of the
                // platform's limits on starting background services.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(stopIntent)
                } else {
                    startService(stopIntent)
                }
            }
        }catch (ex:Exception){
            ErrorReporter.logException(ex)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as the content view before the toolbar and pages
        // are set up.
        binding = ArticleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.title = ""
        // The database is opened and the user is loaded before `GoldSubscription` is initialized,
        // because `init` takes `userDetails`.
        db = DatabaseHelper(this)
        if (!db.database.isOpen) db.open()
        userDetails = db.loadUserDetails()

        val progressDialog = ProgressDialog(this, R.style.Theme_PurchaseMessage)
        goldSubscriptionDialog = GoldSubscription(this, progressDialog, db, GoldPurchaseCallback(this))
        goldSubscriptionDialog.init(userDetails)

         // A shop launch builds one article whose url is made from the three ids. For example,
         // magazine "m", issue "i" and article "a" give "/articles/m/i/a/a.json".
         if (intent.action == "ACTION_SHOP") {
             magId = intent.getStringExtra("ARGS_MAG_ID")
             articleId = intent.getStringExtra("ARGS_ART_ID")
             issueId = intent.getStringExtra("ARGS_ISSUE_ID")
             val article = Articles().apply { url = "/articles/$magId/$issueId/$articleId/$articleId.json"; magid = magId }
             val articles = listOf(article)
             setupArticles(articles)
         } else {
             // When no list extra is present, no adapter is set and the pager stays empty.
             val articles = intent.getSerializableExtra("ARGS_ARTICLES") as ArrayList<Articles>?
             articles?.let { setupArticles(it) }
         }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail_article, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_follow_article -> TODO()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With a network connection, login is launched through the result launcher, so the user
     * details are reloaded when it returns. Offline, the purchase dialog is shown for the stored
     * uid.
     */
    fun onSubSyncCompleted(doSync:Boolean) {
        if(AppUtils.isNetworkAvailable(this)) {
            launchLogin()
        }else {
            goldSubscriptionDialog.showPurchaseDialog(UserPrefs.getInstance(this).getStringPref("uid"))
        }
   }

    /**
     * Hides the progress bar and confirms with the magazine title. It then sets
     * `home_favourite_refresh` so another screen can read that flag, refreshes favourites in the
     * background and redraws the pages.
     */
    override fun onFavouriteAdded(isFavourite: Boolean) {
        binding.progressBar.visibility = View.GONE
        showMessage(articleTitle +" "+ resources.getString(R.string.favorite_added))
        UserPrefs.getInstance(this).setBoolean("home_favourite_refresh", true)
        FavouriteRefreshTask(this).execute()
        binding.viewPager.adapter?.notifyDataSetChanged()
    }

    /**
     * Reloads the user before redrawing, so the pages see the current details. `adapter` is
     * assigned only in `setupArticles`.
     */
    override fun onArticleUpdated(result: String) {
        userDetails = db.loadUserDetails()
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // The database is closed only if it was created and is still open, before the base class
        // is torn down.
        if (::db.isInitialized && db.database.isOpen) db.database.close()
        super.onDestroy()
    }

}
