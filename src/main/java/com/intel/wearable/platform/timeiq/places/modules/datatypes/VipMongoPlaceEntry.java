/*
 * Holds a coordinate, a type, a semantic label and a place id, and converts them to and from a
 * string-keyed map. objectToMap writes all four fields under the key constants below and nests the
 * coordinate as its own map. initObjectFromMap reads the same keys back, so the two methods must
 * keep the same keys. equals and hashCode both cover all four fields and treat null as a value, so
 * equal entries always hash alike.
 */
package com.intel.wearable.platform.timeiq.places.modules.datatypes;

import com.intel.wearable.platform.timeiq.api.common.protocol.datatypes.location.TSOCoordinate;
import com.intel.wearable.platform.timeiq.api.common.protocol.interfaces.IMappable;
import com.intel.wearable.platform.timeiq.dbobjects.MapConversionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a VIP location entry in Mongo.
 */
public class VipMongoPlaceEntry implements IMappable
{
	/**
	 * These keys are shared by objectToMap and initObjectFromMap; renaming one means maps written
	 * under the old key are no longer read back.
	 */
	private static final String COORD = "coord";
	private static final String TYPE = "type";
	private static final String SEMANTIC = "semantic";
	private static final String PLACE_ID = "placeId";

	private TSOCoordinate coord;
	private String type;
	private String semantic;
	private String placeId;


	/**
	 * The no-argument constructor leaves every field null, so initObjectFromMap can fill the entry
	 * afterwards.
	 */
	public VipMongoPlaceEntry()
	{
	}

	public VipMongoPlaceEntry(final TSOCoordinate coord, final String type, final String semantic, final String placeId)
	{
		this.coord = coord;
		this.type = type;
		this.semantic = semantic;
		this.placeId = placeId;
	}


	public TSOCoordinate getCoord()
	{
		return this.coord;
	}

	public void setCoord(final TSOCoordinate coord)
	{
		this.coord = coord;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public String getSemantic()
	{
		return this.semantic;
	}

	public void setSemantic(final String semantic)
	{
		this.semantic = semantic;
	}

	public String getPlaceId()
	{
		return this.placeId;
	}

	public void setPlaceId(final String placeId)
	{
		this.placeId = placeId;
	}

	@Override
	public boolean equals(final Object o)
	{
		boolean equal = false;
		if (this == o)
		{
			equal = true;
		}
		else if (o == null || this.getClass() != o.getClass())
		{
			equal = false;
		}
		else
		{
			final VipMongoPlaceEntry entry = (VipMongoPlaceEntry) o;

			// Fields are compared in the order coord, type, semantic, placeId. A mismatch at any
			// level leaves equal false, and two nulls in the same field count as equal.
			if (this.coord != null ? this.coord.equals(entry.coord) : entry.coord == null)
			{
				if (this.type != null ? this.type.equals(entry.type) : entry.type == null)
				{
					if (this.semantic != null ? this.semantic.equals(entry.semantic) : entry.semantic == null)
					{
						if (this.placeId != null ? this.placeId.equals(entry.placeId) : entry.placeId == null)
						{
							equal = true;
						}
					}
				}
			}
		}

		return equal;
	}

	@Override
	public int hashCode()
	{
		// This uses the usual 31-multiplier combination, and a null field adds 0; for example, an
		// entry with all four fields null hashes to 0.
		int result = this.coord != null ? this.coord.hashCode() : 0;
		result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
		result = 31 * result + (this.semantic != null ? this.semantic.hashCode() : 0);
		result = 31 * result + (this.placeId != null ? this.placeId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "VipMongoPlaceEntry{" +
				"coord=" + this.coord +
				", type='" + this.type + '\'' +
				", semantic='" + this.semantic + '\'' +
				", placeId='" + this.placeId + '\'' +
				'}';
	}

	@Override
	public void initObjectFromMap(Map<String, Object> map)
	{
		// A missing key leaves its String field null, while a value of another type makes the cast
		// throw ClassCastException.
		this.coord = MapConversionUtils.getIMappable(map, COORD, TSOCoordinate.class);
		this.type = (String) map.get(TYPE);
		this.semantic = (String) map.get(SEMANTIC);
		this.placeId = (String) map.get(PLACE_ID);
	}

	@Override
	public Map<String, Object> objectToMap()
	{
		final Map<String, Object> map = new HashMap<>();
		// A null coord, as from a visit whose place was not found, is written as a null value.
		map.put(COORD, this.coord == null ? null : this.coord.objectToMap());
		map.put(TYPE, this.type);
		map.put(SEMANTIC, this.semantic);
		map.put(PLACE_ID, this.placeId);
		return map;
	}
}
