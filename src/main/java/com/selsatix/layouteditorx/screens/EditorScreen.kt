/*
 * Builds the layout editor screen: a modal drawer holding a widget palette wraps a scaffold whose
 * top bar offers Save and an XML preview, and whose body is the design canvas. A long press on a
 * palette item closes the drawer and starts a platform drag-and-drop whose clip text is the
 * widget's class name, for the canvas to receive. The canvas reports its root layout and
 * view-to-attribute map through a callback. MainEditorContent keeps these as state and hands them
 * to the top bar, so Save does nothing and the preview shows empty XML until the canvas has
 * reported a root layout. Saving writes the generated XML to the project's main layout file.
 */
package com.selsatix.layouteditorx.screens

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.MarqueeAnimationMode
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selsatix.layouteditorx.R
import com.selsatix.layouteditorx.activities.ShowXMLActivity
import com.selsatix.layouteditorx.editor.DesignEditor
import com.selsatix.layouteditorx.editor.RootLayout
import com.selsatix.layouteditorx.editor.ViewType
import com.selsatix.layouteditorx.editor.map.AttributeMap
import com.selsatix.layouteditorx.extensions.emptyActivityBundle
import com.selsatix.layouteditorx.extensions.toFile
import com.selsatix.layouteditorx.managers.ProjectManager
import com.selsatix.layouteditorx.models.Project
import com.selsatix.layouteditorx.tools.XmlLayoutGenerator
import com.selsatix.layouteditorx.ui.ToastHostState
import com.selsatix.layouteditorx.ui.rememberToastHostState
import com.selsatix.layouteditorx.viemodels.EditorViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Creates one drawer state and one coroutine scope and passes both to the drawer content and the
 * main content. This lets the palette's long press close the same drawer that the top bar button
 * opens. The toast host is also created here and handed down to the canvas and the save callback.
 */
@Composable
fun EditorScreen(project: Project, model: EditorViewModel = viewModel()) {
  val drawerState = rememberDrawerState(DrawerValue.Closed)
  val scope = rememberCoroutineScope()
  val toastHostState = rememberToastHostState()

  // With gestures enabled, the palette drawer can also be opened and closed by swiping, not only
  // through the top bar button.
  ModalNavigationDrawer(
    drawerContent = {
      ModalDrawerSheet(
        modifier =
          Modifier
            .fillMaxWidth()
            .systemBarsPadding()
            .padding(end = 100.dp),
        drawerShape = MaterialTheme.shapes.small,
      ) {
        EditorDrawerContent(scope, drawerState)
      }
    },
    drawerState = drawerState,
    gesturesEnabled = true,
  ) {
    MainEditorContent(project, model, scope, toastHostState, drawerState)
  }
}

