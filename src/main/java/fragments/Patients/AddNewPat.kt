/*
 * Collects a new patient's demographics, contacts, address, care providers, pharmacy and ID images
 * on one form, then posts them to the server as a single JSON request. When the view is created,
 * the fragment requests scan configuration and listing data, and the callbacks fill spinners whose
 * selection lambdas write ids and titles into the AddPatModel singleton. Typed fields are copied
 * into that singleton on pause and written back shortly after resume, so entries persist while
 * another screen is in front. savePatient checks required fields in a set order, asks for
 * confirmation and builds the request from both view text and the singleton. addPatientCallback
 * then opens the created patient.
 */
package fragments.Patients

import activities.DocToMeApplication

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import com.androidquery.AQuery
import com.bumptech.glide.Glide

import fragments.AWV.advanceDirective.AdvanceDirectiveUtil
import fragments.BaseFragment
import fragments.CCM.support.model.PhoneOptions
import fragments.Demographic.models.NorrilinConfigModel
import fragments.Demographic.models.insurances.InsUtilModel
import fragments.PatientEnrollment.utils.CamScannerUtil
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener
import fragments.PatientEnrollment.utils.customIdScanner.IdLicenseExtractionModel2
import fragments.Patients.models.AddPatModel
import fragments.Patients.models.PatMetaModel
import fragments.Patients.models.PatientRightSearchCheckModel
import fragments.Referral.model.ReferralModel
import fragments.eRx.MedUtil

import interfaces.CaptureImageListener

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import kotlin.jvm.JvmStatic

import models.NewPatientModel
import models.Patient
import models.PatientPharmacy
import models.UploadFileModel

import org.json.JSONObject
import org.evsarix.carecinch.R

import services.BaseService
import services.CallBack
import services.DemographicsService
import services.ERXService
import services.PatientService

import util.utilities.AppData
import util.utilities.CameraUtil
import util.utilities.DateTimePickerUtil
import util.utilities.DateTimeUtil
import util.utilities.DialogUtil
import util.utilities.ImageCaptureUtil
import util.utilities.ImageUtil
import util.utilities.Logger
import util.utilities.PatientUtil
import util.utilities.ProviderUtil
import util.utilities.TextUtils
import util.utilities.Urls
import util.utilities.Util
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteCrossListener
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil
import util.utilities.progressDialog.ServiceProgressDialog
import util.utilities.spinnerUtil.MaterialSpinner
import util.utilities.spinnerUtil.SpinnerItem
import util.utilities.spinnerUtil.SpinnerUtil
import util.utilities.volley.ServiceUtil

/**
 * Implements CaptureImageListener so ImageCaptureUtil can hand it a captured image file; the
 * fragment is registered as that listener only from onResume until onStop.
 */
class AddNewPat : BaseFragment(), CaptureImageListener {

    companion object {
        @JvmStatic
        fun newInstance(): AddNewPat {
            return AddNewPat()
        }
    }

    /**
     * Width and height passed with ivPhoto to ImageCaptureUtil.handleImageAfterCapture for request
     * codes 1888 and 2012; they are used nowhere else here.
     */
    private val IMG_WIDTH = 19.5f
    private val IMG_HEIGHT = 14.3f

    /**
     * The view fields stay null until initView runs from onViewCreated; the safe calls in
     * populateDataFromModel and populateExtractedValue skip any field that is still null.
     */
    private var mEtFName: EditText? = null
    private var mEtMName: EditText? = null
    private var mEtLName: EditText? = null
    private var mEtNickname: EditText? = null
    private var mSpTitle: MaterialSpinner? = null
    private var mSpSuffix: MaterialSpinner? = null
    private var mEtSSN: EditText? = null
    private var mEtPhHome: EditText? = null
    private var mEtPhWork: EditText? = null
    private var mEtPhMob: EditText? = null
    private var mEtFax: EditText? = null
    private var mEtEmail: EditText? = null
    private var mEtExtId: EditText? = null
    /**
     * Holds an AutoCompleteTextView filled from local location data rather than a MaterialSpinner;
     * picking an entry sets defaultLoc, which savePatient requires.
     */
    private var mSpDefLoc: AutoCompleteTextView? = null
    private var mSpMarital: MaterialSpinner? = null
    private var mSpEthnicity: MaterialSpinner? = null
    private var mSpRace: MaterialSpinner? = null
    private var mSpLang: MaterialSpinner? = null
    private var mSpGenderId: MaterialSpinner? = null
    private var mSpSexualOrient: MaterialSpinner? = null
    /**
     * updateMandatoryStatus reassigns it with the view it looks up again for R.id.etOther, and it
     * compares its argument to this field by reference.
     */
    private var mEtGenderIdOther: EditText? = null
    /**
     * updateMandatoryStatus reassigns it the same way, from R.id.etOtherSexualOrient.
     */
    private var mEtSexualOrientOther: EditText? = null
    private var mSpRefSource: MaterialSpinner? = null
    private var mSpGender: MaterialSpinner? = null
    private var mSpSexAtBirth: MaterialSpinner? = null
    private var mEtMotherName: EditText? = null
    private var mEtAddressOne: EditText? = null
    private var mEtAddressTwo: EditText? = null
    private var mEtCity: EditText? = null
    private var mSpState: MaterialSpinner? = null
    private var mEtZip: EditText? = null
    private var mSpCountry: MaterialSpinner? = null
    private var mEtDOB: EditText? = null
    private var mSpPharmacy: MaterialSpinner? = null
    private var mSpOccupation: MaterialSpinner? = null
    private var mSpEducation: MaterialSpinner? = null
    /**
     * Read only in savePatient, where its checked state becomes the veteran value.
     */
    private var mChkVeteran: CheckBox? = null
    private var mSpResidentialStatus: MaterialSpinner? = null

    /**
     * Each provider field is bound in initView to a remote suggestion adapter; picking a
     * suggestion locks the field until its cross image is tapped.
     */
    private var mEtPrimaryPrv: AutoCompleteTextView? = null
    private var mEtReferringPrv: AutoCompleteTextView? = null
    private var mEtRenderingPrv: AutoCompleteTextView? = null


    /**
     * Show the front and back licence images that loadImages fetches by uuid after an ID scan.
     */
    private var mIvFront: ImageView? = null
    private var mIvBack: ImageView? = null

    /**
     * Stays NONE unless onCreate finds valid arguments, in which case it takes argDirStr.
     */
    private var mNavigationDirection: String = NONE
    /**
     * Created in onCreate; savePatient dereferences it with !!, so it relies on onCreate having
     * run first.
     */
    private var mDemographicsService: DemographicsService? = null
    private var erxService: ERXService? = null
    private var capturingImageData: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here, before onViewCreated, because the config request and savePatient both use
        // this one instance.
        mDemographicsService = DemographicsService(act)

