/*
 * Shows one related topic in the story reader as a row with a Follow/Following button, and keeps
 * that choice in the local database and on the server. StoryElementRelatedView opens the database,
 * loads the follow flag into a remembered Boolean state, and works out the button colors, label
 * and font from that flag on each recomposition. A click either opens the login screen when the
 * email string is blank, or runs followOrUnfollow in the composition's scope and then flips the
 * flag. followOrUnfollow asks the database again, deletes or saves the row, logs an engagement
 * event and sends type "1" or "2" through callFollowingApi.
 */
package com.talvarex.evrorex.newstoryreader

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.database.MagazineDatabase
import app.story.StoryElementRelatedTopic
import com.talvarex.evrorex.R
import com.talvarex.evrorex.api.ApiClientFactory
import com.talvarex.evrorex.login.LoginNewActivity
import com.talvarex.evrorex.models.Following
import com.talvarex.evrorex.models.UserId
import com.talvarex.evrorex.utils.AppUtils
import com.talvarex.evrorex.utils.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import fonts.PrimaryFontLoader
import fonts.SecondaryFontLoader

/**
 * Holds no fields of its own; all per-row state lives in the composition through remember.
 */
class StoryElementRelatedTopics {
    @Composable
    fun Divider() {
        val dividerColor = Color(0xFFF2F2F2)

        // Because padding comes after background, the gray line still spans the full width; the
        // padding only insets the Box's (empty) content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(dividerColor)
                .padding(start = 15.dp, end = 15.dp)
        )
    }

    @Composable
    fun StoryElementRelatedView(context: Context, storyElementRelatedTopics: StoryElementRelatedTopic, isEmailExists: String) {
        // Starts the login activity for a result, which goes to onLoginResult; the follow flag is
        // not re-read when login returns.
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult(),
            onResult = ::onLoginResult
        )

        val shape = RoundedCornerShape(16.dp)
        // remember keeps one database object across recompositions, and the Unit-keyed effect
        // below opens it only on first composition.
        val db = remember { MagazineDatabase(context) }
        LaunchedEffect(Unit) { if (!db.database.isOpen) db.openDatabase() }
        val coroutineScope = rememberCoroutineScope()
        // Starts as false, so the button reads "Follow" until the database check below finishes.
        val isFollowing = remember { mutableStateOf(false) }

        // Fetch following state from DB
        LaunchedEffect(storyElementRelatedTopics.topic) {
            // Any exception from the lookup is treated as not following, so a failed read shows
            // "Follow" rather than crashing the row.
            val followingState = try {
                db.isFollowing(storyElementRelatedTopics.topic)
            } catch (e: Exception) {
                println("Error checking follow status: ${e.message}")
                false
            }
            setFollowing(isFollowing, followingState)
        }

        // All five visual values read the same flag, so one flip swaps them together: when
        // following, the background is articleColor, the border white, the text
        // card_background_color, the label "Following" and the font primary; otherwise the reverse
        // with the secondary font.
        val backgroundColor = if (getFollowing(isFollowing))
            colorResource(id = R.color.articleColor)
        else
            colorResource(id = R.color.card_background_color)

        val btnBorderColor = if (getFollowing(isFollowing))
            colorResource(id = R.color.white)
        else
            colorResource(id = R.color.articleColor)

        val textColor = if (getFollowing(isFollowing))
            colorResource(id = R.color.card_background_color)
        else
            colorResource(id = R.color.articleColor)

        val buttonText = if (getFollowing(isFollowing)) "Following" else "Follow"

        val typeface = if (getFollowing(isFollowing))
            PrimaryFontLoader.getInstance(context)
        else
            SecondaryFontLoader.getInstance(context)

        // This family is also used for the topic title, so the title's font changes with the
        // follow state too.
        val textFontFamily = FontFamily(typeface)

        val handleClick = {
            onFollowClick(isEmailExists, context, launcher, coroutineScope, db, storyElementRelatedTopics, isFollowing)
        }

        // UI Layout
        Column(modifier = Modifier.padding(5.dp)) {
            Divider()

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, end = 15.dp, top = 10.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // weight(1f) gives the title all width left over after the fixed 80dp button.
                Text(
                    text = storyElementRelatedTopics.topic,
                    style = TextStyle(
                        color = colorResource(id = R.color.articleColor),
                        fontSize = 14.sp,
                        fontFamily = textFontFamily
                    ),
                    modifier = Modifier.padding(top = 5.dp)
                        .weight(1f),
                )

                Surface(
                    modifier = Modifier
                        .width(80.dp)
                        .height(30.dp)
                        .border(1.dp, btnBorderColor, shape)
                        .clickable { handleClick() },
                    shape = shape,
                    color = backgroundColor
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = buttonText,
                            style = TextStyle(
                                color = textColor,
                                fontSize = 12.sp,
                                fontFamily = textFontFamily
                            )
                        )
                    }
                }
            }
        }
    }

    private fun onLoginResult(result: ActivityResult) {
        result.data
    }

    private fun onFollowClick(isEmailExists: String, context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, coroutineScope: CoroutineScope, db: MagazineDatabase, storyElementRelatedTopics: StoryElementRelatedTopic, isFollowing: MutableState<Boolean>) {
        // Blank covers both empty and whitespace-only strings, and either one sends the user to
        // login instead of following.
        if (isEmailExists.isBlank()) {
            launcher.launch(
                Intent(context, LoginNewActivity::class.java).apply {
                    putExtra("fromActivity", "Register")
                }
            )
        } else {
            // The flag flips only after followOrUnfollow returns, including its network call, so
            // the button updates once the request ends, whether it succeeded or failed; it toggles
            // the on-screen value, not the database result.
            coroutineScope.launch {
                followOrUnfollow(context, db, storyElementRelatedTopics.topic)
                setFollowing(isFollowing, !getFollowing(isFollowing))
            }
        }
    }

    private fun getFollowing(isFollowing: MutableState<Boolean>): Boolean {
        return isFollowing.value
    }

    private fun setFollowing(isFollowing: MutableState<Boolean>, value: Boolean) {
        isFollowing.value = value
    }

    /**
     * Packs the six request fields into a UserId body and returns the server's Following, or null
     * on any failure.
     */
    private suspend fun callFollowingApi(lang: String, uid: String, type: String, keyword: String, os: String, udid: String, context: Context): Following? {
        val apiService = ApiClientFactory().userMetaService()
        val userId = UserId().apply {
            this.lang = lang
            this.uid = uid
            this.type = type
            this.keyword = keyword
            this.os = os
            this.udid = udid
        }

        val authToken = UserPrefs.getInstance(context).getUserTokenFrom(context)
        return try {
            // The !! sits inside the try, so a missing token throws there and the method returns
            // null.
            val response = apiService.getFollowingKeyWord(authToken!!, userId)
            // A null response is turned into an exception so it takes the same catch path and
            // yields null.
            response ?: throw Exception("Response body is null")
        } catch (e: Exception) {
            println("@@@@" + e.message)
            null
        }
    }

    /**
     * coroutineScope suspends until the body finishes, and every step inside runs in order, so the
     * caller resumes only after the API call.
     */
    suspend fun followOrUnfollow(context: Context, db: MagazineDatabase, topic: String) {
        coroutineScope {
            // Decides from the stored row rather than the UI flag; if the two differ, the database
            // wins here.
            val log = db.isFollowing(topic)
            val type = if (log) {
                val properties = hashMapOf(
                    "OS" to "Android",
                    "Action" to "SRP - Related Topics - UnFollow",
                    "Page" to "Stories Reader Page"
                )
                AppUtils.trackEngagement(context, properties)
                // Deletion uses the topic with leading and trailing characters at or below space
                // removed, while saving and isFollowing use it as given.
                db.deleteFollowing(topic.trim { it <= ' ' })
                "2"
            } else {
                val properties = hashMapOf(
                    "OS" to "Android",
                    "Action" to "SRP - Related Topics - Follow",
                    "Page" to "Stories Reader Page"
                )
                AppUtils.trackEngagement(context, properties)
                // The timestamp is whole seconds, e.g. 5500 ms gives "5".
                db.saveNewsFollowing(
                    topic,
                    (System.currentTimeMillis() / 1000).toString(),
                    db.getUserDetails().uuID,
                    ""
                )
                "1"
            }

            // A null uuID is sent as an empty uid.
            val uid = db.userDetails.uuID ?: ""
            val lang = "en"
            val os = "android"
            // Sends the device's ANDROID_ID as udid.
            val udid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

            // The returned Following is not used; a failed call has no effect on the saved row or
            // the button.
            callFollowingApi(lang, uid, type, topic, os, udid, context)
        }
    }
}
