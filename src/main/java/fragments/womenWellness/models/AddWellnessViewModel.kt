/*
 * Holds the answers of a women's wellness entry form as one observable value per field and reports
 * which form sections have any entry. Each field is a private MutableLiveData with a public
 * read-only LiveData getter and an upd setter, so the screen writes through the setters and
 * observes through the getters. Each isValid check passes one section's current values to
 * TextUtils.isAnyValidValues, and some also test Boolean flags. isNotEmptyData combines those
 * checks to tell whether the form holds anything at all. Values are only stored here: none is
 * parsed, converted or persisted.
 */
package fragments.womenWellness.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import util.utilities.TextUtils

/**
 * Because this is a ViewModel, the stored answers outlive a configuration change of the screen
 * that owns it. Every field starts with no value until its setter is called, and no setter checks
 * or trims its input.
 */
class AddWellnessViewModel : ViewModel() {

    /**
     * The five pregnancy-history values are kept as raw strings, so counts typed by the user are
     * not checked as numbers here. Only isValidPregHistData reads them.
     */
    private val mPregHistG = MutableLiveData<String>()
    private val mPregHistT = MutableLiveData<String>()
    private val mPregHistP = MutableLiveData<String>()
    private val mPregHistA = MutableLiveData<String>()
    private val mPregHistL = MutableLiveData<String>()
    /**
     * Read by isValidMensesData together with the menses selections and the last-period value.
     */
    private val mMensDetails = MutableLiveData<String>()
    private val mPostMenAge = MutableLiveData<String>()
    private val mHrtYears = MutableLiveData<String>()
    private val mHotFlashComm = MutableLiveData<String>()
    private val mInsomniaComm = MutableLiveData<String>()
    private val mNSweatComm = MutableLiveData<String>()
    private val mNocOtherComm = MutableLiveData<String>()
    private val mSexDsyComm = MutableLiveData<String>()
    /**
     * Set through updDocLastUpdate but read back as lastUpdate, and counted by isValidAddSymp. It
     * is a different field from mSocHistLastUpd below.
     */
    private val mLastUpdate = MutableLiveData<String>()
    private val mAddSympComm = MutableLiveData<String>()
    /**
     * Counted only by isValidSocHistData, so it has no effect on the additional-symptoms section.
     */
    private val mSocHistLastUpd = MutableLiveData<String>()
    private val mMarrStatus = MutableLiveData<String>()
    private val mSocHistComm = MutableLiveData<String>()
    private val mLMP = MutableLiveData<String>()
    /**
     * None of the isValid checks reads the final comments, so a form holding only this text still
     * makes isNotEmptyData return false.
     */
    private val mFinalComments = MutableLiveData<String>()
    private val mVDryComm = MutableLiveData<String>()
    /**
     * Unlike mCalSuppVal, this value is not passed to isValidNutrData. The nutrition section
     * counts the Boolean mDietSource instead.
     */
    private val mDietSourceVal = MutableLiveData<String>()
    private val mCalSuppVal = MutableLiveData<String>()
    private val mVitDSupp = MutableLiveData<String>()
    private val mVitDAdq = MutableLiveData<String>()
    private val mVitD = MutableLiveData<String>()
    /**
     * The depression score is not read by any isValid check, so setting it alone leaves
     * isNotEmptyData false.
     */
    private val mDepScore = MutableLiveData<String>()
    /**
     * The record id is stored with the answers but is left out of every isValid check. A loaded
     * record with no answers therefore still counts as empty.
     */
    private val mRecordId = MutableLiveData<String>()

