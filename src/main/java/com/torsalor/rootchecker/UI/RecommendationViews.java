/*
 * Holds static references to the title, text, icon and card views of six cards, so one set is
 * shared by every caller. Each field stays null until some code assigns it.
 */
package com.torsalor.rootchecker.UI;

import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.TextView;

public final class RecommendationViews {

    // populate views for CardView
    public static TextView card1Title;
    /**
     * Card 1 keeps an icon where cards 2 through 6 keep a body text view.
     */
    public static ImageView card1Icon;
    public static CardView card1View;

    public static TextView card2Title;
    public static TextView card2Text;
    public static CardView card2View;

    public static TextView card3Title;
    public static TextView card3Text;
    public static CardView card3View;

    public static TextView card4Title;
    public static TextView card4Text;
    public static CardView card4View;

    public static TextView card5Title;
    public static TextView card5Text;
    public static CardView card5View;

    public static TextView card6Title;
    public static TextView card6Text;
    public static CardView card6View;
}
