/*
 * Lists edition names from a list of OtherEditions items and reports the tapped edition's id to a
 * listener. bindEdition renders each name as HTML and attaches a click handler. That handler reads
 * the listener at click time, so setOnEditionClickListener works before or after binding, and with
 * no listener set, taps do nothing.
 */
package app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.OtherEditions;

import java.util.List;

public class EditionsAdapter extends RecyclerView.Adapter {
    private List editions;
    private OnEditionClickListener editionClickListener;

    public interface OnEditionClickListener{
        void onEditionClick(String editionId);
    }
    public class EditionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout layout;

        public EditionViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.txt_colllection_name);
            this.layout = (LinearLayout) view.findViewById(R.id.layout_collections);
        }
    }

    public EditionsAdapter(List editions, Context context) {
        this.editions = editions;
    }

    @Override
    public int getItemCount(){
        return editions.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position it was created for.
     */
    public int getItemViewType(int position) {
        return position;
    }

    public void bindEdition(EditionViewHolder holder, int position) {
        // The raw list is cast per item, so every element must be an OtherEditions.
        final OtherEditions edition = (OtherEditions) editions.get(position);
        holder.nameView.setText(Html.fromHtml(edition.getEdtName()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editionClickListener != null){
                    editionClickListener.onEditionClick(edition.getMid());
                }
            }
        });
    }

    public @NonNull EditionViewHolder onCreateViewHolder(ViewGroup viewGroup,int i){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.editions_list, viewGroup, false);
        return new EditionViewHolder(view);
    }

    public void setOnEditionClickListener(OnEditionClickListener editionClickListener) {
        this.editionClickListener = editionClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindEdition((EditionViewHolder)holder,position);
    }
}
