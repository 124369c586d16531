/*
 * Fragment that inflates the EKO device connect layout and pushes an EKOScanFragment when its
 * button is tapped. When the view is created it reads the shared isDisconnecting flag on
 * EKOUtil.instance. If the flag is set, it clears it and shows a "Disconnected" progress notice
 * for three seconds. onStart sets the action bar title.
 */
package util.eko

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import fragments.BaseFragment

import org.evsarix.carecinch.R

import util.utilities.progressDialog.ServiceProgressDialog

class EKOConnectFragment : BaseFragment() {
    private var connectButton: Button? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.eko_connect_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here rather than in onCreateView, so the field is null until the view exists.
        connectButton = view.findViewById(R.id.button_connection)
        connectButton?.setOnClickListener { pushScreen(EKOScanFragment.newInstance()) }
        // Briefly show a notice after a device disconnect
        if (EKOUtil.instance.isDisconnecting) {
            // Clearing the flag before showing the notice means it appears once per disconnect,
            // not every time the view is recreated.
            EKOUtil.instance.isDisconnecting = false
            ServiceProgressDialog.showProgressBar(getAct(), "Disconnected")
            // mUiHandler dismisses the notice after 3000 ms.
            mUiHandler.postDelayed({ ServiceProgressDialog.dismissProgressBar() }, 3000)
        }
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("EKO Devices", null, true)
    }

    companion object {
        const val TAG = "EKOConnectFragment"

        @JvmStatic
        fun newInstance(): EKOConnectFragment {
            return EKOConnectFragment()
        }
    }
}
