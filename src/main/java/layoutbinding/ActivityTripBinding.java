/*
 * Builds a typed holder of views from one inflated layout. inflate creates the view tree without a
 * parent and looks up thirty-eight child views by resource ID in a fixed order, checking each
 * against null before moving on. Thirty-five of these views, plus the root, go to the constructor
 * and are kept in final fields; the other three are only checked for presence. If any lookup
 * yields null, inflate throws a NullPointerException naming the first missing ID. A caller of
 * inflate therefore gets either a binding with every field non-null or no binding at all.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityTripBinding {
    /**
     * There are ten card fields in all. firstCard to sixthCard come from the earlier lookups, and
     * cardSeven to cardTen are each looked up right after one of the four dividers.
     */
    public final MaterialCardView cardEight;
    public final MaterialCardView cardNine;
    public final MaterialCardView cardSeven;
    public final MaterialCardView cardTen;
    /**
     * This is a distinct view from the FrameLayout that inflate checks for but does not keep.
     */
    public final FrameLayout contentFrame;
    public final MaterialCardView fifthCard;
    public final MaterialCardView firstCard;
    public final ImageView firstImage;
    public final MaterialCardView fourthCard;
    /**
     * The four dividers are typed as plain View, so inflate accepts any view class at their IDs
     * without a cast.
     */
    public final View dividerFour;
    public final View dividerOne;
    public final View dividerThree;
    public final View dividerTwo;
    public final TextView headerText;
    /**
     * Looked up after the three images and before the labels; a null here stops inflate before any
     * label is searched.
     */
    public final LinearProgressIndicator progressIndicator;
    /**
     * Fourteen TextViews whose lookup IDs rise in the same order as their letters, so labelA is
     * checked first and labelN last.
     */
    public final TextView labelA;
    public final TextView labelB;
    public final TextView labelC;
    public final TextView labelD;
    public final TextView labelE;
    public final TextView labelF;
    public final TextView labelG;
    public final TextView labelH;
    public final TextView labelI;
    public final TextView labelJ;
    public final TextView labelK;
    public final TextView labelL;
    public final TextView labelM;
    public final TextView labelN;
    /**
     * The three images are looked up one after another, in first, second, third order, right after
     * the unstored FrameLayout.
     */
    public final ImageView secondImage;
    public final MaterialCardView secondCard;
    public final MaterialCardView sixthCard;
    /**
     * Looked up third, after the header and the unstored LinearLayout; if it is missing, no card
     * is ever searched.
     */
    public final MaterialButton actionButton;
    public final MaterialCardView thirdCard;
    public final ImageView thirdImage;
    /**
     * Root of the inflated tree. inflate gets it by casting the inflated view, so the layout's
     * root element must be a CoordinatorLayout, or inflate throws ClassCastException after every
     * lookup has already succeeded.
     */
    public final CoordinatorLayout rootLayout;

    /**
     * Stores each argument as given, with no null or type checks; only inflate guarantees that
     * every field is non-null. The parameter order differs from the field order, and many
     * parameters share a type, so swapping two labels or two cards at a call site still compiles.
     */
    public ActivityTripBinding(
            CoordinatorLayout rootLayout,
            TextView headerText,
            MaterialButton actionButton,
            FrameLayout contentFrame,
            MaterialCardView firstCard,
            MaterialCardView secondCard, MaterialCardView thirdCard,
            MaterialCardView fourthCard, MaterialCardView fifthCard, MaterialCardView sixthCard,
            ImageView firstImage, ImageView secondImage, ImageView thirdImage,
            LinearProgressIndicator progressIndicator, TextView labelA, TextView labelB,
            TextView labelC, TextView labelD, TextView labelE, TextView labelF, TextView labelG,
            TextView labelH, TextView labelI, TextView labelJ, TextView labelK, TextView labelL,
            TextView labelM, TextView labelN, View dividerOne, MaterialCardView cardSeven,
            View dividerTwo, MaterialCardView cardEight, View dividerThree,
            MaterialCardView cardNine, View dividerFour, MaterialCardView cardTen) {
        // Kept so the caller has the top of the tree to attach or hand to a window; no other field
        // gives access to it.
        this.rootLayout = rootLayout;
        this.headerText = headerText;
        this.actionButton = actionButton;
        this.contentFrame = contentFrame;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.thirdCard = thirdCard;
        this.fourthCard = fourthCard;
        this.fifthCard = fifthCard;
        this.sixthCard = sixthCard;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        // The argument list runs in lookup order from here: images, progress, then the fourteen
        // labels.
        this.progressIndicator = progressIndicator;
        this.labelA = labelA;
        this.labelB = labelB;
        this.labelC = labelC;
        this.labelD = labelD;
        this.labelE = labelE;
        this.labelF = labelF;
        this.labelG = labelG;
        this.labelH = labelH;
        this.labelI = labelI;
        this.labelJ = labelJ;
        this.labelK = labelK;
        this.labelL = labelL;
        this.labelM = labelM;
        this.labelN = labelN;
        // From here the arguments alternate divider then card, matching the lookup order in
        // inflate rather than the field order.
        this.dividerOne = dividerOne;
        this.cardSeven = cardSeven;
        this.dividerTwo = dividerTwo;
        this.cardEight = cardEight;
        this.dividerThree = dividerThree;
        this.cardNine = cardNine;
        this.dividerFour = dividerFour;
        this.cardTen = cardTen;
    }

    /**
     * Inflates the layout and resolves its views one at a time, with each lookup nested inside the
     * previous null check. The first missing view in this order is the one reported, and views
     * later in the chain are never searched. The method returns only when all thirty-eight lookups
     * succeed.
     */
    public static ActivityTripBinding inflate(LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the root comes back unattached, so the caller
        // must place rootLayout into a window or a parent itself.
        View rootView = layoutInflater.inflate(2131558438, null, false);
        // i holds the ID named in the final exception. The first five lookups set it before
        // searching and the rest set it in their else branches; both ways leave i at the ID whose
        // check failed.
        int i = 2131361886;
        // Each lookup searches below rootView by ID. A view of the wrong class at an ID makes the
        // cast throw ClassCastException instead of the missing-view NullPointerException.
        TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, 2131361886);
        if (headerText != null) {
            i = 2131361887;
            // This LinearLayout must exist but is not kept in the binding; its null check only
            // gates the remaining lookups. It has no else branch, so on failure i still holds this
            // ID from the line above.
            if (((LinearLayout) ViewBindings.findChildViewById(rootView, 2131361887)) != null) {
                i = 2131361940;
                MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, 2131361940);
                if (actionButton != null) {
                    i = 2131361945;
                    // A null here leaves i at the value set just above and skips every card lookup
                    // that follows.
                    FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131361945);
                    if (contentFrame != null) {
                        i = 2131362010;
                        MaterialCardView firstCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362010);
                        // If firstCard is null there is no else branch, and i keeps the value set
                        // just before the lookup.
                        if (firstCard != null) {
                            // From here on, i is not set before a lookup; each failing check sets
                            // it in the matching else branch further down.
                            MaterialCardView secondCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362016);
                            if (secondCard != null) {
                                MaterialCardView thirdCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362025);
                                if (thirdCard != null) {
                                    // This card must be present but is not stored. Its failure
                                    // case sets i in its own else branch, so it is reported like
                                    // any stored view.
                                    if (((MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362048)) != null) {
                                        MaterialCardView fourthCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362055);
                                        if (fourthCard != null) {
                                            MaterialCardView fifthCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362056);
                                            if (fifthCard != null) {
                                                MaterialCardView sixthCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362057);
                                                if (sixthCard != null) {
                                                    // Another required view that is not stored, this one
                                                    // a FrameLayout. A null here is reported through its
                                                    // own else branch, and no image is searched.
                                                    if (((FrameLayout) ViewBindings.findChildViewById(rootView, 2131362250)) != null) {
                                                        ImageView firstImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131362285);
                                                        if (firstImage != null) {
                                                            ImageView secondImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131362286);
                                                            if (secondImage != null) {
                                                                ImageView thirdImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131362301);
                                                                if (thirdImage != null) {
                                                                    // Passed to the constructor unchanged; the binding
                                                                    // never configures it.
                                                                    LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, 2131362538);
                                                                    if (progressIndicator != null) {
                                                                        // Example: if labelC's lookup returns null, control
                                                                        // reaches the else branch that sets i to labelC's ID
                                                                        // and skips every later lookup. The thrown message
                                                                        // then names labelC's resource.
                                                                        TextView labelA = (TextView) ViewBindings.findChildViewById(rootView, 2131362678);
                                                                        if (labelA != null) {
                                                                            TextView labelB = (TextView) ViewBindings.findChildViewById(rootView, 2131362680);
                                                                            if (labelB != null) {
                                                                                TextView labelC = (TextView) ViewBindings.findChildViewById(rootView, 2131362681);
                                                                                if (labelC != null) {
                                                                                    TextView labelD = (TextView) ViewBindings.findChildViewById(rootView, 2131362682);
                                                                                    if (labelD != null) {
                                                                                        TextView labelE = (TextView) ViewBindings.findChildViewById(rootView, 2131362683);
                                                                                        if (labelE != null) {
                                                                                            TextView labelF = (TextView) ViewBindings.findChildViewById(rootView, 2131362685);
                                                                                            if (labelF != null) {
                                                                                                TextView labelG = (TextView) ViewBindings.findChildViewById(rootView, 2131362686);
                                                                                                if (labelG != null) {
                                                                                                    TextView labelH = (TextView) ViewBindings.findChildViewById(rootView, 2131362687);
                                                                                                    if (labelH != null) {
                                                                                                        TextView labelI = (TextView) ViewBindings.findChildViewById(rootView, 2131362688);
                                                                                                        if (labelI != null) {
                                                                                                            TextView labelJ = (TextView) ViewBindings.findChildViewById(rootView, 2131362690);
                                                                                                            if (labelJ != null) {
                                                                                                                TextView labelK = (TextView) ViewBindings.findChildViewById(rootView, 2131362691);
                                                                                                                if (labelK != null) {
                                                                                                                    TextView labelL = (TextView) ViewBindings.findChildViewById(rootView, 2131362693);
                                                                                                                    if (labelL != null) {
                                                                                                                        TextView labelM = (TextView) ViewBindings.findChildViewById(rootView, 2131362737);
                                                                                                                        if (labelM != null) {
                                                                                                                            // Last of the labels; after it the chain switches to
                                                                                                                            // alternating dividers and cards.
                                                                                                                            TextView labelN = (TextView) ViewBindings.findChildViewById(rootView, 2131362842);
                                                                                                                            if (labelN != null) {
                                                                                                                                // The dividers are fetched without a cast, so only
                                                                                                                                // absence, never class, can fail these four checks.
                                                                                                                                View dividerOne = ViewBindings.findChildViewById(rootView, 2131362951);
                                                                                                                                if (dividerOne != null) {
                                                                                                                                    MaterialCardView cardSeven = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362953);
                                                                                                                                    if (cardSeven != null) {
                                                                                                                                        View dividerTwo = ViewBindings.findChildViewById(rootView, 2131362954);
                                                                                                                                        if (dividerTwo != null) {
                                                                                                                                            MaterialCardView cardEight = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362955);
                                                                                                                                            if (cardEight != null) {
                                                                                                                                                View dividerThree = ViewBindings.findChildViewById(rootView, 2131362956);
                                                                                                                                                if (dividerThree != null) {
                                                                                                                                                    MaterialCardView cardNine = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362957);
                                                                                                                                                    if (cardNine != null) {
                                                                                                                                                        View dividerFour = ViewBindings.findChildViewById(rootView, 2131362958);
                                                                                                                                                        if (dividerFour != null) {
                                                                                                                                                            // This is the last lookup; reaching the return below
                                                                                                                                                            // means every check passed.
                                                                                                                                                            MaterialCardView cardTen = (MaterialCardView) ViewBindings.findChildViewById(rootView, 2131362959);
                                                                                                                                                            if (cardTen != null) {
                                                                                                                                                                // The root cast happens only here, after every child
                                                                                                                                                                // lookup has succeeded. The arguments follow the
                                                                                                                                                                // constructor's parameter order, not the lookup
                                                                                                                                                                // order.
                                                                                                                                                                return new ActivityTripBinding((CoordinatorLayout) rootView, headerText, actionButton, contentFrame, firstCard, secondCard, thirdCard, fourthCard, fifthCard, sixthCard, firstImage, secondImage, thirdImage, progressIndicator, labelA, labelB, labelC, labelD, labelE, labelF, labelG, labelH, labelI, labelJ, labelK, labelL, labelM, labelN, dividerOne, cardSeven, dividerTwo, cardEight, dividerThree, cardNine, dividerFour, cardTen);
                                                                                                                                                            }
                                                                                                                                                            // The else branches unwind in reverse lookup order.
                                                                                                                                                            // Each one records the ID whose check just failed
                                                                                                                                                            // and falls through to the throw at the end.
                                                                                                                                                            i = 2131362959;
                                                                                                                                                        } else {
                                                                                                                                                            i = 2131362958;
                                                                                                                                                        }
                                                                                                                                                    } else {
                                                                                                                                                        // Reached when cardNine is missing; all fourteen
                                                                                                                                                        // labels and the first three divider-card pairs'
                                                                                                                                                        // earlier members were found.
                                                                                                                                                        i = 2131362957;
                                                                                                                                                    }
                                                                                                                                                } else {
                                                                                                                                                    i = 2131362956;
                                                                                                                                                }
                                                                                                                                            } else {
                                                                                                                                                i = 2131362955;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            // Reached when dividerTwo is missing, which means
                                                                                                                                            // dividerOne and cardSeven were already found.
                                                                                                                                            i = 2131362954;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        i = 2131362953;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    // Reached when dividerOne is missing; the labels and
                                                                                                                                    // every view before them were already found.
                                                                                                                                    i = 2131362951;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                i = 2131362842;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            // Reached when labelM is missing, after labelA
                                                                                                                            // through labelL were all found.
                                                                                                                            i = 2131362737;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        i = 2131362693;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    i = 2131362691;
                                                                                                                }
                                                                                                            } else {
                                                                                                                i = 2131362690;
                                                                                                            }
                                                                                                        } else {
                                                                                                            i = 2131362688;
                                                                                                        }
                                                                                                    } else {
                                                                                                        i = 2131362687;
                                                                                                    }
                                                                                                } else {
                                                                                                    // Reached when labelG is missing; labels A to F were
                                                                                                    // already found.
                                                                                                    i = 2131362686;
                                                                                                }
                                                                                            } else {
                                                                                                i = 2131362685;
                                                                                            }
                                                                                        } else {
                                                                                            i = 2131362683;
                                                                                        }
                                                                                    } else {
                                                                                        i = 2131362682;
                                                                                    }
                                                                                } else {
                                                                                    i = 2131362681;
                                                                                }
                                                                            } else {
                                                                                i = 2131362680;
                                                                            }
                                                                        } else {
                                                                            // Reached when labelA is missing, so no other label
                                                                            // was searched.
                                                                            i = 2131362678;
                                                                        }
                                                                    } else {
                                                                        // Reached when the progress indicator is missing,
                                                                        // after all three images were found.
                                                                        i = 2131362538;
                                                                    }
                                                                } else {
                                                                    i = 2131362301;
                                                                }
                                                            } else {
                                                                // Reached when secondImage is missing; firstImage
                                                                // and every card before it were found.
                                                                i = 2131362286;
                                                            }
                                                        } else {
                                                            i = 2131362285;
                                                        }
                                                    } else {
                                                        // Sets i for the unstored FrameLayout; its failure
                                                        // is reported exactly like a stored view's.
                                                        i = 2131362250;
                                                    }
                                                } else {
                                                    i = 2131362057;
                                                }
                                            } else {
                                                // Reached when fifthCard is missing; fourthCard and
                                                // the unstored card before it were found.
                                                i = 2131362056;
                                            }
                                        } else {
                                            i = 2131362055;
                                        }
                                    } else {
                                        // Sets i for the unstored card that is checked between
                                        // thirdCard and fourthCard.
                                        i = 2131362048;
                                    }
                                } else {
                                    i = 2131362025;
                                }
                            } else {
                                // Reached when secondCard is missing; firstCard and the four
                                // lookups before it were already found.
                                i = 2131362016;
                            }
                        }
                    }
                }
            }
        } else {
            // Restates the value i already had, so a missing header is reported by its own ID.
            i = 2131361886;
        }
        // Every failing path ends here, since each successful path returns at the innermost level.
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
