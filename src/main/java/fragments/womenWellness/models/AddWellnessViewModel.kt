package fragments.womenWellness.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import util.utilities.TextUtils

/**
 * Form state for one wellness entry. Each field is a private MutableLiveData exposed as read-only
 * LiveData plus an upd setter, so only this class writes the values. Every field starts with no
 * value (null) until its setter runs. Because this is a ViewModel, values survive configuration
 * changes while the owning scope lives, but nothing here persists them beyond that.
 */
class AddWellnessViewModel : ViewModel() {

    private val mPregHistG = MutableLiveData<String>()
    private val mPregHistT = MutableLiveData<String>()
    private val mPregHistP = MutableLiveData<String>()
    private val mPregHistA = MutableLiveData<String>()
    private val mPregHistL = MutableLiveData<String>()
    private val mMensDetails = MutableLiveData<String>()
    private val mPostMenAge = MutableLiveData<String>()
    private val mHrtYears = MutableLiveData<String>()
    private val mHotFlashComm = MutableLiveData<String>()
    private val mInsomniaComm = MutableLiveData<String>()
    private val mNSweatComm = MutableLiveData<String>()
    private val mNocOtherComm = MutableLiveData<String>()
    private val mSexDsyComm = MutableLiveData<String>()
    private val mLastUpdate = MutableLiveData<String>()
    private val mAddSympComm = MutableLiveData<String>()
    private val mSocHistLastUpd = MutableLiveData<String>()
    private val mMarrStatus = MutableLiveData<String>()
    private val mSocHistComm = MutableLiveData<String>()
    private val mLMP = MutableLiveData<String>()
    private val mFinalComments = MutableLiveData<String>()
    private val mVDryComm = MutableLiveData<String>()
    private val mDietSourceVal = MutableLiveData<String>()
    private val mCalSuppVal = MutableLiveData<String>()
    private val mVitDSupp = MutableLiveData<String>()
    private val mVitDAdq = MutableLiveData<String>()
    private val mVitD = MutableLiveData<String>()
    private val mDepScore = MutableLiveData<String>()
    private val mRecordId = MutableLiveData<String>()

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
     * The flag fields hold Boolean while everything else holds String. The section checks treat
     * them apart from the string fields.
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
    private val mDietSource = MutableLiveData<Boolean>()
    private val mCalSupp = MutableLiveData<Boolean>()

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
     * Setters assign LiveData.value, which must run on the main thread. LiveData does not skip
     * equal values, so every call notifies observers again. An observer that writes back through
     * the same setter will trigger itself.
     */
    fun getDepScore(): LiveData<String> = mDepScore
    fun updDepScore(value: String) { mDepScore.value = value }
    fun getBirthContMeth1(): LiveData<String> = mBirthContMeth1
    fun updBirthContMeth1(value: String) { mBirthContMeth1.value = value }
    fun getBirthContMeth2(): LiveData<String> = mBirthContMeth2
    fun updBirthContMeth2(value: String) { mBirthContMeth2.value = value }
    fun getMensFlow(): LiveData<String> = mMensesFlow
    fun updMensFlow(value: String) { mMensesFlow.value = value }
    fun getMensFreq(): LiveData<String> = mMensesFreq
    fun updMensFreq(value: String) { mMensesFreq.value = value }
    fun getCurrPreg(): LiveData<String> = mCurrPreg
    fun updCurrPreg(value: String) { mCurrPreg.value = value }
    fun getContPreg(): LiveData<String> = mContPreg
    fun updContPreg(value: String) { mContPreg.value = value }
    fun getFeedMeth(): LiveData<String> = mFeedMethod
    fun updFeedMeth(value: String) { mFeedMethod.value = value }
    fun getMensReg(): LiveData<String> = mMensesReg
    fun updMensReg(value: String) { mMensesReg.value = value }
    fun getDysmenor(): LiveData<String> = mDysmenorrhea
    fun updDysmenor(value: String) {mDysmenorrhea.value = value}
    fun getMenorr(): LiveData<String> = mMenorrhogia
    fun updMenorr(value: String) {mMenorrhogia.value = value}
    fun getBDischarge(): LiveData<String> = mBDischarge
    fun updBDischarge(value: String) {mBDischarge.value = value}
    fun getBLump(): LiveData<String> = mBLump
    fun updBLump(value: String) { mBLump.value = value }
    fun getBPain(): LiveData<String> = mBPain
    /**
     * Despite the parameter name, the value is a String like the other breast fields, not a
     * Boolean.
     */
    fun updBPain(isPain: String) { mBPain.value = isPain }
    fun getBPainSide(): LiveData<String> = mBPainSide
    fun updBPainSide(isPain: String) { mBPainSide.value = isPain }
    fun getBDischSide(): LiveData<String> = mBDischSide
    fun updBDischSide(value: String) { mBDischSide.value = value }
    fun getBLumpSide(): LiveData<String> = mBLumpSide
    fun updBLumpSide(value: String) { mBLumpSide.value = value }
    fun getBSelfExam(): LiveData<String> = mBSelfExam
    fun updBSelfExam(value: String) {mBSelfExam.value = value}
    fun getPregHistG(): LiveData<String> = mPregHistG
    fun updPregHistG(value: String) {mPregHistG.value = value}
    fun getPregHistT(): LiveData<String> = mPregHistT
    fun updPregHistT(value: String) {mPregHistT.value = value}
    fun getPregHistP(): LiveData<String> = mPregHistP
    fun updPregHistP(value: String) {mPregHistP.value = value}
    fun getPregHistA(): LiveData<String> = mPregHistA
    fun updPregHistA(value: String) {mPregHistA.value = value}
    fun getPregHistL(): LiveData<String> = mPregHistL
    fun updPregHistL(value: String) {mPregHistL.value = value}
    fun getMensDetails(): LiveData<String> = mMensDetails
    fun updMensDetails(histP: String) {mMensDetails.value = histP}
    fun getLMP(): LiveData<String> = mLMP
    fun updLMP(value: String) {mLMP.value = value}
    fun getFinalComm(): LiveData<String> = mFinalComments
    fun updFinalComm(value: String) {mFinalComments.value = value}
    fun getPostmeno(): LiveData<String> = mPostmeno
    fun updPostmeno(value: String) {mPostmeno.value = value}
    fun getPostmenoType(): LiveData<String> = mPostmenoType
    fun updPostmenoType(value: String) {mPostmenoType.value = value}
    fun getPostMenAge(): LiveData<String> = mPostMenAge
    fun updPostMenAge(value: String) {mPostMenAge.value = value}
    fun getHRT(): LiveData<String> = mHRT
    fun updHRT(value: String) {mHRT.value = value}
    fun getHrtYears(): LiveData<String> = mHrtYears
    fun updHrtYears(value: String) {mHrtYears.value = value}
    fun getHRTType(): LiveData<String> = mHRTType
    fun updHRTType(value: String) {mHRTType.value = value}
    fun getHotFlashComm(): LiveData<String> = mHotFlashComm
    fun updHotFlashComm(value: String) {mHotFlashComm.value = value}
    fun getInsomComm(): LiveData<String> = mInsomniaComm
    fun updInsomComm(value: String) {mInsomniaComm.value = value}
    fun getNSweatComm(): LiveData<String> = mNSweatComm
    fun updNSweatComm(value: String) {mNSweatComm.value = value}
    fun getVDryComm(): LiveData<String> = mVDryComm
    fun updVDryComm(value: String) {mVDryComm.value = value}
    fun getMenoAll(): LiveData<String> = mMenoSymAll
    fun updMenoAll(value: String) {mMenoSymAll.value = value}
    fun getHotFlash(): LiveData<String> = mHotFlash
    fun updHotFlash(value: String) {mHotFlash.value = value}
    fun getInsomnia(): LiveData<String> = mInsomnia
    fun updInsomnia(value: String) {mInsomnia.value = value}
    fun getNSweats(): LiveData<String> = mNSweats
    fun updNSweats(value: String) {mNSweats.value = value}
    fun getVDryness(): LiveData<String> = mVDryness
    fun updVDryness(value: String) {mVDryness.value = value}
    fun getDiet(): LiveData<String> = mDiet
    fun updDiet(value: String) {mDiet.value = value}
    fun getContrain(): LiveData<String> = mContrain
    fun updContrain(value: String) {mContrain.value = value}
    fun getCalcium(): LiveData<String> = mCalcium
    fun updCalcium(value: String) {mCalcium.value = value}
    fun getVitD(): LiveData<String> = mVitD
    fun updVitD(value: String) {mVitD.value = value}
    fun getMultiVitamin(): LiveData<String> = mMultiVitamin
    fun updMultiVitamin(value: String) {mMultiVitamin.value = value}
    fun getMulVitFreq(): LiveData<String> = mMulVitFreq
    fun updMulVitFreq(value: String) {mMulVitFreq.value = value}
    fun getFolicAcid(): LiveData<String> = mFolicAcid
    fun updFolicAcid(value: String) {mFolicAcid.value = value}
    fun getFolAcidFreq(): LiveData<String> = mFolAcidFreq
    fun updFolAcidFreq(value: String) {mFolAcidFreq.value = value}
    fun getVDischarge(): LiveData<String> = mVDischarge
    fun updVDischarge(value: String) {mVDischarge.value = value}
    fun getSympDoc(): LiveData<String> = mSympDoc
    fun updSympDoc(value: String) {mSympDoc.value = value}
    fun getAbnormHBleed(): LiveData<String> = mAbnormHBleed
    fun updAbnormHBleed(value: String) {mAbnormHBleed.value = value}
    fun getHistOfInfer(): LiveData<String> = mHistOfInfer
    fun updHistOfInfer(value: String) {mHistOfInfer.value = value}
    fun getVItech(): LiveData<String> = mVItch
    fun updVItech(value: String) {mVItch.value = value}
    fun getAbnormVBleed(): LiveData<String> = mAbnormVBleed
    fun updAbnormVBleed(value: String) {mAbnormVBleed.value = value}
    fun getNocturia(): LiveData<String> = mNocturia
    fun updNocturia(value: String) {mNocturia.value = value}
    fun getNoctOther(): LiveData<String> = mNoctOther
    fun updNoctOther(value: String) {mNoctOther.value = value}
    fun getNocOtherComm(): LiveData<String> = mNocOtherComm
    fun updNocOtherComm(value: String) {mNocOtherComm.value = value}
    fun getAnxiety(): LiveData<String> = mAnxiety
    fun updAnxiety(value: String) {mAnxiety.value = value}
    fun getSexDys(): LiveData<String> = mSexDys
    fun updSexDys(value: String) {mSexDys.value = value}
    fun getSexDysOther(): LiveData<String> = mSexDysOther
    fun updSexDysOther(value: String) {mSexDysOther.value = value}
    fun getSexDsyComm(): LiveData<String> = mSexDsyComm
    fun updSexDsyComm(value: String) {mSexDsyComm.value = value}
    fun getDecLib(): LiveData<String> = mDecLib
    fun updDecLib(value: String) {mDecLib.value = value}
    fun getSleepDist(): LiveData<String> = mSleepDisturb
    fun updSleepDist(value: String) {mSleepDisturb.value = value}
    fun getDepression(): LiveData<String> = mDepression
    fun updDepression(value: String) {mDepression.value = value}
    fun getUrinIncon(): LiveData<String> = mUrinIncon
    fun updUrinIncon(value: String) {mUrinIncon.value = value}
    fun getDiffAsleep(): LiveData<String> = mDiffAsleep
    fun updDiffAsleep(value: String) {mDiffAsleep.value = value}
    fun getUrinUrgency(): LiveData<String> = mUrinUrgency
    fun updUrinUrgency(value: String) {mUrinUrgency.value = value}
    fun getDyspareunia(): LiveData<String> = mDyspareunia
    fun updDyspareunia(value: String) {mDyspareunia.value = value}
    /**
     * The setter for this value is updDocLastUpdate, not updLastUpdate. isValidAddSymp reads it
     * through getLastUpdate.
     */
    fun getLastUpdate(): LiveData<String> = mLastUpdate
    fun updDocLastUpdate(value: String) {mLastUpdate.value = value}
    fun getAddSympComm(): LiveData<String> = mAddSympComm
    fun updAddSympComm(value: String) {mAddSympComm.value = value}
    fun getSocHistLastUpd(): LiveData<String> = mSocHistLastUpd
    fun updSocHistLastUpd(value: String) {mSocHistLastUpd.value = value}
    fun getMarrStatus(): LiveData<String> = mMarrStatus
    fun updMarrStatus(value: String) {mMarrStatus.value = value}
    fun getSocHistDoc(): LiveData<String> = mSocHistDoc
    fun updSocHistDoc(value: String) {mSocHistDoc.value = value}
    fun getSocHistComm(): LiveData<String> = mSocHistComm
    fun updSocHistComm(value: String) {mSocHistComm.value = value}
    /**
     * This text value feeds no section check. Only the DietSource flag and the other nutrition
     * fields affect isValidNutrData.
     */
    fun getDietSourceVal(): LiveData<String> = mDietSourceVal
    fun updDietSourceVal(value: String) {mDietSourceVal.value = value}
    fun getSuppVal(): LiveData<String> = mCalSuppVal
    fun updSuppVal(value: String) {mCalSuppVal.value = value}
    /**
     * The record id is stored here but is read by no section check, so setting it alone leaves
     * isNotEmptyData false.
     */
    fun getRecordId(): LiveData<String> = mRecordId
    fun updRecordId(value: String) {mRecordId.value = value}

