/*
 * Holds the fixed Bluetooth LE UUIDs for two devices, grouped into nested classes for services,
 * characteristics and descriptors.
 */
package dorlevio.com.perfectiq.legacy;

import java.util.UUID;

public class BleDefinedUUIDs {
	
	public static class Service {
		public final static UUID ORGANIX_BAND = UUID.fromString("0000FED0-494C-4F47-4943-544543480000");
		public final static UUID FOOKTIN_SCALE = UUID.fromString("5721FFF0-A3BB-CE5A-93AC-3B89FD6114D3");
	}

	/**
	 * Each characteristic matches its service UUID except in the first segment, for example FED0
	 * against FED1 and FED2.
	 */
	public static class Characteristic {
		public final static UUID ORGANIX_BAND_HISTORIC = UUID.fromString("0000FED1-494C-4F47-4943-544543480000");
		public final static UUID ORGANIX_BAND_CURRENT = UUID.fromString("0000FED2-494C-4F47-4943-544543480000");
		public final static UUID FOOKTIN_NOTIFY = UUID.fromString("5721FFF4-A3BB-CE5A-93AC-3B89FD6114D3");
		public final static UUID FOOKTIN_WRITE = UUID.fromString("5721FFF3-A3BB-CE5A-93AC-3B89FD6114D3");
	}

	public static class Descriptor {
		/**
		 * Unlike the vendor UUIDs above, this one is in the Bluetooth base UUID form,
		 * 0000xxxx-0000-1000-8000-00805F9B34FB.
		 */
		public final static UUID FOOKTIN_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	}

}