        // Only valid arguments replace the NONE default of mNavigationDirection.
        if (isValidArgs) {
            mNavigationDirection = argDirStr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.add_new_patient, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the title is set again whenever the fragment becomes visible
        // after being stopped.
        setActionBarTitle("Add New Patient", null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view lookup in initView, the callbacks and loadImages goes through mAQuery, so it
        // must be built from this view before any of them run.
        mAQuery = AQuery(act, view)

        // Loads the scan configuration that onOptionsItemSelected checks through
        // NorrilinConfigModel.isDataValid before it starts a scan.
        mDemographicsService?.getNorrilinConfig(CallBack(this, "configCallBack"), false)

        erxService?.getAllStates(getPatPid(), CallBack(this, "getStatesCallBack"), false)

        // The listing requests go out before initView creates the spinners. Their callbacks write
        // into those spinners, so this order relies on the responses being handled after
        // onViewCreated returns.
        loadApiCalls()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Registers this fragment so captureImage receives files from ImageCaptureUtil; onStop
        // clears the registration again.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this)
        // Posted with a 350 ms delay instead of run at once, so the values saved in onPause are
        // put back after this resume pass finishes rather than during it.
        mUiHandler.postDelayed(this::populateDataFromModel, 350)
    }

    override fun onStop() {
        // Cleared before super.onStop, so no captured file is delivered while the fragment is
        // stopped.
        ImageCaptureUtil.getInstance().setCaptureImageListener(null)
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Copies typed text into AddPatModel whenever the fragment leaves the foreground;
        // populateDataFromModel reads it back after the next resume.
        saveDataIntoModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are handled only for CameraUtil.RESULT_OK and a valid activity; any other result
        // falls through to the lockout reset at the end.
        if (resultCode == CameraUtil.RESULT_OK && isValidAct) {
            when (requestCode) {
                // Request code 0 carries a picked file, whose path and name are read from the
                // picker intent.
                0 -> {
                    if (data != null) {
                        data.apply {
                            val filePath = ImageUtil.getPickerFilePath(data)
                            val fileName = ImageUtil.getPickerFileName(data)

                            // A restricted file type shows a toast and ends onActivityResult here,
                            // so the lockout reset at the end is not reached on this path.
                            if (AdvanceDirectiveUtil.isRestrictedFile(TextUtils.getFileTypeFromPath(fileName))) {
                                showToast("Please attach a valid file.")
                                return
                            }
                            // Path and name are joined by plain concatenation, so the path must
                            // end with a separator. For example, "/storage/docs/" plus "card.pdf"
                            // gives "/storage/docs/card.pdf".
                            if (fileName.isNotEmpty() && filePath.isNotEmpty()) {
                                try {
                                    File(filePath + fileName).apply {
                                        (mAQuery.id(R.id.btnSaveMain) as AQuery).enabled(false)
                                        // Inside apply, this is the File, so the callback target
                                        // is named explicitly as this@AddNewPat.
                                        PatientService(act).uploadEFaxFile(this, CallBack(this@AddNewPat, "eFaxAttachmentCallBack"))
                                    }
                                } catch (e: Exception) {
                                    // A failure to build the file or start the upload is logged,
                                    // and its message is shown as a toast.
                                    Logger.logException(e)
                                    showToast(e.message)
                                }
                            }
                        }
                    }
                }
                // Both request codes go unchanged to ImageCaptureUtil, which places the image into
                // ivPhoto at IMG_WIDTH by IMG_HEIGHT.
                1888, 2012 -> {
                    // Clears the placeholder background so it does not show behind the captured
                    // image.
                    mAQuery.id(R.id.ivPhoto).imageView.setBackgroundResource(0)

                    ImageCaptureUtil.getInstance().handleImageAfterCapture(act, resultCode, requestCode, data,
                            mAQuery, R.id.ivPhoto, IMG_WIDTH, IMG_HEIGHT)
                }
            }
        }
        // Runs after every result, successful or not, except when the restricted-file check
        // returned early.
        DocToMeApplication.prefs.enableLockOutFromApp(false)
    }

    /**
     * Reads the whole file into a buffer sized from File.length() and then deletes the file.
     * fileUri must not be null, or the !! throws before any read.
     */
    private fun readFromFile(fileUri: String?): ByteArray {
        val file = File(fileUri!!)
        val bytes = file.length().toInt()
        val buffer = ByteArray(bytes)
        // Read errors are only printed, so the caller still gets a buffer of length() bytes, left
        // zero where nothing was read.
        try {
            val input: InputStream = FileInputStream(file)
            (BufferedInputStream(input).apply {
                read(buffer, 0, bytes)
                close()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //delete original file
        file.delete()

        // Returned even after a failed read; by then the file has already been deleted.
        return buffer
    }

    /**
     * Set in onCreateOptionsMenu and made visible in onPrepareOptionsMenu.
     */
    private var menuScanLicense: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears the menu first, so only the items from add_pat_menu remain.
        menu.clear()
        inflater.inflate(R.menu.add_pat_menu, menu)

        menuScanLicense = menu.findItem(R.id.action_scan_license)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_scan_license) {
            // The scan starts only when configCallBack stored a valid configuration. Otherwise a
            // toast is shown, and the item is still reported as handled.
            if (NorrilinConfigModel.getInstance().isDataValid) {
                startNorrilinScan()
            } else {
                showToast("Scan configs not found.")
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Relies on onCreateOptionsMenu having set menuScanLicense. The framework creates the menu
        // before preparing it, and the !! throws if the item was never found.
        menuScanLicense!!.isVisible = true
    }

    private var facialLivelinessResultString: String? = null
    private var capturedFaceImage: Bitmap? = null
    private var capturedSelfieImage: Bitmap? = null
    private var processingFacialLiveness: Boolean = false

    /**
     * Stores the configuration response, which may be null, in the NorrilinConfigModel singleton
     * for later checks.
     */
    fun configCallBack(callie: Any, model: Any?) {
        NorrilinConfigModel.getInstance().setList(model as NorrilinConfigModel?)
    }

    /**
     * Handles the upload of a captured image. The response code is turned into a string and
     * compared with "0": a code of 0 passes, and a null code becomes "null" and fails. On success,
     * the attachment id goes into AddPatModel.uuid, which savePatient sends as "file".
     */
    fun uploadImageFileCallBack(callie: Any, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (("" + UploadFileModel.getInstance().response.code).equals("0", ignoreCase = true)) {
            Logger.log("Image Attachment id : " + UploadFileModel.getInstance().response.data.attachmentId)
            val attachedFile = ReferralModel.AttachedFile()
            attachedFile.title = UploadFileModel.getInstance().response.data.title
            attachedFile.uuid = UploadFileModel.getInstance().response.data.attachmentId
            AddPatModel.getInstance().uuid = attachedFile.uuid
            // Deleting the local image file needs a valid activity; without one, the file stays on
            // disk.
            if (isValidAct) {
                ImageCaptureUtil.getInstance().deleteImageFile(act)
            }
        } else {
            // A failed upload is only logged, and AddPatModel.uuid keeps its previous value.
            Logger.log("Image Attachment error : ")
        }
    }

    /**
     * Handles the upload of a file picked with request code 0. It accepts any code that
     * ServiceUtil.isValidCode allows, and it requires non-null data before reading the title and
     * id.
     */
    fun eFaxAttachmentCallBack(callie: Any, model: Any?) {
        UploadFileModel.getInstance().setList(model as UploadFileModel?)
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            if (UploadFileModel.getInstance().response.data != null) {
                val attachedFile = ReferralModel.AttachedFile()
                attachedFile.title = UploadFileModel.getInstance().response.data.title
                attachedFile.uuid = UploadFileModel.getInstance().response.data.attachmentId
            }
        }
    }

    /**
     * InsUtilModel is one singleton that suffixCallBack also writes, so each callback builds its
     * adapter from response.data immediately rather than later.
     */
    fun languageCallBack(callie: Any, model: Any?) {
        InsUtilModel.getInstance().setList(model as InsUtilModel?)

        if (ServiceUtil.isValidCode(InsUtilModel.getInstance().response.code.toString()) && InsUtilModel.getInstance().isDataValid) {

            // Choosing a language stores its id, which is posted, and its title, which
            // populateDataFromModel uses to select it again.
            SpinnerUtil.setSpinnerAdapter(act, mSpLang, SpinnerUtil.getSpinnerData(InsUtilModel.getInstance().response.data),
                    {
                        AddPatModel.getInstance().languageId = ((it.dataItem) as InsUtilModel.Data).id
                        AddPatModel.getInstance().languageTitle = ((it.dataItem) as InsUtilModel.Data).title
                    })
        }
    }

    /**
     * Fills the suffix spinner; the stored value is the slug, which savePatient posts as "suffix".
     */
    fun suffixCallBack(callie: Any, model: Any?) {
        InsUtilModel.getInstance().setList(model as InsUtilModel?)

        if (ServiceUtil.isValidCode(InsUtilModel.getInstance().response.code.toString()) && InsUtilModel.getInstance().isDataValid) {

            SpinnerUtil.setSpinnerAdapter(act, mSpSuffix, SpinnerUtil.getSpinnerData(InsUtilModel.getInstance().response.data),
                    {
                        AddPatModel.getInstance().suffix = ((it.dataItem) as InsUtilModel.Data).slug
                    })
        }
    }

    /**
     * Fills every listing control from one PatMetaModel response. Each list is gated by its own
     * validity flag, so a missing list leaves just that control empty. Each selection lambda casts
     * dataItem to the type its list holds: InsUtilModel.Data for most, PatMetaModel.StateData for
     * states and LocationData for locations. A mismatch throws ClassCastException when the user
     * picks an item.
     */
    fun getAllMetaCallBack(callie: Any, model: Any?) {
        PatMetaModel.getInstance().setList(model as PatMetaModel?)

        if (ServiceUtil.isValidCode(PatMetaModel.getInstance().response.code.toString()) && PatMetaModel.getInstance().isDataValid) {

            if (PatMetaModel.getInstance().isTitlesValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpTitle, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.titles),
                        {
                            // Title stores the slug, which savePatient posts and
                            // populateDataFromModel uses to select it again.
                            AddPatModel.getInstance().title = ((it.dataItem) as InsUtilModel.Data).slug
                        })
            }

            if (PatMetaModel.getInstance().isSexValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpGender, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.sex),
                        {
                            // Gender keeps the id in gender and the slug in genderTitle;
                            // savePatient posts the id as "sex".
                            AddPatModel.getInstance().gender = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().genderTitle = ((it.dataItem) as InsUtilModel.Data).slug
                            // Resets and hides the sex-at-birth control first, so switching away
                            // from Unknown clears any earlier choice.
                            setSexAtBirthSp(false)
                            // The check reads the stored id, not the slug, ignoring case. For
                            // example, an id of "unknown" brings the control back, while "U" does
                            // not.
                            if (TextUtils.areTwoStrEqIgnore(AddPatModel.getInstance().gender, "Unknown")) {
                                setSexAtBirthSp(true);
                            }
                        })
            }

            if (PatMetaModel.getInstance().isGenderIdentityValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpGenderId, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.genderIdentity),
                        {
                            //handle one special case
                            if (TextUtils.isTextEquals((it.dataItem as InsUtilModel.Data).id, "17897")) {
                                // Only the option with id "17897" makes the Gender Identity Other
                                // field required and enabled.
                                updateMandatoryStatus(mEtGenderIdOther, true)
                            }
                            AddPatModel.getInstance().genderIdentityId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().genderIdentityTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isSexualOrientValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpSexualOrient, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.sexualOrientation),
                        {
                            //handle one special case
                            if (TextUtils.isTextEquals((it.dataItem as InsUtilModel.Data).id, "17881")) {
                                // Only the option with id "17881" makes the Sexual Orientation
                                // Other field required and enabled.
                                updateMandatoryStatus(mEtSexualOrientOther, true)
                            }
                            AddPatModel.getInstance().sexualOrientId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().sexualOrientTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isMaritalValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpMarital, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.marital),
                        {
                            // Both the marital status id and its title are posted.
                            AddPatModel.getInstance().maritalStautsId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().maritalStautsTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isCountryValid) {

                SpinnerUtil.setSpinnerAdapter(act, mSpCountry, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.country),
                        {
                            // Only countryTitle is posted, under "country_code"; countryId stays
                            // in the model.
                            AddPatModel.getInstance().countryId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().countryTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isRefSourceValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpRefSource, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.refsource),
                        {
                            // Referral source keeps only the id, which populateDataFromModel also
                            // passes to select it again.
                            AddPatModel.getInstance().referral_source = ((it.dataItem) as InsUtilModel.Data).id
                        })
            }

