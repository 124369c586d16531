/*
 * Single callback passing a boolean loading flag to its implementer.
 */
package fragments.Calendar.oakmed.horizontalviewpagerwebview;

public interface ParentRequestInterface
{
    void setViewPagerStatus(Boolean isPanAppLoading);
}
