/*
 * Runs the odds, payouts and saved state for a 24-cell board game with a three-wheel jackpot side
 * game, keeping score, bets, bonus pool and settings in a private SharedPreferences file. A round
 * starts with setCurHit: it draws a weighted random target cell into hit and turns it into a step
 * count, curHit, measured from curPosition. isWin then reads that same hit to price each bet. A
 * bar hit leads to getBarBonusCounts, which rebuilds the pool that setCurBonusHit draws bonus
 * cells from, so it must run before those draws. Values move between this class and the UI as
 * digit strings held in TextViews.
 */
package com.calraria.game.slotj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.calraria.game.tool.StringFormatManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameManager {
	/**
	 * 1000*60*3 = 180000 ms, so canShowAD needs at least three minutes since the last stored ad
	 * time.
	 */
	private final static long SHOW_AD_INTERVAL = 1000*60 * 3;
	/**
	 * The start and end hours are both inclusive and are compared with the 24-hour "HH" field, so
	 * ads are allowed from 20:00 through 23:59.
	 */
	private final static long SHOW_AD_START_HOUR = 20;
	private final static long SHOW_AD_END_HOUR = 23;
	/**
	 * The guessRateWin results (WIN 0, LOSE 1, EVEN 2) share numbers with its rate argument (BIG
	 * 1, SMALL 2), so compare each only against constants of its own role.
	 */
	public static final int GUESS_RATE_LOSE = 1;
	public static final int GUESS_RATE_WIN = 0;
	public static final int GUESS_RATE_BIG = 1;
	public static final int GUESS_RATE_SMALL = 2;
	public static final int GUESS_RATE_EVEN = 2;
	/**
	 * The *_LENGTH values are the digit widths passed to StringFormatManager.fillZero for each
	 * display.
	 */
	public static final int MAX_SCORE_LENGTH = 9;
	public static final int MAX_WIN_LENGTH = 9;
	public static final int MAX_TOTAL_BET_LENGTH = 3;
	public static final int MAX_BET_LENGTH = 2;
	/**
	 * 99 is the largest value that fits in MAX_BET_LENGTH's two digits.
	 */
	public static final int MAX_BET = 99;
	public static final int MAX_RATE_LENGTH = 2;
	public static final int DEFAULT_START_SPEED = 600;
	public static final long START_AUTO_JACKPOT_DELAY = 5000;// ms
	public static final long START_AUTO_MIX_WHELL_DELAY = 1200;// ms
	public static final int SLOW_DOWN_STEP = 7;
	public static final int DEFAULT_BONUS_STEPS = 72;
	public static final int DEFAULT_STEPS = 72;
	public static final int BET_BTN_AUTO_BET_INTERVAL = 100;// 按下投注鑓向投注量增加的頻率，ms
	public static final int BONUS_INTERVAL = 1000;
	/**
	 * Board cells are numbered 1..24 by the VALUE_*_N constants below, and this count is used to
	 * wrap the step arithmetic in setCurHit.
	 */
	public static final int ITEM_COUNTS = 24;
	public static final int INCREMENT = 300;// 前進的格數
	public static final int VALUE_ORANGE_1 = 1;
	public static final int VALUE_BELL_2 = 2;
	public static final int VALUE_BAR_MIDDLE_3 = 3;
	public static final int VALUE_BAR_BIG_4 = 4;
	public static final int VALUE_BAR_SMALL_5 = 5;
	public static final int VALUE_APPLE_6 = 6;
	public static final int VALUE_CUCUMBER_7 = 7;
	public static final int VALUE_WATER_MELON_8 = 8;
	public static final int VALUE_WATER_MELON_SMALL_9 = 9;
	public static final int VALUE_JAGUAR_RIGHT_10 = 10;
	public static final int VALUE_APPLE_11 = 11;
	public static final int VALUE_ORANGE_SMALL_12 = 12;
	public static final int VALUE_ORANGE_13 = 13;
	public static final int VALUE_BELL_14 = 14;
	public static final int VALUE_SEVEN_SMALL_15 = 15;
	public static final int VALUE_JACKPOT_16 = 16;
	public static final int VALUE_SEVEN_17 = 17;
	public static final int VALUE_CUCUMBER_SMALL_18 = 18;
	public static final int VALUE_CUCUMBER_19 = 19;
	public static final int VALUE_STAR_20 = 20;
	public static final int VALUE_STAR_SMALL_21 = 21;
	public static final int VALUE_JAGUAR_LEFT_22 = 22;
	public static final int VALUE_APPLE_23 = 23;
	public static final int VALUE_BELL_SMALL_24 = 24;
	/**
	 * Jackpot payout multipliers returned by getJackpotResult: 100, 70, 50 or 20 for a matching
	 * triple, and 10 otherwise.
	 */
	public static final int GAIN_RATE_JACKPOT_100 = 100;
	public static final int GAIN_RATE_JACKPOT_70 = 70;
	public static final int GAIN_RATE_JACKPOT_50 = 50;
	public static final int GAIN_RATE_JACKPOT_20 = 20;
	public static final int GAIN_RATE_JACKPOT_10 = 10;
	/**
	 * Symbol indices on each jackpot wheel. With jackpotWheels at 3, the random fallback in
	 * getJackpotSlots only yields 0..2.
	 */
	public static final int VALUE_JACKPOT_100 = 0;
	public static final int VALUE_JACKPOT_70 = 1;
	public static final int VALUE_JACKPOT_50 = 2;
	public static final int VALUE_JACKPOT_20 = 3;
	public static final long BASE_BONUS_SCORE = 50000;// 獎金基數
	public static final long BASE_SCORE = 10000;
	public static final int WIN_RATE_BAR = 100;// 獎金中獎率
	public static final int WIN_RATE_BAR_MIDDLE = 50;// 獎金中獎率
	public static final int WIN_RATE_BAR_SMALL = 25;// 獎金中獎率
	public static final int WIN_RATE_ORANGE = 10;// 獎金中獎率
	public static final int WIN_RATE_APPLE = 5;// 獎金中獎率
	public static final int WIN_RATE_CUCUMBER = 15;// 獎金中獎率
	public static final int WIN_RATE_SEVEN = 40;// 獎金中獎率
	public static final int WIN_RATE_BELL = 20;// 獎金中獎率
	public static final int WIN_RATE_STAR = 30;// 獎金中獎率
	public static final int WIN_RATE_WATER_MELON = 20;// 獎金中獎率
	public static final int WIN_RATE_SMALL = 2;// 獎金中獎率2倍率
	/**
	 * Bet kinds passed as isWin's slot argument. They are numbered separately from the cell
	 * positions, so VALUE_BAR (1) is not cell 1.
	 */
	public static final int VALUE_BAR = 1;// 一般游戲中獎項
	public static final int VALUE_ORANGE = 7;
	public static final int VALUE_APPLE = 8;
	public static final int VALUE_CUCMBER = 6;
	public static final int VALUE_SEVEN = 2;
	public static final int VALUE_BELL = 5;
	public static final int VALUE_STAR = 3;
	public static final int VALUE_WATER_MELON = 4;
	/**
	 * getBarBonusCounts adds 0..MAX-1 to a base of 1, so a big bar gives 1..10 bonus rounds, a
	 * middle bar 1..5 and a small bar 1..3.
	 */
	public static final int MAX_BAR_BONUS_BIG = 10;
	public static final int MAX_BAR_BONUS_MIDDLE = 5;
	public static final int MAX_BAR_BONUS_SMALL = 3;
	/**
	 * Cumulative upper bounds on getRate's 1..200 draw, tested in ascending order by setCurHit.
	 * For example, 1..3 gives the jackpot cell, 4..5 the big bar, 6..9 the middle bar, and
	 * anything over 50 (150 of 200) a small symbol.
	 */
	public static final int RATE_JACKPOT = 3;// 獎金中獎率
	/**
	 * Cumulative bounds for getJackpotSlots: 1..10 gives a forced 100 triple, 11..20 a 70 triple,
	 * 21..25 a 50 triple and 26..35 a 20 triple. 36..200 leaves all three wheels random.
	 */
	public static final int RATE_JACKPOT_100 = 10;// 獎金中獎率
	public static final int RATE_JACKPOT_70 = 20;// 獎金中獎率
	public static final int RATE_JACKPOT_50 = 25;// 獎金中獎率
	public static final int RATE_JACKPOT_20 = 35;// 獎金中獎率
	public static final int RATE_GUESS = 50;// 獎金中獎率
	public static final int RATE_BAR_BIG = 5;// 獎金中獎率
	public static final int RATE_BAR_MIDDLE = 9;// 獎金中獎率
	public static final int RATE_BAR_SMALL = 15;// 獎金中獎率
	/**
	 * Upper end of getRate's range.
	 */
	public static final int RATE_BASE = 200;// 基數
	public static final int RATE_APPLE = 50;// 獎金中獎率
	public static final int RATE_CUCUMBER = 40;// 獎金中獎率
	public static final int RATE_JAGUAR = 34;// 獎金中獎率//Jaguar
	public static final int RATE_BELL = 36;// 獎金中獎率
	public static final int RATE_STAR = 28;// 獎金中獎率
	public static final int RATE_WATER_MELON = 32;// 獎金中獎率
	public static final int RATE_ORANGE = 44;// 獎金中獎率
	public static final int RATE_SEVEN = 24;
	public static final int BET_BONUS_RATE = 80;// 理論返獎率
	public static final int WHEEL_MIN_SCROLL_TIME = 4000;
	public static final int WHEEL_MAX_SCROLL_TIME = 6000;
	public static final int NEXT_FLOW_INVITE = 1;
	public static final int NEXT_FLOW_WEBSITE = 2;
	public static final int NEXT_FLOW_RULES = 3;
	private SharedPreferences userSetting;
	/**
	 * A single editor is created in the constructor, and each setter commits through it
	 * synchronously with commit().
	 */
	private SharedPreferences.Editor ed;
	private int startSpeed = 0;
	/**
	 * Starting cell of the runner, used by setCurHit and setCurBonusHit to turn a target cell into
	 * a step count.
	 */
	private int curPosition = 4;// 當前位置
	private int steps = 0;// 滑動步數
	private int cp1 = 0;// 當前位置減速使用1
	private int cp2 = 0;// 當前位置減速使用2
	private Context context;
	/**
	 * Current target cell (1..24). It is written by setCurHit and setCurBonusHit and read by
	 * isWin, getBarBonusCounts and setCurBonusHit.
	 */
	private int hit = 1;
	/**
	 * -1 means no override. Any other value replaces the randomly drawn cell at the end of
	 * setCurHit.
	 */
	public int FORCE_HIT = -1;
	private long curScore = 0;
	private int curHit = 0;
	private boolean wheelScrolled = false;
	private boolean jackpotSlot1IsStop = false;
	private boolean jackpotSlot2IsStop = false;
	private boolean jackpotSlot3IsStop = false;
	private int jackpotSlot1;
	private int jackpotSlot2;
	private int jackpotSlot3;
	/**
	 * Number of symbols on each jackpot wheel, used as the bound for random symbol draws.
	 */
	private int jackpotWheels = 3;
	private int jackpotWheelStopCounts = 0;
	private long lastShowAD = 0;
	private long nextFlow = 0;
	/**
	 * Candidate cells for bonus rounds, rebuilt by setBonusHit and shrunk by setCurBonusHit.
	 */
	private ArrayList<Integer> bonusAry = null;
	/**
	 * Cells chosen during the current bonus run, in order. setBonusHit empties it.
	 */
	private ArrayList<Integer> bonusHitAry = null;

	public long getNextFlow() {
		return nextFlow;
	}

	public void setNextFlow(long nextFlow) {
		this.nextFlow = nextFlow;
	}

	/**
	 * Both tests must pass. If the ad was shown 2 minutes ago, this returns false at any hour. If
	 * it was shown 4 minutes ago and the device's local time is 21:xx, it returns true. With no
	 * stored time the default is 0, so the interval test passes.
	 */
	public boolean canShowAD() {
		boolean canShowAD = false;
		// The hour comes from the device's default time zone through SimpleDateFormat.
		String nowStrHour = new SimpleDateFormat("HH").format(System.currentTimeMillis());
		int nowHour = Integer.parseInt(nowStrHour);
		if ((System.currentTimeMillis() - getLastShowAD() > SHOW_AD_INTERVAL) && nowHour >= SHOW_AD_START_HOUR && nowHour <= SHOW_AD_END_HOUR)
			canShowAD = true;
		return canShowAD;
	}

	private long getLastShowAD() {
		// The time is re-read from preferences on each call so it survives restarts; the field
		// only caches the last read.
		lastShowAD = userSetting.getLong("lastShowAD", 0);
		return lastShowAD;
	}

	public void setLastShowAD() {
		if (null != ed) {
			// Stamps the current time, which restarts the SHOW_AD_INTERVAL wait in canShowAD.
			lastShowAD = System.currentTimeMillis();
			ed.putLong("lastShowAD", lastShowAD).commit();
		}
	}

	/**
	 * One editor is kept and reused by every setter.
	 */
	public GameManager(Context context) {
		// The context must be an Activity because getViewByDynamicId casts it.
		this.context = context;
		userSetting = context.getSharedPreferences("SlotJUserSetting", Context.MODE_PRIVATE);
		ed = userSetting.edit();
		bonusAry = new ArrayList<Integer>(ITEM_COUNTS);
		bonusHitAry = new ArrayList<Integer>(10);
	}

	/**
	 * The string must hold only digits; Long.parseLong throws NumberFormatException otherwise. A
	 * null score is ignored.
	 */
	public void setCurScore(String score) {
		if (null != ed && score != null) {
			ed.putLong("score", Long.parseLong(score)).commit();
		}
	}

	/**
	 * The default is BASE_SCORE when nothing is stored. Any stored value below BASE_SCORE gets
	 * BASE_SCORE added: 3500 becomes 13500, 0 becomes 10000, and -500 becomes 9500. The topped-up
	 * value is returned for display but not written back.
	 */
	public String getCurScore() {
		curScore = userSetting.getLong("score", BASE_SCORE);
		if (curScore <= 0 || curScore < BASE_SCORE) {
			curScore += BASE_SCORE;
		}
		return StringFormatManager.fillZero(curScore + "", MAX_SCORE_LENGTH);
	}

	public void setTotoalBet(String bet) {
		if (null != ed && bet != null) {
			ed.putLong("bet", Long.parseLong(bet)).commit();
		}
	}

	public String getTotalBet() {
		// Returns the stored total bet, 0 when unset, padded to MAX_TOTAL_BET_LENGTH digits.
		return StringFormatManager.fillZero(userSetting.getLong("bet", 0) + "", MAX_TOTAL_BET_LENGTH);
	}

	/**
	 * Writes the eight per-kind bets in the same order getBets reads them (indices 0..7). Each put
	 * is committed separately, so a null or non-numeric argument throws partway through and leaves
	 * the earlier keys already saved.
	 */
	public void setBets(String barBet, String sevenBet, String starBet, String waterMelonBet, String bellBet, String cucumberBet, String orangeBet,
			String appleBet) {
		if (null != ed) {
			ed.putLong("bet_bar", Long.parseLong(barBet)).commit();
			ed.putLong("bet_seven", Long.parseLong(sevenBet)).commit();
			ed.putLong("bet_star", Long.parseLong(starBet)).commit();
			ed.putLong("bet_water_melon", Long.parseLong(waterMelonBet)).commit();
			ed.putLong("bet_bell", Long.parseLong(bellBet)).commit();
			ed.putLong("bet_cucumber", Long.parseLong(cucumberBet)).commit();
			ed.putLong("bet_orange", Long.parseLong(orangeBet)).commit();
			ed.putLong("bet_apple", Long.parseLong(appleBet)).commit();
		}
	}

	public void setAudioStatus(boolean status) {
		if (null != ed) {
			ed.putBoolean("audioOn", status).commit();
		}
	}

	/**
	 * Sound is on by default.
	 */
	public boolean getAudioStatus() {
		return userSetting.getBoolean("audioOn", true);
	}

	public void setRateStatus(boolean status) {
		if (null != ed) {
			ed.putBoolean("rate", status).commit();
		}
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean getRateStatus() {
		return userSetting.getBoolean("rate", false);
	}

	public void setBonusScore(String bonusSocore) {
		if (null != ed && bonusSocore != null) {
			// Stores at least BASE_BONUS_SCORE: "30000" is saved as 50000, while "80000" is saved
			// unchanged.
			ed.putLong("bonusScore", Long.parseLong(bonusSocore) >= BASE_BONUS_SCORE ? Long.parseLong(bonusSocore) : BASE_BONUS_SCORE).commit();
		}
	}

	public String getBonusScore() {
		return StringFormatManager.fillZero(userSetting.getLong("bonusScore", BASE_BONUS_SCORE) + "", MAX_SCORE_LENGTH);
	}

	/**
	 * Index order is bar, seven, star, water melon, bell, cucumber, orange, apple, matching
	 * setBets. Each entry is padded to MAX_BET_LENGTH digits and defaults to 0.
	 */
	public String[] getBets() {
		String[] result = new String[8];
		result[0] = StringFormatManager.fillZero(userSetting.getLong("bet_bar", 0) + "", MAX_BET_LENGTH);
		result[1] = StringFormatManager.fillZero(userSetting.getLong("bet_seven", 0) + "", MAX_BET_LENGTH);
		result[2] = StringFormatManager.fillZero(userSetting.getLong("bet_star", 0) + "", MAX_BET_LENGTH);
		result[3] = StringFormatManager.fillZero(userSetting.getLong("bet_water_melon", 0) + "", MAX_BET_LENGTH);
		result[4] = StringFormatManager.fillZero(userSetting.getLong("bet_bell", 0) + "", MAX_BET_LENGTH);
		result[5] = StringFormatManager.fillZero(userSetting.getLong("bet_cucumber", 0) + "", MAX_BET_LENGTH);
		result[6] = StringFormatManager.fillZero(userSetting.getLong("bet_orange", 0) + "", MAX_BET_LENGTH);
		result[7] = StringFormatManager.fillZero(userSetting.getLong("bet_apple", 0) + "", MAX_BET_LENGTH);
		return result;
	}

	/**
	 * Allows one more unit only if the score is strictly greater than the current total bet and
	 * this bet is below MAX_BET. With score 5 and total 5 it returns false. On success it adds 1
	 * to both the bet and total views but does not change the score. All three views must hold
	 * integer text.
	 */
	public boolean canBet(TextView bet, TextView score, TextView totalBet) {
		boolean canBet = false;
		if (Long.parseLong(score.getText().toString()) > Integer.parseInt(totalBet.getText().toString()) && Integer.parseInt(bet.getText().toString()) < MAX_BET) {
			canBet = true;
		}
		if (canBet) {
			increaseValue(bet, 1, MAX_BET_LENGTH);
			increaseValue(totalBet, 1, MAX_TOTAL_BET_LENGTH);
		}
		return canBet;
	}

	/**
	 * Pays bet times a multiplier when the drawn hit cell belongs to the given bet kind, and 0
	 * otherwise. For example, bet "03" on VALUE_SEVEN pays 3*40 = 120 when hit is 17, 3*2 = 6 when
	 * hit is 15, and 0 on any other cell. The jackpot and jaguar cells pay nothing here.
	 */
	public int isWin(int slot, TextView bet) {
		int result = 0;
		switch (slot) {
		case VALUE_BAR:
			if (hit == VALUE_BAR_BIG_4) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_BAR;
			} else if (hit == VALUE_BAR_MIDDLE_3) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_BAR_MIDDLE;
			} else if (hit == VALUE_BAR_SMALL_5) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_BAR_SMALL;
			}
			break;
		case VALUE_ORANGE:
			if (hit == VALUE_ORANGE_1 || hit == VALUE_ORANGE_13) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_ORANGE;
			} else if (hit == VALUE_ORANGE_SMALL_12) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		case VALUE_APPLE:
			if (hit == VALUE_APPLE_6 || hit == VALUE_APPLE_11 || hit == VALUE_APPLE_23) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_APPLE;
			}
			break;
		case VALUE_CUCMBER:
			if (hit == VALUE_CUCUMBER_7 || hit == VALUE_CUCUMBER_19) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_CUCUMBER;
			} else if (hit == VALUE_CUCUMBER_SMALL_18) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		case VALUE_SEVEN:
			if (hit == VALUE_SEVEN_17) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SEVEN;
			} else if (hit == VALUE_SEVEN_SMALL_15) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		case VALUE_BELL:
			if (hit == VALUE_BELL_2 || hit == VALUE_BELL_14) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_BELL;
			} else if (hit == VALUE_BELL_SMALL_24) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		case VALUE_STAR:
			if (hit == VALUE_STAR_20) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_STAR;
			} else if (hit == VALUE_STAR_SMALL_21) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		case VALUE_WATER_MELON:
			if (hit == VALUE_WATER_MELON_8) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_WATER_MELON;
			} else if (hit == VALUE_WATER_MELON_SMALL_9) {
				result = Integer.parseInt(bet.getText().toString()) * WIN_RATE_SMALL;
			}
			break;
		}
		return result;
	}

	/**
	 * num may be negative and the result is clamped at 0, so "05" with num -7 shows 0. The result
	 * is re-padded to length digits.
	 */
	public void increaseValue(TextView betView, int num, int length) {
		long result = Long.parseLong(betView.getText().toString());
		result += num;
		if (result < 0)
			result = 0;
		betView.setText(StringFormatManager.fillZero(Long.toString(result), length));
	}

	public void clearValue(TextView betView, int length) {
		betView.setText(StringFormatManager.fillZero("0", length));
	}

	/**
	 * The view text must be a valid long, or Long.parseLong throws.
	 */
	public boolean isNotZero(TextView score) {
		return Long.parseLong(score.getText().toString()) > 0;
	}

	public View getViewByDynamicId(String id) {
		// Resolves a view id from its resource name in this app's package, which lets callers
		// build names like numbered view ids at runtime.
		return ((Activity) context).findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
	}

	private int getRate() {
		// Math.random() in [0,1) times 200, truncated, gives 0..199; adding 1 makes it 1..200 with
		// each value equally likely.
		int rate = (int) (Math.random() * RATE_BASE);
		rate += 1;
		return rate;
	}

	public int getStartSpeed() {
		return startSpeed;
	}

	public void setStartSpeed(int startSpeed) {
		this.startSpeed = startSpeed;
	}

	public int getCurPosition() {
		return curPosition;
	}

	public void setCurPosition(int position) {
		this.curPosition = position;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCp1() {
		return cp1;
	}

	public void setCp1(int cp1) {
		this.cp1 = cp1;
	}

	public int getCp2() {
		return cp2;
	}

	public void setCp2(int cp2) {
		this.cp2 = cp2;
	}

	public int getHit() {
		return hit;
	}

	public int getCurHit() {
		return curHit;
	}

	/**
	 * Draws a cell from the RATE_* bands; cells that share a symbol are picked evenly through
	 * getRandomSlot. The steps are then the distance to cell 24 plus hit more cells, so the run
	 * wraps once and ends on hit. With curPosition 4 and hit 17: (24-4)+17 = 37, and 4+37-24 = 17.
	 */
	public void setCurHit() {
		int rate = getRate();
		if (rate <= RATE_JACKPOT) {
			hit = VALUE_JACKPOT_16;
		} else if (rate <= RATE_BAR_BIG) {
			hit = VALUE_BAR_BIG_4;
		} else if (rate <= RATE_BAR_MIDDLE) {
			hit = VALUE_BAR_MIDDLE_3;
		} else if (rate <= RATE_BAR_SMALL) {
			hit = VALUE_BAR_SMALL_5;
		} else if (rate <= RATE_SEVEN) {
			hit = VALUE_SEVEN_17;
		} else if (rate <= RATE_STAR) {
			hit = VALUE_STAR_20;
		} else if (rate <= RATE_WATER_MELON) {
			hit = VALUE_WATER_MELON_8;
		} else if (rate <= RATE_JAGUAR) {
			hit = getRandomSlot(new int[] { VALUE_JAGUAR_RIGHT_10, VALUE_JAGUAR_LEFT_22 });
		} else if (rate <= RATE_BELL) {
			hit = getRandomSlot(new int[] { VALUE_BELL_2, VALUE_BELL_14 });
		} else if (rate <= RATE_CUCUMBER) {
			hit = getRandomSlot(new int[] { VALUE_CUCUMBER_7, VALUE_CUCUMBER_19 });
		} else if (rate <= RATE_ORANGE) {
			hit = getRandomSlot(new int[] { VALUE_ORANGE_1, VALUE_ORANGE_13 });
		} else if (rate <= RATE_APPLE) {
			hit = getRandomSlot(new int[] { VALUE_APPLE_6, VALUE_APPLE_11, VALUE_APPLE_23 });
		} else {
			hit = getRandomSlot(new int[] { VALUE_WATER_MELON_SMALL_9, VALUE_ORANGE_SMALL_12, VALUE_SEVEN_SMALL_15, VALUE_CUCUMBER_SMALL_18, VALUE_STAR_SMALL_21,
					VALUE_BELL_SMALL_24 });
		}
		// The override applies after the random draw, so the draw still consumes a random number.
		if (FORCE_HIT != -1)
			hit = FORCE_HIT;
		curHit = (ITEM_COUNTS - curPosition) + hit;
	}

	/**
	 * Builds a pool of 18 cells: all 24 except the three bars, both jaguars and the jackpot cell.
	 * Bonus rounds therefore never land on those six.
	 */
	private void setBonusHit() {
		bonusAry.clear();
		bonusHitAry.clear();
		for (int i = 1; i <= ITEM_COUNTS; i++) {
			if (i != VALUE_BAR_MIDDLE_3 && i != VALUE_BAR_BIG_4 && i != VALUE_BAR_SMALL_5 && i != VALUE_JAGUAR_RIGHT_10 && i != VALUE_JACKPOT_16
					&& i != VALUE_JAGUAR_LEFT_22) {
				bonusAry.add(i);
			}
		}
	}

	public ArrayList<Integer> getBonusHitAry() {
		return bonusHitAry;
	}

	/**
	 * Removes the cell just hit from the pool, then picks uniformly from what is left. Pool values
	 * are distinct, so at most one entry is removed per call. randomIndex runs 1..size and is
	 * shifted back to 0-based. If the pool is empty, get throws IndexOutOfBoundsException, so
	 * setBonusHit must have filled it first.
	 */
	public void setCurBonusHit() {
		for (int i = 0; i < bonusAry.size(); i++) {
			if (bonusAry.get(i) == hit) {
				bonusAry.remove(i);
			}
		}
		int randomIndex = 1 + (int) (Math.random() * bonusAry.size());
		hit = bonusAry.get(randomIndex - 1);
		bonusHitAry.add(hit);
		// Uses the same wrap-around step formula as setCurHit.
		curHit = (ITEM_COUNTS - curPosition) + hit;
	}

	private int getRandomSlot(int[] slotPool) {
		// Uniform pick: the index is 0..length-1.
		return slotPool[(int) (Math.random() * slotPool.length)];
	}

	public int getRandomRate(int num) {
		// Returns a uniform value 1..13.
		int rate = (int) (Math.random() * 13);
		rate += 1;
		return rate;
	}

	// 7 is the middle value of the guess range (1..13)
	public int guessRateWin(int guess, int rate) {
		// rate is the player's choice, GUESS_RATE_BIG or GUESS_RATE_SMALL. Neither win test can
		// match 7, so a 7 always reaches the EVEN branch. For example, guess 9 with BIG returns
		// WIN (0), and guess 9 with SMALL returns LOSE (1).
		if (rate == GUESS_RATE_BIG && guess > 7)
			return GUESS_RATE_WIN;
		if (rate == GUESS_RATE_SMALL && guess < 7)
			return GUESS_RATE_WIN;
		if (guess == 7)
			return GUESS_RATE_EVEN;
		return GUESS_RATE_LOSE;
	}

	/**
	 * A hit that is not a bar yields 1. This also rebuilds the bonus pool and clears bonusHitAry,
	 * so call it before the setCurBonusHit draws.
	 */
	public int getBarBonusCounts() {
		int barBonusCounts = 1;
		if (hit == VALUE_BAR_BIG_4) {
			barBonusCounts += (int) (Math.random() * MAX_BAR_BONUS_BIG);
		} else if (hit == VALUE_BAR_MIDDLE_3) {
			barBonusCounts += (int) (Math.random() * MAX_BAR_BONUS_MIDDLE);
		} else if (hit == VALUE_BAR_SMALL_5) {
			barBonusCounts += (int) (Math.random() * MAX_BAR_BONUS_SMALL);
		}
		setBonusHit();
		return barBonusCounts;
	}

	/**
	 * Returns the symbols for the three wheels but does not store them. The caller must pass them
	 * to setJackpotSlot1..3 before getJackpotResult reads them. In the random branch, three
	 * independent draws can still match, for example all 1 for a 70x triple.
	 */
	public SlotVO getJackpotSlots() {
		int rate = getRate();
		SlotVO result = new SlotVO();
		if (rate <= RATE_JACKPOT_100) {
			result.setSlot1(VALUE_JACKPOT_100);
			result.setSlot2(VALUE_JACKPOT_100);
			result.setSlot3(VALUE_JACKPOT_100);
		} else if (rate <= RATE_JACKPOT_70) {
			result.setSlot1(VALUE_JACKPOT_70);
			result.setSlot2(VALUE_JACKPOT_70);
			result.setSlot3(VALUE_JACKPOT_70);
		} else if (rate <= RATE_JACKPOT_50) {
			result.setSlot1(VALUE_JACKPOT_50);
			result.setSlot2(VALUE_JACKPOT_50);
			result.setSlot3(VALUE_JACKPOT_50);
		} else if (rate <= RATE_JACKPOT_20) {
			result.setSlot1(VALUE_JACKPOT_20);
			result.setSlot2(VALUE_JACKPOT_20);
			result.setSlot3(VALUE_JACKPOT_20);
		} else {
			result.setSlot1((int) (Math.random() * jackpotWheels));
			result.setSlot2((int) (Math.random() * jackpotWheels));
			result.setSlot3((int) (Math.random() * jackpotWheels));
		}
		return result;
	}

	/**
	 * Clears only the stop flags and counter. The slot values, jackpotWheels and wheelScrolled
	 * keep their values.
	 */
	public void resetJackpotParams() {
		jackpotWheelStopCounts = 0;
		jackpotSlot1IsStop = false;
		jackpotSlot2IsStop = false;
		jackpotSlot3IsStop = false;
	}

	public boolean isWheelScrolled() {
		return wheelScrolled;
	}

	/**
	 * Reads the stored jackpotSlot1..3 fields. An exact triple maps to its multiplier, and any
	 * mixed result pays GAIN_RATE_JACKPOT_10.
	 */
	public JackPotVO getJackpotResult() {
		JackPotVO jps = new JackPotVO();
		if ((jackpotSlot1 == VALUE_JACKPOT_100 && jackpotSlot2 == VALUE_JACKPOT_100 && jackpotSlot3 == VALUE_JACKPOT_100)) {
			jps.setRate(GAIN_RATE_JACKPOT_100);
		} else if ((jackpotSlot1 == VALUE_JACKPOT_70 && jackpotSlot2 == VALUE_JACKPOT_70 && jackpotSlot3 == VALUE_JACKPOT_70)) {
			jps.setRate(GAIN_RATE_JACKPOT_70);
		} else if ((jackpotSlot1 == VALUE_JACKPOT_50 && jackpotSlot2 == VALUE_JACKPOT_50 && jackpotSlot3 == VALUE_JACKPOT_50)) {
			jps.setRate(GAIN_RATE_JACKPOT_50);
		} else if ((jackpotSlot1 == VALUE_JACKPOT_20 && jackpotSlot2 == VALUE_JACKPOT_20 && jackpotSlot3 == VALUE_JACKPOT_20)) {
			jps.setRate(GAIN_RATE_JACKPOT_20);
		} else {
			jps.setRate(GAIN_RATE_JACKPOT_10);
		}
		return jps;
	}

	public void setWheelScrolled(boolean wheelScrolled) {
		this.wheelScrolled = wheelScrolled;
	}

	public boolean isJackpotSlot1IsStop() {
		return jackpotSlot1IsStop;
	}

	public void setJackpotSlot1IsStop(boolean jackpotSlot1IsStop) {
		this.jackpotSlot1IsStop = jackpotSlot1IsStop;
	}

	public boolean isJackpotSlot2IsStop() {
		return jackpotSlot2IsStop;
	}

	public void setJackpotSlot2IsStop(boolean jackpotSlot2IsStop) {
		this.jackpotSlot2IsStop = jackpotSlot2IsStop;
	}

	public boolean isJackpotSlot3IsStop() {
		return jackpotSlot3IsStop;
	}

	public void setJackpotSlot3IsStop(boolean jackpotSlot3IsStop) {
		this.jackpotSlot3IsStop = jackpotSlot3IsStop;
	}

	public int getJackpotSlot1() {
		return jackpotSlot1;
	}

	public void setJackpotSlot1(int jackpotSlot1) {
		this.jackpotSlot1 = jackpotSlot1;
	}

	public int getJackpotSlot2() {
		return jackpotSlot2;
	}

	public void setJackpotSlot2(int jackpotSlot2) {
		this.jackpotSlot2 = jackpotSlot2;
	}

	public int getJackpotSlot3() {
		return jackpotSlot3;
	}

	public void setJackpotSlot3(int jackpotSlot3) {
		this.jackpotSlot3 = jackpotSlot3;
	}

	public int getJackpotWheels() {
		return jackpotWheels;
	}

	public void setJackpotWheels(int jackpotWheels) {
		this.jackpotWheels = jackpotWheels;
	}

	public int getJackpotWheelStopCounts() {
		return jackpotWheelStopCounts;
	}

	public void setJackpotWheelStopCounts(int jackpotWheelStopCounts) {
		this.jackpotWheelStopCounts = jackpotWheelStopCounts;
	}

	/**
	 * Maps each of the 24 cell numbers to its constant's name. Any other value returns an empty
	 * string.
	 */
	private String getHitString(int hit) {
		String result = "";
		switch (hit) {
		case GameManager.VALUE_BAR_BIG_4:
			result = "VALUE_BAR_BIG_4";
			break;
		case GameManager.VALUE_BAR_MIDDLE_3:
			result = "VALUE_BAR_MIDDLE_3";
			break;
		case GameManager.VALUE_BAR_SMALL_5:
			result = "VALUE_BAR_SMALL_5";
			break;
		case GameManager.VALUE_BELL_14:
			result = "VALUE_BELL_14";
			break;
		case GameManager.VALUE_BELL_2:
			result = "VALUE_BELL_2";
			break;
		case GameManager.VALUE_APPLE_6:
			result = "VALUE_APPLE_6";
			break;
		case GameManager.VALUE_APPLE_11:
			result = "VALUE_APPLE_11";
			break;
		case GameManager.VALUE_APPLE_23:
			result = "VALUE_APPLE_23";
			break;
		case GameManager.VALUE_CUCUMBER_19:
			result = "VALUE_CUCUMBER_19";
			break;
		case GameManager.VALUE_CUCUMBER_7:
			result = "VALUE_CUCUMBER_7";
			break;
		case GameManager.VALUE_ORANGE_13:
			result = "VALUE_ORANGE_13";
			break;
		case GameManager.VALUE_ORANGE_1:
			result = "VALUE_ORANGE_1";
			break;
		case GameManager.VALUE_SEVEN_17:
			result = "VALUE_SEVEN_17";
			break;
		case GameManager.VALUE_STAR_20:
			result = "VALUE_STAR_20";
			break;
		case GameManager.VALUE_WATER_MELON_8:
			result = "VALUE_WATER_MELON_8";
			break;
		case GameManager.VALUE_JACKPOT_16:
			result = "VALUE_JACKPOT_16";
			break;
		case GameManager.VALUE_WATER_MELON_SMALL_9:
			result = "VALUE_WATER_MELON_SMALL_9";
			break;
		case GameManager.VALUE_CUCUMBER_SMALL_18:
			result = "VALUE_CUCUMBER_SMALL_18";
			break;
		case GameManager.VALUE_JAGUAR_RIGHT_10:
			result = "VALUE_JAGUAR_RIGHT_10";
			break;
		case GameManager.VALUE_JAGUAR_LEFT_22:
			result = "VALUE_JAGUAR_LEFT_22";
			break;
		case GameManager.VALUE_ORANGE_SMALL_12:
			result = "VALUE_ORANGE_SMALL_12";
			break;
		case GameManager.VALUE_SEVEN_SMALL_15:
			result = "VALUE_SEVEN_SMALL_15";
			break;
		case GameManager.VALUE_BELL_SMALL_24:
			result = "VALUE_BELL_SMALL_24";
			break;
		case GameManager.VALUE_STAR_SMALL_21:
			result = "VALUE_STAR_SMALL_21";
			break;
		}
		return result;
	}
}
