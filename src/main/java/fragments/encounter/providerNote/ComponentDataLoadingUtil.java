/*
 * Tracks, in one shared instance, whether problem, vitals, histories and allergy data have been
 * loaded for a patient, and starts a load for each component that is not yet marked.
 * loadComponentData stores the activity and patient id, then calls the matching loader for each
 * unmarked component. Each loader passes a callback that sets that component's flag.
 * isAllComponentLoaded reports whether all four flags are set, and resetDefault clears them so the
 * next loadComponentData call requests everything again. A flag changes only through its callback
 * or a public setter, so a load that never calls back leaves its flag false.
 */
package fragments.encounter.providerNote;

import androidx.fragment.app.FragmentActivity;

import fragments.Allergies.AllergiesUtil;
import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.providerNote.histories.NoteHistoriesUtil;

public class ComponentDataLoadingUtil {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static ComponentDataLoadingUtil instance;
    private FragmentActivity mActivity;
    /**
     * NONE is passed to the problems loader as both of its plain string arguments.
     */
    private String mPid, NONE = "";

    /**
     * One flag per component. Each starts false and becomes true only when its loader's callback
     * runs or a setter sets it.
     */
    private boolean
            mIsProblemDataLoaded = false,
            mIsAllergiesDataLoaded = false,
            mIsVitalDataLoaded = false,
            mIsHistoriesDataLoaded = false;

    private FragmentActivity getActivity() {
        return mActivity;
    }

    private String getPatPid() {
        return mPid;
    }

    private ComponentDataLoadingUtil() {
    }

    public static ComponentDataLoadingUtil getInstance() {
        if (instance == null) {
            instance = new ComponentDataLoadingUtil();
        }
        return instance;
    }

    /**
     * A null activity returns at once, leaving any earlier activity and pid in place. Components
     * are requested in this order: problems, vitals, histories, allergies. getInstance() here is
     * the same object as this. A component whose load has started but has not yet called back
     * still has a false flag, so a second call requests it again.
     */
    public void loadComponentData(FragmentActivity act, String patPid) {
        if (act == null) {
            return;
        }

        mActivity = act;
        mPid = patPid;

        // Problems are skipped when either ProblemDataModel already holds valid data or the flag
        // is set. In that first case the flag stays false, so isAllComponentLoaded can still
        // return false.
        if (!ProblemDataModel.getInstance().isValidData() && !getInstance().isProblemDataLoaded()) {
            loadProblemsData();
        }

        if (!getInstance().isVitalDataLoaded()) {
            loadVitalsData();
        }

        if (!getInstance().isHistoriesDataLoaded()) {
            loadHistoriesData();
        }

        if (!getInstance().isAllergiesDataLoaded()) {
            loadAllergiesData();
        }
    }

    /**
     * The lambda passed last sets the flag. It runs only when ProblemUtil invokes it.
     */
    private void loadProblemsData() {
        ProblemUtil.getInstance().loadProblemsData(getActivity(), getPatPid(), NONE, NONE, false,
                () -> mIsProblemDataLoaded = true);
    }

    private void loadAllergiesData() {
        AllergiesUtil.getInstance().loadAllergies(getActivity(), getPatPid(), false,
                () -> mIsAllergiesDataLoaded = true);
    }

    private void loadVitalsData() {
        VitalsUtil.getInstance().loadVitalData(getActivity(), getPatPid(), false,
                () -> mIsVitalDataLoaded = true);
    }

    private void loadHistoriesData() {
        NoteHistoriesUtil.getInstance().loadNoteHistoriesData(getActivity(), getPatPid(), false,
                () -> mIsHistoriesDataLoaded = true);
    }

    /**
     * All four flags must be true. With problems skipped because of valid model data and the other
     * three loaded, this still returns false.
     */
    public boolean isAllComponentLoaded() {
        return isProblemDataLoaded() && isVitalDataLoaded()
                && isAllergiesDataLoaded() && isHistoriesDataLoaded();
    }

    public boolean isProblemDataLoaded() {
        return mIsProblemDataLoaded;
    }

    public boolean isAllergiesDataLoaded() {
        return mIsAllergiesDataLoaded;
    }

    public boolean isVitalDataLoaded() {
        return mIsVitalDataLoaded;
    }

    public boolean isHistoriesDataLoaded() {
        return mIsHistoriesDataLoaded;
    }

    /**
     * These setters let callers mark or unmark a component directly, without going through a
     * loader.
     */
    public void setProblemDataLoaded(boolean mIsProblemDataLoaded) {
        this.mIsProblemDataLoaded = mIsProblemDataLoaded;
    }

    public void setAllergiesDataLoaded(boolean mIsAllergiesDataLoaded) {
        this.mIsAllergiesDataLoaded = mIsAllergiesDataLoaded;
    }

    public void setVitalDataLoaded(boolean mIsVitalDataLoaded) {
        this.mIsVitalDataLoaded = mIsVitalDataLoaded;
    }

    public void setHistoriesDataLoaded(boolean mIsHistoriesDataLoaded) {
        this.mIsHistoriesDataLoaded = mIsHistoriesDataLoaded;
    }

    /**
     * Only the flags are cleared. The stored activity and pid stay until the next
     * loadComponentData call.
     */
    public void resetDefault() {
        mIsProblemDataLoaded = false;
        mIsAllergiesDataLoaded = false;
        mIsVitalDataLoaded = false;
        mIsHistoriesDataLoaded = false;
    }
}
