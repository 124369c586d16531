/*
 * Holds shared key-name string constants and reads an identifier from any model object by
 * reflection, returning its text form or an empty string when it cannot be read.
 */
package util.utilities;

import fragments.CCM.problems.models.ProblemData;

import java.lang.reflect.Field;

public class FieldUtil {
    public static final String PRACTICE_ID = "practice_id";
    public static final String DEPT_ID = "deptId";
    public static final String LOC_ID = "locId";
    public static final String LOC_NAME = "locName";
    public static final String FAX = "fax";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String SLUG = "slug";
    public static final String NAME = "name";
    public static final String NAME_CONCATENATED = "nameConcatenated";
    public static final String USER_IDS = "userId";
    public static final String TITLE = "title";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static String DESCRIPTION = "description";
    private static final String CODE = "code";
    public static final String TEXT = "text";
    public static final String TYPE = "type";
    public static final String USER_ID = "user_id";
    public static final String EMPTY_APPOINT_TYPE = "Please select Appointment Type";
    public static final String EMPTY_MSG = " cannot be empty.";
    public static String IS_CHECKED = "isChecked";
    public static String FILE_Id = "fileId";
    public static String FULL_NAME = "fullName";
    public static String STRENGTH = "strength";
    public static final String SEX = "sex";
    public static final String UUID = "uuid";
    public static final String GENDER = "gender";
    public static final String PID = "pid";
    public static final String ENCOUNTER = "encounter";
    public static final String SPECIALITY_ID = "specialityId";
    public static String SPECIALITY_TITLE = "specialityTitle";
    public static final String OPTION_ID = "optionId";


    /**
     * Looks up a public field with getField, which also finds inherited public fields but never
     * private ones, and returns its toString. A ProblemData is read from its "code" field and
     * every other object from "id". Example: an object with a public Integer id of 42 gives "42".
     */
    public static String getIdValue(Object modelData) {
        String id = "";
        // Any failure, such as a null modelData, a class without that public field or an
        // inaccessible field, is swallowed and leaves the empty string.
        try {
            Field field;
            if (modelData instanceof ProblemData) {
                field = modelData.getClass().getField(CODE);
            } else {
                field = modelData.getClass().getField(ID);
            }
            if (field != null) {
                Object idObj = field.get(modelData);
                // A field holding null also leaves the result as the empty string.
                if (idObj != null) {
                    id = idObj.toString();
                }
            }
        } catch (Exception ignore) {
        }
        return id;
    }


}
