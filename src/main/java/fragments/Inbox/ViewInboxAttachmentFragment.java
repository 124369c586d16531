/*
 * Shows the sections of an inbox attachment as a list, taken from the InboxAttachmentModel
 * singleton. onViewCreated reads that singleton's response at once, so the model must already hold
 * a response with a non-null data object before the view is created. parseAttachmentCallBack can
 * later refill the singleton and redraw both the header and the list when the code is 0. Each row
 * shows a section title with an entry count plus its text, and tapping the title turns the
 * section's medications, allergies, labs or vital signs into HTML shown in a full-screen dialog.
 */
package fragments.Inbox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.inbox.InboxAttachmentEntry;
import models.inbox.InboxAttachmentModel;
import models.inbox.InboxAttachmentSection;

import org.evsarix.carecinch.R;

import services.InboxService;

import util.utilities.DialogUtil;
import util.utilities.Util;

//This screen is to view Inbox Attachments
public class ViewInboxAttachmentFragment extends BaseFragment {

    private InboxService mInboxService;
    private ListView mAttachmentListView;

    /**
     * Argument key for the XML key. onCreate reads it into mXmlKey, which stays null when the
     * fragment has no arguments.
     */
    public static final String XML_KEY = "inboxXmlKey";
    public String mXmlKey;

