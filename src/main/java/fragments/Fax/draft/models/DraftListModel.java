/*
 * Holds the draft-list reply as a process-wide singleton. The service hands getInstance() to its
 * request, and the fragment's callback passes the parsed object to setList, after which every
 * getInstance call returns it. Response, Draft and DraftData map JSON keys through SerializedName,
 * and each constructor starts its list or nested object as non-null.
 */
package fragments.Fax.draft.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DraftListModel {

	public static DraftListModel instance = null;

	public Response response;

	/**
	 * @return DraftListModel instance
	 */
	public static DraftListModel getInstance() {
		if (instance == null)
			instance = new DraftListModel();
		return instance;
	}

	public void setList(DraftListModel generalModel) {
		// Swaps the shared instance for the argument rather than copying fields into this object.
		instance = generalModel;
	}

    public boolean isValidDraftList() {
        // Reads the shared instance, not this one; true only when the list is non-null and holds
        // at least one draft.
        return DraftListModel.getInstance().response.draftList != null &&
                !DraftListModel.getInstance().response.draftList.isEmpty();
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public ArrayList<Draft> draftList;

        public Response() {
            draftList = new ArrayList<>();
        }
    }

    public class Draft {
        public String id;
        @SerializedName("user_id")
        public String userId;
        public String updated;
        @SerializedName("is_deleted")
        public String isDeleted;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
        public String created;

        @SerializedName("draft_data")
        public DraftData draftData;
        public Draft() {
            draftData = new DraftData();
        }

    }

    public class DraftData {
        @SerializedName("page_count")
        public String pageCount;
        @SerializedName("file")
        public ArrayList<String> draftFileList;

        public DraftData() {
            draftFileList = new ArrayList<>();
        }
    }

}
