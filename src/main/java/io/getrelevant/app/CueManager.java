/*
 * A single shared instance fills a CardUI with cue cards: fixed onboarding cards first, then one
 * card per insight returned by the context engine. Each cue's state lives in RelevantDB under its
 * id: a card is recorded as "new" when built, a click or swipe sets "cue_accepted" or
 * "cue_dismissed", and shouldDisplayCue reads that state on later refreshes to decide whether the
 * card returns. setContext must run before refreshCues, since every path uses mActivity and
 * mCuesView. Accepting a contact or app insight adds it to the shortlist through the application
 * object, then recomputes insights and rebuilds all cues.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.nordavo.cardsui.objects.Card;
import com.nordavo.cardsui.views.CardUI;
import com.parse.ParseAnalytics;

import io.getrelevant.app.cards.MyIconCard;
import io.getrelevant.app.cards.MyImageCard;
import io.getrelevant.app.cards.MyTextCard;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.contextengine.interfacelib.InsightsQueryResult;
import io.getrelevant.service.dal.NotificationHandler;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;

public class CueManager {

    private static final String TAG = "CueManager";
    /**
     * Created eagerly; the only state it holds is the activity, view and dialog from the latest
     * calls.
     */
    private static final CueManager INSTANCE = new CueManager();
    /**
     * Used for dialogs, toasts, starting intents and casting getApplication() to
     * RelevantAppDataStore; each setContext call replaces it.
     */
    private Activity mActivity;
    private CardUI mCuesView;
    /**
     * Shared by all accept handlers: each click stores its dialog here and the completion runnable
     * dismisses whatever dialog is stored here when it runs.
     */
    private ProgressDialog mProgressDialog;

    public static CueManager getInstance() {
        return INSTANCE;
    }

    protected CueManager() {
    }

    /**
     * Returns this so a caller can chain, as in getInstance().setContext(act,
     * view).refreshCues(false).
     */
    public CueManager setContext(Activity act, CardUI cv) {
        mActivity = act;
        mCuesView = cv;
        return this;
    }

    /**
     * Always 10, whatever number of cards is actually shown.
     */
    public int getNumCues() {
        return 10;
    }

    /**
     * Returns how many cards this call added. With retainExistingCues false the view is emptied
     * first; with true new cards are appended after the old ones, unless no onboarding card is
     * added, because addOnboardingCues then clears the view anyway.
     */
    public int refreshCues(boolean retainExistingCues) {
        int numCues = 0;

        if (!retainExistingCues) {
            mCuesView.clearCards();
        }

        numCues += addOnboardingCues();
        numCues += addInsightsCues();

        // A single redraw after both groups of cards have been added.
        mCuesView.refresh();

        return numCues;
    }

    /**
     * The first three cards are gated by their stored status, while the notifications card depends
     * only on whether the app can receive notifications, so it comes back on every refresh until
     * access is granted, even after being swiped away.
     */
    private int addOnboardingCues() {
        int numCues = 0;
        Card myCard;

        /**
         * Welcome Cue
         */
        if (shouldDisplayCue("cue.onboarding.welcome_card")) {
            myCard = new MyImageCard("Welcome to Relevant",
                    "Relevant highlights Notifications from your phone to alert you to ones you care about, at this moment. " +
                            "\nYou can Swipe to dismiss this Card.",
                    R.drawable.onboarding_relevant_highlight,
                    false
            );
            // The record is written as "new" each time the card is built, before any listener can
            // change its status.
            RelevantDB.getInstance().InsertOrUpdateCue("cue.onboarding.welcome_card", myCard.getTitle(), myCard.getDescription(), "new");
            // A swipe stores "cue_accepted", and since shouldDisplayCue hides any cue whose status
            // is not "new", the card does not return on later refreshes.
            myCard.setOnCardSwipedListener(new Card.OnCardSwiped() {
                @Override
                public void onCardSwiped(Card card, View layout) {
                    RelevantDB.getInstance().SetCueStatus("cue.onboarding.welcome_card", "cue_accepted");
                }
            });
            mCuesView.addCard(myCard);
            numCues++;
        }

        /**
         * Cues Cue
         */
        if (shouldDisplayCue("cue.onboarding.cues_card")) {
            myCard = new MyTextCard("Cues",
                    "This section is called Cues. We'll add suggestions here that let you quickly set up Relevant and get back to your life. " +
                            "\nClick or Swipe these cards to Accept or Dismiss them.",
                    false
            );
            RelevantDB.getInstance().InsertOrUpdateCue("cue.onboarding.cues_card", myCard.getTitle(), myCard.getDescription(), "new");
            myCard.setOnCardSwipedListener(new Card.OnCardSwiped() {
                @Override
                public void onCardSwiped(Card card, View layout) {
                    RelevantDB.getInstance().SetCueStatus("cue.onboarding.cues_card", "cue_accepted");
                }
            });
            mCuesView.addCard(myCard);
            numCues++;
        }

        /**
         * Shortlist Cue
         */
        if (shouldDisplayCue("cue.onboarding.shortlist_card")) {
            myCard = new MyImageCard("The Shortlist",
                    "The Shortlist allows you to customize which Notifications are important to you. It is accessible from top right button on this screen.",
                    R.drawable.onboarding_nowscreen_shortlist,
                    false
            );
            RelevantDB.getInstance().InsertOrUpdateCue("cue.onboarding.shortlist_card", myCard.getTitle(), myCard.getDescription(), "new");
            myCard.setOnCardSwipedListener(new Card.OnCardSwiped() {
                @Override
                public void onCardSwiped(Card card, View layout) {
                    RelevantDB.getInstance().SetCueStatus("cue.onboarding.shortlist_card", "cue_accepted");
                }
            });
            mCuesView.addCard(myCard);
            numCues++;
        }

        if (!NotificationHandler.getInstance().isAppEnabledToReceiveNotifications()) {
            myCard = new MyImageCard(
                    "Notifications Access",
                    "Relevant needs access to Android Notifications to work. Please enable Notifications Access by clicking here and choosing Relevant on the next Screen.",
                    R.drawable.onboarding_notifications_access,
                    true
            );

            RelevantDB.getInstance().InsertOrUpdateCue("cue.onboarding.notifications_card", myCard.getTitle(), myCard.getDescription(), "new");
            myCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system screen where the user grants notification listener access;
                    // the cue is marked accepted as soon as that screen is launched.
                    Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    mActivity.startActivity(i);
                    RelevantDB.getInstance().SetCueStatus("cue.onboarding.notifications_card", "cue_accepted");
                    Apptentive.engage(mActivity, "cues_manager.notification_cue_clicked");
                    ParseAnalytics.trackEventInBackground("cues_manager.notification_cue_clicked");
                }
            });
            myCard.setOnCardSwipedListener(new Card.OnCardSwiped() {
                @Override
                public void onCardSwiped(Card card, View layout) {
                    RelevantDB.getInstance().SetCueStatus("cue.onboarding.notifications_card", "cue_dismissed");
                    Apptentive.engage(mActivity, "cues_manager.notification_cue_dismissed");
                    ParseAnalytics.trackEventInBackground("cues_manager.notification_cue_dismissed");
                }
            });
            mCuesView.addCard(myCard);
            numCues++;
        }

        // If no onboarding cards were added, clear the cues view
        if (numCues == 0) {
            mCuesView.clearCards();
            mCuesView.refresh();
        }
        return numCues;
    }

    private int addInsightsCues() {
        // The engine's current insights; each one that passes shouldDisplayCue becomes a card.
        InsightsQueryResult[] insightsQueryResults = SeerContextEngineTask.getInstance().insightsQueryInterface.GetInsights();

        int numInsightsCues = 0;
        if (insightsQueryResults.length > 0) {
            for (final InsightsQueryResult insight : insightsQueryResults) {
                // Skip cues that were already accepted or dismissed.
                if (!shouldDisplayCue(insight.identifier)) {
                    continue;
                }

                // Insert Cue ID into DB if not already there
                RelevantDB.getInstance().InsertOrUpdateCue(insight.identifier, insight.title, insight.description, "new");

                // Every insight type gets the same kind of icon card; only the listeners attached
                // below differ by type.
                Card card = new MyIconCard(insight.title,
                        insight.description,
                        insight.imageBitmap,
                        R.drawable.ic_contact_empty,
                        "#33b6ea");

                // The type string selects the handlers: "person" adds a contact, "app" adds an app
                // filter, and any other type only shows an information dialog.
                if (insight.type.equals("person")) {
                    /**
                     * Contact Insight Cue
                     */
                    card.setOnClickListener(new View.OnClickListener() {
                        private Object mData;

                        public View.OnClickListener setData(Object data) { this.mData = data; return this; }

                        @Override
                        public void onClick(View v) {
                            InsightsQueryResult insightsResult = (InsightsQueryResult) mData;
                            // The contact fields come from extraData under fixed keys, and each
                            // value is cast to the type the constructor expects.
                            final ShortlistContact contact = new ShortlistContact(
                                    (String)insightsResult.extraData.get("CONTACT_NAME"),
                                    (String)insightsResult.extraData.get("CONTACT_PHONE_NUMBER"),
                                    (Uri) insightsResult.extraData.get("CONTACT_URI"),
                                    "RED", 0, true);

                            // A non-cancelable dialog stays up until the add's completion runnable
                            // dismisses it.
                            mProgressDialog = ProgressDialog.show(mActivity, "Please wait", "Adding to shortlist..", true);
                            mProgressDialog.setCancelable(false);
                            ((RelevantAppDataStore) mActivity.getApplication()).addShortlistContactAsync(mActivity, contact, new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    Toast toast = Toast.makeText(mActivity, "Added " + contact._name + " to Shortlist", Toast.LENGTH_LONG);
                                    toast.show();
                                    // After the add completes, insights are recomputed and every
                                    // cue is rebuilt from an empty view, so the accepted card
                                    // disappears.
                                    SeerContextEngineTask.getInstance()._insightsEngine._computeEngine.Compute(null);
                                    refreshCues(false);
                                }
                            });
                            // The status is set as soon as addShortlistContactAsync returns, not
                            // inside the completion runnable.
                            RelevantDB.getInstance().SetCueStatus(insight.identifier, "cue_accepted");

                            Apptentive.engage(mActivity, "cues_manager.contact_added_to_shortlist");
                            ParseAnalytics.trackEventInBackground("cues_manager.contact_added_to_shortlist");
                        }
                    }.setData(insight));

                    card.setOnCardSwipedListener(new Card.OnCardSwiped() {
                        @Override
                        public void onCardSwiped(Card card, View layout) {
                            // A swiped insight is stored as dismissed, which shouldDisplayCue
                            // treats as hidden from then on.
                            RelevantDB.getInstance().SetCueStatus(insight.identifier, "cue_dismissed");
                            ParseAnalytics.trackEventInBackground("cues_manager.contact_cue_dismissed");
                        }
                    });
                } else if (insight.type.equals("app")) {
                    /**
                     * App Insight Cue
                     */
                    card.setOnClickListener(new View.OnClickListener() {
                        private Object mData;

                        public View.OnClickListener setData(Object data) { this.mData = data; return this; }

                        @Override
                        public void onClick(View v) {
                            InsightsQueryResult insightsResult = (InsightsQueryResult) mData;

                            mProgressDialog = ProgressDialog.show(mActivity, "Please wait", "Adding to shortlist..", true);
                            mProgressDialog.setCancelable(false);

                            String appIdentifier = (String) insightsResult.extraData.get("APP_IDENTIFIER");
                            // Looks up the applet id for the Android app identifier in extraData,
                            // and that id builds the ShortlistApp that is added.
                            int appID = ((RelevantAppDataStore)mActivity.getApplication()).getAppletIDForForAndroidAppFilter(appIdentifier);
                            final ShortlistApp app = new ShortlistApp(appID, "RED");
                            // Declared final so the completion runnable can use the name in its
                            // toast.
                            final String appName = (String) insightsResult.extraData.get("APP_NAME");
                            ((RelevantAppDataStore) mActivity.getApplication()).addShortlistAppAsync(mActivity, app, new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    Toast toast = Toast.makeText(mActivity, "Added " + appName + " to Shortlist", Toast.LENGTH_LONG);
                                    toast.show();
                                    SeerContextEngineTask.getInstance()._insightsEngine._computeEngine.Compute(null);
                                    refreshCues(false);
                                }
                            });
                            RelevantDB.getInstance().SetCueStatus(insight.identifier, "cue_accepted");

                            Apptentive.engage(mActivity, "cues_manager.appfilter_added_to_shortlist");
                            ParseAnalytics.trackEventInBackground("cues_manager.appfilter_added_to_shortlist");
                        }
                    }.setData(insight));

                    card.setOnCardSwipedListener(new Card.OnCardSwiped() {
                        @Override
                        public void onCardSwiped(Card card, View layout) {
                            RelevantDB.getInstance().SetCueStatus(insight.identifier, "cue_dismissed");
                            ParseAnalytics.trackEventInBackground("cues_manager.appfilter_cue_dismissed");
                        }
                    });
                } else {
                    // No status change here and no swipe listener, so such a cue keeps its "new"
                    // record and is shown again on every refresh.
                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("Not implemented!")
                                    .setMessage("Eventually will let you add this applet to your shortlist directly.")
                                    .setCancelable(true)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        }
                    });
                }
                // Only insights that passed shouldDisplayCue reach this point, and each one adds
                // exactly one card to the count.
                mCuesView.addCard(card);
                numInsightsCues++;
            }
        }

        return numInsightsCues;
    }

    /**
     * Checks if a cue should be displayed
     * @param cueID
     * @return false if cue is not new or it has been seen before or it's dismissed
     */
    private Boolean shouldDisplayCue(String cueID) {
        // Defaults to showing the cue when the database has no record for the id.
        Boolean shouldDisplayCue = true;

        // Index 3 of the returned row holds the cue's status, and an empty row means the id was
        // never recorded.
        ArrayList<String> cueInfo = RelevantDB.getInstance().GetCueInfo(cueID);
        if (cueInfo.size() > 0) {
            // For every id, any stored status other than "new" hides the cue: "cue.insight.x" with
            // "cue_dismissed" is caught here, and with "cue_accepted" by the next test.
            if (cueID.startsWith("cue.insight") && cueInfo.get(3).equals("cue_dismissed")) {
                shouldDisplayCue = false;
            } else if (!cueInfo.get(3).equals("new")) {
                shouldDisplayCue = false;
            }
        }

        return shouldDisplayCue;
    }
}
