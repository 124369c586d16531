/*
 * Root Gson model of a women's wellness exam. Flat string answers sit beside nested objects for
 * the breast, drinking, menstrual, symptom, social history, nutrition, pregnancy, birth control,
 * exercise, postmenopausal and menopausal sections. Parsing one JSON object fills the whole tree.
 * Any section whose key is absent stays null, so each nested object needs a null check before use.
 */
package fragments.womenWellness.models

import com.google.gson.annotations.SerializedName

class ExamData {


    var comments: String? = null

    @SerializedName("contemplating_pregnancy")
    var contemplatingPregnancy: String? = null

    @SerializedName("currently_pregnant")
    var currentlyPregnant: String? = null

    @SerializedName("birth_control_addon")
    var birthControlAddon: String? = null

    @SerializedName("menses_menorrhagia")
    var mensesMenorrhagia: String? = null

    var breast: Breast? = null

    var drinking: Drinking? = null

    @SerializedName("current_feeding_method")
    var feedingMethod: String? = null

    @SerializedName("lmp_date")
    var lmpDate: String? = null

    @SerializedName("lmp_name")
    var lmpName: String? = null

    @SerializedName("menstrual")
    var menstrual: Menstrual? = null

    @SerializedName("additional_symptoms")
    var additionalSymptoms: AdditionalSymptoms? = null

    @SerializedName("social_history")
    var socialHistory: SocialHistory? = null

    var nutrition: Nutrition? = null

    @SerializedName("menses_dysmenorrhea")
    var mensesDysmenorrhea: String? = null

    @SerializedName("depression_screening")
    var depressionScreening: String? = null

    @SerializedName("pregnancy_history")
    var pregHistory: PregnancyHistory? = null

    @SerializedName("birth_control")
    var birthControl: BirthControl? = null

    /**
     * Only this annotation maps the JSON key excercise onto the property exercise.
     */
    @SerializedName("excercise")
    var exercise: Exercise? = null

    @SerializedName("postmenopausal_sec")
    var postmenopausalSec: PostmenopausalSec? = null

    @SerializedName("menopausal_symtoms")
    var menopauSymp : MenopausalSymptoms? =null
    @SerializedName("depression_screening_score")
    var depScreenScore : String? =null

    /**
     * True whenever the menstrual object is non-null, even if every field inside it is null, so it
     * tests presence, not content.
     */
    fun isValidMenstural() : Boolean {
        return menstrual!=null
    }


}
