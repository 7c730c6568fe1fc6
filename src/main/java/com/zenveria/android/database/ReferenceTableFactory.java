/*
 * Builds ReferenceTable descriptions for four tables: channel element counts, device settings,
 * channel labels and channel data. Each case pairs a DatabaseTables constant with its column enum
 * and, where one exists, its foreign-key enum. Channel data also gets a newly built channel-label
 * table as its dependent. Every other constant is rejected.
 */
package com.zenveria.android.database;

import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.column.ChannelElementsCountColumn;
import com.zenveria.android.database.column.ChannelLabelColumn;
import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.foreign_key.ChannelDataKey;
import com.zenveria.android.database.foreign_key.ChannelLabelsKey;

public class ReferenceTableFactory {

	public static ReferenceTable createTable(DatabaseTables table){
		ReferenceTable created;
		switch(table) {
			case TABLE_CHANNEL_ELEMENTS_COUNT:
				created = new ReferenceTable(table, ChannelElementsCountColumn.class, null);
				break;

			case TABLE_DEVICE_SETTINGS:
				created = new ReferenceTable(table, DeviceSettingsColumn.class, null);
				break;

			case TABLE_CHANNEL_LABEL:
				created = new ReferenceTable(table, ChannelLabelColumn.class, ChannelLabelsKey.class);
				break;

			case TABLE_CHANNEL_DATA:
				created = new ReferenceTable(table, ChannelDataColumn.class, ChannelDataKey.class);
				// Recurses once. The channel-label case adds no dependents of its own, so the
				// recursion stops there.
				created.addDependent(createTable(DatabaseTables.TABLE_CHANNEL_LABEL));
				break;

			// Any table without a case here, including TABLE_NONE, throws
			// UnsupportedOperationException.
			default:
				throw new UnsupportedOperationException();
		}

		return created;
	}
}
