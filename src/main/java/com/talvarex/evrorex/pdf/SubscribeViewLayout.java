/*
 * Builds the subscribe panel shown over a locked page in the PDF reader, inflated into this
 * FrameLayout at the full or half of the given width. Everything is set up once, from the
 * constructor through initView. initView reads the user, issues and app config from the local
 * database and preferences, then picks an unlimited-plan pitch when the subscription type is "1"
 * and a single-magazine pitch otherwise. Its buttons call startSubscription on the hosting context
 * with "0" or "1", so that context must be a PDFActivity. The first issue's cover is loaded
 * blurred through Glide and the inner BlurTransformation, and getGoldPrice separately fills the
 * public price and currency fields from the user's forex rate.
 */
package com.talvarex.evrorex.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.Forex;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.CdnUrls;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.UserPrefs;
import com.talvarex.evrorex.utils.CouponDateHelper;
import com.talvarex.evrorex.views.OfferTextView;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.database.MagazineDatabase;

import java.util.Optional;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SubscribeViewLayout extends FrameLayout {
    /**
     * Filled only by getGoldPrice; empty until that method is called.
     */
    public String currencyCode = "";
    public String price = "";

    private MagazineDatabase dataManager;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * subscriptionType is "0" for the single-magazine offer and "1" for the unlimited one, and
     * initView may rewrite it to "0".
     */
    private String subscriptionType,magazineId, editionId,pageTitle,magazineName;
    private boolean halfWidth;
    private boolean goldView;
    private Context context,activityContext;
    private int height;
    private int width;
    private Bitmap placeholderBitmap = null;

    private LinearLayout subscribeLayout;
    private UserDetails userDetails;

    private ImageView issueImage;
    private ImageLoader imageLoader;
    /**
     * Raw list of Issues rows for this magazine and edition, read once in initView; its first
     * entry supplies both cover images.
     */
    private ArrayList issues;
    private OfferTextView offerText;

    /**
     * The flag b becomes halfWidth; every field is assigned before initView runs, because initView
     * reads them.
     */
    public SubscribeViewLayout(Context context,
                String magazineId,
                String editionId,
                String subscriptionType,
                boolean b,
                boolean goldView,
                int width,
                int height,String pageTitle,String magazineName) {

        super(context);
        this.magazineId = magazineId;
        this.magazineName = magazineName;
        this.editionId = editionId;
        this.subscriptionType = subscriptionType;
        this.context = context;
        this.halfWidth = b;
        this.goldView = goldView;
        this.width = width;
        this.height = height;
        this.pageTitle = pageTitle;
        this.activityContext = context;
        imageLoader = new ImageLoader(context);
        initView(context);
    }

    /**
     * Throws on null; the callers reach it only through Optional.map, which skips null values.
     */
    public static Boolean isNonEmpty(String str) {
        return !str.isEmpty();
    }

    public static Boolean hasText(String str) {
        return !str.isEmpty();
    }

    /**
     * Inflates the panel and sizes it, then chooses texts and visibility from the subscription
     * type, user details and preferences. It also attaches the click handlers and starts the image
     * loads.
     */
    private void initView(Context context){
        FacebookSdk.sdkInitialize(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout parameters are dropped, and the inner
        // frame is sized explicitly below.
        View view = inflater.inflate(R.layout.reader_subscription_layout_mobile, null);
        addView(view);
        CdnUrls cdnUrls = new CdnUrls(this.context);
        dataManager = new MagazineDatabase(context);
        // The database is opened only if it is not already open.
        if (!dataManager.getDatabase().isOpen())
            dataManager.openDatabase();
        userDetails = dataManager.getUserDetails();
        issues = dataManager.getIssues(this.magazineId, "0", this.editionId);

        if (!this.halfWidth) {
            layoutParams = new FrameLayout.LayoutParams(this.width,height);
        } else {
            // Integer division, e.g. a width of 1081 gives a panel 540 pixels wide.
            layoutParams = new FrameLayout.LayoutParams(this.width/2,height);
        }

        issueImage = view.findViewById(R.id.mImgIssue);
        offerText = view.findViewById(R.id.goldStatusOffer);
        FrameLayout mLayoutSubscribe = view.findViewById(R.id.reader_subscribe_layout);
        mLayoutSubscribe.setLayoutParams(layoutParams);
        TextView mGoldDesc = view.findViewById(R.id.mReader_GoldDesc);
        subscribeLayout = view.findViewById(R.id.mLinear_sub_reader);
        Button mBtnSubscribe = view.findViewById(R.id.mBtnSubscribe_Reader);
        Button gold_Subscribe = view.findViewById(R.id.mGold_sub_reader);
        LinearLayout nongold_magazine_layout = view.findViewById(R.id.nongold_magazine_layout);
        TextView nongold_desc = view.findViewById(R.id.nongold_desc);
        TextView mGoldDesc_sub = view.findViewById(R.id.mReader_GoldDesc_sub);
        TextView magztertxt = view.findViewById(R.id.evrorex_txt);
        TextView freePreviewEndedTxt = view.findViewById(R.id.tv_free_preview_ended);
        String gold = context.getString(R.string.gold);
        String mag = context.getString(R.string.unlimited_with_evrorex)+" "+gold;
        // A null email maps to false through Optional and an empty one through isNonEmpty, so only
        // a non-empty value gives true; the mobile check below works the same way.
        boolean isEmail = Optional.ofNullable(userDetails.getUsrEmail()).map(SubscribeViewLayout::isNonEmpty).orElse(false);
        boolean isMob = Optional.ofNullable(userDetails.getUsrMob()).map(SubscribeViewLayout::hasText).orElse(false);
        // The cast throws if this view is created with a context other than PDFActivity. The
        // "subscribe now" label wins when the activity asks for it, when the user has both email
        // and mobile, or when a discount coupon exists.
        if (((PDFActivity)context).shouldShowSubscribeNow() ||
                (isEmail && isMob) || CouponDateHelper.INSTANCE.hasDiscountCoupon(context))
            gold_Subscribe.setText(R.string.subscribe_now);
        else
            gold_Subscribe.setText(R.string.unlimited_offer_caps);  //Unlimited Offers
        // From API 24 the flags overload is used, with 0 as the legacy mode; older versions have
        // only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            magztertxt.setText(Html.fromHtml(mag,0));
        } else {
            magztertxt.setText(Html.fromHtml(mag));
        }
        ImageView short_image = view.findViewById(R.id.short_image);
        if (this.subscriptionType.equals("0")) {
            mBtnSubscribe.setVisibility(View.VISIBLE);
        } else {
            mBtnSubscribe.setVisibility(View.GONE);
        }
        // For this magazine, offer the single purchase when the user has no gold ad date
        if(magazineId!=null && !magazineId.isEmpty() && magazineId.equalsIgnoreCase("29971")){
            if(userDetails != null && (userDetails.getMag_gold_lst_ad_dt()== null || userDetails.getMag_gold_lst_ad_dt().equalsIgnoreCase("0"))) {
                mBtnSubscribe.setVisibility(View.VISIBLE);
                // Rewriting the type also sends this panel down the single-magazine branch below
                // instead of the unlimited pitch.
                this.subscriptionType= "0";
            }
        }
        // "0" requests the single-magazine purchase; the unlimited button and the offer text both
        // request "1".
        mBtnSubscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PDFActivity)SubscribeViewLayout.this.context).startSubscription("0");
            }
        });
        gold_Subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PDFActivity)SubscribeViewLayout.this.context).startSubscription("1");
            }
        });
        offerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PDFActivity)SubscribeViewLayout.this.context).startSubscription("1");
            }
        });
        // Unlimited pitch: shows the panel, the preview-ended notice, a description, and either a
        // price line or an offer.
        if (this.subscriptionType.equalsIgnoreCase("1")) {
            subscribeLayout.setVisibility(View.VISIBLE);
            freePreviewEndedTxt.setVisibility(VISIBLE);
            List<String> storeIDs = new ArrayList<>();
            // The preference holds a JSON array of store ids. When it is empty the list stays
            // empty; a JSON null would make the list null, which is why it is null-checked below.
            String newsPaperCountries = UserPrefs.getInstance(this.context).getStringPref("newspaperAvailableCountries");
            if(newsPaperCountries!=null && !newsPaperCountries.equals("")){
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>(){}.getType();
                storeIDs = gson.fromJson(newsPaperCountries, type);
            }
            ArrayList<AppConfigModel> appConfigData = dataManager.getAppConfigs();
            // Used when there is no app config row; otherwise the first row's value replaces it.
            String magCount = "10,000";
            if(appConfigData!=null && appConfigData.size()>0){
                magCount = appConfigData.get(0).getMags();
            }
            // Newspapers are mentioned when the user's store is in the preference list or is one
            // of the fixed ids; every other store gets the magazines-only text.
            if (userDetails!=null&&userDetails.getStoreID() !=null && storeIDs!=null && storeIDs.contains(userDetails.getStoreID())){
                mGoldDesc.setText("Get unlimited access to "+magazineName+" along with "+magCount+"+ magazines, newspapers and premium stories.");
            }else if (userDetails!=null&&userDetails.getStoreID() != null && (userDetails.getStoreID().equalsIgnoreCase("1") || userDetails.getStoreID().equalsIgnoreCase("8")
                    || userDetails.getStoreID().equalsIgnoreCase("9") || userDetails.getStoreID().equalsIgnoreCase("10")
                    || userDetails.getStoreID().equalsIgnoreCase("26") || userDetails.getStoreID().equalsIgnoreCase("39")
                    || userDetails.getStoreID().equalsIgnoreCase("41") || userDetails.getStoreID().equalsIgnoreCase("43"))){
                mGoldDesc.setText("Get unlimited access to "+magazineName+" along with "+magCount+"+ magazines, newspapers and premium stories.");
            }else{
                mGoldDesc.setText("Get unlimited access to "+magazineName+" along with "+magCount+"+ magazines and premium stories.");
            }
            String offerprice = UserPrefs.getInstance(activityContext).getStringWithDefault("gold_offer_price", "");
            String offeroldprice = UserPrefs.getInstance(activityContext).getStringWithDefault("gold_offer_old_price", "");
            String[] array = {};
            // A non-empty value in either price gives a two-element array ordered old then new, so
            // the offer check below only needs the length.
            if (!offerprice.isEmpty() || !offeroldprice.isEmpty())
                array = new String[] {offeroldprice, offerprice};
            boolean isValid = UserPrefs.getInstance(this.context).getBoolean("gold_offer_user", false);
            // With an eligible user, the offer text takes the place of the gold button. For
            // example, old "₹399" and new "₹199" are both passed to OfferTextView, and tapping it
            // still requests "1".
            if (isValid && array.length > 1) {
                String oldPrice = array[0];
                String newPrice = array[1];
                gold_Subscribe.setText(newPrice);
                offerText.setVisibility(View.VISIBLE);
                gold_Subscribe.setVisibility(View.GONE);
                offerText.setOfferText("3 Month Subscription for ", oldPrice, newPrice);
            } else {
                // Indian region, restricted free trial or Indian currency get the fixed monthly
                // rupee line; everyone else is offered a free trial.
                if (AppUtils.isIndianRegion(this.context) || AppUtils.isFreeTrialRestricted(this.context) || (AppUtils.isIndianCurrency(this.context))) {
                    mGoldDesc_sub.setText("₹99/month. Cancel anytime");
                } else {
                    mGoldDesc_sub.setText("Try Free");
                }
            }
        } else {
            // Single-magazine pitch: names the magazine and, when an issue row exists, shows its
            // thumbnail.
            nongold_magazine_layout.setVisibility(View.VISIBLE);
            nongold_desc.setText("Want to check out all the exciting stories in "+magazineName+"? Subscribe now and read on the go!");
            if(issues.size()>0)
                imageLoader.loadImageNoFade(CdnUrls.thumbnailUrl(((Issues)issues.get(0)).getEditionImage()), short_image);
        }

        // Integer.MIN_VALUE is Glide's original-size marker, so the cover is decoded at full size;
        // ALL caches both the source image and the blurred result.
        RequestOptions thumbOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_image)
                .override(Integer.MIN_VALUE,Integer.MIN_VALUE);
        if(issues.size()>0) {
            // Spaces in the built URL are replaced with %20 before loading.
            String imageUrl = cdnUrls.view2Url(((Issues)issues.get(0)).getEditionImage()).replaceAll(" ", "%20");
            Log.e("imageUrl", imageUrl);
            Glide
                    .with(activityContext)
                    .load(imageUrl)
                    .transform(new BlurTransformation(activityContext))
                    .apply(thumbOptions)
                    .into(issueImage);
        }
    }

    /**
     * Glide transformation that blurs the loaded bitmap with RenderScript's intrinsic blur at a
     * fixed radius.
     */
    public class BlurTransformation extends BitmapTransformation {

        private Context context;

        public BlurTransformation(Context context) {
            this.context = context;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The cache key is a constant string, which holds only while the radius is fixed; a
            // configurable radius would have to be part of the key.
            messageDigest.update("blur transformation".getBytes());
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A mutable ARGB_8888 copy is blurred because the intrinsic works on 4-byte pixels
            // (U8_4) and the incoming bitmap may be immutable or in another format; the result
            // keeps the source size.
            Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            RenderScript renderScript = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25 pixels.
            script.setRadius(20f);
            script.forEach(output);
            // The blurred pixels are written back into the copy, which is the bitmap returned.
            output.copyTo(bitmap);
            // Every transform creates its own RenderScript context, so each object is destroyed
            // once the copy is filled.
            input.destroy();
            output.destroy();
            script.destroy();
            renderScript.destroy();
            return bitmap;
        }
    }

    /**
     * Takes the currency of the first forex rate for the user's country, or USD when there is
     * none, and maps it to a fixed gold price. It sets price and currencyCode as side effects and
     * returns the symbol, e.g. "ZAR" gives "R" with price "79.99" and code "ZAR".
     */
    public String getGoldPrice(){
        String currencySymbol="";
        ArrayList<Forex> conversionRates = new ArrayList<Forex>();
        // User details are reloaded here so that a changed country code is picked up.
        userDetails = dataManager.getUserDetails();
        conversionRates = dataManager.getForexRates(userDetails.getCountry_Code());
        String fromCurrency = "USD";
        if (conversionRates.size() == 0) {

            fromCurrency = "USD";

        } else {

            Forex magForex	= conversionRates.get(0);

            fromCurrency = magForex.getCurrencyCode();

        }
        if (fromCurrency.equals("INR")) {
            currencySymbol = "₹";
            price = "399.00";
            currencyCode = "INR";

        } else if (fromCurrency.equals("ZAR")) {

            currencySymbol = "R";
            price = "79.99";
            currencyCode = "ZAR";

        } else if (fromCurrency.equals("AUD")) {

            currencySymbol = "$";
            price = "7.99";
            currencyCode = "AUD";

        }else if (fromCurrency.equals("SGD")) {

            currencySymbol = "$";
            price = "9.99";
            currencyCode = "SGD";

        }else if (fromCurrency.equals("GBP")) {

            currencySymbol = "£";
            price = "7.99";
            currencyCode = "GBP";

        }else if (fromCurrency.equals("USD")) {

            currencySymbol = "$";
            price = "7.99";
            currencyCode = "USD";

        }else if (fromCurrency.equals("EUR")) {

            currencySymbol = "€";
            price = "7.99";
            currencyCode = "EUR";

        } else {

            // Any currency not listed above falls back to the USD symbol, price and code.
            currencySymbol = "$";
            price = "7.99";
            currencyCode = "USD";

        }

        return currencySymbol;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
