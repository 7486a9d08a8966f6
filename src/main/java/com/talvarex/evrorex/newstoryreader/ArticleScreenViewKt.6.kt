package com.talvarex.evrorex.newstoryreader

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.d_2
import com.talvarex.evrorex.models.GetArticle

var currentArticle: GetArticle? = null
var cachedDimen = 0f

var fontScale = 0.dp

/**
 * Recursive renderer. Each component is dispatched on its credit string, and its children are
 * rendered by calling this function again. Unknown credits draw nothing themselves, but their
 * children are still rendered.
 */
@Composable
fun DynamicLayoutViewPhone(
    layout: List<StoryModelClassNew.Component>?,
    componentTextStyles: Map<String, StoryModelClassNew.CustomComponentStyle>,
    componentStyles: Map<String, StoryModelClassNew.ComponentStyle>,
    componentLayouts: Map<String, StoryModelClassNew.ComponentLayout>,
    navController: d_2,
    layouts: StoryModelClassNew.Layout,
    scrollState: LazyListState,
    scale:Float,
    tabletSpanProgress:Int,
    sectionComponent:MutableState<StoryModelClassNew.Component?>,
    aspectRatioImage:Double
) {

    layout?.forEach { component ->

        Log.d("@@@", "component value ${component.credit}")

        val animationStyle = component.animation?.let { getTextStyle(componentTextStyles, it) }

        // A caption is either a key into componentLayouts or an inline layout. Any other value
        // leaves the layout null.
        val componentLayout: StoryModelClassNew.ComponentLayout? = when (val caption = component.caption) {
            is StoryModelClassNew.Component.Layouts.LayoutKey -> getValue(componentLayouts, caption.key)
            is StoryModelClassNew.Component.Layouts.CustomLayout -> customLayout(caption)
            else -> null
        }

        val margin = if(isTablet()) {
            layouts.margin?.let { it.dp / 2 } ?: 0.dp
        } else {
            layouts.margin?.let { it.dp / 4 } ?: 0.dp
        }


        // A null layout counts as not ignoring the margin, so the component gets a 25 dp inset on
        // both sides.
        val parentModifier = if (componentLayout?.ignoreDocumentMargin == true) {
            Modifier.padding(start = 0.0.dp, top = 0.0.dp, end = 0.0.dp, bottom = 0.0.dp)
        } else {
            Modifier.padding(start = 25.dp, top = 0.0.dp, end = 25.dp, bottom = 0.0.dp)
        }

        when(component.credit){

            "container" ->{

                // The anchor is either an inline style object or a name looked up in
                // componentStyles. A name with no entry resolves to null, and the container then
                // gets no background.
                val styleObject: Any? = if (component.anchor is StoryModelClassNew.Component.ComponentStyle.StyleObject) {
                    component.anchor
                } else if (component.anchor is StoryModelClassNew.Component.ComponentStyle.StyleString) {
                    componentStyles[component.anchor.style]
                } else {
                    null
                }
                val containerModifier = parentModifier.fillMaxWidth().padding(bottom = 15.dp)
                val backgroundModifier = when(styleObject){
                    is StoryModelClassNew.ComponentStyle -> {
                        // A named style without a background colour falls back to black.
                        val color = styleObject.backGroundColor ?: "#000000"
                        Modifier.background(hexToColor(color))
                    }
                    is StoryModelClassNew.Component.ComponentStyle.StyleObject -> {
                        // An inline style object always gets a transparent-to-black vertical
                        // gradient, whatever the object contains.
                        Modifier.background(
                            brush = Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 1f))
                            )
                        )
                    }
                    else -> {
                        Modifier
                    }
                }
                Column( modifier = containerModifier.then(backgroundModifier)) {
                    println("Hit")
                    // Each child is passed as a one-element list, so each one gets its own full
                    // dispatch pass.
                    component.layout?.forEach { subcomponent ->
                        DynamicLayoutViewPhone(
                            layout= listOf(subcomponent), componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                            componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                            scrollState=scrollState,
                            tabletSpanProgress = tabletSpanProgress,
                            scale = scale, sectionComponent = sectionComponent, aspectRatioImage = aspectRatioImage
                        )
                    }
                }

            }



            "body","title"
            ,"description","caption","heading","ArticleTitle",
            "author","heading1","sidebar-title","heading2","Quote","intro","Byline","Photographer","pullquote","byline","illustrator"
                ->{
                Box(modifier = parentModifier) {
                    Row {
                        getNoteDocParagraph(component,animationStyle,componentLayout,isTablet(),aspectRatioImage.toFloat())
                    }
                }
            }


            "gallery" ->{
                Column(modifier = parentModifier) {
                    GalleryImageLayout(navController =navController,component.backgroundStyle,componentLayout)
                }
            }

            "figure" ->{
                Column(modifier =parentModifier) {
                    // A figure needs a resolved layout. When the caption yields none, the !!
                    // throws.
                    FigureImageLayout(navController =navController,component.children,componentLayout!!)
                }
            }

            "header" ->{
                Box(modifier =parentModifier.fillMaxWidth(), contentAlignment = Alignment.TopStart){
                    // A header's anchor must be an inline style object; any other anchor fails
                    // this cast.
                    imageLayoutView(
                        component.anchor as StoryModelClassNew.Component.ComponentStyle.StyleObject,
                        componentLayout,
                        scale,
                        component = component
                    )

                    // The section anchor is resolved the same way as a container anchor: either
                    // inline, or by name through componentStyles.
                    val sectionStyle: Any? = if (sectionComponent.value?.anchor is StoryModelClassNew.Component.ComponentStyle.StyleObject) {
                        sectionComponent.value?.anchor
                    } else if (sectionComponent.value?.anchor is StoryModelClassNew.Component.ComponentStyle.StyleString) {
                        componentStyles[(sectionComponent.value?.anchor as StoryModelClassNew.Component.ComponentStyle.StyleString).style]
                    } else {
                        null
                    }

                    val grandParentComponent = findHeaderComponent(0, 0, component)

                    // The fade is drawn only when this header's credit matches the component
                    // returned by findHeaderComponent. Otherwise the header shows its image
                    // without an overlay.
                    if(component.credit == (grandParentComponent.credit ?: "")) {
                        var gradientModifier: Modifier = Modifier
                        // The fade height is derived from the shared cachedDimen. For example, a
                        // cachedDimen of 800 gives 800 / 4 - 50 = 150 dp. The vertical padding
                        // comes from the shared fontScale.
                        val fadeModifier = Modifier.fillMaxSize()
                            .height((cachedDimen / 4 - 50).dp)
                            .padding(horizontal = 0.dp, vertical = fontScale)
                        // Fade overlay built from the section's fill colour stops
                        if (sectionStyle !is String && sectionStyle is StoryModelClassNew.ComponentStyle) {
                            // The gradient starts transparent at the top, followed by the
                            // section's fill stops at full opacity, so the header image fades into
                            // the section colour.
                            val colors = arrayListOf(Color.Transparent)
                            val stops = sectionStyle.fill?.colorStops?.map { fillItem -> hexToColor(fillItem.color).copy(alpha = 1f) }
                            colors.addAll(stops?.toCollection(ArrayList()) ?: emptyList())
                            gradientModifier = Modifier.background(brush = Brush.verticalGradient(colors.toList()))
                        }
                        Box(modifier = parentModifier.then(fadeModifier.then(gradientModifier)))
                    }
                }
            }

            "section" ->{
                // This is written during composition, so any header rendered after it reads this
                // section's anchor. The value stays set for components that come after the section
                // too.
                sectionComponent.value = component

                // Children of a section share one Box, so they stack on top of each other from the
                // top-start corner rather than flowing downward.
                Box( modifier = parentModifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    (component.layout ?: emptyList()).forEach { subcomponent ->

                        DynamicLayoutViewPhone(
                            layout= listOf(subcomponent), componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                            componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                            scrollState=scrollState,
                            tabletSpanProgress = tabletSpanProgress,
                            scale = scale, sectionComponent = sectionComponent,
                            aspectRatioImage = aspectRatioImage)
                    }
                }
            }

            "headerCutout" ->{
                Column(modifier = parentModifier){
                    when(val anchor = component.anchor){
                        is StoryModelClassNew.Component.ComponentStyle.StyleObject -> {
                            headerCutoutLayout(navController, anchor, componentLayout,scrollState,scale)
                        }
                        is  StoryModelClassNew.Component.ComponentStyle.StyleString -> {
                            // A named style here renders nothing; only inline anchors produce a
                            // header cutout.
                            anchor.style
                        }
                        else -> {}
                    }
                }
            }

            "mosaic" ->{
                Column(modifier = parentModifier){
                    mosicImageLayout(navController,component.backgroundStyle,componentLayout)
                }
            }

            "divider" ->{
                Column(modifier = parentModifier){
                    DivderView(component.altText,componentLayout)
                }
            }

           "dropImage" ->{
                Column(modifier = parentModifier){
                    // A drop image is drawn only for an inline anchor. Named or missing anchors
                    // leave the column empty.
                    when (val anchor = component.anchor) {
                        is StoryModelClassNew.Component.ComponentStyle.StyleObject -> {
                            DropImageView(anchor,componentLayout,animationStyle,component,aspectRatioImage)
                        }
                        is StoryModelClassNew.Component.ComponentStyle.StyleString -> {

                        }
                        null -> {}
                    }
                }
            }

            else -> {}

        }


        // Section and container have already rendered their children inside their own Box or
        // Column. Recursing here as well would draw those children twice.
        if(component.credit != "section" &&  component.credit != "container"){
            val subComponents = component.layout
            if(subComponents != null){
                Column(modifier = parentModifier){
                    DynamicLayoutViewPhone(
                        layout=subComponents, componentTextStyles=componentTextStyles, componentStyles=componentStyles,
                        componentLayouts=componentLayouts, navController=navController, layouts=layouts,
                        scrollState=scrollState,
                        tabletSpanProgress = tabletSpanProgress,
                        scale = scale, sectionComponent = sectionComponent,
                        aspectRatioImage = aspectRatioImage
                    )
                }
            }
        }
    }
}
