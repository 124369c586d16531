/*
 * Gives a named list type for FrequencyDataModel items; it adds nothing to ArrayList.
 */
package pusher;

import java.util.ArrayList;

import util.utilities.frequency.models.FrequencyDataModel;

public class TestArrayList extends ArrayList<FrequencyDataModel> {

}
