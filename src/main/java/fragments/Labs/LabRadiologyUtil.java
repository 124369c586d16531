/*
 * Converts lab and radiology test records into LabObservation items and converts observations back
 * into SearchRadiology search results. A flag picks which field set to copy: codes, description,
 * CPT id, practice id, status and date for radiology, or code, short and long descriptions, type
 * and units for labs. The two cloning methods skip an observation that the list already contains,
 * so duplicates are dropped according to LabObservation's equality. The two model-change methods
 * add every item. A null or invalid input list gives an empty list in all four methods.
 */
package fragments.Labs;

import fragments.CCM.Interventions.radiology.SearchRadiology;

import java.util.ArrayList;
import java.util.List;

import models.Labs.LabObservation;
import models.Labs.models.EntityData;
import models.Labs.models.LabTestRecentDataModel;

import util.utilities.listAdapterUtil.ListUtil;

public class LabRadiologyUtil {


    /**
     * The list is cast without a check to RecentLabTest elements, so any other element type throws
     * ClassCastException while looping. A test with null entityData still yields a blank
     * observation, which is added unless the list already contains an equal one.
     */
    public static ArrayList<LabObservation> getClonedObs(List<?> list, boolean isFromRadiology) {
        ArrayList<LabObservation> labObservations = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            LabObservation observation;
            for (LabTestRecentDataModel.RecentLabTest test : (ArrayList<LabTestRecentDataModel.RecentLabTest>) list) {
                observation = new LabObservation();
                if (isFromRadiology) {

                    if (test.entityData != null) {
                        // In this method both id and testId take the entity's id, unlike the
                        // favourite path, which sets only testId.
                        observation.id = test.entityData.id;
                        observation.codes = test.entityData.codes;
                        observation.desciption = test.entityData.desciption;
                        observation.testId = test.entityData.id;
                        observation.isChecked = test.entityData.isChecked;
                        observation.urgency = test.entityData.urgency;
                        observation.cptId = test.entityData.cptId;
                        observation.radiologyPracticeId = test.entityData.radiologyPracticeId;
                        observation.status = test.entityData.status;
                        observation.date = test.entityData.date;
                    }

                    if (!labObservations.contains(observation)) {
                        labObservations.add(observation);
                    }
                } else {

                    if (test.entityData != null) {
                        observation.id = test.entityData.id;
                        observation.code = test.entityData.code;
                        observation.shortDescription = test.entityData.shortDescription;
                        observation.type = test.entityData.type;
                        observation.units = test.entityData.units;
                        observation.testId = test.entityData.id;
                        observation.longDescription = test.entityData.longDescription;
                        observation.isChecked = test.entityData.isChecked;
                        observation.urgency = test.entityData.urgency;
                    }

                    if (!labObservations.contains(observation)) {
                        labObservations.add(observation);
                    }
                }
            }
        }
        return labObservations;
    }

    /**
     * Favourites set testId from observationsId and leave id at its default. Radiology favourites
     * also copy the CPT id, practice id, status and date.
     */
    public static ArrayList<LabObservation> getClonedFavList(List<EntityData> list, boolean isFromRadiology) {
        ArrayList<LabObservation> labObservations = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            LabObservation observation;
            for (EntityData test : list) {
                if (isFromRadiology) {
                    observation = new LabObservation();
                    observation.testId = test.observationsId;
                    observation.codes = test.codes;
                    observation.desciption = test.desciption;
                    observation.isChecked = test.isChecked;
                    observation.urgency = test.urgency;
                    observation.cptId = test.cptId;
                    observation.radiologyPracticeId = test.radiologyPracticeId;
                    observation.status = test.status;
                    observation.date = test.date;

                    if (!labObservations.contains(observation)) {
                        labObservations.add(observation);
                    }
                } else {

                    observation = new LabObservation();
                    observation.testId = test.observationsId;
                    observation.longDescription = test.longDescription;
                    observation.code = test.code;
                    observation.shortDescription = test.shortDescription;
                    observation.type = test.type;
                    observation.units = test.units;
                    observation.isChecked = test.isChecked;
                    observation.urgency = test.urgency;

                    if (!labObservations.contains(observation)) {
                        labObservations.add(observation);
                    }
                }
            }
        }
        return labObservations;
    }


    /**
     * Copies only the test id, codes, description, checked flag and urgency, with no duplicate
     * check. The CPT id, status, date and practice id stay at their defaults.
     */
    public static ArrayList<LabObservation> modelChangeToLabObservation(ArrayList<SearchRadiology> searchRadiologies) {
        ArrayList<LabObservation> list = new ArrayList<>();

        if (ListUtil.isValidList(searchRadiologies)) {
            for (SearchRadiology radiology : searchRadiologies) {
                LabObservation labObservation = new LabObservation();
                labObservation.testId = radiology.observationId;
                labObservation.codes = radiology.codes;
                labObservation.desciption = radiology.description;
                labObservation.isChecked = radiology.is_checked;
                labObservation.urgency = radiology.urgency;
                list.add(labObservation);
            }
        }
        return list;
    }

    /**
     * The test's id is its observation id, as a searched test's is. Also copies cptId, status, date and the practice id. After a round trip through
     * modelChangeToLabObservation, those four fields come back at their defaults.
     */
    public static ArrayList<SearchRadiology> modelChangeToRadiology(ArrayList<LabObservation> labObservations) {
        ArrayList<SearchRadiology> list = new ArrayList<>();

        // Every observation becomes one SearchRadiology result, in the same order and with no
        // duplicate check.
        if (ListUtil.isValidList(labObservations)) {
            for (LabObservation labObservation : labObservations) {

                SearchRadiology radiology = new SearchRadiology();
                radiology.id = labObservation.testId;
                radiology.observationId = labObservation.testId;
                radiology.codes = labObservation.codes;
                radiology.description = labObservation.desciption;
                radiology.is_checked = labObservation.isChecked;
                radiology.urgency = labObservation.urgency;

                radiology.cptId = labObservation.cptId;
                radiology.status = labObservation.status;
                radiology.date = labObservation.date;
                radiology.radiologyPracticeId = labObservation.radiologyPracticeId;

                list.add(radiology);
            }
        }

        return list;
    }
}
