/*
 * Shows a full-screen dialog with the front and back images whose attachment uuids are passed to
 * the constructor. The companion showDialog builds the fragment and shows it on the given
 * FragmentManager. onViewCreated binds the three ImageViews through AQuery and makes the cross
 * icon close the dialog. It then has Glide fetch each side whose uuid is valid. onStart resizes
 * the dialog window once it exists.
 */
package fragments.Demographic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.androidquery.AQuery
import com.bumptech.glide.Glide
import org.evsarix.carecinch.R
import services.BaseService
import util.utilities.AppData
import util.utilities.DialogFragmentBase
import util.utilities.TextUtils
import util.utilities.Urls

class ShowDrivingLincDialogFragment(private val mFrontUuid: String, private val mBackUuid: String) :
    DialogFragmentBase() {
    private var mFrontImageView: ImageView? = null
    private var mBackImageView: ImageView? = null
    private var mCrossImageView: ImageView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.show_driving_linc_dialog_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(act, view)
        mFrontImageView = mAQuery.id(R.id.img_front).imageView
        mBackImageView = mAQuery.id(R.id.img_back).imageView
        mCrossImageView = mAQuery.id(R.id.img_cross).imageView
        // Tapping the cross is the only close path set up here; closeDialog does nothing unless
        // the dialog is showing.
        mCrossImageView!!.setOnClickListener { closeDialog() }
        // Each side is checked separately, so a blank back uuid still shows the front image and
        // leaves the back view with its layout background.
        if (TextUtils.isTextValid(mFrontUuid)) {
            loadImages(mFrontUuid, true, mFrontImageView)
        }
        if (TextUtils.isTextValid(mBackUuid)) {
            loadImages(mBackUuid, false, mBackImageView)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is resized here, after the dialog has been created; MATCH_PARENT in both
        // directions makes it fill the screen.
        if (dialog != null && dialog!!.window != null) {
            val window = dialog!!.window
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Clearing with resource 0 removes any layout background before Glide fills the view: the
     * front call clears the front view, the back call clears both views. The URL is attachmentsUrl
     * plus uuid plus the user token as a query parameter, passed through
     * BaseService.getTimeZoneOffSet. imgView only gates the load; the target is picked by
     * frontSide, so frontSide false loads into mBackImageView.
     */
    private fun loadImages(uuid: String, frontSide: Boolean, imgView: ImageView?) {
        if (frontSide) {
            mFrontImageView?.setBackgroundResource(0)
        } else {
            mFrontImageView?.setBackgroundResource(0);
            mBackImageView?.setBackgroundResource(0);
        }

        val DownloadGlideUrl = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken())
        if (imgView != null) {
            Glide.with(this)
                .load(DownloadGlideUrl)
                .into(if (frontSide) mFrontImageView!! else mBackImageView!!)
        }
    }

    private fun closeDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog!!.cancel()
        }
    }

    companion object {
        fun showDialog(
            frontUuid: String,
            backUuid: String,
            childFragmentManager: FragmentManager
        ) {
            val dialogFragment = ShowDrivingLincDialogFragment(frontUuid, backUuid)
            // The companion's class name is used as the fragment tag.
            dialogFragment.show(childFragmentManager, Companion::class.java.name)
        }
    }
}
