/*
 * Holds record details read from the ros_data block. The class is package-private, so code outside
 * this package reads its encounter and date through ROSDataModel.Data's getters. isDeleted is a
 * boxed Boolean and stays null when absent.
 */
package fragments.ReviewOfSystems.ROS.model;

import com.google.gson.annotations.SerializedName;

class ROSMiscData {
    @SerializedName("id")
    public String id;

    @SerializedName("pid")
    public String pid;

    @SerializedName("encounter")
    public String encounter;

    @SerializedName("date")
    public String date;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("created")
    public String created;

    @SerializedName("updated")
    public String updated;

    @SerializedName("is_deleted")
    public Boolean isDeleted;
}
