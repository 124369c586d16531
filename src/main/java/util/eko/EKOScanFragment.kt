/*
 * Shows the devices found by repeated scans through EKOUtil.instance and connects to the one the
 * user taps. onViewCreated registers location, connection-state and scan listeners, then starts
 * initAndConnectEko. One second later it asks for Bluetooth and permissions, and a granted result
 * starts a scan loop that runs every five seconds until onPause. Each new scan result is added to
 * the adapter. Tapping a row keeps its view holder for state updates, waits two seconds, connects
 * and then opens EKODeviceDataFragment.
 */
package util.eko

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import fragments.BaseFragment
import org.evsarix.carecinch.R
import util.utilities.Logger

class EKOScanFragment() : BaseFragment() {

    //============CONSTANTS================
    companion object {
        const val TAG: String = "SampleScanFragment"

        @JvmStatic
        fun newInstance(): EKOScanFragment {
            return EKOScanFragment()
        }
    }

    //=============VIEWS===================
    private var activationStatusTextView: TextView? = null
    private var mLocTextView: TextView? = null
    private var daysLeftTextView: TextView? = null
    private lateinit var deviceRecyclerView: RecyclerView
    private var mProgress: ProgressBar? = null
    //============EKO CONECT================
    private var deviceListAdapter: ScannedDevicesRecyclerViewAdapter? = null
    private var mDeviceHolder: ScannedDevicesRecyclerViewAdapter.ScannedDeviceViewHolder? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.eko_connect_sample, container, false)
        return view
    }

    /**
     * The runnable calls performScanDevice, which schedules the same runnable again, so one start
     * keeps scanning until the callback is removed.
     */
    val runnable = Runnable { performScanDevice() }
    private fun performScanDevice() {
        EKOUtil.instance.scanDevices()
        // Removing before posting leaves at most one pending scan, even if the loop is started
        // twice, for example by both this call and a new permission result.
        mUiHandler.removeCallbacks(runnable)
        mUiHandler.postDelayed(runnable, 5000)
    }
    /**
     * Stopping the pending runnable here ends the scan loop. In this class only a new permission
     * result posts it again.
     */
    override fun onPause() {
        mUiHandler.removeCallbacks(runnable)
        super.onPause()
      
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activationStatusTextView = view.findViewById(com.zaltero.sdk.R.id.message)

        //============Location==================
        mLocTextView = view.findViewById(R.id.loc_textView)
        deviceRecyclerView = view.findViewById(R.id.devicesRecyclerView) as RecyclerView
        deviceRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
   
        // regiter listener
        EKOUtil.instance.setLocListener {
            // The location listener may not be called on the UI thread, so the text update is
            // posted to the UI handler.
            mUiHandler.post {
                mLocTextView?.text = "Location" + COLON_SPACE + EKOUtil.instance.getLocName()
            }

        }
        EKOUtil.instance.setSateListener {
            updateSelectedDevice(it as ECConnectionState)
        }
        // Connection-state updates from the initial connect follow the same path as the state
        // listener, so both show on the selected row.
        EKOUtil.instance.initAndConnectEko(this,{
            updateSelectedDevice(it as ECConnectionState)
        })
        // The permission request runs after a 1000 ms delay. It is launched whether or not the
        // Bluetooth enable dialog is shown, and this class does not handle the dialog's result for
        // request code 1.
        mUiHandler.postDelayed({
            Logger.log("Activate button pressed")
            val list = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )

            // Ask the user to enable Bluetooth if it is off
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled) {
                    val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableIntent, 1)
                }
            }
            requestPermissionLauncher.launch(list)
        },1000)

        // init adapter
        EKOUtil.instance.getEkoModel()?.let { setDevicesAdapter(it) }
        EKOUtil.instance.setScanDeviceListener {
            if (deviceListAdapter == null) {
                val model = EKOUtil.instance.getEkoModel()
                model?.let { setDevicesAdapter(it) }
            }
            deviceConnect(it)
        }

        daysLeftTextView = view.findViewById(R.id.daysLeftTextView)
        mProgress = view.findViewById(com.stepstone.stepper.R.id.progress_bar)

      

    }

    /**
     * A result is added only if the list does not already contain it, so repeated scans of the
     * same device leave one row. A new list is built with plus and assigned back, so the adapter
     * gets a new list and the old one is not changed. The progress bar is hidden once the first
     * new device appears.
     */
    private fun deviceConnect(it: Any?) {
        val contains = deviceListAdapter?.devices?.contains(it as ECScanResult)
        if (!contains!!) {
            mProgress?.visibility = View.GONE
            deviceListAdapter?.let { adapter ->
                adapter.devices = adapter.devices!!.plus(it as ECScanResult)
            }
        }
    }

    private fun setDevicesAdapter(it: EkoConnect) {
        deviceListAdapter = ScannedDevicesRecyclerViewAdapter(context, it)
        deviceListAdapter!!.setOnItemClickListener {
            mDeviceHolder = it as ScannedDevicesRecyclerViewAdapter.ScannedDeviceViewHolder
            // Connecting starts 2000 ms after the tap.
            mUiHandler.postDelayed({
                Logger.log( "Activate call next screen")
                EKOUtil.instance.connectDevice(this){
                    // The null check on context skips the screen push if the fragment has been
                    // detached before the connect callback arrives.
                    if (context != null) {
                        Logger.log( "Sending intent for the data activity")
                        pushScreen(EKODeviceDataFragment.newInstance())
                    }
                }
            },2000)
        }
        deviceRecyclerView.adapter = deviceListAdapter
        deviceListAdapter?.notifyDataSetChanged()
    }

    /**
     * State text goes only to the row the user last tapped, so nothing is shown before the first
     * tap.
     */
    private fun updateSelectedDevice(it: ECConnectionState) {
        mDeviceHolder?.stateTextView?.let { textView ->
            textView?.text = it.toString()
        }
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("EKO Devices", null, true)
    }
    /**
     * The launcher is registered as a property so that registration happens while the fragment is
     * being created, before it starts. Android requires this order.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            var granted = false;
            for (item in it) {
                if(!item.value) {
                    Logger.log("Permission ${item.key} denied")
                    Toast.makeText(context,"Permission ${item.key} denied", Toast.LENGTH_SHORT).show()

                    granted = false
                }else {
                    granted = true
                    Logger.log("Permission ${item.key} allowed")

                }
            }
            if(granted) {
                // When the loop is started here, the first scan comes after 1000 ms and later
                // scans every 5000 ms.
                mUiHandler.postDelayed(runnable, 1000)
            }

    }

}