    /** Exercise data **/
    fun getActLevel(): LiveData<String> = mActLevel
    fun updActLevel(value: String) {mActLevel.value = value}
    fun getExerFreq(): LiveData<String> = mExerFreq
    fun updExerFreq(value: String) {mExerFreq.value = value}
    fun getVitDSupp(): LiveData<String> = mVitDSupp
    fun updVitDSupp(value: String) {mVitDSupp.value = value}
    fun getVitDAdq(): LiveData<String> = mVitDAdq
    fun updVitDAdq(value: String) {mVitDAdq.value = value}

    /**
     * Nullable like every other field. Read with == true so an unset flag behaves like false.
     */
    fun getDietSource(): LiveData<Boolean> = mDietSource
    fun updDietSource(value: Boolean) {mDietSource.value = value}
    fun getCalSupp(): LiveData<Boolean> = mCalSupp
    fun updCalSupp(value: Boolean) {mCalSupp.value = value}
    fun getUsesTobacco(): LiveData<String> = mUsesTobacco
    fun updUsesTobacco(value: String) {mUsesTobacco.value = value}
    /**
     * Unlike the other tobacco fields, this is a Boolean flag. Only an explicit true counts in
     * isValidDrinkData.
     */
    fun getTobDiscus(): LiveData<Boolean> = mTobaccDiscuss
    fun updTobDiscus(value: Boolean) {mTobaccDiscuss.value = value}
    fun getDrinkAlcohol(): LiveData<String> = mDrinkAlcohol
    fun updDrinkAlcohol(value: String) {mDrinkAlcohol.value = value}
    fun getNoAssSymp(): LiveData<String> = mNoAssSymp
    fun updNoAssSymp(value: String) {mNoAssSymp.value = value}
    fun getNoPertNeg(): LiveData<String> = mNoPertNeg
    fun updNoPertNeg(value: String) {mNoPertNeg.value = value}
    fun getAllOtherNeg(): LiveData<String> = mAllOtherNeg
    fun updAllOtherNeg(value: String) {mAllOtherNeg.value = value}
    fun getSmokeExp(): LiveData<String> = mSmokeExp
    fun updSmokeExp(value: String) {mSmokeExp.value = value}
    fun getVapExp(): LiveData<String> = mVapExp
    fun updVapExp(value: String) {mVapExp.value = value}

