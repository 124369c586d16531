/*
 * Gives every OnMyAppEventCallbackListener method an empty body, so a subclass overrides only the
 * callbacks it cares about. None of the stubs forward the event, so any callback left unoverridden
 * is silently dropped. Adding a method to the interface requires a matching stub here, or this
 * concrete class stops compiling.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;

public class BaseEventListener implements OnMyAppEventCallbackListener {
    @Override
    public void onThumbnailClick(final int pageIndex){}
    @Override
    public void onDialogBackPress(){}
    @Override
    public void openSignModuleAgainOnDone(){}
    @Override
    public void signAddedSuccessfully(){}
    @Override
    public void signDeleted() {}
    @Override
    public void signAddOnPage(RectF rectF) {}
    @Override
    public void onPagesRotation(final Object annot,final boolean isPageAnnot) {}
    @Override
    public void onTypeWriterViewClick(final EditText outEditText, final String input, final PointF pvPoint) {}
    @Override
    public void onButtonClick(final Object annot, final View view) {}
    @Override
    public void onAnnotAdded(final RectF annotAddedRect) {}


}
