/*
 * Shows shop products in a RecyclerView, each row with a thumbnail, a title and the model's
 * getMagz text. A tap on the thumbnail logs an engagement event and opens the product link. Row
 * size is computed once from the screen in initLayoutParams, which the constructor calls, and the
 * resulting LayoutParams object is applied to every holder as it is created. The constructor must
 * therefore finish before any holder exists. bindItem fills a holder from the model at its
 * position and loads the image through the adapter's ImageLoader.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.SharingActivity;
import com.talvarex.evrorex.models.ShopEvrorexModel;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList models;
    private Context context;
    /**
     * One shared instance is assigned to every row's shopLayout, so all rows get the same size.
     */
    private FrameLayout.LayoutParams itemParams;
    private ImageLoader imageLoader;

    public class ShopArticleViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private TextView titleView;
        private TextView contentView;
        private RelativeLayout shopLayout;
        public ShopArticleViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.article_image);
            titleView = (TextView) view.findViewById(R.id.article_title);
            contentView = (TextView) view.findViewById(R.id.article_content);
            shopLayout = (RelativeLayout) view.findViewById(R.id.shop_layout);
            // Reads the outer adapter's itemParams, which initLayoutParams set in the constructor.
            shopLayout.setLayoutParams(itemParams);
        }
    }

    public ShopArticlesAdapter(ArrayList models, Context _context) {
        this.models = models;
        this.context = _context;
        imageLoader = new ImageLoader(context);

        initLayoutParams(context);
    }

    @Override
    public ShopArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_articles_list, parent, false);
        return new ShopArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShopArticleViewHolder shopArticleViewHolder = (ShopArticleViewHolder) viewHolder;
        bindItem(shopArticleViewHolder, position);
    }







    @Override
    public int getItemCount() {
        return models.size();
    }


    public void bindItem(final ShopArticleViewHolder holder, int position) {

        // The list is raw, so each element must be a ShopEvrorexModel or this cast throws
        // ClassCastException.
        ShopEvrorexModel evrorexModel = (ShopEvrorexModel) models.get(position);
        holder.titleView.setText(evrorexModel.getTitle());
        holder.contentView.setText(evrorexModel.getMagz());

        // The image URL is the model's getImg value with "/3x.jpg" appended.
        imageLoader.loadImageNoFade(evrorexModel.getImg() + "/3x.jpg",
				holder.thumbnailView);
		final String link = evrorexModel.getLink();
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The engagement event is recorded on every thumbnail tap, even with no network or
                // no link.
                HashMap<String, String> properties = new HashMap<String, String>();
                properties.put("OS", "Android");
                properties.put("Landing Page", "Stories Reader Page");
                properties.put("Engagement", "Shop On Evrorex Listing - Product Click");
                properties.put("Page", "Shop On Evrorex Listing");
                AppUtils.trackEngagement(context, properties);

				// The link opens in SharingActivity only with an active network and a non-empty
				// link. A missing link does nothing, and no network shows a toast.
				if (AppUtils.hasActiveTransport(context)) {
					if (link != null && !link.equals("")) {
						Intent intent = new Intent(context, SharingActivity.class);
						intent.setData(Uri.parse(link));
						intent.putExtra("fromShopping", "yes");
						context.startActivity(intent);
					}
				} else {
					Toast.makeText(
							context,
							context.getResources()
									.getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();

				}
            }
        });
    }

    /**
     * The context must be an Activity for the display lookup. Integer division happens before the
     * 4.2 multiplier. A portrait screen 1080 pixels wide with screen_type "2" gives 1080 / 10 =
     * 108, so the width is (int) 453.6 = 453 and the height is (int) (108 * 5.3) = 572. With any
     * type other than "2" or "3", the step is 216, giving a width of 907 and a height of 1144.
     * Landscape uses heightPixels, and takes the one-fifth step only for type "1".
     */
    public void initLayoutParams(Context context) {
        int width = 0, height = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        String screenResolution = context.getResources().getString(R.string.screen_type);

        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenResolution.equals("2") || (screenResolution.equals("3"))) {
                width = (int) ((displaymetrics.widthPixels / 10) * 4.2);
                height = displaymetrics.widthPixels / 10;
            } else {
                width = (int) ((displaymetrics.widthPixels / 5) * 4.2);
                height = displaymetrics.widthPixels / 5;
            }
        } else {
            if (screenResolution.equals("1")) {
                width = (int) ((displaymetrics.heightPixels / 5) * 4.2);
                height = displaymetrics.heightPixels / 5;
            } else {
                width = (int) ((displaymetrics.heightPixels / 10) * 4.2);
                height = displaymetrics.heightPixels / 10;
            }
        }
        itemParams = new FrameLayout.LayoutParams(width, (int) (height * 5.3));
    }
}
