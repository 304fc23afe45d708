/*
 * Robolectric tests that launch SlotJActivity and play it through its views. tap and hold send
 * touch events to bet buttons, and click performs clicks. spin sets FORCE_HIT on the activity's
 * GameManager and presses start. idle advances the main looper's clock so delayed steps run. The
 * private fields gm and som, and som's pool, are read by reflection to force landings and to
 * inspect the shadow SoundPool. Saved settings are read from the SlotJUserSetting preferences.
 * Tests assert on texts, enabled states, animations, toasts, dialogs and started intents. tearDown
 * restores the time zone, which the ad test changes.
 */
package com.calraria.game.slotj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of ../shared/JOBS.md, through SlotJActivity as the manifest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotJActivityTest {
    /**
     * The eight bet buttons; the bar bonus test taps each once so that every bonus landing pays.
     */
    private static final int[] BET_BUTTONS = { R.id.btn_bar, R.id.btn_seven, R.id.btn_star, R.id.btn_water_melon,
            R.id.btn_bell, R.id.btn_cucumber, R.id.btn_orange, R.id.btn_apple };

    /**
     * Kept so that tests can drive pause, stop and destroy before launching again.
     */
    private ActivityController<SlotJActivity> controller;
    private SlotJActivity activity;
    private TimeZone timeZone;

    @Before
    public void setUp() {
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void openShowsSavedStateWheelsFontAndLitSlot() {
        // A fresh start shows the defaults: a score of 10000, a pool of 50000 and no bets.
        launch();
        assertEquals("000010000", text(R.id.score));
        assertEquals("000050000", text(R.id.text_bonus));
        assertEquals("000", text(R.id.bet));
        assertEquals("00", text(R.id.bet_apple));
        assertEquals("1.0", text(R.id.text_version_name));
        assertEquals(activity.getString(R.string.no_bet), text(R.id.text_status));
        assertFalse(view(R.id.btn_start).isEnabled());
        // The lit slot shows as disabled: at start slot 4 is off and slot 5 is on.
        assertFalse(view(R.id.slot_4).isEnabled());
        assertTrue(view(R.id.slot_5).isEnabled());
        WheelView wheel = (WheelView) view(R.id.jackpot_slot_2);
        // The jackpot wheel rests on item 0 and shows a single child.
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(1, wheel.getChildCount());
        Typeface font = ((TextView) view(R.id.score)).getTypeface();
        assertEquals("fonts/DISPLAY_FREE_TFB.ttf", shadowOf(font).getFontDescription().getFamilyName());
        // setup must leave the screen wake lock held; the leaving test checks that pause drops it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void betTapAddsOneAndHoldRepeats() throws Exception {
        launch();
        // One tap sets this bet and the total to 1, enables start and reset, switches to the
        // welcome status and plays the bet sound.
        tap(R.id.btn_bar);
        assertEquals("01", text(R.id.bet_bar));
        assertEquals("001", text(R.id.bet));
        assertTrue(view(R.id.btn_start).isEnabled());
        assertTrue(view(R.id.btn_reset).isEnabled());
        assertEquals(activity.getString(R.string.welcome), text(R.id.text_status));
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_bet));

        // Held 350 ms past its first repeat, the seven bet must pass 1, and the total must be the
        // bar's 1 plus it.
        hold(R.id.btn_seven, 350);
        int seven = Integer.parseInt(text(R.id.bet_seven));
        assertTrue(seven > 1);
        assertEquals(1 + seven, Integer.parseInt(text(R.id.bet)));
    }

    @Test
    public void resetClearsAllBets() throws Exception {
        launch();
        tap(R.id.btn_star);
        tap(R.id.btn_apple);
        // Reset zeroes each bet and the total and disables start again.
        click(R.id.btn_reset);
        assertEquals("00", text(R.id.bet_star));
        assertEquals("00", text(R.id.bet_apple));
        assertEquals("000", text(R.id.bet));
        assertEquals(activity.getString(R.string.no_bet), text(R.id.text_status));
        assertFalse(view(R.id.btn_start).isEnabled());
    }

    @Test
    public void spinChargesFeedsPoolLandsAndPays() throws Exception {
        launch();
        // Five bets on bell, landing on bell 14 at a multiplier of 20. The score drops from 10000
        // to 9995, the pool grows from 50000 to 50004 and the win is 5 x 20 = 100.
        for (int i = 0; i < 5; i++) {
            tap(R.id.btn_bell);
        }
        spin(GameManager.VALUE_BELL_14);
        assertEquals("000009995", text(R.id.score));
        assertEquals("000050004", text(R.id.text_bonus));
        // The light now rests on slot 14, which shows disabled, and slot 4 is enabled again.
        assertFalse(view(R.id.slot_14).isEnabled());
        assertTrue(view(R.id.slot_4).isEnabled());
        assertEquals("000000100", text(R.id.win));
        assertNotNull(view(R.id.bet_bell).getAnimation());
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_run));
        // The running sound is played with loop -1, so it repeats until stopped.
        assertEquals(-1, soundPool().getResourcePlaybacks(R.raw.sound_run).get(0).loop);
    }

    @Test
    public void spinIsRefusedWhenScoreIsBelowTotalBet() throws Exception {
        launch();
        tap(R.id.btn_bell);
        tap(R.id.btn_bell);
        ((TextView) view(R.id.score)).setText("000000001");
        spin(GameManager.VALUE_BELL_14);
        assertEquals(activity.getString(R.string.score_not_enough), text(R.id.text_status));
        assertEquals("000000001", text(R.id.score));
        assertEquals("000000000", text(R.id.win));
    }

    @Test
    public void jaguarGivesOneFreeSpin() throws Exception {
        launch();
        tap(R.id.btn_bell);
        // A landing on the jaguar at 10 charges the bet of 1, asks for one more spin and locks the
        // bet buttons.
        spin(GameManager.VALUE_JAGUAR_RIGHT_10);
        assertEquals(activity.getString(R.string.once_more), text(R.id.text_status));
        assertEquals("000009999", text(R.id.score));
        assertFalse(view(R.id.btn_bell).isEnabled());

        // The extra spin is free, so the score stays at 9999; an orange landing pays nothing on a
        // bell bet and unlocks betting.
        spin(GameManager.VALUE_ORANGE_1);
        assertEquals("000009999", text(R.id.score));
        assertTrue(view(R.id.btn_bell).isEnabled());

        // The next spin is charged again: 9999 - 1 = 9998.
        spin(GameManager.VALUE_ORANGE_1);
        assertEquals("000009998", text(R.id.score));
    }

    @Test
    public void barBonusRunsAndPaysEachLanding() throws Exception {
        launch();
        for (int id : BET_BUTTONS) {
            tap(id);
        }
        spin(GameManager.VALUE_BAR_BIG_4);
        // A full minute on the looper gives every bonus run time to finish.
        idle(60);

        // each bonus landing pays the bet of 1 on its symbol
        Map<Integer, Integer> pays = new HashMap<Integer, Integer>();
        // Pairs of slot and multiplier for a bet of 1. The bar slots and the slots with no pay are
        // left out, since the landing on bar 4 itself pays the starting 100.
        int[] table = { 1, 10, 2, 20, 6, 5, 7, 15, 8, 20, 9, 2, 11, 5, 12, 2, 13, 10, 14, 20, 15, 2, 17, 40, 18, 2, 19, 15, 20, 30, 21, 2,
                23, 5, 24, 2 };
        for (int i = 0; i < table.length; i += 2) {
            pays.put(table[i], table[i + 1]);
        }
        long expected = 100;
        // Each bonus landing adds its multiplier to the expected win, and its slot must be
        // blinking.
        for (int hit : gm().getBonusHitAry()) {
            expected += pays.get(hit);
            assertNotNull(view(activity.getResources().getIdentifier("slot_" + hit, "id", activity.getPackageName())).getAnimation());
        }
        int runs = gm().getBonusHitAry().size();
        // The number of runs must stay within the big bar's cap and is shown in the bonus_hit
        // status.
        assertTrue(runs >= 1 && runs <= GameManager.MAX_BAR_BONUS_BIG);
        assertEquals(String.format(activity.getString(R.string.bonus_hit), runs), text(R.id.text_status));
        assertEquals(expected, Long.parseLong(text(R.id.win)));
        // After a bonus, both collect and the guess are offered.
        assertTrue(view(R.id.btn_gain).isEnabled());
        assertTrue(view(R.id.btn_rate).isEnabled());
    }

    @Test
    public void jackpotWheelsPayTheirShareOfThePool() throws Exception {
        // Saved before launch so that the pool starts at 120000.
        prefs().edit().putLong("bonusScore", 120000).commit();
        launch();
        tap(R.id.btn_bell);
        spin(GameManager.VALUE_JACKPOT_16);
        assertTrue(soundPool().wasResourcePlayed(R.raw.sound_jackpot));
        int[] stops = new int[3];
        int[] wheels = { R.id.jackpot_slot_1, R.id.jackpot_slot_2, R.id.jackpot_slot_3 };
        for (int i = 0; i < 3; i++) {
            stops[i] = ((WheelView) view(wheels[i])).getCurrentItem();
        }
        int[] rates = { 100, 70, 50, 20 };
        // The rate is read back from where the wheels stopped: three equal stops index the rate
        // table, and a mix pays 10.
        int rate = stops[0] == stops[1] && stops[1] == stops[2] ? rates[stops[0]] : 10;
        // With a mix the win is 120000 x 10 / 100 = 12000 and the pool falls to 108000. With three
        // zeros it pays all 120000 and the pool is reset to the 50000 floor.
        long gain = 120000L * rate / 100;
        assertEquals(gain, Long.parseLong(text(R.id.win)));
        assertEquals(Math.max(50000, 120000 - gain), Long.parseLong(text(R.id.text_bonus)));
        assertEquals(String.format(activity.getString(R.string.jackpot_win), rate), text(R.id.text_status));
        assertTrue(view(R.id.btn_gain).isEnabled());
    }

    @Test
    public void guessDoublesLosesOrDraws() throws Exception {
        launch();
        tap(R.id.btn_bell);
        // A bell landing with a bet of 1 wins 20, which is the stake for the guess.
        spin(GameManager.VALUE_BELL_14);
        click(R.id.btn_rate);
        assertEquals(activity.getString(R.string.guess_rate_start), text(R.id.text_status));
        click(R.id.btn_big);
        // The draw shown in text_rate decides the result: above 7 doubles the win to 40, 7 keeps
        // 20 and below 7 loses it all.
        int n = Integer.parseInt(text(R.id.text_rate));
        assertTrue(n >= 1 && n <= 13);
        if (n > 7) {
            assertEquals("000000040", text(R.id.win));
            assertTrue(view(R.id.btn_gain).isEnabled());
        } else if (n == 7) {
            assertEquals("000000020", text(R.id.win));
            assertEquals(activity.getString(R.string.guess_rate_even), text(R.id.text_status));
        } else {
            assertEquals("000000000", text(R.id.win));
            assertEquals(activity.getString(R.string.guess_rate_lose), text(R.id.text_status));
        }
    }

    @Test
    public void collectAddsWinToScore() throws Exception {
        launch();
        tap(R.id.btn_bell);
        spin(GameManager.VALUE_BELL_14);
        // Betting stays locked while a win is waiting to be collected.
        assertFalse(view(R.id.btn_bell).isEnabled());
        click(R.id.btn_gain);
        // Collecting moves the win into the score: 9999 + 20 = 10019. It clears the win, unlocks
        // betting and stops the bell blink.
        assertEquals("000010019", text(R.id.score));
        assertEquals("000000000", text(R.id.win));
        assertTrue(view(R.id.btn_bell).isEnabled());
        assertTrue(view(R.id.btn_start).isEnabled());
        assertNull(view(R.id.bet_bell).getAnimation());
    }

    @Test
    public void autoPlaySpinsTheCountAndStops() throws Exception {
        launch();
        tap(R.id.btn_bell);
        click(R.id.btn_auto);
        // The auto button only opens the settings panel; the count starts with btn_auto_start.
        assertEquals(View.VISIBLE, view(R.id.layout_autoSettings).getVisibility());
        gm().FORCE_HIT = GameManager.VALUE_BELL_14;
        ((EditText) view(R.id.ed_auto_counts)).setText("2");
        click(R.id.btn_auto_start);
        assertEquals(View.GONE, view(R.id.layout_autoSettings).getVisibility());
        idle(30);
        // two spins of 1, each win of 20 collected by itself
        assertEquals("000010038", text(R.id.score));
        assertEquals("0", text(R.id.text_auto));

        gm().FORCE_HIT = GameManager.VALUE_ORANGE_1;
        ((EditText) view(R.id.ed_auto_counts)).setText("3");
        click(R.id.btn_auto_start);
        // Two seconds in, the first of three spins is under way when auto play is stopped.
        idle(2);
        click(R.id.btn_auto);
        click(R.id.btn_auto_stop);
        idle(30);
        // Only that first spin is charged (10038 - 1), and an orange pays nothing on a bell bet,
        // so the stop takes effect before a second spin.
        assertEquals("000010037", text(R.id.score));
        assertEquals("0", text(R.id.text_auto));
    }

    @Test
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    public void smallPhoneShowsTheWholeRingAndEveryButton() {
        launch();
        View screen = activity.getWindow().getDecorView();
        int[] xy = new int[2];
        // At 320 by 533 dp, these edge slots and the outer buttons must have width and lie fully
        // inside the screen.
        for (int id : new int[] { R.id.slot_7, R.id.slot_10, R.id.slot_13, R.id.slot_19, R.id.btn_auto, R.id.btn_more }) {
            view(id).getLocationOnScreen(xy);
            assertTrue(view(id).getWidth() > 0 && xy[0] >= 0 && xy[0] + view(id).getWidth() <= screen.getWidth());
            assertTrue(xy[1] + view(id).getHeight() <= screen.getHeight());
        }
        view(R.id.btn_auto).getLocationOnScreen(xy);
        xy[0] += view(R.id.btn_auto).getWidth() / 2;
        xy[1] += view(R.id.btn_auto).getHeight() / 2;
        // A real touch at the auto button's centre, sent through the decor view, must reach the
        // button and open the settings panel. This proves nothing is laid over it.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        idle(0);
        assertEquals(View.VISIBLE, view(R.id.layout_autoSettings).getVisibility());
    }

    @Test
    public void soundToggleIsSaved() throws Exception {
        launch();
        click(R.id.btn_more);
        assertEquals(View.VISIBLE, view(R.id.layout_settings).getVisibility());
        // Turning sound off closes the settings panel, shows a toast and relabels the button. A
        // bet then plays no sound.
        click(R.id.btn_audio);
        assertEquals(View.GONE, view(R.id.layout_settings).getVisibility());
        assertEquals(activity.getString(R.string.audio_off), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.btn_audio_off), text(R.id.btn_audio));
        tap(R.id.btn_bell);
        assertFalse(soundPool().wasResourcePlayed(R.raw.sound_bet));

        controller.pause().stop().destroy();
        // After a full destroy and relaunch, the switch is still off, so it comes from saved
        // settings.
        launch();
        assertEquals(activity.getString(R.string.btn_audio_off), text(R.id.btn_audio));
        click(R.id.btn_audio);
        assertEquals(activity.getString(R.string.audio_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rulesSlideUpAndAwayOnTap() {
        launch();
        click(R.id.btn_more);
        click(R.id.btn_rules);
        assertEquals(View.VISIBLE, view(R.id.layout_rules).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_settings).getVisibility());
        click(R.id.layout_rules);
        // Tapping the rules hides them as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.layout_rules).getVisibility());
    }

    @Test
    public void inviteSendsToLineOrSaysItIsMissing() {
        launch();
        click(R.id.btn_invite);
        // Without the package named by LINE_PACKAGE_NAME, the invite shows a toast and starts
        // nothing.
        assertEquals(activity.getString(R.string.line_is_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo line = new PackageInfo();
        line.packageName = SlotJActivity.LINE_PACKAGE_NAME;
        // Once that package is installed, the invite becomes an ACTION_SEND aimed at
        // LINE_CLASS_NAME with the invite text.
        shadowOf(activity.getPackageManager()).installPackage(line);
        click(R.id.btn_invite);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(SlotJActivity.LINE_CLASS_NAME, intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.invite_line_wording), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void websiteOpensTheWebViewOnTheSetUrl() {
        launch();
        click(R.id.btn_website);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustWebView.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("WEB_ACTION_URL");
        // The page URL is website_url with a ts query added, so only the prefix is checked.
        assertTrue(url.startsWith(activity.getString(R.string.website_url) + "?ts="));

        // Built from the same intent, CustWebView must load exactly that URL in the WebView it
        // sets as content.
        CustWebView page = Robolectric.buildActivity(CustWebView.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adShowsFirstInTheEveningThenRulesOpen() {
        // At 21:30 local time, an ad is due.
        GameManagerTest.setLocalHour(21);
        launch();
        // performClick without idle: lastShowAD is already saved, but the rules stay hidden until
        // a second has passed on the looper.
        view(R.id.btn_rules).performClick();
        assertTrue(prefs().getLong("lastShowAD", 0) > 0);
        assertEquals(View.GONE, view(R.id.layout_rules).getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, view(R.id.layout_rules).getVisibility());

        // within 3 minutes no ad: the rules open at once
        click(R.id.layout_rules);
        // Within three minutes of that ad, the rules open at once and lastShowAD keeps its value.
        long shown = prefs().getLong("lastShowAD", 0);
        click(R.id.btn_rules);
        assertEquals(View.VISIBLE, view(R.id.layout_rules).getVisibility());
        assertEquals(shown, prefs().getLong("lastShowAD", 0));
    }

    @Test
    public void leavingSavesAndTheNextStartRestores() throws Exception {
        launch();
        tap(R.id.btn_bell);
        tap(R.id.btn_bell);
        // Two bets on bell win 40; after collecting, the score is 10000 - 2 + 40 = 10038.
        spin(GameManager.VALUE_BELL_14);
        click(R.id.btn_gain);
        // The first back only shows the exit toast, and the second opens the rating dialog.
        back();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button leads, one second later, to an ACTION_VIEW on rate_url and to
        // finishing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.rate_url), store.getDataString());
        assertTrue(activity.isFinishing());
        controller.pause();
        // Pausing releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.stop().destroy();

        launch();
        // A new launch restores the score, the bell bet, the total and a pool of 50001 that grew
        // by 1 from the bets of 2.
        assertEquals("000010038", text(R.id.score));
        assertEquals("02", text(R.id.bet_bell));
        assertEquals("002", text(R.id.bet));
        assertEquals("000050001", text(R.id.text_bonus));
        controller.pause().resume();
        // Resuming takes the wake lock again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // rated once: the second back leaves without the dialog
        back();
        back();
        // The latest dialog is still the earlier one, so once rated, two backs finish without
        // asking.
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    private void launch() {
        // setup runs create, start and resume; the second of looper time lets delayed start-up
        // work run.
        controller = Robolectric.buildActivity(SlotJActivity.class).setup();
        activity = controller.get();
        idle(1);
    }

    private void spin(int hit) throws Exception {
        // Set before start is pressed, so this spin lands on hit; 15 s covers the light's run and
        // payout.
        gm().FORCE_HIT = hit;
        click(R.id.btn_start);
        idle(15);
    }

    private void back() {
        // Only ACTION_DOWN is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void tap(int id) throws InterruptedException {
        hold(id, 0);
    }

    /**
     * Presses the button until its first repeat has reached the main looper, and ms longer.
     */
    private void hold(int id, long ms) throws InterruptedException {
        View v = view(id);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Ends as soon as the main looper has a task queued, or after about 2000 sleeps of 1 ms.
        // Real time is used because idle only moves the looper's clock.
        for (int wait = 0; wait < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(1);
        }
        Thread.sleep(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1);
    }

    private void click(int id) {
        view(id).performClick();
        // idle(0) runs the tasks already due without moving the clock.
        idle(0);
    }

    private void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        // The same preferences file that GameManager saves to and that GameManagerTest edits.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SlotJUserSetting", Context.MODE_PRIVATE);
    }

    private GameManager gm() throws Exception {
        return (GameManager) field(activity, "gm");
    }

    private ShadowSoundPool soundPool() throws Exception {
        // Reads som from the activity and its pool field to get the SoundPool behind the sounds.
        return shadowOf((SoundPool) field(field(activity, "som"), "pool"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the named field must be
        // declared there, not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
