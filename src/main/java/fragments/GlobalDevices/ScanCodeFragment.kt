/*
 * Shows a camera scanner that reads either QR codes or barcodes and returns the first decoded text
 * to a caller-supplied listener before popping itself off the back stack. newInstance stores the
 * starting format in the arguments. onCreate reads that format, and onViewCreated builds the
 * scanner and applies the matching frame. Two radio buttons from a shared options layout are
 * relabelled to switch between a square QR frame and a wide barcode frame. The camera preview
 * starts in onResume and is released in onPause, so the scanner must already exist in
 * onViewCreated before the fragment resumes.
 */
package fragments.GlobalDevices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton

import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView

import fragments.BaseFragment

import listener.OnPassDataListener

import org.evsarix.carecinch.R

class ScanCodeFragment : BaseFragment() {

    private lateinit var codeScanner: CodeScanner
    private var mQrCodeBtn: RadioButton? = null
    private var mBarCodeBtn: RadioButton? = null
    /**
     * 0 selects the QR frame and 1 the barcode frame; any other value leaves the view's default
     * frame with neither button checked.
     */
    private var mFormat = 0
    private var mPassDataListener: OnPassDataListener? = null

    companion object {
        private const val ARG_INDEX_KEY = "indexKey"

        @JvmStatic
        fun newInstance(format: Int): ScanCodeFragment {
            return ScanCodeFragment().also {
                // Putting the format in the arguments lets it survive fragment recreation, unlike
                // a constructor field.
                it.arguments = Bundle().also{ bundle -> bundle.putInt(ARG_INDEX_KEY, format)}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments fail this check, mFormat stays 0 and the scanner opens in QR mode.
        if (isValidArgs()) {
            mFormat = requireArguments().getInt(ARG_INDEX_KEY)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.qr_scanner_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scannerView = view.findViewById<CodeScannerView>(R.id.scanner_view)
        val layout = view.findViewById<LinearLayout>(R.id.optionParentLayout)
        layout.setBackgroundColor(getColor(com.potyvideo.library.R.color.transparent))
        layout.findViewById<ImageView>(R.id.panel_search_crossView).visibility = View.GONE

        // These buttons come from a layout shared with other screens, which is why they carry
        // patient and practice ids and get new labels here.
        mQrCodeBtn = layout.findViewById<RadioButton>(R.id.patientRadioBtn)
        if (mQrCodeBtn != null)
            mQrCodeBtn?.text = "QR Code"

        mQrCodeBtn?.setOnClickListener {
            // set qr code
            setQRCode(scannerView)

        }

        mBarCodeBtn = layout.findViewById<RadioButton>(R.id.practiceRadioBtn)
        if (mBarCodeBtn != null)
            mBarCodeBtn?.text = "Bar Code"

        mBarCodeBtn?.setOnClickListener {
            // set bar code
            setBarCode(scannerView)

        }
        // set init format
        setByDefaultScanner(scannerView)

        // The lateinit field must be assigned here because onResume and onPause use it without a
        // check.
        codeScanner = CodeScanner(getAct(), scannerView)
        codeScanner.setZoom(3)

        codeScanner.setDecodeCallback { result ->
            // pass the scanned text back and close the scanner
            mPassDataListener?.setSelectedData(result.text)
            popupBack()
        }
        // Tapping the view restarts the preview, for example after the scanner has stopped it.
        scannerView.setOnClickListener {
            codeScanner.startPreview()
        }
    }

    private fun setByDefaultScanner(scannerView: CodeScannerView) {
        when (mFormat) {
            0 -> {
                setQRCode(scannerView)
            }
            1 -> {
                setBarCode(scannerView)
            }
        }
    }

    private fun setBarCode(scannerView: CodeScannerView) {

        // Gives a wide, short frame with a width-to-height ratio of 0.9 to 0.25, or 3.6 to 1,
        // which suits one-dimensional barcodes.
        scannerView.setFrameSize(0.85f)
        scannerView.setFrameAspectRatioWidth(0.9f)
        scannerView.setFrameAspectRatioHeight(0.25f)
        mBarCodeBtn?.isChecked = true
        mQrCodeBtn?.isChecked = false
    }

    private fun setQRCode(scannerView: CodeScannerView) {

        // Equal width and height ratios make the frame square, and its size is smaller than in
        // barcode mode.
        scannerView.setFrameSize(0.5f)
        scannerView.setFrameAspectRatioWidth(0.45f)
        scannerView.setFrameAspectRatioHeight(0.45f)
        mBarCodeBtn?.isChecked = false
        mQrCodeBtn?.isChecked = true
    }

    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Releases the camera before the superclass pause runs, so the camera is not held while
        // the fragment is in the background.
        codeScanner.releaseResources()
        super.onPause()
    }

    /**
     * Must be called before a code is decoded, or the result goes nowhere.
     */
    fun setOnDoneListener(mPassDataListener: OnPassDataListener?) {
        this.mPassDataListener = mPassDataListener
    }
}