    /**
     * No isValid check reads mCurrPreg, mContPreg or mFeedMethod, so they never affect
     * isNotEmptyData.
     */
    private val mCurrPreg = MutableLiveData<String>()
    private val mContPreg = MutableLiveData<String>()
    private val mFeedMethod = MutableLiveData<String>()
    private val mMensesReg = MutableLiveData<String>()
    private val mDysmenorrhea = MutableLiveData<String>()
    private val mMenorrhogia = MutableLiveData<String>()
    private val mBDischarge = MutableLiveData<String>()
    private val mBLump = MutableLiveData<String>()
    private val mBPain = MutableLiveData<String>()
    private val mBSelfExam = MutableLiveData<String>()
    private val mPostmeno = MutableLiveData<String>()
    /**
     * isValidMenopausData does not read this value. Only the four symptoms and their comments
     * count there.
     */
    private val mMenoSymAll = MutableLiveData<String>()
    private val mHotFlash = MutableLiveData<String>()
    private val mInsomnia = MutableLiveData<String>()
    private val mNSweats = MutableLiveData<String>()
    private val mVDryness = MutableLiveData<String>()
    private val mAbnormHBleed = MutableLiveData<String>()
    private val mHistOfInfer = MutableLiveData<String>()
    private val mVItch = MutableLiveData<String>()
    private val mAbnormVBleed = MutableLiveData<String>()
    private val mNocturia = MutableLiveData<String>()
    private val mNoctOther = MutableLiveData<String>()
    private val mAnxiety = MutableLiveData<String>()
    private val mSexDys = MutableLiveData<String>()
    private val mSexDysOther = MutableLiveData<String>()
    private val mDecLib = MutableLiveData<String>()
    private val mSleepDisturb = MutableLiveData<String>()
    private val mDepression = MutableLiveData<String>()
    private val mUrinIncon = MutableLiveData<String>()
    private val mDiffAsleep = MutableLiveData<String>()
    private val mUrinUrgency = MutableLiveData<String>()
    private val mDyspareunia = MutableLiveData<String>()
    private val mVDischarge = MutableLiveData<String>()
    private val mSympDoc = MutableLiveData<String>()
    private val mSocHistDoc = MutableLiveData<String>()
    private val mUsesTobacco = MutableLiveData<String>()
    private val mSmokeExp = MutableLiveData<String>()
    /**
     * One of three Boolean fields. The checks compare them with true, so null and false both mean
     * nothing was entered.
     */
    private val mTobaccDiscuss = MutableLiveData<Boolean>()
    private val mVapExp = MutableLiveData<String>()
    private val mDrinkAlcohol = MutableLiveData<String>()
    private val mCalcium = MutableLiveData<String>()
    private val mMultiVitamin = MutableLiveData<String>()
    private val mMulVitFreq = MutableLiveData<String>()
    private val mFolicAcid = MutableLiveData<String>()
    private val mFolAcidFreq = MutableLiveData<String>()
    private val mNoAssSymp = MutableLiveData<String>()
    private val mNoPertNeg = MutableLiveData<String>()
    private val mAllOtherNeg = MutableLiveData<String>()
    /**
     * Together with mCalSupp, this flag can make isValidNutrData true even when every nutrition
     * string is empty.
     */
    private val mDietSource = MutableLiveData<Boolean>()
    private val mCalSupp = MutableLiveData<Boolean>()

    /**
     * These values come from selections rather than free text, but they are stored as strings like
     * the rest and read by the matching isValid checks.
     */
    private val mBirthContMeth1 = MutableLiveData<String>()
    private val mBirthContMeth2 = MutableLiveData<String>()
    private val mMensesFlow = MutableLiveData<String>()
    private val mMensesFreq = MutableLiveData<String>()
    private val mBDischSide = MutableLiveData<String>()
    private val mBLumpSide = MutableLiveData<String>()
    private val mBPainSide = MutableLiveData<String>()
    private val mPostmenoType = MutableLiveData<String>()
    private val mHRT = MutableLiveData<String>()
    private val mHRTType = MutableLiveData<String>()
    private val mDiet = MutableLiveData<String>()
    private val mContrain = MutableLiveData<String>()
    private val mActLevel = MutableLiveData<String>()
    private val mExerFreq = MutableLiveData<String>()