@Composable
fun EditorDrawerContent(scope: CoroutineScope, drawerState: DrawerState) {
  // The selected index picks an entry in both paletteNames and paletteIcons and is also the
  // category passed to getPalette, so the two lists must keep the same length and order. It starts
  // at 0, the "Common" tab.
  var selectedIndex by remember { mutableIntStateOf(0) }
  // Connects the lazy list's scrolling to nested scrolling in any enclosing View-based hierarchy.
  val nestedScrollInteropConnection = rememberNestedScrollInteropConnection()
  val context = LocalContext.current
  val paletteNames =
    listOf("Common", "Text", "Buttons", "Widgets", "Layouts", "Containers", "Legacy")
  val paletteIcons =
    listOf(
      painterResource(R.drawable.android),
      painterResource(R.drawable.ic_palette_text_view),
      painterResource(R.drawable.ic_palette_button),
      painterResource(R.drawable.ic_palette_view),
      painterResource(R.drawable.ic_palette_relative_layout),
      painterResource(R.drawable.ic_palette_view_pager),
      painterResource(R.drawable.ic_palette_grid_layout),
    )
  val hapticFeedback = LocalHapticFeedback.current

  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    NavigationRail {
      paletteNames.forEachIndexed { index, name ->
        val isSelected = selectedIndex == index

        NavigationRailItem(
          selected = isSelected,
          onClick = { selectedIndex = index },
          icon = {
            Icon(
              painter = paletteIcons[index],
              contentDescription = name,
              modifier =
                Modifier
                  .width(24.dp)
                  .height(24.dp)
                  .padding(bottom = 2.dp),
            )
          },
          label = {
            Text(
              text = name,
              fontSize = 8.sp,
              textAlign = TextAlign.Center,
            )
          },
          alwaysShowLabel = true,
        )
      }
    }

    LazyColumn(
      contentPadding = PaddingValues(2.dp),
      modifier = Modifier
        .padding(3.dp)
        .nestedScroll(nestedScrollInteropConnection),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      reverseLayout = false,
    ) {
      // Reloaded whenever the list content is recomposed, for example after a tab change. Tapping
      // "Buttons" sets index 2, which leads to getPalette(2, context). Each item is a map read by
      // the keys "name", "className" and "iconResId", and "iconResId" must hold an Int or the cast
      // below throws.
      val paletteItems = ProjectManager.getInstance().getPalette(selectedIndex, context)
      items(paletteItems) { paletteItem ->
        EditorPaletteItem(
          modifier =
            Modifier
              .pointerInput(paletteItem) {
                // The pointerInput key is the palette item, so the gesture detector restarts when
                // a list slot is reused for a different item.
                detectTapGestures(
                  onLongPress = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Close the drawer so the widget can be dropped on the editor
                    scope.launch { drawerState.close() }
                    // Carry the item to the design, which takes the drop.
                    val name = paletteItem["name"].toString()
                    val shadow =
                      TextView(context).apply {
                        text = name
                        // Passing 0 for both specs means an unspecified size, so the TextView
                        // measures to the natural size of its text. The layout call then gives it
                        // those bounds, and View.DragShadowBuilder draws the shadow from the
                        // view's laid-out width and height. An unlaid view is zero-sized and
                        // yields no usable shadow.
                        measure(0, 0)
                        // The drag starts from the activity's decor view, so the composition's
                        // context must be an Activity or the cast throws. The clip's label is the
                        // display name and its text is the class name. No local state and no flags
                        // are passed.
                        layout(0, 0, measuredWidth, measuredHeight)
                      }
                    (context as Activity).window.decorView.startDragAndDrop(
                      ClipData.newPlainText(name, paletteItem["className"].toString()),
                      View.DragShadowBuilder(shadow),
                      null,
                      0,
                    )
                  },
                )
              },
          name = paletteItem["name"].toString(),
          className = paletteItem["className"].toString(),
          icon = painterResource(paletteItem["iconResId"] as Int),
        )
      }
    }
  }
}

/**
 * Draws one palette entry as a card row: the icon, then the name above the class name. Gestures
 * come only from the caller's modifier.
 */
@Composable
fun EditorPaletteItem(
  modifier: Modifier = Modifier,
  name: String,
  className: String,
  icon: Painter,
) {
  ElevatedCard(
    modifier =
      modifier
        .fillMaxWidth(),
    shape = MaterialTheme.shapes.small,
    colors =
      CardDefaults.elevatedCardColors(
        containerColor = MaterialTheme.colorScheme.surface,
      ),
  ) {
    Row(
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
      modifier =
        Modifier
          .padding(4.dp),
    ) {
      Icon(
        painter = icon,
        contentDescription = name,
        modifier = Modifier.padding(7.dp),
      )

      Column(
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
      ) {
        // When the name does not fit on one line, the marquee starts scrolling at once and pauses
        // 4000 ms between repeats.
        Text(
          text = name,
          modifier =
            Modifier.basicMarquee(
              animationMode = MarqueeAnimationMode.Immediately,
              repeatDelayMillis = 4000,
            ),
          fontSize = 13.sp,
          overflow = TextOverflow.Ellipsis,
          softWrap = false,
          maxLines = 1,
        )

        // The class name is clipped rather than ellipsized, and the user can scroll it sideways to
        // read the rest.
        Text(
          text = className,
          modifier = Modifier.horizontalScroll(rememberScrollState()),
          color = MaterialTheme.colorScheme.secondary,
          fontSize = 9.sp,
          overflow =
            TextOverflow.Clip,
          softWrap = false,
          maxLines = 1,
          style =
            LocalTextStyle.current.copy(
              textMotion = TextMotion.Animated,
            ),
        )
      }
    }
  }
}

/**
 * Holds the latest root layout and view-to-attribute map that the canvas reported. These are read
 * by the top bar for saving and previewing, and stay null and empty until the first callback.
 */
