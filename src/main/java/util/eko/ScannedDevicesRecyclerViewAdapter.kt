/*
 * Lists Bluetooth scan results for Eko devices in a RecyclerView. Assigning devices logs its size,
 * replaces the list and refreshes every row. Each bound row shows the device name and address.
 * When a row is tapped, the adapter first notifies the selection listener with that row's holder
 * and then asks EkoConnect to connect to the matching scan result.
 */
package util.eko

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener

import org.evsarix.carecinch.R

import util.utilities.Logger

class ScannedDevicesRecyclerViewAdapter(
    context: Context?,
    private val ekoConnect: EkoConnect?,
) : RecyclerView.Adapter<ScannedDevicesRecyclerViewAdapter.ScannedDeviceViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The list is read-only, so new results are shown by assigning a new list, which makes the
     * setter redraw the rows.
     */
    var devices: List<ECScanResult> = ArrayList()
        set(value) {
            Logger.log("RecyclerViewAdapterDevices: " + value.size)
            field = value
            notifyDataSetChanged()
        }

    private var mOnItemClickListener: OnItemSelectListener? = null

    fun setOnItemClickListener(listener: OnItemSelectListener) {
        mOnItemClickListener = listener
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScannedDeviceViewHolder {
        val view = inflater.inflate(R.layout.scanned_device_item, parent, false)
        return ScannedDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ScannedDeviceViewHolder, position: Int) {
        // With an empty list nothing is bound.
        if (devices.isNotEmpty()) {
            val result = devices[position]
            holder.nameTextView.text = result.name
            holder.addressTextView.text = result.address

            // The listener is notified before the connection starts. The position is captured at
            // bind time, and the device is looked up in whatever list is current at click time.
            holder.itemView.setOnClickListener {
                mOnItemClickListener?.onItemSelected(holder)
                ekoConnect?.connect(devices[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    class ScannedDeviceViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val nameTextView: TextView = item.findViewById(R.id.nameTextView)
        val addressTextView: TextView = item.findViewById(R.id.addressTextView)
        val stateTextView: TextView = item.findViewById(R.id.stateTextView)
    }
}
