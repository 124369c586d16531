/*
 * Renders each entry of a gynecological-history list as one RecyclerView row, showing only the
 * parts of the entry that hold text. onCreateViewHolder inflates the row layout, ViewHolder looks
 * up every text view once and restyles the static heading labels, and onBindViewHolder hides all
 * optional views before re-showing the ones this entry fills in. Labelled rows follow three
 * patterns: a heading shown only when a child field is present, a heading combined with the value
 * in one line, or a shared section heading shown when any of its conditions has comments. Tapping
 * a row clears the shared GynecologistModel singleton and then opens AddGynecologicalFragment with
 * that entry.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import static util.utilities.listAdapterUtil.ListItemUtil.showViews;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.fragments.AddGynecologicalFragment;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.Gynecologist;
import fragments.AWV.Histories.OBGynHistory.models.GynecologistModel;
import fragments.Case.CaseUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Adapter over a list of GyencologicalHistoryModel.Gynecological entries; each position maps to
 * exactly one entry and one inflated row layout.
 */
public class GynecologicalHistoryRvAdapter extends RecyclerView.Adapter<GynecologicalHistoryRvAdapter.ViewHolder> {
  /**
   * Used both to inflate rows and as the context for views built in code, and also as the host
   * that AddGynecologicalFragment is placed into on a tap.
   */
  private FragmentActivity mActivity;
  /**
   * Held by reference as passed in, not copied, so getItemCount and binding always read the
   * caller's current list contents.
   */
  private ArrayList<GyencologicalHistoryModel.Gynecological> mDataList;

