/*
 * Renders one kind of vital sign, fixed by the VITALS_TYPES value given to the constructor, as
 * RecyclerView rows. Each row has a formatted time and an HTML-styled block of titled lines.
 * onBindData switches on that type to choose the titles and the model fields to show. Saturation
 * and concentration rows also turn source ids into titles through the VitalsMetaModel singleton.
 * The bound model rides on the delete and edit icons' tags, so one shared click listener can pass
 * it to the optional ICrossClickedListener.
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

import fragments.Vitals.enums.VITALS_TYPES;
import fragments.Vitals.interfaces.ICrossClickedListener;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.util.VitalsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class VitalGeneralRvAdapter extends RecyclerViewAdapter<ItemVitalModel> {

    private final Context context;
    private final ICrossClickedListener<ItemVitalModel> crossListener;
    /**
     * It is set once per adapter, so every row in a list is laid out the same way. A type with no
     * case in onBindData leaves the info text empty, and a null type makes the switch throw a
     * NullPointerException.
     */
    private final VITALS_TYPES vitalType;

    public VitalGeneralRvAdapter(Context context,
                                 ArrayList<ItemVitalModel> objectList,
                                 VITALS_TYPES _vitalType,
                                 ICrossClickedListener<ItemVitalModel> listener) {
        super(objectList);
        this.context = context;
        crossListener = listener;
        vitalType = _vitalType;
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
    public void onBindData(RecyclerView.ViewHolder holder, ItemVitalModel modelObject) {
        ItemViewHolder itemVHolder = (ItemViewHolder) holder;

        itemVHolder.tvTime.setText( DateTimeUtil.convertTimeFormat(modelObject.getTime(), true) );

        // Holders are recycled, so both tags are set again on every bind to point at the model now
        // shown.
        itemVHolder.imgCross.setTag(modelObject);
        itemVHolder.imgEdit.setTag(modelObject);

        // Starts empty and is reassigned after each helper call because strings are immutable. The
        // case taken decides both the titles and the order of the lines.
        String text = "";
        switch (vitalType){

            case BLOOD_SUGAR:{

                String title = context.getString(R.string.b_sugar_title);
                // Blood sugar uses getValueAndUnitFBSugar rather than the getValueAndUnit used by
                // the other cases.
                text = VitalsUtil.appendNewLineWithTitle(text, title, modelObject.getValueAndUnitFBSugar());
                break;
            }

            case PULSE:{

                String title = context.getString(R.string.pulse_title);
                String rhythmStr = context.getString(R.string.rhythm_str);

                // Pulse, body temperature and respiration share one shape: the value with its
                // unit, then getSubValue under a type-specific title (rhythm, method or pattern).
                text = VitalsUtil.appendNewLineWithTitle(text, title, modelObject.getValueAndUnit());
                text = VitalsUtil.appendNewLineWithTitle(text, rhythmStr, modelObject.getSubValue());
                break;
            }

            case BODY_TEMP:{

                String title = context.getString(R.string.body_temp_title);
                String methodStr = context.getString(R.string.method_str);

                text = VitalsUtil.appendNewLineWithTitle(text, title, modelObject.getValueAndUnit());
                text = VitalsUtil.appendNewLineWithTitle(text, methodStr, modelObject.getSubValue());
                break;
            }

            case RESPIRATION:{

                String title = context.getString(R.string.respiration_title);
                String patternStr = context.getString(R.string.pattern_str);

                text = VitalsUtil.appendNewLineWithTitle(text, title, modelObject.getValueAndUnit());
                text = VitalsUtil.appendNewLineWithTitle(text, patternStr, modelObject.getSubValue());
                break;
            }

            case SATURATION:{

                // The saturation titles are literal strings, not string resources. Sub-value 3 and
                // sub-value 1 are ids. The VitalsMetaModel singleton turns them into titles before
                // they are shown as the device and the oxygen source.
                text = VitalsUtil.appendNewLineWithTitle(text, "O2sat", modelObject.getValueAndUnit());
                text = VitalsUtil.appendNewLineWithTitle(text, "Method", modelObject.getSubValue());

                String device = VitalsMetaModel.getInstance().getSourceTitleById(modelObject.getSubValue3());
                text = VitalsUtil.appendNewLineWithTitle(text, "Device", device);

                String oxygen = VitalsMetaModel.getInstance().getSourceTitleById(modelObject.getSubValue1());
                text = VitalsUtil.appendNewLineWithTitle(text, "Oxygen Source", oxygen);

                // The Volume line is added only when sub-value 2 passes isValidValues. It is
                // joined to getSubUnit with a space, so 2 and "L" give "2 L".
                if ( TextUtils.isValidValues(modelObject.getSubValue2()) ) {
                    String volume = modelObject.getSubValue2() + " " + modelObject.getSubUnit();
                    text = VitalsUtil.appendNewLineWithTitle(text, "Volume", volume);
                }
                break;
            }

            case I_CONCENTRATION:{

                // Here the fields play different roles than in saturation: sub-value 2 is the
                // flow, getSubValue is the source id, and sub-value 1 is the volume.
                String oxygen = "O2 Concentration";
                text = VitalsUtil.appendNewLineWithTitle(text, oxygen, modelObject.getValueAndUnit());

                // The flow line depends on isTextValid, while the volume line below depends on
                // isValidValues. The flow unit comes from a string resource, and the volume unit
                // is a fixed "L/min".
                if ( TextUtils.isTextValid(modelObject.getSubValue2()) ) {
                    String flow = modelObject.getSubValue2() + " " + context.getString(R.string.peak_flow_unit);
                    text = VitalsUtil.appendNewLineWithTitle(text, "Oxygen Flow", flow);
                }

                oxygen = VitalsMetaModel.getInstance().getSourceTitleById(modelObject.getSubValue());
                text = VitalsUtil.appendNewLineWithTitle(text, "Oxygen Source", oxygen);

                if ( TextUtils.isValidValues(modelObject.getSubValue1()) ) {
                    String volume = modelObject.getSubValue1() + " L/min";
                    text = VitalsUtil.appendNewLineWithTitle(text, "Volume", volume);
                }

                break;
            }

            case PEAK_FLOW:{

                String title = "Peak Flow";
                text += VitalsUtil.appendNewLineWithTitle(text, title, modelObject.getValueAndUnit());
                break;
            }

        }

        // The text is parsed as HTML, so any markup in it is rendered as styling.
        itemVHolder.tvInfo.setText(Html.fromHtml(text));
    }


    /**
     * It is a non-static inner class, so the adapter's shared click listener can be attached to
     * both icons once, when the holder is created.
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
     * Dispatches on the view id and casts the tag set in onBindData back to ItemVitalModel.
     * Without a listener, a tap does nothing.
     */
    private final View.OnClickListener mCrossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.img_cross:
                    if ( crossListener != null ){
                        crossListener.onCrossClicked( (ItemVitalModel) v.getTag());
                    }
                    break;

                case R.id.img_edit:
                    if ( crossListener != null ){
                        crossListener.onEditClicked( (ItemVitalModel) v.getTag());
                    }
                    break;
            }
        }
    };


}
