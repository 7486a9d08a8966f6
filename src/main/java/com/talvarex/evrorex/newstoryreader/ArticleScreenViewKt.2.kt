package com.talvarex.evrorex.newstoryreader

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talvarex.evrorex.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.TimeoutCancellationException

private var content = ""

/**
 * The cast to Number accepts any numeric state, such as Int or Double. A non-numeric value throws
 * ClassCastException.
 */
private fun unboxFloatState(state: State<*>): Float {
    return (state.value as Number).toFloat()
}


private fun decodeHtmlEntities(s: String): String {
    val entities = mapOf(
        "&quot;" to "\"", "&#34;" to "\"", "&#x22;" to "\"",
        "&amp;" to "&", "&#38;" to "&", "&#x26;" to "&",
        "&lt;" to "<", "&#60;" to "<", "&#x3C;" to "<", "&gt;" to ">", "&#62;" to ">", "&#x3E;" to ">",

        "&OElig;" to "Œ", "&#338;" to "Œ", "&#x152;" to "Œ", // Capital OE Ligature
        "&oelig;" to "œ", "&#339;" to "œ", "&#x153;" to "œ", // Small oe Ligature
        "&Scaron;" to "Š", "&#352;" to "Š", "&#x160;" to "Š", // Capital S with caron
        "&scaron;" to "š", "&#353;" to "š", "&#x161;" to "š", // Small s with caron
        "&Yuml;" to "Ÿ", "&#376;" to "Ÿ", "&#x178;" to "Ÿ", // Capital Y with diaeresis
        "&circ;" to "ˆ", "&#710;" to "ˆ", "&#x2C6;" to "ˆ", // Modifier Letter Circumflex Accent
        "&tilde;" to "˜", "&#732;" to "˜", "&#x2DC;" to "˜", // Small Tilde
        "&ensp;" to "\u2002", "&#8194;" to "\u2002", "&#x2002;" to "\u2002", // En Space
        "&emsp;" to "\u2003", "&#8195;" to "\u2003", "&#x2003;" to "\u2003", // Em Space
        "&thinsp;" to "\u2009", "&#8201;" to "\u2009", "&#x2009;" to "\u2009", // Thin Space
        "&zwnj;" to "\u200C", "&#8204;" to "\u200C", "&#x200C;" to "\u200C", // Zero Width Non-Joiner
        "&zwj;" to "\u200D", "&#8205;" to "\u200D", "&#x200D;" to "\u200D", // Zero Width Joiner
        "&lrm;" to "\u200E", "&#8206;" to "\u200E", "&#x200E;" to "\u200E", // Left-To-Right Mark
        "&rlm;" to "\u200F", "&#8207;" to "\u200F", "&#x200F;" to "\u200F", // Right-To-Left Mark
        "&ndash;" to "–", "&#8211;" to "–", "&#x2013;" to "–", // En Dash
        "&mdash;" to "—", "&#8212;" to "—", "&#x2014;" to "—", // Em Dash
        "&lsquo;" to "‘", "&#8216;" to "‘", "&#x2018;" to "‘",
        "&rsquo;" to "’", "&#39;" to "'", "&#8217;" to "’", "&#x2019;" to "’",
        "&sbquo;" to "‚", "&#6441;" to "°", "&#8218;" to "‚", "&#x201A;" to "‚",
        "&ldquo;" to "“", "&#8220;" to "“", "&#x201C;" to "“",
        "&rdquo;" to "”", "&#8221;" to "”", "&#x201D;" to "”",
        "&bdquo;" to "„", "&#8222;" to "„", "&#x201E;" to "„",
        "&dagger;" to "†", "&#8224;" to "†", "&#x2020;" to "†", // Dagger
        "&Dagger;" to "‡", "&#8225;" to "‡", "&#x2021;" to "‡", // Double Dagger
        "&permil;" to "‰", "&#8240;" to "‰", "&#x2030;" to "‰", // Per Mille Sign
        "&lsaquo;" to "‹", "&#8249;" to "‹", "&#x2039;" to "‹", // Single Left-Pointing Angle Quotation Mark
        "&rsaquo;" to "›", "&#8250;" to "›", "&#x203A;" to "›", // Single Right-Pointing Angle Quotation Mark
        "&euro;" to "€", "&#8364;" to "€", "&#x20AC;" to "€" // Euro Sign
    )

    var result = s
    // Replacements run one after another in the map's insertion order, as plain literal substring
    // swaps. Only the listed spellings are decoded; any other entity stays as written.
    entities.forEach { (entity, char) ->
        result = result.replace(entity, char)
    }
    return result
}

