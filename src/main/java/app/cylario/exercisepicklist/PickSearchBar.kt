/*
 * Renders a single-line search field for the exercise pick list that holds no text state of its
 * own. The caller passes the query in and gets every edit through onText, so the field only
 * changes if the caller feeds the new value back. A leading magnifier glyph and a placeholder
 * frame the input. While the trimmed query is non-empty, a match count and a clear button appear,
 * and the clear button sends an empty string through the same onText callback.
 */
package app.cylario.exercisepicklist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

@Composable
fun PickSearchBar(
    text: String, onText: (String) -> Unit, count: Int, placeholder: String,
    clearLabel: String, colors: PickColors, faces: PickFaces, modifier: Modifier = Modifier,
) {
    // Because the text is trimmed, a query of only spaces such as "  " still hides the count and
    // the clear button.
    val hasText = text.trim().isNotEmpty()
    val shape = RoundedCornerShape(PickStyle.fieldRadius)
    // Each glyph is rebuilt only when the muted colour changes; when pickGlyph returns null, the
    // ?.let calls below skip drawing that icon.
    val magnifier = remember(colors.muted) { pickGlyph("magnifyingglass", colors.muted) }
    val closeGlyph = remember(colors.muted) { pickGlyph("xmark", colors.muted) }
    Row(
        modifier.fillMaxWidth().height(PickStyle.fieldHeight)
            .background(colors.card, shape)
            .border(PickStyle.fieldBorder, colors.brand, shape)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(PickStyle.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        magnifier?.let {
            Image(
                imageVector = it, contentDescription = null, modifier = Modifier.size(15.dp),
            )
        }
        BasicTextField(
            value = text, onValueChange = onText,
            modifier = Modifier.weight(1f).semantics {
                // The placeholder doubles as the field's accessibility description, so screen
                // readers still announce it after typing hides the visible hint.
                contentDescription = placeholder
            },
            textStyle = faces.field(colors.foreground),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Search,
            ),
            singleLine = true,
            cursorBrush = SolidColor(colors.brand),
            decorationBox = { field ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // This check uses the untrimmed text, so a query of only spaces hides the
                    // placeholder even though hasText is false.
                    if (text.isEmpty()) {
                        BasicText(placeholder, style = faces.field(colors.muted),
                            maxLines = 1)
                    }
                    // The field is drawn after the placeholder inside the same Box, so the typed
                    // text and cursor sit over the hint at the start edge.
                    field()
                }
            },
        )
        if (hasText) {
            // The match count and the clear button only appear while there is a query.
            BasicText(count.toString(), style = faces.sub(colors.muted))
            // The remembered source reports presses, which drive the 0.7 alpha because indication
            // = null turns off the default press effect.
            val interactionSource = remember { MutableInteractionSource() }
            val pressed by interactionSource.collectIsPressedAsState()
            // The 40dp outer box gives a larger touch target around the 24dp visible circle.
            Box(
                Modifier.size(40.dp).alpha(if (pressed) PickStyle.PRESSED_ALPHA else 1f)
                    .semantics {
                        contentDescription = clearLabel
                    }
                    .clickable(interactionSource = interactionSource,
                        indication = null, role = Role.Button) { onText("") },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier.size(24.dp).background(colors.mutedFill, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    closeGlyph?.let {
                        Image(imageVector = it, contentDescription = null,
                            modifier = Modifier.size(10.dp))
                    }
                }
            }
        }
    }
}
