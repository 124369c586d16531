package util.exfilepicker.utils.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts folders before files; within each, subclasses compare the property they sort by.
 */
abstract class FilesListComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        if (lhs.isDirectory() != rhs.isDirectory()) {
            return lhs.isDirectory() ? -1 : 1;
        }
        return compareProperty(lhs, rhs);
    }

    abstract int compareProperty(File lhs, File rhs);
}
