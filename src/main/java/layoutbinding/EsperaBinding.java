/*
 * Holds references to eleven views of one screen in final fields, with two constructors that take
 * different sets of view classes. The fields use broad types such as View and TextView so that
 * both sets fit. For example, titleView is a MaterialButton in one set and an EditText in the
 * other, and both are TextView subclasses. Code reading a field must not assume a concrete class
 * without checking, because the constructor that built the instance decides it.
 */
package layoutbinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class EsperaBinding {
    public final View panelView;
    public final View logoView;
    public final MaterialButton primaryButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View cardView;
    public final TextView footerText;
    public final View overlayView;
    public final ProgressBar progressBar;
    public final TextView errorText;
    public final TextView statusText;

    /**
     * Button-and-card variant: logoView, titleView and subtitleView get MaterialButtons, cardView
     * gets a MaterialCardView, and panelView and overlayView get plain Views.
     */
    public EsperaBinding(CoordinatorLayout coordinatorLayout,
                         MaterialButton primaryButton,
                         MaterialButton logoView,
                         MaterialButton titleView,
                         MaterialButton subtitleView,
                         MaterialCardView cardView,
                         ProgressBar progressBar,
                         TextView errorText,
                         TextView statusText,
                         TextView footerText,
                         View panelView,
                         View overlayView) {
        this.primaryButton = primaryButton;
        this.logoView = logoView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.cardView = cardView;
        this.progressBar = progressBar;
        this.errorText = errorText;
        this.statusText = statusText;
        this.footerText = footerText;
        this.panelView = panelView;
        this.overlayView = overlayView;
    }

    /**
     * Form variant: six fields, including cardView and footerText, receive EditTexts and logoView
     * receives an ImageView. In this variant cardView holds a text field rather than a card.
     */
    public EsperaBinding(CoordinatorLayout coordinatorLayout,
                         ImageView logoView,
                         MaterialButton primaryButton,
                         EditText titleView,
                         EditText subtitleView,
                         EditText cardView,
                         EditText footerText,
                         EditText panelView,
                         EditText overlayView,
                         ProgressBar progressBar,
                         TextView errorText,
                         TextView statusText) {
        this.logoView = logoView;
        this.primaryButton = primaryButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.cardView = cardView;
        this.footerText = footerText;
        this.panelView = panelView;
        this.overlayView = overlayView;
        this.progressBar = progressBar;
        this.errorText = errorText;
        this.statusText = statusText;
    }
}