    public static ViewInboxAttachmentFragment newInstance(String xmlKey) {
        ViewInboxAttachmentFragment fragment = new ViewInboxAttachmentFragment();
        Bundle args = new Bundle();
        args.putString(XML_KEY, xmlKey);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewInboxAttachmentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInboxService = new InboxService(getActivity());

        if (getArguments() != null) {
            mXmlKey = getArguments().getString(XML_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox_attachment_viewer,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // The empty view starts with blank text, so nothing shows until populateAttachmentData
        // either sets an adapter or writes the not-found message.
        mAttachmentListView = Util.getListViewWithEmptyView(mAQuery);
        mAttachmentListView.setDividerHeight(0);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The header is optional; when it is null, the header text view keeps whatever the layout
        // gives it.
        if(InboxAttachmentModel.getInstance().response.data.header !=null){
            ((AQuery) mAQuery.id(R.id.attachmentHeaderTextView)).text(InboxAttachmentModel.getInstance().response.data.header.displayName);
        }

        populateAttachmentData(InboxAttachmentModel.getInstance().response.data.sections);
    }

    /**
     * Copies the response into the singleton. Only code 0, compared as the string "0", updates the
     * header and the list; any other code leaves the screen as it was.
     */
    public void parseAttachmentCallBack(Object object, Object response) {
        InboxAttachmentModel.getInstance().setList((InboxAttachmentModel)response);

        final String responseCode = "" + InboxAttachmentModel.getInstance().response.code;

        if (responseCode.equalsIgnoreCase("" + 0)) {
            if(InboxAttachmentModel.getInstance().response.data.header !=null){
                ((AQuery) mAQuery.id(R.id.attachmentHeaderTextView)).text(InboxAttachmentModel.getInstance().response.data.header.displayName);
            }
            populateAttachmentData(InboxAttachmentModel.getInstance().response.data.sections);
        }
    }

    private void populateAttachmentData(ArrayList<InboxAttachmentSection> sections) {
        // A null or empty section list only sets the not-found message and leaves any adapter
        // already on the list in place.
        if (sections == null || (sections != null && sections.isEmpty())) {
            Util.setListViewEmptyViewText(mAQuery,
                    "Attachment data not found!");
            return;
        }

        InboxAttachmentListAdapter adapter = new InboxAttachmentListAdapter(
                getActivity(), sections);
        mAttachmentListView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Inbox Attachment", null, false);
    }


    /**
     * Stores the section list exactly as passed, one row per section, without copying it.
     */
    public class InboxAttachmentListAdapter extends BaseAdapter {
        private ArrayList<InboxAttachmentSection> data;
        private Context context;

        public InboxAttachmentListAdapter(Context con,
                                          ArrayList<InboxAttachmentSection> list) {
            context = con;
            data = list;
        }

        /**
         * Every row reports itself disabled, so list-level clicks and highlights do not fire; only
         * the listener on the title text view reacts to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public InboxAttachmentSection getItem(int position) {
            // A null list gives a count of 0 and a null item.
            return data != null ? data.get(position) : null;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup viewGroup) {
            // A recycled row still shows the previous section, so its texts are set again and its
            // listener is replaced below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inbox_attachment_item,
                        viewGroup, false);
            }

            AQuery query = new AQuery(convertView);

            ((AQuery) query.id(R.id.tvInboxSection)).gone();
            ((AQuery) query.id(R.id.tvInboxSectionText)).gone();

            InboxAttachmentSection dto = data.get(position);

            ((AQuery) query.id(R.id.tvInboxSection).text(populateTitleCount(dto))).visible();
            ((AQuery) query.id(R.id.tvInboxSectionText).text(dto.text)).visible();

            // The listener is attached again on every getView with the current position, so a
            // recycled row opens its own new section rather than the old one.
            query.id(R.id.tvInboxSection).getTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InboxAttachmentSection item = data.get(position);
                    // A section with no entry, or an entry with no type, opens no dialog.
                    if(item.entry==null)
                        return;
                    if(item.entry.type==null)
                        return;

                    // The type is matched ignoring case. A type outside the four known names
                    // builds nothing and shows no dialog.
                    String messageStr = "";
                    if(item.entry.type.equalsIgnoreCase("medications")){
                        for(int index=0; index<item.entry.medications.size(); index++) {
                            String doseStrQty = "";
                            String periodStr = "";
                            String routeStr = "";
                            // Each medication adds a bold name followed by dose, period and route
                            // lines, each only when present. Example: name X, dose 10 mg, no
                            // period, route oral gives "<b>X</b><br/>10 mg<br/>oral"; the next
                            // medication starts with "<br/>".
                            InboxAttachmentEntry.Medication medication = item.entry.medications.get(index);
                            if (medication.doseQty != null && medication.doseQty.value != null){
                                doseStrQty = medication.doseQty.value+" "+medication.doseQty.unit;
                            }
                            if(medication.period !=null && medication.period != null){
                                periodStr = medication.period.value+" "+medication.period.unit;
                            }
                            if(medication.route !=null && medication.route.displayName != null){
                                routeStr = medication.route.displayName;
                            }
                            if(messageStr.isEmpty()){
                                messageStr = "<b>"+medication.displayName+"</b>";
                            }else {
                                messageStr = messageStr+ "<br/><b>"+ medication.displayName+"</b>";
                            }
                            if(!doseStrQty.isEmpty()){
                                messageStr = messageStr+"<br/>"+doseStrQty;
                            }
                            if(!periodStr.isEmpty()){
                                messageStr = messageStr+"<br/>"+periodStr;
                            }
                            if(!routeStr.isEmpty()){
                                messageStr = messageStr+"<br/>"+routeStr;
                            }
                        }
                        showEntityDialog("Medications",messageStr);
                    }else if(item.entry.type.equalsIgnoreCase("allergies")){
                        for(int index=0; index<item.entry.allergies.size(); index++) {
                            InboxAttachmentEntry.Allergy allergy = item.entry.allergies.get(index);
                            if(allergy!=null){
                                // Null allergies and allergies with a null or empty name are
                                // skipped; the remaining names are joined with "<br/>".
                                if(allergy.displayName !=null && !allergy.displayName.isEmpty()){
                                    if(messageStr.isEmpty()){
                                        messageStr = allergy.displayName;
                                    }else {
                                        messageStr = messageStr+ "<br/>"+ allergy.displayName;
                                    }
                                }
                            }
                        }
                        showEntityDialog("Allergies",messageStr);
                    }else if(item.entry.type.equalsIgnoreCase("labs")){
                        for(int index=0; index<item.entry.labs.size(); index++) {
                            InboxAttachmentEntry.Lab lab = item.entry.labs.get(index);
                            if(lab!=null){
                                // Labs with a null or empty name are skipped. Each remaining lab
                                // adds its name, then its value and unit on the next line.
                                if(lab.displayName !=null && !lab.displayName.isEmpty()){
                                    if(messageStr.isEmpty()){
                                        messageStr = "<b>"+item.entry.labs.get(index).displayName+"</b><br/>"+ item.entry.labs.get(index).value+" "+ item.entry.labs.get(index).unit;
                                    }else {
                                        messageStr = messageStr+ "<br/>"+ item.entry.labs.get(index).displayName
                                                +"<br/>"+ item.entry.labs.get(index).value+" "+ item.entry.labs.get(index).unit;
                                    }
                                }
                            }
                        }
                        showEntityDialog("Labs",messageStr);
                    }else if(item.entry.type.equalsIgnoreCase("vital_signs")){
                        for(int index=0; index<item.entry.vitalSigns.size(); index++) {
                            InboxAttachmentEntry.VitalSigns vitalSign = item.entry.vitalSigns.get(index);
                            // Each vital sign adds a bold name, then its value and unit on the
                            // next line. Unlike the other branches, these entries are not
                            // null-checked.
                            if(messageStr.isEmpty()){
                                messageStr = "<b>"+item.entry.vitalSigns.get(index).displayName+"</b><br/>"+ item.entry.vitalSigns.get(index).value+" "+ item.entry.vitalSigns.get(index).unit;
                            }else {
                                messageStr = messageStr+ "<br/><b>"+ item.entry.vitalSigns.get(index).displayName
                                        +"</b><br/>"+ item.entry.vitalSigns.get(index).value+" "+ item.entry.vitalSigns.get(index).unit;
                            }
                        }
                        showEntityDialog("Vitals",messageStr);
                    }
                }
            });

            return convertView;
        }

        /**
         * Returns the section title, and for whichever type branch is taken, appends the size of
         * the matching list in parentheses; for example, a title Labs with four labs gives "Labs
         * (4)". A null entry, or no branch taken, returns the title unchanged.
         */
        private String populateTitleCount(InboxAttachmentSection dto) {
            String result = dto.title;
            if(dto.entry !=null){
                if(dto.entry.type == "medications"){
                    result = result +" ("+dto.entry.medications.size()+")";
                }else if (dto.entry.type == "allergies"){
                    result = result +" ("+dto.entry.allergies.size()+")";
                }else if(dto.entry.type == "labs"){
                    result = result +" ("+dto.entry.labs.size()+")";
                }else if(dto.entry.type == "vital_signs"){
                    result = result +" ("+dto.entry.vitalSigns.size()+")";
                }
            }
            return result;
        }
    }

    private void showEntityDialog(String title, String data){
        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Black_NoTitleBar);
        // An alpha of 180 out of 255 makes the black backdrop about 71% opaque.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.setContentView(R.layout.dialog_show_inbox_entity);
        // The dialog cannot be cancelled, so back presses and outside taps do not close it; only
        // the Cancel button dismisses it.
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContents);
        tvTitle.setText(title);
        // Html.fromHtml renders the bold tags and line breaks. The replace removes the "null" text
        // that string concatenation leaves for null values, so "10 null" becomes "10 ".
        tvContent.setText(Html.fromHtml(data.replace("null","")));

        Button buttonCancel = (Button) dialog
                .findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shown through DialogUtil with the current activity rather than by calling dialog.show()
        // directly.
        DialogUtil.show(dialog, getActivity());
    }
}
