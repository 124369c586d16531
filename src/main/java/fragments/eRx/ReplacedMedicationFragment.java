/*
 * Shows a read-only summary of a medication that was replaced. newInstance stores the medication
 * under "key", onCreate reads it back when the arguments are valid, and onViewCreated fills the
 * labelled rows from it. The save button is hidden and cancel pops back. The Sig row merges the
 * note, instructions and additional sig in that order through getNoteStr.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.ERXMedication;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class ReplacedMedicationFragment extends BaseFragment
{
    /**
     * Stays null when the arguments are invalid; the view then shows only the layout defaults with
     * save hidden.
     */
    private ERXMedication mReplacedMed;

    public static ReplacedMedicationFragment newInstance(ERXMedication medication)
    {
        ReplacedMedicationFragment fragment = new ReplacedMedicationFragment();
        final Bundle bundle = new Bundle();
        // This key must match the getSerialize("key") call in onCreate.
        bundle.putSerializable("key", medication);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(isValidArgs())
            mReplacedMed = (ERXMedication) getSerialize("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_replaced_medication, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // Save is hidden because the screen only displays; cancel is the sole exit.
        goneView(mAQuery, R.id.btnSave);
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        // Date Written is hidden by default and shown further down only when it has a value (hidden now, not posted after).
        mAQuery.id(R.id.tvPresDateWritten).gone();

        if(mReplacedMed != null)
        {
            String displayName = mReplacedMed.drug;
            // An RxNorm code, when valid, is appended in brackets after the drug name, for example
            // "DrugName [12345]".
            if(TextUtils.isTextValid(mReplacedMed.rxnormDrugcode)) displayName = displayName + SPACE + "[" + mReplacedMed.rxnormDrugcode + "]";
            mAQuery.id(R.id.tvDisplayName).text(displayName).textColor(getColor(com.zaltero.sdk.R.color.black));
            mAQuery.id(R.id.tvSupply).text(TextUtils.getDifferentFontText("Supply: ", mReplacedMed.daysSupply + " Days"));
            // The strength row is always hidden on this screen, whatever the medication holds.
            goneView(mAQuery, R.id.tv_strength);
            mAQuery.id(R.id.tvDispense).text(TextUtils.getDifferentFontText("Dispense: ", mReplacedMed.dispense + " " + TextUtils.getFormatText(mReplacedMed.dispenseUnits)));
            // Appending NONE turns the refills value into text for display.
            mAQuery.id(R.id.tvRefills).text(TextUtils.getDifferentFontText("Refills: ", mReplacedMed.refills + NONE));
            // A noSubstitutions value that TextUtils reads as true shows "Not Allowed"; anything
            // else shows "Allowed".
            mAQuery.id(R.id.tvSubstitution).text(TextUtils.getDifferentFontText("Substitution: ", TextUtils.getBoolFromStr(mReplacedMed.noSubstitutions) ? "Not Allowed" : "Allowed"));

            if(TextUtils.isTextValid(mReplacedMed.dateWritten))
            {
                mAQuery.id(R.id.tvPresDateWritten).visible().text(TextUtils.getDifferentFontText("Date Written: ", DateTimeUtil.getDisplayDateServerSS(mReplacedMed.dateWritten)));
            }

            // Collects the Sig text: the note first, then instructions, then additional sig, each
            // joined by getNoteStr.
            String note = "";
            if(TextUtils.isTextValid(mReplacedMed.note))
            {
                note = mReplacedMed.note;
            }

            if(TextUtils.isTextValid(mReplacedMed.instructions))
            {
                note = getNoteStr(mReplacedMed.instructions, note);
            }

            if(TextUtils.isTextValid(mReplacedMed.additionalSig))
            {
                note = getNoteStr(mReplacedMed.additionalSig, note);
            }

            // The Sig row is set visible only when the merged text is valid, otherwise it keeps
            // its layout visibility.
            if(TextUtils.isTextValid(note))
            {
                mAQuery.id(R.id.tvNotes).visible().text(TextUtils.getDifferentFontText("Sig: ", note));
            }

            if(TextUtils.isTextValid(mReplacedMed.effectiveDate))
            {
                mAQuery.id(R.id.tv_effective_date).visible().text(TextUtils.getDifferentFontText("Effective Date"+ Constants.COLON_SPACE,
                        DateTimeUtil.getDisplayDateF(mReplacedMed.effectiveDate)));
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setTitleBarBelowText("Replaced Medication");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Appends noteStr to note with ". " between them, or only a space when note already ends in
     * "."; "Take daily" plus "With food" gives "Take daily. With food", and an empty note simply
     * yields noteStr.
     */
    private String getNoteStr(String noteStr, String note)
    {
        if(!note.isEmpty())
        {
            note += note.endsWith(".") ? " " + noteStr : ". " + noteStr;
        }
        else note = noteStr;
        return note;
    }
}
