/*
 * Click callbacks for menu items. The four signature and date items receive a PointF and the
 * originating MotionEvent, while the typewriter and pencil items receive no arguments.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.PointF;
import android.view.MotionEvent;

public interface LongTabMenuClickListener {

    void onSignatureItemClick(PointF pvPoint, MotionEvent e);
    void onDateItemClick(PointF pvPoint, MotionEvent e);
    void onDateAndSignItemClick(PointF pvPoint, MotionEvent e);
    void onSignAndReplyItemClick(PointF pvPoint, MotionEvent e);

    void onTypeWriterItemClick();
    void onPencilItemClick();

}