    /**
     * One group of symptom answers with their comments, documentation and last-update values.
     * Every field is passed as its current value, which is null if never set. The
     * no-associated-symptoms and negative answers (NoAssSymp, NoPertNeg, AllOtherNeg) are not part
     * of this check.
     */
    fun isValidAddSymp(): Boolean {
        // The result is whatever TextUtils.isAnyValidValues returns for these values. Adding a new
        // symptom field means adding it to this list, or it will not count toward isNotEmptyData.
        return TextUtils.isAnyValidValues(getAbnormHBleed().value,
                                            getHistOfInfer().value,
                                            getVItech().value,
                                            getAbnormVBleed().value,
                                            getNocturia().value,
                                            getNoctOther().value,
                                            getNocOtherComm().value,
                                            getAnxiety().value,
                                            getSexDys().value,
                                            getSexDysOther().value,
                                            getSexDsyComm().value,
                                            getDecLib().value,
                                            getSleepDist().value,
                                            getDepression().value,
                                            getUrinIncon().value,
                                            getDiffAsleep().value,
                                            getUrinUrgency().value,
                                            getDyspareunia().value,
                                            getVDischarge().value,
                                            getSympDoc().value,
                                            getLastUpdate().value,
                                            getAddSympComm().value)
    }

    /**
     * Breast section: discharge, pain and lump answers together with the side chosen for each,
     * plus self exam. Setting only a side counts as data here.
     */
    fun isValidBreastData(): Boolean {
        return TextUtils.isAnyValidValues(getBDischarge().value,
                                            getBDischSide().value,
                                            getBPain().value,
                                            getBPainSide().value,
                                            getBLump().value,
                                            getBLumpSide().value,
                                            getBSelfExam().value)
    }

