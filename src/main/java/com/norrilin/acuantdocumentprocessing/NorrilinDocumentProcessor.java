package com.norrilin.acuantdocumentprocessing;

import android.os.AsyncTask;

import com.norrilin.acuantdocumentprocessing.model.DeleteType;
import com.norrilin.acuantdocumentprocessing.model.EvaluatedImageData;
import com.norrilin.acuantdocumentprocessing.model.IdData;
import com.norrilin.acuantdocumentprocessing.model.IdOptions;
import com.norrilin.acuantdocumentprocessing.service.ConnectCreateInstaceService;
import com.norrilin.acuantdocumentprocessing.service.DeleteHealthInsuranceInstanceService;
import com.norrilin.acuantdocumentprocessing.service.DeleteInstanceService;
import com.norrilin.acuantdocumentprocessing.service.GetDataService;
import com.norrilin.acuantdocumentprocessing.service.HealthInsuranceGetDataService;
import com.norrilin.acuantdocumentprocessing.service.UploadBarcodeStringService;
import com.norrilin.acuantdocumentprocessing.service.UploadImageService;
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener;
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener;
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener;
import com.norrilin.acuantdocumentprocessing.service.listener.UploadBarcodeListener;
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener;

/**
 * Static entry point that starts each remote document operation as an AsyncTask and reports its
 * result only through the listener passed in. Every call returns at once, after handing its task
 * to the shared thread pool executor. createInstance takes IdOptions and returns nothing but a
 * callback, while the later calls take an instance string. getData and deleteInstance choose
 * between an ID-document service and a health-card service from their flag or type argument.
 * Because tasks on the pool can run concurrently and nothing here orders them, a caller that needs
 * one request to finish before the next must start it from the previous listener.
 */
public class NorrilinDocumentProcessor {

    /**
     * Private so the class is only used through its static methods.
     */
    private NorrilinDocumentProcessor() {

    }

    public static void createInstance(IdOptions options, CreateInstanceListener createInstanceListener) {
        ConnectCreateInstaceService connectService = new ConnectCreateInstaceService(options, createInstanceListener);
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside others, unlike
        // plain execute(), which queues tasks on a single serial executor.
        connectService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Older overload taking IdData; it builds the same UploadImageService through a different
     * constructor.
     */
    @Deprecated
    public static void uploadImage(String instance, IdData idData, IdOptions options, UploadImageListener uploadImageListener) {
        UploadImageService uploadImageService = new UploadImageService(options, instance, idData, uploadImageListener);
        uploadImageService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void uploadImage(String instance, EvaluatedImageData evaluatedImageData, IdOptions options, UploadImageListener uploadImageListener){
        UploadImageService uploadImageService = new UploadImageService(options, instance, evaluatedImageData, uploadImageListener);
        uploadImageService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike the image upload, this takes no IdOptions.
     */
    public static void uploadBarcode(String instance, String barcode, UploadBarcodeListener uploadBarcodeListener) {
        UploadBarcodeStringService uploadBarcodeString = new UploadBarcodeStringService(instance, barcode, uploadBarcodeListener);
        uploadBarcodeString.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getData(String instance, boolean isHealthCard, GetDataListener getDataListener) {
        // true routes to the health-insurance data service, false to the general ID data service.
        if (isHealthCard) {
            HealthInsuranceGetDataService getDataService = new HealthInsuranceGetDataService(instance, getDataListener);
            getDataService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            GetDataService getDataService = new GetDataService(instance, getDataListener);
            getDataService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void deleteInstance(String instance, DeleteType type, DeleteListener deleteListener) {
        // Any type other than ID or MedicalCard, including null, starts no task, and the listener
        // is never called.
        if (type == DeleteType.ID) {
            DeleteInstanceService deleteInstanceService = new DeleteInstanceService(instance, deleteListener);
            deleteInstanceService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (type == DeleteType.MedicalCard) {
            DeleteHealthInsuranceInstanceService deleteInstanceService = new DeleteHealthInsuranceInstanceService(instance, deleteListener);
            deleteInstanceService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
