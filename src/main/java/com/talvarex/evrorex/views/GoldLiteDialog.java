/*
 * Shows a popup offering a magazine under a Gold Lite plan: the magazine's cover and name, a count
 * of magazines already chosen and a horizontal strip of their covers. The slot limit is 5, or 3
 * when the goldType preference is 4. onCreate builds everything: it picks a phone or tablet layout
 * by the screen_type resource, opens the MagazineDatabase, takes the gold record of type 2 with
 * the highest sd for the current user, splits its comma-separated ids and looks up each magazine.
 * Yes calls back the hosting context and closes, while No and the close control only close.
 */
package com.talvarex.evrorex.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MagazineDatabase;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetMagGold;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.UserPrefs;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GoldLiteDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private MagazineDatabase dataManager;
    private String magazineId, magazineName;
    private String screenType;

    private GoldLiteListener listener;

    public interface GoldLiteListener {
        void onGoldLiteConfirmed();
    }

    public GoldLiteDialog(Context context, String magazineId, String magazineName) {
        super(context);
        this.context = context;
        this.magazineId = magazineId;
        this.magazineName = magazineName;
        this.dataManager = new MagazineDatabase(context);
        // The context must implement GoldLiteListener, or this cast throws a ClassCastException
        // and the dialog is never created.
        this.listener = (GoldLiteListener) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.evrorex_gold_lite_yes:
                if (listener != null) {
                    listener.onGoldLiteConfirmed();
                }
                dismiss();
                break;

            case R.id.evrorex_gold_lite_no:
            case R.id.litePopupclose:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be dropped before super.onCreate and setContentView give the window
        // its content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        screenType =
                context.getResources().getString(R.string.screen_type);

        if (screenType.equalsIgnoreCase("1")) {
            setContentView(R.layout.evrorex_gold_lite_alert_mobile);
        } else {
            setContentView(R.layout.mag_gold_lite_alert);
        }
        dataManager.openDatabase();

        TextView mBtnYes = findViewById(R.id.evrorex_gold_lite_yes);
        mBtnYes.setOnClickListener(this);

        TextView mBtnNo = findViewById(R.id.evrorex_gold_lite_no);
        mBtnNo.setOnClickListener(this);

        TextView mTxtViewMagCount = findViewById(R.id.magazineCount);
        TextView mTxtViewGoldLiteDesc = findViewById(R.id.txtGoldLiteDesc);

        ImageView mImgGoldLite = findViewById(R.id.mImgGold);

        RecyclerView mRecyclerGoldLite = findViewById(R.id.rvGoldLiteMagazines);
        mRecyclerGoldLite.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        LinearLayout mPopUpContainer = findViewById(R.id.evrorexGold_lite_popup);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopUpContainer.setLayoutParams(params);

        boolean isMobile = screenType.equalsIgnoreCase("1");

        // Kept as a string because it is formatted into the count text and also parsed as the
        // adapter's slot count.
        String maxMagsInLite = "5";

        if (!UserPrefs.getInstance(context).getStringWithDefault("goldType", "").isBlank() &&
                UserPrefs.getInstance(context).getStringWithDefault("goldType", "").equalsIgnoreCase("4")
        ) {
            maxMagsInLite = "3";
        }

        if (isMobile) {
            mImgGoldLite.getLayoutParams().width = (int) AppUtils.scaleToDensity(120,context);
            mImgGoldLite.getLayoutParams().height = (int) AppUtils.scaleToDensity(170, context);
        } else {
            mImgGoldLite.getLayoutParams().width = (int) AppUtils.scaleToDensity(115, context);
            mImgGoldLite.getLayoutParams().height = (int) AppUtils.scaleToDensity(150, context);
        }
        mTxtViewGoldLiteDesc.setText(Html.fromHtml("<strong>" + magazineName + "</strong> " + context.getResources().getString(R.string.evrorex_gold_lite)), TextView.BufferType.SPANNABLE);

        UserDetails ud = dataManager.getUserDetails();

        ArrayList<GetMagGold> goldLiteMags = dataManager.getMagGold(ud.getUuID(), "2");

        String[] mags = null;

        if (!goldLiteMags.isEmpty()) {
            // Orders records by sd parsed as a long, largest first, so index 0 is the record with
            // the highest sd; a non-numeric sd throws NumberFormatException out of onCreate.
            goldLiteMags.sort((t1, t2) -> {
                long s1 = Long.parseLong(t1.getSd());
                long s2 = Long.parseLong(t2.getSd());
                return Long.compare(s2, s1);
            });

            GetMagGold mg = goldLiteMags.get(0);

            // An empty ids string leaves mags null, which leads to the zero-count branch below.
            if (!mg.getMids().equalsIgnoreCase("")) {
                mags = mg.getMids().split(",");
            }
        }

        dataManager.getMagazineData(this.magazineId);

        CdnUrls cdnUrls = new CdnUrls(context);

        com.bumptech.glide.Glide.with(context)
                .load(cdnUrls.magazineCoverUrl(this.magazineId))
                .into(mImgGoldLite);

        LinearLayout mImgBack = findViewById(R.id.litePopupclose);
        mImgBack.setOnClickListener(this);

        String mTxtCount = String.format(ContextCompat.getString(context, R.string.magazine_count), maxMagsInLite);

        // For example, ids "12,40" give two entries, which fit a limit of 5, so the count reads "2
        // " followed by the formatted magazine_count text; more ids than the limit also lead to
        // the zero-count branch.
        if (mags != null && mags.length <= Integer.parseInt(maxMagsInLite)) {

            mTxtViewMagCount.setText(mags.length + " " + mTxtCount);

            // A blank first id, as when the ids start with a comma, gives an empty strip while the
            // count text above still includes it.
            if (mags.length > 0 && mags[0].equalsIgnoreCase("")) {
                mRecyclerGoldLite.setAdapter(new MagazineGoldAdapter(context, new ArrayList<>(), new String[0], isMobile, Integer.parseInt(maxMagsInLite)));
            } else {

                mTxtViewMagCount.setText(mags.length + " " + mTxtCount);

                ArrayList<GetMagazineData> lstMagArray = new ArrayList<>();
                ArrayList<String> lstCoverUrl = new ArrayList<>();

                // Ids with no magazine row are skipped in both lists together, so names and cover
                // ids stay aligned by index for the adapter.
                for (int i = 0; i < mags.length; i++) {
                    ArrayList<GetMagazineData> rt = dataManager.getMagazineData(mags[i]);
                    if (!rt.isEmpty()) {
                        lstMagArray.add(rt.get(0));
                        lstCoverUrl.add(mags[i]);
                    }
                }

                mRecyclerGoldLite.setAdapter(new MagazineGoldAdapter(context, lstMagArray, lstCoverUrl.toArray(new String[0]), isMobile, Integer.parseInt(maxMagsInLite)));
            }

        } else {
            mTxtViewMagCount.setText("0 " + mTxtCount);
            // Every branch passes the slot limit as the item count, so the strip always shows that
            // many slots, with empty ones as placeholders.
            mRecyclerGoldLite.setAdapter(new MagazineGoldAdapter(context, new ArrayList<>(), new String[0], isMobile, Integer.parseInt(maxMagsInLite)));
        }
    }
}
