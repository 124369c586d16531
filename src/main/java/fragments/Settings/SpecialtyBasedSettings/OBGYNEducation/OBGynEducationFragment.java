/*
 * Lists education settings. They are loaded with a progress indicator when the view is created and
 * shown through a RecyclerView. A floating button opens the add dialog. Long-pressing a
 * user-created setting offers Edit, which opens the same dialog pre-filled, or Delete, which asks
 * for confirmation first. After a successful add, edit or delete, the list is fetched again
 * without a progress indicator.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.adapters.OBGynEduSettingRvAdapter;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSettingModel;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.services.OBGynEduService;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util.Utils;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynEducationFragment extends BaseFragment {

    private RecyclerView mOBEduRv;
    /**
     * Created in onCreate only when the activity is valid. getOBGYNEduSettings relies on it being
     * set.
     */
    OBGynEduService mObgynEduService;

    public static OBGynEducationFragment getInstance() {
        return new OBGynEducationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct())
            mObgynEduService = new OBGynEduService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obgyn_education, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // The first load shows a progress indicator. Reloads after a change pass false.
            getOBGYNEduSettings(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitleOnly("Education Settings");
    }

    private void initViews() {
        mOBEduRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        // Passing null opens the dialog in add mode. The success listener reloads the list.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> Utils.showAddNewEduDialog(getAct(), null, () -> getOBGYNEduSettings(false)));
    }

    public void getOBGYNEduSettings(boolean isProgressShow) {
        mObgynEduService.getOBGynEduSettings(new CallBack(this, "getOBGynEduSettingsCallback"), isProgressShow);
    }

    public void getOBGynEduSettingsCallback(Object caller, Object object) {
        // The response replaces the shared model before its code is checked.
        OBGynEduSettingModel.getInstance().setList((OBGynEduSettingModel) object);
        // With an invalid code, the adapter already on screen stays as it is.
        if (ServiceUtil.isValidCode(OBGynEduSettingModel.getInstance().response.code)) {
            setOBEduRvAdapter();
        }
    }

    private void setOBEduRvAdapter() {
        // A new adapter is built on every successful load, but only when the list is non-empty.
        // Otherwise whatever adapter is already attached stays.
        if (OBGynEduSettingModel.getInstance().isValidDataList()) {
            OBGynEduSettingRvAdapter obEduSettingRvAdapter = new OBGynEduSettingRvAdapter(getAct(), OBGynEduSettingModel.getInstance().response.obgynEduDataList, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A row without a tagged setting consumes the long press and does nothing
                    // else.
                    OBGynEduSettingModel.OBGynSettingData clickedItem = (OBGynEduSettingModel.OBGynSettingData) v.getTag();
                    if (clickedItem == null)
                        return true;

                    // Only settings flagged as user-created get the Edit/Delete options. For other
                    // settings the long press is consumed silently.
                    if (TextUtils.getBoolFromStr(clickedItem.userCreated)) {
                        String[] choices = {"Edit", "Delete"};
                        // Index 0 is Edit and index 1 is Delete, matching the order of the choices
                        // array.
                        DialogUtil.showOptionDialog(getAct(), NONE, choices, which -> {
                            switch (which) {
                                case 0:
                                    Utils.showAddNewEduDialog(getAct(), clickedItem, () -> getOBGYNEduSettings(false));
                                    break;
                                case 1:
                                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
                                        @Override
                                        public void passClickedPosition(int selectedMode) {
                                            // The delete request is sent only when the user
                                            // confirms.
                                            if (selectedMode == DialogUtil.CONFIRM_YES) {
                                                deleteMapEdu(clickedItem.id);
                                            }
                                        }
                                    });
                                    break;
                            }
                        });
                    }
                    // Returning true marks the long press as handled, so Android does not also
                    // deliver a click.
                    return true;
                }
            });
            mOBEduRv.setAdapter(obEduSettingRvAdapter);
            // Applied after the adapter is set, each time a new adapter is attached.
            RecyclerViewUtil.setRecyclerSetting(getAct(), mOBEduRv);
        }
    }

    private void deleteMapEdu(String mappedId) {
        mObgynEduService.deleteOBGynEducation(mappedId, new CallBack(this, "deleteMapEduCallback"), true);
    }

    /**
     * The server message is shown whatever the outcome, and the list reloads only when the code is
     * valid.
     */
    public void deleteMapEduCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            getOBGYNEduSettings(false);
        }
    }
}
