/*
 * Robolectric tests that launch the app's launcher screen through its lifecycle and check its
 * sound rows, volume buttons and ads. setUp makes every raw sound playable and collects each
 * MediaPlayer the screen creates into players in creation order, which the tests index. launch()
 * keeps the controller, so a test can pause the screen or read the one rebuilt by recreate().
 * FastSave flags saved in a test persist for later launches in that same test, so the order of
 * saveBoolean calls and launches decides what each launch sees.
 */
package com.garrilio.anti.dogsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A screen tall enough to lay out all 11 rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AntiDogSoundActivityTest {

    /**
     * Filled by the create listener; index 0 is the first sound started in a test, and a resumed
     * player adds no entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Replaced by each launch; tests use it to pause the screen or to get the instance rebuilt
     * after the consent dialog.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // Robolectric plays no audio: every raw sound is declared as one second of media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Without this, the tests could not reach the players that the screen creates internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Starts the app's launcher screen as Android does: created, started, resumed and visible. */
    private AntiDogSoundActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent rather than being named here, and the
        // cast on return requires that class to be AntiDogSoundActivity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(screen, intent).setup();
        return (AntiDogSoundActivity) controller.get();
    }

    /**
     * getChildAt counts only laid-out rows and gives null past the last one, which is why the
     * class asks for a tall screen.
     */
    private View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(position);
    }

    /**
     * Compares the image by the drawable resource it was created from: pushbtn with the indicator
     * VISIBLE while playing, play with it GONE otherwise.
     */
    private void assertRow(Activity activity, int position, boolean playing) {
        View row = row(activity, position);
        assertEquals(playing ? View.VISIBLE : View.GONE, row.findViewById(R.id.avi).getVisibility());
        ImageView image = row.findViewById(R.id.imageView1);
        assertEquals(playing ? R.drawable.pushbtn : R.drawable.play, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * getSourceResId ties the player to one raw sound, so a wrong row-to-sound mapping fails here.
     */
    private void assertPlaying(MediaPlayer player, int audioResId) {
        assertEquals(audioResId, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    /**
     * The shadow enters END only through release(), so a stopped but unreleased player fails this.
     */
    private void assertReleased(MediaPlayer player) {
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Reads each row's tvIndex text in child order, so this passes only if the rows keep the order
     * of prgmNameList.
     */
    @Test
    public void launchListsTheSoundsInOrder() throws Exception {
        AntiDogSoundActivity activity = launch();
        RecyclerView rv = activity.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tvIndex)).getText().toString());
        }
        System.out.println("Sounds on the screen: " + names);

        assertEquals(Arrays.asList(AntiDogSoundActivity.prgmNameList), names);
        assertTrue(activity.findViewById(R.id.rise).isShown());
        assertTrue(activity.findViewById(R.id.down).isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /**
     * Row 0 maps to highest_frequency, and a single tap creates exactly one player that already
     * loops.
     */
    @Test
    public void tappingARowPlaysItsSoundLooping() throws Exception {
        AntiDogSoundActivity activity = launch();
        row(activity, 0).performClick();

        assertEquals(1, players.size());
        assertPlaying(players.get(0), R.raw.highest_frequency);
        assertRow(activity, 0, true);
    }

    /**
     * The second tap pauses without releasing, and the third resumes that same player, so players
     * still holds one entry.
     */
    @Test
    public void tappingThePlayingRowPausesAndResumes() throws Exception {
        AntiDogSoundActivity activity = launch();
        row(activity, 2).performClick();
        MediaPlayer player = players.get(0);

        row(activity, 2).performClick();
        assertFalse(player.isPlaying());
        assertRow(activity, 2, false);

        row(activity, 2).performClick();
        assertEquals(1, players.size());
        assertPlaying(player, R.raw.lowest_frequency);
        assertRow(activity, 2, true);
    }

    /**
     * Switching rows releases the old player and creates a new one: players[0] is released and
     * players[1] plays row 8's meow3.
     */
    @Test
    public void tappingAnotherRowSwitchesTheSound() throws Exception {
        AntiDogSoundActivity activity = launch();
        row(activity, 0).performClick();
        row(activity, 8).performClick();

        assertReleased(players.get(0));
        assertRow(activity, 0, false);
        assertPlaying(players.get(1), R.raw.meow3);
        assertRow(activity, 8, true);
    }

    @Test
    public void volumeButtonsStepTheVolumeWithTheirAnimation() throws Exception {
        AntiDogSoundActivity activity = launch();
        List<Integer> calls = new ArrayList<>();
        // Overriding adjustVolume records its arguments instead of changing the volume; this works
        // only because the screen reads its audioManager field at click time.
        activity.audioManager = new AudioManager(activity) {
            @Override
            public void adjustVolume(int direction, int flags) {
                calls.addAll(Arrays.asList(direction, flags));
            }
        };

        activity.findViewById(R.id.rise).performClick();
        activity.findViewById(R.id.down).performClick();

        // Expects rise then down, in click order, each paired with FLAG_PLAY_SOUND.
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND), calls);
        // assertSame needs the single push_animation object on both buttons, not two equal
        // animations.
        assertSame(activity.push_animation, activity.findViewById(R.id.rise).getAnimation());
        assertSame(activity.push_animation, activity.findViewById(R.id.down).getAnimation());
    }

    @Test
    public void leavingTheScreenStopsTheSound() throws Exception {
        AntiDogSoundActivity activity = launch();
        row(activity, 4).performClick();

        // Runs onPause, which must release the player and reset row 4 to its stopped look.
        controller.pause();

        assertReleased(players.get(0));
        assertRow(activity, 4, false);
    }

    /**
     * A null npa means the requests carry no AdMobAdapter extras at all; otherwise both the banner
     * and interstitial requests must carry that npa string, for example "1" once
     * SHOW_NON_PERSONALIZE_ADS is true.
     */
    private static void assertAdsLoaded(AntiDogSoundActivity activity, String npa) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertTrue(activity.ad_mob_interstitial.isLoaded());
        for (AdRequest request : Arrays.asList(activity.banner_adRequest, activity.interstitial_adRequest)) {
            assertEquals(npa, npa == null ? request.getNetworkExtrasBundle(AdMobAdapter.class)
                    : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
    }

    /**
     * Without ads, the banner request and the interstitial are never created, so both fields stay
     * null.
     */
    private static void assertNoAds(AntiDogSoundActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertNull(activity.banner_adRequest);
        assertNull(activity.ad_mob_interstitial);
    }

    @Test
    public void adsLoadOutsideTheEeaAndCarryNpaWhenStored() throws Exception {
        assertAdsLoaded(launch(), null);

        // Saved between launches, so only the second launch sees it.
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
        assertAdsLoaded(launch(), "1");
    }

    @Test
    public void noAdsWhenRemovedOrOffline() throws Exception {
        // REMOVE_ADS alone blocks ads; it is then set back to false so that the second launch
        // tests a null active network on its own.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertNoAds(launch());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNoAds(launch());
    }

    /**
     * The de-DE locale makes the Application store EEA_USER as true, and with no stored consent,
     * the first launch builds no banner request and shows the dialog.
     */
    @Test
    @Config(qualifiers = "de-rDE-h1000dp")
    public void eeaUserIsAskedForConsentThenAdsLoad() throws Exception {
        assertNull(launch().banner_adRequest);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button recreates the screen; idling the main looper runs the posted work so
        // that controller.get() returns the rebuilt screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"));
        assertAdsLoaded((AntiDogSoundActivity) controller.get(), "1");

        // consent already given: no dialog, the ads load at once
        ShadowAlertDialog.reset();
        assertAdsLoaded(launch(), "1");
        // reset() cleared the earlier dialog, so null here shows that the second launch opened
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backShowsALoadedInterstitialElseEndsTheScreen() throws Exception {
        AntiDogSoundActivity activity = launch();
        // This InterstitialAd opens and closes inside show(), so one back press spends the loaded
        // ad (isLoaded turns false) and the screen ends.
        activity.onBackPressed();
        assertFalse(activity.ad_mob_interstitial.isLoaded());
        assertTrue(activity.isFinishing());

        // the interstitial shows over a screen that is still open
        final AntiDogSoundActivity shown = launch();
        final boolean[] finishingWhenShown = {true};
        // Replacing the listener also drops the screen's own one; the listener only records
        // whether finish had already begun when the ad opened.
        shown.ad_mob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                finishingWhenShown[0] = shown.isFinishing();
            }
        });
        shown.onBackPressed();
        assertFalse(finishingWhenShown[0]);

        // With REMOVE_ADS there is no interstitial, so back must end the screen directly.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
