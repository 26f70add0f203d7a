/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview),
 * which the package registry here does not serve. Told when a showcase appears and when it is
 * dismissed.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
