/*
 * Shows push notifications as rows of a RecyclerView, each with a type icon, title, message,
 * optional image, relative time and an unread dot. The adapter keeps its own list, filled in the
 * constructor and replaced or trimmed through its public methods. A select mode, switched by
 * setSelectMode, swaps the unread dot for a delete button and changes what a row tap does. Taps go
 * back to the hosting context through NotificationClickListener: in select mode as a selection,
 * otherwise as a read.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.PushNotificationModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list, filled by copying the given items into it; getNotifications hands
     * out this same list object.
     */
    private ArrayList notifications = new ArrayList();
    private NotificationClickListener listener;
    private boolean selectMode = false;

    private RequestManager glide;
    private ImageLoader imageLoader;

    public NotificationAdapter(Context context, ArrayList items) {
        // The context must implement NotificationClickListener, or this cast throws
        // ClassCastException.
        listener = (NotificationClickListener) context;
        glide = Glide.with(context);
        notifications.addAll(items);
        imageLoader = new ImageLoader(context);
    }


    /**
     * Sets the read status to "1" and reports the row to the listener, but does not redraw the row
     * itself.
     */
    private void markRead(int index) {
        ((PushNotificationModel) notifications.get(index)).setReadStatus("1");
        if (listener != null) {
            listener.onNotificationRead(index, (PushNotificationModel) notifications.get(index));
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public ArrayList getNotifications() {
        return notifications;
    }

    /**
     * Later rows shift down by one, so positions held elsewhere for them become one too high.
     */
    public void removeNotification(int index) {
        notifications.remove(index);
        notifyItemRemoved(index);
    }

    public interface NotificationClickListener {
        void onNotificationSelected(PushNotificationModel notification, int index);

        void onNotificationRead(int index, PushNotificationModel m);
    }

    /**
     * Rebinds every row so the delete buttons and unread dots switch together.
     */
    public void setSelectMode(boolean selected) {
        selectMode = selected;
        notifyDataSetChanged();
    }

    public void replaceNotifications(ArrayList pushNotifications) {
        notifications.clear();
        notifications.addAll(pushNotifications);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotificationViewHolder pushHolder = (NotificationViewHolder) holder;

        PushNotificationModel item = (PushNotificationModel) notifications.get(position);

        // Picks the icon by exact type code; any code not listed, such as "1", falls through to
        // the generic notification icon.
        if (((PushNotificationModel) notifications.get(position)).getType().equals("9")) {
            glide.load(R.drawable.group_icon1).into(pushHolder.icon);
        } else if (item.getType().equals("2")) {
            glide.load(R.drawable.magazine_push).into(pushHolder.icon);
        } else if (item.getType().equals("6")) {
            glide.load(R.drawable.search_push).into(pushHolder.icon);
        } else if (item.getType().equals("7")) {
            glide.load(R.drawable.article_push).into(pushHolder.icon);
        } else if (item.getType().equals("3")) {
            glide.load(R.drawable.news_push).into(pushHolder.icon);
        } else {
            glide.load(R.drawable.notification_type1).into(pushHolder.icon);
        }

        pushHolder.titleView.setText(item.getTitle());
        pushHolder.messageView.setText(item.getMessage());

        // Outside select mode the delete button is hidden and the dot tracks read status; in
        // select mode the dot is always hidden.
        if (!selectMode) {
            pushHolder.deleteButton.setVisibility(View.GONE);

            // Only statuses "0" and "2" show the blue dot; "1", as set by markRead and
            // markItemRead, hides it.
            if (item.getReadStatus().equals("0") || item.getReadStatus().equals("2")) {
                pushHolder.readStatusView.setVisibility(View.VISIBLE);
                pushHolder.readStatusView.setBackgroundResource(R.drawable.rounded_blue);
            } else {
                pushHolder.readStatusView.setVisibility(View.GONE);
            }
        } else {
            pushHolder.deleteButton.setVisibility(View.VISIBLE);
            pushHolder.readStatusView.setVisibility(View.GONE);
        }

        // A null or empty media value hides the image, so a recycled row keeps no picture from an
        // earlier item.
        if (item.getMedia() != null && !item.getMedia().equals("")) {
            pushHolder.mediaView.setVisibility(View.VISIBLE);
            imageLoader.loadImageNoFade(item.getMedia(), pushHolder.mediaView);
        } else {
            pushHolder.mediaView.setVisibility(View.GONE);
        }

        pushHolder.timeView.setText(AppUtils.getTimeAgo(item.getPd()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gcmpush_adapter_new, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * Finds the row's views once and wires its two click handlers, which read selectMode and the
     * list at tap time.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView messageView;
        private AppCompatTextView timeView;
        private AppCompatTextView titleView;
        private ImageView icon;
        private ImageView mediaView;
        private ImageView deleteButton;
        private View readStatusView;

        public NotificationViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.notification_msg_icon);
            messageView = view.findViewById(R.id.notification_push_msg);
            timeView = view.findViewById(R.id.notification_push_time);
            titleView = view.findViewById(R.id.notification_push_title);
            readStatusView = view.findViewById(R.id.notification_read_status);
            deleteButton = view.findViewById(R.id.delete_image);
            mediaView = view.findViewById(R.id.notification_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // A position of -1 means the row has no adapter position, for example
                        // while it is being removed, so the tap is dropped rather than indexing
                        // the list.
                        if (getAdapterPosition() == -1) return;

                        listener.onNotificationSelected((PushNotificationModel) notifications.get(getAdapterPosition()), getAdapterPosition());
                        return;
                    }
                    int pos = getAdapterPosition();
                    if (pos == -1) return;
                    markRead(pos);
                }
            });
            // The delete button reports a selection whatever the mode, though onBindViewHolder
            // shows it only in select mode.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == -1) return;

                    listener.onNotificationSelected((PushNotificationModel) notifications.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Unlike markRead, this redraws the row so the dot goes away, and tells no listener.
     */
    public void markItemRead(int position) {
        ((PushNotificationModel) notifications.get(position)).setReadStatus("1");
        notifyItemChanged(position);
    }
}
