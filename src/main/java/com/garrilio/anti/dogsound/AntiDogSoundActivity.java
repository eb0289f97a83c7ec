/*
 * Shows a list of eleven looping sounds that the user taps to play or pause, plus two buttons that
 * step the device volume, and runs AdMob banner and interstitial ads around the screen. onCreate
 * builds the AudioItem list and the inner AudioItemAdapter, which owns one MediaPlayer shared by
 * all rows, together with the playing row's position and holder. onResume runs the consent check
 * that either calls LoadAd or hides the ad area, and onPause releases the player. Pressing back
 * shows a loaded interstitial whose closing finishes the screen, or finishes it at once otherwise.
 */
package com.garrilio.anti.dogsound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AntiDogSoundActivity extends AppCompatActivity {

    private AudioItemAdapter audioItemAdapter;
    AudioManager audioManager;
    Button riseButton, downButton;
    Animation push_animation;
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    AdView ad_mob_banner_view;
    RelativeLayout rel_ad_layout;
    /**
     * Static reference to this screen, set in onCreate and passed to
     * GarriLioClass.DoConsentProcess when consent is still needed.
     */
    public static Activity dog_sound_activity;

    /**
     * Row titles are looked up by adapter position in onBindViewHolder, so this order must match
     * the order resources are added in onCreate; the eleven names pair one-to-one with the eleven
     * sounds.
     */
    public static String[] prgmNameList = { "Anti Dog High", "Anti Dog medium", "Anti Dog law", "Dog Whistle 1",
            "Dog Whistle 2", "Dog Whistle 3", "Dog Whistle 4", "Dog Whistle 5", "Cat Sound 1", "Cat Sound 2", "Cat Sound 3" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_dog_sound);


        // Assigned before onResume runs AdMobConsent, which hands it to the consent process.
        dog_sound_activity = this;


        getSupportActionBar().hide();


        // Loaded once and shared by both volume buttons as click feedback.
        push_animation = AnimationUtils.loadAnimation(AntiDogSoundActivity.this, R.anim.button_push);

        RecyclerView recyclerView = findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<AudioItem> audioItems = new ArrayList<>();
        // The loop runs only for i = 0, so each raw resource is added exactly once; insertion
        // order fixes each sound's row position.
        for (int i = 0; i < 1; i++) {
            audioItems.add(new AudioItem(R.raw.highest_frequency));
            audioItems.add(new AudioItem(R.raw.lower_frequency));
            audioItems.add(new AudioItem(R.raw.lowest_frequency));



            audioItems.add(new AudioItem(R.raw.whistle));
            audioItems.add(new AudioItem(R.raw.w1));
            audioItems.add(new AudioItem(R.raw.w2));
            audioItems.add(new AudioItem(R.raw.w3));
            audioItems.add(new AudioItem(R.raw.w4));
            audioItems.add(new AudioItem(R.raw.meow3));
            audioItems.add(new AudioItem(R.raw.meow1));
            audioItems.add(new AudioItem(R.raw.meow2));


        }
        // Kept in a field so onPause can reach the adapter's player.
        audioItemAdapter = new AudioItemAdapter(audioItems);
        recyclerView.setAdapter(audioItemAdapter);



        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        riseButton = findViewById(R.id.rise);
        downButton = findViewById(R.id.down);

        riseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);
                        // AudioManager adjusts the volume by one step, and FLAG_PLAY_SOUND plays a
                        // short tone at the new level.
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND );
                    }

                }
        );

        downButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(push_animation);

                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND );
                    }
                }
        );
    }


    @Override
    protected void onPause() {

        super.onPause();

        // Releasing here stops the sound when the screen leaves the foreground and resets
        // playingPosition to -1, so the next tap starts a new player.
        audioItemAdapter.stopPlayer();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so ads are requested again each time the screen comes back.
        AdMobConsent();
    }

    //---------------------------- AdMob Consent ----------------------------
    private void AdMobConsent()
    {
        // Order of checks: ads removed or device offline hides the ad area; a non-EEA user, or an
        // EEA user who already set consent, gets LoadAd; an EEA user without consent goes to the
        // consent process, and no ad is loaded here.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS") == false)
        {
            if (GarriLioClass.isOnline(AntiDogSoundActivity.this))
            {
                // check, user device is located in EEA region or not.
                if (FastSave.getInstance().getBoolean("EEA_USER") == true) // if user is from EEA region
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET") == true) // if user has already set his ad consent
                        LoadAd();
                    else
                        GarriLioClass.DoConsentProcess(AntiDogSoundActivity.this, dog_sound_activity); // set ad consent by user now
                }
                else
                    LoadAd(); // if user device is not located in EEA region then load ad
            }
            else // if no internet or device not connected to internet
            {
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
        else
        {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }

    }


    //---------------------------- AdMob Ad ----------------------------
    private void LoadAd()
    {
        try
        {

            Bundle extras = new Bundle();
            // "npa" set to "1" is the AdMob network extra asking for non-personalized ads; it is
            // attached only when that saved flag is true.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS") == true)
            {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else
            {
                // Without the extras bundle, both requests are ordinary, personalized ad requests.
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            ad_mob_banner_view = findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);


            // initialise interstitial ad
            ad_mob_interstitial = new InterstitialAd(this);
            // The unit id comes from GarriLioHelper; the banner's id is taken from its layout view
            // instead.
            ad_mob_interstitial.setAdUnitId(GarriLioHelper.ad_mob_interstitial_ad_id);

            ad_mob_interstitial.loadAd(interstitial_adRequest);

            // onAdClosed calls BackScreen, which is how a back press that showed the interstitial
            // ends up finishing the screen.
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded()
                {

                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();

                    // back to previous screen
                    BackScreen();
                }

            }); // AdListener

        }
        catch (Exception e)
        {
            // A failure here leaves ad_mob_interstitial null or unloaded, and ShowInterstitialAd
            // then falls back to BackScreen.
            e.printStackTrace();
        }
    }


    /**
     * super.onBackPressed is not called, so the screen closes only through finish in BackScreen.
     */
    @Override
    public void onBackPressed()
    {
        // the screen ends through BackScreen, after the interstitial when one shows


        // show an interstitial ad unless ads have been removed
        if (FastSave.getInstance().getBoolean("REMOVE_ADS") == false)
            ShowInterstitialAd();
        else
            BackScreen();
    }


    private void ShowInterstitialAd()
    {
        // Null when LoadAd never ran: offline, ads removed, or consent still pending on this
        // resume.
        if (ad_mob_interstitial != null)
        {
            if (ad_mob_interstitial.isLoaded()) // check if interstitial ad is loaded or not
                ad_mob_interstitial.show();
            else
                BackScreen(); // back to previous screen
        }
        else
            BackScreen(); // back to previous screen
    }



    private void BackScreen()
    {
        // close this screen

        finish();
    }


    // Play Sound
    private class AudioItemAdapter extends
            RecyclerView.Adapter<AudioItemAdapter.AudioItemsViewHolder>
            implements Handler.Callback {
        /**
         * Used only as the what tag of uiUpdateHandler messages.
         */
        private static final int MSG_UPDATE_SEEK_BAR = 1845;

        private List<AudioItem> audioItems;
        private Handler uiUpdateHandler;
        private MediaPlayer mediaPlayer;
        /**
         * Adapter position of the row whose sound the player holds; -1 means none.
         */
        private int playingPosition;
        /**
         * Holder now drawn in the playing state, or null when that row has been recycled.
         */
        private AudioItemsViewHolder playingHolder;

        AudioItemAdapter(List<AudioItem> audioItems) {
            this.audioItems = audioItems;
            this.playingPosition = -1;
            // The adapter is built in onCreate, so this Handler runs on the main thread with the
            // adapter as its callback.
            uiUpdateHandler = new Handler(this);
        }

        @Override
        public AudioItemsViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            return new AudioItemsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sounditem, parent, false));
        }

        @Override
        public void onBindViewHolder(AudioItemsViewHolder holder, final int position) {
            // When the playing row scrolls back into view, its new holder becomes playingHolder so
            // the indicator matches the player state.
            if (position == playingPosition) {
                playingHolder = holder;
                updatePlayingView();
            } else {
                updateNonPlayingView(holder);
            }

           holder.tvIndex.setText(prgmNameList[position]);

        }


        @Override
        public int getItemCount() {
            return audioItems.size();
        }

        @Override
        public void onViewRecycled(AudioItemsViewHolder holder) {
            super.onViewRecycled(holder);
            // If the recycled view is the playing row, its indicator is reset and playingHolder
            // cleared, so the view is not left showing playback once it is reused for another row.
            if (playingPosition == holder.getAdapterPosition()) {
                updateNonPlayingView(playingHolder);
                playingHolder = null;
            }
        }

        private void updateNonPlayingView(AudioItemsViewHolder holder) {
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            }
            holder.avi.setVisibility(View.GONE);
            holder.imageView1.setImageResource(R.drawable.play);
        }

        /**
         * Needs mediaPlayer and playingHolder non-null; onClick and onBindViewHolder call it only
         * after both are set.
         */
        private void updatePlayingView() {
            if (mediaPlayer.isPlaying()) {
                // The delayed message is consumed by handleMessage, which only acknowledges it.
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                playingHolder.avi.setVisibility(View.VISIBLE);
                playingHolder.imageView1.setImageResource(R.drawable.pushbtn);

            } else {
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                playingHolder.avi.setVisibility(View.GONE);
                playingHolder.imageView1.setImageResource(R.drawable.play);
            }
        }

        /**
         * Does nothing when no sound has been started or the player was already released.
         */
        void stopPlayer() {

            if (mediaPlayer != null) {
                releaseMediaPlayer();

            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_SEEK_BAR) {

                return true;
            }
            return false;
        }

        class AudioItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            AVLoadingIndicatorView avi;
            TextView tvIndex;
            RelativeLayout mainrel;
            ImageView imageView1;


            AudioItemsViewHolder(View itemView) {
                super(itemView);

                avi = itemView.findViewById(R.id.avi);

                tvIndex = itemView.findViewById(R.id.tvIndex);
                mainrel = itemView.findViewById(R.id.mainrel);

                imageView1= itemView.findViewById(R.id.imageView1);

                mainrel.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                // Example: row 3 is playing and row 5 is tapped: playingPosition becomes 5, row 3
                // shows the play icon, the old player is released and startMediaPlayer gets
                // R.raw.w2. Tapping the same row instead pauses or resumes the existing player.
                if (getAdapterPosition() == playingPosition) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        // Looping is set again on resume, so the sound keeps repeating.
                        mediaPlayer.setLooping(true);
                    }
                } else {
                    playingPosition = getAdapterPosition();
                    if (mediaPlayer != null) {
                        if (playingHolder != null) {
                            // Resets the old row's icon and indicator before the old player is
                            // released.
                            updateNonPlayingView(playingHolder);
                        }
                        mediaPlayer.release();
                    }
                    playingHolder = this;
                    startMediaPlayer(audioItems.get(playingPosition).audioResId);
                }
                updatePlayingView();
            }


        }


        private void startMediaPlayer(int audioResId) {
            // MediaPlayer.create prepares the raw resource synchronously, so start can follow at
            // once.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), audioResId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player and resets the playing row's view through
                    // releaseMediaPlayer.
                    releaseMediaPlayer();
                }
            });
            mediaPlayer.start();
            mediaPlayer.setLooping(true);

        }

        private void releaseMediaPlayer() {
            if (playingHolder != null) {


                updateNonPlayingView(playingHolder);
            }
            // Nulling the field after release lets stopPlayer and onClick see that no player
            // exists.
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = -1;
        }
    }

    /**
     * Holds one raw sound resource id; its position in the list is its row.
     */
    private static class AudioItem {
        final int audioResId;

        private AudioItem(int audioResId) {
            this.audioResId = audioResId;

        }
    }
}
