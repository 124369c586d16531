/*
 * Drives card scanning and hands the extracted ID-license or insurance data to the caller's
 * listener. It launches a front-side camera activity, optionally a back-side one, then uploads the
 * captured images for OCR. registerActivityContracts must run on the activity before any start
 * call, since startScan launches the front launcher that method creates. The scan type, the active
 * listener and the image paths are kept on the shared instance between the camera results, the
 * upload and idScannerCallback. That callback stores the reply in the matching extraction model,
 * reports success or error, then clears the listeners and deletes the image files.
 */
package fragments.PatientEnrollment.utils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.wildma.idcardcamera.camera.IDCardCamera;
import com.wildma.idcardcamera.utils.IdScanFileUtils;

import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerActivityContract;
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener;
import fragments.PatientEnrollment.utils.customIdScanner.IdLicenseExtractionModel2;
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData;
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractionModel;
import fragments.PatientEnrollment.utils.customIdScanner.ScanType;

import java.io.File;

import listener.ClearAllModelsListener;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.volley.ServiceUtil;

public class CamScannerUtil implements ClearAllModelsListener {


    /**
     * Shared instance; onClearData nulls it along with the launchers and paths, so
     * registerActivityContracts must run again for the next instance.
     */
    private static CamScannerUtil instance;

    /**
     * Created only by registerActivityContracts; null before that and after onClearData.
     */
    private ActivityResultLauncher<Integer> mFrontCameraActivity, mBackCameraActivity;
    private String mFrontImagePath, mBackImagePath;

    /**
     * Set by each startScan and read by every later step to choose the request type, the response
     * model and the listener to notify.
     */
    private ScanType mScanType;
    /**
     * startScan sets one of these two listeners and nulls the other, so at most one is set during
     * a scan.
     */
    private CamScannerResultListener<IdLicenseExtractionModel2.Data> mIdLicenseExtractListener;
    private CamScannerResultListener<InsuranceExtractedData>  mInsuranceExtractListener;

    public static CamScannerUtil getInstance() {
        if (instance == null){
            instance = new CamScannerUtil();
        }
        return instance;
    }


    @Override
    public boolean onClearData() {

        mFrontCameraActivity = null;
        mBackCameraActivity = null;

        mFrontImagePath = null;
        mBackImagePath = null;

        instance = null;
        return false;
    }





    // start
    public void startIdLicenceScan(FragmentActivity activity, CamScannerResultListener<IdLicenseExtractionModel2.Data> idListener){
        startScan(activity, ScanType.ID_LICENSE, idListener);
    }

    public void startInsuranceScan(FragmentActivity activity, CamScannerResultListener<InsuranceExtractedData> idListener){
        startScan(activity, ScanType.INSURANCE, idListener);
    }



    /**
     * The listener parameter is raw-typed so both public starters share this path; the switch
     * stores it in the field matching scanType.
     */
    private void startScan(FragmentActivity activity, ScanType scanType, CamScannerResultListener customIdScannerListener){
        mScanType = scanType;

        switch (scanType){
            case INSURANCE:
                mInsuranceExtractListener = customIdScannerListener;
                mIdLicenseExtractListener = null;
                break;
            case ID_LICENSE:
                mInsuranceExtractListener = null;
                mIdLicenseExtractListener = customIdScannerListener;
                break;
        }
        // The rest of the flow continues in the result callback registered in
        // registerActivityContracts.
        mFrontCameraActivity.launch(1);
    }


    //contracts
    public void registerActivityContracts(FragmentActivity activity){

        // front cam scan contract
        mFrontCameraActivity = activity.registerForActivityResult(new CamScannerActivityContract(), intent -> {
            // Only a result with code 17 and a valid image path moves on; any other result ends
            // the flow with no listener callback.
            if (intent != null && intent.resultCode == 17){
                String idImgPath = IDCardCamera.getImagePath(intent.data);
                if (TextUtils.isTextValid(idImgPath)){
                    mFrontImagePath = idImgPath;

                    //from profile screen scan
                    if (AddPatEnrollmentProfileModel.getInstance().setProfileScan){
                        // A scan started from the profile screen takes the front side only: the
                        // flag is reset so later scans ask about the back side again, and upload
                        // starts at once.
                        AddPatEnrollmentProfileModel.getInstance().setProfileScan = false;
                        handleOnImagesCaptured(activity);
                    }

                    // from pat add form
                    else {
                        // Otherwise the user picks between capturing the back side, which launches
                        // the back camera, and skipping, which uploads the front image alone.
                        DialogUtil.showCustomConformationDialog(activity,
                                "OK", "Skip",
                                "Message", "Capture back side of card?", false, result -> {

                                    //ok
                                    if (DialogUtil.isAccept(result)) {
                                        mBackCameraActivity.launch(2);

                                    }

                                    // skip
                                    else if (DialogUtil.isDeny(result)){
                                        handleOnImagesCaptured(activity);
                                    }
                                });
                    }
                }
            }
        });


        // back cam scan contract
        mBackCameraActivity = activity.registerForActivityResult(new CamScannerActivityContract(), intent -> {
            // The back result uploads both images; if it fails this check nothing is uploaded and
            // the front path stays set.
            if (intent != null && intent.resultCode == 17){
                String imgPath = IDCardCamera.getImagePath(intent.data);
                if (TextUtils.isTextValid(imgPath)){
                    mBackImagePath = imgPath;
                    handleOnImagesCaptured(activity);
                }
            }
        });
    }

