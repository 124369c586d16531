/*
 * Pairs one patient with one provider in a single object.
 */
package evvoVan.models;

import models.Patient;
import models.Provider;

public class CustomPatientProviderModel
{
    public Patient patient;
    public Provider provider;
}
