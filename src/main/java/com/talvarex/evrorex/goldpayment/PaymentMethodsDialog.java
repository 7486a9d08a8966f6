/*
 * Shows a bottom sheet of four payment options and, on Continue, hands the chosen option and the
 * payment details string to the host activity. newInstance stores the details in a static field
 * and in the arguments, and onCreateView reads them back. setupViews wires each option row to move
 * the green radio mark and set selectedOption to a number from 1 to 4. The continue handler maps
 * that number to one listener callback, dismisses the dialog and sends a tracking event. onAttach
 * must run first, because it supplies both the listener and the context used for drawable lookups.
 */
package com.talvarex.evrorex.goldpayment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;

import java.util.HashMap;

public class PaymentMethodsDialog extends BottomSheetDialogFragment {
    private View rootView;
    private PaymentMethodListener listener;
    private RelativeLayout googlePayLayout,debitCardLayout,walletLayout,netBankingLayout;
    private ImageView creditRadio,debitRadio,netBankingRadio,walletRadio;
    private Button continueButton;
    private EvrorexTextViewHindBold titleText;
    private TextView creditText,netBankingText,debitText,walletText;
    private Context context;
    /**
     * Option number from 1 to 4, for the rows Google Pay, debit card, net banking and wallet in
     * that order. It starts at 1, so pressing Continue without a tap picks Google Pay, which
     * matches the mark set on the credit radio during setup.
     */
    private int selectedOption = 1;
    private static String paymentData;
    /**
     * The details go into a static field, so every instance shares them and the latest call wins.
     * They are also kept in the arguments, which a dialog the system recreates reads back in
     * onCreateView.
     */
    public static PaymentMethodsDialog newInstance(String details) {
        paymentData = details;
        PaymentMethodsDialog dialog = new PaymentMethodsDialog();
        Bundle args = new Bundle();
        args.putString("details", details);
        dialog.setArguments(args);
        return dialog;
    }
    public PaymentMethodsDialog() {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments take precedence over the static field, so a dialog rebuilt by the system still
        // gets the details it was created with rather than whatever the last newInstance call
        // left.
        if (getArguments() != null) {
            paymentData = getArguments().getString("details");
        }
        rootView = inflater.inflate(R.layout.payment_methods_dialog, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Runs from onCreateView after inflation, so rootView is set. It also reads context, which
     * onAttach assigns earlier in the fragment lifecycle.
     */
    public void setupViews(){
        googlePayLayout = (RelativeLayout)rootView.findViewById(R.id.google_pay);
        debitCardLayout = (RelativeLayout)rootView.findViewById(R.id.debitcard);
        walletLayout = (RelativeLayout)rootView.findViewById(R.id.wallet);
        netBankingLayout = (RelativeLayout)rootView.findViewById(R.id.netbanking);
        creditRadio = (ImageView)rootView.findViewById(R.id.creditradio);
        debitRadio = (ImageView)rootView.findViewById(R.id.debitradio);
        netBankingRadio = (ImageView)rootView.findViewById(R.id.netbankingradio);
        walletRadio = (ImageView)rootView.findViewById(R.id.walletradio);
        continueButton = (Button)rootView.findViewById(R.id.btn_login_continue);
        titleText = (EvrorexTextViewHindBold)rootView.findViewById(R.id.paymentmethod);
        creditText = (TextView)rootView.findViewById(R.id.credittext);
        debitText = (TextView)rootView.findViewById(R.id.debitttext);
        netBankingText = (TextView)rootView.findViewById(R.id.netbankingtext);
        walletText = (TextView)rootView.findViewById(R.id.walletttext);
        titleText.setTextColor(Color.BLACK);
        creditText.setTextColor(Color.BLACK);
        debitText.setTextColor(Color.BLACK);
        netBankingText.setTextColor(Color.BLACK);
        walletText.setTextColor(Color.BLACK);
        // The credit radio sits in the Google Pay row, so this marks the default selectedOption of
        // 1.
        creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));


        // Each row handler makes its own radio active and resets the other three, so only one mark
        // shows at a time. The number it stores decides which callback fires on Continue.
        googlePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedOption = 1;
            }
        });

        debitCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedOption = 2;
            }
        });

        netBankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedOption = 3;
            }
        });

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                selectedOption = 4;
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type is used only for tracking. It would stay empty only if selectedOption were
                // outside 1 to 4, and no handler here sets such a value.
                String type = "";
                if (selectedOption == 1){
                    type = "Google pay";
                    // Without a listener, for example after onDetach, nothing is reported and the
                    // dialog stays open.
                    if (listener != null){
                        listener.onGooglePaySelected(1,paymentData);
                        dismissDialog();
                    }

                }else if (selectedOption == 2){
                    type = "CCAvenue Debit card";
                    if (listener != null){
                        listener.onDebitCardSelected(2,paymentData);
                        dismissDialog();
                        }

                }else if (selectedOption == 3){
                    type = "CCAvenue Net banking";
                    if (listener != null){
                        listener.onNetBankingSelected(3,paymentData);
                        dismissDialog();
                    }

                }else if (selectedOption == 4){
                    type = "CCAvenue Wallet";
                    if (listener != null){
                        listener.onWalletSelected(4,paymentData);
                        dismissDialog();
                    }
                }
                // The tracking event goes out on every press, including when no listener was
                // notified and the dialog stayed open.
                HashMap<String,Object> hashMap = new HashMap<>();
                hashMap.put("Payment type ",type);
                hashMap.put("OS","Android");
                AppUtils.trackPayment(context,hashMap);

            }
        });


    }

    private void dismissDialog() {
        this.getDialog().dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context =  context;
        // The cast throws ClassCastException if the host does not implement PaymentMethodListener,
        // so any activity that shows this dialog must implement it.
        listener = (PaymentMethodListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the continue handler stops calling a detached host.
        listener = null;
    }

    /**
     * Each callback receives the option number (1 to 4, the same as selectedOption) and the
     * details string taken from newInstance or from the arguments.
     */
    public interface PaymentMethodListener {
        void onGooglePaySelected(int type,String doduserId);
        void onDebitCardSelected(int type,String doduserId);
        void onNetBankingSelected(int type,String doduserId);
        void onWalletSelected(int type,String doduserId);
    }
}
