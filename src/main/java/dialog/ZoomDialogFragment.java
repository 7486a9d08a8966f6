package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.R;

import app.binding.ZoomClipBinding;

/**
 * Full-screen picture (a clip or a profile picture) that zooms with pinch and double tap; the
 * close control dismisses it.
 */
public class ZoomDialogFragment extends DialogFragment {
    private String imageUrl;
    private boolean clip;

    /** clip is true for a clip, false for a profile picture; a clip keeps its grey placeholder. */
    public void setImageUrl(String imageUrl, boolean clip) {
        this.imageUrl = imageUrl;
        this.clip = clip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ZoomClipBinding binding = ZoomClipBinding.bind(inflater.inflate(R.layout.zoom_clip_layout, container, false));
        binding.closeZoomView.setOnClickListener(v -> dismiss());
        if (clip) {
            Glide.with(this).load(imageUrl).placeholder(R.color.place_holder_grey).into(binding.imgZoomClip);
        } else {
            Glide.with(this).load(imageUrl).into(binding.imgZoomClip);
        }
        return binding.getRoot();
    }
}
