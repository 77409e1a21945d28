/*
 * Registers the Expo module "GlassMenu", which exposes four Compose views and one classic view to
 * JavaScript. Each Compose view parses its theme JSON, reusing the result until the JSON string
 * changes. It then passes props, the theme and event lambdas to a content composable. The lambdas
 * wrap an id, a flag or nothing into event records. The context-menu view instead sends its JSON
 * props straight to setter methods on the view instance.
 */
package app.cylario.glassmenu

import androidx.compose.runtime.remember
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class GlassMenuModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("GlassMenu")

    // MARK: 能力检测常量（恒 true）
    Constant("hasControlCluster") { true }
    Constant("hasMenuField") { true }
    Constant("hasContextMenu") { true }

    // MARK: - GlassMenuButtonView (Compose) —— 单个圆钮 + 菜单
    View<GlassMenuButtonProps>("GlassMenuButtonView") {
      // The content lambda calls this dispatcher with the id of the chosen menu item.
      val onMenuAction by Event<MenuActionEvent>()

      Content { props ->
        // 仅在主题 JSON 变化时重新解析
        val theme = remember(props.themeJson) { GlassTheme.parse(props.themeJson) }
        GlassMenuButtonContent(props, theme, { id -> onMenuAction(MenuActionEvent(id)) })
      }
    }

    // MARK: - GlassControlClusterView (Compose)
    View<GlassControlClusterProps>("GlassControlClusterView") {
      // The cluster reports presses through its own event, but with the same id-carrying payload
      // as the menu button.
      val onClusterAction by Event<MenuActionEvent>()

      Content { props ->
        val theme = remember(props.themeJson) { GlassTheme.parse(props.themeJson) }
        GlassControlClusterContent(props, theme, { id -> onClusterAction(MenuActionEvent(id)) })
      }
    }

    // MARK: - GlassMenuFieldView (Compose)
    View<GlassMenuFieldProps>("GlassMenuFieldView") {
      val onMenuAction by Event<MenuActionEvent>()
      // Receives the boolean that the field content reports whenever its pressed state changes.
      val onPressChange by Event<PressChangeEvent>()

      Content { props ->
        val theme = remember(props.themeJson) { GlassTheme.parse(props.themeJson) }
        GlassMenuFieldContent(
          props,
          theme,
          { id -> onMenuAction(MenuActionEvent(id)) },
          { pressed -> onPressChange(PressChangeEvent(pressed)) },
        )
      }
    }

    // MARK: - GlassStepButtonView (Compose) —— 步进钮 [− 选项名 +]
    View<GlassStepButtonProps>("GlassStepButtonView") {
      // Step presses carry no data, so both step events send an empty record.
      val onStepDown by Event<EmptyEvent>()
      val onStepUp by Event<EmptyEvent>()
      val onMenuAction by Event<MenuActionEvent>()

      Content { props ->
        val theme = remember(props.themeJson) { GlassTheme.parse(props.themeJson) }
        GlassStepButtonContent(
          props,
          theme,
          { onStepDown(EmptyEvent()) },
          { onStepUp(EmptyEvent()) },
          { id -> onMenuAction(MenuActionEvent(id)) },
        )
      }
    }

    // MARK: - GlassContextMenuView
    View(GlassContextMenuView::class) {
      UseCSSProps()

      // 菜单动作回调
      Events("onMenuAction")

      // The raw string goes to setMenu unchanged; parsing happens on the view side.
      Prop("menuJson") { view: GlassContextMenuView, value: String ->
        view.setMenu(value)
      }
      Prop("themeJson") { view: GlassContextMenuView, value: String ->
        view.setTheme(value)
      }
      // Android 暂忽略此 prop
      Prop("previewCornerRadii") { _: GlassContextMenuView, _: List<Double> -> }
    }
  }
}