@Composable
fun MainEditorContent(
  project: Project,
  viewModel: EditorViewModel,
  scope: CoroutineScope,
  toastHostState: ToastHostState,
  drawerState: DrawerState,
) {
  var rootLayout by remember { mutableStateOf<RootLayout?>(null) }
  var attributeMap by remember {
    // Reference equality makes every newly assigned map object count as a change, even if its
    // contents equal the old map. Assigning the same object again does not notify readers.
    mutableStateOf<Map<View, AttributeMap>>(emptyMap(), referentialEqualityPolicy())
  }

  Scaffold(
    modifier = Modifier.fillMaxSize(),
    topBar = {
      EditorTopBar(
        project,
        rootLayout,
        attributeMap,
        scope,
        drawerState,
      ) { toastHostState.showError("Saved successfully!") }
    },
  ) { innerPadding ->
    val editorModifier =
      Modifier
        .fillMaxSize()
        .padding(innerPadding)
        .padding(16.dp)

    // The trailing lambda stores the root layout and attribute map it receives. Its last
    // expression returns the text of the project's main layout file, which is the value
    // DesignEditor gets back from the callback.
    DesignEditor(
      modifier = editorModifier,
      type = ViewType.DESIGN,
      project = project,
      scope = scope,
      toastHostState = toastHostState,
    ) { rootLayoutRef, viewAttrMap ->
      rootLayout = rootLayoutRef
      attributeMap = viewAttrMap
      File(project.mainLayoutPath).readText()
    }
  }
}

/**
 * Overwrites the project's main layout file with XML generated from the root layout and its
 * attribute map. The preview in EditorMenu passes true as the generator's third argument, while
 * this call passes false.
 */
fun saveXml(
  project: Project,
  layout: RootLayout,
  viewAttributeMap: Map<View, AttributeMap>,
) {
  // A root layout with no children skips generation and writes an empty string, so the file is
  // truncated rather than filled with a bare root element.
  if (layout.childCount == 0) {
    project.mainLayoutPath.toFile().writeText("")
    return
  }

  val xml = XmlLayoutGenerator().generate(layout, viewAttributeMap, false)
  project.mainLayoutPath.toFile().writeText(xml)
}

/**
 * Builds the top bar with the project title, a button that opens the palette drawer, Save, and an
 * overflow menu. The menu's open state lives here and is reset through EditorMenu's onDismiss.
 */
@Composable
fun EditorTopBar(
  project: Project,
  layout: RootLayout?,
  viewAttributeMap: Map<View, AttributeMap>,
  scope: CoroutineScope,
  drawerState: DrawerState,
  onSave: () -> Unit,
) {
  var menuExpanded by remember { mutableStateOf(false) }

  TopAppBar(
    title = {
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Text(
          text = "Layout Editor",
          fontWeight = FontWeight.Bold,
          fontFamily = FontFamily.SansSerif,
        )
        Text(
          text = project.name,
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    },
    navigationIcon = {
      IconButton(
        onClick = {
          scope.launch {
            // open() is a suspend function that animates the drawer, so it runs in the coroutine
            // scope shared with EditorScreen.
            drawerState.open()
          }
        },
      ) {
        Icon(Icons.Outlined.Category, contentDescription = "Palette Drawer")
      }
    },
    actions = {
      TextButton(
        onClick = {
          layout?.let {
            // The file is written synchronously inside the click handler, and onSave runs only
            // after saveXml returns. If the write throws, the confirmation is not shown. When
            // layout is null, neither step runs.
            saveXml(project, it, viewAttributeMap)
            onSave()
          }
        },
      ) {
        Text(
          text = "Save",
          color = MaterialTheme.colorScheme.secondary,
        )
      }
      IconButton(
        onClick = {
          menuExpanded = true
        },
      ) {
        Icon(Icons.Outlined.MoreVert, contentDescription = "Menu")
      }
      EditorMenu(
        expanded = menuExpanded,
        layout = layout,
        viewAttributeMap = viewAttributeMap,
        onDismiss = { menuExpanded = false },
      )
    },
  )
}

/**
 * Opens ShowXMLActivity with the generated XML in the "xml" extra. A null layout sends an empty
 * string instead. The context's emptyActivityBundle is passed as the start options.
 */
@Composable
fun EditorMenu(
  expanded: Boolean,
  layout: RootLayout?,
  viewAttributeMap: Map<View, AttributeMap>,
  onDismiss: () -> Unit,
) {
  val context = LocalContext.current

  DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismiss,
  ) {
    // onDismiss runs first, so the menu is closed before the new activity is launched.
    DropdownMenuItem(
      text = { Text("View XML Code") },
      onClick = {
        onDismiss()
        val xml =
          layout?.let {
            XmlLayoutGenerator().generate(it, viewAttributeMap, true)
          } ?: ""

        val intent =
          Intent(context, ShowXMLActivity::class.java).putExtra("xml", xml)

        context.startActivity(
          intent,
          context.emptyActivityBundle,
        )
      },
      leadingIcon = { Icon(Icons.Outlined.Code, contentDescription = null) },
    )
  }
}
