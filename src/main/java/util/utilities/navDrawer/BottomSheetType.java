/*
 * Five constants naming the bottom sheet menu variants.
 */
package util.utilities.navDrawer;

public enum BottomSheetType
{
    TYPE_CCM,
    TYPE_AWV,
    TYPE_NORMAL,
    TYPE_GLOBAL_MENU,
    TYPE_ENCOUNTER_PREVIEW
}