    /**
     * Every getter returns the same MutableLiveData object typed as LiveData, so observers added
     * through it are told of each later upd call while outside code cannot assign to it.
     */
    val depScore: LiveData<String> get() = mDepScore
    /**
     * Setting value is a main-thread call in LiveData, so these setters must be called from the
     * main thread. Passing null clears the stored answer.
     */
    fun updDepScore(value: String?) { mDepScore.value = value }
    val birthContMeth1: LiveData<String> get() = mBirthContMeth1
    fun updBirthContMeth1(value: String?) { mBirthContMeth1.value = value }
    val birthContMeth2: LiveData<String> get() = mBirthContMeth2
    fun updBirthContMeth2(value: String?) { mBirthContMeth2.value = value }
    val mensFlow: LiveData<String> get() = mMensesFlow
    fun updMensFlow(value: String?) { mMensesFlow.value = value }
    val mensFreq: LiveData<String> get() = mMensesFreq
    fun updMensFreq(value: String?) { mMensesFreq.value = value }
    val currPreg: LiveData<String> get() = mCurrPreg
    fun updCurrPreg(value: String?) { mCurrPreg.value = value }
    val contPreg: LiveData<String> get() = mContPreg
    fun updContPreg(value: String?) { mContPreg.value = value }
    val feedMeth: LiveData<String> get() = mFeedMethod
    fun updFeedMeth(value: String?) { mFeedMethod.value = value }
    val mensReg: LiveData<String> get() = mMensesReg
    fun updMensReg(value: String?) { mMensesReg.value = value }
    val dysmenor: LiveData<String> get() = mDysmenorrhea
    fun updDysmenor(value: String?) {mDysmenorrhea.value = value}
    val menorr: LiveData<String> get() = mMenorrhogia
    fun updMenorr(value: String?) {mMenorrhogia.value = value}
    val bDischarge: LiveData<String> get() = mBDischarge
    fun updBDischarge(value: String?) {mBDischarge.value = value}
    val bLump: LiveData<String> get() = mBLump
    fun updBLump(value: String?) { mBLump.value = value }
    val bPain: LiveData<String> get() = mBPain
    /**
     * The parameter is a String despite its name, and it is stored unchanged like any other
     * answer.
     */
    fun updBPain(isPain: String?) { mBPain.value = isPain }
    val bPainSide: LiveData<String> get() = mBPainSide
    fun updBPainSide(isPain: String?) { mBPainSide.value = isPain }
    val bDischSide: LiveData<String> get() = mBDischSide
    fun updBDischSide(value: String?) { mBDischSide.value = value }
    val bLumpSide: LiveData<String> get() = mBLumpSide
    fun updBLumpSide(value: String?) { mBLumpSide.value = value }
    val bSelfExam: LiveData<String> get() = mBSelfExam
    fun updBSelfExam(value: String?) {mBSelfExam.value = value}
    val pregHistG: LiveData<String> get() = mPregHistG
    fun updPregHistG(value: String?) {mPregHistG.value = value}
    val pregHistT: LiveData<String> get() = mPregHistT
    fun updPregHistT(value: String?) {mPregHistT.value = value}
    val pregHistP: LiveData<String> get() = mPregHistP
    fun updPregHistP(value: String?) {mPregHistP.value = value}
    val pregHistA: LiveData<String> get() = mPregHistA
    fun updPregHistA(value: String?) {mPregHistA.value = value}
    val pregHistL: LiveData<String> get() = mPregHistL
    fun updPregHistL(value: String?) {mPregHistL.value = value}
    val mensDetails: LiveData<String> get() = mMensDetails
    /**
     * The parameter name does not match the field it writes. The value goes to mMensDetails, not
     * to the pregnancy history.
     */
    fun updMensDetails(histP: String?) {mMensDetails.value = histP}
    val lmp: LiveData<String> get() = mLMP
    fun updLMP(value: String?) {mLMP.value = value}
    val finalComm: LiveData<String> get() = mFinalComments
    fun updFinalComm(value: String?) {mFinalComments.value = value}
    val postmeno: LiveData<String> get() = mPostmeno
    fun updPostmeno(value: String?) {mPostmeno.value = value}
    val postmenoType: LiveData<String> get() = mPostmenoType
    fun updPostmenoType(value: String?) {mPostmenoType.value = value}
    val postMenAge: LiveData<String> get() = mPostMenAge
    fun updPostMenAge(value: String?) {mPostMenAge.value = value}
    val hrt: LiveData<String> get() = mHRT
    fun updHRT(value: String?) {mHRT.value = value}
    val hrtYears: LiveData<String> get() = mHrtYears
    fun updHrtYears(value: String?) {mHrtYears.value = value}
    val hrtType: LiveData<String> get() = mHRTType
    fun updHRTType(value: String?) {mHRTType.value = value}
    val hotFlashComm: LiveData<String> get() = mHotFlashComm
    fun updHotFlashComm(value: String?) {mHotFlashComm.value = value}
    val insomComm: LiveData<String> get() = mInsomniaComm
    fun updInsomComm(value: String?) {mInsomniaComm.value = value}
    val nSweatComm: LiveData<String> get() = mNSweatComm
    fun updNSweatComm(value: String?) {mNSweatComm.value = value}
    val vDryComm: LiveData<String> get() = mVDryComm
    fun updVDryComm(value: String?) {mVDryComm.value = value}
    val menoAll: LiveData<String> get() = mMenoSymAll
    fun updMenoAll(value: String?) {mMenoSymAll.value = value}
    val hotFlash: LiveData<String> get() = mHotFlash
    fun updHotFlash(value: String?) {mHotFlash.value = value}
    val insomnia: LiveData<String> get() = mInsomnia
    fun updInsomnia(value: String?) {mInsomnia.value = value}
    val nSweats: LiveData<String> get() = mNSweats
    fun updNSweats(value: String?) {mNSweats.value = value}
    val vDryness: LiveData<String> get() = mVDryness
    fun updVDryness(value: String?) {mVDryness.value = value}
    val diet: LiveData<String> get() = mDiet
    fun updDiet(value: String?) {mDiet.value = value}
    val contrain: LiveData<String> get() = mContrain
    fun updContrain(value: String?) {mContrain.value = value}
    val calcium: LiveData<String> get() = mCalcium
    fun updCalcium(value: String?) {mCalcium.value = value}
    val vitD: LiveData<String> get() = mVitD
    fun updVitD(value: String?) {mVitD.value = value}
    val multiVitamin: LiveData<String> get() = mMultiVitamin
    fun updMultiVitamin(value: String?) {mMultiVitamin.value = value}
    val mulVitFreq: LiveData<String> get() = mMulVitFreq
    fun updMulVitFreq(value: String?) {mMulVitFreq.value = value}
    val folicAcid: LiveData<String> get() = mFolicAcid
    fun updFolicAcid(value: String?) {mFolicAcid.value = value}
    val folAcidFreq: LiveData<String> get() = mFolAcidFreq
    fun updFolAcidFreq(value: String?) {mFolAcidFreq.value = value}
    val vDischarge: LiveData<String> get() = mVDischarge
    fun updVDischarge(value: String?) {mVDischarge.value = value}
    val sympDoc: LiveData<String> get() = mSympDoc
    fun updSympDoc(value: String?) {mSympDoc.value = value}
    val abnormHBleed: LiveData<String> get() = mAbnormHBleed
    fun updAbnormHBleed(value: String?) {mAbnormHBleed.value = value}
    val histOfInfer: LiveData<String> get() = mHistOfInfer
    fun updHistOfInfer(value: String?) {mHistOfInfer.value = value}
    val vItech: LiveData<String> get() = mVItch
    fun updVItech(value: String?) {mVItch.value = value}
    val abnormVBleed: LiveData<String> get() = mAbnormVBleed
    fun updAbnormVBleed(value: String?) {mAbnormVBleed.value = value}
    val nocturia: LiveData<String> get() = mNocturia
    fun updNocturia(value: String?) {mNocturia.value = value}
    val noctOther: LiveData<String> get() = mNoctOther
    fun updNoctOther(value: String?) {mNoctOther.value = value}
    val nocOtherComm: LiveData<String> get() = mNocOtherComm
    fun updNocOtherComm(value: String?) {mNocOtherComm.value = value}
    val anxiety: LiveData<String> get() = mAnxiety
    fun updAnxiety(value: String?) {mAnxiety.value = value}
    val sexDys: LiveData<String> get() = mSexDys
    fun updSexDys(value: String?) {mSexDys.value = value}
    val sexDysOther: LiveData<String> get() = mSexDysOther
    fun updSexDysOther(value: String?) {mSexDysOther.value = value}
    val sexDsyComm: LiveData<String> get() = mSexDsyComm
    fun updSexDsyComm(value: String?) {mSexDsyComm.value = value}
    val decLib: LiveData<String> get() = mDecLib
    fun updDecLib(value: String?) {mDecLib.value = value}
    val sleepDist: LiveData<String> get() = mSleepDisturb
    fun updSleepDist(value: String?) {mSleepDisturb.value = value}
    val depression: LiveData<String> get() = mDepression
    fun updDepression(value: String?) {mDepression.value = value}
    val urinIncon: LiveData<String> get() = mUrinIncon
    fun updUrinIncon(value: String?) {mUrinIncon.value = value}
    val diffAsleep: LiveData<String> get() = mDiffAsleep
    fun updDiffAsleep(value: String?) {mDiffAsleep.value = value}
    val urinUrgency: LiveData<String> get() = mUrinUrgency
    fun updUrinUrgency(value: String?) {mUrinUrgency.value = value}
    val dyspareunia: LiveData<String> get() = mDyspareunia
    fun updDyspareunia(value: String?) {mDyspareunia.value = value}
    val lastUpdate: LiveData<String> get() = mLastUpdate
    /**
     * The setter name differs from the getter lastUpdate. Both use mLastUpdate.
     */
    fun updDocLastUpdate(value: String?) {mLastUpdate.value = value}
    val addSympComm: LiveData<String> get() = mAddSympComm
    fun updAddSympComm(value: String?) {mAddSympComm.value = value}
    val socHistLastUpd: LiveData<String> get() = mSocHistLastUpd
    fun updSocHistLastUpd(value: String?) {mSocHistLastUpd.value = value}
    val marrStatus: LiveData<String> get() = mMarrStatus
    fun updMarrStatus(value: String?) {mMarrStatus.value = value}
    val socHistDoc: LiveData<String> get() = mSocHistDoc
    fun updSocHistDoc(value: String?) {mSocHistDoc.value = value}
    val socHistComm: LiveData<String> get() = mSocHistComm
    fun updSocHistComm(value: String?) {mSocHistComm.value = value}
    val dietSourceVal: LiveData<String> get() = mDietSourceVal
    fun updDietSourceVal(value: String?) {mDietSourceVal.value = value}
    /**
     * suppVal exposes mCalSuppVal, which isValidNutrData counts. It should not be confused with
     * dietSourceVal, which no check reads.
     */
    val suppVal: LiveData<String> get() = mCalSuppVal
    fun updSuppVal(value: String?) {mCalSuppVal.value = value}
    val recordId: LiveData<String> get() = mRecordId
    fun updRecordId(value: String?) {mRecordId.value = value}

