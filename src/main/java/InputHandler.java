/**
 * Default no-op input callbacks: onKey reports every key as unhandled, and onChange ignores
 * changes.
 */
public class InputHandler {
	public boolean onKey(Body sender, int code, int eventType) {
		return false;
	}

	public void onChange(int flags, int delta) {
	}
}
