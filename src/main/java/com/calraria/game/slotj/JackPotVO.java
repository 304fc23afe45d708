package com.calraria.game.slotj;

/**
 * The share of the bonus pool, in percent, that a jackpot pays.
 */
public class JackPotVO {
	private int rate;

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
