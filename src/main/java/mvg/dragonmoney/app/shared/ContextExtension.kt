/*
 * Kotlin extensions that fetch strings, integers, colors and drawables from resources through the
 * Context held by a Context, View, Fragment or ViewHolder. Helpers also cover tinting, screen
 * size, keyboard insets and SearchView text. Most Fragment variants call requireContext,
 * requireView or requireActivity, so they throw if the fragment is not attached. Fragment.string
 * is the exception: it returns an empty string when there is no context.
 */
package mvg.dragonmoney.app.shared

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.App

fun Context.string(@StringRes stringRes: Int) = getString(stringRes)

/**
 * The string is fetched raw and then run through String.format with args, so it takes Java format
 * specifiers such as %s and %d under the default locale.
 */
fun Context.string(@StringRes stringRes: Int, vararg args: Any) = getString(stringRes).format(*args)

fun View.string(@StringRes stringRes: Int) = context.getString(stringRes)

fun View.string(@StringRes stringRes: Int, vararg args: Any) = context.getString(stringRes).format(*args)

fun Fragment.string(@StringRes stringRes: Int, vararg args: Any) = context?.string(stringRes, *args).orEmpty()

fun Context.integer(@IntegerRes integerRes: Int) = resources.getInteger(integerRes)

fun View.integer(@IntegerRes integerRes: Int) = context.integer(integerRes)

fun RecyclerView.ViewHolder.color(@ColorRes resColor: Int) = itemView.context.color(resColor)

fun RecyclerView.ViewHolder.getColorStateList(@ColorRes resColor: Int): ColorStateList? = itemView.context.colorStateList(resColor)

fun RecyclerView.ViewHolder.string(@StringRes stringRes: Int) = itemView.context.getString(stringRes)

fun RecyclerView.ViewHolder.string(@StringRes stringRes: Int, vararg args: Any) =
  itemView.context.getString(stringRes).format(*args)

fun Context.color(@ColorRes resColor: Int) = ContextCompat.getColor(this, resColor)

fun Context.colorStateList(@ColorRes resColor: Int) = ContextCompat.getColorStateList(this, resColor)

fun Fragment.getColor(@ColorRes resColor: Int) = requireContext().color(resColor)

fun Fragment.getColorStateList(@ColorRes resColor: Int) = requireContext().colorStateList(resColor)

fun Fragment.drawable(@DrawableRes drawableRes: Int) = ContextCompat.getDrawable(requireContext(), drawableRes)

fun Fragment.observeIme(
        targetView: View = requireView(),
        onChanged: (isOpen: Boolean, keyboardHeight: Int) -> Unit
) {
  // keyboardHeight is the bottom IME inset in pixels. The listener returns insets unchanged so
  // that child views still receive them.
  ViewCompat.setOnApplyWindowInsetsListener(targetView) { _, insets ->
    val isVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
    val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
    onChanged(isVisible, height)
    insets
  }
  // Requesting a new inset pass makes the callback run with the current keyboard state right away,
  // instead of waiting for the next change.
  targetView.requestApplyInsets()
}

fun Context.drawable(@DrawableRes drawableRes: Int) = ContextCompat.getDrawable(this, drawableRes)

fun View.drawable(@DrawableRes drawableRes: Int) = ContextCompat.getDrawable(context, drawableRes)

fun Fragment.tintDrawable(@DrawableRes drawableRes: Int, @ColorRes color: Int) =
  drawable(drawableRes)?.tinted(getColor(color))

fun Context.tintDrawable(@DrawableRes drawableRes: Int, @ColorRes color: Int) =
  drawable(drawableRes)?.tinted(color(color))

fun View.tintDrawable(@DrawableRes drawableRes: Int, @ColorRes color: Int) =
  drawable(drawableRes)?.tinted(context.color(color))

fun Drawable.tinted(@ColorInt color: Int): Drawable {
  // mutate gives this drawable its own state, so tinting it does not change other drawables loaded
  // from the same resource.
  val wrapped = DrawableCompat.wrap(this).mutate()
  DrawableCompat.setTint(wrapped, color)
  return wrapped
}

fun Fragment.getDisplayMetrics() =
  DisplayMetrics().also {
    // getRealMetrics includes the system bars, so heightPixels is the full display height, not
    // just the app window.
    requireActivity().windowManager.defaultDisplay.getRealMetrics(it)
  }

fun Fragment.getScreenHeight() =
  getDisplayMetrics().heightPixels

fun SearchView.onQueryTextListener(queryListener: (String?) -> Unit) {
  setOnQueryTextListener(object : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String?): Boolean {
      queryListener(query)
      // Submits and every text change go to the same callback, and both return true to mark the
      // event as handled.
      return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
      queryListener(newText)
      return true
    }
  })
}

// Looks the string up by name in the application context; empty if there is none
fun Context.setStringFromResources(key: String) : String{
  // The receiver Context is not used; the lookup always goes through the application instance and
  // its package name.
  val app = App.instance
  val context = app.applicationContext
  val resources = context.resources
  val id = resources.getIdentifier(key, "string", context.packageName)
  // getIdentifier returns 0 when no string with that name exists.
  return if (id == 0) {
    ""
  } else {
    context.getString(id)
  }
}
