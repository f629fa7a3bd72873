// Replacement of MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: only the members
// this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title that can tell where its content (the text) lies within its own bounds.
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
