/*
 * Maps a provider-note option type to the matching list from ParseDataListModel's parsed response,
 * returning it as a plain Object that the caller casts per type. Null input, a type with no case
 * here, or a list the model reports as invalid gives null.
 */
package fragments.encounter.utils;

import fragments.encounter.providerNote.models.ParseDataListModel;

/**
 * Provides data for the top layout options, Eg: Labs | Allergies | Vitals
 */

public class PNoteTopLayoutUtil {

    public static Object getDataListForOptionType(PNoteOptionTypes optionTypes) {
        if (optionTypes == null)
            return null;

        switch (optionTypes) {
            case PROBLEMS:
                if (ParseDataListModel.getInstance().isValidProblemFacts())
                    return ParseDataListModel.getInstance().response.data.problemFacts;
                break;

            case ALLERGIES:
                if (ParseDataListModel.getInstance().isValidAllergies())
                    return ParseDataListModel.getInstance().response.data.allergies;
                break;

            case VITALS:
                if (ParseDataListModel.getInstance().isValidVitals())
                    return ParseDataListModel.getInstance().response.data.vitals;

                break;

            case LABS:
                // Unlike the other cases, this returns getLabCounts without any validity check, so
                // its result is passed through as the model gives it.
                return ParseDataListModel.getInstance().getLabCounts();

            case MEDICATION:
                if (ParseDataListModel.getInstance().isValidMedications())
                    return ParseDataListModel.getInstance().response.data.medications;
                break;

            case APPOINTMENT:
                if (ParseDataListModel.getInstance().isValidAppointment())
                    return ParseDataListModel.getInstance().response.data.appointments;
                break;

        }

        return null;
    }

}
