/*
 * Wraps Material3 Text in preset text composables. Each one fixes a font family from bundled font
 * resources, a default size and the theme's onSurface colour, and passes its remaining arguments
 * straight to Text. The variants that take a nullable String draw null as an empty string. The two
 * TextHindRegular overloads take an optional lambda that runs instead of drawing text.
 * MultiClickableText builds an annotated string with underlined, clickable ranges and hands it to
 * TextHindAnnotated. The functions share no state, and each call stands alone.
 */
package com.talvarex.evrorex.compose.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.talvarex.evrorex.R

/**
 * Draws text in the bold font. With the defaults (Clip overflow and unlimited lines), long text
 * wraps rather than ending in an ellipsis. textDecoration can be null, and its default is None.
 */
@Composable
fun TextHindBold(
    text: String?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindbold)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
    textDecoration: TextDecoration? = TextDecoration.None,
) {
    // A null text becomes an empty string, so Text is still called.
    Text(
        text = text ?: "",
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        textDecoration = textDecoration,
        textAlign = textAlign
        ,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,

        )
}

/**
 * Takes an AnnotatedString so that span styles and link annotations already in it survive; the
 * default font is the regular one. A null textAlign passes straight through to Text, which uses
 * its own default.
 */
@Composable
fun TextHindAnnotated(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindregular)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign? = null
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        textAlign = textAlign
        ,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
    )
}
/**
 * Uses the semibold font and, unlike TextHindBold, has no textDecoration parameter.
 */
@Composable
fun TextHindSemiBold(
    text: String?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindsemibold)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,

    ) {
    // Null text is drawn as an empty string, the same as in TextHindBold.
    Text(
        text = text ?: "",
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        )
}



/**
 * The builder's invoke returns Unit, which is never null, so the run block draws only when
 * textBuilder is null. If a builder is passed, text and every styling argument are ignored.
 */
@Composable
fun TextHindRegular(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindregular)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
    textBuilder: (() -> Unit)? = null,

) {
    // A supplied builder replaces the default text entirely
    textBuilder?.invoke() ?: run{

        // letterSpacing is fixed at 0.sp here, while most other variants leave it Unspecified so
        // that the inherited text style decides.
        Text(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontFamily = fontFamily,
            letterSpacing = 0.sp,
            textAlign = textAlign
            ,
            lineHeight = lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            )
    }
}

/**
 * AnnotatedString overload of the function above, with the same builder rule: a non-null
 * textBuilder means this Text is never drawn.
 */
@Composable
fun TextHindRegular(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindregular)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
    textBuilder: (() -> Unit)? = null,

) {
    // A supplied builder replaces the default text entirely
    textBuilder?.invoke() ?: run{

        // Same fixed 0.sp letter spacing as the String overload.
        Text(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontFamily = fontFamily,
            letterSpacing = 0.sp,
            textAlign = textAlign
            ,
            lineHeight = lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            )
    }
}
/**
 * Uses the medium font and also passes fontWeight to Text. Passing null leaves the weight to the
 * inherited text style instead of forcing Medium.
 */
@Composable
fun TextHindMedium(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindmedium)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,
    fontWeight: FontWeight? = FontWeight.Medium,
) {
    // fontWeight is passed only in this variant; the others rely on the weight of the font file
    // alone.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontWeight = fontWeight,
        letterSpacing = TextUnit.Unspecified,
        textAlign = textAlign ,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,

        )
}


/**
 * Uses the light font. Null text is drawn as an empty string, as in the bold and semibold
 * variants.
 */
@Composable
fun TextHindLight(
    text: String?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindlight)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color = MaterialTheme.colorScheme.onSurface,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign = TextAlign.Unspecified,

    ) {
    Text(
        text = text ?: "",
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
         textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,

        )
}



/**
 * Title text with a larger 27.sp default. Overflow and scrolling are derived from maxLines instead
 * of being parameters.
 */
