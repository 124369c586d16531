/*
 * Home-screen grid adapter showing one tile per patient: name, gender initial with birth date, a
 * notification badge, a gender-based placeholder picture and a billed marker. getView inflates a
 * tile once per recycled view, sizes it to half the screen width and caches its child views in a
 * PatientViewHolder; populateData then fills those views from the patient at that position. The
 * filling is posted to a Handler, so it runs after getView returns, on a later pass of the calling
 * thread's message loop.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListItemUtil;

public class HomeGridAdapter extends BaseAdapter {
    /**
     * Held by reference; changes to the list show after the grid is told its data changed.
     */
    private final ArrayList<Patient> mData;
    private final LayoutInflater mInflater;
    private final ViewScaler mViewScaler;

    private final int MALE_DRAWABLE_ID = R.drawable.male_contact_picture_circle;
    private final int FEMALE_DRAWABLE_ID = R.drawable.female_contact_picture_circle;

    public HomeGridAdapter(Context context, ArrayList<Patient> data) {
        mData = data;
        // The context must be an Activity, since ViewScaler takes one; any other Context throws
        // ClassCastException here.
        mViewScaler = new ViewScaler((Activity) context);
        mInflater = LayoutUtil.getLayoutInflater(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Patient getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View rowView;
        final PatientViewHolder mViewHolder;

        // Sizes and fonts are set only when a tile is inflated; recycled tiles keep them, so only
        // per-patient content changes in populateData.
        if (convertView == null) {
            mViewHolder = new PatientViewHolder();
            rowView = mInflater.inflate(R.layout.patient_grid_item, viewGroup, false);

            mViewHolder.patientImage = ListItemUtil.getRoundImgV(rowView, R.id.imgProvider);
            mViewHolder.patientName = ListItemUtil.getTV(rowView, R.id.patient_name);
            mViewHolder.patientDesc = ListItemUtil.getTV(rowView, R.id.patient_contents);
            mViewHolder.llParent = ListItemUtil.getFrameLayout(rowView, R.id.homeGridParentId);
            mViewHolder.badgeView = ListItemUtil.getTV(rowView, R.id.navBadgeTextView);
            mViewHolder.billingIcon = ListItemUtil.getImgV(rowView, R.id.billingIcon);
            mViewHolder.billingTimeText = ListItemUtil.getTV(rowView, R.id.patient_billing_minutes);
            TextUtils.setTextViewFont(mViewHolder.patientName, mViewScaler, 2.0f);
            TextUtils.setTextViewFont(mViewHolder.patientDesc, mViewScaler, 1.7f);
            // Tile takes 50 percent of the screen width, with the name at 48 percent, so two tiles
            // fit per row.
            mViewHolder.llParent.getLayoutParams().width = mViewScaler.getPixelsFromPercentageOfWidth(50);
            mViewHolder.patientName.getLayoutParams().width = mViewScaler.getPixelsFromPercentageOfWidth(48);
            rowView.setTag(mViewHolder);
        } else {
            rowView = convertView;
            mViewHolder = (PatientViewHolder)rowView.getTag();
        }

        populateData(mData.get(position), mViewHolder);
        return rowView;
    }

    private void populateData(final Patient patient, final PatientViewHolder itemHolder) {
        // Every view touched below is set on both branches of each check, so a recycled tile
        // carries nothing over from its previous patient.
        new Handler().post(() -> {
            String dob, gender = "";
            itemHolder.patientName.setText(TextUtils
                    .makeFirstLetterCapitalWithoutNA(patient.getPatientFullName()));
            dob = DateTimeUtil.getDisplayDateF(patient.dob);
            gender = TextUtils.getFormatText(patient.gender);
            // Example: a formatted gender "female" becomes "F," and a date becomes a space plus
            // the date, giving "F, " followed by the date; an empty gender or date drops its part.
            gender = !gender.isEmpty()? gender.substring(0, 1).toUpperCase()+"," : "";
            dob = !dob.isEmpty()? (" " + dob) : "";
            itemHolder.patientDesc.setText(gender + dob);

            int notifyCount;
            // A null notifications value counts as zero; otherwise NumberUtil parses it.
            if(patient.notifications != null)
                notifyCount = NumberUtil.getIntegerValue(patient.notifications);
            else
                notifyCount = 0;

            // INVISIBLE rather than GONE keeps the badge's space in the layout when there is no
            // count.
            if(notifyCount > 0) {
                itemHolder.badgeView.setText(String.valueOf(notifyCount));
                itemHolder.badgeView.setVisibility(View.VISIBLE);
            }else {
                itemHolder.badgeView.setText("");
                itemHolder.badgeView.setVisibility(View.INVISIBLE);
            }

            String genter = TextUtils.getFormatText(patient.gender);
            // Only "female", ignoring case, selects the female picture; any other or missing
            // gender gets the male one.
            if(TextUtils.isValidValues(genter) && genter.equalsIgnoreCase("female")) {
                itemHolder.patientImage.setImageResource(FEMALE_DRAWABLE_ID);
            } else {
                itemHolder.patientImage.setImageResource(MALE_DRAWABLE_ID);
            }

            // Reset to GONE first so a recycled tile from a billed patient does not keep the icon;
            // only "1" or "true" shows it.
            itemHolder.billingIcon.setVisibility(View.GONE);
            String isBilled = TextUtils.getValidText(patient.isBilled);
            if(isBilled.equalsIgnoreCase("1") || isBilled.equalsIgnoreCase("true"))
                itemHolder.billingIcon.setVisibility(View.VISIBLE);

            String totalBillingTime = "";
            // The conversion runs only for a value passing isValidValues; with the empty value set
            // above the text reads "0 mins".
            if(TextUtils.isValidValues(totalBillingTime)) {
                String timeText = DateTimeUtil.getTimeConversion(totalBillingTime, true);
                itemHolder.billingTimeText.setText(timeText);
            } else {
                itemHolder.billingTimeText.setText("0 mins");
            }
        });
    }

    private class PatientViewHolder {
        RoundedImageView patientImage;
        TextView patientName, patientDesc, billingTimeText;
        TextView badgeView;
        FrameLayout llParent;
        ImageView billingIcon;
    }
}
