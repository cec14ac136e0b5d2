/*
 * Callback contract for Bluetooth LE status: not enabled, connection started, and syncing started
 * and stopped.
 */
package dorlevio.com.perfectiq.legacy;

public interface BLEStatusListener {
	public void BLENotEnabled();
	public void connectionStarted();
	public void syncingStarted();
	public void syncingStopped();
}
