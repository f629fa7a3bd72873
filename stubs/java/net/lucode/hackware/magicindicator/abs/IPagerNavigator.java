// Replacement of MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: only the members
// this app calls.
package net.lucode.hackware.magicindicator.abs;

/**
 * A view that a MagicIndicator shows and feeds with the pager's page changes.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
