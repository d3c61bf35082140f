/*
 * Provides a game canvas skeleton with key input, error display and reading of packed resources.
 * Platform key events are turned into small key ids. Each press goes into a 16-slot ring buffer,
 * and each held key sets a bit in the shared static keyBits mask. Once per frame, setKeyState
 * takes one buffered press and the held mask and produces pressedKey, currentKey and auto-repeat.
 * run calls initProgram and then mainProgram, which are empty here, and paint3 forwards to
 * paintAll unless an error has been recorded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GmodeSystemJC extends Canvas implements Runnable {
	public String label;
	protected int keyState;
	protected int pressedKey;
	protected int currentKey;
	private int previousKeyState = 0;
	public int repeatCount = 0;
	static long startTime = 0L;
	static long timeoutMillis = 2000L;
	static boolean stopped = false;
	static long lastPaintTime = 0L;
	static long paintInterval = 1000L;
	
	boolean interrupted;
	int frame;
	int delay = 50;
	int timerTicks = 0;
	long timerStart;
	long timerEnd;
	private boolean running = true;
	private boolean loading = false;
	/**
	 * Indexed by the key id from convertKeyCode. Ids 0, 21 and 22 have a mask of 0, so they never
	 * show up in keyBits.
	 */
	static final int[] keyMasks = { 0, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512,
									1024, 2048, 65536, 8192, 16384, 4096, 32768, 131072,
									262144, 524288, 0, 0 };
	/**
	 * Ring buffer of pressed key ids. Both indices wrap with & 15, and equal indices mean the
	 * buffer is empty.
	 */
	static int[] keyBuffer = new int[16];
	static int keyReadIndex = 0;
	static int keyWriteIndex = 0;
	public static int keyBits;
	static boolean errorOccurred = false;
	static String exceptionText;
	static String errorMessage;

	GmodeSystemJC() {
		interrupted = false;
		PlatformJ.platformId = 2;
	}

	void restartApp() {
		clearKey();
	}

	void interruptApp() {
		clearKey();
		interrupted = true;
	}

	private void initTimer() {
		timerTicks = 0;
	}

	public void initProgram() {
    }

	public void mainProgram() {
	}

	public void run() {
		initTimer();
		initProgram();
		mainProgram();
	}

	/**
	 * Records the exception text and the message, then repaints forever, so this call never
	 * returns.
	 */
	void drawException(Exception e, String message) {
		exceptionText = new StringBuffer().append(" ").append(e).toString();
		errorOccurred = true;
		errorMessage = message;
		for (;;) {
			repaint2();
			serviceRepaints();
		}
	}

	protected void paint3(Graphics g) {
		// If more than paintInterval milliseconds have passed since the last paint, the held-key
		// mask is cleared, so no key counts as held across a long pause between paints.
		if (lastPaintTime + paintInterval < System.currentTimeMillis()) {
			keyBits = 0;
		}
		lastPaintTime = System.currentTimeMillis();
		frame = 0;
		if (errorOccurred)
			return;
		paintAll(g);
	}

	public void paintAll(Graphics g) {
	}

	protected synchronized int convertKeyCode(int keyCode) {
		int keyId = 0;
		// Key code 0 maps to id 22, which is buffered on press but has no held bit. Codes that are
		// not matched directly fall back to game actions, and anything left over returns 0, which
		// the key handlers ignore.
		if (keyCode == 0) {
			keyId = 22;
		} else if (keyCode == KEY_NUM0) {
			keyId = 1;
		} else if (keyCode == KEY_NUM1) {
			keyId = 2;
		} else if (keyCode == KEY_NUM2) {
			keyId = 3;
		} else if (keyCode == KEY_NUM3) {
			keyId = 4;
		} else if (keyCode == KEY_NUM4) {
			keyId = 5;
		} else if (keyCode == KEY_NUM5) {
			keyId = 6;
		} else if (keyCode == KEY_NUM6) {
			keyId = 7;
		} else if (keyCode == KEY_NUM7) {
			keyId = 8;
		} else if (keyCode == KEY_NUM8) {
			keyId = 9;
		} else if (keyCode == KEY_NUM9) {
			keyId = 10;
		} else if (keyCode == KEY_STAR) {
			keyId = 11;
		} else if (keyCode == KEY_POUND) {
			keyId = 12;
		} else if (keyCode == -6) {
			keyId = 18;
		} else if (keyCode == -7) {
			keyId = 19;
		} else if (keyCode == -5) {
			keyId = 13;
		} else if (keyCode == -10) {
			keyId = 13;
		} else {
			int gameAction = getGameAction(keyCode);
			if (gameAction == FIRE) {
				keyId = 13;
			} else if (gameAction == UP) {
				keyId = 16;
			} else if (gameAction == DOWN) {
				keyId = 17;
			} else if (gameAction == LEFT) {
				keyId = 14;
			} else if (gameAction == RIGHT) {
				keyId = 15;
			}
		}
		return keyId;
	}

	protected synchronized void keyPressed(int keyCode) {
		int keyId = convertKeyCode(keyCode);
		if (keyId != 0) {
			addKeyBuf(keyId);
			keyBits |= keyMasks[keyId];
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		int keyId = convertKeyCode(keyCode);
		if (keyId != 0) {
			keyBits &= ~keyMasks[keyId];
		}
	}

	protected synchronized void keyRepeated(int keyCode) {
		int keyId = convertKeyCode(keyCode);
		if (keyId != 0) {
			keyBits |= keyMasks[keyId];
		}
	}

	int getKey() {
		// Returns 0 when nothing is queued. Buffered ids are never 0, because keyPressed skips id
		// 0.
		if (keyReadIndex == keyWriteIndex) {
			return 0;
		} else {
			int key = keyBuffer[keyReadIndex++];
			keyReadIndex &= 15;
			return key;
		}
	}

	void clearKey() {
		// Drops queued presses by moving the read index up to the write index, and clears the held
		// bits. restartApp and interruptApp call this so that earlier keys are not acted on
		// afterwards.
		keyReadIndex = keyWriteIndex;
		keyBits = 0;
	}

	void addKeyBuf(int key) {
		int readIndex = keyReadIndex & 15;
		// At most 14 ids are queued, and later presses are dropped. For example, with read index 3
		// and write index 1, (1 - 3) & 15 is 14, so the key is discarded.
		if ((keyWriteIndex - readIndex & 15) < 14) {
			keyBuffer[keyWriteIndex++] = key;
			keyWriteIndex &= 15;
		}
	}

	protected void setKeyState(int repeatDelay, int repeatInterval) {
		// A buffered press takes priority and resets the repeat count. Otherwise, an unchanged
		// nonzero held mask counts frames for auto-repeat, and any change to the mask resets the
		// count.
		int key = getKey();
		this.keyState = keyBits;
		this.currentKey = 0;
		this.pressedKey = 0;
		if (key != 0) {
			this.currentKey = this.pressedKey = key;
			this.repeatCount = 0;
		} else if (this.keyState != 0 && this.keyState == this.previousKeyState) {
			++this.repeatCount;
			// With repeatInterval 0, a held key fires every frame. Otherwise it fires once
			// repeatCount reaches repeatDelay and then every repeatInterval frames; for example,
			// delay 10 and interval 3 fire at counts 10, 13 and 16.
			if (repeatInterval == 0 || this.repeatCount >= repeatDelay && (this.repeatCount - repeatDelay) % repeatInterval == 0) {
				// When several keys are held, the last matching test wins, so the highest set bit
				// decides currentKey. Each bit maps back to the id whose keyMasks entry it is.
				if ((this.keyState & 1) != 0) {
					this.currentKey = 1;
				}
				if ((this.keyState & 2) != 0) {
					this.currentKey = 2;
				}
				if ((this.keyState & 4) != 0) {
					this.currentKey = 3;
				}
				if ((this.keyState & 8) != 0) {
					this.currentKey = 4;
				}
				if ((this.keyState & 16) != 0) {
					this.currentKey = 5;
				}
				if ((this.keyState & 32) != 0) {
					this.currentKey = 6;
				}
				if ((this.keyState & 64) != 0) {
					this.currentKey = 7;
				}
				if ((this.keyState & 128) != 0) {
					this.currentKey = 8;
				}
				if ((this.keyState & 256) != 0) {
					this.currentKey = 9;
				}
				if ((this.keyState & 512) != 0) {
					this.currentKey = 10;
				}
				if ((this.keyState & 1024) != 0) {
					this.currentKey = 11;
				}
				if ((this.keyState & 2048) != 0) {
					this.currentKey = 12;
				}
				if ((this.keyState & 4096) != 0) {
					this.currentKey = 16;
				}
				if ((this.keyState & 8192) != 0) {
					this.currentKey = 14;
				}
				if ((this.keyState & 16384) != 0) {
					this.currentKey = 15;
				}
				if ((this.keyState & 32768) != 0) {
					this.currentKey = 17;
				}
				if ((this.keyState & 65536) != 0) {
					this.currentKey = 13;
				}
				if ((this.keyState & 131072) != 0) {
					this.currentKey = 18;
				}
				if ((this.keyState & 262144) != 0) {
					this.currentKey = 19;
				}
				if ((this.keyState & 524288) != 0) {
					this.currentKey = 20;
				}
				if ((this.keyState & 1048576) != 0) {
					this.currentKey = 21;
				}
			}
		} else {
			this.repeatCount = 0;
		}
		this.previousKeyState = this.keyState;
	}
// Images 
	Image readImage(InputStream stream, byte[] buffer, byte[] imageBuffer) {
		// Reads a two-byte big-endian offset and length, then copies the payload into imageBuffer
		// at that offset. Bytes before the offset stay as the caller left them, and the image is
		// decoded from the first offset + length bytes. Any exception gives null.
		try {
			int start = (stream.read() << 8) + stream.read();
			int length = (stream.read() << 8) + stream.read();
			new DataInputStream(stream).readFully(buffer, 0, length);
			for (int index = start; index < start + length; ++index) {
				imageBuffer[index] = buffer[index - start];
			}
			return Image.createImage(imageBuffer, 0, start + length);
		} catch (Exception e) {
			return null;
		}
	}
	
	byte[] readBytes(InputStream stream, byte[] buffer, byte[] dataBuffer) {
		// Uses the same layout as readImage but returns the bytes. If an exception happens before
		// the write, an empty array is returned.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			int start = (stream.read() << 8) + stream.read();
			int length = (stream.read() << 8) + stream.read();
			new DataInputStream(stream).readFully(buffer, 0, length);
			for (int index = start; index < start + length; ++index) {
				dataBuffer[index] = buffer[index - start];
			}
			outputStream.write(dataBuffer, 0, start + length);
		} catch (Exception e) {
		}
		return outputStream.toByteArray();
	}
}