@Composable
fun TitleTxt(
    txt: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 27.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindbold)),
    lineHeight: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Single-line titles get an ellipsis and scroll as a marquee
    val textOverflow = if (maxLines == 1) {
        // For example, maxLines = 1 gives Ellipsis plus a marquee modifier, while maxLines = 2 or
        // the default Int.MAX_VALUE gives Clip and the caller's modifier unchanged.
        TextOverflow.Ellipsis
    } else {
        TextOverflow.Clip
    }
    val textModifier = if (maxLines == 1) {
        // basicMarquee is chained after the caller's modifier, so it scrolls the single line
        // horizontally when the line is wider than the space it has.
        modifier.basicMarquee()
    } else {
        modifier
    }


    Text(
        text = txt,
        modifier = textModifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        textAlign = textAlign
        ,
        lineHeight = lineHeight,
        overflow = textOverflow,
        maxLines = maxLines,

        )
}


/**
 * Button label fixed to one line with an ellipsis. Its default colour is white, whatever the
 * theme.
 */
@Composable
fun BtnText(
    txt: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    fontSize: TextUnit = 17.sp,
    fontFamily: FontFamily = FontFamily(Font(R.font.hindbold)),
    ) {
    Text(
        text = txt,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1,
        )
}

/**
 * Annotated form of BtnText. Font size and font family are fixed at 17.sp and the bold font, and
 * callers cannot change them.
 */
@Composable
fun BtnTextAnnotated(
    txt: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
) {
    Text(
        text = txt,
        modifier = modifier,
        color = color,
        fontSize = 17.sp,
        fontFamily = FontFamily(Font(R.font.hindbold)),
        letterSpacing = TextUnit.Unspecified,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
        maxLines = 1,
    )
}

/**
 * Uses a different font family from the Hind variants. It sets no overflow or maxLines, so Text's
 * own defaults apply to those.
 */
@Composable
fun DescriptionTxt(
    txt: String,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily(Font(R.font.sf_pro_display_regular)),
    color: Color = MaterialTheme.colorScheme.onSurface,
    lineHeight: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign = TextAlign.Unspecified,
    fontSize: TextUnit = 17.sp,
) {
    Text(
        text = txt,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontFamily = fontFamily,
        letterSpacing = TextUnit.Unspecified,
        textAlign = textAlign
        ,
        lineHeight = lineHeight,
        )
}

/**
 * Each key in links is a substring to look for in text, and its value runs when that substring is
 * tapped.
 */
@Composable
fun MultiClickableText(
    text: String,
    fontSize: TextUnit = 18.sp,
    links: Map<String, () -> Unit>,
    textAlign: TextAlign? = null,
    modifier: Modifier,
    ) {
    // Appends the whole text first; every style and link after that is an index range over this
    // same string.
    val annotatedString = buildAnnotatedString {
        append(text)
        links.forEach { (tag, action) ->
            val start = text.indexOf(tag)
            if (start >= 0) {
                val end = start + tag.length
                if (end <= text.length) { // Ensure end is within bounds
                    // The primary colour is read from MaterialTheme inside the builder, which is
                    // allowed because the builder runs during composition. Tags that overlap each
                    // get their own style and link over their own ranges.
                    addStyle(
                        style = SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        ),
                        start = start,
                        end = end
                    )
                    // The Clickable annotation marks the same range as the style, and its listener
                    // calls the mapped action when that range is tapped.
                    addLink(
                        LinkAnnotation.Clickable(
                            tag = tag,
                            linkInteractionListener = { action() }
                        ),
                        start = start,
                        end = end
                    )
                }
            }
        }
    }
    // The rest of the text keeps TextHindAnnotated's defaults: regular font and onSurface colour.
    TextHindAnnotated(
        text = annotatedString,
        modifier = modifier,
        fontSize = fontSize,
        textAlign = textAlign
    )
}
