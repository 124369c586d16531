/*
 * Callback the owning dialog implements to drop a removed patient row.
 */
package fragments.Fax.fragments.dialogs.linkMultiplePatients;

public interface IOnLinkPatientRemoved {

    void onLinkPatientRemoved(LinkPatientToFaxViewHolder item);
}