    /**
     * Both birth control method slots are checked, so a value in the second slot alone is enough.
     */
    fun isValidBirthContData(): Boolean {
        return TextUtils.isAnyValidValues(getBirthContMeth1().value,
                                            getBirthContMeth2().value)
    }

    /**
     * Exercise section: activity level and exercise frequency only.
     */
    fun isValidExerciseData(): Boolean {
        return TextUtils.isAnyValidValues(getActLevel().value,
                                            getExerFreq().value)
    }

    /**
     * Covers tobacco, smoke, vape and alcohol answers. The tobacco-discussed flag is outside the
     * string check, so a true flag alone makes this section count even when every string field is
     * unset. A null or false flag adds nothing.
     */
    fun isValidDrinkData(): Boolean {
        return TextUtils.isAnyValidValues(getUsesTobacco().value,
                                            getSmokeExp().value,
                                            getVapExp().value,
                                            getDrinkAlcohol().value) ||
                getTobDiscus().value == true

    }

    /**
     * Each menopause symptom is checked together with its comment field. MenoSymAll is not part of
     * this list.
     */
    fun isValidMenopausData(): Boolean {
        return TextUtils.isAnyValidValues(getHotFlash().value,
                                            getHotFlashComm().value,
                                            getInsomnia().value,
                                            getInsomComm().value,
                                            getNSweats().value,
                                            getNSweatComm().value,
                                            getVDryness().value,
                                            getVDryComm().value)
    }

