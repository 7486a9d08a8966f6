/*
 * Renders the add-family-member button inside a lazy list item, and is itself the function the
 * lazy list calls with its scope, Composer and changed flags. invoke passes those three straight
 * to the stored composable lambda, which draws AddMemberContent. The button appears only while
 * list holds fewer than four entries. A click logs an engagement event, then either navigates to
 * the add-member route or raises the dialog flag, depending on the subscription value given at
 * construction.
 */
package com.talvarex.evrorex.compose.presentation.familymember

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.SpacerH30
import com.talvarex.evrorex.compose.components.filledButton
import com.talvarex.evrorex.utils.AppUtils
import androidx.navigation.NavController
import app.nav.Route
import app.nav.navigateWithArgs

/**
 * Content of the lazy list item that offers adding a family member.
 */
class AddMemberItemContent(
    private val list: SnapshotStateList<Any?>,
    private val context: Context,
    private val hasSubscription: Boolean,
    private val navController: NavController,
    private val dialogVisible: MutableState<Boolean>
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Kept as a field so that invoke can hand the lazy item's arguments straight to it; the
     * LazyItemScope receiver is not used beyond running AddMemberContent.
     */
    private val content: @Composable LazyItemScope.() -> Unit = { AddMemberContent() }

    @Composable
    private fun AddMemberContent() {
        // The cap counts every entry in list, whatever its type. With three entries the button is
        // shown; with four or more nothing is emitted and the item takes no space.
        if (list.size < 4) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                SpacerH30()
                filledButton(
                    text =
                        stringResource(
                            R.string.family_sharing_add_family_member
                        ),
                    modifier =
                        Modifier.fillMaxWidth(
                            0.8f
                        ).align(Alignment.CenterHorizontally),
                    textColor =
                        MaterialTheme.colorScheme.onPrimary,
                    iconResId =
                        R.drawable.ic_add_white
                ) {
                    // Add Member click

                    val params = HashMap<String, String>()
                    // These are fixed analytics properties. They are tracked before the limit and
                    // subscription checks, so a click is logged even when it neither navigates nor
                    // opens the dialog.
                    params["OS"] = "Android"
                    params["Landing Page"] = "SP - Add Family Member"
                    params["Engagement"] = "Add Member"
                    params["Page"] = "SP - Family Sharing"
                    AppUtils.trackEngagement(
                        context,
                        params
                    )
                    // Checked again at click time, because list is snapshot state that may have
                    // grown since this button was composed.
                    if (list.size < 4) {
                        if (hasSubscription) {
                            navController.navigateWithArgs(
                                Route
                                    .AddFamilyMember
                                    .route + "/false",
                                clearBackStack = false
                            )
                        } else {
                            // Without a subscription, the click only sets the shared flag; whoever
                            // observes dialogVisible decides what to show.
                            dialogVisible.value = true
                        }
                    }
                }
            }
        }
    }
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // A composable lambda is compiled to a ComposableLambda, which also takes the Composer and the changed
        // flags (a cast to a Kotlin function type checks the arity it reports first, 2, and fails)
        (content as androidx.compose.runtime.internal.ComposableLambda).invoke(scope, composer, changed)
    }
}