            if (PatMetaModel.getInstance().isRaceValid) {
                // Offers only the races that getActiveRaces returns, not the raw race list.
                SpinnerUtil.setSpinnerAdapter(act, mSpRace, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().getActiveRaces()), {
                    AddPatModel.getInstance().raceId = ((it.dataItem) as InsUtilModel.Data).id
                    AddPatModel.getInstance().raceTitle = ((it.dataItem) as InsUtilModel.Data).title
                })
            }

            if (PatMetaModel.getInstance().isEthnicityValid) {
                // Likewise limited to what getActiveEthnicity returns.
                SpinnerUtil.setSpinnerAdapter(act, mSpEthnicity, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().getActiveEthnicity()),
                        {
                            AddPatModel.getInstance().ethnicityId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().ethnicityTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isStateValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpState, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.state),
                        {
                            // States use PatMetaModel.StateData; the id goes into state, which
                            // savePatient requires and posts.
                            AddPatModel.getInstance().state = ((it.dataItem) as PatMetaModel.StateData).id
                            AddPatModel.getInstance().stateTitle = ((it.dataItem) as PatMetaModel.StateData).title
                        })
            }

            if (PatMetaModel.getInstance().isLocationValid) {
                // Location is an autocomplete over local data. Its lambda receives the item
                // untyped, casts it to SpinnerItem and then to LocationData, and stores the id as
                // defaultLoc and the name as its title.
                AutoCompleteUtil.setWithLocalData(act, mSpDefLoc, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.location),
                        NONE, {
                    AddPatModel.getInstance().defaultLoc = ((it as SpinnerItem).dataItem as PatMetaModel.LocationData).id
                    AddPatModel.getInstance().defaultLocTitle = ((it).dataItem as PatMetaModel.LocationData).name
                })
            }

            if (PatMetaModel.getInstance().isEducationValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpEducation, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.education),
                        {
                            AddPatModel.getInstance().educationId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().educationTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isOccupationValid) {
                SpinnerUtil.setSpinnerAdapter(act, mSpOccupation, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.occupation),
                        {
                            AddPatModel.getInstance().occupationId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().occupationTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }

            if (PatMetaModel.getInstance().isValidResidentialStatus) {
                // The residential status id is posted as "residential_status"; the title stays in
                // the model.
                SpinnerUtil.setSpinnerAdapter(act, mSpResidentialStatus, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.residentialStatus),
                        {
                            AddPatModel.getInstance().residentialId = ((it.dataItem) as InsUtilModel.Data).id
                            AddPatModel.getInstance().residentialTitle = ((it.dataItem) as InsUtilModel.Data).title
                        })
            }
        }
    }

    /**
     * Always starts by disabling the sex-at-birth spinner, marking it required or optional by
     * enable, clearing both model fields to NONE and hiding it. Only with enable true does it
     * refill the options from getSexAtBirthOptionList and show the spinner again, so every call
     * leaves no earlier choice behind.
     */
    private fun setSexAtBirthSp(enable: Boolean) {
        SpinnerUtil.disableSpinner(act, mSpSexAtBirth, NONE)
        SpinnerUtil.updateRequiredToOptional(act, "Sex Assigned at Birth", R.id.spSexAtBirth, enable)
        AddPatModel.getInstance().sexAtBirthId = NONE
        AddPatModel.getInstance().sexAtBirth = NONE
        goneView(mAQuery, R.id.spSexAtBirth)
        if (enable) {
            SpinnerUtil.setSpinnerAdapter(act, mSpSexAtBirth, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().getSexAtBirthOptionList()),
                    {
                        AddPatModel.getInstance().sexAtBirthId = ((it.dataItem) as InsUtilModel.Data).id
                        AddPatModel.getInstance().sexAtBirth = ((it.dataItem) as InsUtilModel.Data).title
                    })
            showView(mAQuery, R.id.spSexAtBirth)
        }
    }

    /**
     * Called by ImageCaptureUtil while this fragment is its registered listener, from onResume to
     * onStop.
     */
    override fun captureImage(imageFile: File) {
        uploadImageWithProgress(imageFile)
    }

    /**
     * Disables the main save button first. The upload runs only with a valid activity, and its
     * result reaches uploadImageFileCallBack.
     */
    private fun uploadImageWithProgress(file: File) {
        (mAQuery.id(R.id.btnSaveMain) as AQuery).enabled(false)

        if (isValidAct) {
            PatientService(act).uploadEFaxFile(file, CallBack(this, "uploadImageFileCallBack"))
        }
    }

    /**
     * Binds the primary care field to a remote suggestion adapter. The URL is formatted with the
     * user token and NONE in its two slots, and suggestions are parsed by getPriRefSuggestionList.
     * A chosen suggestion is saved only when its id is valid, but the cross image is shown either
     * way.
     */
    private fun searchPrimaryCarePrv() {
        val autocompleteAdapterUtil = AutoCompleteAdapterUtil()
        val url = String.format(Urls.searchPrimaryReferringSearchUrl(), AppData.getUserToken(), NONE)

        if (isValidAct) {
            autocompleteAdapterUtil.setParams(act, mAQuery, url, R.id.etPrimaryPrv, { json, callback ->
                callback.setRequiredData(ProviderUtil.getPriRefSuggestionList(json))
            })
        }

        // The adapter is attached even when the activity check above failed and setParams was
        // skipped.
        mEtPrimaryPrv!!.setAdapter(autocompleteAdapterUtil.autocompleteAdapter)

        AutoCompleteUtil.setItemListener(mEtPrimaryPrv, {
            //save data into model
            if (TextUtils.isTextValid(it.id)) {
                AddPatModel.getInstance().primaryCareId = it.id
                AddPatModel.getInstance().primaryCareTitle = it.name
                // primary_care_type is set to "provider" only here, and savePatient posts it
                // inside CareProvider.
                AddPatModel.getInstance().primary_care_type = "provider"
            }
            //show cross img
            attachPrimaryPrvCross()
        })
    }

    /**
     * Makes the field non-focusable so the picked name cannot be edited; the cross listener makes
     * it focusable in touch mode again and clears the text.
     */
    private fun attachPrimaryPrvCross() {
        mEtPrimaryPrv!!.setFocusable(false)
        mEtPrimaryPrv!!.setSelection(0)

        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.etPrimaryPrv, true, mPrimaryPrvCrossListener)
    }

    /**
     * Follows the same flow as searchPrimaryCarePrv against the external referring URL, saving
     * refCareId and refCareName.
     */
    private fun searchReferringPrv() {
        val autocompleteAdapterUtil = AutoCompleteAdapterUtil()
        val referringPovUrl = Urls.searchExternalReferringUrl()
        val url = String.format(referringPovUrl, AppData.getUserToken(), NONE)
        if (isValidAct) {
            autocompleteAdapterUtil.setParams(act, mAQuery, url, R.id.etReferringPrv, { json, callback ->
                callback.setRequiredData(ProviderUtil.getPriRefSuggestionList(json))
            })
        }

        mEtReferringPrv!!.setAdapter(autocompleteAdapterUtil.autocompleteAdapter)

        AutoCompleteUtil.setItemListener(mEtReferringPrv, {
            //save data into model
            if (TextUtils.isTextValid(it.id)) {
                AddPatModel.getInstance().refCareId = it.id
                AddPatModel.getInstance().refCareName = it.name
            }
            //show cross img
            attachReferringPrvCross()
        })
    }

    private fun attachReferringPrvCross() {
        mEtReferringPrv!!.setFocusable(false)
        mEtReferringPrv!!.setSelection(0)

        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.etReferringPrv, true, mRefPrvCrossListener)
    }

    /**
     * Follows the same flow against the rendering provider URL, with suggestions parsed by
     * getRenderingPrvList into renCareId and renCareTitle.
     */
    private fun searchRenPrv() {
        val autocompleteAdapterUtil = AutoCompleteAdapterUtil()

        val searchPovUrl = Urls.searchRenderingPrv()
        val url = String.format(searchPovUrl, AppData.getUserToken(), NONE)
        if (isValidAct) {
            autocompleteAdapterUtil.setParams(act, mAQuery, url, R.id.etRenderingPrv, { json, callback ->
                callback.setRequiredData(ProviderUtil.getRenderingPrvList(json))
            })
        }

        mEtRenderingPrv!!.setAdapter(autocompleteAdapterUtil.autocompleteAdapter)

        AutoCompleteUtil.setItemListener(mEtRenderingPrv, {
            //save data into model
            if (TextUtils.isTextValid(it.id)) {
                AddPatModel.getInstance().renCareId = it.id
                AddPatModel.getInstance().renCareTitle = it.name
            }
            //show cross img
            attachRenPrvCross()
        })
    }

    private fun attachRenPrvCross() {
        mEtRenderingPrv!!.setFocusable(false)
        mEtRenderingPrv!!.setSelection(0)
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.etRenderingPrv, true, mRenPrvCrossListener)
    }

    /**
     * Starts the ID or licence scan; errors become toasts.
     */
    private fun startNorrilinScan() {
        CamScannerUtil.getInstance().startIdLicenceScan(act, object : CamScannerResultListener<IdLicenseExtractionModel2.Data> {
            override fun onError(error: String?) {
                showToast(error)
            }

            override fun onDataExtracted(data: IdLicenseExtractionModel2.Data?) {
                // A null result from the scanner is dropped without any message.
                data?.let { populateExtractedValue(data) }
            }

        })
    }

    /**
     * Copies scanned values into the text fields and, for gender and state, into both the spinner
     * display and AddPatModel. The front and back image uuids are stored for savePatient and then
     * loaded into the two image views.
     */
    private fun populateExtractedValue(data: IdLicenseExtractionModel2.Data) {
        mEtFName?.setText(data.extractedData.firstName)
        mEtMName?.setText(data.extractedData.middleName)
        mEtLName?.setText(data.extractedData.lastName)
        mEtAddressOne?.setText(data.extractedData.address.state)
        mEtCity?.setText(data.extractedData.address.city)
        mEtZip?.setText(data.extractedData.address.zip)
        mEtDOB?.setText(data.extractedData.dob)
        SpinnerUtil.setSpinnerDefaultData(mSpGender, data.extractedData.gender)
        // The scanned gender text is stored as both id and title, so the Unknown check in
        // savePatient compares against that text.
        AddPatModel.getInstance().gender = data.extractedData.gender
        AddPatModel.getInstance().genderTitle = data.extractedData.gender

        SpinnerUtil.setSpinnerDefaultData(mSpState, data.extractedData.stateName)
        AddPatModel.getInstance().state = data.extractedData.stateId
        AddPatModel.getInstance().stateTitle = data.extractedData.stateName

        SpinnerUtil.setSpinnerDefaultData(mSpCountry, "USA");
        AddPatModel.getInstance().frontUuid = data.frontUuid
        AddPatModel.getInstance().backUuid = data.backUuid

        //populate images
        loadImages(AddPatModel.getInstance().frontUuid, true)
        loadImages(AddPatModel.getInstance().backUuid, false)
    }

    /**
     * Creates every control through the shared helpers. Gender and State are the only spinners
     * created with the flag set to true, and savePatient checks both. The later steps need their
     * fields to exist first: the two updateMandatoryStatus calls, the date picker and the three
     * provider searches.
     */
    private fun initView() {
        mSpTitle = SpinnerUtil.getCustomSpinner(act, "Title", R.id.spTitle, false, null)
        mSpSuffix = SpinnerUtil.getCustomSpinner(act, "Suffix", R.id.spSuffix, false, null)
        mSpGender = SpinnerUtil.getCustomSpinner(act, "Gender", R.id.spGender, true, null)
        mSpSexAtBirth = SpinnerUtil.getCustomSpinner(act, "Sex Assigned at Birth", R.id.spSexAtBirth, false, null)
        mSpDefLoc = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.spDefLoc, "Default Location", true)
        mSpMarital = SpinnerUtil.getCustomSpinner(act, "Marital Status", R.id.spMarital, false, null)
        mSpCountry = SpinnerUtil.getCustomSpinner(act, "Country", R.id.spCountry, false, null)
        mSpRace = SpinnerUtil.getCustomSpinner(act, "Race", R.id.spRace, false, null)
        mSpEthnicity = SpinnerUtil.getCustomSpinner(act, "Ethnicity", R.id.spEthnicity, false, null)
        mSpLang = SpinnerUtil.getCustomSpinner(act, "Preferred Language", R.id.spLanguage, false, null)
        mSpGenderId = SpinnerUtil.getCustomSpinner(act, "Gender Identity", R.id.spGenderID, false, null)
        mSpSexualOrient = SpinnerUtil.getCustomSpinner(act, "Sexual Orientation", R.id.spSexualOrient, false, null)
        mSpRefSource = SpinnerUtil.getCustomSpinner(act, "Referral Source", R.id.spRefSource, false, null)
        mSpState = SpinnerUtil.getCustomSpinner(act, "State", R.id.spState, true, null)
        mSpPharmacy = SpinnerUtil.getCustomSpinner(act, NONE, R.id.spPharmacy, false, null)
        mSpOccupation = SpinnerUtil.getCustomSpinner(act, "Occupation", R.id.sp_occupation, false, null)
        mSpEducation = SpinnerUtil.getCustomSpinner(act, "Education", R.id.sp_education, false, null)
        mSpResidentialStatus = SpinnerUtil.getCustomSpinner(act, "Residential Status", R.id.spResidentialStatus, false, null)

        mChkVeteran = getCheckBox(mAQuery, R.id.chk_veteran)

        mEtFName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.etFName, 0, true)
        mEtMName = Util.getFloatingLabelInput(mAQuery, "Middle Name", R.id.etMName, 0, false)
        mEtLName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etLName, 0, true)
        // DOB is a non-focusable input, so its value comes from the date picker that
        // handleDatePickers binds.
        mEtDOB = Util.getDisableFloatingInputNoFocus(mAQuery, "DOB", R.id.etDOB, true, null, false)
        mEtSSN = Util.getNumberFloatingInput(mAQuery, "SSN (Last 4 digit)", R.id.etSSN, 0, false)
        mEtPhHome = Util.getPhoneFloatingInput(mAQuery, "Phone Home", R.id.etPhHome, 0, false)
        mEtPhMob = Util.getPhoneFloatingInput(mAQuery, "Phone Mobile", R.id.etPhMob, 0, false)
        mEtPhWork = Util.getPhoneFloatingInput(mAQuery, "Phone Work", R.id.etPhWork, 0, false)
        mEtFax = Util.getPhoneFloatingInput(mAQuery, "Fax", R.id.etFax, 0, false)
        mEtExtId = Util.getFloatingLabelInput(mAQuery, "External ID", R.id.etExtID, 0, false)
        mEtEmail = Util.getEmailFloatingInput(mAQuery, "Email", R.id.etEmail, 0, false)
        mEtMotherName = Util.getFloatingLabelInput(mAQuery, "Mother`s Name", R.id.etMotherName, 0, false)
        mEtAddressOne = Util.getFloatingLabelInput(mAQuery, "Line 1", R.id.etAddressOne, 0, true)
        mEtAddressTwo = Util.getFloatingLabelInput(mAQuery, "Line 2", R.id.etAddressTwo, 0, false)
        mEtCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCity, 0, true)
        mEtZip = Util.getFloatingLabelInput(mAQuery, "Zip", R.id.etZip, 0, true)
        mEtNickname = Util.getFloatingLabelInput(mAQuery, "Nickname", R.id.etNickname, 0, false)

        // Each phone field gets a mask whose listener stores the value under its PhoneOptions key.
        setPhoneMasking(mEtPhHome, PhoneOptions.HOME_KEY);
        setPhoneMasking(mEtPhMob, PhoneOptions.MOBILE_KEY);
        setPhoneMasking(mEtPhWork, PhoneOptions.WORK_KEY);
        setPhoneMasking(mEtFax, PhoneOptions.FAX_KEY);

        mEtPrimaryPrv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etPrimaryPrv, "Primary Care Provider", false)
        mEtReferringPrv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etReferringPrv, "Referring Provider", false)
        mEtRenderingPrv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etRenderingPrv, "Rendering Provider", false)

        // Both Other fields start out not required and disabled. The calls rely on null
        // comparisons. Here mEtGenderIdOther is still null, so null == null picks the first
        // branch. On the next call mEtGenderIdOther is set, so the second branch matches null ==
        // null instead. Swapping the two calls would set the gender identity field twice and leave
        // the other one null.
        updateMandatoryStatus(mEtGenderIdOther, false)
        updateMandatoryStatus(mEtSexualOrientOther, false)
        handleDatePickers(mEtDOB)

        (mAQuery.id(R.id.rlUploadImage) as AQuery).clicked {
            // Opens the picker dialog; the chosen intent is started through the activity with the
            // request code the dialog supplies.
            ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(act, { intent, requestCode ->
                act.startActivityForResult(intent, requestCode)
            });
        }

        // The provider searches run after their three autocomplete fields exist, since each one
        // dereferences its field with !!.
        searchPrimaryCarePrv()
        searchReferringPrv()
        searchRenPrv()

        (mAQuery.id(R.id.llPharmacy) as AQuery).clicked {
            //show pharmacy search
            MedUtil.invokeSearchPharmacy(act, PatientUtil.DIRECTION_FROM_ADD_PAT, null, "")

        }

        // Image views for the licence front and back, filled by loadImages.
        mIvFront = getImgView(mAQuery, R.id.img_front)
        mIvBack = getImgView(mAQuery, R.id.img_back)


        (mAQuery.id(R.id.btnCancel) as AQuery).clicked { onCustomBackPress() }
        (mAQuery.id(R.id.btnSave) as AQuery).clicked { savePatient() }


    }

    override fun onCustomBackPress() {
        super.onCustomBackPress()
    }

    /**
     * Clears the field, makes it editable again and hides the cross image.
     */
    private val mPrimaryPrvCrossListener = AutoCompleteCrossListener {
        mEtPrimaryPrv!!.setText(NONE)
        mEtPrimaryPrv!!.setFocusableInTouchMode(true)

        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.etPrimaryPrv)
    }

    private val mRefPrvCrossListener = AutoCompleteCrossListener {
        mEtReferringPrv!!.setText(NONE)
        mEtReferringPrv!!.setFocusableInTouchMode(true)

        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.etReferringPrv)
    }

    private val mRenPrvCrossListener = AutoCompleteCrossListener {
        mEtRenderingPrv!!.setText(NONE)
        mEtRenderingPrv!!.setFocusableInTouchMode(true)

        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.etRenderingPrv)
    }

    private var mHomeNumber: String = NONE
    private var mMobileNumber: String = NONE
    private var mWorkNumber: String = NONE
    private var mFaxNumber: String = NONE

    /**
     * Routes the masked value into the number field that matches key. For example, a value typed
     * into the mobile field with MOBILE_KEY lands in mMobileNumber.
     */
    private fun setPhoneMasking(phoneField: EditText?, key: PhoneOptions) {
        PhoneNumberMaskUtil.setMaskListener(phoneField, NONE, {
            when (key) {
                PhoneOptions.HOME_KEY -> {
                    mHomeNumber = it
                }
                PhoneOptions.MOBILE_KEY -> {
                    mMobileNumber = it
                }
                PhoneOptions.WORK_KEY -> {
                    mWorkNumber = it
                }
                PhoneOptions.FAX_KEY -> {
                    mFaxNumber = it
                }
            }
        })
    }

    /**
     * Finds the field by reference and rebinds it from its layout id with the required flag, then
     * sets enabled to match, so a required field is editable and an optional one is not. Any other
     * view leaves both fields untouched.
     */
    private fun updateMandatoryStatus(viewClicked: EditText?, required: Boolean) {
        if (viewClicked == mEtGenderIdOther) {
            mEtGenderIdOther = Util.getPhoneFloatingInput(mAQuery, "Other", R.id.etOther, 0, required)
            mEtGenderIdOther?.isEnabled = required
        } else if (viewClicked == mEtSexualOrientOther) {
            mEtSexualOrientOther = Util.getPhoneFloatingInput(mAQuery, "Other", R.id.etOtherSexualOrient, 0, required)
            mEtSexualOrientOther?.isEnabled = required
        }
    }

    /**
     * Each click opens the picker and registers a date-set listener on the shared
     * DateTimePickerUtil instance. That listener converts the field text to server format into
     * AddPatModel.DOB. onPause later stores the raw text in DOB, and savePatient converts the
     * field text itself.
     */
    private fun handleDatePickers(viewClicked: EditText?) {
        viewClicked!!.setOnClickListener {
            DateTimePickerUtil.getInstance().showDatePickerDialog(act, viewClicked, false, true)

            DateTimePickerUtil.getInstance().setOnDateSetCustomListener {
                val date = DateTimeUtil.getServerDate(getFieldText(viewClicked))
                // Compared by identity, so only the DOB field updates the model.
                if (viewClicked === mEtDOB) {
                    AddPatModel.getInstance().DOB = (date)
                }
            }
        }
    }

    /**
     * Sends three independent listing requests, each on its own DemographicsService. Responses can
     * arrive in any order, which is why each callback reads its own response at once.
     */
    private fun loadApiCalls() {
        DemographicsService(act).getListing(CallBack(this, "getAllMetaCallBack"), true)
        DemographicsService(act).getSuffixList(CallBack(this, "suffixCallBack"), true)
        DemographicsService(act).getLanguageList(CallBack(this, "languageCallBack"), true)

    }

    /**
     * Validation stops at the first failure with a toast, in this order: first and last name; at
     * least one of home, work or mobile phone, where fax does not count; gender; sex at birth when
     * gender is Unknown; a chosen default location; address line one; city; state; and zip. Only
     * then does the confirmation dialog appear.
     */
    private fun savePatient() {
        //add validations
        if (!TextUtils.isTextValid(getFieldText(mEtFName))) {
            showToast("Please enter First Name")
            return
        }
        if (!TextUtils.isTextValid(getFieldText(mEtLName))) {
            showToast("Please enter Last Name")
            return
        }
        // Uses isValidValues rather than isTextValid; the error shows only when all three phone
        // fields fail it.
        if (!TextUtils.isValidValues(getFieldText(mEtPhHome)) && !TextUtils.isValidValues(getFieldText(mEtPhWork)) && !TextUtils.isValidValues(getFieldText(mEtPhMob))) {
            showToast("Atleast 1 phone number is required Home/Work/Mobile")
            return
        }
        if (!isTextValid(AddPatModel.getInstance().gender)) {
            showToast("Please select Gender")
            return
        }
        if (TextUtils.isTextValid(AddPatModel.getInstance().gender) &&
                TextUtils.areTwoStrEqIgnore(AddPatModel.getInstance().gender, "Unknown")) {
            if (!TextUtils.isTextValid(AddPatModel.getInstance().sexAtBirthId)) {
                showToast("Please select sex assigned at birth")
                return
            }
        }
        // Checks the id stored by the location lambda, so text typed into the field without
        // picking a suggestion does not pass.
        if (!isTextValid(AddPatModel.getInstance().defaultLoc)) {
            showToast("Please select a valid Default Location")
            return
        }
        if (!isTextValid(getFieldText(mEtAddressOne))) {
            showToast("Please enter Address")
            return
        }
        if (!isTextValid(getFieldText(mEtCity))) {
            showToast("Please enter City")
            return
        }
        if (!isTextValid(AddPatModel.getInstance().state)) {
            showToast("Please select a State")
            return
        }
        if (!isTextValid(getFieldText(mEtZip))) {
            showToast("Please enter Zip Code of 5 or 9 digits")
            return
        }

        // The request is built only when the user accepts; declining leaves the form as it is.
        DialogUtil.showConformationDialog(act, DialogUtil.CONFIRM, "Are you sure you want to add save Patient?", { result ->
            if (DialogUtil.isAccept(result)) {
                try {
                    val info = JSONObject()
                    // DOB is converted from the field text here, not taken from AddPatModel.DOB.
                    info.put("DOB", DateTimeUtil.getServerDate(getFieldText(mEtDOB)))
                    info.put("city", getFieldText(mEtCity))
                    info.put("country_code", AddPatModel.getInstance().countryTitle)
                    info.put("default_location", AddPatModel.getInstance().defaultLoc)
                    // deliver_statement_to is always "0", and previous_fname and previous_lname
                    // are always NONE.
                    info.put("deliver_statement_to", "0")
                    info.put("email", getFieldText(mEtEmail))
                    info.put("ethnicity", AddPatModel.getInstance().ethnicityId)
                    info.put("ethnicity_title", AddPatModel.getInstance().ethnicityTitle)
                    info.put("external_id", getFieldText(mEtExtId))
                    info.put("fax", getFieldText(mEtFax))
                    info.put("fname", getFieldText(mEtFName))
                    info.put("gender_identity", AddPatModel.getInstance().genderIdentityId)
                    info.put("gender_identity_displayfield", AddPatModel.getInstance().genderIdentityTitle)
                    info.put("language", AddPatModel.getInstance().languageId)
                    info.put("language_title", AddPatModel.getInstance().languageTitle)
                    info.put("lname", getFieldText(mEtLName))
                    info.put("marital_status", AddPatModel.getInstance().maritalStautsId)
                    info.put("marital_status_title", AddPatModel.getInstance().maritalStautsTitle)
                    info.put("mname", getFieldText(mEtMName))
                    info.put("mothersname", getFieldText(mEtMotherName))
                    info.put("nickname", getFieldText(mEtNickname))

                    // Pharmacies are sent in the shape getPharmacyListForPost produces;
                    // pharmacy_id is the one picked in the pharmacy spinner.
                    info.put("pharmacies", AddPatModel.getInstance().getPharmacyListForPost(AddPatModel.getInstance().allPharmacies))
                    info.put("pharmacy_id", AddPatModel.getInstance().selectedPharmacyId)
                    info.put("phone_biz", getFieldText(mEtPhWork))
                    info.put("phone_cell", getFieldText(mEtPhMob))
                    info.put("phone_home", getFieldText(mEtPhHome))
                    info.put("postal_code", getFieldText(mEtZip))
                    info.put("practice_id", AppData.getInstance().practiceId)
                    info.put("previous_fname", NONE)
                    info.put("previous_lname", NONE)
                    info.put("race", AddPatModel.getInstance().raceId)
                    info.put("race_title", AddPatModel.getInstance().raceTitle)
                    info.put("referral_source", AddPatModel.getInstance().referral_source)
                    info.put("sex", AddPatModel.getInstance().gender)
                    info.put("sexual_orientation", AddPatModel.getInstance().sexualOrientId)
                    info.put("sexual_orientation_displayfield", AddPatModel.getInstance().sexualOrientTitle)
                    info.put("ssn", getFieldText(mEtSSN))
                    info.put("state", AddPatModel.getInstance().state)
                    info.put("street", getFieldText(mEtAddressOne))
                    info.put("street2", getFieldText(mEtAddressTwo))
                    info.put("suffix", AddPatModel.getInstance().suffix)
                    info.put("title", AddPatModel.getInstance().title)
                    // "file" carries the attachment id saved by uploadImageFileCallBack, or the
                    // model's existing value when nothing was uploaded.
                    info.put("file", AddPatModel.getInstance().uuid)
                    info.put("pid", getPatPid())

                    info.put("occupation_id", AddPatModel.getInstance().occupationId)
                    info.put("occupation_title", AddPatModel.getInstance().occupationTitle)
                    info.put("education_id", AddPatModel.getInstance().educationId)
                    info.put("education_title", AddPatModel.getInstance().educationTitle)
                    info.put("residential_status", AddPatModel.getInstance().residentialId)
                    // A null checkbox makes the value null, and org.json's put with a null value
                    // removes the key, so veteran is then left out.
                    info.put("veteran", mChkVeteran?.let { TextUtils.getStrForBool(it.isChecked) })
                    info.put("sex_assigned_at_birth", AddPatModel.getInstance().sexAtBirthId)

                    // Provider ids and titles go into a nested CareProvider object rather than the
                    // top level.
                    val carePrvJsonObj = JSONObject()
                    carePrvJsonObj.put("primary_care", AddPatModel.getInstance().primaryCareId)
                    carePrvJsonObj.put("primary_care_title", AddPatModel.getInstance().primaryCareTitle)
                    carePrvJsonObj.put("primary_care_type", AddPatModel.getInstance().primary_care_type)
                    carePrvJsonObj.put("referring_care", AddPatModel.getInstance().refCareId)
                    carePrvJsonObj.put("referring_title", AddPatModel.getInstance().refCareName)
                    carePrvJsonObj.put("rendering_care", AddPatModel.getInstance().renCareId)
                    carePrvJsonObj.put("renderring_title", AddPatModel.getInstance().renCareTitle)
                    info.put("CareProvider", carePrvJsonObj)

                    // The licence image uuids come from the last ID scan.
                    info.put("driving_license_front_image", AddPatModel.getInstance().frontUuid)
                    info.put("driving_license_back_image", AddPatModel.getInstance().backUuid)


                    // Inside the lambda, this still means the fragment, so addPatientCallback is
                    // resolved on it. Any exception while building or sending the request is only
                    // logged.
                    mDemographicsService!!.addPatient(info, CallBack(this, "addPatientCallback"), true)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        })
    }

    /**
     * Shows the server message whatever the outcome, but opens the new patient only when the code
     * is valid and both data and patient pass their checks.
     */
    fun addPatientCallback(callie: Any, model: Any?) {
        NewPatientModel.getInstance().setList(model as NewPatientModel?)
        showToast(NewPatientModel.getInstance().response.msg)
        if (ServiceUtil.isValidCode(NewPatientModel.getInstance().response.code.toString()) &&
                NewPatientModel.getInstance().isValidData && NewPatientModel.getInstance().isValidPatient) {
            val newPat = NewPatientModel.getInstance().response.data.patient
            openPatient(newPat)
        }
    }

    private fun openPatient(pat: Patient) {
        // Clears isForceIgnoreAwvSummary before handing the patient to PatientUtil for navigation.
        PatientRightSearchCheckModel.getInstance().isForceIgnoreAwvSummary = false
        PatientUtil.setPatientDirection(act, pat, false, "")
    }

    /**
     * Copies only text fields; spinner and autocomplete choices already reach AddPatModel through
     * their selection lambdas. DOB is stored as displayed, not in server format.
     */
    private fun saveDataIntoModel() {
        AddPatModel.getInstance().FName = (TextUtils.getFieldText(mEtFName))
        AddPatModel.getInstance().MName = (TextUtils.getFieldText(mEtMName))
        AddPatModel.getInstance().LName = (TextUtils.getFieldText(mEtLName))
        AddPatModel.getInstance().nickname = (TextUtils.getFieldText(mEtNickname))
        AddPatModel.getInstance().SSN = (TextUtils.getFieldText(mEtSSN))
        AddPatModel.getInstance().phHome = (TextUtils.getFieldText(mEtPhHome))
        AddPatModel.getInstance().phWork = (TextUtils.getFieldText(mEtPhWork))
        AddPatModel.getInstance().phMob = (TextUtils.getFieldText(mEtPhMob))
        AddPatModel.getInstance().fax = (TextUtils.getFieldText(mEtFax))
        AddPatModel.getInstance().externalID = (TextUtils.getFieldText(mEtExtId))
        AddPatModel.getInstance().email = (TextUtils.getFieldText(mEtEmail))
        AddPatModel.getInstance().sexualOrienOther = (TextUtils.getFieldText(mEtSexualOrientOther))
        AddPatModel.getInstance().motherName = (TextUtils.getFieldText(mEtMotherName))
        AddPatModel.getInstance().addOne = (TextUtils.getFieldText(mEtAddressOne))
        AddPatModel.getInstance().addTwo = (TextUtils.getFieldText(mEtAddressTwo))
        AddPatModel.getInstance().city = (TextUtils.getFieldText(mEtCity))
        AddPatModel.getInstance().zip = (TextUtils.getFieldText(mEtZip))
        AddPatModel.getInstance().DOB = (getFieldText(mEtDOB))
        AddPatModel.getInstance().genderIdentityOther = (TextUtils.getFieldText(mEtGenderIdOther))
    }

    /**
     * Writes AddPatModel back into the views after resume. Most spinners are selected by their
     * stored title or slug, while referral source and state are selected by id. Provider fields
     * get only their names. The pharmacy section starts in its no-pharmacy state and switches to
     * the spinner only when isPharmacyValid holds.
     */
    private fun populateDataFromModel() {

        SpinnerUtil.setSpinnerDefaultData(mSpTitle, AddPatModel.getInstance().title)
        mEtFName?.setText(AddPatModel.getInstance().FName)
        mEtMName?.setText(AddPatModel.getInstance().MName)
        mEtLName?.setText(AddPatModel.getInstance().LName)
        mEtNickname?.setText(AddPatModel.getInstance().nickname)
        SpinnerUtil.setSpinnerDefaultData(mSpSuffix, AddPatModel.getInstance().suffix)
        mEtDOB?.setText(AddPatModel.getInstance().DOB)
        SpinnerUtil.setSpinnerDefaultData(mSpGender, AddPatModel.getInstance().genderTitle)
        mEtSSN?.setText(AddPatModel.getInstance().SSN)
        mEtPhHome?.setText(AddPatModel.getInstance().phHome)
        mEtPhWork?.setText(AddPatModel.getInstance().phWork)
        mEtPhMob?.setText(AddPatModel.getInstance().phMob)
        mEtFax?.setText(AddPatModel.getInstance().fax)
        AutoCompleteUtil.setDefaultData(mSpDefLoc, AddPatModel.getInstance().defaultLocTitle)
        mEtExtId?.setText(AddPatModel.getInstance().externalID)
        mEtEmail?.setText(AddPatModel.getInstance().email)
        SpinnerUtil.setSpinnerDefaultData(mSpMarital, AddPatModel.getInstance().maritalStautsTitle)
        SpinnerUtil.setSpinnerDefaultData(mSpRace, AddPatModel.getInstance().raceTitle)
        SpinnerUtil.setSpinnerDefaultData(mSpEthnicity, AddPatModel.getInstance().ethnicityTitle)
        SpinnerUtil.setSpinnerDefaultData(mSpLang, AddPatModel.getInstance().languageTitle)
        SpinnerUtil.setSpinnerDefaultData(mSpGenderId, AddPatModel.getInstance().genderIdentityTitle)
        mEtGenderIdOther?.setText(AddPatModel.getInstance().genderIdentityOther)
        SpinnerUtil.setSpinnerDefaultData(mSpSexualOrient, AddPatModel.getInstance().sexualOrientTitle)
        mEtSexualOrientOther?.setText(AddPatModel.getInstance().sexualOrienOther)
        SpinnerUtil.setSpinnerDefaultData(mSpRefSource, AddPatModel.getInstance().referral_source)
        mEtMotherName?.setText(AddPatModel.getInstance().motherName)
        mEtAddressOne?.setText(AddPatModel.getInstance().addOne)
        mEtAddressTwo?.setText(AddPatModel.getInstance().addTwo)
        mEtCity?.setText(AddPatModel.getInstance().city)
        SpinnerUtil.setSpinnerDefaultData(mSpState, AddPatModel.getInstance().state)
        mEtZip?.setText(AddPatModel.getInstance().zip)
        SpinnerUtil.setSpinnerDefaultData(mSpCountry, AddPatModel.getInstance().countryTitle)

        mEtPrimaryPrv?.setText(AddPatModel.getInstance().primaryCareTitle)
        mEtReferringPrv?.setText(AddPatModel.getInstance().refCareName)
        mEtRenderingPrv?.setText(AddPatModel.getInstance().renCareTitle)

        showView(mAQuery, R.id.tvNoPharmacy)
        goneView(mAQuery, R.id.spPharmacy)

        //pharmacy
        if (AddPatModel.getInstance().isPharmacyValid) {
            goneView(mAQuery, R.id.tvNoPharmacy)
            showView(mAQuery, R.id.spPharmacy)

            // Shows the first pharmacy's name by default and reads index 0, so it depends on
            // isPharmacyValid being false for an empty list. A later pick stores that pharmacy's
            // id as selectedPharmacyId.
            SpinnerUtil.setSpinnerDefaultData(mSpPharmacy, AddPatModel.getInstance().allPharmacies[0].name)
            SpinnerUtil.setSpinnerAdapter(act, mSpPharmacy, SpinnerUtil.getSpinnerData(AddPatModel.getInstance().allPharmacies), {
                AddPatModel.getInstance().selectedPharmacyId = ((it.dataItem) as PatientPharmacy).id
            })
        }

    }

    /**
     * Posts the dismissal to mUiHandler so it can be called from any thread.
     */
    private fun dismissProgressInUiThread() {
        mUiHandler.post { ServiceProgressDialog.dismissProgressBar() }
    }

    /**
     * Returns at once for an invalid uuid. Otherwise it builds the URL as attachmentsUrl() plus
     * the uuid plus "?token=" and the user token; for example, uuid "abc" gives attachmentsUrl() +
     * "abc?token=" + token. It passes that through BaseService.getTimeZoneOffSet, and Glide loads
     * the result into the front or back view, which is then made visible.
     */
    private fun loadImages(uuid: String?, front: Boolean) {
        if (!TextUtils.isTextValid(uuid))
            return

        if (front) {
            mIvFront?.setBackgroundResource(0)
        } else {
            mIvFront?.setBackgroundResource(0)
            mIvBack?.setBackgroundResource(0)
        }

        val frontUri = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken())

        val imageView = if (front) mIvFront else mIvBack
        if (imageView != null) {
            // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the
            // fragment is destroyed.
            Glide.with(this).load(frontUri).into(imageView)
            imageView.visibility = View.VISIBLE
        }

    }

}
