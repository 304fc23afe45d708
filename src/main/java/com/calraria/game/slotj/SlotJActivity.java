/*
 * Runs a light-chase betting game on one screen: symbol buttons raise per-symbol stakes, and a
 * start press or auto-play charges the total bet and steps a highlight around a ring of slot views
 * through handler messages. checkResult then pays each symbol, grants a free spin, starts a bar
 * bonus round or spins three jackpot wheels that pay a share of the bonus pool. Score, win, total
 * bet, bonus and every per-symbol bet exist only as TextView text, parsed for each calculation and
 * handed to GameManager for saving in doDestory. GameManager holds the spin state (positions,
 * steps, speed, target hit) and the payout rules, while the activity owns the views, the handler
 * loop and flags such as isProgressing that keep one spin running at a time. After a win the
 * player can collect it, or press rate to guess big or small for double or nothing; settings
 * panels add audio, rules, an invite and a website page, optionally behind an interstitial ad.
 */
package com.calraria.game.slotj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calraria.game.tool.SoundManager;
import com.calraria.game.tool.StringFormatManager;
import com.calraria.game.tool.ViewEffectManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class SlotJActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The four VIEW_DISPLAY codes pick the slide animation in viewEffect; the calls in this class
     * pass only SLIDE_UP_BT to show the rules panel and SLIDE_DOWN_TB to hide it.
     */
    private final static int VIEW_DISPLAY_SLIDE_UP_BT = 6;
    private final static int VIEW_DISPLAY_SLIDE_DOWN_TB = 7;
    private final static int VIEW_DISPLAY_SLIDE_UP_TB = 8;
    private final static int VIEW_DISPLAY_SLIDE_DOWN_BT = 9;
    
    /**
     * These views are the only store of score, win, total bet and the per-symbol bets: every
     * calculation parses their text back with Long.parseLong or Integer.parseInt, so anything
     * written into them must stay a plain number.
     */
    private TextView score;
    private TextView win;
    private TextView bet;
    private TextView bet_bar;
    private TextView bet_seven;
    private TextView bet_star;
    private TextView bet_water_melon;
    private TextView bet_bell;
    private TextView bet_cucumber;
    private TextView bet_orange;
    private TextView bet_apple;
    private TextView text_rate;
    private TextView text_auto;
    private TextView text_status;
    private TextView text_bonus;

    /**
     * The eight symbol buttons raise their own bet; reset, start, rate, big, small and gain are
     * switched on and off in step with the game phase by reset, prepareStartGame, checkResult,
     * checkJackpotSlotResult and the rate handlers.
     */
    private ImageButton btn_bar;
    private ImageButton btn_seven;
    private ImageButton btn_star;
    private ImageButton btn_water_melon;
    private ImageButton btn_bell;
    private ImageButton btn_cucumber;
    private ImageButton btn_orange;
    private ImageButton btn_apple;
    private ImageButton btn_reset;
    private ImageButton btn_rate;
    private ImageButton btn_big;
    private ImageButton btn_small;
    private ImageButton btn_gain;
    private ImageButton btn_start;
    private ImageButton btn_auto;
    private ImageButton btn_more;
    private Button btn_auto_start;
    private Button btn_auto_stop;
    private Button btn_rules;
    private Button btn_invite;
    private Button btn_website;
    private Button btn_audio;
    /**
     * Holds the number of automatic spins typed by the player; during auto-play startMixWheel
     * writes the remaining count back into it and stopAutoMixWheel sets it to "0".
     */
    private EditText ed_auto_counts;

    /**
     * Overlay panels: btn_auto and btn_more toggle the auto and settings panels and close the
     * other one, while the rules panel slides in and out through viewEffect.
     */
    private LinearLayout layout_rules;
    private LinearLayout layout_autoSettings;
    private LinearLayout layout_settings;

    /**
     * Package and activity class of the external chat app that receives the invite text;
     * checkLineInstalled looks for the package, and the invite intent targets this class directly
     * instead of letting the system pick a receiver.
     */
    final public static String LINE_PACKAGE_NAME = "jp.naver.line.android";
    final public static String LINE_CLASS_NAME = LINE_PACKAGE_NAME + ".activity.selectchat.SelectChatActivity";
    
    /**
     * Cells of the lit ring; the handler reaches them by the name "slot_" plus a position through
     * gm.getViewByDynamicId, and cells 10, 16 and 22 keep their own background while the highlight
     * passes over them.
     */
    private ImageView slot_1;
    private ImageView slot_2;
    private ImageView slot_3;
    private ImageView slot_4;
    private ImageView slot_5;
    private ImageView slot_6;
    private ImageView slot_7;
    private ImageView slot_8;
    private ImageView slot_9;
    private ImageView slot_10;
    private ImageView slot_11;
    private ImageView slot_12;
    private ImageView slot_13;
    private ImageView slot_14;
    private ImageView slot_15;
    private ImageView slot_16;
    private ImageView slot_17;
    private ImageView slot_18;
    private ImageView slot_19;
    private ImageView slot_20;
    private ImageView slot_21;
    private ImageView slot_22;
    private ImageView slot_23;
    private ImageView slot_24;
    
    private ImageView bet_logo_bar;
    private ImageView bet_logo_seven;
    private ImageView bet_logo_star;
    private ImageView bet_logo_water_melon;
    private ImageView bet_logo_bell;
    private ImageView bet_logo_cucumber;
    private ImageView bet_logo_orange;
    private ImageView bet_logo_apple;
    
    /**
     * gm holds the spin state, payout rules and saved values, som plays and stops sounds, vm runs
     * blink effects, and inputManager hides the keyboard after the auto-count field is used.
     */
    private GameManager gm;
    private SoundManager som;
    private ViewEffectManager vm;
    private InputMethodManager inputManager;
    
    /**
     * One daemon Timer per symbol button drives the repeat while the button is held; release
     * cancels and nulls it, and initTimers builds a new one before the next press, since a
     * cancelled java.util.Timer refuses further schedule calls.
     */
    private Timer timer_btn_bar;
    private Timer timer_btn_seven;
    private Timer timer_btn_star;
    private Timer timer_btn_water_melon;
    private Timer timer_btn_bell;
    private Timer timer_btn_cucumber;
    private Timer timer_btn_orange;
    private Timer timer_btn_apple;

    /**
     * True from the moment a spin is requested until its result settles; the start button and
     * startMixWheel test it so a second spin cannot begin over a running one.
     */
    private boolean isProgressing = false;
    /**
     * Stays true until the first spin is actually charged in prepareStartGame; reset only disables
     * slot_4 while it is true.
     */
    private boolean isInit = true;
    /**
     * Set by a free-spin hit in checkResult; it makes the next prepareStartGame skip the charge
     * and keeps the symbol buttons locked after that result.
     */
    private boolean isOnceMore = false;
    /**
     * isWin records whether the last result paid anything, isAutoPlayProgressing whether auto-play
     * is counting down, isJackpot whether jackpot wheels are spinning, and isBar whether a bar win
     * is starting a bonus round.
     */
    private boolean isWin = false;
    private boolean isAutoPlayProgressing = false;
    private boolean isJackpot = false;
    private boolean isBar = false;
    /**
     * Passed to every som.play call and saved by doDestory; the audio button flips it.
     */
    private boolean audioOn = true;
    /**
     * Saved flag telling whether the rating dialog was answered; once true, a confirmed back press
     * exits without the dialog.
     */
    private boolean rate = false;

    PowerManager.WakeLock wakeLock = null;
    InterstitialAd mInterstitialAd = null;
    
    /**
     * Time of the back press that showed the exit toast, with 0 meaning none yet; a second press
     * within pressBackDelay milliseconds of it exits.
     */
    private long lastPressBack = 0;
    private long pressBackDelay = 3000;
    
    /**
     * autoCounts is the number of automatic spins left; bonusCounts is the number of bar bonus
     * rounds still to run.
     */
    private int autoCounts = 0;
    private int bonusCounts = 0;

    // Bundle "value" repeats a held bet button; "what" codes drive the slot lights, game start and blinking
    private Handler handler = new Handler(){
        // The handler is created with the activity on the main thread, so this method runs there;
        // the Timer threads and the delayed game loop send messages here so that every view change
        // happens on the main thread.
        public void handleMessage (Message msg) {
            try {
                Bundle bundle = msg.getData();
    
                // sendEmptyMessage carries an empty bundle, so only the held-button repeats from
                // sendMessage reach this branch. The values are the bet categories that onTouch
                // passes.
                if (bundle!=null && bundle.size()>0) {
                    // The bundle key "value" is written only by sendMessage, with one of the
                    // GameManager symbol values.
                    int pressType = bundle.getInt("value");
    
                    if (pressType==GameManager.VALUE_BAR) { increaseBet(btn_bar); }
                    else if (pressType==GameManager.VALUE_SEVEN) { increaseBet(btn_seven); }
                    else if (pressType==GameManager.VALUE_STAR) { increaseBet(btn_star); }
                    else if (pressType==GameManager.VALUE_WATER_MELON) { increaseBet(btn_water_melon); }
                    else if (pressType==GameManager.VALUE_BELL) { increaseBet(btn_bell); }
                    else if (pressType==GameManager.VALUE_CUCMBER) { increaseBet(btn_cucumber); }
                    else if (pressType==GameManager.VALUE_ORANGE) { increaseBet(btn_orange); }
                    else if (pressType==GameManager.VALUE_APPLE) { increaseBet(btn_apple); }
    
                    // After each repeated bet the status and the start and reset buttons follow
                    // the total: a non-zero total enables both, a zero total disables both.
                    if (gm.isNotZero(bet)) {
                        updStatus(getString(R.string.welcome));
                        btn_start.setEnabled(true);
                        btn_reset.setEnabled(true);
                    } else {
                        updStatus(getString(R.string.no_bet));
                        btn_start.setEnabled(false);
                        btn_reset.setEnabled(false);
                    }
                }

                // Each step of the main chase sends 100 then 101: 100 turns the cell just left
                // (cp1) back to its normal colour and enables it, while 101 disables the new cell
                // (cp2) and paints it with the focus colour.
                if (msg.what==100) {
                    View v = gm.getViewByDynamicId("slot_"+gm.getCp1());
                    v.setEnabled(true);

                    if (v.getId()!=slot_10.getId() && v.getId()!=slot_16.getId() && v.getId()!=slot_22.getId()) {
                        v.setBackgroundColor(getResources().getColor(R.color.System_Color_slot));
                    }
                } else if (msg.what==101) {
                    // cp2 is the position the chase has just moved to, set in startGame before
                    // this message is sent.
                    View v = gm.getViewByDynamicId("slot_"+gm.getCp2());
                    v.setEnabled(false);

                    if (v.getId()!=slot_10.getId() && v.getId()!=slot_16.getId() && v.getId()!=slot_22.getId()) {
                        v.setBackgroundColor(getResources().getColor(R.color.System_Color_slot_focus));
                    }
                } else if (msg.what==102) {
                    // Both the start button and startMixWheel send 102, so manual and automatic
                    // spins go through the same score check and charge in prepareStartGame.
                    prepareStartGame();
                } else if (msg.what==200) {
                    // 200 and 201 repeat 100 and 101 for the bonus chase in startBonusGame.
                    View v = gm.getViewByDynamicId("slot_"+gm.getCp1());
                    v.setEnabled(true);

                    if (v.getId()!=slot_10.getId() && v.getId()!=slot_16.getId() && v.getId()!=slot_22.getId()) {
                        v.setBackgroundColor(getResources().getColor(R.color.System_Color_slot));
                    }
                } else if (msg.what==201) {
                    View v = gm.getViewByDynamicId("slot_"+gm.getCp2());
                    v.setEnabled(false);

                    if (v.getId()!=slot_10.getId() && v.getId()!=slot_16.getId() && v.getId()!=slot_22.getId()) {
                        v.setBackgroundColor(getResources().getColor(R.color.System_Color_slot_focus));
                    }
                } else if (msg.what==300) {
                    // Sent by reset: clears any running animation, such as the bonus blink, from
                    // every cell 1 to ITEM_COUNTS.
                    for (int i=1; i<=GameManager.ITEM_COUNTS; i++) {
                        gm.getViewByDynamicId("slot_"+i).clearAnimation();
                    }
                } else if (msg.what==301) {
                    // Sent by the last bonus check: every position listed in gm.getBonusHitAry
                    // blinks, with 500 passed to vm.blink.
                    ArrayList<Integer> bonusHitAry = gm.getBonusHitAry();

                    for (int i=0; i<bonusHitAry.size(); i++) {
                        View v = gm.getViewByDynamicId("slot_"+bonusHitAry.get(i));
                        vm.blink(v, 500);
                    }
                }
            } catch (Exception e) {
                // Any exception in a message is printed and dropped, so one failed lookup does not
                // stop later messages from being handled.
                e.printStackTrace();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot_j);
        // The fullscreen flag is set after the layout is inflated; everything else is built in
        // init.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }
    
    private void init() {
        // The wake lock and the per-button timers are ready before any view is touched, and gm is
        // created before the views because init reads saved values from it.
        acquireWakeLock();
        initTimers();
        
        gm = new GameManager(this);
        som = new SoundManager(this);
        vm = new ViewEffectManager();
        inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // View lookups must all finish before setAD, the saved-value restore and reset, which read
        // and write these fields.
        layout_rules = (LinearLayout) findViewById(R.id.layout_rules);
        layout_autoSettings = (LinearLayout) findViewById(R.id.layout_autoSettings);
        layout_settings = (LinearLayout) findViewById(R.id.layout_settings);

        btn_auto_start = (Button) findViewById(R.id.btn_auto_start);
        btn_auto_stop = (Button) findViewById(R.id.btn_auto_stop);
        ed_auto_counts = (EditText) findViewById(R.id.ed_auto_counts);
        btn_audio = (Button) findViewById(R.id.btn_audio);
        btn_rules = (Button) findViewById(R.id.btn_rules);
        btn_invite = (Button) findViewById(R.id.btn_invite);
        btn_website = (Button) findViewById(R.id.btn_website);

        text_auto = (TextView) findViewById(R.id.text_auto);
        score = (TextView) findViewById(R.id.score);
        win = (TextView) findViewById(R.id.win);
        bet = (TextView) findViewById(R.id.bet);
        bet_bar = (TextView) findViewById(R.id.bet_bar);
        bet_seven = (TextView) findViewById(R.id.bet_seven);
        bet_star = (TextView) findViewById(R.id.bet_star);
        bet_water_melon = (TextView) findViewById(R.id.bet_water_melon);
        bet_bell = (TextView) findViewById(R.id.bet_bell);
        bet_cucumber = (TextView) findViewById(R.id.bet_cucumber);
        bet_orange = (TextView) findViewById(R.id.bet_orange);
        bet_apple = (TextView) findViewById(R.id.bet_apple);
        text_rate = (TextView) findViewById(R.id.text_rate);
        text_status = (TextView) findViewById(R.id.text_status);
        text_bonus = (TextView) findViewById(R.id.text_bonus);
        
        bet_logo_bar = (ImageView) findViewById(R.id.bet_logo_bar);
        bet_logo_seven = (ImageView) findViewById(R.id.bet_logo_seven);
        bet_logo_star = (ImageView) findViewById(R.id.bet_logo_star);
        bet_logo_water_melon = (ImageView) findViewById(R.id.bet_logo_water_melon);
        bet_logo_bell = (ImageView) findViewById(R.id.bet_logo_bell);
        bet_logo_cucumber = (ImageView) findViewById(R.id.bet_logo_cucumber);
        bet_logo_orange = (ImageView) findViewById(R.id.bet_logo_orange);
        bet_logo_apple = (ImageView) findViewById(R.id.bet_logo_apple);
    
        slot_1 = (ImageView) findViewById(R.id.slot_1);
        slot_2 = (ImageView) findViewById(R.id.slot_2);
        slot_3 = (ImageView) findViewById(R.id.slot_3);
        slot_4 = (ImageView) findViewById(R.id.slot_4);
        slot_5 = (ImageView) findViewById(R.id.slot_5);
        slot_6 = (ImageView) findViewById(R.id.slot_6);
        slot_7 = (ImageView) findViewById(R.id.slot_7);
        slot_8 = (ImageView) findViewById(R.id.slot_8);
        slot_9 = (ImageView) findViewById(R.id.slot_9);
        slot_10 = (ImageView) findViewById(R.id.slot_10);
        slot_11 = (ImageView) findViewById(R.id.slot_11);
        slot_12 = (ImageView) findViewById(R.id.slot_12);
        slot_13 = (ImageView) findViewById(R.id.slot_13);
        slot_14 = (ImageView) findViewById(R.id.slot_14);
        slot_15 = (ImageView) findViewById(R.id.slot_15);
        slot_16 = (ImageView) findViewById(R.id.slot_16);
        slot_17 = (ImageView) findViewById(R.id.slot_17);
        slot_18 = (ImageView) findViewById(R.id.slot_18);
        slot_19 = (ImageView) findViewById(R.id.slot_19);
        slot_20 = (ImageView) findViewById(R.id.slot_20);
        slot_21 = (ImageView) findViewById(R.id.slot_21);
        slot_22 = (ImageView) findViewById(R.id.slot_22);
        slot_23 = (ImageView) findViewById(R.id.slot_23);
        slot_24 = (ImageView) findViewById(R.id.slot_24);
        
        btn_bar = (ImageButton) findViewById(R.id.btn_bar);
        btn_seven = (ImageButton) findViewById(R.id.btn_seven);
        btn_star = (ImageButton) findViewById(R.id.btn_star);
        btn_water_melon = (ImageButton) findViewById(R.id.btn_water_melon);
        btn_bell = (ImageButton) findViewById(R.id.btn_bell);
        btn_cucumber = (ImageButton) findViewById(R.id.btn_cucumber);
        btn_orange = (ImageButton) findViewById(R.id.btn_orange);
        btn_apple = (ImageButton) findViewById(R.id.btn_apple);
        btn_reset = (ImageButton) findViewById(R.id.btn_reset);
        btn_rate = (ImageButton) findViewById(R.id.btn_rate);
        btn_big = (ImageButton) findViewById(R.id.btn_big);
        btn_small = (ImageButton) findViewById(R.id.btn_small);
        btn_gain = (ImageButton) findViewById(R.id.btn_gain);
        btn_start = (ImageButton) findViewById(R.id.btn_start);
        btn_auto = (ImageButton) findViewById(R.id.btn_auto);
        btn_more = (ImageButton) findViewById(R.id.btn_more);
        
        // Ads are set up once the views exist, since setAD looks up the banner view and its close
        // listener touches layout_settings and layout_rules.
        setAD();
        
        // The saved audio choice is restored; only the off case changes the button label here.
        audioOn = gm.getAudioStatus();
        
        if (!audioOn) {
            btn_audio.setText(getString(R.string.btn_audio_off));
        }
        
        // Restores whether the rating dialog was already answered, which onKeyDown uses on exit.
        rate = gm.getRateStatus();
        
        // Saved bonus, score and total bet go straight into their views, which are from then on
        // the live store for these values.
        text_bonus.setText(gm.getBonusScore());
        score.setText(gm.getCurScore());
        bet.setText(gm.getTotalBet());

        // The saved per-symbol bets come back in the fixed order bar, seven, star, water melon,
        // bell, cucumber, orange, apple, the same order doDestory passes to gm.setBets; when gm
        // returns null the views keep their layout text.
        String bets[] = gm.getBets();

        if (bets!=null) {
            bet_bar.setText(bets[0]);
            bet_seven.setText(bets[1]);
            bet_star.setText(bets[2]);
            bet_water_melon.setText(bets[3]);
            bet_bell.setText(bets[4]);
            bet_cucumber.setText(bets[5]);
            bet_orange.setText(bets[6]);
            bet_apple.setText(bets[7]);
        }
        
        // The app's version name is shown in text_version_name; any failure is ignored and the
        // field keeps its layout text.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            TextView text_version_name = (TextView) findViewById(R.id.text_version_name);
            text_version_name.setText(versionName);
        } catch (Exception e) {;}

        // One font from the app assets is applied to all numeric displays.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DISPLAY_FREE_TFB.ttf");
        score.setTypeface(tf);
        win.setTypeface(tf);
        bet.setTypeface(tf);
        bet_bar.setTypeface(tf);
        bet_seven.setTypeface(tf);
        bet_star.setTypeface(tf);
        bet_water_melon.setTypeface(tf);
        bet_bell.setTypeface(tf);
        bet_cucumber.setTypeface(tf);
        bet_orange.setTypeface(tf);
        bet_apple.setTypeface(tf);
        text_rate.setTypeface(tf);
        text_bonus.setTypeface(tf);

        // The symbol buttons get only the touch listener, so holding one repeats its bet through
        // onTouch and the timers.
        btn_bar.setOnTouchListener(this);
        btn_seven.setOnTouchListener(this);
        btn_star.setOnTouchListener(this);
        btn_water_melon.setOnTouchListener(this);
        btn_bell.setOnTouchListener(this);
        btn_cucumber.setOnTouchListener(this);
        btn_orange.setOnTouchListener(this);
        btn_apple.setOnTouchListener(this);

        // The rules panel itself is clickable so a tap on it slides it away; the remaining
        // controls share onClick.
        layout_rules.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_rate.setOnClickListener(this);
        btn_big.setOnClickListener(this);
        btn_small.setOnClickListener(this);
        btn_gain.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_auto.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_auto_start.setOnClickListener(this);
        btn_auto_stop.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_rules.setOnClickListener(this);
        btn_invite.setOnClickListener(this);
        btn_website.setOnClickListener(this);

        // IMAGE_WIDTH and IMAGE_HEIGHT must be set before initWheel, because each
        // SlotMachineAdapter reads them when it is built.
        setWheelImage(this);

        initWheel(R.id.jackpot_slot_1);
        initWheel(R.id.jackpot_slot_2);
        initWheel(R.id.jackpot_slot_3);
        
        // reset runs last so the button states match the bets just restored into the views.
        reset();
    }
    
    /**
     * Ads load only when R.bool.display_ad is true; otherwise mInterstitialAd stays null, and the
     * rules, invite and website actions run at once without an ad.
     */
    private void setAD() {
        Resources resources = getResources();
        
        if (resources.getBoolean(R.bool.display_ad)) {
            AdView adView = (AdView) findViewById(R.id.adView);
            // The banner request marks the emulator and the listed device hashes as test devices
            // for the ads library.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("ACE889093E43DF1EA111E78DCE31B05C")
                    .addTestDevice("7593E074D0AF895D76A6BC96298CF2B8")
                    .addTestDevice("0FB61B1F928261FC22262485DE1E5BE9")
                    .build();
            adView.loadAd(adRequest);

            // The interstitial is loaded ahead of time so isLoaded can already be true when a
            // settings action asks for it.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.page_ad_unit_id));
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A new interstitial is requested as soon as one closes, so the next gated
                    // action can show one.
                    requestNewInterstitial();

                    // nextFlow records which action was waiting for the ad: invite, website or
                    // rules. The action runs here once the ad is closed.
                    if (gm.getNextFlow()==GameManager.NEXT_FLOW_INVITE) {
                        // The invite was held back until the ad closed; it sends the invite text
                        // to the chat app and clears nextFlow so a later close does not repeat it.
                        layout_settings.setVisibility(View.GONE);
                        
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setClassName(LINE_PACKAGE_NAME, LINE_CLASS_NAME);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_line_wording));
                        startActivity(intent);
                        
                        gm.setNextFlow(0);
                    } else if (gm.getNextFlow()==GameManager.NEXT_FLOW_WEBSITE) {
                        // Opens the in-app web view with the site address plus a ts query holding
                        // the current time in milliseconds, so each request carries a different
                        // URL.
                        layout_settings.setVisibility(View.GONE);

                        Intent intent = new Intent();
                        intent.setClass(SlotJActivity.this, CustWebView.class);
                        intent.putExtra("WEB_ACTION_URL", getString(R.string.website_url)+"?ts="+System.currentTimeMillis());
                        startActivity(intent);

                        gm.setNextFlow(0);
                    } else if (gm.getNextFlow()==GameManager.NEXT_FLOW_RULES) {
                        // Rules after an ad: the settings panel closes and the rules panel slides
                        // up from the bottom.
                        layout_settings.setVisibility(View.GONE);
                        viewEffect(layout_rules, VIEW_DISPLAY_SLIDE_UP_BT, View.VISIBLE);
                    }
                }
            });
        }
    }
    
    /**
     * Builds the same test-device request as the banner; it relies on mInterstitialAd already
     * existing, which holds because only setAD and its close listener call it, after the object is
     * created.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("ACE889093E43DF1EA111E78DCE31B05C")
                .addTestDevice("7593E074D0AF895D76A6BC96298CF2B8")
                .addTestDevice("0FB61B1F928261FC22262485DE1E5BE9")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    
    /**
     * Creates only the timers that are null, leaving any that are running; onTouch calls it on
     * each press because a release nulls that button's timer.
     */
    private void initTimers() {
        if (timer_btn_bar==null) { timer_btn_bar = new Timer(true); }
        if (timer_btn_seven==null) { timer_btn_seven = new Timer(true); }
        if (timer_btn_star==null) { timer_btn_star = new Timer(true); }
        if (timer_btn_water_melon==null) { timer_btn_water_melon = new Timer(true); }
        if (timer_btn_bell==null) { timer_btn_bell = new Timer(true); }
        if (timer_btn_cucumber==null) { timer_btn_cucumber = new Timer(true); }
        if (timer_btn_orange==null) { timer_btn_orange = new Timer(true); }
        if (timer_btn_apple==null) { timer_btn_apple = new Timer(true); }
    }
    
    @Override
    public void onClick(View v) {
        // A click on a symbol raises that bet, and start and reset follow whether the total is now
        // non-zero.
        if (v.getId()==btn_bar.getId() || v.getId()==btn_seven.getId() || v.getId()==btn_star.getId() || v.getId()==btn_water_melon.getId() || v.getId()==btn_bell.getId() || v.getId()==btn_cucumber.getId() || v.getId()==btn_orange.getId() || v.getId()==btn_apple.getId()) {
            increaseBet(v);

            if (gm.isNotZero(bet)) {
                updStatus(getString(R.string.welcome));
                btn_start.setEnabled(true);
                btn_reset.setEnabled(true);
            } else {
                updStatus(getString(R.string.no_bet));
                btn_start.setEnabled(false);
                btn_reset.setEnabled(false);
            }
        } else if (v.getId()==btn_reset.getId()) {
            // Reset clears every per-symbol bet and the total through gm.clearValue with their
            // length limits, locks start and reset, and unlocks all symbol buttons since no bet is
            // at its cap any more.
            btn_start.setEnabled(false);
            btn_reset.setEnabled(false);
            btn_bar.setEnabled(true);
            btn_seven.setEnabled(true);
            btn_star.setEnabled(true);
            btn_water_melon.setEnabled(true);
            btn_bell.setEnabled(true);
            btn_cucumber.setEnabled(true);
            btn_orange.setEnabled(true);
            btn_apple.setEnabled(true);

            gm.clearValue(bet_bar, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_seven, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_star, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_water_melon, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_bell, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_cucumber, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_orange, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet_apple, GameManager.MAX_BET_LENGTH);
            gm.clearValue(bet, GameManager.MAX_TOTAL_BET_LENGTH);
            updStatus(getString(R.string.no_bet));
        } else if (v.getId()==btn_start.getId()) {
            // The flag is set here before message 102 runs prepareStartGame; if the score is
            // short, prepareStartGame clears it again.
            if (!isProgressing) {
                isProgressing = true;
                handler.sendEmptyMessage(102);
            }
        } else if (v.getId()==btn_rate.getId()) {
            // Starts the guess: sound stops, rate and gain are switched off and big and small on,
            // so the win cannot be collected until a guess wins or loses.
            som.stop();
            btn_rate.setEnabled(false);
            btn_gain.setEnabled(false);
            btn_big.setEnabled(true);
            btn_small.setEnabled(true);
            updStatus(getString(R.string.guess_rate_start));
        } else if (v.getId()==btn_big.getId()) {
            // getRandomRate and guessRateWin take the guess, big or small. A win doubles the win, a
            // loss loses it through reset(), and anything else is a tie that keeps the win.
            int rn = gm.getRandomRate(GameManager.GUESS_RATE_BIG);
            // The drawn number is shown in text_rate, padded to MAX_RATE_LENGTH, before the
            // outcome is judged.
            updRateText(rn+"");

            // On a win the amount is doubled from its text, for example 150 becomes 300, gain
            // comes back on and big and small stay on, so the player may collect or keep guessing.
            if (gm.guessRateWin(rn, GameManager.GUESS_RATE_BIG)==GameManager.GUESS_RATE_WIN) {
                updWinText(Long.toString((Long.parseLong(win.getText().toString())*2)));
                btn_gain.setEnabled(true);
                updStatus(getString(R.string.guess_rate_win));
            } else if (gm.guessRateWin(rn, GameManager.GUESS_RATE_BIG)==GameManager.GUESS_RATE_LOSE) {
                // A lost guess gives up the whole win: reset sets the win display to zero and
                // re-arms the buttons for a new spin.
                updStatus(getString(R.string.guess_rate_lose));
                reset();
            } else {
                updStatus(getString(R.string.guess_rate_even));
            }
        } else if (v.getId()==btn_small.getId()) {
            // Same as big but with GUESS_RATE_SMALL, passed both to the draw and to the judgement.
            int rn = gm.getRandomRate(GameManager.GUESS_RATE_SMALL);
            updRateText(rn+"");

            if (gm.guessRateWin(rn, GameManager.GUESS_RATE_SMALL)==GameManager.GUESS_RATE_WIN) {
                updWinText(Long.toString((Long.parseLong(win.getText().toString())*2)));
                btn_gain.setEnabled(true);
                updStatus(getString(R.string.guess_rate_win));
            } else if (gm.guessRateWin(rn, GameManager.GUESS_RATE_SMALL)==GameManager.GUESS_RATE_LOSE) {
                updStatus(getString(R.string.guess_rate_lose));
                reset();
            } else {
                updStatus(getString(R.string.guess_rate_even));
            }
        } else if (v.getId()==btn_gain.getId()) {
            // Collect: score plus win, for example 1000 + 300 = 1300, then the win is cleared and
            // reset re-arms the board.
            updScoreText(Long.toString((Long.parseLong(score.getText().toString())+Long.parseLong(win.getText().toString()))));
            updWinText("0");
            reset();
        } else if (v.getId()==btn_auto.getId()) {
            // Toggles the auto panel and always closes the settings panel, so at most one of the
            // two is open.
            layout_autoSettings.setVisibility(layout_autoSettings.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
            layout_settings.setVisibility(View.GONE);
        } else if (v.getId()==btn_auto_start.getId()) {
            try {
                // The panel closes and the keyboard opened for ed_auto_counts is hidden before the
                // count is read.
                layout_autoSettings.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(ed_auto_counts.getWindowToken(), 0);

                // An empty field is taken as a request to stop auto-play.
                if (ed_auto_counts.getText().toString()==null || ed_auto_counts.getText().toString().length()==0) {
                    stopAutoMixWheel();
                } else {
                    // The count is read 100 ms later; only a value above zero sets autoCounts and
                    // the auto flag and queues the first spin through startAutoMixWheel.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ed_auto_counts.getText()!=null && ed_auto_counts.getText().toString()!=null) {
                                if (Integer.parseInt(ed_auto_counts.getText().toString()) > 0) {
                                    autoCounts = Integer.parseInt(ed_auto_counts.getText().toString());
                                    isAutoPlayProgressing = true;
                                    startAutoMixWheel();
                                }
                            }
                        }
                    }, 100);
                }
            } catch (Exception e) {;}
        } else if (v.getId()==btn_auto_stop.getId()) {
            // Stop closes the panel, hides the keyboard and zeroes the count and the auto flag; a
            // spin already running finishes, and its result then takes the manual path.
            layout_autoSettings.setVisibility(View.GONE);
            inputManager.hideSoftInputFromWindow(ed_auto_counts.getWindowToken(), 0);
            stopAutoMixWheel();
        } else if (v.getId()==btn_more.getId()) {
            // Toggles the settings panel and always closes the auto panel.
            layout_settings.setVisibility(layout_settings.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
            layout_autoSettings.setVisibility(View.GONE);
        } else if (v.getId()==btn_audio.getId()) {
            layout_settings.setVisibility(View.GONE);
            
            // The assignment flips audioOn and the if tests the new value: going from on to off
            // takes the else branch, which also stops any sound that is playing.
            if (audioOn = !audioOn) {
                btn_audio.setText(getString(R.string.btn_audio_on));
                Toast.makeText(this, getString(R.string.audio_on), Toast.LENGTH_SHORT).show(); 
            } else {
                som.stop();
                btn_audio.setText(getString(R.string.btn_audio_off));
                Toast.makeText(this, getString(R.string.audio_off), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId()==btn_rules.getId()) {
            // The rules are gated behind an interstitial only when one is loaded and gm.canShowAD
            // allows it; the show is recorded with gm.setLastShowAD, and nextFlow makes the close
            // listener open the rules afterwards.
            if (mInterstitialAd!=null && mInterstitialAd.isLoaded() && gm.canShowAD()) {
                mInterstitialAd.show();
                gm.setLastShowAD();
                gm.setNextFlow(GameManager.NEXT_FLOW_RULES);
            } else {
                // Without an ad the settings panel closes and the rules slide up at once.
                layout_settings.setVisibility(View.GONE);
                viewEffect(layout_rules, VIEW_DISPLAY_SLIDE_UP_BT, View.VISIBLE);
            }
        } else if (v.getId()==layout_rules.getId()) {
            // A tap on the rules panel slides it down and hides it.
            viewEffect(layout_rules, VIEW_DISPLAY_SLIDE_DOWN_TB, View.INVISIBLE);
        } else if (v.getId()==btn_invite.getId()) {
            // Invites need the chat app installed; without it only a toast is shown and no ad is
            // used.
            if (checkLineInstalled()) {
                if (mInterstitialAd!=null && mInterstitialAd.isLoaded() && gm.canShowAD()) {
                    mInterstitialAd.show();
                    gm.setLastShowAD();
                    gm.setNextFlow(GameManager.NEXT_FLOW_INVITE);
                } else {
                    // No ad to show, so the invite intent goes straight to the chat app's
                    // select-chat activity with the invite wording as text/plain.
                    layout_settings.setVisibility(View.GONE);
                    
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName(LINE_PACKAGE_NAME, LINE_CLASS_NAME);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_line_wording));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, getString(R.string.line_is_not_installed), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId()==btn_website.getId()) {
            // The website follows the same pattern: an ad first if allowed, with the page opened
            // from onAdClosed, or the page at once.
            if (mInterstitialAd!=null && mInterstitialAd.isLoaded() && gm.canShowAD()) {
                mInterstitialAd.show();
                gm.setLastShowAD();
                gm.setNextFlow(GameManager.NEXT_FLOW_WEBSITE);
            } else {
                layout_settings.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.setClass(this, CustWebView.class);
                intent.putExtra("WEB_ACTION_URL", getString(R.string.website_url)+"?ts="+System.currentTimeMillis());
                startActivity(intent);
            }
        }
    }
    
    /**
     * Walks the list of installed applications and returns true on the first whose package name
     * equals LINE_PACKAGE_NAME; an empty list or no match gives false.
     */
    private boolean checkLineInstalled() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(LINE_PACKAGE_NAME)) {
                installed = true;
                break;
            }
        }
        
        return installed;
    }
    
    /**
     * Values pass through StringFormatManager.fillZero with their length limit before display; the
     * result is read back with Long.parseLong later, so it must stay numeric.
     */
    private void updBonusText(String s) {
        text_bonus.setText(StringFormatManager.fillZero(s, GameManager.MAX_SCORE_LENGTH));
    }
    
    private void updScoreText(String s) {
        score.setText(StringFormatManager.fillZero(s, GameManager.MAX_SCORE_LENGTH));
    }
    
    private void updRateText(String s) {
        text_rate.setText(StringFormatManager.fillZero(s, GameManager.MAX_RATE_LENGTH));
    }
    
    /**
     * Runs on message 102: every bet and control button is locked for the spin first, then the
     * score is checked against the total bet.
     */
    private void prepareStartGame() {
        btn_start.setEnabled(false);
        btn_reset.setEnabled(false);
        btn_bar.setEnabled(false);
        btn_seven.setEnabled(false);
        btn_star.setEnabled(false);
        btn_water_melon.setEnabled(false);
        btn_bell.setEnabled(false);
        btn_cucumber.setEnabled(false);
        btn_orange.setEnabled(false);
        btn_apple.setEnabled(false);

        // The spin needs a score at least equal to the total bet, for example a score of 40 covers
        // a bet of 30 but a score of 20 does not.
        if ((Long.parseLong(score.getText().toString()))>=Integer.parseInt(bet.getText().toString())) {
            // A free spin from the previous result skips both the pool top-up and the charge.
            if (!isOnceMore) {
                // The bonus pool grows by the bet times BET_BONUS_RATE over 100, with integer
                // division; for example a bet of 30 with a rate of 5 adds (30*5)/100 = 1, and the
                // next line takes 30 off the score.
                updBonusText(Long.toString((Long.parseLong(text_bonus.getText().toString()) + ((Integer.parseInt(bet.getText().toString())*GameManager.BET_BONUS_RATE)/100) )));
                updScoreText(Long.toString((Long.parseLong(score.getText().toString())-Long.parseLong(bet.getText().toString()))));
            }

            // The spin sound starts, startGame(true) sets up a new target and begins the chase,
            // and isInit turns false so reset stops touching slot_4.
            som.play(1, -1, audioOn);

            startGame(true);
            isInit = false;
            updStatus(getString(R.string.welcome));
        } else {
            // Not enough score: the status says so and isProgressing is cleared so a later start
            // request is accepted.
            updStatus(getString(R.string.score_not_enough));
            isProgressing = false;
        }
    }
    
    /**
     * Keeps the field and the text_auto display in step.
     */
    private void setAutoCounts(int c) {
        autoCounts = c;
        text_auto.setText(c+"");
    }
    
    /**
     * Another automatic spin is queued only while at least one remains; for example with
     * autoCounts 2, two spins run (counts 1 then 0), and the next call sees 0 - 1 < 0 and stops
     * auto-play.
     */
    private void startAutoMixWheel() {
        if (autoCounts - 1 >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMixWheel();
                }
            }, GameManager.START_AUTO_MIX_WHELL_DELAY);
        } else {
            stopAutoMixWheel();
        }
    }
    
    /**
     * Clears the auto flag and sets both the input field and the counter display to zero.
     */
    private void stopAutoMixWheel() {
        isAutoPlayProgressing = false;
        ed_auto_counts.setText("0");
        setAutoCounts(0);
    }
    
    /**
     * Automatic spin: it claims isProgressing, then refuses to spin on a zero score, a zero total
     * bet or a score below the bet, and each refusal clears the flag and stops auto-play.
     */
    private void startMixWheel() {
        if (!isProgressing) {
            isProgressing = true;
        
            // Reset is enabled again on the score refusals so the bets can be cleared.
            if (Long.parseLong(score.getText().toString()) <= 0) {
                updStatus(getString(R.string.no_score));
                btn_reset.setEnabled(true);
                isProgressing = false;
                stopAutoMixWheel();
            } else if (Long.parseLong(bet.getText().toString()) <= 0) {
                updStatus(getString(R.string.no_bet));
                isProgressing = false;
                stopAutoMixWheel();
            } else if (Long.parseLong(score.getText().toString()) < Long.parseLong(bet.getText().toString())) {
                updStatus(getString(R.string.score_not_enough));
                btn_reset.setEnabled(true);
                isProgressing = false;
                stopAutoMixWheel();
            } else {
                // A spin is consumed only in auto-play; the remaining count is written both to the
                // input field and to text_auto.
                if (isAutoPlayProgressing) {
                    autoCounts--;
                    ed_auto_counts.setText((autoCounts+""));
                    setAutoCounts(autoCounts);
                }

                // The actual start goes through message 102 and prepareStartGame, the same path as
                // a manual start.
                handler.sendEmptyMessage(102);
            }
        }
    }
    
    /**
     * Steps the chase once per call and reschedules itself on the handler; useBtn true marks the
     * first step, which zeroes steps and cp1/cp2, sets the starting delay and has gm choose the
     * hit for this spin.
     */
    private void startGame (boolean useBtn) {
        if (useBtn) {
            gm.setSteps(0);
            gm.setStartSpeed(GameManager.DEFAULT_START_SPEED);
            gm.setCp1(0);
            gm.setCp2(0);
            gm.setCurHit();
        }

        // cp1 takes the current position and the position moves on by one, wrapping from
        // ITEM_COUNTS back to 1; cp2 then takes the new position.
        gm.setCp1(gm.getCurPosition());
        gm.setCurPosition(gm.getCurPosition()+1>GameManager.ITEM_COUNTS ? 1 : (gm.getCurPosition()+1));
        gm.setCp2(gm.getCurPosition());

        // Message 100 restores the cell left behind and 101 lights the new one.
        handler.sendEmptyMessage(100);
        handler.sendEmptyMessage(101);
        
        // steps counts moves made in this spin; it drives both the speed change and the stop test.
        gm.setSteps(gm.getSteps()+1);
        
        // The delay between steps drops by INCREMENT for each of the first SLOW_DOWN_STEP steps,
        // stays flat, then rises by INCREMENT on each step from curHit + 65 on, so the light
        // speeds up, runs, then slows before stopping.
        if (gm.getSteps()<=GameManager.SLOW_DOWN_STEP) {
            gm.setStartSpeed(gm.getStartSpeed()-GameManager.INCREMENT);
        } else if (gm.getSteps()>=gm.getCurHit()+65) {
            gm.setStartSpeed(gm.getStartSpeed()+GameManager.INCREMENT);
        }
        
        // With steps starting at 0 and rising by one per call, the spin makes curHit +
        // DEFAULT_STEPS moves in all; each next move is posted after the current delay in
        // milliseconds.
        if (gm.getSteps()<gm.getCurHit()+GameManager.DEFAULT_STEPS) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    startGame(false);
                }
            }, gm.getStartSpeed());
        } else {
            // The chase has ended on its target, so the spin sound stops before the result is
            // judged.
            som.stop();
            checkResult();
        }
    }
    
    /**
     * Runs one bar bonus round with the same stepping as startGame, using messages 200 and 201,
     * and chains further rounds until bonusCounts runs out.
     */
    private void startBonusGame (boolean useBtn) {
        if (useBtn) {
            gm.setSteps(0);
            gm.setStartSpeed(GameManager.DEFAULT_START_SPEED);
            gm.setCp1(0);
            gm.setCp2(0);
            // Each round chooses its own target through gm.setCurBonusHit.
            gm.setCurBonusHit();
        }

        gm.setCp1(gm.getCurPosition());
        gm.setCurPosition(gm.getCurPosition()+1>GameManager.ITEM_COUNTS ? 1 : (gm.getCurPosition()+1));
        gm.setCp2(gm.getCurPosition());

        handler.sendEmptyMessage(200);
        handler.sendEmptyMessage(201);
        
        gm.setSteps(gm.getSteps()+1);
        
        // The speed changes as in startGame, and here the slow-down start and the stop test both
        // count from gm.getCurHit().
        if (gm.getSteps()<=GameManager.SLOW_DOWN_STEP) {
            gm.setStartSpeed(gm.getStartSpeed()-GameManager.INCREMENT);
        } else if (gm.getSteps()>=gm.getCurHit()+65) {
            gm.setStartSpeed(gm.getStartSpeed()+GameManager.INCREMENT);
        }
        
        // A round makes curHit + DEFAULT_BONUS_STEPS moves before it ends.
        if (gm.getSteps()<gm.getCurHit()+GameManager.DEFAULT_BONUS_STEPS) {
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    startBonusGame(false);
                }
            }, gm.getStartSpeed());
        } else {
            // One round is used up at the end of each; for example with bonusCounts 3 the first
            // two rounds end with 2 and 1 left and start another after BONUS_INTERVAL, and the
            // third reaches 0 and runs the final check.
            bonusCounts--;

            // Rounds before the last pay their symbols without the final button changes.
            if (bonusCounts>0) {
                checkBonusResult(false);

                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        startBonusGame(true);
                    }
                }, GameManager.BONUS_INTERVAL);
            } else {
                // After the last round the sound stops and checkBonusResult(true) enables
                // collecting.
                som.stop();
                checkBonusResult(true);
            }
        }
    }
    
    /**
     * Judges the cell the main chase stopped on; isWin and isOnceMore are cleared first so each
     * result stands on its own.
     */
    private void checkResult() {
        isWin = false;
        isOnceMore = false;

        // Hits 10 and 22 give a free spin. isWin stays false, so the end block re-enables start
        // but leaves the bet buttons locked. prepareStartGame then skips the charge of the next
        // spin only, since each result clears isOnceMore first.
        if (gm.getHit()==GameManager.VALUE_JAGUAR_LEFT_22 || gm.getHit()==GameManager.VALUE_JAGUAR_RIGHT_10) {
            // A free-spin hit pays nothing and skips all symbol checks.
            isOnceMore = true;
            updStatus(getString(R.string.once_more));
        } else {
            // A jackpot hit starts sound 3 and spins the three wheels; the symbol checks below
            // still run and can add to the win.
            if (gm.getHit()==GameManager.VALUE_JACKPOT_16) {
                som.play(3, -1, audioOn);

                // gm supplies the item each wheel must stop on; mixWheel scrolls toward it, and
                // scrolledListener calls checkJackpotSlotResult once all wheels have stopped.
                SlotVO vo = gm.getJackpotSlots();
                
                mixWheel(R.id.jackpot_slot_1, vo.getSlot1());
                mixWheel(R.id.jackpot_slot_2, vo.getSlot2());
                mixWheel(R.id.jackpot_slot_3, vo.getSlot3());

                // isJackpot makes the end block below do nothing, leaving payout and buttons to
                // checkJackpotSlotResult.
                isJackpot = true;
            }
            
            // gm.isWin receives a symbol value and that symbol's bet view and returns the payout,
            // with 0 or less meaning no win.
            int win_bar = gm.isWin(GameManager.VALUE_BAR, bet_bar);
            if (win_bar>0) {
                // A bar win is paid and sets isBar, which starts the bonus round below.
                if (!isBar) {
                    updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_bar));
                    vm.blink(bet_bar);
                    isWin = true;
                    isBar = true;
                    som.play(2, 0, audioOn);
                } else {
                    // If isBar is still set from an earlier result that reset has not cleared,
                    // this bar win is not added and the flag is cleared instead, so no bonus round
                    // starts.
                    isBar = false;
                }
            }

            // Each other symbol is checked in turn and its payout added to the win, so several
            // symbols can pay on one result; each paying bet view blinks.
            int win_seven = gm.isWin(GameManager.VALUE_SEVEN, bet_seven);
            if (win_seven>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_seven));
                vm.blink(bet_seven);
                isWin = true;
            }

            int win_star = gm.isWin(GameManager.VALUE_STAR, bet_star);
            if (win_star>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_star));
                vm.blink(bet_star);
                isWin = true;
            }
            
            int win_water_melon = gm.isWin(GameManager.VALUE_WATER_MELON, bet_water_melon);
            if (win_water_melon>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_water_melon));
                vm.blink(bet_water_melon);
                isWin = true;
            }
            
            int win_bell = gm.isWin(GameManager.VALUE_BELL, bet_bell);
            if (win_bell>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_bell));
                vm.blink(bet_bell);
                isWin = true;
            }

            int win_cucumber = gm.isWin(GameManager.VALUE_CUCMBER, bet_cucumber);
            if (win_cucumber>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_cucumber));
                vm.blink(bet_cucumber);
                isWin = true;
            }
            
            int win_orange = gm.isWin(GameManager.VALUE_ORANGE, bet_orange);
            if (win_orange>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_orange));
                vm.blink(bet_orange);
                isWin = true;
            }
            
            int win_apple = gm.isWin(GameManager.VALUE_APPLE, bet_apple);
            if (win_apple>0) {
                updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_apple));
                vm.blink(bet_apple);
                isWin = true;
            }
        }

        // Nothing here runs on a jackpot; the wheels' scroll listener finishes that result.
        if (!isJackpot) {
            if (isBar) {
                // A bar win waits 5000 ms, then restarts the spin sound, takes the number of
                // rounds from gm.getBarBonusCounts, shows it in the status and starts the first
                // bonus round.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.play(1, -1, audioOn);

                        bonusCounts = gm.getBarBonusCounts();
                        updStatus(String.format(getString(R.string.bonus_hit),Integer.toString(bonusCounts)));

                        startBonusGame(true);
                    }
                }, 5000);
            } else if (!isWin) {
                // No win: the spin is over, so isProgressing is cleared and start is enabled
                // again.
                isProgressing = false;
                
                // After a free-spin hit the symbol and reset buttons stay locked, so the bets
                // cannot change before the free spin.
                if (!isOnceMore) {
                    btn_reset.setEnabled(true);
                    btn_bar.setEnabled(true);
                    btn_seven.setEnabled(true);
                    btn_star.setEnabled(true);
                    btn_water_melon.setEnabled(true);
                    btn_bell.setEnabled(true);
                    btn_cucumber.setEnabled(true);
                    btn_orange.setEnabled(true);
                    btn_apple.setEnabled(true);
                }
                
                btn_start.setEnabled(true);
                
                // Auto-play moves on to the next spin when nothing was won.
                if (isAutoPlayProgressing) {
                    startAutoMixWheel();
                }
            } else {
                // A win is ready to collect, so gain is enabled.
                btn_gain.setEnabled(true);
                
                if (isAutoPlayProgressing) {
                    // In auto-play the win is added to the score, the board reset and the next
                    // spin queued, after START_AUTO_MIX_WHELL_DELAY, or 5000 ms when isBar is set.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updScoreText(Long.toString((Long.parseLong(score.getText().toString())+Long.parseLong(win.getText().toString()))));
                            updWinText("0");
                            reset();
                            startAutoMixWheel();
                        }
                    }, (!isBar) ? GameManager.START_AUTO_MIX_WHELL_DELAY : 5000);
                } else {
                    // Without auto-play the player may also risk the win on a big or small guess.
                    btn_rate.setEnabled(true);
                }
            }
        }
    }
    
    /**
     * Pays a bonus round: every symbol except bar is checked against its bet and added to the win;
     * isProgressing stays set until reset runs or auto-play collects.
     */
    private void checkBonusResult(boolean last) {
        int win_seven = gm.isWin(GameManager.VALUE_SEVEN, bet_seven);
        
        if (win_seven>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_seven));
            vm.blink(bet_seven);
        }

        int win_star = gm.isWin(GameManager.VALUE_STAR, bet_star);
        if (win_star>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_star));
            vm.blink(bet_star);
        }
        
        int win_water_melon = gm.isWin(GameManager.VALUE_WATER_MELON, bet_water_melon);
        if (win_water_melon>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_water_melon));
            vm.blink(bet_water_melon);
        }
        
        int win_bell = gm.isWin(GameManager.VALUE_BELL, bet_bell);
        if (win_bell>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_bell));
            vm.blink(bet_bell);
        }

        int win_cucumber = gm.isWin(GameManager.VALUE_CUCMBER, bet_cucumber);
        if (win_cucumber>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_cucumber));
            vm.blink(bet_cucumber);
        }
        
        int win_orange = gm.isWin(GameManager.VALUE_ORANGE, bet_orange);
        if (win_orange>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_orange));
            vm.blink(bet_orange);
        }
        
        int win_apple = gm.isWin(GameManager.VALUE_APPLE, bet_apple);
        if (win_apple>0) {
            updWinText(Long.toString(Long.parseLong(win.getText().toString())+win_apple));
            vm.blink(bet_apple);
        }

        // Only the last round blinks the hit cells, enables gain and either collects automatically
        // or offers the guess.
        if (last) {
            // Message 301 is sent only when gm recorded at least one bonus hit, so an empty list
            // blinks nothing.
            if (gm.getBonusHitAry().size()>0) {
                handler.sendEmptyMessage(301);
            }

            btn_gain.setEnabled(true);
            
            if (isAutoPlayProgressing) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updScoreText(Long.toString((Long.parseLong(score.getText().toString())+Long.parseLong(win.getText().toString()))));
                        updWinText("0");
                        reset();
                        startAutoMixWheel();
                    }
                }, (!isBar) ? GameManager.START_AUTO_MIX_WHELL_DELAY : 5000);
            } else {
                // Without auto-play the win can be gambled through rate or collected through gain.
                btn_rate.setEnabled(true);
            }
        }
    }
    
    /**
     * Runs once every jackpot wheel has stopped: the rate gm reads from the stopped wheels sets
     * the share of the bonus pool that is paid.
     */
    private void checkJackpotSlotResult() {
        JackPotVO jackPotVO = gm.getJackpotResult();
        
        // The status shows the rate; R.string.jackpot_win formats it as a string.
        updStatus(String.format(getString(R.string.jackpot_win), Integer.toString(jackPotVO.getRate())));
        
        // The payout is the pool times the rate over 100, with integer division; for example a
        // pool of 1000 at rate 70 pays 700 and leaves 300.
        long gain = (Long.parseLong(text_bonus.getText().toString()) * jackPotVO.getRate()) / 100;

        updWinText(Long.toString(Long.parseLong(win.getText().toString())+gain));

        long bonus = Long.parseLong(text_bonus.getText().toString())-gain;

        // the bonus pool never drops below this floor
        if (bonus < GameManager.BASE_BONUS_SCORE) {
            bonus = GameManager.BASE_BONUS_SCORE;
        }
        
        updBonusText(Long.toString(bonus));

        // gm clears its jackpot state and the flags are cleared, so the next result is not treated
        // as a jackpot.
        gm.resetJackpotParams();
        isJackpot = false;
        isProgressing = false;
        // Only gain is left enabled: the jackpot win cannot be gambled, and nothing else runs
        // until it is collected, unless auto-play collects it.
        btn_rate.setEnabled(false);
        btn_gain.setEnabled(true);
        btn_reset.setEnabled(false);
        btn_start.setEnabled(false);
        btn_bar.setEnabled(false);
        btn_seven.setEnabled(false);
        btn_star.setEnabled(false);
        btn_water_melon.setEnabled(false);
        btn_bell.setEnabled(false);
        btn_cucumber.setEnabled(false);
        btn_orange.setEnabled(false);
        btn_apple.setEnabled(false);

        // Auto-play collects the jackpot win, resets and queues the next spin after
        // START_AUTO_JACKPOT_DELAY.
        if (isAutoPlayProgressing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updScoreText(Long.toString((Long.parseLong(score.getText().toString())+Long.parseLong(win.getText().toString()))));
                    updWinText("0");
                    reset();
                    startAutoMixWheel();
                }
            }, GameManager.START_AUTO_JACKPOT_DELAY);
        }
    }
    
    /**
     * Matches the pressed button to its symbol and hands gm.canBet that symbol's bet view together
     * with the score and total views; the click sound plays only when canBet returns true.
     */
    private void increaseBet(View v) {
        if (v.getId()== btn_bar.getId()) {
            if (gm.canBet(bet_bar, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_seven.getId()) {
            if (gm.canBet(bet_seven, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_star.getId()) {
            if (gm.canBet(bet_star, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_water_melon.getId()) {
            if (gm.canBet(bet_water_melon, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_bell.getId()) {
            if (gm.canBet(bet_bell, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_cucumber.getId()) {
            if (gm.canBet(bet_cucumber, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_orange.getId()) {
            if (gm.canBet(bet_orange, score, bet)) {
                som.play(4, 0, audioOn);
            }
        } else if (v.getId()==btn_apple.getId()) {
            if (gm.canBet(bet_apple, score, bet)) {
                som.play(4, 0, audioOn);
            }
        }
    }
    
    /**
     * Returns the board to its betting state after a spin, a collect or a lost guess, and sets the
     * win display to zero.
     */
    private void reset() {
        // Message 300 clears any bonus blinking on the ring cells; the blinking bet views are
        // cleared directly below.
        handler.sendEmptyMessage(300);
        som.stop();

        bet_bar.clearAnimation();
        bet_seven.clearAnimation();
        bet_star.clearAnimation();
        bet_water_melon.clearAnimation();
        bet_bell.clearAnimation();
        bet_cucumber.clearAnimation();
        bet_orange.clearAnimation();
        bet_apple.clearAnimation();

        // All result flags are cleared, including isProgressing, so a new spin can start.
        isJackpot = false;
        isBar = false;
        isProgressing = false;
        isOnceMore = false;
        
        // Before the first charged spin slot_4 is disabled.
        if (isInit) {
            slot_4.setEnabled(false);
        }
        
        // The guessing and collect buttons are off until a new win, while start and auto are on.
        btn_rate.setEnabled(false);
        btn_big.setEnabled(false);
        btn_small.setEnabled(false);
        btn_gain.setEnabled(false);

        btn_start.setEnabled(true);
        btn_auto.setEnabled(true);

        // Every symbol button is locked first, then each is unlocked only while its bet is below
        // MAX_BET, so a capped symbol cannot be raised.
        btn_bar.setEnabled(false);
        btn_seven.setEnabled(false);
        btn_star.setEnabled(false);
        btn_water_melon.setEnabled(false);
        btn_bell.setEnabled(false);
        btn_cucumber.setEnabled(false);
        btn_orange.setEnabled(false);
        btn_apple.setEnabled(false);

        if (Integer.parseInt(bet_bar.getText().toString())<GameManager.MAX_BET) {
            btn_bar.setEnabled(true);
        }

        if (Integer.parseInt(bet_seven.getText().toString())<GameManager.MAX_BET) {
            btn_seven.setEnabled(true);
        }
        
        if (Integer.parseInt(bet_star.getText().toString())<GameManager.MAX_BET) {
            btn_star.setEnabled(true);
        }
        if (Integer.parseInt(bet_water_melon.getText().toString())<GameManager.MAX_BET) {
            btn_water_melon.setEnabled(true);
        }
        if (Integer.parseInt(bet_bell.getText().toString())<GameManager.MAX_BET) {
            btn_bell.setEnabled(true);
        }
        if (Integer.parseInt(bet_cucumber.getText().toString())<GameManager.MAX_BET) {
            btn_cucumber.setEnabled(true);
        }
        if (Integer.parseInt(bet_orange.getText().toString())<GameManager.MAX_BET) {
            btn_orange.setEnabled(true);
        }
        if (Integer.parseInt(bet_apple.getText().toString())<GameManager.MAX_BET) {
            btn_apple.setEnabled(true);
        }
        
        // A zero total disables start and shows the no-bet status.
        if (!gm.isNotZero(bet)) {
            updStatus(getString(R.string.no_bet));
            btn_start.setEnabled(false);
        }

        // Reset is available only when there is a bet to clear.
        if (Integer.parseInt(bet.getText().toString())>0) {
            btn_reset.setEnabled(true);
        } else {
            btn_reset.setEnabled(false);
        }
        
        // During auto-play reset and rate stay off so the running sequence keeps its bets and does
        // not wait on a guess.
        if (isAutoPlayProgressing) {
            btn_reset.setEnabled(false);
            btn_rate.setEnabled(false);
        }
        
        // The win is zeroed here, so callers that collect must add it to the score before calling
        // reset.
        updWinText("0");
    }
    
    private void updWinText(String s) {
        win.setText(StringFormatManager.fillZero(s, GameManager.MAX_WIN_LENGTH));
    }
    
    private void updStatus(String s) {
        text_status.setText(s);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within pressBackDelay; for example presses at 0 and 2000 ms exit,
        // while a second press at 3500 ms only shows the toast again and becomes the new
        // reference.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long thisPressBack = System.currentTimeMillis();

            if (lastPressBack==0 || ((thisPressBack-lastPressBack) > pressBackDelay)) {
                lastPressBack = thisPressBack;
                Toast toast = Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT);
                toast.show();
                // Returning false on the first press consumes nothing more and leaves the activity
                // open.
                return false;
            }

            // A confirmed exit shows the rating dialog once, until either dialog button is pressed
            // and marks it answered.
            if (!rate) {
                layout_settings.setVisibility(View.GONE);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("")
                .setMessage(getString(R.string.rate))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.rate_start),new DialogInterface.OnClickListener() {
                    // The rate button marks the dialog answered, opens R.string.rate_url with
                    // ACTION_VIEW, saves the game state and closes the activity.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        gm.setRateStatus(true);
                        String url = getString(R.string.rate_url);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        doDestory();
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.rate_done), new DialogInterface.OnClickListener() {
                    // The done button marks the dialog answered without opening anything, then
                    // saves and exits.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        gm.setRateStatus(true);
                        doDestory();
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    // Cancelling saves and exits without marking the dialog answered, so it shows
                    // again on a later exit.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        doDestory();
                        finish();
                    }
                });
                builder.create().show();
            } else {
                // Already answered: save and close straight away.
                doDestory();
                finish();
            }
        }

        // Other keys and the confirmed back press also reach the default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops and the wake lock is let go whenever the activity leaves the foreground.
        som.stop();
        // The lock is released and nulled so acquireWakeLock makes a new one in onResume.
        if (wakeLock!=null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
    @Override
    protected void onResume() {
        // Takes the wake lock again each time the activity returns to the foreground.
        super.onResume();
        acquireWakeLock();
    }
    
    @Override
    protected void onDestroy() {
        // Saves the state whenever the activity is destroyed, besides the saves done before finish
        // in onKeyDown.
        super.onDestroy();
        doDestory();
    }
    
    /**
     * Saves the values held in the views, score, total, the eight bets in gm.setBets order and the
     * bonus pool, plus the audio choice, then stops auto-play and cancels the bet timers; the
     * rating flag is saved separately by the dialog buttons.
     */
    private void doDestory() {
        som.stop();

        gm.setCurScore(score.getText().toString());
        gm.setTotoalBet(bet.getText().toString());
        gm.setBets(bet_bar.getText().toString(),
                   bet_seven.getText().toString(), 
                   bet_star.getText().toString(),
                   bet_water_melon.getText().toString(),
                   bet_bell.getText().toString(),
                   bet_cucumber.getText().toString(),
                   bet_orange.getText().toString(),
                   bet_apple.getText().toString());
        gm.setBonusScore(text_bonus.getText().toString());
        gm.setAudioStatus(audioOn);
        stopAutoMixWheel();
        stopTimer();
    }
    
    /**
     * Cancels each bet timer and nulls it, so a later press gets a new one from initTimers.
     */
    private void stopTimer() {
        if (timer_btn_bar!=null) {
            timer_btn_bar.cancel();
            timer_btn_bar = null;
        }
        if (timer_btn_seven!=null) {
            timer_btn_seven.cancel();
            timer_btn_seven = null;
        }
        if (timer_btn_star!=null) {
            timer_btn_star.cancel();
            timer_btn_star = null;
        }
        if (timer_btn_water_melon!=null) {
            timer_btn_water_melon.cancel();
            timer_btn_water_melon = null;
        }
        if (timer_btn_bell!=null) {
            timer_btn_bell.cancel();
            timer_btn_bell = null;
        }
        if (timer_btn_cucumber!=null) {
            timer_btn_cucumber.cancel();
            timer_btn_cucumber = null;
        }
        if (timer_btn_orange!=null) {
            timer_btn_orange.cancel();
            timer_btn_orange = null;
        }
        if (timer_btn_apple!=null) {
            timer_btn_apple.cancel();
            timer_btn_apple = null;
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every symbol button follows the same pattern: press starts a repeating bet, release or
        // cancel stops it.
        int v_id = v.getId();
        int action = event.getAction();
        
        if (v_id == btn_bar.getId()) {
            // The repeat starts at once with delay 0, then sends the symbol every
            // BET_BTN_AUTO_BET_INTERVAL ms; the task runs on the timer thread, so it only hands
            // the symbol to the handler, which changes the views.
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_bar.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_BAR);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Sound stops 100 ms after release so the last bet click is still heard.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                // The timer is cancelled and dropped on release or on a cancelled touch. The next
                // ACTION_DOWN builds a fresh one through initTimers.
                timer_btn_bar.cancel();
                timer_btn_bar = null;
            }
        } else if (v_id == btn_seven.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_seven.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_SEVEN);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_seven.cancel();
                timer_btn_seven = null;
            }
        } else if (v_id == btn_star.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_star.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_STAR);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_star.cancel();
                timer_btn_star = null;
            }
        } else if (v_id == btn_water_melon.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_water_melon.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_WATER_MELON);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_water_melon.cancel();
                timer_btn_water_melon = null;
            }
        } else if (v_id == btn_bell.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_bell.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_BELL);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_bell.cancel();
                timer_btn_bell = null;
            }
        } else if (v_id == btn_cucumber.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_cucumber.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_CUCMBER);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_cucumber.cancel();
                timer_btn_cucumber = null;
            }
        } else if (v_id == btn_orange.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_orange.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_ORANGE);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_orange.cancel();
                timer_btn_orange = null;
            }
        } else if (v_id == btn_apple.getId()) {
            if (action == MotionEvent.ACTION_DOWN) {
                initTimers();
                timer_btn_apple.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sendMessage(GameManager.VALUE_APPLE);
                    }
                }, 0, GameManager.BET_BTN_AUTO_BET_INTERVAL);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        som.stop();
                    }
                }, 100);
                timer_btn_apple.cancel();
                timer_btn_apple = null;
            }
        }
        
        // Returning false leaves the event to the button's own handling, such as its pressed
        // state.
        return false;
    }
    
    /**
     * Wraps a symbol value in a bundle under "value"; the non-empty bundle is what sends
     * handleMessage into its repeat-bet branch, apart from the empty messages.
     */
    private void sendMessage(int v) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("value", v);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Prepares one jackpot wheel: the four-image adapter, item 0 shown, one visible item and
     * cyclic scrolling, with both listeners attached.
     */
    private void initWheel(int id) {
        Math.random();
        WheelView wheel = getWheel(id);
        wheel.setViewAdapter(new SlotMachineAdapter(this));
        wheel.setCurrentItem(0);
        // The first shadow colour is a dark translucent tint and the other two are fully
        // transparent.
        wheel.setShadowColor(0xcc111111, 0x00FFFFFF, 0x00FFFFFF);
        wheel.setVisibleItems(1);
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        // Disabled so the player cannot drag it; only mixWheel moves it.
        wheel.setEnabled(false);
    }
    
    /**
     * Scrolls a wheel so it stops on jackpotSlot: the offset to the target minus 100 items, which
     * on the four-item cyclic wheel lands on the same item after 25 extra turns, for example from
     * item 1 to target 3 the scroll is 2 - 100 = -98, and 1 - 98 = -97 is item 3.
     */
    private void mixWheel(int id, int jackpotSlot) {
        int t = 0;
        int b = getWheel(id).getCurrentItem();
        
        if (jackpotSlot!=b) {
            t = jackpotSlot-b;
        }
        
        WheelView wv = getWheel(id);
        t = t-100;
        // The duration is a random whole number from WHEEL_MIN_SCROLL_TIME to
        // WHEEL_MAX_SCROLL_TIME, since the random factor stays below 1 and the cast truncates.
        wv.scroll(t, (int) (GameManager.WHEEL_MIN_SCROLL_TIME + Math.random() * (GameManager.WHEEL_MAX_SCROLL_TIME - GameManager.WHEEL_MIN_SCROLL_TIME + 1)));
    }
    
    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }
    
    /**
     * Counts stopped wheels: onScrollingStarted flags scrolling in gm, and each finish records
     * that wheel's item and adds one to the stop count.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            gm.setWheelScrolled(true);
        }
        
        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Wheels are told apart by comparing ids with a fresh lookup of each of the three
            // jackpot wheels.
            int theId = wheel.getId();

            if (theId==getWheel(R.id.jackpot_slot_1).getId()) {
                gm.setJackpotSlot1IsStop(true);
                gm.setJackpotSlot1(wheel.getCurrentItem());
            } else if (theId==getWheel(R.id.jackpot_slot_2).getId()) {
                gm.setJackpotSlot2IsStop(true);
                gm.setJackpotSlot2(wheel.getCurrentItem());
            } else if (theId==getWheel(R.id.jackpot_slot_3).getId()) {
                gm.setJackpotSlot3IsStop(true);
                gm.setJackpotSlot3(wheel.getCurrentItem());
            }

            gm.setJackpotWheelStopCounts(gm.getJackpotWheelStopCounts()+1);
            gm.setWheelScrolled(false);
            
            // When the stop count equals gm.getJackpotWheels, every wheel is still and the jackpot
            // is settled.
            if (gm.getJackpotWheelStopCounts()==gm.getJackpotWheels()) {
                som.stop();
                checkJackpotSlotResult();
            }
        }
    };
    
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {}
    };
    
    /**
     * Supplies the four jackpot rate images to a wheel, scaled to IMAGE_WIDTH by IMAGE_HEIGHT.
     */
    public class SlotMachineAdapter extends AbstractWheelAdapter {
        final private int items[] = new int[] {
            R.drawable.jackpot_rate_100, 
            R.drawable.jackpot_rate_70,
            R.drawable.jackpot_rate_50,
            R.drawable.jackpot_rate_20
        };

        /**
         * The layout params read IMAGE_WIDTH and IMAGE_HEIGHT when the adapter is built, so
         * setWheelImage has to run before initWheel.
         */
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        private Context context;
        /**
         * Bitmaps are held by SoftReference so the garbage collector may free them under memory
         * pressure; getItem decodes any that were freed again.
         */
        private List<SoftReference<Bitmap>> images;

        /**
         * Every image is decoded once up front, one entry per item in items order.
         */
        public SlotMachineAdapter(Context context) {
            this.context = context;
        
            images = new ArrayList<SoftReference<Bitmap>>(items.length);
        
            for (int id : items) {
                images.add(new SoftReference<Bitmap>(loadImage(id)));
            }
        }
        
        /**
         * Decodes the drawable, scales it to the wheel cell size with filtering and recycles the
         * full-size bitmap.
         */
        private Bitmap loadImage(int id) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, true);
            bitmap.recycle();

            return scaled;
        }
        
        @Override
        public int getItemsCount() {
            return items.length;
        }
        
        /**
         * Reuses the view the wheel offers when there is one, otherwise creates a new ImageView.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            ImageView img;
        
            if (cachedView != null) {
                img = (ImageView) cachedView;
            } else {
                img = new ImageView(context);
            }

            img.setLayoutParams(params);
        
            SoftReference<Bitmap> bitmapRef = images.get(index);
            Bitmap bitmap = bitmapRef.get();

            // A cleared soft reference gives null, so the image is decoded again and stored under
            // a fresh reference.
            if (bitmap == null) {
                bitmap = loadImage(items[index]);
                images.set(index, new SoftReference<Bitmap>(bitmap));
            }

            img.setImageBitmap(bitmap);

            return img;
        }
    }

    /**
     * Pixel size of one jackpot wheel image, set in setWheelImage and read by SlotMachineAdapter.
     */
    private int IMAGE_WIDTH;
    private int IMAGE_HEIGHT;
    
    /**
     * Picks the wheel image size in dp from two thirds of the display width, then converts to
     * pixels; for example a 1080-pixel width gives 720, above 320, so 50 dp, which at density 3 is
     * 150 px, while a 320-pixel width gives 213 and 40 dp.
     */
    public void setWheelImage(Context context) {
        Display d = (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        double tmp = (d.getWidth()/1.5);
        float defWidth = ( (int) tmp ) > 160 && ( (int) tmp ) > 320 ? 50 : 40;

        // Tablets always use 80 dp.
        if (isTablet(context)) {
            defWidth = 80;
        }
        
        IMAGE_WIDTH = Math.round(defWidth * getResources().getDisplayMetrics().density);
        IMAGE_HEIGHT = IMAGE_WIDTH;
    }

    /**
     * True for the large and extra large screen size classes, since both compare at or above
     * SCREENLAYOUT_SIZE_LARGE.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * Sizes the ring cells from the full display width: seven cells per row, each losing 1 dp of
     * margin on both sides; tablets get a fixed 80 by 80 pixels.
     */
    public void setSlotImage(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int screenWidth = d.getWidth();
        
        int dp1 = Math.round(1.0f * getResources().getDisplayMetrics().density);
        
        int width = screenWidth/7;
        width = width - (dp1*2);
        int height = width;

        if (isTablet(context)) {
            width = 80;
            height = 80;
        }
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(dp1, dp1, dp1, dp1);
        slot_1.setLayoutParams(params);
        slot_2.setLayoutParams(params);
        slot_3.setLayoutParams(params);
        slot_4.setLayoutParams(params);
        slot_5.setLayoutParams(params);
        slot_6.setLayoutParams(params);
        slot_7.setLayoutParams(params);
        slot_8.setLayoutParams(params);
        slot_9.setLayoutParams(params);
        slot_10.setLayoutParams(params);
        slot_11.setLayoutParams(params);
        slot_12.setLayoutParams(params);
        slot_13.setLayoutParams(params);
        slot_14.setLayoutParams(params);
        slot_15.setLayoutParams(params);
        slot_16.setLayoutParams(params);
        slot_17.setLayoutParams(params);
        slot_18.setLayoutParams(params);
        slot_19.setLayoutParams(params);
        slot_20.setLayoutParams(params);
        slot_21.setLayoutParams(params);
        slot_22.setLayoutParams(params);
        slot_23.setLayoutParams(params);
        slot_24.setLayoutParams(params);
    }
    
    /**
     * Plays the slide animation for type on v and sets its visibility; isProgressing is cleared
     * when the animation ends.
     */
    private void viewEffect(final View v, int type, final int visible) {
        try {
            Animation animation = null;

            // A type outside the four codes leaves animation null, and the resulting exception is
            // caught below, so neither the animation nor the visibility change happens.
            switch (type) {
                case VIEW_DISPLAY_SLIDE_UP_BT:
                    animation = AnimationUtils.loadAnimation(this, R.anim.view_effect_display_slide_up_bt);
                    break;
                case VIEW_DISPLAY_SLIDE_DOWN_TB:
                    animation = AnimationUtils.loadAnimation(this, R.anim.view_effect_display_slide_down_tb);
                    break;
                case VIEW_DISPLAY_SLIDE_UP_TB:
                    animation = AnimationUtils.loadAnimation(this, R.anim.view_effect_display_slide_up_tb);
                    break;
                case VIEW_DISPLAY_SLIDE_DOWN_BT:
                    animation = AnimationUtils.loadAnimation(this, R.anim.view_effect_display_slide_down_bt);
                    break;
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {}
                @Override
                public void onAnimationRepeat(Animation arg0) {}
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                    isProgressing = false;
                }
            });

            // The visibility is set right after the animation starts, so a view being hidden
            // becomes invisible while the slide plays.
            v.startAnimation(animation);
            v.setVisibility(visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each start applies the small-screen button sizes and then sizes the ring once the top panel
     * has been laid out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setSmallDeviceLayout(this);
        final LinearLayout layout_panel_top = (LinearLayout) findViewById(R.id.layout_panel_top);

        // Posting waits until the panel has been measured, since its width and height read 0
        // before layout.
        layout_panel_top.post(new Runnable() {
            @Override
            public void run() {
                int width = layout_panel_top.getWidth();
                int height = layout_panel_top.getHeight();

                // The smaller side of the top panel is used, so seven cells fit across it in
                // either orientation.
                if (width>height) {
                    width = height;
                }

                setSlotImage(SlotJActivity.this, width);
            }
        });
    }
    
    /**
     * Screens up to 600 by 800 pixels hide layout_bet_rate and shrink the control buttons to 48 by
     * 30 dp; for example at density 1.5 that is 72 by 45 pixels.
     */
    private void setSmallDeviceLayout(Context context) {
        final float scale = getResources().getDisplayMetrics().density;
        Display d = (((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight();

        if (screenWidth <= 600 && screenHeight <= 800) {
            findViewById(R.id.layout_bet_rate).setVisibility(View.GONE);

            float width = 48 * scale;
            float height = 30 * scale;
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(width), Math.round(height));
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
            
            btn_bar.setLayoutParams(params);
            btn_seven.setLayoutParams(params);
            btn_star.setLayoutParams(params);
            btn_water_melon.setLayoutParams(params);
            btn_bell.setLayoutParams(params);
            btn_cucumber.setLayoutParams(params);
            btn_orange.setLayoutParams(params);
            btn_apple.setLayoutParams(params);
            btn_reset.setLayoutParams(params);
            btn_rate.setLayoutParams(params);
            btn_big.setLayoutParams(params);
            btn_small.setLayoutParams(params);
            btn_gain.setLayoutParams(params);
            btn_start.setLayoutParams(params);
            // btn_auto gets RelativeLayout params while the other buttons get LinearLayout params.
            btn_auto.setLayoutParams(p);
            btn_more.setLayoutParams(params);
        }
    } 

    /**
     * Sizes every ring cell as a square of width/7 less 2 dp of margin; for example a 700-pixel
     * panel at density 2 gives dp1 = 2, w = 100 - 4 = 96, and with 2 px margins each cell takes
     * 100 px, seven to a row.
     */
    private void setSlotImage(Context context, int width) {
        int dp1 = Math.round(1 * getResources().getDisplayMetrics().density);
        int w = width/7;
        w = w - (dp1*2);
        int h = w;
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.setMargins(dp1, dp1, dp1, dp1);
        slot_1.setLayoutParams(params);
        slot_2.setLayoutParams(params);
        slot_3.setLayoutParams(params);
        slot_4.setLayoutParams(params);
        slot_5.setLayoutParams(params);
        slot_6.setLayoutParams(params);
        slot_7.setLayoutParams(params);
        slot_8.setLayoutParams(params);
        slot_9.setLayoutParams(params);
        slot_10.setLayoutParams(params);
        slot_11.setLayoutParams(params);
        slot_12.setLayoutParams(params);
        slot_13.setLayoutParams(params);
        slot_14.setLayoutParams(params);
        slot_15.setLayoutParams(params);
        slot_16.setLayoutParams(params);
        slot_17.setLayoutParams(params);
        slot_18.setLayoutParams(params);
        slot_19.setLayoutParams(params);
        slot_20.setLayoutParams(params);
        slot_21.setLayoutParams(params);
        slot_22.setLayoutParams(params);
        slot_23.setLayoutParams(params);
        slot_24.setLayoutParams(params);
    }
    
    private void acquireWakeLock() {
        try {
            // A new lock is built only when none is held, so repeated resumes do not stack locks;
            // any failure is printed and the game runs without it.
            if (wakeLock==null) {
                // A full wake lock keeps the screen on while the game is in the foreground. It is
                // created and acquired at start and on each resume, and released in onPause.
                wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SlotJ_WakeLock");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
