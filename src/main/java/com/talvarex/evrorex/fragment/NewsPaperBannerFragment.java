/*
 * Shows one newspaper banner image. On view creation it starts a NewsPaperBannerLoader with the
 * context saved in onAttach, and its showBanners callback loads the first banner's image into the
 * ImageView without a fade. The context is cleared in onDetach, and the callback does nothing
 * while it is null, so a result that arrives after detach is ignored.
 */
package com.talvarex.evrorex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.Banners;
import com.talvarex.evrorex.task.NewsPaperBannerLoader;
import com.talvarex.evrorex.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsPaperBannerFragment extends Fragment {
    private ImageView bannerImage;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView runs between them, so the loader gets
     * a non-null context.
     */
    private Context context;
    ArrayList banners = new ArrayList();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newspaper_banner, container, false);
        bannerImage = view.findViewById(R.id.img_news_paper_banner);
        loadBanner();
        return view;
    }

    public void loadBanner(){
        NewsPaperBannerLoader newsPaperBannerLoader = new NewsPaperBannerLoader(context) {
            @Override
            public void showBanners(List bannersList) {
                // Only the first entry is shown; a null or empty list leaves the image unchanged.
                if (bannersList != null && bannersList.size() > 0) {
                    if(context!=null) {
                        banners.clear();
                        ImageLoader img = new ImageLoader(context);
                        img.loadImageNoFade(((Banners) bannersList.get(0)).getImage(), bannerImage);
                    }
                }
            }
        };
        newsPaperBannerLoader.execute();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
