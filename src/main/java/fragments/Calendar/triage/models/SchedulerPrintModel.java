/*
 * Shared holder for a print-report response, mapping "msg", "file_uuid", "server_file",
 * "file_name" and "report_date" through Gson. getInstance creates it lazily, and setList can
 * replace it with a loaded object. Each construction registers the new object with BaseActivity as
 * a clear-data listener. onClearData blanks the shared response's code and message and drops the
 * shared reference, so the next getInstance starts empty.
 */
package fragments.Calendar.triage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import models.BaseModel;

public class SchedulerPrintModel extends BaseModel implements ClearAllModelsListener
{
    private static SchedulerPrintModel _obj;
    public Response response = new Response();

    public static SchedulerPrintModel getInstance()
    {
        if(_obj == null)
            _obj = new SchedulerPrintModel();

        return _obj;
    }

    public SchedulerPrintModel()
    {
        super();
        // Registration happens for every instance built, not only the shared one.
        BaseActivity.addClearDataListener(this);
    }

    public void setList(SchedulerPrintModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData()
    {
        // Acts on the shared instance, not necessarily on the listener object receiving the
        // callback.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True only once a response with a non-null data block has been installed, since data starts
     * as null.
     */
    public boolean isValidData()
    {
        boolean isValidData = false;
        if(getInstance().response.data != null) {
            isValidData = true;
        }

        return isValidData;
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;
        public SchedulerPrint data;
    }

    public class SchedulerPrint
    {
        @SerializedName("file_uuid")
        public String fileUuid;

        @SerializedName("server_file")
        public String serverFile;

        @SerializedName("file_name")
        public String fileName;

        @SerializedName("report_date")
        public String reportDate;
    }
}
