package com.talvarex.evrorex.compose.presentation.familymember

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.SpacerH5
import com.talvarex.evrorex.presentation.onboarding.familymember.data.model.FamilyMemberModel
import com.talvarex.evrorex.utils.getThemeColor

/**
 * Renders one row of a lazy list, taking the item scope and the row index. It reads members from
 * items and hands both visibility states and the selected member to every row unchanged.
 */
class FamilyMemberItemRenderer(
    private val items: List<FamilyMemberModel>,
    private val menuVisible: MutableState<Boolean>,
    private val dialogVisible: MutableState<Boolean>,
    private val selectedMember: MutableState<FamilyMemberModel?>
) {

    @Composable
    operator fun invoke(lazyItemModifier: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val familyMember = items[index]

        // Full-width column holding the member row, spacers and a divider
        Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start) {
            // Family Item
            FamilyItem(familyMember, menuVisible, dialogVisible, selectedMember)

            SpacerH5()

            // The divider is 1 unit thick and takes its colour from the theme, resolved through
            // the current Context.
            HorizontalDivider(
                thickness = 1.dp,
                color = Color(getThemeColor(LocalContext.current, R.color.divider))
            )

            // This matches the spacer above, so the divider sits the same distance from the row
            // above and the one below.
            SpacerH5()
        }
    }
}

/**
 * One family member: name over email, and a menu whose Remove entry records this member as the
 * selected one, closes the menu and shows the remove dialog.
 */
@Composable
fun FamilyItem(
    familyMember: FamilyMemberModel,
    menuVisible: MutableState<Boolean>,
    dialogVisible: MutableState<Boolean>,
    selectedMember: MutableState<FamilyMemberModel?>
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            HindText(text = familyMember.name ?: "")
            HindText(text = familyMember.emailId ?: "")
        }
        Box {
            val rowMenuVisible = remember { mutableStateOf(false) }
            IconButton(onClick = { rowMenuVisible.value = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = null)
            }
            DropdownMenu(expanded = rowMenuVisible.value, onDismissRequest = { rowMenuVisible.value = false }) {
                DropdownMenuItem(
                    text = { HindText(text = stringResource(R.string.remove)) },
                    onClick = {
                        selectedMember.value = familyMember
                        rowMenuVisible.value = false
                        dialogVisible.value = true
                    }
                )
            }
        }
    }
}
