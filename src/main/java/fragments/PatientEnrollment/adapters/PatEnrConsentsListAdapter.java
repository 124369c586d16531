/*
 * Lists enrollment consents in a RecyclerView in one of two modes fixed at construction. In the
 * signed mode, rows are dimmed and only open their PDF for viewing; in the other mode, consents
 * can be signed or reset. Signing takes one of three paths: a questionnaire wizard when the
 * consent has question data, direct signing of an existing file, or a PDF requested from the
 * questions first. A signature result stores the returned uuid in consentUuid and adds the item to
 * AddPatEnrollmentConsentModel; a reset clears both and redraws the list. Items are changed in
 * place inside the list the caller passed in.
 */
package fragments.PatientEnrollment.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.FaxUtil;
import fragments.PatientEnrollment.CovidConsents.PatEnrConsentQuestionnaireWizardFragment;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentQuestionnaireDataModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidQuestionsToPdfCallBackModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentConsentModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;

import listener.IRvClickListener;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * Keeps the caller's list by reference, so changes to it show up after a notify call.
 */
public class PatEnrConsentsListAdapter extends RecyclerView.Adapter<PatEnrConsentsListAdapter.ItemViewHolder> {
    private FragmentActivity mContext;
    private ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> dataList;
    public IRvClickListener<PatEnrollmentConsentListModel.PatEnrConsentData> onPatEnrListItemDataIRvClickListener;
    /**
     * This public prompt text is not used by the reset button here, which shows the
     * consent_delete_message string resource instead.
     */
    public static final String UNCHECK_CONSENT_MSG = "Are you sure you want to uncheck the consent and Delete Signature";
    /**
     * When true, rows only open the signed PDF; when false, rows offer signing and reset.
     */
    private final boolean mIsSignedConsents;

    public void setOnPatEnrListItemDataIRvClickListener(IRvClickListener<PatEnrollmentConsentListModel.PatEnrConsentData> onPatEnrListItemDataIRvClickListener) {
        this.onPatEnrListItemDataIRvClickListener = onPatEnrListItemDataIRvClickListener;
    }

    public PatEnrConsentsListAdapter(FragmentActivity mContext, boolean isSignedConsents, ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.mIsSignedConsents = isSignedConsents;
    }