    /**
     * Menses section, including the free-text details and the LMP value.
     */
    fun isValidMensesData(): Boolean {
        return TextUtils.isAnyValidValues(getDysmenor().value,
                                            getMenorr().value,
                                            getMensDetails().value,
                                            getMensReg().value,
                                            getMensFlow().value,
                                            getMensFreq().value,
                                            getLMP().value)
    }

    /**
     * Postmenopause answers, including the HRT fields.
     */
    fun isValidPostmenoData(): Boolean {
        return TextUtils.isAnyValidValues(getPostMenAge().value,
                                            getHRT().value,
                                            getHRTType().value,
                                            getHrtYears().value,
                                            getPostmenoType().value,
                                            getPostmeno().value)
    }

    /**
     * The three supplement flags are compared with == true, so both null (never set) and false
     * count as not filled. The calcium supplement text is read through getSuppVal; the diet source
     * text is not part of this check.
     */
    fun isValidNutrData(): Boolean {
        return TextUtils.isAnyValidValues(getDiet().value,
                                            getCalcium().value,
                                            getSuppVal().value,
                                            getContrain().value,
                                            getVitD().value,
                                            getVitDSupp().value,
                                            getVitDAdq().value,
                                            getMultiVitamin().value,
                                            getMulVitFreq().value,
                                            getFolicAcid().value,
                                            getFolAcidFreq().value) ||
            getDietSource().value == true ||
            getCalSupp().value == true
    }

    /**
     * Reads the five pregnancy history counts. The argument order differs from the field order
     * above. CurrPreg, ContPreg and FeedMethod are not part of this check.
     */
    fun isValidPregHistData(): Boolean {
        return TextUtils.isAnyValidValues(getPregHistA().value,
                                            getPregHistT().value,
                                            getPregHistL().value,
                                            getPregHistP().value,
                                            getPregHistG().value)
    }

    /**
     * Social history section: documentation, last update, marital status and comments.
     */
    fun isValidSocHistData(): Boolean {
        return TextUtils.isAnyValidValues(getSocHistDoc().value,
                                            getSocHistLastUpd().value,
                                            getMarrStatus().value,
                                            getSocHistComm().value)
    }

    /**
     * True as soon as any section check passes; the || chain stops at the first true result. Since
     * the checks only read values, their order changes nothing but how many run. Fields that no
     * section check reads never count here: CurrPreg, ContPreg, FeedMethod, MenoSymAll, DepScore,
     * RecordId, FinalComments, DietSourceVal, NoAssSymp, NoPertNeg and AllOtherNeg. A form holding
     * only those counts as empty.
     */
    fun isNotEmptyData(): Boolean {
        return (isValidSocHistData() || isValidPregHistData() || isValidNutrData() ||
                isValidPostmenoData() || isValidMensesData() || isValidMenopausData() ||
                isValidExerciseData() || isValidBirthContData() || isValidBreastData() ||
                isValidAddSymp())
    }
}
