/*
 * Moves women's wellness exam records between the server, list item models and
 * AddWellnessViewModel, and sends the delete and save requests. For editing, updateVModel copies a
 * fetched record into the view model field by field. On save, getUpdatedExamData reads the view
 * model back into a fresh ExamData, getSaveParams wraps it with patient, practice and user values
 * from AppData, and addWellness posts the result through WomenWellnessService. Responses arrive in
 * the callback methods named by string in each CallBack. These store the result in a shared
 * singleton model and then fire the listener that the starting request saved. The delete and save
 * listeners are single slots on the instance, so a second request of the same kind sent before the
 * first answer replaces the earlier listener.
 */
package fragments.womenWellness

import androidx.fragment.app.FragmentActivity

import fragments.womenWellness.models.AddWellnessViewModel
import fragments.womenWellness.models.AdditionalSymptoms
import fragments.womenWellness.models.BirthControl
import fragments.womenWellness.models.Breast
import fragments.womenWellness.models.Drinking
import fragments.womenWellness.models.ExamData
import fragments.womenWellness.models.Exercise
import fragments.womenWellness.models.MenopausalSymptoms
import fragments.womenWellness.models.Menstrual
import fragments.womenWellness.models.Nutrition
import fragments.womenWellness.models.PostmenopausalSec
import fragments.womenWellness.models.PregnancyHistory
import fragments.womenWellness.models.SocialHistory
import fragments.womenWellness.models.WWellnessListModel
import fragments.womenWellness.models.WWellnessSettingsModel
import fragments.womenWellness.services.WomenWellnessService

import interfaces.OnDoneListener

import kotlin.jvm.JvmStatic

import models.GeneralModel

import org.json.JSONObject

import services.CallBack

import util.utilities.AppData
import util.utilities.DateTimeUtil
import util.utilities.GsonUtil
import util.utilities.TextUtils
import util.utilities.volley.ServiceUtil

/**
 * Each instance keeps its own listener and service fields, so a request and its callback must run
 * on the same object for the saved listener to be found; the shared instance below is one such
 * object.
 */
class WWellnessUtil{

    companion object{
        @JvmStatic
        val instance = WWellnessUtil()
    }

    /**
     * Listener for the pending delete. delWellness sets it, and it is cleared only after
     * delWellnessCallback sees a passing general code.
     */
    private var mDelListener : OnDoneListener? = null
    /**
     * Listener for the pending save. addWellness sets it, and it is cleared only after
     * addWellnessCallback sees a passing general code.
     */
    private var mSaveListener : OnDoneListener? = null
    /**
     * lateinit, so reading it before any assignment throws UninitializedPropertyAccessException.
     * loadSettings assigns it only when settings are invalid, while delWellness and addWellness
     * assign it on every call, each time as a new service built from the given activity.
     */
    private lateinit var mWellnessService : WomenWellnessService

    /**
     * Marker value that isFromWWellness checks a caller's direction string against.
     */
    val DIRECT_WOMAN_WELLNESS = "direct_add_woman_wellness"
    /**
     * Display strings for titles and empty states. They are instance properties, not const, so
     * reading them needs an object such as instance.
     */
    val ADD_WWELNESS_TITLE = "Add Woman Wellness"
    val UPD_WWELNESS_TITLE = "Update Woman Wellness"
    val EMPTY_LIST_MSG = "No record exists."
    val EMPTY_RECORD_MSG = "Please select record to continue"

    /**
     * Returns whatever TextUtils.areTwoStrEqIgnore reports when comparing the given string with
     * DIRECT_WOMAN_WELLNESS. The exact matching rule belongs to that helper.
     */
    fun isFromWWellness(direct : String) : Boolean{
        return TextUtils.areTwoStrEqIgnore(direct, DIRECT_WOMAN_WELLNESS)
    }

    /**
     * Sends a settings request only when the shared WWellnessSettingsModel does not report valid
     * data. After a load that leaves it valid, repeated calls send nothing. When the check passes,
     * nothing here touches mWellnessService.
     */
    fun loadSettings(act : FragmentActivity) {

        if( !WWellnessSettingsModel.getInstance().isValidData()) {
            mWellnessService = WomenWellnessService(act)
            // The string given to CallBack is the name of the handler method below,
            // wellnessSettingsCallback, which receives this request's result.
            mWellnessService.loadSettings(CallBack(this, "wellnessSettingsCallback"), false)
        }
    }

    /**
     * Handles the settings response. The cast throws ClassCastException if the model is not a
     * WWellnessSettingsModel. The data goes into the same shared settings instance that
     * loadSettings checks with isValidData.
     */
    fun wellnessSettingsCallback(caller : Any, model: Any){
        WWellnessSettingsModel.getInstance().setList(model as WWellnessSettingsModel)
    }