    @Override
    public PatEnrConsentsListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ListItemUtil.getInflatedLayout(mContext, R.layout.pat_enr_consent_list_item, parent);
        return new PatEnrConsentsListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatEnrConsentsListAdapter.ItemViewHolder itemViewHolder, int position) {
        final PatEnrollmentConsentListModel.PatEnrConsentData data = this.dataList.get(position);
        // tvSigned is hidden on every bind because holders are reused, and the unsigned branch
        // shows it again only for signed items.
        ListItemUtil.goneViews(itemViewHolder.tvSigned);
        if (mIsSignedConsents) {
            ListItemUtil.goneViews(itemViewHolder.btnViewAndSign);
        } else {
            ListItemUtil.showViews(itemViewHolder.btnViewAndSign);
        }
        itemViewHolder.tvDescription.setText(data.description);
        itemViewHolder.tvTitle.setText(data.name);
        // The row, the description and the button all open the same preview, using consentUuid
        // when it is valid and fileUuid otherwise.
        if (mIsSignedConsents) {
            itemViewHolder.btnViewAndSign.setText(mContext.getString(R.string.view));
            itemViewHolder.rowView.setAlpha(0.5f);
            View.OnClickListener clickListener = v -> {
                String fileUuid = TextUtils.isValidValues(data.consentUuid) ? data.consentUuid : data.fileUuid;
                BaseActivity.replaceFragmentByTag(mContext,
                        ZalteRoPdfPreviewFragment.newInstance("direction_pat_self_enr", fileUuid, "", "Consent"));
            };
            itemViewHolder.btnViewAndSign.setOnClickListener(clickListener);
            itemViewHolder.itemView.setOnClickListener(clickListener);
            itemViewHolder.tvDescription.setOnClickListener(clickListener);
        } else {
            itemViewHolder.tvDescription.setTextColor(ColorUtil.getBColor(mContext));

            AddPatEnrollmentConsentModel.getInstance().isItemAdded(data);
            // A valid consentUuid marks the item as signed, so the signed label and reset button
            // appear and the main button only opens the preview.
            if (TextUtils.isValidValues(data.consentUuid)) {
                ListItemUtil.showViews(itemViewHolder.tvSigned, itemViewHolder.btnResetConsent);
                itemViewHolder.btnViewAndSign.setText(mContext.getString(R.string.view));
            } else {
                ListItemUtil.goneViews(itemViewHolder.tvSigned, itemViewHolder.btnResetConsent);
                itemViewHolder.btnViewAndSign.setText(mContext.getString(R.string.view_and_sign));
            }
            // A reset asks for confirmation first, and only an accepted answer clears the
            // signature.
            itemViewHolder.btnResetConsent.setOnClickListener(v -> {
                DialogUtil.showConformationDialog(mContext, mContext.getString(R.string.reset), mContext.getString(R.string.consent_delete_message), answer -> {
                    if (DialogUtil.isAccept(answer)) {
                        onConsentRemoved(itemViewHolder, data);
                    }
                });
            });
            // In this mode only the button receives the listener, so clicks on the row or
            // description do nothing here.
            View.OnClickListener clickListener = v -> {
                // For example, an unsigned consent with question data opens the wizard; once
                // consentUuid is set, the same click opens the preview instead, so the
                // questionnaire is not shown again.
                if (data.isValidQuestionsData() && !TextUtils.isValidValues(data.consentUuid)) {
                    startQuestionsWizard(data);
                } else {
                    if (TextUtils.isValidValues(data.consentUuid)) {
                        AddPatEnrollmentDataModel.getInstance().setConsentItemForCustomSign(data);
                        BaseActivity.replaceFragmentByTag(mContext,
                                ZalteRoPdfPreviewFragment.newInstance("direction_pat_self_enr", data.consentUuid, "",
                                        "Consent"));
                    } else {
                        // A consent with no signature and no questions signs its stored fileUuid
                        // directly. Without a stored file, a PDF is requested from the consent id
                        // and the enrollment pid, and its uuid is saved into fileUuid, so a later
                        // click skips that request.
                        if (TextUtils.isValidValues(data.fileUuid)) {
                            openPdfForSign(data);
                        } else {
                            PatientEnrollmentUtil.getInstance().getPdfFromCovidQuestions(mContext, data.id, AddPatEnrollmentDataModel.getInstance().getPid(), "", null, true, isSuccess -> {
                                if (isSuccess) {
                                    data.fileUuid = CovidQuestionsToPdfCallBackModel.getInstance().getUuid();
                                    openPdfForSign(data);
                                } else {
                                    // On failure the toast shows the message from the response
                                    // held by the shared PDF model.
                                    ToastUtil.getInstance().showToastMsg(mContext, CovidQuestionsToPdfCallBackModel.getInstance().response.message);
                                }
                            });
                        }
                    }
                }
            };
            itemViewHolder.btnViewAndSign.setOnClickListener(clickListener);
        }
    }

    /**
     * Registers the item for custom signing before the signer opens. A returned uuid that fails
     * isValidValues leaves the item without a consentUuid and outside the selected-consent model.
     */
    private void openPdfForSign(PatEnrollmentConsentListModel.PatEnrConsentData itemData) {
        AddPatEnrollmentDataModel.getInstance().setConsentItemForCustomSign(itemData);
        FaxUtil.invokeZalteroPdf(mContext, "DIRECTION_CONSENT_SIGN_CUSTOM", null, "", itemData.fileUuid,
                null, false, o -> {
                    String uuidFromZaltero = (String) o;
                    if (TextUtils.isValidValues(uuidFromZaltero)) {
                        itemData.consentUuid = uuidFromZaltero;
                        AddPatEnrollmentConsentModel.getInstance().addConsentItem(itemData);
                    }
                });
    }

    /**
     * Hands the consent to the questionnaire model and shows the wizard fragment. When the wizard
     * passes back a String, that String is used as the file uuid to sign; a null or non-String
     * result is ignored.
     */
    private void startQuestionsWizard(PatEnrollmentConsentListModel.PatEnrConsentData itemData) {
        CovidConsentQuestionnaireDataModel.getInstance().setDataForWizard(itemData);
        PatEnrConsentQuestionnaireWizardFragment fragment = PatEnrConsentQuestionnaireWizardFragment.newInstance();
        BaseActivity.replaceFragmentByTag(mContext, fragment);
        fragment.setDataPassListener(o -> {
            if (o != null && o instanceof String) {
                String data = (String) o;
                AddPatEnrollmentDataModel.getInstance().setConsentItemForCustomSign(itemData);
                FaxUtil.invokeZalteroPdf(mContext, "DIRECTION_CONSENT_SIGN_CUSTOM", null, "", data,
                        null, false, resultObj -> {
                            String result = (String) resultObj;
                            if (TextUtils.isValidValues(result)) {
                                itemData.consentUuid = result;
                                AddPatEnrollmentConsentModel.getInstance().addConsentItem(itemData);
                            }
                        });
            }
        });
    }

    /**
     * Clears the signature on the shared item and removes it from the selected-consent model, then
     * redraws the whole list so the signed label and reset button are hidden again.
     */
    private void onConsentRemoved(PatEnrConsentsListAdapter.ItemViewHolder itemViewHolder, PatEnrollmentConsentListModel.PatEnrConsentData itemData) {
        itemData.consentUuid = "";
        AddPatEnrollmentConsentModel.getInstance().removeConsentItem(itemData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    /**
     * Looks up the row's views once per holder, so binds reuse them without searching the layout
     * again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView tvTitle, tvDescription, tvSigned;
        Button btnViewAndSign, btnResetConsent;

        ItemViewHolder(View row) {
            super(row);
            this.rowView = row;
            this.tvTitle = ListItemUtil.getTV(rowView, R.id.tv_title);
            this.tvDescription = ListItemUtil.getTV(rowView, R.id.tv_description);
            this.tvSigned = ListItemUtil.getTV(rowView, R.id.tv_signed);
            this.btnViewAndSign = ListItemUtil.getBtn(rowView, R.id.tv_view_and_sign);
            this.btnResetConsent = ListItemUtil.getBtn(rowView, R.id.tv_redo);
        }
    }
}
