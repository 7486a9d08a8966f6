/*
 * Shows a modal card with a title, one text field per TextFieldUiModel and a submit button. Each
 * edit writes the typed text into that model's mutable value, so the caller's list objects are
 * changed as the user types. The submit button is enabled only when allFieldsFilled finds every
 * model's value non-blank. The close icon and submit button each send an engagement map through
 * AppUtils.trackEngagement before calling onDismiss or onSubmit. A back press or outside tap goes
 * straight to onDismiss without tracking.
 */
package quatalio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.AppTextField
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.PrimaryButton
import com.talvarex.evrorex.utils.AppUtils

@Composable
fun textFieldDialog(
    modifier: Modifier = Modifier,
    dialogTitle: String, textFieldList: ArrayList<TextFieldUiModel>,
    submitText: String = stringResource(R.string.submit),
    onDismiss: () -> Unit, onSubmit: (ArrayList<String>) -> Unit
) {
    // Starts false and is recomputed only on an edit, so submit stays disabled until the first
    // keystroke, even if the models already hold text or the list is empty.
    var isSubmitEnabled by remember { mutableStateOf(false) }
    val context = LocalContext.current

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(16.dp).then(modifier),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 20.dp)
        ) {
            Column(
                modifier = modifier.padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp),
                horizontalAlignment = Alignment.End
            ) {
                Icon(
                    painter = painterResource(R.drawable.close_btn),
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 12.dp)
                        .size(16.dp)
                        .clickable {
                            // The close icon reports fixed analytics labels before dismissing.
                            val map = HashMap<String, String>()
                            map["OS"] = "Android"
                            map["Landing Page"] = "SP - My Account"
                            map["Engagement"] = "My Account - Reset Password - Back"
                            map["Page"] = "SP - Reset Password"
                            AppUtils.trackEngagement(context, map)
                            onDismiss()
                        }
                )

                HindText(
                    text = dialogTitle,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )

                // Each field sets its model's value, checks all fields, then updates what it
                // shows.
                textFieldList.forEach { field ->
                    val textState = remember {
                        // Remembered by call position inside the loop and seeded empty, so the
                        // field ignores any value already in the model.
                        mutableStateOf("")
                    }
                    AppTextField(
                        Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        textState.value,
                        field.placeHolder,
                        true,
                        true
                    ) { text ->
                        field.value = text
                        // Runs after field.value is set so this keystroke counts, e.g. fields "a"
                        // and " " give a count of 1 of 2, which disables the button.
                        isSubmitEnabled = allFieldsFilled(textFieldList)
                        textState.value = text
                    }
                }

                PrimaryButton(
                    submitText,
                    Modifier
                        .fillMaxWidth(0.6f)
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    isEnable = isSubmitEnabled
                ) {
                    // The submit button reports fixed analytics labels before handing values back.
                    val map = HashMap<String, String>()
                    map["OS"] = "Android"
                    map["Landing Page"] = "SP - My Account"
                    map["Engagement"] = "My Account - Reset Password - Submit"
                    map["Page"] = "SP - Reset Password"
                    AppUtils.trackEngagement(context, map)

                    val values = ArrayList<String>()
                    // Values are read from the models in list order, so index i in the result
                    // matches textFieldList[i].
                    textFieldList.forEach { values.add(it.value) }
                    onSubmit(values)
                }
            }
        }
    }
}

// True when every field holds non-blank text.
fun allFieldsFilled(textFieldList: ArrayList<TextFieldUiModel>) =
    textFieldList.fold(0) { i, textFieldUiModel -> if (textFieldUiModel.value.isNotBlank()) i + 1 else i } == textFieldList.size
