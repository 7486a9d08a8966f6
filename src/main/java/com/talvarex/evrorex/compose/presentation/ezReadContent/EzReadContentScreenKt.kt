/*
 * Shows the articles of one issue, grouped by topic, and opens a tapped article in
 * ArticleActivity. On first composition, and again whenever `data` changes, the screen asks the
 * view model to load that issue. It then redraws from the view model's state flow. Until a
 * response arrives, `list` is null, so the header text and the topic list stay empty and only the
 * close icon shows. The close icon finishes the host activity. Tapping an article passes that
 * article's whole topic list, plus its index in that list, to the next screen.
 */
package com.talvarex.evrorex.compose.presentation.ezReadContent

import android.app.ActivityOptions
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talvarex.evrorex.ArticleActivity
import com.talvarex.evrorex.R
import androidx.activity.ComponentActivity
import com.talvarex.evrorex.compose.base.BaseScreen
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.TextHindRegular
import com.talvarex.evrorex.compose.components.TextHindSemiBold
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.compose.components.list.ListEzReadContent
import com.talvarex.evrorex.compose.data.model.EzReadContentDataModel
import com.talvarex.evrorex.models.Articles
import org.koin.androidx.compose.koinViewModel
import java.io.Serializable

@Composable
fun EzReadContentScreen(
    data: EzReadContentDataModel,
    activity: ComponentActivity,
    viewModel: EzReadContentViewModel = koinViewModel()
) {
    // Reading `state.value` inside composition makes the screen recompose when the load writes a
    // new state. Collection pauses while the lifecycle is below STARTED.
    val state = viewModel.state.collectAsStateWithLifecycle()
    BaseScreen(viewModel) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `weight(1f)` makes this column take all the width the close icon leaves, which
                // pushes the icon to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The header shows only the first article of the first topic. `takeIf` turns
                    // an empty topic list into null, so `get(0)` cannot throw. A null at any step
                    // gives null and hides the header.
                    val articles = state.value.list?.topic?.takeIf { it.isNotEmpty() }?.get(0)?.article
                    articles?.takeIf { it.isNotEmpty() }?.let {
                        // The first element may itself be null, so both texts fall back to an
                        // empty string.
                        TextHindSemiBold(it[0]?.magname ?: "", fontSize = 18.sp)
                        TextHindRegular(it[0]?.issuename ?: "", fontSize = 16.sp)
                    }
                }

                Image(
                    painter = painterResource(id = R.drawable.ic_new_close),
                    contentDescription = "Close",
                    modifier = Modifier.clickableWithoutRipple {
                        activity.finish()
                    },
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                )
            }
            // `position` is used as an index into `topics`. The article's own index is then looked
            // up inside that topic. For example, tapping the third article of a topic gives index
            // 2.
            state.value.list?.topic?.let { topics ->
                ListEzReadContent(topics) { article, position ->
                    openArticle(
                        activity,
                        topics[position]?.article as Serializable,
                        topics[position]?.article.indexOfItem(article),
                        article?.magname ?:"",
                        article?.issuename ?:"",
                        article?.issueid ?:""
                    )
                }

            }
            SpacerH10()
        }
    }
    // Keyed on `data`: if a different model is passed, the running effect is cancelled and a new
    // load starts.
    LaunchedEffect(data) {
        viewModel.loadArticles(data)
    }
}

/**
 * Intent extras use fixed string keys, so renaming a key here means renaming it wherever it is
 * read. The magazine name travels as "magazineName" and the issue name as "editionName".
 */
private fun openArticle(
     activity: ComponentActivity,
     data: Serializable,
     position: Int,
     articleTittle: String,
     issueboxname: String,
     issueid: String
) {
    val intent = Intent(activity, ArticleActivity::class.java)
    intent.putExtra("articlemodel", data)
    intent.putExtra("position", position)
    intent.putExtra("magazineName", articleTittle)
    intent.putExtra("editionName", issueboxname)
    intent.putExtra("from", "articles")
    intent.putExtra("editionId", issueid)
    intent.putExtra("isNewEzreadUi", true)
    activity.startActivity(
        intent,
        ActivityOptions.makeCustomAnimation(activity, R.anim.enter, R.anim.exit).toBundle()
    )
}

// Returns -1 when the list itself is null.
fun List<Articles?>?.indexOfItem(item: Any?): Int {
    // `indexOf` matches by `equals` and returns the first match. So the result is also -1 when the
    // item is not in the list, and with duplicates it is the first equal element's index.
    return this?.indexOf(item) ?: -1
}