    /** Exercise data **/
    val actLevel: LiveData<String> get() = mActLevel
    fun updActLevel(value: String?) {mActLevel.value = value}
    val exerFreq: LiveData<String> get() = mExerFreq
    fun updExerFreq(value: String?) {mExerFreq.value = value}
    /**
     * These two vitamin D values sit under the exercise heading but are counted by
     * isValidNutrData, not by isValidExerciseData.
     */
    val vitDSupp: LiveData<String> get() = mVitDSupp
    fun updVitDSupp(value: String?) {mVitDSupp.value = value}
    val vitDAdq: LiveData<String> get() = mVitDAdq
    fun updVitDAdq(value: String?) {mVitDAdq.value = value}

    /**
     * The Boolean getters can hold null, which the checks treat the same as false.
     */
    val dietSource: LiveData<Boolean> get() = mDietSource
    fun updDietSource(value: Boolean?) {mDietSource.value = value}
    val calSupp: LiveData<Boolean> get() = mCalSupp
    fun updCalSupp(value: Boolean?) {mCalSupp.value = value}
    val usesTobacco: LiveData<String> get() = mUsesTobacco
    fun updUsesTobacco(value: String?) {mUsesTobacco.value = value}
    /**
     * Only isValidDrinkData reads this flag, through tobDiscus.value == true.
     */
    val tobDiscus: LiveData<Boolean> get() = mTobaccDiscuss
    fun updTobDiscus(value: Boolean?) {mTobaccDiscuss.value = value}
    val drinkAlcohol: LiveData<String> get() = mDrinkAlcohol
    fun updDrinkAlcohol(value: String?) {mDrinkAlcohol.value = value}
    val noAssSymp: LiveData<String> get() = mNoAssSymp
    fun updNoAssSymp(value: String?) {mNoAssSymp.value = value}
    val noPertNeg: LiveData<String> get() = mNoPertNeg
    fun updNoPertNeg(value: String?) {mNoPertNeg.value = value}
    val allOtherNeg: LiveData<String> get() = mAllOtherNeg
    fun updAllOtherNeg(value: String?) {mAllOtherNeg.value = value}
    val smokeExp: LiveData<String> get() = mSmokeExp
    fun updSmokeExp(value: String?) {mSmokeExp.value = value}
    val vapExp: LiveData<String> get() = mVapExp
    fun updVapExp(value: String?) {mVapExp.value = value}

