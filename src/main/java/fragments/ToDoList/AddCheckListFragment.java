/*
 * Shows the add-checklist screen. It inflates the fragment_add_checklist layout, binds the AQuery
 * helper to that view, and sets the "To Do List" action bar title for the selected patient.
 * newInstance passes no arguments.
 */
package fragments.ToDoList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

public class AddCheckListFragment extends BaseFragment {

    public AddCheckListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static AddCheckListFragment newInstance() {
        return new AddCheckListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_checklist, container, false);
        // mAQuery is declared in a superclass. Binding it to rootView makes later id() lookups
        // search this fragment's layout.
        mAQuery = new AQuery(getActivity(), rootView);
        setActionBarTitle("To Do List", mSelectedPatient, true);

        // Relabels the btnCancel button with the add string resource. No click handler is attached
        // to it here.
        mAQuery.id(R.id.btnCancel).getButton().setText(getActivity().getResources().getString(R.string.add));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
