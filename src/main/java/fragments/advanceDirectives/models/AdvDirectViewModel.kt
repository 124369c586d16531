/*
 * Holds the editable fields of one advance directive form as LiveData, so views observe the
 * read-only properties while changes go through the upd functions, which assign the value
 * directly. Strings carry dates, status, the reviewing and verifying person and the family
 * member's name and relationship, and Booleans carry the treatment choices. The attachment list is
 * a single ArrayList kept inside its LiveData and edited in place. Because the upd functions
 * assign value rather than posting it, they must be called on the main thread.
 */
package fragments.advanceDirectives.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import util.utilities.listAdapterUtil.ListUtil

class AdvDirectViewModel : ViewModel() {

    //region live data
    private val mStatusCode = MutableLiveData<String>()
    private val mReviewAt = MutableLiveData<String>()
    private val mOtherDirect = MutableLiveData<String>()
    private val mEffDate = MutableLiveData<String>()
    private val mCreateDate = MutableLiveData<String>()
    private val mUpdateDate = MutableLiveData<String>()
    private val mLifeSupp = MutableLiveData<Boolean>()
    private val mAntibio = MutableLiveData<Boolean>()
    private val mIVFluid = MutableLiveData<Boolean>()
    private val mTubeFeed = MutableLiveData<Boolean>()
    private val mBProduct = MutableLiveData<Boolean>()
    private val mVerifyBy = MutableLiveData<String>()
    private val mPrefix = MutableLiveData<String>()
    private val mFname = MutableLiveData<String>()
    private val mLname = MutableLiveData<String>()
    private val mRelation = MutableLiveData<String>()
    private val mStatus = MutableLiveData<String>()
    /**
     * Starts with an empty list so the attachment functions always have a list to change; they
     * mutate this list and never set a new value, so observers are not notified of those edits.
     */
    private val mAttachments = MutableLiveData<ArrayList<AttachmentModel>>(ArrayList())
    private val mComments = MutableLiveData<String>()
    private val mRecordId = MutableLiveData<String>()

    val recordId: LiveData<String>
        get() = mRecordId

    fun updRecordId(str: String){
        mRecordId.value = str
    }
    val statusCode: LiveData<String>
        get() = mStatusCode

    fun updStatusCode(str: String){
        mStatusCode.value = str
    }
    val reviewAt: LiveData<String>
        get() = mReviewAt

    fun updReviewAt(str: String){
        mReviewAt.value = str
    }
    val otherDirect: LiveData<String>
        get() = mOtherDirect

    fun updOtherDirect(str: String){
        mOtherDirect.value = str
    }
    val effDate: LiveData<String>
        get() = mEffDate

    fun updEffDate(str: String){
        mEffDate.value = str
    }
    val createDate: LiveData<String>
        get() = mCreateDate

    fun updCreateDate(str: String){
        mCreateDate.value = str
    }
    val updateDate: LiveData<String>
        get() = mUpdateDate

    fun updUpdateDate(str: String){
        mUpdateDate.value = str
    }
    val lifeSupp: LiveData<Boolean>
        get() = mLifeSupp

    fun updLifeSupp(value: Boolean){
        mLifeSupp.value = value
    }
    val antibio: LiveData<Boolean>
        get() = mAntibio

    fun updAntibio(str: Boolean){
        mAntibio.value = str
    }
    val ivFluid: LiveData<Boolean>
        get() = mIVFluid

    fun updIVFluid(histP: Boolean){
        mIVFluid.value = histP
    }
    val tubeFeed: LiveData<Boolean>
        get() = mTubeFeed

    fun updTubeFeed(str: Boolean){
        mTubeFeed.value = str
    }

    val bProduct: LiveData<Boolean>
        get() = mBProduct

    fun updBProduct(str: Boolean){
        mBProduct.value = str
    }

    val verifyBy: LiveData<String>
        get() = mVerifyBy

    fun updVerifyBy(str: String){
        mVerifyBy.value = str
    }

    val prefix: LiveData<String>
        get() = mPrefix

    fun updPrefix(str: String){
        mPrefix.value = str
    }

    val fname: LiveData<String>
        get() = mFname

    fun updFname(str: String){
        mFname.value = str
    }

    val lname: LiveData<String>
        get() = mLname

    fun updLname(str: String){
        mLname.value = str
    }

    val relation: LiveData<String>
        get() = mRelation

    fun updRelation(str: String){
        mRelation.value = str
    }

    val status: LiveData<String>
        get() = mStatus

    fun updStatus(str: String){
        mStatus.value = str
    }

    val attachments: LiveData<ArrayList<AttachmentModel>>
        get() = mAttachments

    /**
     * Takes the raw attached_documents value: a String is ignored, and anything else must be an
     * ArrayList of attachments, since it is cast and appended to the current list.
     */
    fun updAttachments(attachment: Any){
        if(attachment !is String){
            mAttachments.value!!.addAll(attachment as ArrayList<AttachmentModel>)
        }
    }

    fun delAttachment(attachment: AttachmentModel){
        // Removes only when the list passes ListUtil.isValidList; ArrayList.remove drops the first
        // element equal to the given attachment.
        if(ListUtil.isValidList(mAttachments.value)){
            mAttachments.value!!.remove(attachment)
        }
    }
    fun addAttachment(attachment: AttachmentModel){
        // The safe call skips the add if the value is null, though nothing in this class ever sets
        // it to null.
        mAttachments.value?.add(attachment)
    }

    val comments: LiveData<String>
        get() = mComments

    fun updComments(str: String){
        mComments.value = str
    }
//endregion
}
