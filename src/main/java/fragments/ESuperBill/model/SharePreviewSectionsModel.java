/*
 * Holds the printable-section list for a share preview as one swappable static instance; Gson
 * fills Response, mapping "msg" to message, and each section carries a title, text and slug.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class SharePreviewSectionsModel {

    public Response response;

    private static SharePreviewSectionsModel instance;

    public static SharePreviewSectionsModel getInstance() {
        if (instance == null) {
            instance = new SharePreviewSectionsModel();
        }
        return instance;
    }

    public void setList(SharePreviewSectionsModel model) {
        instance = model;
    }

    /**
     * Reads the static instance, not this, so it reflects the model last passed to setList.
     */
    public boolean isValidData() {
        return (getInstance().response != null) && ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {
        public String code;
        public ArrayList<PreviewPrintSection> data;

        @SerializedName("msg")
        public String message;
    }

    public static class PreviewPrintSection {
        public String title, text, slug;

        /**
         * Prefers a valid title and falls back to the slug run through makeFirstLetterCapitals,
         * with getValidText wrapping either choice.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(TextUtils.isTextValid(title) ? title
                    : TextUtils.makeFirstLetterCapitals(slug));
        }
    }
}
