/*
 * Measures the screen through a canvas, works out offsets that centre a 126 px play area, and
 * draws text with optional centring. getPlatformID must run before screenWidth, screenHeight and
 * the offsets are read.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PlatformJ {
	static int screenWidth;
	static int screenHeight;

	static int offsetX;
	static int offsetY;

	public static int platformId;
	
	static int flagA = 0;

	private static final String[] platformNames = { 
			"X68000CompactXVI" };

	static int flagB = 0;
    static int timeoutMillis = 60000;
	static int valueA = 0;
	static int valueB = 0;
	static int valueC = 0;
	static int multiplier = 1;

	PlatformJ() {
		getPlatformID();
	}

	/**
	 * a cold start to get required resources, such as screen size
	 */
	static void getPlatformID() {
		getPlatformID(new Canvas()  {
			protected void paint3(Graphics g) { }
		});
	}

	static void getPlatformID(Canvas canvas) {
		if ("microJBlend emulator".equals(System.getProperty("microedition.platform"))) {
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			// Centres a 126 px width; for example, a width of 240 gives 57. Widths below 126 give
			// a negative offset.
			offsetX = (screenWidth - 126) / 2;
		} else {
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			offsetX = (screenWidth - 126) / 2;
		}

		System.gc();
		if (screenHeight > 126)
			offsetY = (screenHeight - 126) / 2;
		else
			offsetY = 0;

		platformId = 2;
	}

	static void drawString(Graphics graphics, String text, int x, int y, int align) {
		int offsetX = 0;
		int offsetY = 0;
		
		Font font = graphics.getFont();
		
		// Bit 1 of align centres the text horizontally and bit 2 centres it vertically. For
		// example, a 40 px string centred at x 60 starts at x 40.
		if ((align & 1) != 0)
			offsetX = font.stringWidth(text) / 2;
		if ((align & 2) != 0)
			offsetY = font.getHeight() / 2;
		
		graphics.drawString(text, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
	}

}
