/*
 * Rotates a view between 0 and 180 degrees over 500 ms, so an arrow flips direction when a section
 * expands or collapses.
 */
package mvg.dragonmoney.app.shared

import android.animation.ValueAnimator
import android.view.View

fun animateArrow(view: View, isExpanded: Boolean) {
  val rotationStart = if (isExpanded) 0f else 180f
  val rotationEnd = if (isExpanded) 180f else 0f
  ValueAnimator.ofFloat(rotationStart, rotationEnd).apply {
    duration = 500
    addUpdateListener {
      view.rotation = it.animatedValue as Float
    }
  }.start()
}
