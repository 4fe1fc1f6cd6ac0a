/*
 * Entry point: each start builds the MainCanvas once, passing this MIDlet, and shows it; pausing
 * and destroying do nothing.
 */
package controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMIDlet extends MIDlet
{

	public static MainCanvas canvas = null;

	protected void startApp()
	{
		// The canvas is static, so a restart after a pause reuses the same one.
		if(canvas == null)
		{
			canvas = new MainCanvas(this);
		}

		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

}
