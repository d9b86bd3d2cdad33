/*
 * Six fixed parts of the day, each an inclusive range of minutes after midnight, with lookup by
 * ordinal or by minute. Because the constructor is private, the six constants are the only
 * instances, and equality and hash use the ordinal alone. NIGHT's range wraps past midnight, and
 * contains handles that by treating a start above the end as two pieces.
 */
package com.intel.wearable.platform.timeiq.routines.protocol;

public class PartOfDay {
	
	/**
	 * Matches the six constants and the ordinals 0 to 5 that fromOrdinal accepts.
	 */
	public static final int NUMBER_OF_PARTS = 6;

	public static final PartOfDay EARLY_MORNING = new PartOfDay(0, 240, 479,"EARLY_MORNING"); //4:00-7:59 
	public static final PartOfDay MORNING 		= new PartOfDay(1, 480, 719,"MORNING"); 	  //8:00-11:59
	public static final PartOfDay NOON 			= new PartOfDay(2, 720, 839,"NOON"); 		  //12:00-13:59
	public static final PartOfDay AFTERNOON 	= new PartOfDay(3, 840, 1079,"AFTERNOON");   //14:00-17:59
	public static final PartOfDay EVENING 		= new PartOfDay(4, 1080, 1259,"EVENING");    //18:00-20:59
	/**
	 * Its start exceeds its end, which marks a range wrapping midnight: 1260 to 1439 and 0 to 239.
	 */
	public static final PartOfDay NIGHT 		= new PartOfDay(5, 1260, 239,"NIGHT"); 		  //21:00-3:59
	
		
	private final int fromMinute;
	private final int toMinute;
	private final int ordinal;
	private final String name;
	

	private PartOfDay(int ordinal, int fromMinute, int toMinute, String name) {
		this.fromMinute = fromMinute;
		this.toMinute = toMinute;
		this.name = name;
		this.ordinal= ordinal; 
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		PartOfDay partOfDay = (PartOfDay) obj;
		return ordinal == partOfDay.ordinal;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return ordinal;
	}

	public int ordinal() {
        return ordinal;
    }

	public String getName() {
		return name;
	}

	public int getFromMinute() {
		return fromMinute;
	}

	public int getToMinute() {
		return toMinute;
	}
	
	/**
	 * Any ordinal outside 0 to 5 throws.
	 */
	public static PartOfDay fromOrdinal(int ordinal) {
		PartOfDay res;
		switch(ordinal) {
			case 0:
				res = EARLY_MORNING;
				break;
			case 1:
				res = MORNING;
				break;
			case 2:
				res = NOON;
				break;
			case 3:
				res = AFTERNOON;
				break;
			case 4:
				res = EVENING;
				break;
			case 5:
				res = NIGHT;
				break;
			default:
				throw new RuntimeException("unknown PartOfDay ordinal: " + ordinal);
		}
		return res;
	}
	
	
	/**
	 * Reduces the minute modulo a day, so 1500 becomes 60 and maps to NIGHT; a negative minute
	 * keeps its sign under Java's remainder and matches no part, so it throws.
	 */
	public static PartOfDay getPartOfDay(int minuteOfDay) {
		minuteOfDay %=1440;
		PartOfDay res;
		// The ranges do not overlap, so the check order decides nothing: 239 falls to NIGHT and
		// 240 to EARLY_MORNING.
		if(EARLY_MORNING.contains(minuteOfDay)){
			res = EARLY_MORNING;
		} else if(MORNING.contains(minuteOfDay)){
			res = MORNING;
		} else if(NOON.contains(minuteOfDay)){
			res = NOON;
		} else if(AFTERNOON.contains(minuteOfDay)){
			res = AFTERNOON;
		} else if(EVENING.contains(minuteOfDay)){
			res = EVENING;
		} else if(NIGHT.contains(minuteOfDay)){
			res = NIGHT;
		} else{
			throw new RuntimeException("could not resolve PartOfDayEnum for minuteOfDay=" + minuteOfDay);
		}
		return res;
	}

	private boolean contains(int minuteOfDay) {
		boolean res;
		if(fromMinute >= toMinute){
			// A wrapped range matches from 0 up to toMinute or from fromMinute up to 1440.
			res = (minuteOfDay <= toMinute && minuteOfDay >= 0) || (minuteOfDay >= fromMinute && minuteOfDay <= 1440);
		} else {
			res = (minuteOfDay >= fromMinute && minuteOfDay <= toMinute);
		}
		return res;
	}
	
}
