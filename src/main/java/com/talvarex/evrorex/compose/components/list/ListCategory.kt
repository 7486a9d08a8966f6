/*
 * Shows a grid of category cards that the user can select and reports each change. ListCategory
 * keeps two saveable sets, one of the selected Category objects and one of their category_id
 * strings. It tells each card whether it is selected, and ItemCategory draws the card and passes
 * taps back up. A tap toggles the category in both sets and calls callback twice: first with the
 * added or removed category, then with both categories null. A LaunchedEffect fills both sets from
 * the ids in selectedList.
 */
package com.talvarex.evrorex.compose.components.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items

import com.talvarex.evrorex.R
import com.talvarex.evrorex.compose.components.DeviceConfiguration
import com.talvarex.evrorex.compose.components.HindText
import com.talvarex.evrorex.compose.components.TitleText
import com.talvarex.evrorex.compose.components.MAsyncImage
import com.talvarex.evrorex.compose.components.SpacerH10
import com.talvarex.evrorex.compose.components.clickableWithoutRipple
import com.talvarex.evrorex.models.Category
import theme.CouponColors


/**
 * Draws one card with an image, a dimming overlay, a check icon and a centred title. isSelected
 * only changes how the card looks; a tap anywhere in the column passes item to onClick.
 */
@Composable
private fun ItemCategory(
    item: Category,
    isSelected: Boolean,
    onClick: (it: Category) -> Unit,
) {

    Column(
        modifier = Modifier
           .fillMaxWidth()
           .fillMaxHeight()
           .clickableWithoutRipple { onClick(item) }
           .padding(top = 10.dp, bottom = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // When the card is selected it is drawn 5% larger and gets a 3dp border. graphicsLayer
        // scaling does not change the measured size, so neighbouring grid cells do not move.
        Box(
            modifier = Modifier
               .graphicsLayer(
                   scaleX = if (isSelected) 1.05f else 1.0f,
                   scaleY = if (isSelected) 1.05f else 1.0f
               )
               .then(
                   if (isSelected) Modifier.border(3.dp, CouponColors.selectedBorder, RoundedCornerShape(10.dp))
                   else Modifier
               )
        ){
            Card(
                modifier = Modifier
                   .fillMaxWidth()
                   .height(183.dp)
                   .border(1.dp, CouponColors.cardBorder, RoundedCornerShape(10.dp)),
                colors = CardDefaults.cardColors(containerColor = CouponColors.cardBackground),
                content = {

                    MAsyncImage(
                        modifier = Modifier
                           .scale(1.05f, 1.01f)
                           .fillMaxWidth()
                           .fillMaxHeight(),
                        model = item.catNewImg
                    )

                }
            )
            // Dims the card while it is selected
            Box(
                modifier = Modifier
                   .fillMaxWidth()
                   .height(183.dp)
                   .border(1.dp, CouponColors.cardBorder, RoundedCornerShape(10.dp))
                   .clip(RoundedCornerShape(10.dp))
                   .background(if (isSelected) Color.Black.copy(alpha = 0.5f) else Color.Transparent)
            )

            // This icon comes after the overlay inside the Box, so it is drawn on top of it and is
            // not dimmed.
            Image(
                painter = painterResource(
                    id = if (isSelected) R.drawable.ic_check_1 else R.drawable.ic_uncheck
                ),
                contentDescription = "Check Image",
                modifier = Modifier
                   .align(Alignment.TopEnd)
                   .padding(5.dp)
                   .size(22.dp)
            )
        }


        SpacerH10()

        // A selected title uses the bold font at 18.5sp instead of the regular font at 18.8sp.
        TitleText(
            text = item.name,
            modifier = Modifier
               .fillMaxWidth(),
            fontSize = if(isSelected) 18.5.sp else 18.8.sp,
            fontFamily = if (isSelected) FontFamily(Font(R.font.hindbold)) else FontFamily(Font(R.font.hindregular)),
            lineHeight = 19.sp,
            textAlign = TextAlign.Center,
        )

        SpacerH10()
    }
}


@Composable
fun ListCategory(
    list: List<Category>,
    selectedList: List<String>?,
    callback: (Set<String>, Category?, Category?) -> Unit
) {

    // Because these are sets, a category or id is stored at most once, and adding it again changes
    // nothing.
    var selectList by rememberSaveable{ mutableStateOf(emptySet<Category>()) }
    // Holds the ids of the categories in selectList. Every change updates both sets together, and
    // this set is the one passed to callback.
    var selectedCategoryId by rememberSaveable{ mutableStateOf(emptySet<String>()) }

    // Phones always get two columns. Tablets get as many columns of at least 150dp as will fit.
    LazyVerticalGrid(
        columns = if(!DeviceConfiguration.isTablet()) GridCells.Fixed(2) else GridCells.Adaptive(150.dp),
        modifier = Modifier
           .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp)
    ){
        // Items get no key, so each cell is tracked by its position in list.
        items(list){ category ->
            ItemCategory(category, selectList.contains(category)){ item ->
                if(selectList.contains(item)){
                    // Removes the category from both sets, then reports the new id set with the
                    // removed category in the third argument.
                    selectList = selectList - item
                    selectedCategoryId = selectedCategoryId - item.category_id
                    callback(selectedCategoryId,null,item)
                }else{
                    // Adds the category to both sets, then reports the new id set with the added
                    // category in the second argument.
                    selectList = selectList + item
                    selectedCategoryId = selectedCategoryId + item.category_id
                    callback(selectedCategoryId,item,null)
                }
                // This runs after either branch, so each tap reaches callback twice, and the
                // second call carries no category.
                callback(selectedCategoryId,null,null)
            }
        }
    }

    // This runs on first composition and again whenever selectedList changes. It only adds to the
    // sets: ids missing from a later selectedList stay selected. A null or empty list does
    // nothing, and callback is not called here.
    LaunchedEffect(Unit,selectedList){
        selectedList?.takeIf { it.isNotEmpty() }?.let { ids ->
            for(category in ids){
                // Every category with a matching id is selected. For example, if two categories
                // both have the id "a", both cards show as selected, while selectedCategoryId
                // still holds "a" only once.
                list.filter { it.category_id == category }.forEach {
                    selectList += it
                    selectedCategoryId += it.category_id
                }
            }
        }
    }
}
