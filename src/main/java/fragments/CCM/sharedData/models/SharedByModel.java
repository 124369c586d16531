/*
 * Holds a sharer's fname, lname and mname; clone copies the three immutable String references.
 */
package fragments.CCM.sharedData.models;

import java.io.Serializable;

public class SharedByModel implements Serializable, Cloneable {
  public String fname;
  public String lname;
  public String mname;

  @Override
  public SharedByModel clone() {
    try {
      return (SharedByModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
