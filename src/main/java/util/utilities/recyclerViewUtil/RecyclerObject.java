/*
 * Base list-item type that can travel both as Serializable and as Parcelable. It declares no
 * fields, so writeToParcel writes nothing and the Parcel constructor reads nothing.
 */
package util.utilities.recyclerViewUtil;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RecyclerObject implements Serializable, Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  protected RecyclerObject(Parcel in) {

  }

  /**
   * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator<RecyclerObject> CREATOR = new Parcelable.Creator<RecyclerObject>() {
    @Override
    public RecyclerObject createFromParcel(Parcel source) {
      return new RecyclerObject(source);
    }

    @Override
    public RecyclerObject[] newArray(int size) {
      return new RecyclerObject[size];
    }
  };
}
