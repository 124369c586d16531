/*
 * Renders blood-pressure readings as RecyclerView rows. Each row shows a formatted time and an
 * HTML-styled block of titled lines for the reading, position, cuff location and cuff size. The
 * base adapter calls setViewHolder to inflate a row and onBindData to fill it. The bound model is
 * stored as the tag of the row's delete and edit icons, so one shared click listener can pass that
 * model to the ICrossClickedListener given to the constructor.
 */
package fragments.Vitals.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Vitals.interfaces.ICrossClickedListener;
import fragments.Vitals.models.BloodPressureVitalModel;
import fragments.Vitals.util.VitalsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class VitalBloodPressureRvAdapter extends RecyclerViewAdapter<BloodPressureVitalModel> {

    private final Context context;
    /**
     * May be null. The click listener checks it before each call, so without one the icons do
     * nothing.
     */
    private final ICrossClickedListener<BloodPressureVitalModel> crossListener;

    public VitalBloodPressureRvAdapter(Context context, ArrayList<BloodPressureVitalModel> objectList, ICrossClickedListener<BloodPressureVitalModel> listener) {
        super(objectList);
        this.context = context;
        crossListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View itemView = ListItemUtil.getInflatedLayout(context,
                R.layout.vital_general_list_item,
                parent
        );
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, BloodPressureVitalModel modelObject) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.tvTime.setText( DateTimeUtil.convertTimeFormat(modelObject.getTime(), true) );

        // Both icons get the current model as their tag, which is how the click listener knows
        // which reading was tapped. Holders are recycled, so the tag must be set again on every
        // bind.
        itemViewHolder.imgCross.setTag(modelObject);
        itemViewHolder.imgEdit.setTag(modelObject);

        // A systolic value of 120 and a diastolic value of 80 become "120/80", then a space and
        // the unit text the model returns for this context.
        String bp = modelObject.getSystolicValue() + "/" +
                modelObject.getDiastolicValue() + " " + modelObject.getUnit(context);

        String bloodTitle = context.getString(R.string.blood_pressure);
        String posTitle = context.getString(R.string.position_title);
        String cuffLocationTitle = context.getString(R.string.cuff_location_title);
        String cuffSizeTitle = context.getString(R.string.cuff_size_title);

        // Strings are immutable, so the helper's result is reassigned after each call. The order
        // of the calls sets the order of the lines.
        String text = "";
        text = VitalsUtil.appendNewLineWithTitle(text, bloodTitle, bp);
        text = VitalsUtil.appendNewLineWithTitle(text, posTitle, modelObject.getPosition());
        text = VitalsUtil.appendNewLineWithTitle(text, cuffLocationTitle, modelObject.getCuffLocation());
        text = VitalsUtil.appendNewLineWithTitle(text, cuffSizeTitle, modelObject.getCuffSize());

        // The text is parsed as HTML, so any markup in it is rendered as styling rather than shown
        // as characters.
        itemViewHolder.tvInfo.setText(Html.fromHtml(text));
    }


    /**
     * It is a non-static inner class, so its constructor can attach the adapter's
     * mCrossClickListener to both icons once per holder instead of on every bind.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder{

        TextView tvInfo, tvTime;
        ImageView imgCross, imgEdit;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvInfo = ListItemUtil.getTV(itemView, R.id.tv_text);
            tvTime = ListItemUtil.getTV(itemView, R.id.tv_time);
            imgCross = ListItemUtil.getImgV(itemView, R.id.img_cross);
            imgEdit = ListItemUtil.getImgV(itemView, R.id.img_edit);

            imgCross.setOnClickListener(mCrossClickListener);
            imgEdit.setOnClickListener(mCrossClickListener);
        }
    }


    /**
     * One listener serves both icons. It dispatches on the view id and casts the tag set in
     * onBindData back to the model.
     */
    View.OnClickListener mCrossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.img_cross:
                    if ( crossListener != null ){
                        crossListener.onCrossClicked( (BloodPressureVitalModel) v.getTag());
                    }
                    break;

                case R.id.img_edit:
                    if ( crossListener != null ){
                        crossListener.onEditClicked( (BloodPressureVitalModel) v.getTag());
                    }
                    break;
            }
        }
    };


}
