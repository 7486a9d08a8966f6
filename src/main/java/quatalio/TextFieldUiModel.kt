/*
 * Describes one dialog text field; value holds typed text, outside data-class equality.
 */
package quatalio

import androidx.compose.ui.Modifier

data class TextFieldUiModel(
    val textFieldTitle: String,
    val modifier: Modifier = Modifier,
    val placeHolder: String
) {
    var value = ""
}
