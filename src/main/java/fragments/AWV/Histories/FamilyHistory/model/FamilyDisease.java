/*
 * A serializable pairing of one selected ICD problem with the relatives reported for it, plus a
 * denies flag.
 */
package fragments.AWV.Histories.FamilyHistory.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyDisease implements Serializable {
    private static final long serialVersionUID = 1L;
    public IcdCodeSearchModel problem;
    public boolean isDenies;
    public ArrayList<FamilyRelationData> relationships = new ArrayList<>();
}