    /**
     * Passes all additional-symptom values, including the documenting field, lastUpdate and the
     * free-text comment, in one call. The section counts as filled whenever
     * TextUtils.isAnyValidValues accepts any of them.
     */
    fun isValidAddSymp(): Boolean {
        return TextUtils.isAnyValidValues(abnormHBleed.value,
                                            histOfInfer.value,
                                            vItech.value,
                                            abnormVBleed.value,
                                            nocturia.value,
                                            noctOther.value,
                                            nocOtherComm.value,
                                            anxiety.value,
                                            sexDys.value,
                                            sexDysOther.value,
                                            sexDsyComm.value,
                                            decLib.value,
                                            sleepDist.value,
                                            depression.value,
                                            urinIncon.value,
                                            diffAsleep.value,
                                            urinUrgency.value,
                                            dyspareunia.value,
                                            vDischarge.value,
                                            sympDoc.value,
                                            lastUpdate.value,
                                            addSympComm.value)
    }

    /**
     * The breast section includes the three side values, so a side recorded without its yes/no
     * answer still counts as data.
     */
    fun isValidBreastData(): Boolean {
        return TextUtils.isAnyValidValues(bDischarge.value,
                                            bDischSide.value,
                                            bPain.value,
                                            bPainSide.value,
                                            bLump.value,
                                            bLumpSide.value,
                                            bSelfExam.value)
    }

