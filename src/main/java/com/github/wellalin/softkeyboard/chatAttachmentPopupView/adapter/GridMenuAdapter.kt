/*
 * Shows a fixed set of attachment choices in a grid. The RecyclerView adapter binds each Menu
 * entry to an inflated item holder, which shows the entry's label and icon. A tap reports the
 * entry's name to the listener and then asks it to dismiss the popup. The listener is read when an
 * item is bound, so it must be set before binding to reach taps.
 */
package com.github.wellalin.softkeyboard.chatAttachmentPopupView.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.evsarix.carecinch.R
import util.utilities.listAdapterUtil.ListItemUtil

class GridMenuAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<GridMenuAdapter.MenuViewHolder>() {

    data class Menu(val name: String, @DrawableRes val drawable: Int)

    /**
     * The first callback gets the tapped Menu's name, such as "Camera"; the second follows at
     * once.
     */
    interface GridMenuListener {
        fun onItemSelected(selectedItem: String)
        fun dismissPopup()
    }

    var listener: GridMenuListener? = null

    private val menus = arrayListOf(
        Menu("Document", R.drawable.ic_documents_chat),
        Menu("Camera", R.drawable.ic_camera_chat),
        Menu("Gallery", R.drawable.ic_gallery_chat),
        Menu("Audio", R.drawable.ic_audio_chat),
        Menu("Patient Data", R.drawable.ic_patient_data_chat),
        Menu("Patient Encounter", R.drawable.ic_patient_encounter_chat)
    )
    /**
     * Copy of menus that the adapter reads from; with six entries, getItemCount returns 6.
     */
    private val data = ArrayList(menus)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder.create(parent)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind(data[position], listener)
    }

    class MenuViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        companion object {
            val LAYOUT: Int = R.layout.chat_attachment_widget_item_menu
            fun create(parent: ViewGroup) : MenuViewHolder{
                // attachToRoot is false because RecyclerView attaches item views itself.
                val view: View = LayoutInflater.from(parent.context).inflate(LAYOUT, parent, false)
                return MenuViewHolder(view)
            }
        }

        val tvTitle : TextView = ListItemUtil.getTV(itemView, R.id.tvTitle)
        val ivIcon : ImageView = ListItemUtil.getImgV(itemView, R.id.ivIcon)

        /**
         * The click closure captures the listener passed here, so replacing the adapter's listener
         * later affects only holders bound after that.
         */
        fun bind(menu: Menu, listener: GridMenuListener?) {
            tvTitle.text = menu.name
            ivIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context, menu.drawable))
            itemView.setOnClickListener {
                // Safe calls make a tap do nothing while no listener is set.
                listener?.onItemSelected(menu.name)
                listener?.dismissPopup()
            }
        }
    }
}
