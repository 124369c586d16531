/*
 * Groups two private ICD lists, the full set and a selected subset.
 */
package fragments.ESuperBill.model;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

public class ImportIcdCptModel {

   private ArrayList<ICDDataModel> allIcds;
    private ArrayList<ICDDataModel> selectedIcd;
}
