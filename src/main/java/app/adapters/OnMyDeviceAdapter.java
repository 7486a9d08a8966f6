/*
 * Lists issues stored on the device as cards, each with a cover, title, subtitle and download
 * progress, and lets the user open, download, select or archive them. The hosting screen passes a
 * SelectionListener that receives selection changes, archive requests, empty-state changes from
 * filtering and download errors. Cover size is computed once in the constructor from screen width
 * and the screen_type resource, and every holder reuses those layout params. Editions found in
 * downloadingIds are queued again as paused download tasks whenever such a card is opened,
 * selected or archived, so loadDownloadingIds must be called before any binding or click. The
 * context must be an Activity, since it is cast to one for display metrics and to start the reader
 * or login screen.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.login.LoginNewActivity;
import com.talvarex.evrorex.models.AnalyticsModel;
import com.talvarex.evrorex.models.OnMyDevice;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.pdf.PDFActivity;
import com.talvarex.evrorex.task.AccessResolver;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.UtilsKt;
import com.talvarex.evrorex.workmanager.DownloadScheduler;
import app.database.MagazineDatabase;
import download.DownloadManager;
import download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

 public class OnMyDeviceAdapter extends RecyclerView.Adapter implements DownloadManager.DownloadErrorListener, Filterable {
     /**
      * Gap between cards in dp for each screen_type value; computeItemSize counts one gap per
      * column plus one.
      */
     public static int spanPhone = 10;
     public static int spanTablet = 10;
     public static int spanLarge = 15;

     public interface SelectionListener {
         void onSelectionChanged(ArrayList selectedIds);

         void onEmptyStateChanged(boolean hasItems);

         void onArchiveRequested(ArrayList ids, String message);

         void onItemAction(String action);
     }

     private Context context;
     private LayoutInflater inflater;
     /**
      * The list currently shown; it starts as a copy of the constructor list and is replaced by
      * setDevices or by filter results.
      */
     private List devices;
     /**
      * The list passed to the constructor itself, kept as the source that the filter searches.
      */
     private List allDevices;
     private SelectionListener listener;
     private CdnUrls imageHelper;
     private DisplayMetrics metrics;
     private int itemWidth, itemHeight;
     private FrameLayout.LayoutParams itemLayoutParams;
     /**
      * Holds getEid() values rather than positions, so a selection still points at the same issues
      * after filtering changes positions.
      */
     private ArrayList selectedIds = new ArrayList();
     private boolean selectMode = false;
     private ImageLoader imageLoader;
     /**
      * Edition ids the database reports as downloading; null until loadDownloadingIds runs, and
      * binding and most click paths call contains on it.
      */
     private ArrayList downloadingIds;
     private MagazineDatabase database;
     private UserDetails userDetails;
     private String libraryId;

     private class DeviceViewHolder extends RecyclerView.ViewHolder {
         private LinearLayout rowLayout;
         private ImageView downloadIcon;
         private ImageView completeIcon;
         private ProgressBar progressBar;
         private ImageView cover;
         private TextView titleText;
         private TextView subtitleText;
         private Button removeButton;
         private ImageView removeTick;
         private TextView percentText;

         public DeviceViewHolder(View view) {
             super(view);
             rowLayout = (LinearLayout) view.findViewById(R.id.lay1);
             downloadIcon = (ImageView) view.findViewById(R.id.mDownloadImg);
             completeIcon = (ImageView) view.findViewById(R.id.mDownComplete);
             progressBar = (ProgressBar) view.findViewById(R.id.mDownloadProgress);
             cover = (ImageView) view.findViewById(R.id.mImg);
             titleText = (TextView) view.findViewById(R.id.mTxtMagName);
             subtitleText = (TextView) view.findViewById(R.id.mTxtIssueName);
             Button readButton = (Button) view.findViewById(R.id.mBtnRead);
             removeButton = (Button) view.findViewById(R.id.mBtnRemove);
             removeTick = (ImageView) view.findViewById(R.id.mRemoveTick);
             percentText = (TextView) view.findViewById(R.id.mPercentage);
             LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);

             // On phones the button row spans the full card width.
             if (isPhone()) {
                 buttonLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
             }

             // Every cover shares the one LayoutParams instance sized by computeItemSize.
             if (itemLayoutParams != null) {
                 cover.setLayoutParams(itemLayoutParams);
             }

             view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;
                     // Outside select mode a plain tap on the card does nothing; inside it, the
                     // tap toggles the card, and unselecting the last card ends select mode.
                     if (selectMode) {
                         toggleSelection(pos);
                         if (selectedIds.size() == 0) {
                             selectMode = false;
                         }
                     }
                 }
             });

             view.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return false;
                     // A long press only starts select mode; once select mode is active it returns
                     // false, so the event is not consumed.
                     if (!selectMode) {
                         selectMode = true;
                         selectedIds.clear();
                         toggleSelection(pos);
                         return true;
                     }
                     return false;
                 }
             });

             removeButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;
                     String editionId = ((OnMyDevice) devices.get(pos)).getEid();
                     ArrayList ids = new ArrayList();
                     // Before archiving an edition that is still downloading, its download is
                     // queued again as a paused task, but only when the database has a URL for it.
                     if (downloadingIds.contains(editionId)) {
                         String downloadUrl = database.getDownloadUrl(((OnMyDevice) devices.get(pos)).getMid(), "1", editionId);
                         if (!downloadUrl.equals(""))
                             queueDownload(downloadUrl, editionId, ((OnMyDevice) devices.get(pos)).getMid());
                     }
                     ids.add(editionId);
                     // The hosting screen confirms and performs the archive; this handler does not
                     // remove the card itself.
                     if (listener != null)
                         listener.onArchiveRequested(ids, context.getResources().getString(R.string.confirmarchive));
                 }
             });

             readButton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     HashMap<String, String> properties = new HashMap<>();
                     properties.put("OS", "Android");
                     properties.put("Landing Page", "Magazine Reader Page");
                     properties.put("Engagement", "MC - On My Device - Magazine Read Click");
                     properties.put("Page", "My Collections Page");
                     int pos = DeviceViewHolder.this.getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;
                         openMagazine(pos);
                 }
             });

             cover.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;
                         // In select mode a tap on the cover toggles selection like a tap on the
                         // card, instead of opening the issue.
                         if (!selectMode) {
                             HashMap<String, String> properties = new HashMap<>();
                             properties.put("OS", "Android");
                             properties.put("Landing Page", "Magazine Reader Page");
                             properties.put("Engagement", "MC - On My Device - Magazine Image Click");
                             properties.put("Page", "My Collections Page");
                             openMagazine(getAdapterPosition());
                         } else {
                             toggleSelection(pos);
                             if (selectedIds.size() == 0)
                                 selectMode = false;
                         }
                 }
             });

             cover.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return false;
                         if (!selectMode) {
                             selectMode = true;
                             selectedIds.clear();
                             toggleSelection(pos);
                             return true;
                         }
                     return false;
                 }
             });

             rowLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;
                     OnMyDevice device = (OnMyDevice) devices.get(pos);
                     // Only issues below 100 percent react to taps on the progress row.
                     if (!device.getDownloadPercentage().equals("100")) {
                         // An edition already listed as downloading gets a paused task queued
                         // again; any other edition starts a fresh DownloadManager download with
                         // this adapter as its error listener, whose onError passes the id on to
                         // the listener.
                         if (downloadingIds.contains(device.getEid())) {
                             String url = database.getDownloadUrl(device.getMid(), "1", device.getEid());
                             if (!url.equals(""))
                                 queueDownload(url, device.getEid(), device.getMid());
                         } else {
                             DownloadManager dm = new DownloadManager(context, device.getMid(), device.getMn());
                             dm.setListener(OnMyDeviceAdapter.this);
                             dm.setAutoDownload(false);
                             dm.downloadIssue(device.getEid());
                         }
                     }
                 }
             });
         }
     }

     public OnMyDeviceAdapter(Context context, Fragment fragment, ArrayList devices, SelectionListener listener) {
         this.context = context;
         this.listener = listener;
         this.inflater = LayoutInflater.from(context);
         this.imageHelper = new CdnUrls(context);
         this.imageLoader = new ImageLoader(fragment);
         this.devices = new ArrayList();
         this.devices.addAll(devices);
         // Not copied, so changes the caller later makes to this list also change what the filter
         // searches.
         allDevices = devices;
         libraryId = UserPrefs.getInstance(context).getStringWithDefault("evrivo_libId", "");
         database = new MagazineDatabase(this.context);
         // The database is opened here when needed, because getUserDetails below and the lookups
         // in binds and clicks depend on it.
         if (!database.getDatabase().isOpen()) {
             database.openDatabase();
         }
         userDetails = database.getUserDetails();
         // Must come after the context is set, since computeItemSize casts the context to
         // Activity.
         computeItemSize();
     }

     private boolean isPhone() {
         // screen_type "1" marks a phone; computeItemSize also branches on "2" and "3".
         if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
             return true;
         return false;
     }

     /**
      * Rebinds only the first card with this edition id and does nothing when none matches.
      */
     public void notifyItemById(String editionId) {
         for (int i = 0; i < devices.size(); i++) {
             if (editionId.equals(((OnMyDevice) devices.get(i)).getEid())) {
                 notifyItemChanged(i);
                 return;
             }
         }
     }

     /**
      * For example, 10 dp at density 3.0 gives 30.0 px.
      */
     public float dpToPx(int dp) {
         float density = context.getResources().getDisplayMetrics().density;
         return dp * density;
     }

     private void openMagazine(int pos) {
         // The analytics event for the card click is sent before the sign-in check, so it is
         // recorded even when the user is sent to login.
         UtilsKt.trackDataItemWithPage(context, UserPrefs.getInstance(context).getEventSection(), new AnalyticsModel(((OnMyDevice) devices.get(pos)).getMid(),((OnMyDevice) devices.get(pos)).getEn(),"","","issues",
                 "","0", String.valueOf(pos),"", UtilsKt.getCurrentSection(),null,null,null,null,null,null),userDetails,"card_click",true, "on_my_device");

         // Read again from the database instead of using the field, so a sign-in made after
         // construction is seen.
         UserDetails userDetails = database.getUserDetails();
         // A missing or empty user id, or a uuid that AppUtils flags as a guest purchase, sends
         // the user to login with request code 111 instead of opening the issue.
         if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || (userDetails.getUuID() != null && AppUtils.isGuestPurchaseUser(context, userDetails))) {
             UserPrefs.getInstance(context).setBoolean("collection_store_instance", false);
             Activity activity = (Activity) context;
             Intent intent = new Intent(context, LoginNewActivity.class);
             activity.startActivityForResult(intent, 111);
         } else {
             OnMyDevice device = (OnMyDevice) devices.get(pos);
             if (downloadingIds.contains(device.getEid())) {
                 String downloadingUrl = database.getDownloadUrl(device.getMid(), "1", device.getEid());
                 if (!downloadingUrl.equals(""))
                     queueDownload(downloadingUrl, device.getEid(), device.getMid());
             }
             UserPrefs.getInstance(context).setBoolean("collection_store_instance", false);
             Intent intent = new Intent(context, PDFActivity.class);
             intent.putExtra("magazineName", device.getMn());
             intent.putExtra("magazineId", device.getMid());
             intent.putExtra("editionId", "" + device.getEid());
             intent.setAction(Intent.ACTION_VIEW);
             // If the reader is already in the task, the activities above it are closed rather
             // than stacking another reader.
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             // readType "2" is added only for download type "2"; the reader's result comes back
             // under request code 107.
             if (device.getDownloadType().equals("2")) {
                 intent.putExtra("readType", "2");
             }
             Activity activity = (Activity) context;
             activity.startActivityForResult(intent, 107);
         }
     }

    public void setDevices(List devices){
         // Replaces the shown list by reference and rebinds everything; allDevices, which the
         // filter searches, is left unchanged.
         this.devices = devices;
         notifyDataSetChanged();
    }

     public void removeDevice(OnMyDevice device) {
         // Only the shown list changes, matched by equals; the caller must notify RecyclerView for
         // the card to disappear.
         devices.remove(device);
     }

     public void clearSelection() {
         selectMode = false;
         selectedIds.clear();
     }

     /**
      * Selects every card in the shown list, so issues hidden by the filter stay unselected;
      * neither this nor clearSelection rebinds or calls the listener.
      */
     public void selectAll() {
         selectMode = true;
         selectedIds.clear();
         for (OnMyDevice device : (List<OnMyDevice>) devices) {
             selectedIds.add(device.getEid());
         }
     }

     /**
      * Adds the card's edition id if it is absent and removes it otherwise, then rebinds all cards
      * so ticks and remove buttons update, and reports the whole selection to the listener.
      */
     private void toggleSelection(int pos) {
         String id = ((OnMyDevice) devices.get(pos)).getEid();
         if (!selectedIds.contains(id)) {
             // Selecting an edition that is still downloading queues its paused download task
             // again when the database has a URL.
             if (downloadingIds.contains(id)) {
                 String downloadingUrl = database.getDownloadUrl(((OnMyDevice) devices.get(pos)).getMid(), "1", id);
                 if (!downloadingUrl.equals(""))
                     queueDownload(downloadingUrl, id, ((OnMyDevice) devices.get(pos)).getMid());
             }
             selectedIds.add(id);
         } else {
             // id is a String, so remove(Object) drops it by equality rather than treating it as
             // an index.
             selectedIds.remove(id);
         }
         notifyDataSetChanged();
         if (listener != null)
             listener.onSelectionChanged(selectedIds);
     }

     /**
      * Stores the percentage on the first matching card and rebinds only that card; percent must
      * be an integer string, because binding parses it.
      */
     public void updateDownloadPercentage(String editionId, String percent) {
         for (int i = 0; i < devices.size(); i++) {
             if (editionId.equals(((OnMyDevice) devices.get(i)).getEid())) {
                 ((OnMyDevice) devices.get(i)).setDownloadPercentage(percent);
                 notifyItemChanged(i);
                 break;
             }
         }
     }

     public void loadDownloadingIds() {
         // Call again to refresh which cards show the pause icon; each call replaces the previous
         // list.
         downloadingIds = database.getDownloadingEditionIds("", "1");
     }

     private void computeItemSize() {
         metrics = new DisplayMetrics();
         ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

         float padding;
         int spacing;
         int columnCount;

         // On a phone 1080 px wide at density 3.0: padding = 30 × 3 = 90 px, width = (1080 − 90) /
         // 2 = 495 px, height = (int)(495 / 0.7692) = 643 px.
         if (isPhone()) {
             spacing = spanPhone;
             columnCount = 2;
         } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
             spacing = spanTablet;
             // Orientation 1 is portrait and gives three columns; any other orientation gives
             // five.
             columnCount = context.getResources().getConfiguration().orientation == 1 ? 3 : 5;
         } else if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
             spacing = spanLarge;
             columnCount = context.getResources().getConfiguration().orientation == 1 ? 4 : 6;
         } else {
             columnCount = 2;
             spacing = 0;
         }
         // A gap sits on each side of every column, hence columnCount + 1 gaps.
         padding = dpToPx(spacing) * (columnCount + 1);
         itemWidth = (int) ((metrics.widthPixels - padding) / columnCount);
         // cover height from its width/height ratio
         itemHeight = (int) (itemWidth / 0.7692);
         itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
     }

     private void queueDownload(String downloadUrl, String editionId, String magazineId) {
         if (!downloadUrl.equals("")) {
             // The tag joins the edition id and magazine id with two fixed fields; for example
             // edition "e1" and magazine "m2" give "e1,m2,1,1".
             DownloadTask task = new DownloadTask(downloadUrl, null, null, null, null,
                     editionId + "," + magazineId + ",1,1", editionId, true, false, null, null, null, 121, 4);
             // The task is handed to the scheduler in a paused state.
             task.setPaused(true);
             DownloadScheduler.INSTANCE.startDownload(context, task);
         }
     }

     @Override
     public int getItemCount() {
         return devices.size();
     }

     @Override
     public long getItemId(int position) {
         return position;
     }

     @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
         OnMyDevice device = (OnMyDevice) devices.get(position);

         viewHolder.titleText.setText(device.getMn());
         viewHolder.subtitleText.setText(device.getEn());

         // The tick shows only on selected edition ids; in select mode the remove button becomes
         // INVISIBLE, so it still takes up its space.
         viewHolder.removeTick.setVisibility(selectedIds.contains(device.getEid()) ? View.VISIBLE : View.GONE);
         viewHolder.removeButton.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);

         if (device.getIssueImage() != null && !device.getIssueImage().isEmpty()) {
             // Image strings starting with http are used directly as URLs, ones starting with
             // resize go through CdnUrls.thumbnailUrl, and anything else is appended to a fixed
             // CDN base.
             if (device.getIssueImage().startsWith("http") || device.getIssueImage().startsWith("https")) {
                 imageLoader.loadImageNoFade(device.getIssueImage(), viewHolder.cover);
             } else if (device.getIssueImage().startsWith("resize")) {
                 imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(device.getIssueImage()), viewHolder.cover);

             } else {
                 imageLoader.loadImageNoFade("https://cdn.reader.example/"+device.getIssueImage().replaceAll("\\/", "/"), viewHolder.cover);
             }
         }

         AccessResolver task = new AccessResolver();
         // Access is resolved again on every bind from the database, the card's getMid() and the
         // user's uuid.
         String accessCode = task.getAccessCode(context, database, device.getMid(),userDetails.getUuID());

         // Code "4" always hides the progress row; otherwise the row shows when there is no
         // library id longer than two characters or the code is "1" or "2", and is hidden for any
         // other code.
         if (accessCode.equalsIgnoreCase("4")) {
             viewHolder.rowLayout.setVisibility(View.GONE);
         } else if (libraryId == null || libraryId.length() <= 2 || accessCode.equalsIgnoreCase("1") || accessCode.equalsIgnoreCase("2")) {
             viewHolder.rowLayout.setVisibility(View.VISIBLE);
         } else {
             viewHolder.rowLayout.setVisibility(View.GONE);
         }

          // A finished issue shows the complete icon and a full bar instead of the percent text;
          // Integer.parseInt throws NumberFormatException for a non-numeric percentage in either
          // branch.
          if (device.getDownloadPercentage().equalsIgnoreCase("100")) {
              viewHolder.downloadIcon.setVisibility(View.GONE);
              viewHolder.progressBar.setVisibility(View.VISIBLE);
              viewHolder.percentText.setVisibility(View.GONE);
              viewHolder.completeIcon.setVisibility(View.VISIBLE);
              viewHolder.progressBar.setProgress(Integer.parseInt(device.getDownloadPercentage()));
         } else {
              viewHolder.completeIcon.setVisibility(View.GONE);
              viewHolder.progressBar.setVisibility(View.VISIBLE);
              viewHolder.downloadIcon.setVisibility(View.VISIBLE);
              viewHolder.percentText.setVisibility(View.VISIBLE);
              // Unfinished issues show the pause icon when their edition id is in downloadingIds
              // and the download icon otherwise.
              if (downloadingIds.contains(device.getEid())) {
                  viewHolder.downloadIcon.setImageResource(R.drawable.mag_pause);
              } else {
                  viewHolder.downloadIcon.setImageResource(R.drawable.mag_download);
              }
              viewHolder.progressBar.setProgress(Integer.parseInt(device.getDownloadPercentage()));
              viewHolder.percentText.setText(device.getDownloadPercentage() + "%");
          }
     }

     /**
      * Called by the DownloadManager instances started from the progress row; the id is passed to
      * the listener unchanged.
      */
     @Override
     public void onError(String id) {
         if(listener!=null)
             listener.onItemAction(id);

     }

     /**
      * Returns the live selection list, so later toggles also change what the caller holds.
      */
     public ArrayList getSelectedIds() {
         return selectedIds;
     }

     @Override
     public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = inflater.inflate(R.layout.home_onmydev_row_new, null);
         return new DeviceViewHolder(view);
     }

     @Override
     public Filter getFilter() {
         return new Filter() {
             // Filter runs this on a worker thread and publishResults on the main thread, so
             // devices is only swapped on the main thread.
             @Override
             protected FilterResults performFiltering(CharSequence constraint) {
                 List filtered = new ArrayList();
                 String query = constraint.toString();
                 if (query.isEmpty()) {
                     // An empty query shows the constructor list itself, not a copy.
                     filtered = allDevices;
                 } else {
                     for (Iterator iter = allDevices.iterator(); iter.hasNext(); ) {
                         OnMyDevice device = (OnMyDevice) iter.next();
                         // Case-insensitive substring match on either getMn() or getEn(); the
                         // query "tech" matches "TechLife".
                         if (device.getMn().toLowerCase().contains(query.toLowerCase()) || device.getEn().toLowerCase().contains(query.toLowerCase())) {
                             filtered.add(device);
                         }
                     }
                 }
                 FilterResults results = new FilterResults();
                 results.values = filtered;
                 return results;
             }

             @Override
             protected void publishResults(CharSequence constraint, FilterResults results) {
                 if (results.values != null) {
                     // Positions change but selectedIds holds edition ids, so the selection
                     // remains meaningful after filtering.
                     devices = (ArrayList) results.values;
                     notifyDataSetChanged();
                     // Reports true when at least one card remains after filtering.
                     if (listener != null)
                         listener.onEmptyStateChanged(devices.size() != 0);
                 }
             }
         };
     }

     /**
      * Returns the shown list, which after an empty-query filter is the constructor list itself.
      */
     public List getDevices() {
         return devices;
     }
 }
