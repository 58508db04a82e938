/*
 * An abstract ItemTouchHelper callback that allows left and right swipes and no drag; subclasses
 * supply onSwiped. Both background colours are resolved once from the context given at
 * construction and reused for every drawn frame.
 */
package mvg.dragonmoney.app.presentation.ui.notification.recycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import mvg.dragonmoney.app.R

/**
 * A row swiped left shows the delete colour behind it, a row swiped right the read colour.
 */
abstract class SwipeCallBack(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val deleteBackground = ColorDrawable(ContextCompat.getColor(context, R.color.notification_swipe_delete))
    private val readBackground = ColorDrawable(ContextCompat.getColor(context, R.color.notification_swipe_read))

    /**
     * Returning false rejects any move, and the drag directions passed to the superclass are 0
     * anyway.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val item = viewHolder.itemView
        // A negative dX means a leftward swipe. Zero and rightward offsets both use the read
        // colour.
        val background = if (dX < 0) deleteBackground else readBackground
        // The background covers the whole row. super.onChildDraw then draws the shifted item on
        // top of it, so only the uncovered strip shows, which is why the order matters.
        background.setBounds(item.left, item.top, item.right, item.bottom)
        background.draw(c)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
