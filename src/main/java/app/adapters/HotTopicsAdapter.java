/*
 * Shows topic strings as colored tiles and hands a tapped topic to the owning fragment. The
 * adapter keeps the caller's list by reference, colors each tile from a fixed palette by position,
 * and renders each string as HTML. A tap removes the topic from that shared list before passing it
 * to the fragment's TopicClickListener.
 */
package app.adapters;

import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;

import java.util.List;

public class HotTopicsAdapter extends RecyclerView.Adapter {
    private List topics;
    private Fragment fragment;
    private final int[] colors = new int[]{-35211, -9127425, -8008500, -144530, -2002859, -10040167, -12598400, -9994081, -11831362, -409797, -2734783, -6596170, -2888782, -6207};
    private HotTopicsAdapter.TopicClickListener callback;

    public interface TopicClickListener {
        void onTopicSelected(String topic);
    }

    public HotTopicsAdapter(List topics, Fragment fragment) {
        this.topics = topics;
        this.fragment = fragment;
        // Throws ClassCastException here if the fragment does not implement TopicClickListener; a
        // null fragment leaves callback null, so taps do nothing.
        this.callback = (HotTopicsAdapter.TopicClickListener) fragment;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is reused only for the same position.
        return position;
    }

    /**
     * mutate() gives each tile its own drawable, so recoloring one tile does not recolor others
     * that share it; position 15 picks colors[15 % 14], the second entry.
     */
    public void bindTopic(TopicViewHolder holder, int position) {
        ((GradientDrawable) holder.container.getBackground().mutate()).setColor(colors[position % 14]);
        String topic = (String) topics.get(position);
        holder.nameText.setText(Html.fromHtml(topic));
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_topics_list, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopic((TopicViewHolder) holder, position);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private LinearLayout container;

        public TopicViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_colllection_name);
            container = (LinearLayout) view.findViewById(R.id.layout_collections);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the holder is being removed or is not yet laid out, so
                        // no list index is valid.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Read before removeTopic, which shifts every later topic down one index.
                        String selectedTopic = (String) topics.get(position);
                        removeTopic(position);
                        callback.onTopicSelected(selectedTopic);
                    }
                }
            });
        }
    }

    public void removeTopic(int position) {
        // Also changes the caller's list, since the constructor stored it without copying.
        topics.remove(position);
        notifyItemRemoved(position);
    }
}
