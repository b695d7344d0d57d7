package com;

import javax.microedition.lcdui.Graphics;

/**
 * The game's side of a purchase. The class that implements it must be the game's Displayable, as
 * PayCanvas shows it again when the pay form closes.
 */
public interface SmsPay {
	/** 1: all the purchase's messages are sent; 2: more remain; 0: the player backed out. */
	public void updateSmsPay(int result);

	/** Draws the game's own layer over the pay form. */
	public void drawOther(Graphics g);
}
