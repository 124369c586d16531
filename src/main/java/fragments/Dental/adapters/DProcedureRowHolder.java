/*
 * Holds the views of one dental procedure row: a code title, label and value pairs for ICD
 * pointers, tooth number, surface and charge, and a cross icon. Each pair lives in one container,
 * and get2LabelTV is called with false and then true on the same container id to fetch its two
 * TextViews. DentalProcedureAdapter fills these views when binding.
 */
package fragments.Dental.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

public class DProcedureRowHolder extends RecyclerView.ViewHolder {
    TextView titleCodeTv,icdLblTv,icdValTv,toothNumLblTv,toothNumValTv,surfaceLblTv,surfaceValTv,
    chargeLblTv,chargeValTv;
    LinearLayout chargeLayout;
    ImageView crossImage;

    public DProcedureRowHolder(View v) {
        super(v);

        titleCodeTv = ListItemUtil.get2LabelTV(v, R.id.ll_dental_code,false);
        icdLblTv = ListItemUtil.get2LabelTV(v,R.id.ll_icd_pointer,false);
        icdValTv = ListItemUtil.get2LabelTV(v,R.id.ll_icd_pointer,true);
        toothNumLblTv = ListItemUtil.get2LabelTV(v,R.id.ll_tooth_number,false);
        toothNumValTv = ListItemUtil.get2LabelTV(v,R.id.ll_tooth_number,true);
        surfaceLblTv = ListItemUtil.get2LabelTV(v,R.id.ll_surface,false);
        surfaceValTv = ListItemUtil.get2LabelTV(v,R.id.ll_surface,true);
        // The adapter shows or hides this whole charge container depending on whether charges may
        // be viewed.
        chargeLayout = ListItemUtil.getLinearLayout(v,R.id.ll_charge);
        chargeLblTv = ListItemUtil.get2LabelTV(v,R.id.ll_charge,false);
        // The charge label is fixed here once, while the adapter sets the other labels only when
        // their data is valid.
        chargeLblTv.setText("Charge");

        chargeValTv = ListItemUtil.get2LabelTV(v,R.id.ll_charge,true);

        //Cross image icon
        crossImage=(ImageView)v.findViewById(R.id.img_cross);
    }
}
