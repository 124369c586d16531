// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Text layout helper of the free-text annotations (named only as a type).
package com.zaltero.uiextensions.annots.freetext;

public class FtTextUtil {
}
