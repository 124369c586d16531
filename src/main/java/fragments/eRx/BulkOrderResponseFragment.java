/*
 * Shows the outcome of a bulk medication order that is already stored in the
 * BulkMedOrderServiceModel singleton. The outcome appears as up to five sections of names: added,
 * not added, sent, not sent and ready for signing. When the order is ready for signing, or the
 * response code passes ServiceUtil.isErrorCode3, the screen can also open the signing link or an
 * agreement popup. The singleton's isWebLinkOpen flag stops either from opening again while the
 * flag stays true. Close and back both return through the back stack, to a target chosen by the
 * direction string given to newInstance.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.BulkMedOrderServiceModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.PatientUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class BulkOrderResponseFragment extends BaseFragment {

    /**
     * Direction read from the "key" argument. It picks the back-navigation target and is passed on
     * to the signing link and agreement popup calls.
     */
    private String mNavDirection;

    public BulkOrderResponseFragment() {

    }

    /**
     * The direction is stored under "key" and read back in onCreate only when isValidArgs() holds;
     * otherwise mNavDirection stays null.
     */
    public static BulkOrderResponseFragment newInstance(String dirc) {
        BulkOrderResponseFragment fragment = new BulkOrderResponseFragment();
        Bundle args = new Bundle();
        args.putString("key", dirc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavDirection = getArgStr("key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulk_order_response_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Cancel is relabelled Close and uses the same path as the system back press. Save is
        // hidden because this screen only reports results.
        mAQuery.id(R.id.btnCancel).text("Close").clicked(view1 -> handleBackPress());
        mAQuery.id(R.id.btnSave).gone();

        // Nothing is filled in unless the model's meta is valid. Each section is then revealed
        // only when its flag is set, and setMedItemViews also skips empty lists.
        if (BulkMedOrderServiceModel.getInstance().isValidMeta()) {
            if (BulkMedOrderServiceModel.getInstance().isAnyMedAdded())
                setMedItemViews(R.id.ll_added_parent,R.id.ll_added_items,BulkMedOrderServiceModel.getInstance().getAddedMedList());

            if (BulkMedOrderServiceModel.getInstance().isAnyMedNotAdded())
                setMedItemViews(R.id.ll_not_added_parent,R.id.ll_not_added_items,BulkMedOrderServiceModel.getInstance().getNotAddedMedList());

            if (BulkMedOrderServiceModel.getInstance().isAnyMedSent())
                setMedItemViews(R.id.ll_sent_parent,R.id.ll_sent_items,BulkMedOrderServiceModel.getInstance().getSentMedList());

            if (BulkMedOrderServiceModel.getInstance().isAnyMedNotSent()) {
                setMedItemViews(R.id.ll_not_sent_parent,R.id.ll_not_sent_items,BulkMedOrderServiceModel.getInstance().getNotSentMedList());
            }

            if (BulkMedOrderServiceModel.getInstance().isReadyForSign()){
                setMedItemViews(R.id.ll_ready_sign_parent,R.id.ll_ready_sign_items,BulkMedOrderServiceModel.getInstance().getReadyFSignMedList());
                // The flag is kept on the singleton, not the fragment, so a rebuilt view does not
                // reopen the sign-up URL while the flag stays true.
                if (!BulkMedOrderServiceModel.getInstance().isWebLinkOpen) {
                    MedUtil.invokeControlSubstance(getAct(), mNavDirection, BulkMedOrderServiceModel.getInstance().response.meta.epcs_sign_up_url);
                    BulkMedOrderServiceModel.getInstance().isWebLinkOpen = true;
                }
            }

            String code = BulkMedOrderServiceModel.getInstance().response.code;

            // This check runs after the ready-for-sign branch, so the agreement popup is skipped
            // in the same pass whenever that branch opened the link. It also requires
            // isShowEpcsSignBtn to equal exactly 1.
            if (!BulkMedOrderServiceModel.getInstance().isWebLinkOpen && ServiceUtil.isErrorCode3(code) && BulkMedOrderServiceModel.getInstance().getMeta().isShowEpcsSignBtn == 1) {
                ERXUtils.getInstance().invokeAgreementPopupFBulkOrder(getAct(), mNavDirection, BulkMedOrderServiceModel.getInstance().getMeta().msg);
                BulkMedOrderServiceModel.getInstance().isWebLinkOpen = true;
            }

        }
    }

    @Override
    public void onCustomBackPress() {
        handleBackPress();
    }

    private void handleBackPress(){
        // Navigation is posted to mUiHandler, so the back stack is popped in a later message and
        // not inside the click or back callback. A patient-pager direction returns to
        // FRAGMENT_PATIENT_PAGER; any other direction returns to FRAGMENT_IMPORT_MED.
        mUiHandler.post(() -> {
            if (PatientUtil.isDirectionPatientPager(mNavDirection))
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            else
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_IMPORT_MED);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setMedItemViews(int parentID, int viewId, ArrayList<String> medList) {
        if (ListUtil.isValidList(medList)) {
            showView(mAQuery, parentID);

            LinearLayout linearLayout = getLinearLayout(viewId, mAQuery);
            if (linearLayout != null) {
                linearLayout.removeAllViews();

                for (String med : medList) {
                    TextView textView = new TextView(getAct());
                    textView.setText("\u25cf" + SPACE + med);
                    linearLayout.addView(textView);
                }
            }
        }

    }
}