    /**
     * The result depends only on the two method selections. The pregnancy fields next to them in
     * the class are not consulted.
     */
    fun isValidBirthContData(): Boolean {
        return TextUtils.isAnyValidValues(birthContMeth1.value,
                                            birthContMeth2.value)
    }

    /**
     * Only the activity level and exercise frequency count here, even though the vitamin D members
     * follow the same heading.
     */
    fun isValidExerciseData(): Boolean {
        return TextUtils.isAnyValidValues(actLevel.value,
                                            exerFreq.value)
    }

    /**
     * The Boolean is tested after the strings. For example, with every string rejected and
     * tobDiscus set to true, the result is true. With tobDiscus null or false, the result depends
     * only on the four strings.
     */
    fun isValidDrinkData(): Boolean {
        return TextUtils.isAnyValidValues(usesTobacco.value,
                                            smokeExp.value,
                                            vapExp.value,
                                            drinkAlcohol.value) ||
                tobDiscus.value == true

    }

    /**
     * Symptoms and their comments are passed together, so a comment typed without its symptom
     * answer still marks the section as filled.
     */
    fun isValidMenopausData(): Boolean {
        return TextUtils.isAnyValidValues(hotFlash.value,
                                            hotFlashComm.value,
                                            insomnia.value,
                                            insomComm.value,
                                            nSweats.value,
                                            nSweatComm.value,
                                            vDryness.value,
                                            vDryComm.value)
    }

