/*
 * Lists the calls that an issue-list fragment makes on its hosting magazine screen. These cover
 * progress display, login, the loaded magazine data, the issue that was picked or bought, sharing,
 * and blocking or load failures. The host implements every method, and the fragments decide when
 * each one is called.
 */
package callback;

import com.talvarex.evrorex.models.ForexPrice;
import com.talvarex.evrorex.models.GetMagazineData;
import com.talvarex.evrorex.models.Issues;
import com.talvarex.evrorex.models.UserDetails;

import java.util.ArrayList;

/**
 * What the issue-list fragments ask of the magazine screen that hosts them: progress, login,
 * the magazine's loaded data, and the issue the user picked or wants to buy.
 */
public interface HostCallback {

    void displayProgress();

    void hideProgress();

    void openLoginScreen();

    void onLoginDismissed();

    /**
     * issues and the article list further down are raw ArrayLists, so the host must know the
     * element type it receives.
     */
    void onMagazineDataLoaded(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData magazineData, String imageUrl,
                              ArrayList issues, String campaignSource);

    void onIssueSelected(String name, String editionId, String position, Boolean isSpecialIssue);

    void onIssueTapped(Issues issue, String source, String category, boolean isSpecial, boolean shouldSubscribe);

    /**
     * The boolean tells the host which payment route the single-issue purchase takes.
     */
    void onSinglePurchaseSelected(String price, Issues product, boolean isPaymentThroughGoogle);

    void showDescriptionDialog(String descriptionTitle, String titleText, String sectionTitle, String description,
                               String publisherName, String publisherUrl);

    void onUserNotReady(UserDetails userDetails);

    void onIssueFragmentRequested();

    void onGoldStripClicked();

    void onArticlesRequested();

    void onArticleSelected(int position, ArrayList articles);

    void onSubscribeRequested(String editionId, String position);

    void onSpecialIssuesRequested();

    void onShareTapped(String source, int platform);

    void onGeoBlocked(GetMagazineData magazineData);

    void onMagazineNameChanged(String name);

    void onBlockedByAgeRate();

    /**
     * Receives the error message text of a failed load.
     */
    void onLoadFailed(String errorMessage);
}
