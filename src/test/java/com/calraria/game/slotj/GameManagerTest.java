/*
 * Unit tests for GameManager on the Robolectric application context. Each outcome is either forced
 * through the public FORCE_HIT field or set directly, then checked against tables and arithmetic
 * kept in the tests. setUp keeps the default time zone and tearDown puts it back, because the ad
 * tests move the clock through setLocalHour, which SlotJActivityTest also calls. landing
 * recomputes where the light stops from a start slot and a step count. view wraps a string in a
 * TextView, because betting and paying read and write their figures through views.
 */
package com.calraria.game.slotj;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the light, the pay table, betting, guessing, the jackpot, the bar
 * bonus, the saved figures and the ad hours.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    private Context context;
    private GameManager gm;
    /**
     * Holds the zone in force before the test, so a zone set by setLocalHour does not carry into
     * later tests.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new GameManager per test, so FORCE_HIT and the scores set in one test do not carry
        // into the next.
        gm = new GameManager(context);
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void lightLandsOnTheDrawnSlotFromAnyPosition() {
        // Twenty random draws from each start slot. Every hit must be a real slot and must match
        // landing, so getCurHit is taken as a step count from the current position rather than as
        // a slot.
        for (int position = 1; position <= GameManager.ITEM_COUNTS; position++) {
            for (int draw = 0; draw < 20; draw++) {
                gm.setCurPosition(position);
                gm.setCurHit();
                assertTrue(gm.getHit() >= 1 && gm.getHit() <= GameManager.ITEM_COUNTS);
                assertEquals(gm.getHit(), landing(position, gm.getCurHit()));
            }
        }
    }

    @Test
    public void payTableGivesEachSymbolItsRateAndJaguarsAndJackpotNothing() {
        // position, bet category, multiplier
        int[][] table = { { 1, GameManager.VALUE_ORANGE, 10 }, { 2, GameManager.VALUE_BELL, 20 }, { 3, GameManager.VALUE_BAR, 50 },
                { 4, GameManager.VALUE_BAR, 100 }, { 5, GameManager.VALUE_BAR, 25 }, { 6, GameManager.VALUE_APPLE, 5 },
                { 7, GameManager.VALUE_CUCMBER, 15 }, { 8, GameManager.VALUE_WATER_MELON, 20 }, { 9, GameManager.VALUE_WATER_MELON, 2 },
                { 11, GameManager.VALUE_APPLE, 5 }, { 12, GameManager.VALUE_ORANGE, 2 }, { 13, GameManager.VALUE_ORANGE, 10 },
                { 14, GameManager.VALUE_BELL, 20 }, { 15, GameManager.VALUE_SEVEN, 2 }, { 17, GameManager.VALUE_SEVEN, 40 },
                { 18, GameManager.VALUE_CUCMBER, 2 }, { 19, GameManager.VALUE_CUCMBER, 15 }, { 20, GameManager.VALUE_STAR, 30 },
                { 21, GameManager.VALUE_STAR, 2 }, { 23, GameManager.VALUE_APPLE, 5 }, { 24, GameManager.VALUE_BELL, 2 } };
        // The bet text "05" counts as 5, so a hit pays 5 times the row's multiplier: slot 4 with
        // VALUE_BAR expects 500. Slots with no row, such as 10 and 16, expect 0 in every category.
        TextView bet = view("05");
        for (int position = 1; position <= GameManager.ITEM_COUNTS; position++) {
            // Pins the landing to this slot, so setCurHit is deterministic for the checks below.
            gm.FORCE_HIT = position;
            gm.setCurHit();
            // Values 1 to 8 are taken as every bet category; each one that does not match a row
            // for this slot must pay nothing.
            for (int category = 1; category <= 8; category++) {
                int expected = 0;
                for (int[] row : table) {
                    if (row[0] == position && row[1] == category) {
                        expected = 5 * row[2];
                    }
                }
                assertEquals("position " + position + " category " + category, expected, gm.isWin(category, bet));
            }
        }
    }

    @Test
    public void betNeedsScoreAboveTotalAndStopsAt99() {
        TextView bet = view("00");
        TextView total = view("005");
        // The score of 5 only equals the total of 5, so the bet is refused and neither view
        // changes; the score must be strictly above the total.
        assertFalse(gm.canBet(bet, view("000000005"), total));
        assertEquals("00", bet.getText().toString());
        assertEquals("005", total.getText().toString());

        // With a score of 6, both figures go up by one and keep their padded widths of two and
        // three digits.
        assertTrue(gm.canBet(bet, view("000000006"), total));
        assertEquals("01", bet.getText().toString());
        assertEquals("006", total.getText().toString());

        // Even with a score far above the total, a bet already at 99 is refused.
        assertFalse(gm.canBet(view("99"), view("000010000"), view("099")));
    }

    @Test
    public void guessWinsBigAboveSevenSmallBelowAndSevenDraws() {
        // Covers every draw from 1 to 13. A 7 draws for both choices; for example, 9 wins on big
        // and loses on small.
        for (int n = 1; n <= 13; n++) {
            int big = n > 7 ? GameManager.GUESS_RATE_WIN : n == 7 ? GameManager.GUESS_RATE_EVEN : GameManager.GUESS_RATE_LOSE;
            int small = n < 7 ? GameManager.GUESS_RATE_WIN : n == 7 ? GameManager.GUESS_RATE_EVEN : GameManager.GUESS_RATE_LOSE;
            assertEquals(big, gm.guessRateWin(n, GameManager.GUESS_RATE_BIG));
            assertEquals(small, gm.guessRateWin(n, GameManager.GUESS_RATE_SMALL));
        }
    }

    @Test
    public void jackpotPaysThreeOfAKindAndTenOtherwise() {
        // Each row is three wheel stops and then the expected rate. Three equal stops 0 to 3 pay
        // 100, 70, 50 and 20; any mix, even with two alike, pays 10.
        int[][] cases = { { 0, 0, 0, 100 }, { 1, 1, 1, 70 }, { 2, 2, 2, 50 }, { 3, 3, 3, 20 }, { 0, 0, 1, 10 }, { 3, 2, 1, 10 } };
        for (int[] c : cases) {
            gm.setJackpotSlot1(c[0]);
            gm.setJackpotSlot2(c[1]);
            gm.setJackpotSlot3(c[2]);
            assertEquals(c[3], gm.getJackpotResult().getRate());
        }
    }

    @Test
    public void barBonusCountsAndHitsStayInThePool() {
        // Each bar slot with its cap on bonus runs: 10 for the big bar, 5 for the middle and 3 for
        // the small. Each of 100 draws must fall between 1 and the cap.
        int[][] bars = { { GameManager.VALUE_BAR_BIG_4, 10 }, { GameManager.VALUE_BAR_MIDDLE_3, 5 }, { GameManager.VALUE_BAR_SMALL_5, 3 } };
        for (int[] bar : bars) {
            gm.FORCE_HIT = bar[0];
            for (int draw = 0; draw < 100; draw++) {
                gm.setCurHit();
                int counts = gm.getBarBonusCounts();
                assertTrue(counts >= 1 && counts <= bar[1]);
            }
        }

        // Bonus landings must never fall on these six slots, and across 18 runs each hit must be
        // new. So a landing leaves the pool, and getBonusHitAry ends holding all 18.
        List<Integer> excluded = Arrays.asList(3, 4, 5, 10, 16, 22);
        Set<Integer> hits = new HashSet<Integer>();
        int position = GameManager.VALUE_BAR_BIG_4;
        gm.setCurPosition(position);
        // Called before the runs as a bonus starts; the count it returns is not checked here.
        gm.getBarBonusCounts();
        for (int run = 0; run < 18; run++) {
            gm.setCurBonusHit();
            int hit = gm.getHit();
            assertFalse(excluded.contains(hit));
            assertTrue(hits.add(hit));
            assertEquals(hit, landing(position, gm.getCurHit()));
            // Each run starts where the previous one landed, so landing is checked from a moving
            // start.
            position = hit;
            gm.setCurPosition(position);
        }
        assertEquals(18, gm.getBonusHitAry().size());
    }

    @Test
    public void savedPoolKeepsItsFloorAndLowScoreIsRaised() {
        // A pool of 1200 reads back as the floor of 50000, while 60000 is kept. Both come back
        // padded to nine digits.
        gm.setBonusScore("1200");
        assertEquals("000050000", gm.getBonusScore());
        gm.setBonusScore("60000");
        assertEquals("000060000", gm.getBonusScore());

        // With nothing saved, the score reads 10000.
        assertEquals("000010000", gm.getCurScore());
        // A score of 3000 reads back as 13000 and 0 as 10000, so a low score gets 10000 added;
        // 20000 is kept as given.
        gm.setCurScore("3000");
        assertEquals("000013000", gm.getCurScore());
        gm.setCurScore("0");
        assertEquals("000010000", gm.getCurScore());
        gm.setCurScore("20000");
        assertEquals("000020000", gm.getCurScore());
    }

    @Test
    public void adsShowFrom20To23AtMostEveryThreeMinutes() {
        // Each hour is paired with whether an ad may show at half past it: 19 no, 20 and 23 yes, 0
        // no.
        int[] hours = { 19, 20, 23, 0 };
        boolean[] shown = { false, true, true, false };
        for (int i = 0; i < hours.length; i++) {
            setLocalHour(hours[i]);
            assertEquals("hour " + hours[i], shown[i], gm.canShowAD());
        }

        setLocalHour(21);
        // Right after an ad is marked as shown, even inside the hours, none may show.
        gm.setLastShowAD();
        assertFalse(gm.canShowAD());
        // setLastShowAD is stored as lastShowAD in these preferences. Moving it back 170 s, under
        // three minutes, keeps ads off even for a new GameManager reading the saved value. At 181
        // s the existing gm allows one again, so canShowAD goes by the saved time.
        SharedPreferences saved = context.getSharedPreferences("SlotJUserSetting", Context.MODE_PRIVATE);
        saved.edit().putLong("lastShowAD", System.currentTimeMillis() - 170000).commit();
        assertFalse(new GameManager(context).canShowAD());
        saved.edit().putLong("lastShowAD", System.currentTimeMillis() - 181000).commit();
        assertTrue(gm.canShowAD());
    }

    /**
     * Sets the default time zone so that the local time now is half past hour.
     */
    static void setLocalHour(int hour) {
        // UTC minutes since midnight, because the epoch count is in UTC; at 14:10 UTC this is 850.
        long minutesOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
        // The offset that puts local time at hour:30 for hour 21: 1290 - 850 = 440, which is
        // GMT+07:20. floorMod keeps negatives in range; for hour 0, 30 - 850 gives 620.
        long offset = Math.floorMod(hour * 60 + 30 - minutesOfDay, 24 * 60);
        // Folds offsets of 12 hours or more to the negative side so the zone stays between -12:00
        // and +11:59. For example, 1000 minutes becomes -440, which is GMT-07:20.
        if (offset >= 12 * 60) {
            offset -= 24 * 60;
        }
        // Builds a custom zone ID such as GMT+07:20 from the sign, hours and minutes of the
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static int landing(int from, int steps) {
        // Moves 0-based from the start by the drawn steps plus DEFAULT_STEPS, wraps around the
        // ring and returns to 1-based. A move of whole laps from slot ITEM_COUNTS lands back on
        // ITEM_COUNTS.
        return (from - 1 + steps + GameManager.DEFAULT_STEPS) % GameManager.ITEM_COUNTS + 1;
    }

    /**
     * Several GameManager methods take their figures as TextViews, so the tests pass and read
     * strings through these.
     */
    private TextView view(String text) {
        TextView v = new TextView(context);
        v.setText(text);
        return v;
    }
}
