/*
 * Holds the views of one triage appointment row. These cover the patient name and info, visit
 * type, timing, location, provider and status labels, room flag, wait time, exam room and four
 * action buttons. The constructor also sets starting visibility: it hides the drawer photo, the
 * status label and the room flag. A bound row shows those only if the adapter makes them visible
 * again.
 */
package fragments.Calendar.triage.models;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class TriageListViewHolder extends RecyclerView.ViewHolder {

     public View rowItemView;
     public TextView typeTV;
     public TextView examRoomTV,roomFlagTv;
     public ImageView commentsImgV;
     public ImageView alertImgV;
     public TextView patientInfoTV;
     public TextView checkedInTV;
     public TextView durationTV;
     public TextView scheduledTV;
     public TextView locationTv;
     public TextView providersTv;
     public TextView statusTv;
     public TextView waitTimeTV;
     public TextView patientsTv;
     public Button oneBtn,twoBtn,moveBtn,linkPatBtn;

    public TriageListViewHolder(View itemView) {
        super(itemView);

        this.rowItemView = itemView;
        // The photo view is hidden at once and not kept in a field, so nothing later in this
        // holder can show it again.
        this.rowItemView.findViewById(R.id.drawerPhotoImageView).setVisibility(View.GONE);
        // Name and Patient Info
        this.patientsTv = ListItemUtil.getTV(itemView,R.id.patientTextView);
        this.patientInfoTV = ListItemUtil.getTV(itemView,R.id.patientInfoTextView);
        //Appointment type
        this.typeTV = itemView.findViewById(R.id.appointment_type);

        // Icons
        this.commentsImgV = ListItemUtil.getImgV(itemView,R.id.commentsImgView);
        this.alertImgV = ListItemUtil.getImgV(itemView,R.id.alertsImgView);
        // Appointment duration
        this.checkedInTV = itemView.findViewById(R.id.checkedInTextView);
        this.durationTV = itemView.findViewById(R.id.durationTextView);
        this.scheduledTV = ListItemUtil.getTV(itemView,R.id.scheduledTextView);

        // location of patient
        this.locationTv = ListItemUtil.getTV(itemView,R.id.locationTextView);

        // status and provider
        LinearLayout nameLayout = itemView.findViewById(R.id.provider_layout);
        this.providersTv = ListItemUtil.getTV(nameLayout,R.id.leftLabelTV);
        this.statusTv = ListItemUtil.getTV(nameLayout,R.id.rightLabelTV);
        statusTv.setVisibility(View.GONE);
        ListItemUtil.setAppearanceS(this.providersTv,this.statusTv);

        // Flag Room
        this.roomFlagTv = itemView.findViewById(R.id.room_tv_flag);
        this.roomFlagTv.setVisibility(View.GONE);

        // wait time and exam room status
        this.waitTimeTV = ListItemUtil.getTV(itemView,R.id.waitTimeTextView);
        this.examRoomTV = ListItemUtil.getTV(itemView,R.id.examRoomTextView);

        // action buttons
        oneBtn = ListItemUtil.getBtn(itemView,R.id.btnOne);
        twoBtn = ListItemUtil.getBtn(itemView,R.id.btnTwo);
        moveBtn = ListItemUtil.getBtn(itemView,R.id.btnThree);
        linkPatBtn = ListItemUtil.getBtn(itemView,R.id.btn_link_patient);
    }

}