private fun DisposableEffectScope.registerNetworkReceiver(
    context: Context,
    isInternetConnectedLocal: MutableState<Boolean>,
    isInternetConnected: MutableState<Boolean>
): DisposableEffectResult {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing "isConnected" extra counts as connected, so only an
            // explicit false marks the network as down.
            val isConnected = intent?.getBooleanExtra("isConnected", true) ?: true
            isInternetConnectedLocal.value = isConnected
            isInternetConnected.value = isConnected
        }
    }
    // The receiver listens only to local broadcasts with the "networkReceiver" action sent inside
    // this app.
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(receiver, IntentFilter("networkReceiver"))

    return object : DisposableEffectResult {
        // Unregistering on dispose ties the receiver's lifetime to the effect, so no callback
        // writes to the states after the effect leaves composition.
        override fun dispose() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }
}



fun fetchUrlText(
    urlString: String,
    showProgress: (Boolean) -> Unit
): String? {
    try {
        showProgress(true)
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        val responseCode = connection.responseCode
        // Any status other than 200 yields null, and so does an empty body, so callers cannot tell
        // a failed request from an empty response.
        if (responseCode == HttpURLConnection.HTTP_OK) { // success
            val response = connection.inputStream.bufferedReader()
                .use { it.readText() }
            showProgress(false)
            return if (response.isNotEmpty()) {
                response
            } else {
                println("Error: Responsesss is null or empty")
                null
            }
        } else {
            println("Error: Failed to fetch datassss. Response Code: $responseCode")
            return null
        }
    } catch (e: TimeoutCancellationException) {
        val errorMessage = "Request timed out: ${e.message}"
        Log.e("Timeout Error", errorMessage)
        return null
    } catch (e: Exception) {
        println("Exceptionsssss")
        return null
    }
}

private fun unboxBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

@Composable
fun NoInternetView(
    message: String = "Please Check Your Internet Connection",
    bgColor: Color? = null
) {
    val isDarkTheme = isSystemInDarkTheme()
    // An explicit bgColor overrides only the background. The text color still follows the system
    // theme.
    val backgroundColor = bgColor ?: if (isDarkTheme) Color.Black else Color.White
    val textColor = if (isDarkTheme) Color.White else Color.Black

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Text(text = message, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

fun Context.findActivity(): Activity {
    var ctx = this
    // This walks the wrapper chain until it reaches an Activity. A chain that ends without one,
    // such as the application context, throws.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    throw IllegalStateException("Permissions should be called in the context of an Activity")
}

private fun unboxBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}


@Composable
fun getAdaptedColor(hex: String?, isDark: Boolean): Color {
    val color = hex?.let {
        val base = colorFromHex(it)
        // In dark theme the parsed color is inverted rather than used as is.
        val adapted = if (isDark) invertColor(base) else base
        adapted
    }
    // A null hex gives Color.Unspecified, so the consumer falls back to its own default color.
    return color ?: Color.Unspecified
}


private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}


@Composable
fun ScannableText() {
    val context = LocalContext.current
    // Launcher to handle startActivityForResult

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result: ActivityResult ->  handleActivityResult2(result) }
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val prefixText = "Already a subscriber? "
        val linkText = "Sign in"

        val annotatedString = buildAnnotatedString {
            append(prefixText)

            withStyle(
                style = SpanStyle(
                    color = colorResource(id = R.color.linkColorNew), // link color

                    fontFamily = FontFamily(Font(R.font.hindsemibold))
                )
            ) {
                // The "LOGIN" annotation covers only "Sign in", and pop() closes it before the
                // style scope ends. Clicks on the prefix text therefore fall outside that range.
                pushStringAnnotation(tag = "LOGIN", annotation = "login")
                append(linkText)
                pop()
            }
        }

        ClickableText(
            text = annotatedString,
            style = TextStyle(
                color = colorResource(id = R.color.background_text_color),
                fontSize = 16.sp,
                fontFamily = FontFamily(Font(R.font.hindregular))
            ),
            onClick = { offset ->
                launchLoginIfNeeded(annotatedString, context, launcher, offset)
            }
        )
    }
}
