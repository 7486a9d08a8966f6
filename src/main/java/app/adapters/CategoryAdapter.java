/*
 * Shows a grid of category tiles. The tenth slot (position 9) is a fixed "all categories" tile,
 * and every other slot shows one category's name and remote icon. Tapping the fixed tile opens the
 * full category screen. Tapping a category logs an engagement event whose labels depend on the
 * searchSource given at construction, then opens the category detail screen for a result. The
 * context must be an Activity, because layout computation and navigation both cast it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.MagazineCategoryDetailActivity;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.category.CategoryActivity;
import com.talvarex.evrorex.models.Category;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Square cell size, computed in computeLayoutParams from the display size.
     */
    private FrameLayout.LayoutParams gridLayoutParams;
    private Context context;
    private List<Category> categories = new ArrayList<>();
    /**
     * Compared case-insensitively with "Search" to choose the analytics labels; a null value
     * throws inside the click handler and is caught there.
     */
    String searchSource;

    /**
     * The list is kept by reference, so the caller's later changes show up once the adapter is
     * notified.
     */
    public CategoryAdapter(List<Category> categories, Context context, String searchSource) {
        this.categories = categories;
        this.context = context;
        this.searchSource =searchSource;
        this.computeLayoutParams(context);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryAdapter.CategoryViewHolder) holder, position);

    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        // Position 9 never reads categories.get(9); this tile looks the same whatever the list
        // holds there.
        if(position == 9)
        {
            holder.titleView.setText(context.getResources().getString(R.string.home_all_categories));
            // Integer.MIN_VALUE is Glide's original-size marker, and DiskCacheStrategy.NONE keeps
            // fetched images out of the disk cache. The bundled all-categories drawable is used as
            // both placeholder and error image.
            RequestOptions r = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.all_categories)
                    .placeholder(R.drawable.all_categories)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            RequestBuilder requestBuilder = Glide.with(context)
                    .load("")
                    .apply(r)
                    .error(R.drawable.all_categories).placeholder(R.drawable.all_categories);

            requestBuilder.into(holder.imageView);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast needs an Activity context, and any failure to start the screen
                        // is only printed.
                        Intent intent = new Intent(context, CategoryActivity.class);
                        ((Activity)context).startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.enter, R.anim.exit);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        else
        {
            Category category = categories.get(position);

            // String concatenation turns a null name into the text null rather than failing.
            holder.titleView.setText("" + category.getName());

            RequestOptions r = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.all_categories)
                    .placeholder(R.drawable.all_categories)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            // Uses the same options as the fixed tile but loads the category's icon, so a failing
            // icon falls back to the all-categories drawable.
            RequestBuilder requestBuilder = Glide.with(context)
                    .load(category.getCat_icon())
                    .apply(r)
                    .error(R.drawable.all_categories).placeholder(R.drawable.all_categories);

            requestBuilder.into(holder.imageView);

        // The handler captures the bind-time position and uses it both to look up the category and
        // as an extra for the detail screen.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Both branches send the same OS and landing page values; only the engagement
                    // and page labels differ between the search screen and the magazine page.
                    if(searchSource.equalsIgnoreCase("Search")){
                        HashMap<String, String> intiateCheckoutAttributes = new HashMap<>();
                        intiateCheckoutAttributes.put("OS", "Android");
                        intiateCheckoutAttributes.put("Landing Page", "Category Page");
                        intiateCheckoutAttributes.put("Engagement", "Search Page - Category Click");
                        intiateCheckoutAttributes.put("Page", "Search Page");
                        AppUtils.trackEngagement(context, intiateCheckoutAttributes);
                    } else {
                        HashMap<String, String> intiateCheckoutAttributes = new HashMap<>();
                        intiateCheckoutAttributes.put("OS", "Android");
                        intiateCheckoutAttributes.put("Landing Page", "Category Page");
                        intiateCheckoutAttributes.put("Engagement", "MP - Popular Categories");
                        intiateCheckoutAttributes.put("Page", "Magazine Page");
                        AppUtils.trackEngagement(context, intiateCheckoutAttributes);
                    }

                    // The category is serialized with Gson and read back as JSON to take its
                    // "name" field. A missing field throws a JSONException, which the catch below
                    // swallows, so nothing opens.
                    String data = new Gson().toJson(categories.get(position));

                    JSONObject obj = new JSONObject(data);
                    String categoryname = obj.getString("name");

                    // Request code 250 identifies this launch when the result returns to the
                    // hosting activity.
                    Intent cat = new Intent(context, MagazineCategoryDetailActivity.class);
                    cat.putExtra("categoryname", categoryname);
                    cat.putExtra("position",position);
                    ((Activity)context).startActivityForResult(cat, 250);
                    ((Activity)context).overridePendingTransition(R.anim.enter, R.anim.exit);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        }
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_categories_new, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private LinearLayout layout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.popular_cat_image);
            titleView = (TextView) itemView.findViewById(R.id.popular_cat_title);
            layout = (LinearLayout) itemView.findViewById(R.id.popular_cat_lay);
            // Selection lets the title scroll if its layout uses marquee ellipsizing.
            titleView.setSelected(true);

        }
    }

    /**
     * To compute the grid layout parameters depending on the screen width and height
     *
     * @param context The context
     */
    public void computeLayoutParams(Context context) {
        // Reads raw pixel metrics from the Activity window's default display; a non-Activity
        // context fails the cast with ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screenType = context.getResources().getString(R.string.screen_type);

        int screenHeight = dm.heightPixels, screenWidth = dm.widthPixels;

        // Portrait sizing uses the screen height and landscape uses the width, all with integer
        // division. For a 2000 px portrait height, screen types 2 or 3 give 2000/5/5=80, so 320
        // px; other types give 2000/4/5=100, so 400 px. In landscape, a 2000 px width gives 320
        // px.
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {

            if (screenType.equals("2") || screenType.equals("3")) {
                int width = (screenHeight / 5) / 5;
                gridLayoutParams = new FrameLayout.LayoutParams(width * 4, width * 4);
            } else {
                int width = (screenHeight / 4) / 5;
                gridLayoutParams = new FrameLayout.LayoutParams(width * 4, width * 4);
            }
        } else {
            int width = (screenWidth / 5) / 5;
            gridLayoutParams = new FrameLayout.LayoutParams(width * 4, width * 4);
        }
    }
}