    /**
     * Fills the view model from a list record so it can be edited. Nothing happens when either
     * argument is null. Otherwise each value is pushed only when it is non-null, so fields missing
     * from the record keep whatever the view model already holds. For example, a breast section
     * with lumps set and pain null calls updBLump only and leaves the pain field untouched.
     */
    fun updateVModel(listItemData : WWellnessListModel.WWellnessData?, addVModel: AddWellnessViewModel?) {

        if( listItemData != null && addVModel != null) {

            // The record id is copied outside the examData check, so it still reaches the view
            // model when examData is null.
            if( listItemData.id != null)
                addVModel.updRecordId(listItemData.id)

            // Each section is checked for null before its fields are read, and sections are
            // independent: a missing menstrual section does not stop breast or nutrition from
            // being copied.
            if( listItemData.examData != null) {

                // Pregnancy history maps onto the single-letter setters: totalPregnancies to G,
                // fullTerm to T, premature to P, living to L and abortions to A.
                // getUpdatedExamData uses the same pairs in reverse.
                if (listItemData.examData!!.pregHistory != null) {
                    if( listItemData.examData!!.pregHistory!!.totalPregnancies != null)
                        addVModel.updPregHistG(listItemData.examData!!.pregHistory!!.totalPregnancies)

                    if( listItemData.examData!!.pregHistory!!.fullTerm != null)
                        addVModel.updPregHistT(listItemData.examData!!.pregHistory!!.fullTerm)

                    if( listItemData.examData!!.pregHistory!!.premature != null)
                        addVModel.updPregHistP(listItemData.examData!!.pregHistory!!.premature)

                    if( listItemData.examData!!.pregHistory!!.living != null)
                        addVModel.updPregHistL(listItemData.examData!!.pregHistory!!.living)

                    if( listItemData.examData!!.pregHistory!!.abortions != null)
                        addVModel.updPregHistA(listItemData.examData!!.pregHistory!!.abortions)
                }

                // The score is copied whenever it is non-null, but getUpdatedExamData writes it
                // back only when TextUtils.isTextValid accepts it.
                if( listItemData.examData!!.depScreenScore != null)
                    addVModel.updDepScore(listItemData.examData!!.depScreenScore)

                // Some server names differ from the setter names here: other goes to updNoctOther,
                // status to updSympDoc and lastUpdated to updDocLastUpdate. getUpdatedExamData
                // reads noctOther, sympDoc and lastUpdate back into these same fields.
                if( listItemData.examData!!.additionalSymptoms != null) {

                    if( listItemData.examData!!.additionalSymptoms!!.abnHemaBleed != null)
                        addVModel.updAbnormHBleed(listItemData.examData!!.additionalSymptoms!!.abnHemaBleed)

                    if( listItemData.examData!!.additionalSymptoms!!.histOfInfer != null)
                        addVModel.updHistOfInfer(listItemData.examData!!.additionalSymptoms!!.histOfInfer)

                    if( listItemData.examData!!.additionalSymptoms!!.vItch != null)
                        addVModel.updVItech(listItemData.examData!!.additionalSymptoms!!.vItch)

                    if( listItemData.examData!!.additionalSymptoms!!.abnVBleed != null)
                        addVModel.updAbnormVBleed(listItemData.examData!!.additionalSymptoms!!.abnVBleed)

                    if( listItemData.examData!!.additionalSymptoms!!.nocturia != null)
                        addVModel.updNocturia(listItemData.examData!!.additionalSymptoms!!.nocturia)

                    if( listItemData.examData!!.additionalSymptoms!!.other != null)
                        addVModel.updNoctOther(listItemData.examData!!.additionalSymptoms!!.other)

                    if( listItemData.examData!!.additionalSymptoms!!.nocOtherComm != null)
                        addVModel.updNocOtherComm(listItemData.examData!!.additionalSymptoms!!.nocOtherComm)

                    if( listItemData.examData!!.additionalSymptoms!!.anxiety != null)
                        addVModel.updAnxiety(listItemData.examData!!.additionalSymptoms!!.anxiety)

                    if( listItemData.examData!!.additionalSymptoms!!.sexDysfunc != null)
                        addVModel.updSexDys(listItemData.examData!!.additionalSymptoms!!.sexDysfunc)

                    if( listItemData.examData!!.additionalSymptoms!!.sexDysComm != null)
                        addVModel.updSexDsyComm(listItemData.examData!!.additionalSymptoms!!.sexDysComm)

                    if( listItemData.examData!!.additionalSymptoms!!.decLibido != null)
                        addVModel.updDecLib(listItemData.examData!!.additionalSymptoms!!.decLibido)

                    if( listItemData.examData!!.additionalSymptoms!!.sleepDisturb != null)
                        addVModel.updSleepDist(listItemData.examData!!.additionalSymptoms!!.sleepDisturb)

                    if( listItemData.examData!!.additionalSymptoms!!.depression != null)
                        addVModel.updDepression(listItemData.examData!!.additionalSymptoms!!.depression)

                    if( listItemData.examData!!.additionalSymptoms!!.urinInc != null)
                        addVModel.updUrinIncon(listItemData.examData!!.additionalSymptoms!!.urinInc)

                    if( listItemData.examData!!.additionalSymptoms!!.diffAsleep != null)
                        addVModel.updDiffAsleep(listItemData.examData!!.additionalSymptoms!!.diffAsleep)

                    if( listItemData.examData!!.additionalSymptoms!!.urinUrgency != null)
                        addVModel.updUrinUrgency(listItemData.examData!!.additionalSymptoms!!.urinUrgency)

                    if( listItemData.examData!!.additionalSymptoms!!.dyspareunia != null)
                        addVModel.updDyspareunia(listItemData.examData!!.additionalSymptoms!!.dyspareunia)

                    if( listItemData.examData!!.additionalSymptoms!!.vDischarge != null)
                        addVModel.updVDischarge(listItemData.examData!!.additionalSymptoms!!.vDischarge)

                    if(listItemData.examData!!.additionalSymptoms!!.status != null)
                        addVModel.updSympDoc(listItemData.examData!!.additionalSymptoms!!.status)

                    if( listItemData.examData!!.additionalSymptoms!!.lastUpdated != null)
                        addVModel.updDocLastUpdate(listItemData.examData!!.additionalSymptoms!!.lastUpdated)

                    if( listItemData.examData!!.additionalSymptoms!!.comments != null)
                        addVModel.updAddSympComm(listItemData.examData!!.additionalSymptoms!!.comments)
                }

                // This section's status, lastUpdated and commments fill the social-history setters
                // (updSocHistDoc, updSocHistLastUpd, updSocHistComm). They are kept apart from the
                // symptom section's fields that share the same server names.
                if( listItemData.examData!!.socialHistory != null) {

                    if( listItemData.examData!!.socialHistory!!.status != null)
                        addVModel.updSocHistDoc(listItemData.examData!!.socialHistory!!.status)

                    if( listItemData.examData!!.socialHistory!!.lastUpdated != null)
                        addVModel.updSocHistLastUpd(listItemData.examData!!.socialHistory!!.lastUpdated)

                    if( listItemData.examData!!.socialHistory!!.maritalStatus != null)
                        addVModel.updMarrStatus(listItemData.examData!!.socialHistory!!.maritalStatus)

                    if( listItemData.examData!!.socialHistory!!.commments != null)
                        addVModel.updSocHistComm(listItemData.examData!!.socialHistory!!.commments)
                }

                // The exam-level comments field, not any section's comments, feeds updFinalComm.
                // getUpdatedExamData writes finalComm back to the same top-level field.
                if( listItemData.examData!!.comments != null)
                    addVModel.updFinalComm(listItemData.examData!!.comments)

                if( listItemData.examData!!.currentlyPregnant != null)
                    addVModel.updCurrPreg(listItemData.examData!!.currentlyPregnant)

                if( listItemData.examData!!.contemplatingPregnancy != null)
                    addVModel.updContPreg(listItemData.examData!!.contemplatingPregnancy)

                if( listItemData.examData!!.feedingMethod != null)
                    addVModel.updFeedMeth(listItemData.examData!!.feedingMethod)

                // method fills the first birth-control slot and method2 the second. Either can be
                // restored without the other.
                if( listItemData.examData!!.birthControl != null) {

                    if( listItemData.examData!!.birthControl!!.method != null)
                        addVModel.updBirthContMeth1(listItemData.examData!!.birthControl!!.method)

                    if( listItemData.examData!!.birthControl!!.method2 != null)
                        addVModel.updBirthContMeth2(listItemData.examData!!.birthControl!!.method2)
                }

                // mensesStatue feeds updMensReg and lastMonthPeriod feeds updLMP.
                // getUpdatedExamData maps mensReg and lmp back to these names.
                if( listItemData.examData!!.menstrual != null) {

                    if( listItemData.examData!!.menstrual!!.mensesStatue != null)
                        addVModel.updMensReg(listItemData.examData!!.menstrual!!.mensesStatue)

                    if( listItemData.examData!!.menstrual!!.mensFlow != null)
                        addVModel.updMensFlow(listItemData.examData!!.menstrual!!.mensFlow)

                    if( listItemData.examData!!.menstrual!!.mensFreq != null)
                        addVModel.updMensFreq(listItemData.examData!!.menstrual!!.mensFreq)

                    if( listItemData.examData!!.menstrual!!.dysmenorrhea != null)
                        addVModel.updDysmenor(listItemData.examData!!.menstrual!!.dysmenorrhea)

                    if( listItemData.examData!!.menstrual!!.menorrhagia != null)
                        addVModel.updMenorr(listItemData.examData!!.menstrual!!.menorrhagia)

                    if( listItemData.examData!!.menstrual!!.details != null)
                        addVModel.updMensDetails(listItemData.examData!!.menstrual!!.details)

                    if( listItemData.examData!!.menstrual!!.lastMonthPeriod != null)
                        addVModel.updLMP(listItemData.examData!!.menstrual!!.lastMonthPeriod)
                }

                // Each breast finding has its own side field, and both are copied separately, so a
                // stored side is restored even when its finding is null.
                if( listItemData.examData!!.breast != null) {

                    if( listItemData.examData!!.breast!!.discharge != null)
                        addVModel.updBDischarge(listItemData.examData!!.breast!!.discharge)

                    if( listItemData.examData!!.breast!!.dischSide != null)
                        addVModel.updBDischSide(listItemData.examData!!.breast!!.dischSide)

                    if( listItemData.examData!!.breast!!.lumps != null)
                        addVModel.updBLump(listItemData.examData!!.breast!!.lumps)

                    if( listItemData.examData!!.breast!!.lumpSide != null)
                        addVModel.updBLumpSide(listItemData.examData!!.breast!!.lumpSide)

                    if( listItemData.examData!!.breast!!.pain != null)
                        addVModel.updBPain(listItemData.examData!!.breast!!.pain)

                    if( listItemData.examData!!.breast!!.painSide != null)
                        addVModel.updBPainSide(listItemData.examData!!.breast!!.painSide)

                    if( listItemData.examData!!.breast!!.selfExam != null)
                        addVModel.updBSelfExam(listItemData.examData!!.breast!!.selfExam)
                }

                // horYearTaken feeds updHrtYears and age feeds updPostMenAge. The rest keep
                // matching names.
                if( listItemData.examData!!.postmenopausalSec != null) {

                    if( listItemData.examData!!.postmenopausalSec!!.postmenopausal != null)
                        addVModel.updPostmeno(listItemData.examData!!.postmenopausalSec!!.postmenopausal)

                    if( listItemData.examData!!.postmenopausalSec!!.postmenoType != null)
                        addVModel.updPostmenoType(listItemData.examData!!.postmenopausalSec!!.postmenoType)

                    if( listItemData.examData!!.postmenopausalSec!!.hrt != null)
                        addVModel.updHRT(listItemData.examData!!.postmenopausalSec!!.hrt)

                    if( listItemData.examData!!.postmenopausalSec!!.hrtType != null)
                        addVModel.updHRTType(listItemData.examData!!.postmenopausalSec!!.hrtType)

                    if( listItemData.examData!!.postmenopausalSec!!.age != null)
                        addVModel.updPostMenAge(listItemData.examData!!.postmenopausalSec!!.age)

                    if( listItemData.examData!!.postmenopausalSec!!.horYearTaken != null)
                        addVModel.updHrtYears(listItemData.examData!!.postmenopausalSec!!.horYearTaken)
                }

                // Each menopausal symptom is paired with a comment field, and the two are copied
                // independently.
                if( listItemData.examData!!.menopauSymp != null) {

                    if( listItemData.examData!!.menopauSymp!!.hotFlashes != null)
                        addVModel.updHotFlash(listItemData.examData!!.menopauSymp!!.hotFlashes)

                    if( listItemData.examData!!.menopauSymp!!.hotFlashesComm != null)
                        addVModel.updHotFlashComm(listItemData.examData!!.menopauSymp!!.hotFlashesComm)

                    if( listItemData.examData!!.menopauSymp!!.insomnia != null)
                        addVModel.updInsomnia(listItemData.examData!!.menopauSymp!!.insomnia)

                    if( listItemData.examData!!.menopauSymp!!.insomComm != null)
                        addVModel.updInsomComm(listItemData.examData!!.menopauSymp!!.insomComm)

                    if( listItemData.examData!!.menopauSymp!!.nSweats != null)
                        addVModel.updNSweats(listItemData.examData!!.menopauSymp!!.nSweats)

                    if( listItemData.examData!!.menopauSymp!!.nSweatComm != null)
                        addVModel.updNSweatComm(listItemData.examData!!.menopauSymp!!.nSweatComm)

                    if( listItemData.examData!!.menopauSymp!!.vDryness != null)
                        addVModel.updVDryness(listItemData.examData!!.menopauSymp!!.vDryness)

                    if( listItemData.examData!!.menopauSymp!!.vDryComm != null)
                        addVModel.updVDryComm(listItemData.examData!!.menopauSymp!!.vDryComm)
                }

                // Three names differ here: supplement feeds updCalSupp, contraindications feeds
                // updContrain and sunLightExp feeds updVitDAdq. getUpdatedExamData writes calSupp,
                // contrain and vitDAdq back to the same fields.
                if( listItemData.examData!!.nutrition != null) {

                    if( listItemData.examData!!.nutrition!!.diet != null)
                        addVModel.updDiet(listItemData.examData!!.nutrition!!.diet)

                    if( listItemData.examData!!.nutrition!!.calcium != null)
                        addVModel.updCalcium(listItemData.examData!!.nutrition!!.calcium)

                    if( listItemData.examData!!.nutrition!!.dietSource != null)
                        addVModel.updDietSource(listItemData.examData!!.nutrition!!.dietSource)

                    if( listItemData.examData!!.nutrition!!.dietSourceVal != null)
                        addVModel.updDietSourceVal(listItemData.examData!!.nutrition!!.dietSourceVal)

                    if( listItemData.examData!!.nutrition!!.supplement != null)
                        addVModel.updCalSupp(listItemData.examData!!.nutrition!!.supplement)

                    if( listItemData.examData!!.nutrition!!.suppVal != null)
                        addVModel.updSuppVal(listItemData.examData!!.nutrition!!.suppVal)

                    if( listItemData.examData!!.nutrition!!.contraindications != null)
                        addVModel.updContrain(listItemData.examData!!.nutrition!!.contraindications)

                    if( listItemData.examData!!.nutrition!!.vitD != null)
                        addVModel.updVitD(listItemData.examData!!.nutrition!!.vitD)

                    if( listItemData.examData!!.nutrition!!.vitDSupp != null)
                        addVModel.updVitDSupp(listItemData.examData!!.nutrition!!.vitDSupp)

                    if( listItemData.examData!!.nutrition!!.sunLightExp != null)
                        addVModel.updVitDAdq(listItemData.examData!!.nutrition!!.sunLightExp)

                    if( listItemData.examData!!.nutrition!!.multivitamin != null)
                        addVModel.updMultiVitamin(listItemData.examData!!.nutrition!!.multivitamin)

                    if( listItemData.examData!!.nutrition!!.mulVitFreq != null)
                        addVModel.updMulVitFreq(listItemData.examData!!.nutrition!!.mulVitFreq)

                    if( listItemData.examData!!.nutrition!!.folicAcid != null)
                        addVModel.updFolicAcid(listItemData.examData!!.nutrition!!.folicAcid)

                    if( listItemData.examData!!.nutrition!!.folicAcidFreq != null)
                        addVModel.updFolAcidFreq(listItemData.examData!!.nutrition!!.folicAcidFreq)
                }

                // Level and frequency are restored as stored. On save both pass through
                // TextUtils.getValidText instead.
                if( listItemData.examData!!.exercise != null) {

                    if( listItemData.examData!!.exercise!!.level != null)
                        addVModel.updActLevel(listItemData.examData!!.exercise!!.level)

                    if( listItemData.examData!!.exercise!!.frequency != null)
                        addVModel.updExerFreq(listItemData.examData!!.exercise!!.frequency)
                }

                // The drinking section also carries the tobacco, smoking and vaping answers, so
                // all of them are restored from here.
                if( listItemData.examData!!.drinking != null) {

                    if( listItemData.examData!!.drinking!!.useTobacco != null)
                        addVModel.updUsesTobacco(listItemData.examData!!.drinking!!.useTobacco)

                    if( listItemData.examData!!.drinking!!.smokeExp != null)
                        addVModel.updSmokeExp(listItemData.examData!!.drinking!!.smokeExp)

                    if( listItemData.examData!!.drinking!!.tobacDiscuss != null)
                        addVModel.updTobDiscus(listItemData.examData!!.drinking!!.tobacDiscuss)

                    if( listItemData.examData!!.drinking!!.vapExp != null)
                        addVModel.updVapExp(listItemData.examData!!.drinking!!.vapExp)

                    if( listItemData.examData!!.drinking!!.drinkAlc != null)
                        addVModel.updDrinkAlcohol(listItemData.examData!!.drinking!!.drinkAlc)
                }
            }
        }
    }

