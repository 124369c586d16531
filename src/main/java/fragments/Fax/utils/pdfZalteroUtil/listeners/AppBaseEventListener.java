/*
 * Gives each of the eight overridden BaseEventListener callbacks an empty body, letting a subclass
 * override only the editor events it needs, such as typewriter clicks, annotation adds, signature
 * add or delete, thumbnail clicks or button clicks, while the rest stay no-ops.
 */
package fragments.Fax.utils.pdfZalteroUtil.listeners;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

import com.zaltero.uiextensions.utils.careCinchListeners.BaseEventListener;

public class AppBaseEventListener extends BaseEventListener {
    @Override
    public void onTypeWriterViewClick(EditText editText, String text, PointF point) {
    }

    @Override
    public void onAnnotAdded(RectF annotRectF) {
    }

    @Override
    public void signAddedSuccessfully() {
    }

    @Override
    public void signDeleted() {
    }

    @Override
    public void onDialogBackPress() {
    }

    @Override
    public void onThumbnailClick(int pageNum) {
    }

    @Override
    public void openSignModuleAgainOnDone() {
    }

    @Override
    public void onButtonClick(Object action, View view) {
    }
}
