/*
 * Holds the fixed UUIDs for the service, its write and control characteristics, and a descriptor;
 * the first three differ only in their first group.
 */
package com.intel.wearable.platform.ispp.constants;

import java.util.UUID;

public interface IsppUuids {

	UUID serviceUuid = UUID.fromString("dd97c415-fed9-4766-b18f-ba690d24a06a");
	UUID writeUuid = UUID.fromString("dd97c416-fed9-4766-b18f-ba690d24a06a");
	UUID controlUuid = UUID.fromString("dd97cf01-fed9-4766-b18f-ba690d24a06a");

	UUID configDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
