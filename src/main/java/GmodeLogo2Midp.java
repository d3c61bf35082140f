/*
 * Draws a startup logo and a loading progress bar through the GmodeLogo base, and clears the
 * screen to black around them. The first draw call records the current Graphics translation as the
 * offset that the clear methods later reapply, and it sizes the logo to the screen. Progress
 * values come in through set or setCounter, which mark the bar as undrawn. The next draw then
 * paints only the parts still marked undrawn and reports whether it painted anything.
 */
import javax.microedition.lcdui.Graphics;

public class GmodeLogo2Midp extends GmodeLogo {
	private static int initialized = 0;
	static int offsetX;
	static int offsetY;
	private static int redrawFlag;

	public static void clear(Graphics graphics) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		
		// Undoing the current translation lets the fill cover the whole screen from its true
		// origin. The offset recorded by the first draw is put back afterwards, and the saved clip
		// values are applied under that translation.
		graphics.translate(0-graphics.getTranslateX(), 0-graphics.getTranslateY());
		graphics.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
		graphics.translate(offsetX, offsetY);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static void clear2(Graphics g, Canvas canvas) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		g.translate(0-g.getTranslateX(), 0-g.getTranslateY());
		g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
		
		g.translate(offsetX, offsetY);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Returns 1 if the logo or the progress bar was painted on this call, and 0 when both were
	 * already up to date.
	 */
	public static int draw(Graphics g, int count, int total) {
		int drawn = 0;
		// Only the first call records the translation as the offset that clear and clear2 use.
		if (initialized == 0) {
			offsetX = g.getTranslateX();
			offsetY = g.getTranslateY();
			GmodeLogo.setSize(PlatformJ.screenWidth, PlatformJ.screenHeight);
			GmodeLogo.logoDrawn = false;
			initialized = 1;
		}
		set(count, total);
		// Once both parts have been drawn, the translation moves to the centring offset from
		// PlatformJ.
		if (GmodeLogo.logoDrawn && GmodeLogo.progressDrawn) {
			g.translate(PlatformJ.offsetX - g.getTranslateX(),
					PlatformJ.offsetY - g.getTranslateY());
		}
		if (!GmodeLogo.logoDrawn) {
			drawLogo(g, GmodeLogo.centerX, GmodeLogo.centerY);
			GmodeLogo.logoDrawn = true;
			drawn = 1;
		}
		if (!GmodeLogo.progressDrawn) {
			GmodeLogo.drawProgress(g);
			drawn = 1;
		}
		return drawn;
	}

	public static void draw(Graphics g) {
		draw(g, -1, -1);
	}

	/**
	 * A value of -1 leaves a field unchanged. A new counter value clears progressDrawn so that the progress
	 * bar is drawn again.
	 */
	public static void set(int count, int total) {
		if (total != -1) {
			GmodeLogo.progressTotal = total;
		}
		if (count != -1 && GmodeLogo.progressCount != count) {
			GmodeLogo.progressCount = count;
			GmodeLogo.progressDrawn = false;
		}
	}

	public static void resume() {
		setRedrawFlag(1);
		GmodeLogo.resume();
	}

	public static void setRedrawFlag(int flag) {
		redrawFlag = flag;
	}

	public static int getRedrawFlag() {
		return redrawFlag;
	}

	/**
	 * Unlike set, this marks the bar for redrawing even when the count is unchanged.
	 */
	public static void setCounter(int count) {
		GmodeLogo.progressCount = count;
		GmodeLogo.progressDrawn = false;
	}

	public static int getCounter() {
		return GmodeLogo.progressCount;
	}

	static void drawLogo(Graphics g, int cx, int cy) {
		// The clip is widened to the full screen so that a clip left from an earlier paint does
		// not cut off the logo.
		g.setClip(0, 0, PlatformJ.screenWidth, PlatformJ.screenHeight);
		GmodeLogo.drawLogo(g, cx, cy);
	}

}
