package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel
{

	public int top = (GameConfig.screenHeight - 204) / 2;

	public int left = (GameConfig.screenWidth - 176) / 2;

	private Vector lines = new Vector();

	public TextPanel(String[] texts)
	{
		top = (GameConfig.screenHeight - 204) / 2;
		lines.removeAllElements();

		for(int i = 0; i < texts.length; ++i)
		{
			addLine(texts[i], 166);
		}

		// vertically center the wrapped lines inside the panel
		top = top + 102 - 10 - lines.size() * 10;
	}

	private void addLine(String text, int width)
	{
		GfxUtil.wrapTextByWidth(lines, text, width);
	}

	public final void drawPanel(Graphics g)
	{
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, 176, 204);
		g.setColor(16759406);
		g.drawRect(1, 1, 173, 200);
		g.drawRect(2, 2, 171, 198);
		g.setColor(3745332);
		g.fillRect(5, 5, 167, 194);
		// Undoing the translation lets the text below use absolute screen positions from left and
		// top.
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 208) / 2);
		g.setFont(GfxUtil.font);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.setColor(-1);

		for(int i = 0; i < lines.size(); ++i)
		{
			g.drawString((String) lines.elementAt(i), left + 5, top + i * 20, 0);
		}

	}

}
