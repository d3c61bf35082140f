/**
 * Holds the shared constant START, set to 1, for implementing classes.
 */
public interface JNineBallDefine {
	public static final int START = 1;
}
