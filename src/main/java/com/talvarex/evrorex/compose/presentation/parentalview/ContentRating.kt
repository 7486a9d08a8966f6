package com.talvarex.evrorex.compose.presentation.parentalview

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.database.MagazineDatabase
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.AppTextField
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindBold
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.models.UserDetails
import com.talvarex.evrorex.utils.UserPrefs

/** The three content-rating categories: index 0 Kids & Family, 1 Teens, 2 Mature Content. */
object ContentRatingHelper {
    /** The rating (an age) last confirmed with the parental PIN. */
    var rating: Int = 8
        private set

    fun setRating(rating: Int) {
        this.rating = rating
    }

    fun getContentRatingTitle(index: Int): String = when (index) {
        0 -> "Kids & Family"
        1 -> "Teens"
        else -> "Mature Content"
    }
}

/** The category index of an age, as categoryIndexForAge gives it. */
fun getRatingIndex(age: Int): Int = categoryIndexForAge(age)

/** The shown title of a category index; -1 (nothing chosen yet) asks for a choice. */
fun getRatingTitle(context: Context, index: Int): String = when (index) {
    0 -> context.getString(R.string.kids_family)
    1 -> context.getString(R.string.teen)
    2 -> context.getString(R.string.plus)
    else -> context.getString(R.string.select_content_rating)
}

/** The age each category stands for when it is chosen in the list: its highest age. */
private val categoryAges = listOf("4", "6", "8")

/**
 * The categories as radio rows. Only categories up to the user's effective ageRating are offered;
 * a tap hands back the category's age and index.
 */
@Composable
fun ContentRatingList(
    ratingIndex: Int,
    ageRating: String,
    userDetails: UserDetails?,
    onSelected: (String, Int) -> Unit,
) {
    val context = LocalContext.current
    val maxIndex = categoryIndexForAge(ageRating.toIntOrNull() ?: 8)
    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
        for (index in 0..maxIndex) {
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onSelected(categoryAges[index], index) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = index == ratingIndex, onClick = { onSelected(categoryAges[index], index) })
                HindText(text = getRatingTitle(context, index), fontSize = 16.sp)
            }
        }
    }
}

/**
 * The parental-control password as a dialog, the way ParentalControlPasswordActivity asks for it:
 * with createPass it creates (or changes) the password stored under "your_password", else it
 * verifies the entered one against it. On success ageRating is applied as the age filter and the
 * dialog closes through onDismiss.
 */
@Composable
fun ParentalControlPasswordDialog(ageRating: Int, createPass: Boolean, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val savedPassword = remember { UserPrefs.getInstance(context).getStringPref("your_password") }
    var currentPassword by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    fun toast(id: Int) = Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show()

    fun succeed() {
        val db = MagazineDatabase(context)
        db.openDatabase()
        saveAgeFilter(context, db, ageRating)
        onDismiss()
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                .padding(16.dp),
        ) {
            TextHindBold(text = stringResource(R.string.parental_control), fontSize = 20.sp)
            SpacerH10()
            if (createPass && savedPassword.trim().isNotEmpty()) {
                AppTextField(value = currentPassword, placeHolder = stringResource(R.string.current_password), isPassword = true, hasBorder = true) { currentPassword = it }
                SpacerH10()
            }
            AppTextField(
                value = password,
                placeHolder = stringResource(if (createPass) R.string.password else R.string.enter_password),
                isPassword = true,
                hasBorder = true,
            ) { password = it }
            SpacerH10()
            if (createPass) {
                AppTextField(value = confirmPassword, placeHolder = stringResource(R.string.confirm_password), isPassword = true, hasBorder = true) { confirmPassword = it }
                SpacerH10()
            }
            filledButton(text = stringResource(if (createPass) R.string.save else R.string.submit)) {
                if (!createPass) {
                    when {
                        password.trim().isEmpty() -> toast(R.string.please_fill_all_the_feilds)
                        savedPassword != password.trim() -> toast(R.string.password_not_match)
                        else -> succeed()
                    }
                } else when {
                    password.trim().isEmpty() || confirmPassword.trim().isEmpty() -> toast(R.string.please_fill_all_the_feilds)
                    password.trim() != confirmPassword.trim() -> toast(R.string.password_not_match)
                    confirmPassword.trim().length <= 2 -> toast(R.string.password_3characters)
                    confirmPassword.trim().length > 15 -> toast(R.string.password_15characters)
                    savedPassword.trim().isNotEmpty() && savedPassword.trim() != currentPassword.trim() -> toast(R.string.do_not_match_old_pass)
                    else -> {
                        UserPrefs.getInstance(context).putStringValue("your_password", confirmPassword.trim())
                        toast(if (savedPassword.trim().isNotEmpty()) R.string.password_changed_successfully else R.string.parental_control_password)
                        succeed()
                    }
                }
            }
        }
    }
}

/** The category title of an age, sent back to the caller as the chosen rating. */
fun getAgeRatingLabel(age: Int): String = ContentRatingHelper.getContentRatingTitle(categoryIndexForAge(age))
