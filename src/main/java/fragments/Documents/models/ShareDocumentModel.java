/*
 * Tracks the documents picked for sharing, plus two sharing flags, in a lazily created singleton.
 * clearInstance drops it, so the next getInstance starts with an empty list and both flags false.
 */
package fragments.Documents.models;

import androidx.fragment.app.FragmentActivity;

import fragments.Documents.DocumentsParentFragment;

import java.util.ArrayList;

import models.Document;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ShareDocumentModel {

    public boolean canShare, documentShared;


    private static ShareDocumentModel instance;

    public ArrayList<Document> selectedDocList = new ArrayList<>();

    public static ShareDocumentModel getInstance() {
        if (instance == null) {
            instance = new ShareDocumentModel();
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    public boolean isValidList() {
        return ListUtil.isValidList(getInstance().selectedDocList);
    }

    /**
     * Matches by id, ignoring case. A null document, or one with an invalid id, never matches, and
     * neither do list entries with invalid ids. The parameter shadows the static field, so the
     * list is read through getInstance().
     */
    public boolean isAlreadyDocAdded(Document instance) {
        if (instance != null && TextUtils.isValidValues(instance.id)) {
            for (Document document : getInstance().selectedDocList) {
                if (TextUtils.isValidValues(document.id)) {
                    if (document.id.equalsIgnoreCase(instance.id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void clearDocList() {
        if (isValidList()) {
            getInstance().selectedDocList.clear();
        }
    }

    /**
     * Resets the shared flag and empties the selection before calling popupUntilPassingFragment
     * with DocumentsParentFragment's class name.
     */
    public void setDocumentDirect(FragmentActivity act) {
        getInstance().documentShared = false;
        getInstance().clearDocList();
        Util.popupUntilPassingFragment(act, DocumentsParentFragment.class.getName());
    }
}