    /**
     * Builds a new ExamData from the view model's current values for saving. Every section object
     * is created even when all its values are null. Every field except depScreenScore is assigned
     * without a check, so a null view-model value becomes a null model field rather than being
     * skipped. Many answers pass through TextUtils.makeFirstLetterSmall, and updateVModel copies
     * stored values back without a reverse step.
     */
    fun getUpdatedExamData(viewModel: AddWellnessViewModel) : ExamData{

        val exData = ExamData()

        // Pregnancy counts are copied as they are, with no text helper applied.
        exData.pregHistory = PregnancyHistory()
        exData.pregHistory!!.abortions = viewModel.pregHistA.value
        exData.pregHistory!!.fullTerm = viewModel.pregHistT.value
        exData.pregHistory!!.living = viewModel.pregHistL.value
        exData.pregHistory!!.premature = viewModel.pregHistP.value
        exData.pregHistory!!.totalPregnancies = viewModel.pregHistG.value

        // When TextUtils.isTextValid rejects the score, depScreenScore keeps whatever a newly
        // constructed ExamData holds.
        if( TextUtils.isTextValid(viewModel.depScore.value))
            exData.depScreenScore = viewModel.depScore.value

        // These three top-level answers pass through makeFirstLetterSmall, while finalComm at the
        // end is copied as is.
        exData.currentlyPregnant = TextUtils.makeFirstLetterSmall(viewModel.currPreg.value)
        exData.contemplatingPregnancy = TextUtils.makeFirstLetterSmall(viewModel.contPreg.value)
        exData.feedingMethod = TextUtils.makeFirstLetterSmall(viewModel.feedMeth.value)

        // Birth-control methods, like the exercise values further down, go through
        // TextUtils.getValidText rather than makeFirstLetterSmall.
        exData.birthControl = BirthControl()
        exData.birthControl!!.method = TextUtils.getValidText(viewModel.birthContMeth1.value)
        exData.birthControl!!.method2 = TextUtils.getValidText(viewModel.birthContMeth2.value)

        exData.menstrual = Menstrual()
        // Within menstrual, lmp, mensFlow, mensFreq and mensDetails are copied raw, while the
        // yes/no-style fields go through makeFirstLetterSmall.
        exData.menstrual!!.lastMonthPeriod = viewModel.lmp.value
        exData.menstrual!!.mensesStatue = TextUtils.makeFirstLetterSmall(viewModel.mensReg.value)
        exData.menstrual!!.mensFlow = viewModel.mensFlow.value
        exData.menstrual!!.mensFreq = viewModel.mensFreq.value
        exData.menstrual!!.dysmenorrhea = TextUtils.makeFirstLetterSmall(viewModel.dysmenor.value)
        exData.menstrual!!.menorrhagia = TextUtils.makeFirstLetterSmall(viewModel.menorr.value)
        exData.menstrual!!.details = viewModel.mensDetails.value

        // Findings go through makeFirstLetterSmall, but their side fields are copied as they are.
        exData.breast = Breast()
        exData.breast!!.discharge = TextUtils.makeFirstLetterSmall(viewModel.bDischarge.value)
        exData.breast!!.dischSide = viewModel.bDischSide.value
        exData.breast!!.pain = TextUtils.makeFirstLetterSmall(viewModel.bPain.value)
        exData.breast!!.painSide = viewModel.bPainSide.value
        exData.breast!!.lumps = TextUtils.makeFirstLetterSmall(viewModel.bLump.value)
        exData.breast!!.lumpSide = viewModel.bLumpSide.value
        exData.breast!!.selfExam = TextUtils.makeFirstLetterSmall(viewModel.bSelfExam.value)

        // age, postmenoType, hrtType and hrtYears are copied raw. Only postmeno and hrt go through
        // makeFirstLetterSmall.
        exData.postmenopausalSec = PostmenopausalSec()
        exData.postmenopausalSec!!.postmenopausal = TextUtils.makeFirstLetterSmall(viewModel.postmeno.value)
        exData.postmenopausalSec!!.age = viewModel.postMenAge.value
        exData.postmenopausalSec!!.postmenoType = viewModel.postmenoType.value
        exData.postmenopausalSec!!.hrt = TextUtils.makeFirstLetterSmall(viewModel.hrt.value)
        exData.postmenopausalSec!!.hrtType = viewModel.hrtType.value
        exData.postmenopausalSec!!.horYearTaken = viewModel.hrtYears.value

        // Symptom answers go through makeFirstLetterSmall, while their comment fields are copied
        // unchanged.
        exData.menopauSymp = MenopausalSymptoms()
        exData.menopauSymp!!.hotFlashes = TextUtils.makeFirstLetterSmall(viewModel.hotFlash.value)
        exData.menopauSymp!!.hotFlashesComm = viewModel.hotFlashComm.value
        exData.menopauSymp!!.insomnia = TextUtils.makeFirstLetterSmall(viewModel.insomnia.value)
        exData.menopauSymp!!.insomComm = viewModel.insomComm.value
        exData.menopauSymp!!.nSweats = TextUtils.makeFirstLetterSmall(viewModel.nSweats.value)
        exData.menopauSymp!!.nSweatComm = viewModel.nSweatComm.value
        exData.menopauSymp!!.vDryness = TextUtils.makeFirstLetterSmall(viewModel.vDryness.value)
        exData.menopauSymp!!.vDryComm = viewModel.vDryComm.value

        // Every symptom answer passes through makeFirstLetterSmall, while nocOtherComm,
        // sexDsyComm, lastUpdate and addSympComm are copied raw.
        exData.additionalSymptoms = AdditionalSymptoms()

        exData.additionalSymptoms!!.abnHemaBleed = TextUtils.makeFirstLetterSmall(viewModel.abnormHBleed.value)
        exData.additionalSymptoms!!.histOfInfer = TextUtils.makeFirstLetterSmall(viewModel.histOfInfer.value)
        exData.additionalSymptoms!!.vItch = TextUtils.makeFirstLetterSmall(viewModel.vItech.value)
        exData.additionalSymptoms!!.abnVBleed = TextUtils.makeFirstLetterSmall(viewModel.abnormVBleed.value)
        exData.additionalSymptoms!!.nocturia = TextUtils.makeFirstLetterSmall(viewModel.nocturia.value)
        exData.additionalSymptoms!!.other = TextUtils.makeFirstLetterSmall(viewModel.noctOther.value)
        exData.additionalSymptoms!!.nocOtherComm = viewModel.nocOtherComm.value
        exData.additionalSymptoms!!.anxiety = TextUtils.makeFirstLetterSmall(viewModel.anxiety.value)
        exData.additionalSymptoms!!.sexDysfunc = TextUtils.makeFirstLetterSmall(viewModel.sexDys.value)
        // sexDysOther is written to other2, while noctOther above goes to other.
        exData.additionalSymptoms!!.other2 = TextUtils.makeFirstLetterSmall(viewModel.sexDysOther.value)
        exData.additionalSymptoms!!.sexDysComm = viewModel.sexDsyComm.value
        exData.additionalSymptoms!!.decLibido = TextUtils.makeFirstLetterSmall(viewModel.decLib.value)
        exData.additionalSymptoms!!.sleepDisturb = TextUtils.makeFirstLetterSmall(viewModel.sleepDist.value)
        exData.additionalSymptoms!!.depression = TextUtils.makeFirstLetterSmall(viewModel.depression.value)
        exData.additionalSymptoms!!.urinInc = TextUtils.makeFirstLetterSmall(viewModel.urinIncon.value)
        exData.additionalSymptoms!!.diffAsleep = TextUtils.makeFirstLetterSmall(viewModel.diffAsleep.value)
        exData.additionalSymptoms!!.urinUrgency = TextUtils.makeFirstLetterSmall(viewModel.urinUrgency.value)
        exData.additionalSymptoms!!.dyspareunia = TextUtils.makeFirstLetterSmall(viewModel.dyspareunia.value)
        exData.additionalSymptoms!!.vDischarge = TextUtils.makeFirstLetterSmall(viewModel.vDischarge.value)
        exData.additionalSymptoms!!.status = TextUtils.makeFirstLetterSmall(viewModel.sympDoc.value)
        // The view model's lastUpdate fills the symptom section's lastUpdated. Social history
        // takes its own socHistLastUpd below.
        exData.additionalSymptoms!!.lastUpdated = viewModel.lastUpdate.value
        exData.additionalSymptoms!!.comments = viewModel.addSympComm.value

        // Only calcium, vitD, multiVitamin, mulVitFreq, folicAcid and folAcidFreq go through
        // makeFirstLetterSmall. The other nutrition fields are copied raw.
        exData.nutrition = Nutrition()
        exData.nutrition!!.diet = viewModel.diet.value
        exData.nutrition!!.calcium = TextUtils.makeFirstLetterSmall(viewModel.calcium.value)
        exData.nutrition!!.dietSource = viewModel.dietSource.value
        exData.nutrition!!.dietSourceVal = viewModel.dietSourceVal.value
        exData.nutrition!!.supplement = viewModel.calSupp.value
        exData.nutrition!!.suppVal = viewModel.suppVal.value
        exData.nutrition!!.contraindications = viewModel.contrain.value
        exData.nutrition!!.vitD = TextUtils.makeFirstLetterSmall(viewModel.vitD.value)
        exData.nutrition!!.vitDSupp = viewModel.vitDSupp.value
        // vitDAdq is stored as sunLightExp, the pairing updateVModel uses in the other direction.
        exData.nutrition!!.sunLightExp = viewModel.vitDAdq.value
        exData.nutrition!!.multivitamin = TextUtils.makeFirstLetterSmall(viewModel.multiVitamin.value)
        exData.nutrition!!.mulVitFreq = TextUtils.makeFirstLetterSmall(viewModel.mulVitFreq.value)
        exData.nutrition!!.folicAcid = TextUtils.makeFirstLetterSmall(viewModel.folicAcid.value)
        exData.nutrition!!.folicAcidFreq = TextUtils.makeFirstLetterSmall(viewModel.folAcidFreq.value)

        // Social-history values are copied with no text helper, unlike most symptom answers.
        exData.socialHistory = SocialHistory()
        exData.socialHistory!!.status = viewModel.socHistDoc.value
        exData.socialHistory!!.lastUpdated = viewModel.socHistLastUpd.value
        exData.socialHistory!!.maritalStatus = viewModel.marrStatus.value
        exData.socialHistory!!.commments = viewModel.socHistComm.value

        exData.exercise = Exercise()
        exData.exercise!!.level = TextUtils.getValidText(viewModel.actLevel.value)
        exData.exercise!!.frequency = TextUtils.getValidText(viewModel.exerFreq.value)

        // Tobacco discussion is copied as is, while the other drinking answers go through
        // makeFirstLetterSmall.
        exData.drinking = Drinking()
        exData.drinking!!.useTobacco = TextUtils.makeFirstLetterSmall(viewModel.usesTobacco.value)
        exData.drinking!!.smokeExp = TextUtils.makeFirstLetterSmall(viewModel.smokeExp.value)
        exData.drinking!!.tobacDiscuss = viewModel.tobDiscus.value
        exData.drinking!!.vapExp = TextUtils.makeFirstLetterSmall(viewModel.vapExp.value)
        exData.drinking!!.drinkAlc = TextUtils.makeFirstLetterSmall(viewModel.drinkAlcohol.value)

        exData.comments = viewModel.finalComm.value

        return exData
    }

