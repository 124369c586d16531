/*
 * Callback that hands over a list of ProviderNoteSection objects together with an import text
 * string.
 */
package fragments.encounter.listeners;

import fragments.encounter.providerNote.models.ProviderNoteSection;

import java.util.ArrayList;

public interface OnSectionImportListener {
     void setSection(ArrayList<ProviderNoteSection> sections, String importText);
}
