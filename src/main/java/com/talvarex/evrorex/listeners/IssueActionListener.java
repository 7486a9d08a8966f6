/*
 * A contract only, with no state or code of its own; all behaviour, and any order between calls,
 * lies with the implementing activity. Several groups declare near-identical methods with the same
 * parameters: the seven five-argument issue calls, the four price-and-issue purchase calls and the
 * four description calls. A change to one must therefore be checked against each sibling and
 * overload an implementer provides.
 */
package com.talvarex.evrorex.listeners;

import com.talvarex.evrorex.models.Articles;
import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.GetPriceFromIdentifier;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;

import java.util.ArrayList;

/**
 * Implemented by the activity that hosts the issue screens (the issue list, issue detail and
 * special issue fragments). Each fragment casts its activity to this type and hands the user's
 * actions on to it: opening or buying an issue, login prompts, progress and the screen's details.
 */
public interface IssueActionListener {

    // Opening and reading an issue

    void openIssue(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    /**
     * Overload by magazine name and edition id; the read limit comes as text, not a number.
     */
    void openIssue(String magazineName, String editionId, String readLimit);

    void openIssuePage(String issueId, String pageNo, String issuePosition);

    void openReader(String magazineName, String editionId, String pageNo);

    void readIssue(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    void handleIssueAccess(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    void downloadIssue(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    void startIssuePurchase(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    void onIssueOpened(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    /**
     * Overload keyed by edition id and CDN version, with the page number as text rather than an
     * int.
     */
    void onIssueOpened(String editionId, String cdnVersion, String pageNumber);

    void onIssueAction(Issues issue, String accessType, String userId, boolean isGold, boolean fromIssueScreen);

    /**
     * The three onIssueAction overloads differ only by parameter list, so a call with the wrong
     * argument types picks another overload or fails to compile.
     */
    void onIssueAction(String actionLabel, Issues issue, boolean isDataChanged);

    void onIssueAction(String position, String mainTitle, String childTitle, String viewName);

    void onIssueClicked(String magazineName, String position, String flag);

    void onMagazineSelected(String magazineName, String issueId, String pageNo);

    void requestIssueOpen(String position, Issues issue, boolean isFreeIssue);

    void onIssuePreview(String magazineName, String previewPath, String pageNo);

    void onBookmarkRequested(String magazineName, String editionId, String position);

    /**
     * The gold flag is a String here, where the issue calls take a boolean isGold.
     */
    void onDownloadRequested(String cdnVersion, String gold);

    void onDownloadCompleted();

    void openArticle(int position, ArrayList<Articles> articles);

    void openArticles(int position, ArrayList<Articles> articles);

    // Buying

    void buyIssue(String price, Issues issue, boolean isPaymentThroughGoogle);

    /**
     * The price is passed as text, so any number formatting is up to the caller.
     */
    void purchaseIssue(String price, Issues issue, boolean isPaymentThroughGoogle);

    void onIssuePurchaseRequested(String price, Issues issue, boolean isPaymentThroughGoogle);

    void onIssueOptionSelected(String price, Issues issue, boolean isPaymentThroughGoogle);

    /**
     * Both prices are passed side by side as text, so the order of the last two arguments must
     * match what the implementer expects.
     */
    void onPurchaseRequested(String actionType, String itemName, String forexPrice, String appStorePrice);

    void openBuyFlow(boolean isFavourite, String uuid);

    void onFavouriteToggled(boolean isFavourite, String uuid);

    /**
     * onPriceSelected, fetchPrices and loadIssuePrices all take the same price object; only the
     * implementer tells them apart.
     */
    void onPriceSelected(GetPriceFromIdentifier price);

    void fetchPrices(GetPriceFromIdentifier price);

    void loadIssuePrices(GetPriceFromIdentifier price);

    /**
     * Subscription entry with the gold flag as text, unlike the no-argument openGoldSubscription.
     */
    void openSubscription(String cdnVersion, String magGold);

    void openGoldSubscription();

    void addGoldLite(UserDetails userDetails);

    void showMagGoldLiteDialog(UserDetails userDetails);

    void onGoldBannerClicked();

    void onBannerTapped();

    void onPurchaseDone();

    void onPurchaseComplete();

    // Login and prompts

    void showLogin();

    void onLoginRequested();

    void onLoginRequired();

    void onSignInRequired();

    void showNewUserAlert();

    void showNewUserPrompt();

    void onAgeRestricted();

    // Descriptions, sharing and the screen's details

    void showDescription(String magazineName, String magazineDescription, String editionName, String editionDescription);

    void showDescriptionDialog(String magazineName, String magazineDescription, String editionName, String editionDescription);

    /**
     * Unlike its three siblings, the second argument here is the magazine image, not its
     * description.
     */
    void showIssueDescription(String magazineName, String magazineImage, String editionName, String editionDescription);

    void showIssueInfo(String magazineName, String magazineDescription, String editionName, String editionDescription);

    void setMagazineName(String magazineName);

    void onMagazineNameLoaded(String magazineName);

    /**
     * Shares its four-argument shape with onIssueInfoLoaded below.
     */
    void updateMagazineDetails(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData magazineData, String issueImage);

    void onIssueInfoLoaded(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData magazineData, String issueImage);

    /**
     * showMoreOptions and share have one signature; the int option is read only by the
     * implementer.
     */
    void showMoreOptions(String issueImage, int option);

    void share(String issueImage, int option);

    void showAllIssues();

    void showAllSpecialIssues();

    void showAllArticles();

    void onLibraryRequested();

    // Loading state

    void showProgress();

    /**
     * No argument links a hide to its show; pairing them is left to callers and the implementer.
     */
    void hideProgress();

    void showMessage(String message);

    void showError(String message);

    void onStatusChanged(String message);

    void onIssueDetailsFailed();

    void onIssuesLoaded();

    void onIssuesDataChanged();

    void onSpecialIssuesReady();

    void onListLoadStarted();

    /**
     * Start and finish of a list load are separate calls with no payload.
     */
    void onListLoadFinished();

    void onMoreLoadStarted();

    void onLoadingMore();
}
