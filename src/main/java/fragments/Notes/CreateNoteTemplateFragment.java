/*
 * Lets the user write a titled note template and send it through
 * ActivityFeedService.addNoteTemplate, asking for confirmation before saving or discarding.
 * onResume copies any phrase left in IncludeNotePhraseFragment.phraseMap into the description, and
 * onPause clears that map so a picked phrase is applied once. A success code in the reply pops
 * this fragment off the back stack.
 */
package fragments.Notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.DialogUtil;
import util.utilities.ToastUtil;

public class CreateNoteTemplateFragment extends BaseFragment implements View.OnClickListener {

    public CreateNoteTemplateFragment() {

    }

    public static CreateNoteTemplateFragment newInstance() {
        return new CreateNoteTemplateFragment();
    }

    private ActivityFeedService mActivityFeedService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityFeedService = new ActivityFeedService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_note_template, container, false);
        mAQuery = new AQuery(getActivity(), view);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AQuery) mAQuery.id(R.id.note_template_cancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.note_template_save)).clicked(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "note" entry replaces the whole description text rather than being appended to it.
        if (IncludeNotePhraseFragment.phraseMap != null) {
            String phrase = IncludeNotePhraseFragment.phraseMap.get("note");
            ((AQuery) mAQuery.id(R.id.note_template_description)).text(phrase);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IncludeNotePhraseFragment.phraseMap != null) {
            // Clearing the shared map here stops the same phrase from overwriting the user's edits
            // the next time this fragment resumes.
            IncludeNotePhraseFragment.phraseMap = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_template_cancel:
                String noteTitleTxt = mAQuery.id(R.id.note_template_title).getText().toString();
                String noteBodyTxt = mAQuery.id(R.id.note_template_description).getText().toString();

                // When both fields are empty the screen closes without asking; any text in the
                // title or the body brings up the discard prompt instead.
                if(noteBodyTxt.isEmpty() && noteTitleTxt.isEmpty()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    showConfirmationAlert("Do you want to discard changes?", false);
                }

                break;
            case R.id.note_template_save:
                showConfirmationAlert("Do you want to save template?", true);
                break;
        }
    }


    /**
     * isSave decides what "Yes" does: true saves the template, and false calls popupBack. "No"
     * only closes the dialog.
     */
    private void showConfirmationAlert(String message, final boolean isSave) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Confirmation")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        arg0.cancel();
                        arg0.dismiss();

                        if(isSave) {
                            saveNoteTemplate();
                        } else {
                            popupBack();
                        }
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        arg0.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        DialogUtil.show(alertDialog, getActivity());
    }


    private void saveNoteTemplate() {
        String noteTitleTxt = mAQuery.id(R.id.note_template_title).getText().toString();
        String noteBodyTxt = mAQuery.id(R.id.note_template_description).getText().toString();

        // The title must contain at least one non-space character: "   " is not empty but trims to
        // length 0 and is refused. The body is only checked for being empty.
        if (noteTitleTxt.isEmpty() || noteTitleTxt.trim().length() == 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter title for template.");
            return;
        }

        if (noteBodyTxt.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter description for template.");
            return;
        }

        // Every failed check returns before this call, so no request is sent for invalid input.
        mActivityFeedService.addNoteTemplate(noteTitleTxt, noteBodyTxt, new CallBack(this, "noteTemplateCallback"), true);
    }


    public void noteTemplateCallback(Object service, Object model) {
        // The reply replaces the shared GeneralModel instance before its code is read. Code "0"
        // closes the screen; any other code leaves it open with no message.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
