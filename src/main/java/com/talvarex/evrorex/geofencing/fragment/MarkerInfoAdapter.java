/*
 * Supplies the map's custom info window for a tapped marker. getInfoWindow inflates markerlayout,
 * tints its rectangle background and triangle pointer, and fills in the zone's name, description
 * and distance from the fragment's latitude and longitude. It also logs a marker-click engagement
 * event. It reads the fragment's package-private fields, so marker tags must still match positions
 * in geoData.
 */
package com.talvarex.evrorex.geofencing.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.location.Location;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * Builds the whole info window from EvriVoFragment.geoData, indexed by the marker tag. The zone
 * matching the fragment's current libraryId is painted green; every other zone uses its own
 * color_code.
 */
class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Read on every window build, so the latest geoData, libraryId and coordinates apply.
     */
    final EvriVoFragment fragment;

    MarkerInfoAdapter(EvriVoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Rounds half up to the given number of decimal places, so 1534.567 at 2 gives 1534.57;
     * negative places are rejected.
     */
    public double roundDecimal(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker added through addMarker carries an Integer tag; a marker without one would
        // fail this unboxing.
        int position = (int) marker.getTag();
        View v = fragment.getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null);
        RelativeLayout markerBgLayout = v.findViewById(R.id.rl_marker_layout);
        // Expects rl_triangle's background to be a LayerDrawable whose first layer is a
        // RotateDrawable around a GradientDrawable; any other layout fails these casts.
        LayerDrawable layerDrawable = (LayerDrawable) ((RelativeLayout)v.findViewById(R.id.rl_triangle)).getBackground();
        RotateDrawable rotateDrawable = (RotateDrawable) layerDrawable.getDrawable(0);
        GradientDrawable gradientDrawable = (GradientDrawable) rotateDrawable.getDrawable();
        Drawable drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.rectangle);
        markerBgLayout.setBackground(drawable);
        TextView name = v.findViewById(R.id.locationname);
        TextView address = v.findViewById(R.id.locationaddress);
        TextView distance = v.findViewById(R.id.locationdistance);
        HashMap<String,String> map = new HashMap<>();
        map.put("OS","Android");
        map.put("Engagement","SRZ - Marker click");
        map.put("Landing Page",fragment.landingPage);
        map.put("Page","SRZ Page");
        AppUtils.trackEngagement(fragment.context,map);
        // With geoData empty, the inflated window is returned without text or tint.
        if (!fragment.geoData.isEmpty()) {
            name.setText(fragment.geoData.get(position).getLoc_name());
            address.setText(fragment.geoData.get(position).getDescription());
            if (fragment.libraryId.equals(fragment.geoData.get(position).getLib_id())) {
                int color = Color.parseColor("#39B54A");
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                gradientDrawable.setColor(color);
            } else {
                int color = Color.parseColor(fragment.geoData.get(position).getColor_code());
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                gradientDrawable.setColor(color);
            }
            Location oldLoc = new Location("");
            Location newLoc = new Location("");
            oldLoc.setLatitude(fragment.latitude);
            oldLoc.setLongitude(fragment.longitude);
            newLoc.setLatitude(Double.parseDouble((fragment.geoData.get(position).getLat())));
            newLoc.setLongitude(Double.parseDouble(fragment.geoData.get(position).getLng()));
            // The distance is rounded to centimetres and shown in km from 1000 m up, else in
            // metres. 1534.567 m becomes 1534.57, then 1.53457 km, whose int part is 1, so it
            // shows 1.53 km; 734.2 m has int part 0 and shows "734.2 meters".
            double dis = roundDecimal((oldLoc.distanceTo(newLoc)), 2);
            double distanceInKm = dis / 1000;
            if((int)distanceInKm>0){
                distanceInKm = (double)Math.round(distanceInKm*100d)/100d;
                if (fragment.context != null) {
                    distance.setText(String.format("%s: %s km", fragment.context.getResources().getString(R.string.location_distance), String.valueOf(distanceInKm)));
                }
            }
            else{
               if(fragment.context!=null){
                    distance.setText(String.format("%s: %s meters", fragment.context.getResources().getString(R.string.location_distance), String.valueOf(dis)));
                }
            }
            return v;
        } else {
            return v;
        }
    }

    /**
     * getInfoWindow returns a view in both branches, so this is not consulted.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