  /**
   * Neither argument is checked; a null list makes getItemCount fail on its first call.
   */
  public GynecologicalHistoryRvAdapter(FragmentActivity context, ArrayList<GyencologicalHistoryModel.Gynecological> dataList) {
    mActivity = context;
    mDataList = dataList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false so the RecyclerView itself adds the row; the parent is passed only so
    // the layout's params resolve against it.
    View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.gynecological_history_rv_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // A null entry is allowed; the row then keeps every optional view in the reset state applied
    // just below, and gets no click listener.
    GyencologicalHistoryModel.Gynecological dataObj = mDataList.get(position);
    // Every optional view and label is reset first because holders are recycled between positions.
    // Otherwise a row could still show text left over from an earlier entry. Each block below then
    // shows a view only when its field has valid text.
    ListItemUtil.goneViews(holder.gynecologistLL, holder.tvLastHpvTest, holder.tvLastHpvTestDated, holder.tvLastHpvTestComments,
        holder.tvLastHpvVaccine, holder.tvLastPapSmear, holder.tvLastPapSmearDated, holder.tvLastPapSmearComments,
        holder.tvLastMammogram, holder.tvLastMammogramDated, holder.tvLastMammogramComments,
        holder.tvLastDexa, holder.tvLastDexaDated, holder.tvLastDexaComments,
        holder.tvLastColonoscopy, holder.tvLastColonoscopyDated, holder.tvLastColonoscopyComments,
        holder.tvLastColposcopy, holder.tvLastColposcopyDated, holder.tvLastColposcopyComments,
        holder.tvLastLeep, holder.tvLastLeepDated, holder.tvLastLeepComments,
        holder.tvBirthControlMethod, holder.tvBirthControlMethodComments,
        holder.tvReasonForNoBcm, holder.tvHrt, holder.tvDysmenorrheaComments, holder.tvFibroidsComments,
        holder.tvOvarianCystsComments, holder.tvUterineAnomalyComments, holder.tvGenitalHerpesComments,
        holder.tvHistOfHpvComments, holder.tvHistBreastIssuesComments, holder.tvBreastfeedingComments,
        holder.commentsTv, holder.labelGynecologistTv, holder.labelHistOfConditionsTv, holder.labelDysmenorrheaTv,
        holder.labelFibroidsTv, holder.labelOvarianCystsTv, holder.labelUterineAnomalyTv, holder.labelGenitalHerpesTv,
        holder.labelHistOfHpvTv, holder.labelHistBreastIssuesTv, holder.labelBreastfeedingTv);
    if (dataObj != null) {
      // Set by any of the eight condition blocks further down, and read once at the end to decide
      // whether the shared history-of-conditions heading appears.
      boolean isLabelOfHistVisible = false;
      // Only the first gynecologist is passed to isGynecologistItemValid, but when it passes, the
      // whole list is rendered. For example, with two entries where the first is valid, both
      // appear as lines in the nested layout.
      if (ListUtil.isValidArrayList(dataObj.gynecologistArrayList) && dataObj.isGynecologistItemValid(dataObj.gynecologistArrayList.get(0))) {
        LinearLayout linearLayout = populateGynecologistsData(dataObj.gynecologistArrayList);
        // The new layout is added as a child of gynecologistLL; the section label is shown
        // alongside it in the same call.
        holder.gynecologistLL.addView(linearLayout);
        showViews(holder.gynecologistLL, holder.labelGynecologistTv);
      }

      // HPV test, Pap smear and mammogram share one pattern: the heading is joined with the value
      // on one line, and date and comments each get their own line. Each of the three lines
      // appears on its own, so a date can show without the heading line when the value is empty.
      if (dataObj.lastHpvTest != null) {
        if (TextUtils.isTextValid(dataObj.lastHpvTest.value)) {
          holder.tvLastHpvTest.setText(TextUtils.getDifferentFontText("Last HPV Test:", dataObj.lastHpvTest.value));
          showViews(holder.tvLastHpvTest);
        }
        if (TextUtils.isTextValid(dataObj.lastHpvTest.date)) {
          // Raw dates pass through getDate, which hands them to DateTimeUtil.getDisplayDate; the
          // isTextValid check here means the empty-string branch of getDate is not reached from
          // this call.
          holder.tvLastHpvTestDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastHpvTest.date)));
          showViews(holder.tvLastHpvTestDated);
        }
        if (TextUtils.isTextValid(dataObj.lastHpvTest.comments)) {
          holder.tvLastHpvTestComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastHpvTest.comments));
          showViews(holder.tvLastHpvTestComments);
        }
      }

      // A single text field with no date or comments, so it needs only one line.
      if (TextUtils.isTextValid(dataObj.lastHpvVaccinesSeries)) {
        holder.tvLastHpvVaccine.setText(TextUtils.getDifferentFontText("Last HPV Vaccine Series:", dataObj.lastHpvVaccinesSeries));
        showViews(holder.tvLastHpvVaccine);
      }

      if (dataObj.lastPapSmear != null) {
        if (TextUtils.isTextValid(dataObj.lastPapSmear.value)) {
          holder.tvLastPapSmear.setText(TextUtils.getDifferentFontText("Last Pap Smear:", dataObj.lastPapSmear.value));
          showViews(holder.tvLastPapSmear);
        }
        if (TextUtils.isTextValid(dataObj.lastPapSmear.date)) {
          holder.tvLastPapSmearDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastPapSmear.date)));
          showViews(holder.tvLastPapSmearDated);
        }
        if (TextUtils.isTextValid(dataObj.lastPapSmear.comments)) {
          holder.tvLastPapSmearComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastPapSmear.comments));
          showViews(holder.tvLastPapSmearComments);
        }
      }

      if (dataObj.lastMammogram != null) {
        if (TextUtils.isTextValid(dataObj.lastMammogram.value)) {
          holder.tvLastMammogram.setText(TextUtils.getDifferentFontText("Last Mammogram:", dataObj.lastMammogram.value));
          showViews(holder.tvLastMammogram);
        }
        if (TextUtils.isTextValid(dataObj.lastMammogram.date)) {
          holder.tvLastMammogramDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastMammogram.date)));
          showViews(holder.tvLastMammogramDated);
        }
        if (TextUtils.isTextValid(dataObj.lastMammogram.comments)) {
          holder.tvLastMammogramComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastMammogram.comments));
          showViews(holder.tvLastMammogramComments);
        }
      }

      // Dexa, colonoscopy, colposcopy and LEEP have no value field, so their heading gets its own
      // view and appears only when a date or comments line was shown. For example, a date with
      // empty comments shows the heading and the date line; when both are empty the heading stays
      // hidden even though the object is non-null.
      if (dataObj.lastDexa != null) {
        boolean labelVisible = false;
        if (TextUtils.isTextValid(dataObj.lastDexa.date)) {
          holder.tvLastDexaDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastDexa.date)));
          showViews(holder.tvLastDexaDated);
          labelVisible = true;
        }
        if (TextUtils.isTextValid(dataObj.lastDexa.comments)) {
          holder.tvLastDexaComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastDexa.comments));
          showViews(holder.tvLastDexaComments);
          labelVisible = true;
        }
        if (labelVisible) {
          // Built from getLeftColorText and rendered with fromHtml, which is the same styling that
          // makeBoldHeadings applies to the layout labels.
          holder.tvLastDexa.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("Last Dexa:")));
          showViews(holder.tvLastDexa);
        }
      }

      // Same heading rule as the Dexa block: labelVisible becomes true only when a date or
      // comments line is shown.
      if (dataObj.lastColonoscopy != null) {
        boolean labelVisible = false;
        if (TextUtils.isTextValid(dataObj.lastColonoscopy.date)) {
          holder.tvLastColonoscopyDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastColonoscopy.date)));
          showViews(holder.tvLastColonoscopyDated);
          labelVisible = true;
        }
        if (TextUtils.isTextValid(dataObj.lastColonoscopy.comments)) {
          holder.tvLastColonoscopyComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastColonoscopy.comments));
          showViews(holder.tvLastColonoscopyComments);
          labelVisible = true;
        }
        if (labelVisible) {
          holder.tvLastColonoscopy.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("Last Colonoscopy:")));
          showViews(holder.tvLastColonoscopy);
        }
      }

      // Same heading rule as the Dexa block, with its own labelVisible flag, so one procedure's
      // result never affects another's heading.
      if (dataObj.lastColposcopy != null) {
        boolean labelVisible = false;
        if (TextUtils.isTextValid(dataObj.lastColposcopy.date)) {
          holder.tvLastColposcopyDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastColposcopy.date)));
          showViews(holder.tvLastColposcopyDated);
          labelVisible = true;
        }
        if (TextUtils.isTextValid(dataObj.lastColposcopy.comments)) {
          holder.tvLastColposcopyComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastColposcopy.comments));
          showViews(holder.tvLastColposcopyComments);
          labelVisible = true;
        }
        if (labelVisible) {
          holder.tvLastColposcopy.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("Last Colposcopy:")));
          showViews(holder.tvLastColposcopy);
        }
      }

      // Same heading rule as the Dexa block; the heading text is the literal passed to
      // getLeftColorText.
      if (dataObj.lastLeep != null) {
        boolean labelVisible = false;
        if (TextUtils.isTextValid(dataObj.lastLeep.date)) {
          holder.tvLastLeepDated.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, getDate(dataObj.lastLeep.date)));
          showViews(holder.tvLastLeepDated);
          labelVisible = true;
        }
        if (TextUtils.isTextValid(dataObj.lastLeep.comments)) {
          holder.tvLastLeepComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.lastLeep.comments));
          showViews(holder.tvLastLeepComments);
          labelVisible = true;
        }
        if (labelVisible) {
          holder.tvLastLeep.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("Last Last Leep:")));
          showViews(holder.tvLastLeep);
        }
      }

      // Value and comments are independent lines here; there is no date field and no separate
      // heading view.
      if (dataObj.birthControlMethod != null) {
        if (TextUtils.isTextValid(dataObj.birthControlMethod.value)) {
          holder.tvBirthControlMethod.setText(TextUtils.getDifferentFontText("Birth Control Method:", dataObj.birthControlMethod.value));
          showViews(holder.tvBirthControlMethod);
        }
        if (TextUtils.isTextValid(dataObj.birthControlMethod.comments)) {
          holder.tvBirthControlMethodComments.setText(TextUtils.getDifferentFontText("Comments" + Constants.COLON, dataObj.birthControlMethod.comments));
          showViews(holder.tvBirthControlMethodComments);
        }
      }

      // Plain text field, shown with its heading joined to the value on one line.
      if (TextUtils.isTextValid(dataObj.reasonForNoBcm)) {
        holder.tvReasonForNoBcm.setText(TextUtils.getDifferentFontText("Reason for no bcm:", dataObj.reasonForNoBcm));
        showViews(holder.tvReasonForNoBcm);
      }

      if (TextUtils.isTextValid(dataObj.hrt)) {
        holder.tvHrt.setText(TextUtils.getDifferentFontText("HRT:", dataObj.hrt));
        showViews(holder.tvHrt);
      }

      // Each of the eight condition blocks shows its comments together with its own label, and
      // only when the object is non-null and its comments text is valid. The comments are set as
      // plain text, because the label already carries the heading styled in the ViewHolder.
      if (dataObj.dysmenorrhea != null && TextUtils.isTextValid(dataObj.dysmenorrhea.comments)) {
        holder.tvDysmenorrheaComments.setText(dataObj.dysmenorrhea.comments);
        showViews(holder.tvDysmenorrheaComments, holder.labelDysmenorrheaTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.fibroids != null && TextUtils.isTextValid(dataObj.fibroids.comments)) {
        holder.tvFibroidsComments.setText(dataObj.fibroids.comments);
        showViews(holder.tvFibroidsComments, holder.labelFibroidsTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.ovarianCysts != null && TextUtils.isTextValid(dataObj.ovarianCysts.comments)) {
        holder.tvOvarianCystsComments.setText(dataObj.ovarianCysts.comments);
        showViews(holder.tvOvarianCystsComments, holder.labelOvarianCystsTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.uterineAnomaly != null && TextUtils.isTextValid(dataObj.uterineAnomaly.comments)) {
        holder.tvUterineAnomalyComments.setText(dataObj.uterineAnomaly.comments);
        showViews(holder.tvUterineAnomalyComments, holder.labelUterineAnomalyTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.genitalHerpes != null && TextUtils.isTextValid(dataObj.genitalHerpes.comments)) {
        holder.tvGenitalHerpesComments.setText(dataObj.genitalHerpes.comments);
        showViews(holder.tvGenitalHerpesComments, holder.labelGenitalHerpesTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.historyOfHpv != null && TextUtils.isTextValid(dataObj.historyOfHpv.comments)) {
        holder.tvHistOfHpvComments.setText(dataObj.historyOfHpv.comments);
        showViews(holder.tvHistOfHpvComments, holder.labelHistOfHpvTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.historyBreastIssues != null && TextUtils.isTextValid(dataObj.historyBreastIssues.comments)) {
        holder.tvHistBreastIssuesComments.setText(dataObj.historyBreastIssues.comments);
        showViews(holder.tvHistBreastIssuesComments, holder.labelHistBreastIssuesTv);
        isLabelOfHistVisible = true;
      }
      if (dataObj.breastfeeding != null && TextUtils.isTextValid(dataObj.breastfeeding.comments)) {
        holder.tvBreastfeedingComments.setText(dataObj.breastfeeding.comments);
        showViews(holder.tvBreastfeedingComments, holder.labelBreastfeedingTv);
        isLabelOfHistVisible = true;
      }
      // For example, if only fibroids has comments, the fibroids label and text and this shared
      // heading appear, and the other seven conditions stay hidden.
      if (isLabelOfHistVisible) {
        showViews(holder.labelHistOfConditionsTv);
      }

      // Unlike the other fields, the general comments view is filled and shown without checking
      // the text first, so it is visible on every non-null entry even when the comments are empty.
      holder.commentsTv.setText(dataObj.comments);
      showViews(holder.commentsTv);
      // The listener is set again on every bind, so the lambda always captures the entry currently
      // shown by this holder, never one from an earlier position.
      holder.itemView.setOnClickListener(view -> {
        // The clear runs before the fragment is created, so the singleton's contents are reset
        // before AddGynecologicalFragment receives this entry.
        GynecologistModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(mActivity, AddGynecologicalFragment.getInstance("", dataObj));
      });
    }
  }

  @Override
  public int getItemCount() {
    // The count comes straight from the shared list; adding or removing entries needs an adapter
    // notify call before the RecyclerView sees the change.
    return mDataList.size();
  }

  /**
   * Returns DateTimeUtil.getDisplayDate's result for valid text, and an empty string otherwise, so
   * a null date never reaches the formatter.
   */
  private String getDate(String date) {
    if (TextUtils.isTextValid(date)) {
      return DateTimeUtil.getDisplayDate(date);
    }
    return "";
  }

  /**
   * Holds direct references to every view that binding touches, so each lookup by id runs once per
   * inflated row rather than on every bind.
   */
  public class ViewHolder extends RecyclerView.ViewHolder{
    LinearLayout gynecologistLL;
    TextView tvLastHpvTest;
    TextView tvLastHpvTestDated;
    TextView tvLastHpvTestComments;
    TextView tvLastHpvVaccine;
    TextView tvLastPapSmear;
    TextView tvLastPapSmearDated;
    TextView tvLastPapSmearComments;
    TextView tvLastMammogram;
    TextView tvLastMammogramDated;
    TextView tvLastMammogramComments;
    TextView tvLastDexa;
    TextView tvLastDexaDated;
    TextView tvLastDexaComments;
    TextView tvLastColonoscopy;
    TextView tvLastColonoscopyDated;
    TextView tvLastColonoscopyComments;
    TextView tvLastColposcopy;
    TextView tvLastColposcopyDated;
    TextView tvLastColposcopyComments;
    TextView tvLastLeep;
    TextView tvLastLeepDated;
    TextView tvLastLeepComments;
    TextView tvBirthControlMethod;
    TextView tvBirthControlMethodComments;
    TextView tvReasonForNoBcm;
    TextView tvHrt;
    TextView tvDysmenorrheaComments;
    TextView tvFibroidsComments;
    TextView tvOvarianCystsComments;
    TextView tvUterineAnomalyComments;
    TextView tvGenitalHerpesComments;
    TextView tvHistOfHpvComments;
    TextView tvHistBreastIssuesComments;
    TextView tvBreastfeedingComments;
    TextView commentsTv;
    TextView labelGynecologistTv;
    TextView labelHistOfConditionsTv;
    TextView labelDysmenorrheaTv;
    TextView labelFibroidsTv;
    TextView labelOvarianCystsTv;
    TextView labelUterineAnomalyTv;
    TextView labelGenitalHerpesTv;
    TextView labelHistOfHpvTv;
    TextView labelHistBreastIssuesTv;
    TextView labelBreastfeedingTv;

    /**
     * All lookups go through ListItemUtil by resource id in the inflated row; the ids must exist
     * in gynecological_history_rv_item for the fields to be usable.
     */
    public ViewHolder(View itemView) {
      super(itemView);
      gynecologistLL = ListItemUtil.getLinearLayout(itemView, R.id.ll_gynecologist);
      tvLastHpvTest = ListItemUtil.getTV(itemView, R.id.tv_last_hpv_test);
      tvLastHpvTestDated = ListItemUtil.getTV(itemView, R.id.tv_last_hpv_test_dated);
      tvLastHpvTestComments = ListItemUtil.getTV(itemView, R.id.tv_last_hpv_test_comments);
      tvLastHpvVaccine = ListItemUtil.getTV(itemView, R.id.tv_last_hpv_vaccine);
      tvLastPapSmear = ListItemUtil.getTV(itemView, R.id.tv_last_pap_smear);
      tvLastPapSmearDated = ListItemUtil.getTV(itemView, R.id.tv_last_pap_smear_dated);
      tvLastPapSmearComments = ListItemUtil.getTV(itemView, R.id.tv_last_pap_smear_comments);
      tvLastMammogram = ListItemUtil.getTV(itemView, R.id.tv_last_mammogram);
      tvLastMammogramDated = ListItemUtil.getTV(itemView, R.id.tv_last_mammogram_dated);
      tvLastMammogramComments = ListItemUtil.getTV(itemView, R.id.tv_last_mammogram_comments);
      tvLastDexa = ListItemUtil.getTV(itemView, R.id.tv_last_dexa);
      tvLastDexaDated = ListItemUtil.getTV(itemView, R.id.tv_last_dexa_dated);
      tvLastDexaComments = ListItemUtil.getTV(itemView, R.id.tv_last_dexa_comments);
      tvLastColonoscopy = ListItemUtil.getTV(itemView, R.id.tv_last_colonoscopy);
      tvLastColonoscopyDated = ListItemUtil.getTV(itemView, R.id.tv_last_colonoscopy_dated);
      tvLastColonoscopyComments = ListItemUtil.getTV(itemView, R.id.tv_last_colonoscopy_comments);
      tvLastColposcopy = ListItemUtil.getTV(itemView, R.id.tv_last_colposcopy);
      tvLastColposcopyDated = ListItemUtil.getTV(itemView, R.id.tv_last_colposcopy_dated);
      tvLastColposcopyComments = ListItemUtil.getTV(itemView, R.id.tv_last_colposcopy_comments);
      tvLastLeep = ListItemUtil.getTV(itemView, R.id.tv_last_leep);
      tvLastLeepDated = ListItemUtil.getTV(itemView, R.id.tv_last_leep_dated);
      tvLastLeepComments = ListItemUtil.getTV(itemView, R.id.tv_last_leep_comments);
      tvBirthControlMethod = ListItemUtil.getTV(itemView, R.id.tv_birth_control_method);
      tvBirthControlMethodComments = ListItemUtil.getTV(itemView, R.id.tv_birth_control_method_comments);
      tvReasonForNoBcm = ListItemUtil.getTV(itemView, R.id.tv_reason_for_no_bcm);
      tvHrt = ListItemUtil.getTV(itemView, R.id.tv_hrt);
      tvDysmenorrheaComments = ListItemUtil.getTV(itemView, R.id.tv_dysmenorrhea_comments);
      tvFibroidsComments = ListItemUtil.getTV(itemView, R.id.tv_fibroids_comments);
      tvOvarianCystsComments = ListItemUtil.getTV(itemView, R.id.tv_ovarian_cysts_comments);
      tvUterineAnomalyComments = ListItemUtil.getTV(itemView, R.id.tv_uterine_anomaly_comments);
      tvGenitalHerpesComments = ListItemUtil.getTV(itemView, R.id.tv_genital_herpes_comments);
      tvHistOfHpvComments = ListItemUtil.getTV(itemView, R.id.tv_hist_of_hpv_comments);
      tvHistBreastIssuesComments = ListItemUtil.getTV(itemView, R.id.tv_hist_breast_issues_comments);
      tvBreastfeedingComments = ListItemUtil.getTV(itemView, R.id.tv_breastfeeding_comments);
      commentsTv = ListItemUtil.getTV(itemView, R.id.tv_comments);
      labelGynecologistTv = ListItemUtil.getTV(itemView, R.id.tv_label_gynecologist);
      labelHistOfConditionsTv = ListItemUtil.getTV(itemView, R.id.tv_label_hist_of_conditions);
      labelDysmenorrheaTv = ListItemUtil.getTV(itemView, R.id.tv_label_dysmenorrhea);
      labelFibroidsTv = ListItemUtil.getTV(itemView, R.id.tv_label_fibroids);
      labelOvarianCystsTv = ListItemUtil.getTV(itemView, R.id.tv_label_ovarian_cysts);
      labelUterineAnomalyTv = ListItemUtil.getTV(itemView, R.id.tv_label_uterine_anomaly);
      labelGenitalHerpesTv = ListItemUtil.getTV(itemView, R.id.tv_label_genital_herpes);
      labelHistOfHpvTv = ListItemUtil.getTV(itemView, R.id.tv_label_hist_of_hpv);
      labelHistBreastIssuesTv = ListItemUtil.getTV(itemView, R.id.tv_label_hist_breast_issues);
      labelBreastfeedingTv = ListItemUtil.getTV(itemView, R.id.tv_label_breastfeeding);
      // Runs once per holder, on the static label text taken from the layout. Binding never
      // changes these labels' text, only their visibility, so the styling survives recycling.
      makeBoldHeadings(labelGynecologistTv, labelHistOfConditionsTv, labelDysmenorrheaTv, labelFibroidsTv,
          labelOvarianCystsTv, labelUterineAnomalyTv, labelGenitalHerpesTv, labelHistOfHpvTv, labelHistBreastIssuesTv,
          labelBreastfeedingTv);
    }

  }

  /**
   * Builds one vertical LinearLayout with a single TextView per gynecologist, in list order. It
   * returns null for a null or empty list; the only caller checks the list first, so it always
   * receives a layout.
   */
  private LinearLayout populateGynecologistsData(ArrayList<Gynecologist> gynecologistsList) {
    if (ListUtil.isValidArrayList(gynecologistsList)) {
      LinearLayout linearLayout = new LinearLayout(mActivity);
      // Layout params come from CaseUtil.getDefaultLayoutParams, with a weight argument of zero.
      linearLayout.setLayoutParams(CaseUtil.getDefaultLayoutParams(0f));
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      for (Gynecologist gynecologist : gynecologistsList) {
        TextView nameTv = new TextView(mActivity);
        // Each line reads name, a spaced dash, then phone. By Java string concatenation, a null
        // name or phone appears as the text "null".
        nameTv.setText(gynecologist.name+"  -  "+gynecologist.phone);
        linearLayout.addView(nameTv);
      }
      return linearLayout;
    }
    return null;
  }

  /**
   * Accepts any number of views; a null or empty array does nothing, and null entries inside the
   * array are skipped one by one.
   */
  private void makeBoldHeadings(TextView... textViews) {
    if (textViews != null && textViews.length > 0) {
      for (TextView textView : textViews) {
        if (textView != null) {
          // Reads the view's current text, wraps it with getLeftColorText and sets the fromHtml
          // result back. The prefix of an empty string turns a null or non-String CharSequence
          // into a plain String before wrapping.
          textView.setText(TextUtils.fromHtml(TextUtils.getLeftColorText("" + textView.getText())));
        }
      }
    }
  }

}
