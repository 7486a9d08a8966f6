/*
 * Runs one second after a signed-in user is detected and loads that user's favourite magazines
 * from the local database, filtered by age rating and store language. A non-empty result shows the
 * grid, sorting and auto-download controls; an empty one shows the interactive prompt. It also
 * wires the auto-download switch and sets its state. It reads and writes the fragment's
 * package-private fields directly.
 */
package com.talvarex.evrorex.fragment;

import android.view.View;

import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;

import java.util.HashMap;

class FavouriteLoader implements Runnable {

        final FavouriteFragment owner;

        FavouriteLoader(FavouriteFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.purchases.clear();
            String lanString =  UserPrefs.getInstance(owner.getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
            // Uses the saved store_language filter; its default string is passed to the database
            // unchanged when the preference is unset.
            owner.purchases = owner.db.getFavoriteMagazines(owner.userDetails.getAgeRating(), lanString);
            // Copying into allPurchases is what fills the grid, since the adapter was built on
            // that list.
            owner.allPurchases.addAll(owner.purchases);
            if (!owner.purchases.isEmpty()) {

                // The search bar appears only for more than four favourites, e.g. five show it and
                // four don't.
                if(owner.purchases.size() > 4) {
                    owner.searchLayout.setVisibility(View.VISIBLE);
                }

                owner.favouriteLayout.setVisibility(View.VISIBLE);
                owner.sortContainer.setVisibility(View.VISIBLE);
                owner.autoDownloadLayout.setVisibility(View.VISIBLE);
                owner.refreshAdapter();

                // Added before the switch is first set below, so that setting must be guarded by
                // the suppress flag.
                owner.autoDownloadSwitch.setOnCheckedChangeListener((view, isChecked) -> {

                    if(!owner.suppressSwitchEvent) {

                        UserPrefs.getInstance(owner.context).setBoolean("auto_download_enabled", isChecked);

                        String token =  UserPrefs.getInstance(owner.context).getUserTokenFrom(owner.context);
                        HashMap<String, String> params= new HashMap<>();
                        params.put("type", "save");
                        params.put("uid", owner.userDetails.getUserID());
                        params.put("token", token);

                        if (isChecked) {
                            params.put("autoDown", "Yes");
                        } else {
                            params.put("autoDown", "No");
                        }
                        owner.requestAutoDownload(token, params, true);
                        if (isChecked) {

                            HashMap<String, String> engageMap1 = new HashMap<>();
                            engageMap1.put("OS", "Android");
                            engageMap1.put("Engagement", "MC - AutoDown - Yes");
                            engageMap1.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(owner.context, engageMap1);

                        } else {

                            HashMap<String, String> engageMap2 = new HashMap<>();
                            engageMap2.put("OS", "Android");
                            engageMap2.put("Engagement", "MC - AutoDown - No");
                            engageMap2.put("Page", "My Collections Page");
                            AppUtils.trackEngagement(owner.context, engageMap2);
                        }
                    }
                   // Cleared after every event, suppressed or not, so one raised flag swallows
                   // exactly one change.
                   owner.suppressSwitchEvent = false;
                });

                // A stored preference is applied locally, with the flag raised and lowered around
                // setChecked, so nothing goes to the server even when the state doesn't change.
                if (UserPrefs.getInstance(owner.context).contains("auto_download_enabled")) {
                    boolean isAutoDownloadEnabled = UserPrefs.getInstance(owner.context).getBoolean("auto_download_enabled",false);
                    owner.suppressSwitchEvent = true;
                    owner.autoDownloadSwitch.setChecked(isAutoDownloadEnabled);
                    owner.suppressSwitchEvent = false;
                } else {
                    HashMap<String, String> params= new HashMap<>();
                    params.put("type", "list");
                    params.put("uid", owner.userDetails.getUserID());
                    String token =  UserPrefs.getInstance(owner.context).getUserTokenFrom(owner.context);
                    params.put("token", token);
                    // With no stored value, asks the server; a good reply goes through
                    // setAutoDownloadChecked, which stores the preference, so the next load takes
                    // the local branch.
                    owner.requestAutoDownload(token, params, false);
                }
            }
            else
            {
                owner.interactiveLayout.setVisibility(View.VISIBLE);
            }

            // Runs in both branches, so the loading layout always fades out.
            owner.fadeOutAndHide(owner.recyclerView,owner.animateLayout);
        }


    }
