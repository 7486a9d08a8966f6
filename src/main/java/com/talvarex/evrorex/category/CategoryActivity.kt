/*
 * Shows a screen with two category grids, "top" and "more", each under a header, and opens a
 * detail screen when a category is tapped. onCreate builds the view model and the database helper,
 * then sets Compose content that observes the view model's category LiveData; on first composition
 * it runs updateFromDb and then loadCategories with that helper. onResume reloads the categories
 * only when a list is already present. A tap caches the category through the view model before the
 * detail activity starts. The launcher's result callback is empty, so whatever the detail screen
 * returns is dropped.
 */
package com.talvarex.evrorex.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.talvarex.evrorex.MagazineCategoryDetailActivity
import com.talvarex.evrorex.R
import com.talvarex.evrorex.models.Category
import com.talvarex.evrorex.utils.AppUtils
import com.google.accompanist.appcompattheme.AppCompatTheme
import app.database.MagazineDatabase
import fonts.HeaderTypeface
import fonts.TitleTypeface
import kotlinx.coroutines.launch
import java.util.HashMap

class CategoryActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; onResume and openCategory read it and so depend on
     * onCreate having run.
     */
    private lateinit var viewModel: CategoryViewModel
    /**
     * Nullable, but every use dereferences it with !!, so it must be set in onCreate before
     * composition or onResume touch it.
     */
    private var dbHelper: MagazineDatabase? = null

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so the view model survives configuration changes while dbHelper
        // is recreated on each onCreate.
        viewModel = ViewModelProvider(this)[CategoryViewModel::class.java]
        dbHelper = MagazineDatabase(this)
        // Opens the database only when it is not already open, so a second openDatabase call is
        // avoided.
        if (!dbHelper!!.database.isOpen) {
            dbHelper!!.openDatabase()
        }

        // Pad the content by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view, insets -> applyWindowInsets(view, insets) }

        setContent {
            // Stays null until the LiveData emits; the grids fall back to empty lists through
            // orEmpty, so the screen renders empty grids until data arrives.
            val categoriesData by viewModel.getCategories().observeAsState()
            val listState = rememberLazyListState()
            var cornerRadius by remember { mutableStateOf(1) }
            var isReady by remember { mutableStateOf(false) }
            var scrollPosition by remember { mutableStateOf(0) }
            var scrollPositionVer by remember { mutableStateOf(0) }
            // The constant key runs this block once, when the content first enters composition;
            // updateFromDb finishes before loadCategories starts because both run in sequence in
            // one coroutine.
            LaunchedEffect(true) {
                listState.scrollToItem(0)
                viewModel.updateFromDb(dbHelper!!)
                viewModel.loadCategories(this@CategoryActivity, dbHelper!!)
            }
            AppCompatTheme {
                val backgroundColor = if (isSystemInDarkTheme()) {
                    MaterialTheme.colors.surface
                } else {
                    Color.White
                }

                val contentColor = if (isSystemInDarkTheme()) {
                    Color.White
                } else {
                    Color.DarkGray
                }

                Surface {
                    Scaffold(
                        topBar = { GetTopBar(Modifier, backgroundColor) }
                    ) { innerPadding ->
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.padding(innerPadding)
                        ) {
                            // Items in order: top header, top grid, two 16dp spacers (32dp of
                            // gap), more header, more grid, trailing spacer.
                            item {
                                GetHeader(
                                    headerContent = getString(R.string.top_categories),
                                    imgVal = painterResource(R.drawable.top_categories)
                                )
                            }
                            // Both grids take openCategory by reference, so a tap in either grid
                            // goes through the same caching and launch path.
                            item { CategoriesGrid(context = this@CategoryActivity, categories = categoriesData?.topCategories.orEmpty(), columns = 3, spacing = 100, onClickCategory = ::openCategory) }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                            item {
                                GetHeader(
                                    headerContent = getString(R.string.more_categories),
                                    imgVal = painterResource(R.drawable.more_categories)
                                )
                            }
                            item { CategoriesGrid(context = this@CategoryActivity, categories = categoriesData?.categories.orEmpty(), columns = 3, spacing = 100, onClickCategory = ::openCategory) }
                            item {
                                Spacer(modifier = Modifier.height(16.dp))
                            }
                        }
                    }
                }
            }
        }
        // Sends a page-view event with the OS and Page keys once per onCreate, so it runs again
        // after a configuration change.
        val param = HashMap<String, String>()
        param["OS"] = "Android"
        param["Page"] = "Category Page"
        AppUtils.trackPageView(this, param)
    }

    override fun onResume() {
        super.onResume()
        // Reload when at least ten categories are already loaded
        val currentCategories = viewModel.getCategories().value?.categories
        // A null or empty list skips the reload. With 9 categories nothing happens; with 10 or
        // more, loadCategories runs again.
        if (!currentCategories.isNullOrEmpty() &&
            (viewModel.getCategories().value?.categories ?: emptyList()).size >= 10
        ) {
            // Runs in lifecycleScope, so the reload is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch {
                viewModel.loadCategories(this@CategoryActivity, dbHelper!!)
            }
        }
    }

    /** Keeps the tapped category among the top ones and opens its magazines, as the category lists elsewhere do. */
    private fun openCategory(category: Category) {
        viewModel.cacheCategory(category, this)
        // The detail screen receives the name, the id and a position that is always 0.
        pickerLauncher.launch(Intent(this, MagazineCategoryDetailActivity::class.java)
            .putExtra("categoryname", category.name).putExtra("categoryid", category.category_id).putExtra("position", 0))
    }

    /**
     * Draws the app bar: a 24dp circular back icon that calls onBackPressed, then a fixed
     * "Categories" title whose colour follows the dark theme.
     */
    @Composable
    private fun GetTopBar(modifier: Modifier, backgroundColor: Color) {
        TopAppBar(
            modifier = modifier,
            backgroundColor = backgroundColor,
        ) {
            Spacer(modifier = Modifier.width(10.dp))
            Image(
                painter = painterResource(R.drawable.new_back),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .clickable { onBackPressed() }
            )
            Spacer(modifier = Modifier.width(10.dp))
            val font = TitleTypeface.getInstance(this@CategoryActivity)
            Text(
                "Categories",
                modifier = Modifier.align(Alignment.CenterVertically),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontFamily = FontFamily(font),
                    fontSize = 16.sp,
                    color = if (isSystemInDarkTheme()) Color.White else Color.Black
                )
            )
        }
    }

    /**
     * Applies the system bar insets as padding on the content view and returns the insets
     * unchanged, so child views still receive them.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            statusBarInsets.left,
            statusBarInsets.top,
            statusBarInsets.right,
            statusBarInsets.bottom
        )
        return insets
    }

    /**
     * Draws one section header: an 18dp icon tinted with the same gray as the text, a lighter gray
     * in dark theme and a darker one otherwise. The modifier parameter is applied to the Spacer
     * and the Text only, not to the Row or the Image.
     */
    @Composable
    private fun GetHeader(
        modifier: Modifier = Modifier,
        headerContent: String,
        imgVal: Painter
    ) {

        val color = if (isSystemInDarkTheme()) {
            Color(android.graphics.Color.parseColor("#BBBBBB"))
        } else {
            Color(android.graphics.Color.parseColor("#808080"))
        }
        val font = HeaderTypeface.getInstance(this)
        val fontVal = TextStyle(
            color = color,
            fontSize = 13.sp,
            fontFamily = FontFamily(font)
        )
        Row {
            Image(
                painter = imgVal,
                contentDescription = "",
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(color)
            )
            Spacer(modifier = modifier.width(10.dp))
            Text(
                headerContent,
                modifier = modifier.align(Alignment.CenterVertically),
                textAlign = TextAlign.Center,
                style = fontVal,
            )
        }
    }

    /**
     * Builds the intent that starts this screen. It sets a custom action string and adds no
     * extras.
     */
    companion object Launcher {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, CategoryActivity::class.java)
            intent.setAction("ACTION_CATEGORY_PICKER")
            return intent
        }
    }
}
