/*
 * Holds a day's time slots from a service response in a lazily created shared instance. Each
 * DaySlot carries its times, blocking state, booking count and the appointments booked in it.
 * setList installs a loaded response and marks it loaded. addSlot also builds slots locally on the
 * shared instance, and onClearData releases it.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class SlotDetailModel implements ClearAllModelsListener {
    public Response response = new Response();
    public boolean isServiceDataLoaded;
    private static SlotDetailModel _obj;

    public SlotDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SlotDetailModel getInstance() {
        if (_obj == null)
            _obj = new SlotDetailModel();
        return _obj;
    }

    public class Response {
        public String code;

        @SerializedName("data")
        public DetailData data;
        public String msg;

    }

    public class DetailData {
        public ArrayList<DaySlot> slots;
    }

    /**
     * Static, so a DaySlot can be created without a SlotDetailModel instance, as addSlot does.
     */
    public static class DaySlot {

        public boolean block;

        @SerializedName("block_reason")
        public String blockReason;

        /**
         * Kept as a string; addSlot fills it with "1".
         */
        @SerializedName("book_per_slot")
        public String bookPerSlot;

        @SerializedName("calender_type_id")
        public String calenderType;

        @SerializedName("calender_id")
        public String calenderId;

        @SerializedName("end_time")
        public String endTime;

        @SerializedName("start_time")
        public String startTime;

        @SerializedName("slot_time")
        public String slotTime;

        @SerializedName("notify_user")
        public String notifyUser;

        @SerializedName("datetime")
        public String dateTime;
        public ArrayList<Appointment> appointments;
    }

    public class Meta {

        @SerializedName("calendar_type")
        public String calendarType;
    }

    public void setList(SlotDetailModel slotDetailModel) {
        _obj = slotDetailModel;
        slotDetailModel.isServiceDataLoaded = true;
    }

    /**
     * Needs both data and a valid slots list on the shared instance.
     */
    public boolean isValidData() {
        return ((getInstance().response.data != null) && (ListUtil.isValidList(getInstance().response.data.slots)));
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Creates the data object and the slot list on first use, so it also works on a fresh
     * instance. Each call appends one slot with only the slot time, the start time and a booking
     * count of "1" set; the other fields stay false or null.
     */
    public void addSlot(String slotTime, String startTime) {
        if (getInstance().response.data == null)
            getInstance().response.data = new DetailData();
        if (getInstance().response.data.slots == null)
            getInstance().response.data.slots = new ArrayList<>();
        DaySlot daySlot = new DaySlot();
        daySlot.slotTime = slotTime;
        daySlot.startTime = startTime;
        daySlot.bookPerSlot = "1";
        getInstance().response.data.slots.add(daySlot);
    }

}
