/*
 * Lazily created singleton that holds a patient and a list of file attachments. clearModel empties
 * the list and drops the shared instance, so the next getInstance call starts from a new empty
 * model.
 */
package fragments.Fax.models;

import fragments.Inbox.FileAttachmentModel;

import java.util.ArrayList;

import models.Patient;

import util.utilities.Util;

public class PdfAttachmentDataModel {

    private static PdfAttachmentDataModel instance;
    public Patient patient;
    public ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();

    public static PdfAttachmentDataModel getInstance() {

        if (instance == null) {
            instance = new PdfAttachmentDataModel();
        }
        return instance;
    }

    public static void clearModel() {
        if (instance != null) {
            instance.mAttachmentList.clear();
            instance = null;
        }
    }

    public boolean isValidData() {

        // Checks the static instance, not this object, so a reference kept after clearModel
        // reports false.
        return (instance != null && Util.isValidList(getInstance().mAttachmentList));
    }
}
