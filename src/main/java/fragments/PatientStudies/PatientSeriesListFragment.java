/*
 * Shows the series of one study for a patient and, on tap, turns a series into local image files
 * for PatientStudyViewFragment. Series come from the shared PatientStudyDetailModel: if it already
 * holds data the list is built at once, otherwise getStudyDetails is called and
 * getStudyDetailCallback fills the model. Tapping a series that has objects either downloads every
 * image_url into a new timestamped folder under the cache, with a spinner and a deletion alarm, or
 * reuses files from a series folder that already exists. The fileList field is shared between the
 * tap handler and the download callbacks, which fill it by index.
 */
package fragments.PatientStudies;

import activities.BaseActivity;
import activities.DeleteDirectoryService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import fragments.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import models.Patient;
import models.PatientStudy;
import models.PatientStudyDetailModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.Logger;
import util.utilities.Util;

/**
 * <h1>PatientSeriesListFragment</h1>
 * <p>
 * PatientSeriesListFragment fragment to display list of selected patient's series.
 */
public class PatientSeriesListFragment extends BaseFragment {
    private PatientService patientService;
    private ListView mSeriesListView;
    private PatientStudy.Data mStudy;
    /**
     * Static, so the alarm service and pending intent from the last setDeletingAlaram call outlive
     * any single fragment instance.
     */
    private static AlarmManager alarm;
    private static PendingIntent pintent;
    private ProgressDialog progress;
    /**
     * Absolute image paths for the tapped series, sized to its object count; each download
     * callback writes its own slot.
     */
    String[] fileList;
    /**
     * This method will instantiate fragment view with passed argument Patient & selected Study data
     *
     * @param model Patient model
     * @param id    selected Patient Study
     * @return Fragment
     */
    public static PatientSeriesListFragment getInstance(Patient model, PatientStudy.Data id) {
        PatientSeriesListFragment f = new PatientSeriesListFragment();
        Bundle args = new Bundle();
        // Both arguments travel as Serializable values and are read back in onCreate under the
        // same two keys.
        args.putSerializable("patientPassingKey", model);
        args.putSerializable("studyId", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold both keys set by getInstance; the patient goes into the BaseFragment
        // field used for the title and for building image paths.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");

        mStudy = (PatientStudy.Data) getArguments().getSerializable("studyId");
        setActionBarTitle("Patient Series List", mSelectedPatient, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        patientService = new PatientService(getActivity());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_patient_series, container, false);
        mAQuery = new AQuery(getActivity(), v);

        Util.setNavigationMode(getActivity(), 10);
        // Setting empty view to list.
        mSeriesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Reuses series already held by the shared detail model; PatientStudyListFragment clears
        // that list before opening this fragment, so a newly chosen study falls through to a
        // network load.
        if (PatientStudyDetailModel.getInstance().response.data != null && PatientStudyDetailModel.getInstance().response.data.size() > 0) {
            setSeriesListAdapter();
        } else {
            loadStudyDetails();
        }

        mSeriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatientStudyDetailModel.Data series = (PatientStudyDetailModel.Data) parent.getItemAtPosition(position);
                // Only series with objects react to a tap; position indexes the shared model list,
                // the same list object the adapter was built from.
                if (PatientStudyDetailModel.getInstance().response.data.get(position).objects != null) {
                    int dcmListSize = PatientStudyDetailModel.getInstance().response.data.get(position).objects.size();
                    fileList = new String[dcmListSize];
                    // For pid 7, study_id 12 and series_no 3 this is <cache>/.dicom/7/12/3; each
                    // download then goes into a child folder named by the current time in
                    // milliseconds.
                    String mainImageFolder = getActivity().getCacheDir().getAbsolutePath() + "/" + ".dicom/" + mSelectedPatient.pid + "/" + mStudy.study_id + "/" + series.Series.series_no;
                    String pathDir = mainImageFolder + "/" + System.currentTimeMillis();
                    Logger.log("Dicom image path directory ======" + mainImageFolder);
                    // A missing series folder means nothing is cached yet, so images are fetched;
                    // an existing one is read as the result of an earlier download.
                    if (!new File(mainImageFolder).exists()) {
                        File myDir = new File(pathDir);
                        if (!myDir.exists())
                            myDir.mkdirs();

                        // The dialog is shown on the UI thread; downloadImages dismisses it when
                        // the callback for the last index runs.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress = ProgressDialog.show(getActivity(), "Please wait",
                                        "Downloading images", true);
                                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            }
                        });
                        // Each request only starts here; results arrive later in callbacks, so
                        // this loop returns before any file is written.
                        for (int i = 0; i < dcmListSize; i++) {
                            downloadImages(myDir, PatientStudyDetailModel.getInstance().response.data.get(position).objects.get(i).image_url, i);
                        }
                        // Deletion targets the whole series folder, not just the timestamped
                        // child, 15 * 60 * 1000 ms = 900000 ms, i.e. 15 minutes, from now.
                        setDeletingAlaram(getActivity(), mainImageFolder, 15 * 60 * 1000);
                    } else {
                        // Yields the last directory found in the series folder, or an empty string
                        // if none, which leaves the path at the series folder itself.
                        String parentFoldername = getSubfolders(mainImageFolder);
                        mainImageFolder = mainImageFolder + "/" + parentFoldername;
                        File myDirNew = new File(mainImageFolder);
                        Logger.log("Previous Directory ========== " + mainImageFolder);
                        fileList = getSubfiles(mainImageFolder);
                        // The viewer opens only when the folder listing has entries.
                        if (fileList.length > 0) {
                            BaseActivity.replaceFragmentByTag(getActivity(),
                                    PatientStudyViewFragment.getInstance(mSelectedPatient, mStudy, fileList));
                        }
                    }
                }


            }
        });
        return v;
    }

    private void loadStudyDetails() {
        // The study description becomes the header before the series request is sent.
        mAQuery.id(R.id.txtSeriesHeader).getTextView().setText(mStudy.study_desc);
        // CallBack is given this fragment and the method name getStudyDetailCallback as a string,
        // so renaming that method needs the string changed too; true asks for a progress
        // indicator, as the same flag does for getPatientStudies.
        patientService.getStudyDetails(mStudy.study_id, new CallBack(this, "getStudyDetailCallback"), true);
    }

    public void getStudyDetailCallback(Object caller, Object result) {
        // The response is stored through setList first, and the list is then read back from the
        // shared model rather than from result.
        PatientStudyDetailModel.getInstance().setList((PatientStudyDetailModel) result);
        if (PatientStudyDetailModel.getInstance().response.data != null && PatientStudyDetailModel.getInstance().response.data.size() > 0) {
            setSeriesListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found for selected Study.");
        }
    }

    /**
     * Create adapter for series list and set with list view.
     */
    private void setSeriesListAdapter() {
        if (PatientStudyDetailModel.getInstance().response.data != null && PatientStudyDetailModel.getInstance().response.data.size() > 0) {
            // The adapter keeps the model's list object itself, not a copy, so later changes to
            // that list show through it.
            PatientSeriesListFragment.SeriesAdapter adapter = new PatientSeriesListFragment.SeriesAdapter(getActivity(),
                    PatientStudyDetailModel.getInstance().response.data);
            mSeriesListView.setAdapter(adapter);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found for selected Study.");
        }
    }

    /**
     * Reuses study_list_item rows: the study description view shows series_desc and the study date
     * view shows modality.
     */
    private class SeriesAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<PatientStudyDetailModel.Data> dataList = new ArrayList<PatientStudyDetailModel.Data>();
        private Context context;

        public SeriesAdapter(Context context, ArrayList<PatientStudyDetailModel.Data> studyList) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = studyList;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PatientStudyDetailModel.Data getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PatientSeriesHolder holder;

            // A newly inflated row gets a holder caching its two TextViews; a recycled row gets
            // the same holder back from its tag.
            if (convertView == null) {
                holder = new PatientSeriesHolder();

                convertView = mInflater.inflate(R.layout.study_list_item, parent, false);

                holder.tvSeriesDesc = (TextView) convertView.findViewById(R.id.tvStudyDesc);
                holder.tvSeriesModality = (TextView) convertView.findViewById(R.id.tvStudyDate);
                convertView.setTag(holder);
            } else {
                holder = (PatientSeriesHolder) convertView.getTag();
            }
            holder.tvSeriesDesc.setText(getItem(position).Series.series_desc);
            holder.tvSeriesModality.setText(getItem(position).Series.modality);
            return convertView;
        }
    }

    private class PatientSeriesHolder {
        TextView tvSeriesDesc, tvSeriesModality;

    }

    private void downloadImages(final File myDir, String dcmImageLink, final int index) {
        // Fetches one image as a Bitmap through AQuery, saves it as study<index>.jpg in myDir and
        // stores the path at fileList[index].
        mAQuery.ajax(dcmImageLink, Bitmap.class, 0L, new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap object, AjaxStatus status) {
                super.callback(url, object, status);
                fileList[index] = saveToInternalStorage(object, index, myDir);
                // The viewer opens when the callback for the last index arrives; with five objects
                // that is index 4.
                if (index == (fileList.length - 1)) {
                    // progress is null only if the dialog was never created, and then neither
                    // dismissal nor navigation happens.
                    if (progress != null) {
                        progress.dismiss();
                        BaseActivity.replaceFragmentByTag(getActivity(),
                                PatientStudyViewFragment.getInstance(mSelectedPatient, mStudy, fileList));
                    }
                }
            }
        });
    }

    private String saveToInternalStorage(Bitmap bitmapImage, int index, File dir) {
        // With index 3 the file is dir/study3.jpg; an existing file of that name is deleted first.
        File myPath = new File(dir.getAbsolutePath(), "study" + index + ".jpg");
        if (myPath.exists()) {
            Log.e("TAG", "file already exists. Delete it first.");
            myPath.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // JPEG at quality 90; if writing throws, the error is logged and the path is still
            // returned.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.flush();
            fos.close();
        } catch (Exception exp) {
            Log.e("TAG", "image not saved due to >>> " + exp.toString());
        }
        return myPath.getAbsolutePath();
    }

    public static void setDeletingAlaram(Context ctx, String dicomPath, long interval) {
        // DeleteDirectoryService receives the path in the directory extra and is started at now
        // plus interval in wall-clock time, waking the device if needed.
        Intent intent = new Intent(ctx, DeleteDirectoryService.class);
        intent.putExtra("directory", dicomPath);
        pintent = PendingIntent.getService(ctx, 0, intent, 0);
        alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pintent);
    }

    public String getSubfolders(String mainDirName) {
        File mainDir = new File(mainDirName);
        // Scans the entries of mainDirName and keeps the name of the last directory seen; with no
        // directory it returns an empty string.
        File list[] = mainDir.listFiles();
        String parentFileName = "";
        for (int s = 0; s < list.length; s++) {
            if (list[s].isDirectory()) {
                parentFileName = list[s].getName();
            }
        }
        return parentFileName;
    }

    public String[] getSubfiles(String dirPath) {
        File mainDir = new File(dirPath);
        File list[] = mainDir.listFiles();
        Logger.log("Directory Name ====== " + dirPath + ":::" + list.length);
        // The array is as long as the whole listing, with absolute paths only at the positions of
        // regular files.
        String[] fileList = new String[list.length];
        for (int s = 0; s < list.length; s++) {
            if (list[s].isFile()) {
                fileList[s] = list[s].getAbsolutePath();
                Logger.log("SubImages === " + fileList[s]);
            }
        }
        return fileList;
    }
}