    /**
     * Builds the request body for addWellness. GsonUtil.getJSONObj turns the exam data into a
     * nested object under exam_json_data. The remaining keys come from the shared AppData
     * instance, the current time and the view model's record id.
     */
    fun getSaveParams(viewModel : AddWellnessViewModel) : JSONObject{

        val params = JSONObject()

        val jsonExamData = GsonUtil.getJSONObj(getUpdatedExamData(viewModel))

        params.put("exam_json_data", jsonExamData)

        params.put("pid", AppData.getInstance().patPid)
        // Android's JSONObject.put removes the key when the value is null, so a view model with no
        // record id sends a body with no id key at all.
        params.put("id", viewModel.recordId.value)
        // created and updated are both stamped at call time, and created_by and updated_by both
        // carry the current user, on every save. created uses getCurrentDateTime and updated uses
        // getCurrentDate, each called with false.
        params.put("created",DateTimeUtil.getCurrentDateTime(false))
        params.put("created_by", AppData.getInstance().appUserId)
        params.put("created_by_name", AppData.getInstance().currentUserFullName)
        params.put("practice_id", AppData.getInstance().practiceId)
        params.put("updated", DateTimeUtil.getCurrentDate(false))
        params.put("updated_by", AppData.getInstance().appUserId)
        params.put("updated_by_name", AppData.getInstance().currentUserFullName)

        return params
    }

