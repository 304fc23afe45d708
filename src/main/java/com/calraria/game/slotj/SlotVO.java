/*
 * Holds three int wheel stops, each read and written only through its own getter and setter, with
 * no range check or other logic.
 */
package com.calraria.game.slotj;

/**
 * The stops of the three jackpot wheels.
 */
public class SlotVO {
	private int slot1;
	private int slot2;
	private int slot3;

	public int getSlot1() {
		return slot1;
	}

	public void setSlot1(int slot1) {
		this.slot1 = slot1;
	}

	public int getSlot2() {
		return slot2;
	}

	public void setSlot2(int slot2) {
		this.slot2 = slot2;
	}

	public int getSlot3() {
		return slot3;
	}

	public void setSlot3(int slot3) {
		this.slot3 = slot3;
	}
}
