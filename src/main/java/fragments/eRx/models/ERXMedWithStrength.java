package fragments.eRx.models;

/**
 * A medication together with the strength picked for it, handed between the eRx form and the
 * medication search.
 */
public class ERXMedWithStrength {
    public ERXMedication medication;
    public Strength strengthObj;
}
