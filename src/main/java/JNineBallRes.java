import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class JNineBallRes extends Canvas implements JNineBallDefine {
	// Images
	static Image[] images = new Image[18];
	// Strings
	static String helpText = "";
	// Number of images loaded so far
	private static int loadedCount = 0;

	public JNineBallRes() {
		PlatformJ.getPlatformID(this);
	}

	// Loads the images and help text, retrying after a failure
	protected void loadResources() {

		byte[] preloadBuffer;
		InputStream fileStream = null;

		boolean reload = true;

		// Any exception restarts the whole load with the counter, help text and buffer reset, and
		// the loop repeats until a pass succeeds.
		while (reload) {
			reload = false;
			loadedCount = 0;
			helpText = "";
			preloadBuffer = new byte[5120];

			try {
// Loading the packed images
				fileStream = this.getClass().getResourceAsStream("/JNineBall.jah");

				// Exactly 18 images are read. Each increment and repaint advances the progress
				// bar, which drawLoading draws against a total of 18.
				for (int i = 0; i < 18; i++) {
					images[i] = readImage(fileStream, preloadBuffer);
					loadedCount++;
// Repaint the loading progress
					this.repaint2();

					this.serviceRepaints();
				}
// Loading help strings
				fileStream.close();
				fileStream = null;
				System.gc();
				// A relative name, so it resolves against this class's package.
				fileStream = this.getClass().getResourceAsStream("help.str");

				DataInputStream dataInput = new DataInputStream(fileStream);
				// The first byte is the string count (0 to 255). The strings are appended to
				// helpText in order.
				int count = dataInput.read();
				for (int i = 0; i < count; i++)
					helpText += dataInput.readUTF();
			} catch (Exception e) {
				reload = true;

			} finally {

				if (fileStream != null) {
					try {
						fileStream.close();
					} catch (IOException ex) {
					}
				}

				fileStream = null;
				preloadBuffer = null;

				System.gc();
			}
		}
	}

	protected void paint3(Graphics g) {
		drawLoading(g);
	}

	// Draws the loading progress
	private void drawLoading(Graphics g) {
		GmodeLogo2Midp.draw(g, loadedCount, 18);
	}

	// Universal file loader
	public byte[] readResource(String name) {
		ByteArrayOutputStream outputStream;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(name);
			outputStream = new ByteArrayOutputStream();

			int oneByte = inputStream.read();

			while (oneByte >= 0) {
				outputStream.write(oneByte);
				oneByte = inputStream.read();
			}
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
		}
		return outputStream.toByteArray();
	}

	// Image loader from Preloaded app data
	private Image readImage(InputStream inputStream, byte[] buffer) {
		try {
// Reading preloaded image params
			int imageStart = (inputStream.read() << 8) + inputStream.read();
			int imageLength = (inputStream.read() << 8) + inputStream.read();
// Reading preloaded IMAGE data
			new DataInputStream(inputStream).readFully(buffer, imageStart, imageLength);
		
			return Image.createImage(buffer, 0, imageStart + imageLength);
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] readBytes(InputStream inputStream, byte[] buffer) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			int sourceStart = (inputStream.read() << 8) + inputStream.read();
			int sourceLength = (inputStream.read() << 8) + inputStream.read();
			new DataInputStream(inputStream).readFully(buffer, sourceStart, sourceLength);
			outputStream.write(buffer, 0, sourceStart + sourceLength);
		} catch (Exception ex) {
		}
		return outputStream.toByteArray();
	}

}
