/*
 * Screen for recording a new tracker reading for the selected patient, or editing an existing
 * reading. newInstance packs the tracker definition and the optional history entry into arguments,
 * and onCreate reads them back to fix the tracker name and title. onViewCreated binds the views,
 * then toggleEditControls uses that name to pick a one-, two- or four-field layout, set labels and
 * units, and prefill values when editing. On save, the fields are checked according to
 * mValueCount, turned into a JSON "details" array and sent through TrackingService;
 * addTrackerCallBack leaves the screen when the response code is "0". For weight, body temperature
 * and water, a converter dialog can write a converted number back into the single value field.
 */
package fragments.Trackers.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Trackers.models.PatientTrackerModel;

import java.text.DecimalFormat;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.TrackerHistoryModel.HistoryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.TrackingService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class AddTrackerFragment extends BaseFragment {
    /**
     * Argument key for the PatientTrackerModel.TrackerData passed to newInstance. It is read back
     * in onCreate.
     */
    private static String KEY_TRACKER = "tracker";
    /**
     * Argument key for the HistoryData being edited. It is null when a new reading is being added,
     * and that null decides between "Save" and "Update" behaviour everywhere below.
     */
    private static String KEY_TRACKING = "tracking";

    /**
     * Option codes passed to showConverterDialog. They select the dialog labels and the conversion
     * function used by both text watchers.
     */
    private static int WEIGHT_OPTION=1;
    private static int WATER_OPTION=2;
    private static int TEMPERATURE_OPTION=3;

    /**
     * Tracker definition from the arguments. Its name, formatted_name, unit and id are used, and
     * savePatientTracker reads its id without a null check.
     */
    private PatientTrackerModel.TrackerData mSelectedTracker;
    /**
     * Existing reading being edited, or null for a new one. Its value list supplies the prefilled
     * numbers, the value_id of each entry and the ptv_id.
     */
    private HistoryData mTrackingModel;

    /**
     * Pattern used to show the date on tvDate. savePatientTracker parses tvDate back with this
     * same pattern, so the two must stay in step.
     */
    private String DISPLAY_TIME_FORMAT_AM = "MM/dd/yyyy h:mm a";

    private ImageView imgTracker;
    private EditText etSingleValue;
    private EditText etDoubleOne;
    private EditText etDoubleTwo;
    private EditText etTripleOne;
    private EditText etTripleTwo;
    private EditText etTripleFour;
    private EditText etTripleThree;

    private TextView tvDoubleUnit1;
    private TextView tvDoubleUnit2;
    private TextView tvTripleUnit1;
    private TextView tvTripleUnit2;
    private TextView tvTripleUnit3;
    private TextView tvTripleUnit4;
    private TextView tvUnitSingleValue;

    private TextView tvSingleTitle;
    private TextView tvTitleDouble1;
    private TextView tvTitleDouble2;
    private TextView tvTripleTitle1;
    private TextView tvTripleTitle2;
    private TextView tvTripleTitle3;
    private TextView tvTripleTitle4;

    private TextView tvDate;
    private Button btnAddTracker;

    private RelativeLayout rlSingleTrackerView;
    private RelativeLayout rlDoubleTrackerView;
    private RelativeLayout rlTripleTrackerView;

    private TextView tvConverter;
    private TrackingService trackersService;
    /**
     * Lowercase-insensitive key such as "weight" or "blood_pressure". It selects the layout branch
     * in toggleEditControls and the converter option.
     */
    private String mTrackerName="";
    private String mTitleString="";

    /**
     * Server ids sent as "value_id" for each value. They stay "0" for a new reading and are
     * replaced from the history entry when editing.
     */
    private String valueId1="0";
    private String valueId2="0";
    private String valueId3="0";
    private String valueId4="0";

    /**
     * Titles sent as "title" with each value, e.g. "systolic"/"diastolic". Only the slots the
     * chosen tracker uses are set.
     */
    private String trackerValue1="";
    private String trackerValue2="";
    private String trackerValue3="";
    private String trackerValue4="";
    /**
     * Number of input groups shown: 1 single, 2 double, 3 the four-field view. It stays 0 for an
     * unrecognised tracker name, so validation never passes and saving is refused with a toast.
     */
    private int mValueCount=0;
    /**
     * Method to create fragment instance with custom params to distingush in fragment behavior
     * @parm tracker
     * */
    public static AddTrackerFragment newInstance(PatientTrackerModel.TrackerData tracker,HistoryData mTracker) {
        // Both arguments are stored as Serializable, so either one may be null. onCreate and
        // toggleEditControls fall back from the tracker to the history entry.
        AddTrackerFragment f = new AddTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRACKER, tracker);
        bundle.putSerializable(KEY_TRACKING, mTracker);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here so it exists before any save. mSelectedPatient is taken once
        // from AppData and reused for the title and the "pid" parameter.
        trackersService = new TrackingService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSelectedTracker = (PatientTrackerModel.TrackerData)getArguments().getSerializable(KEY_TRACKER);
        mTrackingModel = (HistoryData)getArguments().getSerializable(KEY_TRACKING);

        // The tracker definition wins when present. Otherwise the history entry's observation_name
        // serves as both key and title. If neither is available both stay "", so no layout branch
        // matches later.
        if(mSelectedTracker!=null) {
            mTrackerName = mSelectedTracker.name;
            mTitleString = mSelectedTracker.formatted_name;
        } else if(mTrackingModel!=null && mTrackingModel.observation_name!=null) {
            mTrackerName = mTrackingModel.observation_name;
            mTitleString = mTrackingModel.observation_name;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_tracker, container, false);
        return view;

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(),view);
        initializeUIControls();
        // Starts with the current time. The picker listener and savePatientTracker both expect the
        // text in DISPLAY_TIME_FORMAT_AM.
        tvDate.setText(DateTimeUtil.getCurrentDateTimeAMPM());
        btnAddTracker = mAQuery.id(R.id.btnSaveTracker).getButton();
        // A non-null history entry means edit mode, which also makes savePatientTracker send a
        // ptv_id.
        if(mTrackingModel!=null)
            btnAddTracker.setText("Update Tracker");
        else
            btnAddTracker.setText("Save Tracker");

        // Must run after initializeUIControls, because it writes into the views bound there.
        toggleEditControls(mTrackingModel);
        tvDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), tvDate, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), tvDate, false, false);
                // The listener rewrites the picker's text from "MM/dd/yyyy HH:mm" into
                // DISPLAY_TIME_FORMAT_AM, so the value can later be parsed with that pattern when
                // saving.
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                    @Override
                    public void onTimeSetCustom() {
                        String strDate = tvDate.getText() + "";
                        strDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", DISPLAY_TIME_FORMAT_AM,strDate);
                        // Normalises dotted "a.m."/"p.m." markers to "AM"/"PM" so the displayed
                        // text matches the 12-hour pattern parsed in savePatientTracker.
                        strDate = strDate.replaceAll("a.m.","AM").replaceAll("p.m.","PM");
                        tvDate.setText(strDate);
                    }
                });
            }
        });

        btnAddTracker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation depends on the layout chosen in toggleEditControls. A field fails if
                // it is empty, equals "..." in any case, or TextUtils.isNotPositiveInt reports it.
                boolean isValid=false;
                if(mValueCount==1) {
                    if(!etSingleValue.getText().toString().isEmpty() && !etSingleValue.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etSingleValue.getText()+""))
                        isValid=true;
                } else if(mValueCount==2) {
                    isValid=isValidTwoTrackerValues();
                } else if(mValueCount==3) {
                    isValid=isValidThreeTrackerValues();
                }

                // Invalid input only shows a toast; nothing is sent.
                if(isValid) {
                    savePatientTracker();
                } else
                    ToastUtil.getInstance().showToastMsg(getActivity(),"Please enter valid tracker values.");
            }
        });
    }

    /**
     * Applies the single-field rule to both blood-pressure fields; both must pass.
     */
    private boolean isValidTwoTrackerValues() {
        return !etDoubleOne.getText().toString().isEmpty() && !etDoubleOne.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etDoubleOne.getText()+"") && !etDoubleTwo.getText().toString().isEmpty() && !etDoubleTwo.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etDoubleTwo.getText()+"");
    }

    /**
     * Applies the same rule to etTripleOne, etTripleTwo and etTripleThree. etTripleFour is not
     * part of this check, although savePatientTracker sends its text.
     */
    private boolean isValidThreeTrackerValues() {
        return !etTripleOne.getText().toString().isEmpty() && !etTripleOne.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etTripleOne.getText()+"") && !etTripleTwo.getText().toString().isEmpty() && !etTripleTwo.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etTripleTwo.getText()+"") && !etTripleThree.getText().toString().isEmpty() && !etTripleThree.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(etTripleThree.getText()+"");
    }

    private void initializeUIControls() {
        rlSingleTrackerView = (RelativeLayout)mAQuery.id(R.id.rlSingleTrackerView).getView();
        rlDoubleTrackerView = (RelativeLayout)mAQuery.id(R.id.rlDoubleTrackerView).getView();
        rlTripleTrackerView = (RelativeLayout)mAQuery.id(R.id.rlTripleTrackerView).getView();

        imgTracker = mAQuery.id(R.id.imgTracker).getImageView();
        etSingleValue = mAQuery.id(R.id.etSingleValue).getEditText();
        // LengthFilter(3) caps each value field at three characters, e.g. "120" fits but "98.6"
        // cannot be typed.
        etSingleValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});


        tvUnitSingleValue = mAQuery.id(R.id.unitSingleValue).getTextView();
        tvSingleTitle = mAQuery.id(R.id.tvSingleTitle).getTextView();

        tvTitleDouble1 = mAQuery.id(R.id.tvDoubleTitle1).getTextView();
        etDoubleOne = mAQuery.id(R.id.etDoubleValue1).getEditText();
        etDoubleOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        tvTitleDouble2 = mAQuery.id(R.id.tvDoubleTitle2).getTextView();
        etDoubleTwo = mAQuery.id(R.id.etDoubleValue2).getEditText();
        etDoubleTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});


        tvDoubleUnit1 = mAQuery.id(R.id.tvDoubleUnit1).getTextView();
        tvDoubleUnit2 = mAQuery.id(R.id.tvDoubleUnit2).getTextView();


        tvTripleTitle1 = mAQuery.id(R.id.tvTripleTitle1).getTextView();
        tvTripleTitle2 = mAQuery.id(R.id.tvTripleTitle2).getTextView();
        tvTripleTitle3 = mAQuery.id(R.id.tvTripleTitle3).getTextView();

        etTripleOne = mAQuery.id(R.id.etTripleValue1).getEditText();
        etTripleOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        etTripleTwo = mAQuery.id(R.id.etTripleValue2).getEditText();
        etTripleTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        etTripleThree = mAQuery.id(R.id.etTripleValue3).getEditText();
        etTripleThree.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        etTripleFour = mAQuery.id(R.id.etTripleValue4).getEditText();
        etTripleFour.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});


        tvTripleUnit1= mAQuery.id(R.id.tvTripleUnit1).getTextView();
        tvTripleUnit2 = mAQuery.id(R.id.tvTripleUnit2).getTextView();
        tvTripleUnit3= mAQuery.id(R.id.tvTripleUnit3).getTextView();


        tvTripleTitle4 = mAQuery.id(R.id.tvTripleTitle4).getTextView();
        tvTripleUnit4 = mAQuery.id(R.id.tvTripleUnit4).getTextView();

        // The tvDate and tvConverter views are bound here, and the converter click handler is
        // attached before toggleEditControls decides whether the link is visible.
        tvDate = mAQuery.id(R.id.tvDate).tag(R.id.tvDate).getTextView();
        tvConverter = mAQuery.id(R.id.tvConverter).tag(R.id.tvConverter).getTextView();
        tvConverter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the tracker key to a converter option; the converted number is written into
                // etSingleValue. Other tracker names do nothing on click.
                if(mTrackerName.equalsIgnoreCase("weight"))
                    showConverterDialog(WEIGHT_OPTION,etSingleValue);
                else if(mTrackerName.equalsIgnoreCase("body_temperature"))
                    showConverterDialog(TEMPERATURE_OPTION,etSingleValue);
                else if(mTrackerName.equalsIgnoreCase("water"))
                    showConverterDialog(WATER_OPTION,etSingleValue);
            }
        });
    }

    /**
     * Method to toggle edit controls
     * */
    private void toggleEditControls(HistoryData mTrackingModel) {
        String unit="";

        if(mTrackingModel!=null) {

            // Prefills by list size: one entry goes to the single field, two to the double fields,
            // four to the four-field view. Index 1 goes to etTripleThree and index 2 to
            // etTripleTwo, with valueId2 and valueId3 taken from those same indices. Other sizes
            // prefill nothing here.
            for (int i=0;i< mTrackingModel.value.size();i++) {
                if(mTrackingModel.value.size() == 1 && i == 0) {
                    etSingleValue.setText(mTrackingModel.value.get(0).value.isEmpty()?"":mTrackingModel.value.get(0).value);
                    valueId1 = mTrackingModel.value.get(0).value_id;
                }

                if(mTrackingModel.value.size() == 2) {
                    if(i==0) {
                        etDoubleOne.setText(mTrackingModel.value.get(0).value.isEmpty()?"":mTrackingModel.value.get(0).value);
                        valueId1 = mTrackingModel.value.get(0).value_id;
                    } else if(i==1) {
                        etDoubleTwo.setText(mTrackingModel.value.get(1).value.isEmpty()?"":mTrackingModel.value.get(1).value);
                        valueId2 = mTrackingModel.value.get(1).value_id;
                    }
                }

                if(mTrackingModel.value.size() == 4) {
                    if(i==0) {
                        etTripleOne.setText(mTrackingModel.value.get(0).value.isEmpty()?"":mTrackingModel.value.get(0).value);
                        valueId1 = mTrackingModel.value.get(0).value_id;
                    }
                    else if(i==1) {
                        etTripleThree.setText(mTrackingModel.value.get(1).value.isEmpty()?"":mTrackingModel.value.get(1).value);
                        valueId2 = mTrackingModel.value.get(1).value_id;
                    }else if(i==2) {
                        etTripleTwo.setText(mTrackingModel.value.get(2).value.isEmpty()?"":mTrackingModel.value.get(2).value);
                        valueId3 = mTrackingModel.value.get(2).value_id;
                    }else if(i==3) {
                        etTripleFour.setText(mTrackingModel.value.get(3).value.isEmpty()?"":mTrackingModel.value.get(3).value);
                        valueId4 = mTrackingModel.value.get(3).value_id;
                    }
                }
            }

        }


        // Unit comes from the tracker definition when present. Otherwise it comes from the history
        // entry, which is then dereferenced, so at least one of the two must be non-null.
        if(mSelectedTracker!=null) {
            unit+=mSelectedTracker.unit;
        } else
            unit+=mTrackingModel.unit;

        // Each branch shows one of the three layouts, hides the others, sets icon, titles and
        // units, and fixes mValueCount and the titles that savePatientTracker sends. The prefill
        // inside each branch runs after the loop above, so for that tracker its value mapping is
        // the one that ends up shown.
        if(mTrackerName.equalsIgnoreCase("blood_pressure")) {
            rlDoubleTrackerView.setVisibility(View.VISIBLE);
            rlSingleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_blood_pressure);
            tvDoubleUnit1.setText(unit);
            tvDoubleUnit2.setText(unit);
            mValueCount=2;

            trackerValue1="systolic";
            trackerValue2="diastolic";

            // Refills the two fields directly by index. This also covers a history list whose size
            // is not exactly 2.
            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etDoubleOne.setText(this.mTrackingModel.value.get(0).value);

                if(this.mTrackingModel.value.size()>1)
                    etDoubleTwo.setText(this.mTrackingModel.value.get(1).value);
            }
        } else if(mTrackerName.equalsIgnoreCase("cholestrol")) {
            rlSingleTrackerView.setVisibility(View.GONE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.VISIBLE);
            tvConverter.setVisibility(View.GONE);

            imgTracker.setImageResource(R.drawable.tracker_cholesterol);
            tvTripleTitle1.setText("LDL");
            tvTripleTitle2.setText("Triglycerides");
            tvTripleTitle3.setText("HDL");
            tvTripleTitle4.setText("Total");

            tvTripleUnit1.setText(unit);
            tvTripleUnit2.setText(unit);
            tvTripleUnit3.setText(unit);
            tvTripleUnit4.setText(unit);
            mValueCount=3;
            trackerValue1="ldl";
            trackerValue2="triglycerides";
            trackerValue3="hdl";
            trackerValue4="total";

            // This prefill puts index 1 into etTripleTwo and index 2 into etTripleThree only when
            // there are more than two entries, overwriting what the loop placed there.
            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etTripleOne.setText(this.mTrackingModel.value.get(0).value);
                if(this.mTrackingModel.value.size()>2) {
                    etTripleTwo.setText(this.mTrackingModel.value.get(1).value);
                    etTripleThree.setText(this.mTrackingModel.value.get(2).value);
                }
                if(this.mTrackingModel.value.size()>3)
                    etTripleFour.setText(this.mTrackingModel.value.get(3).value);
            }
        } else if(mTrackerName.equalsIgnoreCase("blood_oxygen")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_blood_oxygen);
            tvSingleTitle.setText("Saturation");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="saturation";

            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }
        } else if(mTrackerName.equalsIgnoreCase("glucose")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_glucose);
            tvSingleTitle.setText("Glucose");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="glucose";

            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }

        } else if(mTrackerName.equalsIgnoreCase("heart_rate")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_heart_rate);
            tvSingleTitle.setText("Heart Rate");
            tvUnitSingleValue.setText(unit);

            mValueCount=1;
            trackerValue1="Heart Rate";

            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }
        } else if(mTrackerName.equalsIgnoreCase("sleep")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_sleep);
            tvSingleTitle.setText("Sleep");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="sleep";
            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }

        } else if(mTrackerName.equalsIgnoreCase("body_temperature")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);

            imgTracker.setImageResource(R.drawable.tracker_body_temperature);
            tvSingleTitle.setText("Body Temperature");
            // The converter link is made visible only for body temperature, water and weight. The
            // cholesterol branch hides it explicitly, and the other branches leave it as the
            // layout defines.
            tvConverter.setVisibility(View.VISIBLE);
            tvConverter.setText("Convert Centigrade to Fahrenheit");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="body temperature";

            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }

        } else if(mTrackerName.equalsIgnoreCase("water")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);
            imgTracker.setImageResource(R.drawable.tracker_water);
            tvSingleTitle.setText("Water");
            tvConverter.setVisibility(View.VISIBLE);
            tvConverter.setText("Convert Cup to Glass");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="water";

            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }

        }else if(mTrackerName.equalsIgnoreCase("weight")) {
            rlSingleTrackerView.setVisibility(View.VISIBLE);
            rlDoubleTrackerView.setVisibility(View.GONE);
            rlTripleTrackerView.setVisibility(View.GONE);

            tvConverter.setVisibility(View.VISIBLE);
            tvConverter.setText("Convert Kg to Pound");

            imgTracker.setImageResource(R.drawable.tracker_weight);
            tvSingleTitle.setText("Weight");
            tvUnitSingleValue.setText(unit);
            mValueCount=1;
            trackerValue1="weight";
            if(this.mTrackingModel!=null && this.mTrackingModel.value!=null && this.mTrackingModel.value.size()>0) {
                etSingleValue.setText(this.mTrackingModel.value.get(0).value);
            }
        }

    }

    /**
     * Method to save patient tracker
     */
    private void savePatientTracker() {
        // ptvID stays "" for a new reading and is passed to addPatientTracker either way.
        String ptvID="";
        String strDate =tvDate.getText()+"";
        String API_TRACKER_SENT_FORMAT = "yyyy-MM-dd HH:mm:ss";
        // Converts the shown date back from DISPLAY_TIME_FORMAT_AM to "yyyy-MM-dd HH:mm:ss". The
        // same string is sent as both "date" and "log_time".
        strDate = DateTimeUtil.getFormattedDate(DISPLAY_TIME_FORMAT_AM,API_TRACKER_SENT_FORMAT,strDate);

        JSONArray array = new JSONArray();
        JSONObject params = new JSONObject();
        try {
            // Builds one JSON object per input: 1, 2 or 4 entries of value, title and value_id, in
            // the same order as trackerValue1 to trackerValue4.
            if(mValueCount==1) {
                JSONObject obj = new JSONObject();
                obj.put("value", etSingleValue.getText().toString());
                obj.put("title", trackerValue1);
                obj.put("value_id", valueId1);
                array.put(obj);
            } else if(mValueCount==2) {
                JSONObject obj = new JSONObject();
                obj.put("value", etDoubleOne.getText().toString());
                obj.put("value_id", valueId1);
                obj.put("title", trackerValue1);
                array.put(obj);

                obj = new JSONObject();
                obj.put("value", etDoubleTwo.getText().toString());
                obj.put("value_id", valueId2);
                obj.put("title", trackerValue2);
                array.put(obj);
            }else if(mValueCount==3) {
                JSONObject obj = new JSONObject();
                obj.put("value", etTripleOne.getText().toString());
                obj.put("title", trackerValue1);
                obj.put("value_id", valueId1);
                array.put(obj);

                obj = new JSONObject();
                obj.put("value", etTripleTwo.getText().toString());
                obj.put("title", trackerValue2);
                obj.put("value_id", valueId2);
                array.put(obj);

                obj = new JSONObject();
                obj.put("value", etTripleThree.getText().toString());
                obj.put("title", trackerValue3);
                obj.put("value_id", valueId3);
                array.put(obj);

                obj = new JSONObject();
                obj.put("value", etTripleFour.getText().toString());
                obj.put("title", trackerValue4);
                obj.put("value_id", valueId4);
                array.put(obj);
            }
            // Fills the shared request fields. Comments are always sent empty.
            params.put("token", AppData.getUserToken());
            params.put("pid", mSelectedPatient.pid);
            params.put("comments", "");
            params.put("date", strDate);
            params.put("log_time", strDate);
            params.put("details", array);
            // Requires mSelectedTracker, because its id identifies which tracker the reading
            // belongs to.
            params.put("tracker_id",mSelectedTracker.id);

            // In edit mode the first history value's ptv_id identifies the existing reading, and
            // it is both put in the params and passed to the service.
            if(mTrackingModel!=null && mTrackingModel.value!=null && mTrackingModel.value.size()>0) {
                ptvID=mTrackingModel.value.get(0).ptv_id;
                params.put("ptv_id", ptvID);
            }

            // The response is delivered by name to addTrackerCallBack on this fragment, so that
            // method's name and public signature must stay as they are.
            trackersService.addPatientTracker(ptvID,params, new CallBack(this,"addTrackerCallBack"),true);

            Logger.log("Save Tracker Params ::"+params.toString());
        } catch (JSONException e) {
            // A JSONException is only logged. The user sees no message and no request is made.
            Logger.logException(e);
        }
    }

    /**
     * Method to handle callback of add tracker API
     */
    public void addTrackerCallBack(Object object1, Object object2) {
        // The second callback argument is the parsed GeneralModel, stored in the shared singleton
        // before its response fields are read.
        GeneralModel list = (GeneralModel) object2;
        GeneralModel.getInstance().setList(list);
        // A response code of "0" pops this fragment. The toast below still shows afterwards, with
        // the server message or the general error text when that message formats to empty.
        if((""+GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            popupBack();
        }
        String errorMsg = TextUtils.getFormatText(GeneralModel.getInstance().response.message);
        if(errorMsg.isEmpty())
            errorMsg = Constants.GENERAL_ERROR;

        ToastUtil.getInstance().showToastMsg(getActivity(), errorMsg);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title and patient header are restored when returning to this
        // screen.
        setActionBarTitle(mTitleString, mSelectedPatient, false);
    }

    /**
     * Two linked fields convert in both directions: typing in the first fills the second and vice
     * versa. "Done" copies the second field into the tracker field.
     */
    private void showConverterDialog(final int option, final EditText etTrackerValue) {
        final Dialog dialog = new Dialog(getActivity());
        Drawable drawable = new ColorDrawable(Color.BLACK);
        // Alpha 180 of 255 gives a partly see-through black window background.
        drawable.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_tracker_convertor);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final EditText etValue1 = (EditText) dialog.findViewById(R.id.etValue1);
        final EditText etValue2 = (EditText) dialog.findViewById(R.id.etValue2);
        TextView lblOne = (TextView) dialog.findViewById(R.id.lblOne);
        TextView lblTwo = (TextView) dialog.findViewById(R.id.lblTwo);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setText("Done");
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copies the second field's text, e.g. Lbs or F, into etTrackerValue. That
                // EditText has the three-character LengthFilter, which also applies to setText, so
                // "154.32" is stored as "154".
                etTrackerValue.setText(etValue2.getText()+"");
            }
        });

        etValue1.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The focus check stops a loop: setting etValue2 fires its watcher, but etValue2
                // has no focus, so it does not write back into etValue1.
                if(etValue1.hasFocus()) {
                    String strInput = etValue1.getText() + "";
                    if(option==WATER_OPTION){
                        // Empty input is converted as "0". The helpers return "" for a zero
                        // result, so clearing one field clears the other.
                        if(!strInput.trim().isEmpty())
                            etValue2.setText(waterConversion(strInput,true)+"");
                        else
                            etValue2.setText(waterConversion("0",true)+"");
                    } else if(option==WEIGHT_OPTION) {
                        if(!strInput.trim().isEmpty())
                            etValue2.setText(Util.convertWeight(strInput,true)+"");
                        else
                            etValue2.setText(Util.convertWeight("0",true)+"");
                    }else if(option==TEMPERATURE_OPTION) {
                        if(!strInput.trim().isEmpty())
                            etValue2.setText(temperatureConversion(strInput,true)+"");
                        else
                            etValue2.setText(temperatureConversion("0",true)+"");
                    }
                }
            }
        });

        etValue2.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the first watcher for the reverse direction. It only acts while
                // etValue2 is the field being typed in.
                if(etValue2.hasFocus()) {
                    String strInput = etValue2.getText() + "";
                    if(option==WATER_OPTION) {
                        if(!strInput.trim().isEmpty())
                            etValue1.setText(waterConversion(strInput,false)+"");
                        else
                            etValue1.setText(waterConversion("0",false)+"");
                    } else if(option==WEIGHT_OPTION) {
                        if(!strInput.trim().isEmpty())
                            etValue1.setText(Util.convertWeight(strInput,false)+"");
                        else
                            etValue1.setText(Util.convertWeight("0",false)+"");
                    } else if(option==TEMPERATURE_OPTION) {
                        if(!strInput.trim().isEmpty())
                            etValue1.setText(temperatureConversion(strInput,false)+"");
                        else
                            etValue1.setText(temperatureConversion("0",false)+"");
                    }
                }
            }
        });

        // Labels must match the direction flags used above: the first field is Cup, KG or C, and
        // the second is Glass, Lbs or F.
        if(option==WATER_OPTION) {
            tvTitle.setText("Water Conversion");
            lblOne.setText("Cup");
            lblTwo.setText("Glass");
        } else if(option==WEIGHT_OPTION) {
            tvTitle.setText("Weight Conversion");
            lblOne.setText("KG");
            lblTwo.setText("Lbs");
        } else if(option==TEMPERATURE_OPTION) {
            tvTitle.setText("Temperature Conversion");
            lblOne.setText("C");
            lblTwo.setText("F");
        }
        dialog.show();
    }

    /**
     * With isGlass true the input is halved, e.g. 4 → 2.00; with false it is doubled, e.g. 3 →
     * 6.00. Non-empty input must parse as a double.
     */
    private String waterConversion(String strInput,boolean isGlass) {
        double mResult=0;
        String mStrResult="";

        if(!strInput.isEmpty()){
            double mValue = Double.parseDouble(strInput);
            if(isGlass)
                mResult = mValue/2;
            else
                mResult = mValue*2;
        }
        // A zero result yields "" rather than "0". The "#.00" pattern always keeps two decimals
        // and drops a leading zero, e.g. 0.5 → ".50".
        if(mResult !=0) {
            DecimalFormat df = new DecimalFormat("#.00");
            mStrResult=df.format(mResult);
        }

        return mStrResult;
    }

    /**
     * With isCentigrade true it computes C×1.8+32, e.g. 100 → 212.00; otherwise (F−32)/1.8, e.g.
     * 212 → 100.00. An input of 32 F gives 0, which is returned as "".
     */
    private String temperatureConversion(String strInput,boolean isCentigrade) {
        double mResult=0;
        String mStrResult="";

        if(!strInput.isEmpty()){
            double mValue = Double.parseDouble(strInput);
            if(isCentigrade)
                mResult = mValue*1.8+32;
            else
                mResult = (mValue-32)/1.8;
        }
        // Same formatting as waterConversion: two decimals, and "" when the result is exactly
        // zero.
        if(mResult !=0) {
            DecimalFormat df = new DecimalFormat("#.00");
            mStrResult=df.format(mResult);
        }
        return mStrResult;
    }

    /**
     * Overrides the base hook with no body, so keyboard show and hide events cause no change on
     * this screen.
     */
    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {

    }
}
