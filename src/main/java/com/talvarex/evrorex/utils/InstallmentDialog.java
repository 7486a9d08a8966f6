package com.talvarex.evrorex.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.talvarex.evrorex.R;

/**
 * Asks how a gold plan is paid, in the payment methods layout: Google Play (option 1), debit or
 * credit card (2), net banking (3) or wallet (4). Continue hands the option, the product and the
 * e-mail and magazine id to the host screen's PaymentCallbacks.onGoldPurchaseRequested; the host
 * must implement PaymentCallbacks.
 */
public class InstallmentDialog extends Dialog {

    private int selectedOption = 1;

    public InstallmentDialog(final Context context, final String email, final String magId, final String productType) {
        super(context);
        setContentView(R.layout.payment_methods_dialog);
        final ImageView[] radios = {findViewById(R.id.creditradio), findViewById(R.id.debitradio),
                findViewById(R.id.netbankingradio), findViewById(R.id.walletradio)};
        final int[] rows = {R.id.google_pay, R.id.debitcard, R.id.netbanking, R.id.wallet};
        for (int i = 0; i < rows.length; i++) {
            final int option = i + 1;
            findViewById(rows[i]).setOnClickListener(view -> {
                selectedOption = option;
                for (int j = 0; j < radios.length; j++) {
                    radios[j].setBackgroundResource(j == option - 1 ? R.drawable.radio_active_green : R.drawable.radio);
                }
            });
        }
        radios[0].setBackgroundResource(R.drawable.radio_active_green);
        findViewById(R.id.btn_login_continue).setOnClickListener(view -> {
            dismiss();
            ((PaymentCallbacks) context).onGoldPurchaseRequested(selectedOption, productType, email, magId);
        });
    }
}
