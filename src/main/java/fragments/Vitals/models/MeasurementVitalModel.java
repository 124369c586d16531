package fragments.Vitals.models;

import java.io.Serializable;

/**
 * Element of AddVitalsDataModel.measurement; that list is only checked for entries.
 */
public class MeasurementVitalModel implements Serializable {
}
