/*
 * Holds one spinner choice as a numeric type plus a ROSFormItem, which is shown through the item's
 * own toString. setROSDataType copies the chosen item into the matching field of the ROSDataModel
 * singleton.
 */
package fragments.ReviewOfSystems.ROS;

import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROS.model.ROSFormItem;

import java.io.Serializable;

public class ROSSpinnerData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public Object item;

	@Override
	public String toString() {
		return getTitle(item);
	}

    public static String getTitle(Object model) {
		// The item must be a ROSFormItem, or the cast throws ClassCastException.
		return ((ROSFormItem)model).toString();
    }

	/**
	 * Types 1 to 11 map, in order, to duration, status, severity, pattern, course, radiation,
	 * frequency, context, character, aggrevatedBy and relievedBy. Any other type changes only the
	 * local variable, so the model is left as it was.
	 */
	public static void setROSDataType(ROSSpinnerData selectedItemData){

        ROSFormItem model = (ROSFormItem)selectedItemData.item;
		int dataType = selectedItemData.type;
		 if(dataType == 1){
			ROSDataModel.getInstance().duration = model;
		}else if(dataType == 2){
			ROSDataModel.getInstance().status = model;
		}else if(dataType == 3){
			ROSDataModel.getInstance().severity = model;
		}else if(dataType == 4){
			ROSDataModel.getInstance().pattern = model;
		}else if(dataType == 5){
			ROSDataModel.getInstance().course = model;
		}else if(dataType == 6){
			ROSDataModel.getInstance().radiation = model;
		}else if(dataType == 7){
			ROSDataModel.getInstance().frequency = model;
		}else if(dataType == 8){
			ROSDataModel.getInstance().context = model;
		}else if(dataType == 9){
			ROSDataModel.getInstance().character = model;
		}else if(dataType == 10){
			ROSDataModel.getInstance().aggrevatedBy = model;
		}else if(dataType == 11){
			ROSDataModel.getInstance().relievedBy = model;
		}else{
			model = new ROSFormItem();
		}
	}


}
