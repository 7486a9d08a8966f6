/*
 * Renders payment types as rows of an inflated layout, each with a name, an icon, a radio button
 * and a bordered container. A tap on the container reports the row's adapter position to the
 * PaymentTypeListener. The rows only mirror each item's checked flag. Choosing a type is left to
 * the listener, which must change the items and notify the adapter so the radio buttons and
 * borders redraw. Items are held as a raw List and cast to PaymentType each time one is read.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.PaymentType;

import java.util.List;

/**
 * List of payment types. Each row's radio button and border follow the item's isChecked flag.
 */
public class PaymentTypeAdapter extends RecyclerView.Adapter {
    /**
     * A raw list: each element is cast to PaymentType when bound, so an element of any other type
     * throws ClassCastException at bind time.
     */
    private List items;
    private PaymentTypeListener listener;

    public interface PaymentTypeListener {
        void onPaymentTypeClicked(int pos);
    }

    /**
     * The list is kept by reference. The adapter never changes checked state, so the listener must
     * update the items and notify.
     */
    public PaymentTypeAdapter(List items, PaymentTypeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return items.size();
    }

    public void bindPaymentType(PaymentViewHolder holder, int position) {
        holder.nameText.setText(((PaymentType) items.get(position)).getTypeName());
        holder.iconView.setImageResource(((PaymentType) items.get(position)).getIconId());

        // Both branches set the radio button, because a recycled holder would otherwise keep the
        // checked state of the row it showed before.
        if (((PaymentType) items.get(position)).isChecked()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        // Green border for the checked type, white for the rest.
        holder.container.setBackgroundResource(((PaymentType) items.get(position)).isChecked() ? R.drawable.green_border : R.drawable.white_border);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_type, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PaymentViewHolder instances.
        bindPaymentType((PaymentViewHolder) holder, position);
    }

    /**
     * A non-static inner class, so its click handler reaches the adapter's listener field
     * directly.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private ImageView iconView;
        private RadioButton radioButton;
        private ConstraintLayout container;

        public PaymentViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.cc_radioButton);
            container = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            nameText = (TextView) view.findViewById(R.id.cc_textView);
            iconView = (ImageView) view.findViewById(R.id.cc_icon);
            // The handler is attached once per holder, not once per bind, so it must read the
            // row's position at tap time instead of capturing it.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects moves and removals made since the
            // row was bound.
            int pos = getAdapterPosition();
            // A negative position covers NO_POSITION while the row is being removed.
            if (pos >= 0 && listener != null) {
                listener.onPaymentTypeClicked(pos);
            }
        }
    }
}
