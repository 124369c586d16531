/*
 * Hosts four DocumentsListFragment tabs for one patient in a ViewPager with a sliding tab strip.
 * The tabs are active, deleted, all and assigned to me. newInstance passes the patient and
 * direction through the arguments. onCreate stores the patient in a static field and resets the
 * selected document id in DocumentsUtil. onViewCreated builds the page list once, reloads a tab's
 * documents when that tab is selected, loads categories, and makes the floating button open
 * AddDocumentFragment after clearing AddDocDataModel. Each tab gets the listener from
 * setDocumentSelectedListener when the page list is built.
 */
package fragments.Documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Documents.models.AddDocDataModel;

import java.util.ArrayList;

import models.Document;
import models.Patient;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;


public class DocumentsParentFragment extends BaseFragment {

    private ArrayList<PagerObjectModel> pagerDataList;
    private interfaces.DocumentSelectedListener<Document> mDocumentSelectedListener;
    private String mNavDirection = "";

    /**
     * Static, so it is shared by every instance, and the latest onCreate decides which patient all
     * tabs receive.
     */
    private static Patient selectedPatient;

    /**
     * Instances are created only through newInstance, which supplies the arguments.
     */
    private DocumentsParentFragment() {
    }

    /**
     * Must be called before the first onViewCreated, because getPagerDataList copies the listener
     * into each tab only once.
     */
    public void setDocumentSelectedListener(interfaces.DocumentSelectedListener<Document> listener) {
        mDocumentSelectedListener = listener;
    }

    public static DocumentsParentFragment newInstance(Patient patient, String navDirection) {
        DocumentsParentFragment fragment = new DocumentsParentFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("direction_key", navDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavDirection = getArguments().getString("direction_key");
            selectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }

        // Resets the id that DocumentDetailsFragment later reads when opening reviews, so an id
        // from an earlier visit is not reused.
        DocumentsUtil.getInstance().setSelectedDocId("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_documents_parent, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mAQuery = new AQuery(getAct(), rootView);
        setHasOptionsMenu(true);

        ViewPager vp = rootView.findViewById(R.id.documents_pager);
        PagerSlidingTabStrip tabsStrip = PagerTabUtil.getTabStrip(getActivity(), rootView);

        // The page list is built only when it is null or empty, so view recreation reuses the same
        // tab fragments and their listener.
        if (!ListUtil.isValidArrayList(pagerDataList)) {
            pagerDataList = getPagerDataList();
        }

        // init view pager adapter and set in view pager.
        vp.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerDataList));

        // Bind the tabs to the ViewPager
        tabsStrip.setViewPager(vp);
        // The strip's first child holds the tab views, which setupTabText restyles for the
        // selected index.
        LinearLayout mTabsLinearLayout = (LinearLayout) tabsStrip.getChildAt(0);

        tabsStrip.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                ((DocumentsListFragment) pagerDataList.get(position).fragment).getDocumentsAPI(true);
                PagerTabUtil.setupTabText(mTabsLinearLayout, position);
            }
        });

        // Styles tab 0 up front, because the listener runs only on a page change.
        PagerTabUtil.setupTabText(mTabsLinearLayout, 0);

        // With four tabs, a limit of three keeps every tab alive, so switching does not recreate
        // their views.
        vp.setOffscreenPageLimit(3);

        // Loads the document categories once per view creation.
        DocumentsUtil.getInstance().loadCategories(getAct(), false, null);

        // Clears the shared add-document data first, so the new form does not start with an
        // earlier draft.
        mAQuery.id(R.id.addFloatingBtn).visible().clicked(v -> {
            AddDocDataModel.getInstance().onClearData();
            pushScreen(AddDocumentFragment.newInstance(mNavDirection));
        });
    }

    /**
     * The order here fixes the tab positions 0 to 3, which onPageSelected uses as indexes into
     * this list.
     */
    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> dataList = new ArrayList<>();

        PagerObjectModel model = new PagerObjectModel();
        model.name = TextUtils.capitalizeFirstLetterOfEachWord(DocumentsUtil.STATUS_ACTIVE);
        DocumentsListFragment doc = DocumentsListFragment.newInstance(
                DocumentsUtil.DocumentsType.ACTIVE,
                selectedPatient, mNavDirection);
        doc.setmDocumentSelectedListener(mDocumentSelectedListener);
        model.fragment = doc;
        dataList.add(model);

        model = new PagerObjectModel();
        model.name = TextUtils.capitalizeFirstLetterOfEachWord(DocumentsUtil.STATUS_DELETED);
        doc = DocumentsListFragment.newInstance(
                DocumentsUtil.DocumentsType.DELETED,
                selectedPatient, mNavDirection);
        doc.setmDocumentSelectedListener(mDocumentSelectedListener);
        model.fragment = doc;
        dataList.add(model);

        model = new PagerObjectModel();
        model.name = TextUtils.capitalizeFirstLetterOfEachWord(DocumentsUtil.STATUS_ALL);
        doc = DocumentsListFragment.newInstance(
                DocumentsUtil.DocumentsType.ALL,
                selectedPatient, mNavDirection);
        doc.setmDocumentSelectedListener(mDocumentSelectedListener);
        model.fragment = doc;
        dataList.add(model);

        model = new PagerObjectModel();
        model.name = TextUtils.capitalizeFirstLetterOfEachWord(DocumentsUtil.ASSIGN_TO_ME);
        doc = DocumentsListFragment.newInstance(
                DocumentsUtil.DocumentsType.ASSIGN_TO_ME,
                selectedPatient, mNavDirection);
        doc.setmDocumentSelectedListener(mDocumentSelectedListener);
        model.fragment = doc;
        dataList.add(model);

        return dataList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the patient title is restored each time this fragment becomes visible
        // again.
        setPatientTwoLinesTitle(selectedPatient);
    }
}
