/*
 * A RecyclerView that sets itself up as a three-column grid of GridMenuAdapter items with
 * MenuGridDecoration. Layouts need no extra setup. Each constructor repeats the same steps.
 * Property initializers run after the super call and before each constructor body, so manager and
 * adapter already exist there. Callers receive taps through addMenuClickListener.
 */
package com.github.wellalin.softkeyboard.chatAttachmentPopupView.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.wellalin.softkeyboard.chatAttachmentPopupView.adapter.GridMenuAdapter
import com.github.wellalin.softkeyboard.chatAttachmentPopupView.widget.decoration.MenuGridDecoration

class MenuRecyclerView : RecyclerView {

    private val spanCount: Int = 3
    /**
     * With six menu items and three spans, the grid lays out two full rows.
     */
    private val manager = GridLayoutManager(context, spanCount)

    private val adapter = GridMenuAdapter()

    constructor(context: Context) : super(context) {
        setHasFixedSize(true)
        layoutManager = manager
        setAdapter(adapter)
        addItemDecoration(MenuGridDecoration())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setHasFixedSize(true)
        layoutManager = manager
        setAdapter(adapter)
        addItemDecoration(MenuGridDecoration())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setHasFixedSize(true)
        this.layoutManager = manager
        setAdapter(adapter)
        addItemDecoration(MenuGridDecoration())
    }

    /**
     * Replaces any earlier listener; holders already bound keep the one they were bound with.
     */
    fun addMenuClickListener(listener: GridMenuAdapter.GridMenuListener) {
        adapter.listener = listener
    }
}