    /**
     * Reads the menses values and lmp. The regularity, flow and frequency selections count the
     * same as free text.
     */
    fun isValidMensesData(): Boolean {
        return TextUtils.isAnyValidValues(dysmenor.value,
                                            menorr.value,
                                            mensDetails.value,
                                            mensReg.value,
                                            mensFlow.value,
                                            mensFreq.value,
                                            lmp.value)
    }

    /**
     * Passes the postmenopausal flag, its type, the age and the HRT values. Any one accepted value
     * marks the whole section as filled.
     */
    fun isValidPostmenoData(): Boolean {
        return TextUtils.isAnyValidValues(postMenAge.value,
                                            hrt.value,
                                            hrtType.value,
                                            hrtYears.value,
                                            postmenoType.value,
                                            postmeno.value)
    }

    /**
     * Eleven strings are checked first, then the two Boolean flags. For example, with every string
     * rejected, dietSource null and calSupp true, the first two terms are false and calSupp makes
     * the result true.
     */
    fun isValidNutrData(): Boolean {
        return TextUtils.isAnyValidValues(diet.value,
                                            calcium.value,
                                            suppVal.value,
                                            contrain.value,
                                            vitD.value,
                                            vitDSupp.value,
                                            vitDAdq.value,
                                            multiVitamin.value,
                                            mulVitFreq.value,
                                            folicAcid.value,
                                            folAcidFreq.value) ||
            dietSource.value == true ||
            calSupp.value == true
    }

    /**
     * The order of the five values differs from their declaration order, but this has no effect
     * because only any-match matters.
     */
    fun isValidPregHistData(): Boolean {
        return TextUtils.isAnyValidValues(pregHistA.value,
                                            pregHistT.value,
                                            pregHistL.value,
                                            pregHistP.value,
                                            pregHistG.value)
    }

    /**
     * The marital status, the documenting field, the section's own last-update value and its
     * comment make up the social history section.
     */
    fun isValidSocHistData(): Boolean {
        return TextUtils.isAnyValidValues(socHistDoc.value,
                                            socHistLastUpd.value,
                                            marrStatus.value,
                                            socHistComm.value)
    }

    /**
     * The section checks are joined with ||, which stops at the first true one. For example, if
     * only calSupp is true, the social and pregnancy checks run, isValidNutrData returns true, and
     * the remaining checks are skipped. Values that no section reads, such as recordId or
     * depScore, never make this true.
     */
    fun isNotEmptyData(): Boolean {
        return (isValidSocHistData() || isValidPregHistData() || isValidNutrData() ||
                isValidPostmenoData() || isValidMensesData() || isValidMenopausData() ||
                isValidExerciseData() || isValidBirthContData() || isValidBreastData() ||
                isValidAddSymp())
    }
}
