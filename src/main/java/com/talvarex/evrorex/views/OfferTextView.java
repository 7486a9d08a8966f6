/*
 * Compound view that inflates offer_textview into itself to show an offer label, an old price and
 * a price. Only the attribute constructor exists, so it is built from layout XML. setOfferText
 * binds the three text views and fills them, and setHomeTextSize uses those bindings, so it must
 * run afterwards.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;

public class OfferTextView extends LinearLayout {
    private Context context;
    private View rootView;
    private TextView offerTextView;
    private TextView priceTextView;
    private TextView oldPriceTextView;

    public OfferTextView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With this as the root, the inflated views attach to this LinearLayout and inflate
        // returns this same view, so getView returns the OfferTextView itself.
        rootView = View.inflate(context, R.layout.offer_textview, this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * The text view fields are bound only in setOfferText, so call this after it. Values are in
     * sp, the unit setTextSize(float) uses.
     */
    public void setHomeTextSize() {
        offerTextView.setTextSize(10f);
        oldPriceTextView.setTextSize(10f);
        priceTextView.setTextSize(10f);
    }

    public void setOfferText(String text, String oldPrice, String price) {
        offerTextView = rootView.findViewById(R.id.offerText);
        oldPriceTextView = rootView.findViewById(R.id.oldPriceOffer);
        priceTextView = rootView.findViewById(R.id.price_textView_offer);

        offerTextView.setText(text);
        oldPriceTextView.setText(oldPrice);
        priceTextView.setText(price);
    }
}