    private void handleOnImagesCaptured(FragmentActivity activity){
        // The OCR URL is a format string filled in with the user token.
        String requestUrl = String.format(Urls.getImageOcrUrl(), AppData.getUserToken());
        // Maps the scan type to the request type sent with the upload; with no type set, an empty
        // string is sent.
        String reqType = (mScanType == ScanType.ID_LICENSE)? "driving_license": ((mScanType == ScanType.INSURANCE)? "insurance":"");


        File frontFile = new File(mFrontImagePath);
        // The back file is optional and is null when only the front side was captured.
        File backFile = TextUtils.isTextValid(mBackImagePath)? new File(mBackImagePath):null;

        //load
        BaseService baseService = new BaseService(activity);
        // Anything other than ID_LICENSE uses the insurance model here, matching the branches in
        // idScannerCallback.
        Object responseModel = getResponseModel();

        // The CallBack names idScannerCallback as the method that receives the reply, so that
        // string must match the method below.
        baseService.uploadFileIon(requestUrl, reqType, frontFile, backFile, responseModel, new CallBack(this, "idScannerCallback"), true);

    }



    public void idScannerCallback(Object caller, Object response) {
        String resCode = "", resMsg = "";

        // Stores the reply in the model for the current scan type; the cast requires the reply to
        // be that model's type, as getResponseModel arranged.
        if (mScanType == ScanType.INSURANCE){
            InsuranceExtractionModel.getInstance().setList((InsuranceExtractionModel) response);
            resCode = InsuranceExtractionModel.getInstance().response.code;
            resMsg = InsuranceExtractionModel.getInstance().response.message;

        } else if (mScanType == ScanType.ID_LICENSE){
            IdLicenseExtractionModel2.getInstance().setList((IdLicenseExtractionModel2) response);
            resCode = IdLicenseExtractionModel2.getInstance().response.code;
            resMsg = IdLicenseExtractionModel2.getInstance().response.message;

        }


        //check data validation
        if (ServiceUtil.isValidCode(resCode) && isValidData()){
            // Reached only when the code is valid and the model's data passes isValidData; the
            // uuids are copied before the listener sees the data.
            setFileUuids();
            onDataExtractedSuccessfully();
        }
        else {
            onDataExtractionError(resMsg);
        }

        // reset listeners and delete files
        mInsuranceExtractListener = null;
        mIdLicenseExtractListener = null;

        // Runs whether extraction succeeded or failed, so both image paths are handed to
        // deleteFile and cleared, and the listeners are dropped, after every reply.
        IdScanFileUtils.deleteFile(mFrontImagePath, mBackImagePath);
        mFrontImagePath = null;
        mBackImagePath = null;
    }

    private boolean isValidData(){
        boolean validData = false;
        switch (mScanType){
            case INSURANCE:
                validData = InsuranceExtractionModel.getInstance().isValidData();
                break;

            case ID_LICENSE:
                validData = IdLicenseExtractionModel2.getInstance().isValidData();
                break;
        }

        return validData;
    }

    private void onDataExtractedSuccessfully() {
        if (mScanType == ScanType.INSURANCE){
            if (mInsuranceExtractListener != null){
                mInsuranceExtractListener.onDataExtracted(InsuranceExtractionModel.getInstance().response.data.extractedData);
            }

        } else if (mScanType == ScanType.ID_LICENSE){
            if (mIdLicenseExtractListener != null){
                mIdLicenseExtractListener.onDataExtracted(IdLicenseExtractionModel2.getInstance().response.data);
            }
        }
    }

    /**
     * Notifies whichever listener is still set; since startScan leaves only one non-null, one
     * listener hears the error.
     */
    private void onDataExtractionError(String errMsg) {
        if (mInsuranceExtractListener != null){
            mInsuranceExtractListener.onError(errMsg);
        }
        if (mIdLicenseExtractListener != null){
            mIdLicenseExtractListener.onError(errMsg);
        }
    }


    // helper
    private Object getResponseModel(){
        if (mScanType == ScanType.ID_LICENSE){
            return IdLicenseExtractionModel2.getInstance();

        } else {
           return InsuranceExtractionModel.getInstance();

        }
    }

    /**
     * For insurance, copies the front and back uuids from the response data onto extractedData;
     * for ID license, passes the data's own uuid fields to its setters.
     */
    private void setFileUuids(){
        switch (mScanType){
            case INSURANCE:
                InsuranceExtractionModel.getInstance().response.data.extractedData.setFrontUuid(InsuranceExtractionModel.getInstance().response.data.frontUuid);
                InsuranceExtractionModel.getInstance().response.data.extractedData.setBackUuid(InsuranceExtractionModel.getInstance().response.data.backUuid);
                break;

            case ID_LICENSE:
                IdLicenseExtractionModel2.getInstance().response.data.setFrontUuid(IdLicenseExtractionModel2.getInstance().response.data.frontUuid);
                IdLicenseExtractionModel2.getInstance().response.data.setBackUuid(IdLicenseExtractionModel2.getInstance().response.data.backUuid);
                break;
        }
    }




}
