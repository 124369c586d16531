/*
 * Shows a milestone legend dialog without a title, using a single OK button; the cross image and
 * OK both dismiss it. The dialog variable starts as null so the click lambdas can capture it, and
 * they read it only when clicked, after builder.create() has assigned it.
 */
package fragments.dynamicScreening

import android.app.AlertDialog
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import org.evsarix.carecinch.R
import util.utilities.DialogUtil
import util.utilities.LayoutUtil

class ScreeningUtil {
    fun showLegendsDialog(activity: FragmentActivity) {
        val builder = AlertDialog.Builder(activity)
        var dialog: AlertDialog? = null
        val view = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.dialog_milestone_legend, null)
        view.findViewById<ImageView>(R.id.milestone_cross_image_view).setOnClickListener { DialogUtil.dismissDialog(dialog) }
        // The shared layout has two buttons, so Cancel is hidden and Save is relabelled as the
        // only OK action.
        view.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
        view.findViewById<Button>(R.id.btnSave).text = "OK"
        view.findViewById<Button>(R.id.btnSave).setOnClickListener { DialogUtil.dismissDialog(dialog) }
        builder.setView(view)
        dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DialogUtil.show(dialog, activity)
    }
}
