/*
 * Binds one bookmark to a row that shows a two-page spread. It works out the pair of page numbers
 * from the bookmark's page field, loads each page's stored image, formats the bookmark date, and
 * passes delete and open taps to the listener given by the adapter. The constructor finds the
 * row's views and sizes both images once, and bind then runs for each position the adapter shows.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Bookmarks;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;

import java.text.SimpleDateFormat;

public class BookmarkViewHolder extends RecyclerView.ViewHolder {
    private TextView pageNumberView;

    private TextView magazineNameView;
    private TextView issueNameView;
    private ImageView coverImage;
    private BookmarksAdapter.BookmarkActionListener listener;
    private TextView deleteView;

    private ImageLoader fileHelper;
    private ImageView coverImage1;
    private Context context;
    /**
     * Zero-based indices of the left and right page of the spread. They are recomputed on every
     * bind and used for the file names and, plus one, for the label.
     */
    private int pageStart,pageEnd;

    public BookmarkViewHolder(View itemView,
                              BookmarksAdapter.BookmarkActionListener listener,
                              ImageLoader fileHelper, Context context) {
        super(itemView);
        this.listener = listener;
        this.fileHelper = fileHelper;
        this.context = context;

        this.issueNameView = itemView.findViewById(R.id.bookmark_issuename);
        this.magazineNameView = itemView.findViewById(R.id.bookmark_magazinename);
        this.coverImage = itemView.findViewById(R.id.bookmark_image);
        this.coverImage1 = itemView.findViewById(R.id.bookmark_image1);
        this.pageNumberView = itemView.findViewById(R.id.pageno);
        this.deleteView = itemView.findViewById(R.id.bookmark_delete);

        LinearLayout.LayoutParams mLayoutParam;

        // Screen type "1" gets 80x120 covers and any other value gets 100x140, each passed through
        // AppUtils.scaleToDensity. Both images share one LayoutParams instance.
        if(context.getResources().getString(R.string.screen_type).equals("1")){

            mLayoutParam = new LinearLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(80, context),
                    (int) AppUtils.scaleToDensity(120, context));

        }else {

            mLayoutParam = new LinearLayout.LayoutParams(
                    (int) AppUtils.scaleToDensity(100, context),
                    (int) AppUtils.scaleToDensity(140, context));
        }
        coverImage.setLayoutParams(mLayoutParam);
        coverImage1.setLayoutParams(mLayoutParam);
    }

    public void bind(final Bookmarks bookmark){
        // Only the part before the first hyphen is used. An even page p gives indices p-1 and p,
        // and an odd page gives p-2 and p-1. For "6-7", 6 is even, so the indices are 5 and 6 and
        // the label reads "6-7"; "7" yields the same indices.
        String pider[]=bookmark.getPi().split("-");
        try{
            pider[0]=pider[0].trim();
            if(Integer.parseInt(pider[0]) % 2 == 0){

                pageStart=Integer.parseInt(pider[0])-1;
                pageEnd=Integer.parseInt(pider[0]);


            }else {

                pageStart=Integer.parseInt(pider[0])-2;
                pageEnd=Integer.parseInt(pider[0])-1;

            }
            String coverFileName = "file://"+EvrorexApp.storagePath+"/"+bookmark.getMid()+"/"+bookmark.getMid()+"/"+bookmark.getIss_id()+"/"+Integer.toString(pageStart)+"_1";
            String coverFileName1 = "file://"+EvrorexApp.storagePath+"/"+bookmark.getMid()+"/"+bookmark.getMid()+"/"+bookmark.getIss_id()+"/"+Integer.toString(pageEnd)+"_1";

            fileHelper.loadImageNoFade(coverFileName, coverImage);
            fileHelper.loadImageNoFade(coverFileName1, coverImage1);

            pageNumberView.setText((pageStart+1)+"-"+(pageEnd+1));
        }catch(Exception e){
            e.printStackTrace();
        }
        // The tag holds the adapter position at bind time and is not refreshed if items move
        // without a rebind.
        deleteView.setTag(getAdapterPosition());
        magazineNameView.setText(bookmark.getTit());
        try {
            String[] tempBd = null;
            // A null date skips formatting and leaves the issue text as it was.
            if (bookmark.getBd() != null) {
                tempBd = bookmark.getBd().split("\\.");
            }

            if (tempBd != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                String fd;
                // Only the part before the first dot is parsed. More than ten digits is read as
                // milliseconds; otherwise the value is taken as seconds and scaled by 1000, so
                // "1234567890.0" becomes 1234567890000 ms.
                if (tempBd[0].length() > 10)
                    fd = formatter.format(Long.valueOf(tempBd[0]));
                else
                    fd = formatter.format(1000 * Long.valueOf(tempBd[0]));

                issueNameView.setText(fd);
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
            ErrorReporter.logException(e);
            issueNameView.setText(bookmark.getBd());
        }
        // Each bind installs new listeners that capture this bookmark, so a recycled row reports
        // the item it now shows.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Propagate a remove click action
                listener.onBookmarkDeleted(bookmark);
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookmarkOpened(bookmark);
            }
        });
        // Either page image opens the same bookmark.
        coverImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookmarkOpened(bookmark);
            }
        });
    }
}
