/*
 * Subclasses BFView without adding any fields or behaviour of its own.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels;

import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFView;

public class BFSectionBreak extends BFView {

}
