/*
 * Sorts files by byte length, largest first, by comparing the right file's length against the
 * left's.
 */
package util.exfilepicker.utils.comparator;

import java.io.File;

class FilesListSizeDescComparator extends FilesListComparator {

    @Override
    int compareProperty(File lhs, File rhs) {
        return Long.valueOf(rhs.length()).compareTo(lhs.length());
    }

}
