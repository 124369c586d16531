/*
 * Robolectric test of the copay step in a patient's update request. A walk-in request with only
 * copay ticked leads to the relationship question and then the copay step. A card payment is
 * refused with a gateway error, and a check is then paid and shown on the summary. wizard is the
 * current host fragment, whose Next button advances the steps. copay is the step's own view, where
 * the fields are filled.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.PatientsUi.tap;
import static jobs.PatientsUi.top;
import static jobs.PatientsUi.type;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;

import com.tenbis.library.views.CompactCreditCardInput;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.PatientEnrollment.fragments.PatEnrRelationshipFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentCopayFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;
import fragments.Patients.NewPatientSummaryFragment;
import util.utilities.Util;

/** Job 16: the copay step of a patient's update request: a card stops at the payment gateway, a check is paid and shown in the summary. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class CopayJobTest {

    @Test
    public void aCopayPaidInCashShowsInTheSummary() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        settle("the summary", () -> fragment(main, NewPatientSummaryFragment.class) != null);
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.btn_request_patient_update));
        // The dialog must be present and its copay box shown before anything is tapped.
        settle("the request dialog with the copay", () -> PatientsUi.dialogWith(R.id.cb_copay) != null
                && PatientsUi.dialogWith(R.id.cb_copay).findViewById(R.id.cb_copay).isShown());
        View start = PatientsUi.dialogWith(R.id.cb_copay);
        // Walk-in is chosen first; the boxes are then set directly so that only copay stays
        // ticked.
        Jobs.tap(start.findViewById(R.id.rb_walk_in));
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_consents))).setChecked(false);
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(false);
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_copay))).setChecked(true);
        Jobs.tap(start.findViewById(R.id.btnSave));
        // The wizard opens on the relationship step, and Self followed by Save moves it on.
        settle("the wizard's first question", () -> Util.getCurrentFragment(main) instanceof PatEnrRelationshipFragment);
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.rb_patient_self));
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.btnSave));

        // Waits for the copay step and an adapter on its payment method drop-down.
        settle("the copay step's payment methods", () -> fragment(main, PatEnrollmentCopayFragment.class) != null
                && dropDown(fragment(main, PatEnrollmentCopayFragment.class).requireView(), R.id.sp_payment_method).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the step fills its fields 300 ms after it shows
        // wizard is the current fragment, which holds Next; the copay step is found separately by
        // class.
        View wizard = Util.getCurrentFragment(main).requireView();
        View copay = fragment(main, PatEnrollmentCopayFragment.class).requireView();
        // Next with no amount entered is refused before anything else is checked.
        tap(wizard, "Next");
        assertEquals("Please enter a valid amount.", ShadowToast.getTextOfLatestToast());
        // The amount field is the first EditText found under et_payment_amount.
        Jobs.type(find(copay.findViewById(R.id.et_payment_amount), EditText.class, e -> true), "25");
        pick(dropDown(copay, R.id.sp_payment_method), "Credit Card");
        type(copay, R.id.etFirstName, "Jamie");
        type(copay, R.id.etLastName, "Rivera");
        type(copay, R.id.et_phone_number, "2175550123");
        type(copay, R.id.etAddressLine1, "12 Elm Street");
        type(copay, R.id.etCity, "Springfield");
        // The state is picked through the AutoCompleteTextView found under spinnerState.
        pick(find(copay.findViewById(R.id.spinnerState), AutoCompleteTextView.class, e -> true), "IL");
        type(copay, R.id.et_zip_code, "62701");
        CompactCreditCardInput card = copay.findViewById(R.id.compact_credit_card_input);
        Jobs.type(card.getCardNumberInput(), "4111111111111111");
        Jobs.type(card.getCardExpirationDateInput(), "1229");
        Jobs.type(card.getCardCvvNumberInput(), "123");
        tap(wizard, "Next");
        // The card attempt ends with the gateway error toast and no payment made.
        settle("the card refused by the payment gateway", () -> "Could not reach the payment gateway. No payment was made.".equals(ShadowToast.getTextOfLatestToast()));

        // Paid by check: Amount, then the method, then only the check's fields.
        pick(dropDown(copay, R.id.sp_payment_method), "Check");
        // Choosing Check hides both the card input and the billing name field.
        assertFalse("the card's fields hidden", card.isShown() || copay.findViewById(R.id.etFirstName).isShown());
        // Order is checked by top positions, so each field must sit lower than the one before.
        assertTrue("Amount above Payment Method above the check's number", top(copay.findViewById(R.id.et_payment_amount))
                < top(copay.findViewById(R.id.sp_payment_method)) && top(copay.findViewById(R.id.sp_payment_method)) < top(copay.findViewById(R.id.et_check_number)));
        type(copay, R.id.et_check_number, "1042");
        type(copay, R.id.et_check_date, "01/15/2027");
        tap(wizard, "Next");

        // The summary shows the 25 typed above as $25.00, with two decimals.
        settle("the payment in the summary", () -> fragment(main, PatEnrollmentSummaryFragment.class) != null
                && texts(fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("$25.00"));
        // The summary's texts include label and value paired as Payment Method|Check.
        assertTrue(texts(fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("Payment Method|Check"));
    }
}
