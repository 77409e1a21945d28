package app.cylario.host

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts and descriptions a mounted Compose view gives its semantics tree, as a screen reader finds them. */
fun Host.texts(id: String): List<String> = mounted.getValue(id).first.texts()

private fun View.texts(): List<String> = when (this) {
  is ViewRootForTest -> semanticsOwner.unmergedRootSemanticsNode.texts()
  is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
  else -> emptyList()
}

private fun SemanticsNode.texts(): List<String> =
  config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
    config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + children.flatMap { it.texts() }
