/*
 * Singleton list of fax recipients, each an AddressBook entry with a name and a fax number.
 * Numbers are added only when they pass the length check and are not already present. onClear
 * empties the list and drops the singleton.
 */
package fragments.Fax.models;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FaxToListModel {
    private static FaxToListModel instance;

    public ArrayList<AddressBook> toNumbersList = new ArrayList<>();

    public static FaxToListModel getInstance() {
        if (instance == null)
            instance = new FaxToListModel();
        return instance;
    }

    /**
     * Empties the list before dropping the reference, so any caller still holding the old list
     * sees it empty.
     */
    public void onClear() {
        if (instance != null) {
            instance.toNumbersList.clear();
            instance = null;
        }
    }

    /**
     * If numbers are valid
     * @return boolean
     */
    public boolean isValidToNumbersList() {
        return ListUtil.isValidArrayList(getInstance().toNumbersList);
    }

    /**
     * Name and fax are copied only when they pass isValidValues, so an entry may have only one of
     * them. The entry is added only if the fax passes isFaxNumberLimitValid and no existing entry
     * has exactly the same number, which keeps numbers unique.
     */
    public void addNumberToList(final String addressName, final String fax) {
        final AddressBook addressBook = new AddressBook();
        if (TextUtils.isValidValues(addressName)) {
            addressBook.name = addressName;
        }
        if (TextUtils.isValidValues(fax)) {
            addressBook.fax = fax;
        }
        if (TextUtils.isFaxNumberLimitValid(fax)
                && !getInstance().isAlreadyAdded(fax)) {
            getInstance().toNumbersList.add(addressBook);
        }
    }

    /**
     * Check number is already added in to
     *
     * @param number
     */
    public boolean isAlreadyAdded(final String number) {
        // An invalid number is treated as not added.
        if (TextUtils.isValidValues(number)) {
            for (final AddressBook addressBook : getInstance().toNumbersList) {
                if (TextUtils.areTwoStringEqual(addressBook.fax, number))
                    return true;
            }
        }
        return false;
    }

}
