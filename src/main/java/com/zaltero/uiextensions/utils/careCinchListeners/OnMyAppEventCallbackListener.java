/*
 * Ten event callbacks covering thumbnails, dialogs, signatures, page rotation, typewriter views,
 * buttons and added annotations. Annotation parameters are typed as Object, so implementers must
 * cast them. BaseEventListener supplies no-op defaults for all ten, so implementers can extend it
 * instead of stubbing each one.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

public interface OnMyAppEventCallbackListener {

      void onThumbnailClick(final int pageIndex);
      void onDialogBackPress();
      void openSignModuleAgainOnDone();
      void signAddedSuccessfully();
      void signDeleted();
      void signAddOnPage(RectF rectF);
      void onPagesRotation(final Object annot,final boolean isPageAnnot);
      void onTypeWriterViewClick(final EditText outEditText, final String input, final PointF pvPoint) ;
      void onButtonClick(final Object annot, final View view);
      void onAnnotAdded(final RectF annotAddedRect);


}
