/*
 * Builds and shows, in one call, a permission-denied alert. Its settings button runs the caller's
 * listener and its close button dismisses. The function returns the builder, since apply yields
 * it.
 */
package mvg.dragonmoney.app.presentation.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import mvg.dragonmoney.app.R

fun permissionDialog(context: Context, listener: () -> Unit) = AlertDialog.Builder(context).apply {
    setTitle(R.string.permission_denied_title)
    val clickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> listener()
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }
    setMessage(context.getString(R.string.in_order_to_give_permission))
    setPositiveButton(context.getString(R.string.settings), clickListener)
    setNegativeButton(context.getString(R.string.close), clickListener)
    show()

}