    /**
     * Sends a delete request whose body holds only the record id. The listener is stored before
     * the request goes out so the callback can reach it. Calling again before an answer arrives
     * replaces the stored listener, so only the latest one is notified.
     */
    fun delWellness(act : FragmentActivity, id : String, doneListener : OnDoneListener){

        mDelListener = doneListener
        mWellnessService = WomenWellnessService(act)

        val params = JSONObject()
        params.put("id", id)

        // The string names delWellnessCallback, the handler below that receives this response.
        mWellnessService.delWWellness(params,CallBack(this, "delWellnessCallback"), true)
    }

    /**
     * Stores the response in the shared GeneralModel, then asks ServiceUtil.isGeneralCodeValid, so
     * the check runs after this response is in place. The listener is fired only when the check
     * passes. On failure it stays set, and a later passing callback on this instance would still
     * call it. The cast throws ClassCastException for any other model type.
     */
    fun delWellnessCallback(caller : Any, model: Any){

        GeneralModel.getInstance().setList(model as GeneralModel)

        if( ServiceUtil.isGeneralCodeValid()){

            if(mDelListener != null){

                mDelListener!!.performDone()
                // Clearing the slot means a repeated callback cannot call performDone twice for
                // one request.
                mDelListener = null
            }
        }
    }

    /**
     * getSaveParams runs before the request is sent, so the body reflects the view model at the
     * time of this call. Edits made afterwards are not included. As with delete, a second call
     * before the answer replaces the stored listener.
     */
    fun addWellness(act : FragmentActivity, viewModel : AddWellnessViewModel, doneListener : OnDoneListener){

        mSaveListener = doneListener
        mWellnessService = WomenWellnessService(act)

        mWellnessService.addWWellness(getSaveParams(viewModel), CallBack(this, "addWellnessCallback"), true)
    }

    /**
     * Follows the same steps as delWellnessCallback, but for the save slot: the response is stored
     * in GeneralModel, the code is checked, and then mSaveListener is fired and cleared only on a
     * pass.
     */
    fun addWellnessCallback(caller : Any, model: Any){

        GeneralModel.getInstance().setList(model as GeneralModel)

        if( ServiceUtil.isGeneralCodeValid()){

            if(mSaveListener != null){

                mSaveListener!!.performDone()
                // Cleared after firing so a duplicate response does not repeat performDone. On
                // failure the slot is left unchanged.
                mSaveListener = null
            }
        }
    }
}
