/*
 * Holds English message templates for schedule notifications, one public String field per
 * template, mostly grouped under block headings that name ExtendedEventScheduleType values. The
 * templates use java.util.Formatter positional placeholders: %1$s, %2$s and so on take the first,
 * second and later format arguments as text, and %1$d needs an integral argument. A caller picks a
 * field and formats it with at least as many arguments as the highest index that field uses. There
 * are no methods and no static state; each field gets its text from its initializer when an
 * instance is built and can be reassigned afterwards.
 */
package com.intel.wearable.platform.timeiq.sinc.sxi.text;

/**
 * Each field is a public, non-static, non-final String, so every instance carries its own copy of
 * the templates and any code holding an instance can replace one. A replacement must keep the
 * placeholder indices and conversions its callers rely on. For example, changing "%1$s" to "%3$s"
 * while callers still pass one argument makes String.format throw MissingFormatArgumentException.
 */
public class SxiTextConstants {
    /*
    ExtendedEventScheduleType.TRIGGERED_REMINDERS
   */
    public String DESCRIED_TRIGGERED_REMINDERS_1_W = "It's time to";
    /**
     * The single argument follows a fixed verb, so formatting with "the office" gives "Call the
     * office". Null is rendered by Formatter as the text "null".
     */
    public String DESCRIBE_TRIGGERED_REMINDERS_2_W = "Call %1$s";
    public String DESCRIBE_TRIGGERED_REMINDERS_3_W = "%1$s";
    /**
     * %1$d accepts only integral types such as Integer or Long. Formatting with 3 gives "+3 more",
     * formatting with 0 gives "+0 more", and passing a String throws
     * IllegalFormatConversionException.
     */
    public String DESCRIBE_TRIGGERED_REMINDERS_4_W = "+%1$d more";

    /**
     * These _G texts repeat the _W wording for pieces 2, 3 and 4, but they are separate fields, so
     * editing one does not change the other.
     */
    public String DESCRIBE_TRIGGERED_REMINDERS_2_G = "Call %1$s";
    public String DESCRIBE_TRIGGERED_REMINDERS_3_G = "%1$s";
    /**
     * Has no placeholder. Formatter ignores unused arguments, so formatting it with any argument
     * list returns "Reminder set for now" unchanged.
     */
    public String DESCRIED_TRIGGERED_REMINDERS_3_1_G = "Reminder set for now";
    public String DESCRIBE_TRIGGERED_REMINDERS_4_G = "+%1$d more";

    /*
    ExtendedEventScheduleType.FREE_TIME
    */
    public String FREE_TIME_1_F = "Free for the next %1$s.";
    /**
     * For one duration the variants differ in wording. Formatting with "2 hours" gives "Free for
     * the next 2 hours." from _F, with its final period, and "Free for 2 hours" from _TL and _W.
     */
    public String FREE_TIME_1_TL = "Free for %1$s";
    public String FREE_TIME_1_W = "Free for %1$s";
    /**
     * The two _G texts differ only in the closing noun, so the caller chooses which one applies.
     * The duration comes first: "45 min" gives "45 min until next travel" or "45 min until next
     * event".
     */
    public String FREE_TIME_1_1_G = "%1$s until next travel";
    public String FREE_TIME_1_2_G = "%1$s until next event";

    /**
     * Tier 2 differs from tier 1 only by the word "about" in _F and _TL. FREE_TIME_2_W is the same
     * text as FREE_TIME_1_W, so both tiers render identically in that variant.
     */
    public String FREE_TIME_2_F = "Free for about %1$s.";
    public String FREE_TIME_2_TL = "Free for about %1$s";
    public String FREE_TIME_2_W = "Free for %1$s";
    public String FREE_TIME_2_1_G = "%1$s until next travel";
    public String FREE_TIME_2_2_G = "%1$s until next event";

    /**
     * All four tier-3 texts take a single duration argument. _W and _G share the text "No events
     * for %1$s".
     */
    public String FREE_TIME_3_F = "No events scheduled for the next %1$s.";
    public String FREE_TIME_3_TL = "No events scheduled for the next %1$s";
    public String FREE_TIME_3_W = "No events for %1$s";
    public String FREE_TIME_3_G = "No events for %1$s";

    /**
     * FREE_TIME_4_W reuses the tier-3 wording "No events for %1$s" instead of mentioning the first
     * event. Its _G texts are split into a travel form and an event form, like tiers 1 and 2.
     */
    public String FREE_TIME_4_F = "Around %1$s until your first event.";
    public String FREE_TIME_4_TL = "Around %1$s until your first event";
    public String FREE_TIME_4_W = "No events for %1$s";
    public String FREE_TIME_4_1_G = "%1$s until first travel";
    public String FREE_TIME_4_2_G = "%1$s until first event";

    /**
     * The tier-5 _F and _TL texts have no placeholder, while _G takes one argument. Formatting
     * every tier-5 variant with the same argument list shows that argument only in _G; the others
     * ignore it.
     */
    public String FREE_TIME_5_F = "You have some time until your first event.";
    public String FREE_TIME_5_TL = "You have some time until your first event";
    public String FREE_TIME_5_W = "";
    /**
     * The argument follows "at"; formatting with "10:30" gives "First event is at 10:30".
     */
    public String FREE_TIME_5_G = "First event is at %1$s";

    /*
    ExtendedEventScheduleType.NEED_TO_LEAVE_NEXT
     */

    public String NEED_TO_LEAVE_1_F = "By %1$s, leave for %2$s (%3$s)";
    /**
     * Takes three arguments in order: a time, a destination, and a value shown in parentheses.
     * "9:15", "Office", "20 min" gives "By 9:15, leave for Office (20 min)". Swapping the
     * arguments swaps their places, because each placeholder is bound to its index.
     */
    public String NEED_TO_LEAVE_1_TL = "By %1$s, leave for %2$s (%3$s)";
    /**
     * The _W message is split across _A, _B and _C, and each piece numbers its placeholders from
     * %1$s. Each piece is therefore formatted with its own arguments. Formatting _A and _B with
     * one shared list would put the same first value into both.
     */
    public String NEED_TO_LEAVE_2_W_A = "By %1$s leave for";
    public String NEED_TO_LEAVE_2_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_2_W_C = "%1$s";
    /**
     * Joins two arguments with " - ", so "Standup" and "10:00" give "Standup - 10:00". _B and _C
     * each take a single argument.
     */
    public String NEED_TO_LEAVE_2_G_A = "%1$s - %2$s";
    public String NEED_TO_LEAVE_2_G_B = "At %1$s";
    public String NEED_TO_LEAVE_2_G_C = "Leave by %1$s";

    /**
     * Same argument order as NEED_TO_LEAVE_1, but the first argument is a duration: "10 min",
     * "Office", "20 min" gives "In about 10 min, leave for Office (20 min)". The _W and _G pieces
     * that follow carry the number 6, not 3.
     */
    public String NEED_TO_LEAVE_3_F = "In about %1$s, leave for %2$s (%3$s)";
    public String NEED_TO_LEAVE_3_TL = "In about %1$s, leave for %2$s (%3$s)";
    public String NEED_TO_LEAVE_6_W_A = "In %1$s leave for";
    public String NEED_TO_LEAVE_6_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_6_W_C = "%1$s";
    /**
     * Unlike NEED_TO_LEAVE_2_G, this _G set has four pieces, and the duration comes first in _A.
     * Then come the two-argument join in _B, the "At" line in _C and a bare value in _D.
     */
    public String NEED_TO_LEAVE_6_G_A = "Leave in %1$s";
    public String NEED_TO_LEAVE_6_G_B = "%1$s - %2$s";
    public String NEED_TO_LEAVE_6_G_C = "At %1$s";
    public String NEED_TO_LEAVE_6_G_D = "%1$s";

    /**
     * Differs from NEED_TO_LEAVE_3 only in "In the next" versus "In about". The 8_W and 8_G pieces
     * below have the same texts as the 6_W and 6_G pieces but are separate fields.
     */
    public String NEED_TO_LEAVE_7_F = "In the next %1$s, leave for %2$s (%3$s)";
    public String NEED_TO_LEAVE_7_TL = "In the next %1$s, leave for %2$s (%3$s)";
    public String NEED_TO_LEAVE_8_W_A = "In %1$s leave for";
    public String NEED_TO_LEAVE_8_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_8_W_C = "%1$s";
    public String NEED_TO_LEAVE_8_G_A = "Leave in %1$s";
    public String NEED_TO_LEAVE_8_G_B = "%1$s - %2$s";
    public String NEED_TO_LEAVE_8_G_C = "At %1$s";
    public String NEED_TO_LEAVE_8_G_D = "%1$s";

    /**
     * Takes two arguments with no leading time: "Standup", "Room 4" gives "Time to get going for
     * Standup (Room 4)".
     */
    public String NEED_TO_LEAVE_9_F = "Time to get going for %1$s (%2$s)";
    public String NEED_TO_LEAVE_9_TL = "Time to get going for %1$s (%2$s)";
    /**
     * _W_A and _G_A have no placeholder. The event details come only from the _B, _C and _D
     * pieces.
     */
    public String NEED_TO_LEAVE_10_W_A = "Time to get going";
    public String NEED_TO_LEAVE_10_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_10_W_C = "%1$s";
    public String NEED_TO_LEAVE_10_G_A = "Time to get going";
    public String NEED_TO_LEAVE_10_G_B = "%1$s - %2$s";
    public String NEED_TO_LEAVE_10_G_C = "At %1$s";
    public String NEED_TO_LEAVE_10_G_D = "%1$s";

    /**
     * The lateness is fixed text here, so there are two arguments, the name and the parenthesised
     * value. NEED_TO_LEAVE_13 moves these to %2$s and %3$s because its first argument is the
     * lateness amount.
     */
    public String NEED_TO_LEAVE_11_F = "About to be a few min late to %1$s (%2$s)";
    public String NEED_TO_LEAVE_11_TL = "About to be a few min late to %1$s (%2$s)";
    public String NEED_TO_LEAVE_12_W_A = "Few min late for";
    public String NEED_TO_LEAVE_12_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_12_W_C = "%1$s";
    public String NEED_TO_LEAVE_12_G_A = "Few min late";
    public String NEED_TO_LEAVE_12_G_B = "%1$s - %2$s";
    public String NEED_TO_LEAVE_12_G_C = "At %1$s";
    public String NEED_TO_LEAVE_12_G_D = "%1$s";

    /**
     * "5 min", "Standup", "Room 4" gives "About to be 5 min late to Standup (Room 4)".
     */
    public String NEED_TO_LEAVE_13_F = "About to be %1$s late to %2$s (%3$s)";
    public String NEED_TO_LEAVE_13_TL = "About to be %1$s late to %2$s (%3$s)";
    public String NEED_TO_LEAVE_14_W_A = "%1$s late for";
    public String NEED_TO_LEAVE_14_W_B = "%1$s at %2$s";
    public String NEED_TO_LEAVE_14_W_C = "%1$s";
    /**
     * This piece adds " min late" itself, so its argument must be a bare amount: "5" gives "5 min
     * late". Passing "5 min", which suits 14_W_A, would give "5 min min late".
     */
    public String NEED_TO_LEAVE_14_G_A = "%1$s min late";
    public String NEED_TO_LEAVE_14_G_B = "%1$s - %2$s";
    public String NEED_TO_LEAVE_14_G_C = "At %1$s";
    public String NEED_TO_LEAVE_14_G_D = "%1$s";


    /**
     * Takes four arguments: time, place being left, destination, parenthesised value. "9:15",
     * "Home", "Office", "20 min" gives "By 9:15, leave Home for Office (20 min)". The _TL text
     * opens with "Around" instead of "By".
     */
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_F = "By %1$s, leave %2$s for %3$s (%4$s)";
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_TL = "Around %1$s, leave %2$s for %3$s (%4$s)";
    /**
     * _W_A needs two arguments (time, then the place being left), and _W_B needs one (the
     * destination). Each is numbered from %1$s.
     */
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_W_A = "By %1$s leave %2$s";
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_W_B = "for %1$s";
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_G_A = "%1$s - %2$s";
    public String NEED_TO_LEAVE_NOT_FROM_HERE_1_G_B = "By %1$s leave %2$s";


    /*
    ExtendedEventScheduleType.USER_STATE
     */

    public String USER_STATE_1_TL = "Heading out...";
    /**
     * The first two user-state texts exist only as _TL, have no placeholder and no _F or _W
     * counterpart.
     */
    public String USER_STATE_2_TL = "On the way...";
    /**
     * States 3 to 6 each take one argument, and their _F, _TL and _W texts are identical; "Main
     * St" gives "Around Main St" for state 3.
     */
    public String USER_STATE_3_F = "Around %1$s";
    public String USER_STATE_3_TL = "Around %1$s";
    public String USER_STATE_3_W = "Around %1$s";
    public String USER_STATE_4_F = "At %1$s";
    public String USER_STATE_4_TL = "At %1$s";
    public String USER_STATE_4_W = "At %1$s";
    public String USER_STATE_5_F = "Driving near %1$s";
    public String USER_STATE_5_TL = "Driving near %1$s";
    public String USER_STATE_5_W = "Driving near %1$s";
    public String USER_STATE_6_F = "Near %1$s";
    public String USER_STATE_6_TL = "Near %1$s";
    public String USER_STATE_6_W = "Near %1$s";
    /**
     * States 7 to 9 have no placeholder and the same text in all three variants.
     */
    public String USER_STATE_7_F = "Driving at the moment...";
    public String USER_STATE_7_TL = "Driving at the moment...";
    public String USER_STATE_7_W = "Driving at the moment...";
    public String USER_STATE_8_F = "Searching for location...";
    public String USER_STATE_8_TL = "Searching for location...";
    public String USER_STATE_8_W = "Searching for location...";
    public String USER_STATE_9_F = "Out and About";
    public String USER_STATE_9_TL = "Out and About";
    public String USER_STATE_9_W = "Out and About";

    /*
    ExtendedEventScheduleType.ON_THE_WAY
     */
    public String ON_THE_WAY_1_F = "On the way %1$s";
    /**
     * The argument follows "On the way " with no linking word, so it must carry its own
     * preposition: "to Office" gives "On the way to Office".
     */
    public String ON_THE_WAY_1_TL = "On the way %1$s";
    /**
     * For tiers 2 to 5, _F and _TL put the status first and the ETA second, _G reverses that, and
     * _W has no placeholder. "10:05" gives "Ahead of time, ETA: 10:05" from _F and "ETA: 10:05 -
     * Ahead of time" from _G.
     */
    public String ON_THE_WAY_2_F = "Ahead of time, ETA: %1$s";
    public String ON_THE_WAY_2_TL = "Ahead of time, ETA: %1$s";
    public String ON_THE_WAY_2_W = "Ahead of time";
    public String ON_THE_WAY_2_G = "ETA: %1$s - Ahead of time";
    public String ON_THE_WAY_3_F = "On time, ETA: %1$s";
    public String ON_THE_WAY_3_TL = "On time, ETA: %1$s";
    public String ON_THE_WAY_3_W = "On time";
    public String ON_THE_WAY_3_G = "ETA: %1$s - On time";

    public String ON_THE_WAY_4_F = "A bit late, ETA: %1$s";
    public String ON_THE_WAY_4_TL = "A bit late, ETA: %1$s";
    /**
     * The _W texts for tiers 4 and 5 end in "for" and take no argument, so any event text appears
     * only if shown next to them.
     */
    public String ON_THE_WAY_4_W = "A bit late for";
    public String ON_THE_WAY_4_G = "ETA: %1$s - A bit late";

    public String ON_THE_WAY_5_F = "Late, ETA: %1$s";
    public String ON_THE_WAY_5_TL = "Late, ETA: %1$s";
    public String ON_THE_WAY_5_W = "Late for";
    public String ON_THE_WAY_5_G = "ETA: %1$s - Late";

    /**
     * Exists only as _TL and takes the name, then the time: "Standup", "10:00" gives "Standup
     * starts at 10:00".
     */
    public String ON_THE_WAY_6_TL = "%1$s starts at %2$s";

    public String ON_THE_WAY_7_TL = "Scheduled to be there by %1$s";
    /**
     * _W_A takes two arguments, while _W_B and _G_B take one each. _G_A joins its two with " - ".
     */
    public String ON_THE_WAY_8_W_A = "%1$s at %2$s";
    public String ON_THE_WAY_8_W_B = "ETA:  %1$s";
    public String ON_THE_WAY_8_W_C = "";
    public String ON_THE_WAY_8_G_A = "%1$s - %2$s";
    public String ON_THE_WAY_8_G_B = "At %1$s";

    /**
     * Takes two arguments: the phrase after "On the way", then the ETA. "to Office", "10:05" gives
     * "On the way to Office, ETA: 10:05".
     */
    public String ON_THE_WAY_9_F = "On the way %1$s, ETA: %2$s";
    public String ON_THE_WAY_9_TL = "On the way %1$s, ETA: %2$s";
    public String ON_THE_WAY_9_W_A = "On the way";
    public String ON_THE_WAY_9_W_B = "ETA:  %1$s";
    public String ON_THE_WAY_9_W_C = "";

    public String ON_THE_WAY_10_F = "Seems like you're on the way %1$s, ETA: %2$s";
    public String ON_THE_WAY_10_TL = "Seems like you're on the way %1$s, ETA: %2$s";
    /**
     * The _W pieces reverse the order of _F. _W_A shows the ETA and _W_B the destination, and each
     * binds its value to %1$s, so each piece gets only its own value.
     */
    public String ON_THE_WAY_10_W_A = "ETA: %1$s";
    public String ON_THE_WAY_10_W_B = "to %1$s";
    public String ON_THE_WAY_10_G_A = "ETA:  %1$s";
    public String ON_THE_WAY_10_G_B = "%1$s - %2$s";
    public String ON_THE_WAY_10_G_C = "At %1$s";


/*
* ExtendedEventScheduleType.CONFLICT_ALERT
*/
    public String CONFLICT_ALERT_1_W = "(!) Conflict";
    /**
     * Takes the conflicting item's name, then its time: "Standup", "10:00" gives "Have Standup at
     * 10:00". _W above has no placeholder.
     */
    public String CONFLICT_ALERT_1_G = "Have %1$s at %2$s";
    /**
     * Takes one argument, the conflicting item's name.
     */
    public String CONFLICT_ALERT_2_F = "FYI: %1$s is right now";
    public String CONFLICT_ALERT_2_TL = "FYI: %1$s is right now";
    /**
     * Tiers 3 to 5 take the name, then the time, and differ only in the meeting kind they name.
     * Their _TL texts are shorter rewordings of _F.
     */
    public String CONFLICT_ALERT_3_F = "FYI: You have %1$s at %2$s. It's an online meeting.";
    public String CONFLICT_ALERT_3_TL = "FYI: %1$s is at %2$s (online mtg.)";
    public String CONFLICT_ALERT_4_F = "FYI: You have %1$s at %2$s. It's a phone meeting.";
    public String CONFLICT_ALERT_4_TL = "FYI: %1$s is at %2$s (phone mtg.)";
    public String CONFLICT_ALERT_5_F = "FYI: You have %1$s at %2$s.";
    /**
     * Same two arguments as CONFLICT_ALERT_5_F but a different sentence, so editing one leaves the
     * other as it is.
     */
    public String CONFLICT_ALERT_5_TL = "FYI: %1$s at %2$s is conflicting with this travel";
    public String CONFLICT_ALERT_6_F = "FYI: You're scheduled to be at %1$s at %2$s";
    public String CONFLICT_ALERT_6_TL = "FYI: You're scheduled to be at %1$s at %2$s";
    /**
     * Tiers 7 and 8 hold identical texts in separate fields, and so do 9 and 10. Each pair can be
     * changed independently.
     */
    public String CONFLICT_ALERT_7_F = "FYI: You have a tight schedule due to the travel for %1$s at %2$s";
    public String CONFLICT_ALERT_7_TL = "FYI: You have a tight schedule due to the travel for %1$s at %2$s";
    public String CONFLICT_ALERT_8_F = "FYI: You have a tight schedule due to the travel for %1$s at %2$s";
    public String CONFLICT_ALERT_8_TL = "FYI: You have a tight schedule due to the travel for %1$s at %2$s";
    public String CONFLICT_ALERT_9_F = "FYI: If you attend this event you won't make it for %1$s at %2$s";
    public String CONFLICT_ALERT_9_TL = "FYI: If you attend this event you won't make it for %1$s at %2$s";
    public String CONFLICT_ALERT_10_F = "FYI: If you attend this event you won't make it for %1$s at %2$s";
    public String CONFLICT_ALERT_10_TL = "FYI: If you attend this event you won't make it for %1$s at %2$s";
    public String CONFLICT_ALERT_11_F = "FYI: This conflicts with %1$s at %2$s";
    public String CONFLICT_ALERT_11_TL = "FYI: This conflicts with %1$s at %2$s";
    public String CONFLICT_ALERT_12_F = "FYI: This conflicts with your plans to be at %1$s at %2$s";
    public String CONFLICT_ALERT_12_TL = "FYI: This conflicts with your plans to be at %1$s at %2$s";
    /**
     * The count uses %1$d and must be integral. 3 gives "FYI: 3 events conflict with this event"
     * from _F and "(!) +3 Conflicts" from _W. A String argument throws
     * IllegalFormatConversionException.
     */
    public String CONFLICT_ALERT_13_F = "FYI: %1$d events conflict with this event";
    public String CONFLICT_ALERT_13_TL = "FYI: %1$d events conflict with this event";
    public String CONFLICT_ALERT_13_W = "(!) +%1$d Conflicts";
    public String CONFLICT_ALERT_13_G = "Have %1$d events at the same time";

    /*
    ExtendedEventScheduleType.NEXT_INTENTS
     */
    public String NEXT_INTENTS_1_F = "Next event starts at %1$s";
    /**
     * _F, _TL and _W take one time argument. _G_A takes a duration, and _G_B joins two arguments
     * with " - ".
     */
    public String NEXT_INTENTS_1_TL = "Next event starts at %1$s";
    public String NEXT_INTENTS_1_W = "No events until %1$s";
    public String NEXT_INTENTS_1_G_A = "About %1$s until next event";
    public String NEXT_INTENTS_1_G_B = "%1$s - %2$s";

    /**
     * Tiers 2 to 9 share the "Right after: %1$s" opening and differ in what follows. The _W and _G
     * sets split the message so that the name sits in _A and the qualifier in _B.
     */
    public String NEXT_INTENTS_2_F = "Right after: %1$s. It's a phone meeting.";
    public String NEXT_INTENTS_2_TL = "Right after: %1$s (phone meeting)";
    public String NEXT_INTENTS_2_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_2_W_B = "Phone meeting";
    public String NEXT_INTENTS_2_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_2_G_B = "It's a phone meeting";

    public String NEXT_INTENTS_3_F = "Right after: %1$s. It's an online meeting.";
    public String NEXT_INTENTS_3_TL = "Right after: %1$s (online meeting)";
    public String NEXT_INTENTS_3_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_3_W_B = "Online meeting";
    public String NEXT_INTENTS_3_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_3_G_B = "It's an online meeting";

    /**
     * NEXT_INTENTS_4 and NEXT_INTENTS_6 differ only in the final period of _F; all their other
     * variants hold the same texts.
     */
    public String NEXT_INTENTS_4_F = "Right after: %1$s, here.";
    public String NEXT_INTENTS_4_TL = "Right after: %1$s, here";
    public String NEXT_INTENTS_4_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_4_W_B = "Here";
    public String NEXT_INTENTS_4_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_4_G_B = "It's here";

    public String NEXT_INTENTS_5_F = "Right after: %1$s";
    public String NEXT_INTENTS_5_TL = "Right after: %1$s";
    public String NEXT_INTENTS_5_W = "Right after: %1$s";
    public String NEXT_INTENTS_5_G = "Right after: %1$s";

    public String NEXT_INTENTS_6_F = "Right after: %1$s, here";
    public String NEXT_INTENTS_6_TL = "Right after: %1$s, here";
    public String NEXT_INTENTS_6_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_6_W_B = "Here";
    public String NEXT_INTENTS_6_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_6_G_B = "It's here";

    /**
     * The second argument appears in parentheses in _F and _TL but is bound to %1$s in _W_B and
     * _G_B. "Standup", "Room 4" gives "Right after: Standup, here (Room 4)".
     */
    public String NEXT_INTENTS_7_F = "Right after: %1$s, here (%2$s)";
    public String NEXT_INTENTS_7_TL = "Right after: %1$s, here (%2$s)";
    public String NEXT_INTENTS_7_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_7_W_B = "Here (%1$s)";
    public String NEXT_INTENTS_7_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_7_G_B = "It's here (%1$s)";

    public String NEXT_INTENTS_8_F = "Right after: %1$s, same place";
    public String NEXT_INTENTS_8_TL = "Right after: %1$s, same place";
    public String NEXT_INTENTS_8_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_8_W_B = "Same place";
    public String NEXT_INTENTS_8_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_8_G_B = "Same place";

    /**
     * Takes the name, then the place. _W_A and _G_A take the name alone, and _W_B and _G_B take
     * the place alone.
     */
    public String NEXT_INTENTS_9_F = "Right after: %1$s at %2$s";
    public String NEXT_INTENTS_9_TL = "Right after: %1$s at %2$s";
    public String NEXT_INTENTS_9_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_9_W_B = "at %1$s";
    public String NEXT_INTENTS_9_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_9_G_B = "At %1$s";

    /**
     * Takes the name, then the start time: "Review", "14:00" gives "Then: Review starts at 14:00".
     * _G_A shows both joined with " - ".
     */
    public String NEXT_INTENTS_10_F = "Then: %1$s starts at %2$s";
    public String NEXT_INTENTS_10_TL = "Then: %1$s starts at %2$s";
    public String NEXT_INTENTS_10_W_A = "Next: %1$s";
    public String NEXT_INTENTS_10_W_B = "at %1$s";
    public String NEXT_INTENTS_10_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_10_G_B = "At %1$s";

    /**
     * NEXT_INTENTS_11, 24 and 25 share the same _F and _TL text. Their _W and _G sets differ in
     * layout, so each tier's pieces are formatted by their own rules.
     */
    public String NEXT_INTENTS_11_F = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_11_TL = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_11_W_A = "FYI: %1$s";
    public String NEXT_INTENTS_11_W_B = "%1$s - %2$s";
    public String NEXT_INTENTS_11_W_C = "(!) Conflict";
    public String NEXT_INTENTS_11_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_11_G_B = "%1$s";
    public String NEXT_INTENTS_11_G_C = "Overlapping with current meeting";

    /**
     * _F takes one argument, but _W_B and _G_A take two each, so the piece messages need more
     * values than the sentence form.
     */
    public String NEXT_INTENTS_12_F = "FYI: You have a conflict with %1$s at this time";
    public String NEXT_INTENTS_12_TL = "FYI: You have a conflict with %1$s at this time";
    public String NEXT_INTENTS_12_W_A = "FYI: %1$s";
    public String NEXT_INTENTS_12_W_B = "%1$s - %2$s";
    public String NEXT_INTENTS_12_W_C = "(!) Conflict";
    public String NEXT_INTENTS_12_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_12_G_B = "%1$s";
    public String NEXT_INTENTS_12_G_C = "Overlapping with current meeting";

    /**
     * _F takes four arguments: leave time, destination, parenthesised value and arrival time. _TL
     * uses only the first three and ignores a fourth. "9:15", "Office", "20 min", "9:45" gives
     * "Then by 9:15, leave for Office (20 min). You are scheduled to be there at 9:45."
     */
    public String NEXT_INTENTS_13_F = "Then by %1$s, leave for %2$s (%3$s). You are scheduled to be there at %4$s.";
    public String NEXT_INTENTS_13_TL = "Then by %1$s, leave for %2$s (%3$s)";
    public String NEXT_INTENTS_13_W_A = "Next: By %1$s leave for";
    public String NEXT_INTENTS_13_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_13_W_C = "%1$s";
    public String NEXT_INTENTS_13_G_A = "%1$s at %2$s";
    public String NEXT_INTENTS_13_G_B = "Leave by %1$s";

    /**
     * _F takes five arguments: the first three as in NEXT_INTENTS_13, then the event name and its
     * start time. _TL ignores the last two.
     */
    public String NEXT_INTENTS_14_F = "Then by %1$s, leave for %2$s (%3$s). %4$s starts at %5$s.";
    public String NEXT_INTENTS_14_TL = "Then by %1$s, leave for %2$s (%3$s)";
    public String NEXT_INTENTS_14_W_A = "Next: By %1$s leave for";
    public String NEXT_INTENTS_14_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_14_W_C = "%1$s";
    public String NEXT_INTENTS_14_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_14_G_B = "%1$s";
    public String NEXT_INTENTS_14_G_C = "Leave by %1$s";

    /**
     * Takes three arguments: leave time, place and arrival time. "8:40", "Office", "9:00" gives
     * "FYI: Leave by 8:40, to be at Office by 9:00".
     */
    public String NEXT_INTENTS_15_F = "FYI: Leave by %1$s, to be at %2$s by %3$s";
    public String NEXT_INTENTS_15_TL = "FYI: Leave by %1$s, to be at %2$s by %3$s";
    public String NEXT_INTENTS_15_W_A = "(!) By %1$s leave for";
    public String NEXT_INTENTS_15_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_15_W_C = "%1$s";
    public String NEXT_INTENTS_15_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_15_G_B = "%1$s";
    public String NEXT_INTENTS_15_G_C = "Leave by %1$s";

    /**
     * The sentence form is split into _A with three arguments and _B with two, in both _F and _TL.
     * Each part is numbered from %1$s.
     */
    public String NEXT_INTENTS_16_F_A = "FYI: Leave by %1$s, for %2$s at %3$s";
    public String NEXT_INTENTS_16_F_B = "It's at %1$s, (%2$s)";
    public String NEXT_INTENTS_16_TL_A = "FYI: Leave by %1$s, for %2$s at %3$s";
    public String NEXT_INTENTS_16_TL_B = "It's at %1$s, (%2$s)";
    public String NEXT_INTENTS_16_W_A = "(!) By %1$s leave for";
    public String NEXT_INTENTS_16_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_16_W_C = "%1$s";
    public String NEXT_INTENTS_16_G_A = "%1$s - %2$s";
    public String NEXT_INTENTS_16_G_B = "%1$s";
    public String NEXT_INTENTS_16_G_C = "Leave by %1$s";

    /**
     * Takes the place, then the arrival time. The _W and _G sets here have the same three texts.
     */
    public String NEXT_INTENTS_17_F = "FYI: You should have left by now to be at %1$s by %2$s";
    public String NEXT_INTENTS_17_TL = "FYI: You should have left by now to be at %1$s by %2$s";
    public String NEXT_INTENTS_17_W_A = "(!) Late for";
    public String NEXT_INTENTS_17_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_17_W_C = "%1$s";
    public String NEXT_INTENTS_17_G_A = "(!) Late for";
    public String NEXT_INTENTS_17_G_B = "%1$s at %2$s";
    public String NEXT_INTENTS_17_G_C = "%1$s";

    /**
     * Like NEXT_INTENTS_16, the sentence form is split into _A and _B. _A takes name then time,
     * and _B takes place then parenthesised value.
     */
    public String NEXT_INTENTS_18_F_A = "FYI: You should have left by now for %1$s at %2$s";
    public String NEXT_INTENTS_18_F_B = "It's at %1$s, (%2$s)";
    public String NEXT_INTENTS_18_TL_A = "FYI: You should have left by now for %1$s at %2$s";
    public String NEXT_INTENTS_18_TL_B = "It's at %1$s, (%2$s)";
    public String NEXT_INTENTS_18_W_A = "(!) Late for";
    public String NEXT_INTENTS_18_W_B = "%1$s at %2$s";
    public String NEXT_INTENTS_18_W_C = "%1$s";
    public String NEXT_INTENTS_18_G_A = "(!) Late for";
    public String NEXT_INTENTS_18_G_B = "%1$s at %2$s";
    public String NEXT_INTENTS_18_G_C = "%1$s";

    /**
     * Takes three arguments: name, place and start time. "Review", "Room 4", "14:00" gives "FYI:
     * Review at Room 4 starts at 14:00".
     */
    public String NEXT_INTENTS_19_F = "FYI: %1$s at %2$s starts at %3$s";
    public String NEXT_INTENTS_19_TL = "FYI: %1$s at %2$s starts at %3$s";
    public String NEXT_INTENTS_19_W_A = "Next: %1$s";
    public String NEXT_INTENTS_19_W_B = "at %1$s";
    public String NEXT_INTENTS_19_G_A = "Next: %1$s";
    public String NEXT_INTENTS_19_G_B = "at %1$s";

    /**
     * Same three arguments as NEXT_INTENTS_19, but the time is stated as already past.
     */
    public String NEXT_INTENTS_20_F = "FYI: %1$s at %2$s already started at %3$s";
    public String NEXT_INTENTS_20_TL = "FYI: %1$s at %2$s already started at %3$s";
    public String NEXT_INTENTS_20_W_A = "(!) %1$s";
    public String NEXT_INTENTS_20_W_B = "started at %1$s";
    public String NEXT_INTENTS_20_G_A = "(!) %1$s";
    public String NEXT_INTENTS_20_G_B = "started at %1$s";

    /**
     * Takes the place, then the time. The _W and _G sets split them into "Next:" and "At" lines.
     */
    public String NEXT_INTENTS_21_F = "Scheduled to be at %1$s at %2$s";
    public String NEXT_INTENTS_21_TL = "Scheduled to be at %1$s at %2$s";
    public String NEXT_INTENTS_21_W_A = "Next: %1$s";
    public String NEXT_INTENTS_21_W_B = "At %1$s";
    public String NEXT_INTENTS_21_G_A = "Next: %1$s";
    public String NEXT_INTENTS_21_G_B = "At %1$s";

    /**
     * "few min away" is fixed text in every variant. Only the name and the place are arguments.
     */
    public String NEXT_INTENTS_22_F = "Right after: %1$s, at %2$s (few min away)";
    public String NEXT_INTENTS_22_TL = "Right after: %1$s, at %2$s (few min away)";
    public String NEXT_INTENTS_22_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_22_W_B = "at %1$s";
    public String NEXT_INTENTS_22_W_C = "few min away";
    public String NEXT_INTENTS_22_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_22_G_B = "at %1$s";
    public String NEXT_INTENTS_22_G_C = "few min away";

    /**
     * Takes the name only; the distance remark is fixed text.
     */
    public String NEXT_INTENTS_23_F = "Right after: %1$s (few min away)";
    public String NEXT_INTENTS_23_TL = "Right after: %1$s (few min away)";
    public String NEXT_INTENTS_23_W_A = "Right after: %1$s";
    public String NEXT_INTENTS_23_W_B = "few min away";
    public String NEXT_INTENTS_23_G_A = "Right after: %1$s";
    public String NEXT_INTENTS_23_G_B = "few min away";

    public String NEXT_INTENTS_24_F = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_24_TL = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_24_W_A = "FYI: %1$s";
    public String NEXT_INTENTS_24_W_B = "%1$s - %2$s";
    public String NEXT_INTENTS_24_W_C = "(!) Conflict";

    public String NEXT_INTENTS_24_G_A = "FYI: %1$s";
    public String NEXT_INTENTS_24_G_B = "%1$s - %2$s";
    public String NEXT_INTENTS_24_G_C = "(!) Conflict";


    public String NEXT_INTENTS_25_F = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_25_TL = "FYI: %1$s at %2$s conflicts with this meeting";
    public String NEXT_INTENTS_25_W_A = "FYI: %1$s";
    public String NEXT_INTENTS_25_W_B = "at %1$s";
    public String NEXT_INTENTS_25_W_C = "(!) Conflict";
    public String NEXT_INTENTS_25_G_A = "FYI: %1$s";
    public String NEXT_INTENTS_25_G_B = "at %1$s";
    public String NEXT_INTENTS_25_G_C = "(!) Conflict";


    /**
     * Takes the name, then the start time, with the same fixed distance remark as NEXT_INTENTS_22
     * and 23.
     */
    public String NEXT_INTENTS_26_F = "Then: %1$s starts at %2$s (few min away)";
    public String NEXT_INTENTS_26_TL = "Then: %1$s starts at %2$s (few min away)";
    public String NEXT_INTENTS_26_W_A = "Next: %1$s";
    public String NEXT_INTENTS_26_W_B = "at %1$s";
    public String NEXT_INTENTS_26_W_C = "few min away";
    public String NEXT_INTENTS_26_G_A = "Next: %1$s";
    public String NEXT_INTENTS_26_G_B = "at %1$s";
    public String NEXT_INTENTS_26_G_C = "few min away";


    /**
     * Takes the place, then the time.
     */
    public String NEXT_INTENTS_27_F = "Then:Scheduled to be at %1$s at %2$s (few min away)";
    public String NEXT_INTENTS_27_TL = "Then:Scheduled to be at %1$s at %2$s (few min away)";
    public String NEXT_INTENTS_27_W_A = "Next: %1$s";
    public String NEXT_INTENTS_27_W_B = "at %1$s";
    public String NEXT_INTENTS_27_W_C = "few min away";

    public String NEXT_INTENTS_27_G_A = "Next: %1$s";
    public String NEXT_INTENTS_27_G_B = "at %1$s";
    public String NEXT_INTENTS_27_G_C = "few min away";

    /**
     * Exists only as _F, with no placeholder.
     */
    public String NEXT_INTENTS_28_F = "No upcoming events for today";

    /*
    ExtendedEventScheduleType.EVENT_DETAILS
     */

    public String EVENT_DETAILS_1_F = "%1$s starts at %2$s";
    /**
     * Takes the name, then the start time. _W splits them into two pieces, and _G joins them with
     * " - ".
     */
    public String EVENT_DETAILS_1_TL = "%1$s starts at %2$s";
    public String EVENT_DETAILS_1_W_A = "%1$s";
    public String EVENT_DETAILS_1_W_B = "starts at %1$s";
    public String EVENT_DETAILS_1_G = "%1$s - %2$s";

    /**
     * Takes the name, then a duration: "Standup", "10 min" gives "Standup starts in 10 min". _W_A
     * and _G_A put the duration first.
     */
    public String EVENT_DETAILS_2_F = "%1$s starts in %2$s";
    public String EVENT_DETAILS_2_TL = "%1$s starts in %2$s";
    public String EVENT_DETAILS_2_W_A = "In %1$s";
    public String EVENT_DETAILS_2_W_B = "%1$s";
    public String EVENT_DETAILS_2_G_A = "In %1$s";
    public String EVENT_DETAILS_2_G_B = "%1$s - %2$s";

    public String EVENT_DETAILS_3_F = "%1$s is about to start";
    public String EVENT_DETAILS_3_TL = "%1$s is about to start";
    public String EVENT_DETAILS_3_W_A = "About to start";
    public String EVENT_DETAILS_3_W_B = "%1$s";
    public String EVENT_DETAILS_3_G_A = "%1$s";
    public String EVENT_DETAILS_3_G_B = "About to start";

    /**
     * The elapsed time is fixed text, so only the name is an argument. _W_B and _G_B have no
     * placeholder.
     */
    public String EVENT_DETAILS_4_F = "%1$s started a few min ago.";
    public String EVENT_DETAILS_4_TL = "%1$s started a few min ago";
    public String EVENT_DETAILS_4_W_A = "%1$s";
    public String EVENT_DETAILS_4_W_B = "started few min ago";
    public String EVENT_DETAILS_4_G_A = "%1$s";
    public String EVENT_DETAILS_4_G_B = "Started few min ago";

    /**
     * Takes the name, then the elapsed duration: "Standup", "20 min" gives "Standup started 20 min
     * ago."
     */
    public String EVENT_DETAILS_5_F = "%1$s started %2$s ago.";
    public String EVENT_DETAILS_5_TL = "%1$s started %2$s ago";
    public String EVENT_DETAILS_5_W_A = "%1$s";
    public String EVENT_DETAILS_5_W_B = "started %1$s ago";
    public String EVENT_DETAILS_5_G_A = "%1$s";
    public String EVENT_DETAILS_5_G_B = "Started %1$s ago";

    public String EVENT_DETAILS_6_F = "%1$s started at %2$s.";
    public String EVENT_DETAILS_6_TL = "%1$s started at %2$s";
    public String EVENT_DETAILS_6_W_A = "%1$s";
    public String EVENT_DETAILS_6_W_B = "started at %1$s";
    public String EVENT_DETAILS_6_G_A = "%1$s";
    public String EVENT_DETAILS_6_G_B = "Started at %1$s";

    /**
     * Exists only as _F and takes one time argument.
     */
    public String EVENT_DETAILS_7_F = "Scheduled to be there at %1$s.";

    /**
     * _F and _TL take one time. _G_B takes two arguments joined with " - ".
     */
    public String EVENT_DETAILS_8_F = "Ahead of time, scheduled to be here at %1$s";
    public String EVENT_DETAILS_8_TL = "Ahead of time, scheduled to be here at %1$s";
    public String EVENT_DETAILS_8_W_A = "Ahead of time";
    public String EVENT_DETAILS_8_W_B = "At %1$s";
    public String EVENT_DETAILS_8_G_A = "Ahead of time";
    public String EVENT_DETAILS_8_G_B = "%1$s - %2$s";

    /**
     * Takes the place, then the time: "Office", "9:00" gives "Scheduled to be at Office at 9:00".
     */
    public String EVENT_DETAILS_9_F = "Scheduled to be at %1$s at %2$s";
    public String EVENT_DETAILS_9_TL = "Scheduled to be at %1$s at %2$s";
    public String EVENT_DETAILS_9_W_A = "Be at %1$s";
    public String EVENT_DETAILS_9_W_B = "at %1$s";
    public String EVENT_DETAILS_9_G_A = "Be at %1$s";
    public String EVENT_DETAILS_9_G_B = "at %1$s";


    /**
     * Tier 10 takes one parenthesised argument, and tier 11 has no placeholder in any variant.
     */
    public String EVENT_DETAILS_10_F = "It's here (%1$s).";
    public String EVENT_DETAILS_10_TL = "It's here (%1$s)";
    public String EVENT_DETAILS_10_W = "Here (%1$s)";
    public String EVENT_DETAILS_10_G = "Here (%1$s)";

    public String EVENT_DETAILS_11_F = "It's here";
    public String EVENT_DETAILS_11_TL = "It's here";
    /**
     * The field name has two underscores before 11, unlike its _F, _TL and _G siblings, so
     * references must use that exact spelling.
     */
    public String EVENT_DETAILS__11_W = "Here";
    public String EVENT_DETAILS_11_G = "Here";

    /**
     * Tiers 12 to 14 have no placeholder. Tier 12 has no _G field.
     */
    public String EVENT_DETAILS_12_F = "It's far from here";
    public String EVENT_DETAILS_12_TL = "It's far from here";
    public String EVENT_DETAILS_12_W = "Far location";

    public String EVENT_DETAILS_13_F = "It's a phone meeting";
    public String EVENT_DETAILS_13_TL = "It's a phone meeting";
    public String EVENT_DETAILS_13_W = "Phone meeting";
    public String EVENT_DETAILS_13_G = "It's a phone meeting";

    public String EVENT_DETAILS_14_F = "It's an online meeting";
    public String EVENT_DETAILS_14_TL = "It's an online meeting";
    public String EVENT_DETAILS_14_W = "Online meeting";
    public String EVENT_DETAILS_14_G = "It's an online meeting";

    public String EVENT_DETAILS_15_F = "At %1$s";
    public String EVENT_DETAILS_15_TL = "At %1$s";
    public String EVENT_DETAILS_15_W = "At %1$s";
    public String EVENT_DETAILS_15_G = "At %1$s";

    /**
     * Exists only as _F, with no placeholder.
     */
    public String EVENT_DETAILS_16_F = "Location is not specified.";

    public String EVENT_DETAILS_17_F = "It's at %1$s";
    public String EVENT_DETAILS_17_TL = "It's at %1$s";
    public String EVENT_DETAILS_17_W = "At %1$s";
    public String EVENT_DETAILS_17_G = "At %1$s";

    /**
     * Takes the place, then a parenthesised value. The _W and _G sets put each value in its own
     * piece.
     */
    public String EVENT_DETAILS_18_F = "It's at %1$s (%2$s)";
    public String EVENT_DETAILS_18_TL = "It's at %1$s (%2$s)";
    public String EVENT_DETAILS_18_W_A = "At %1$s";
    public String EVENT_DETAILS_18_W_B = "%1$s";
    public String EVENT_DETAILS_18_G_A = "At %1$s";
    public String EVENT_DETAILS_18_G_B = "%1$s";

    /**
     * The argument follows "a", so "10 min drive" gives "It's a 10 min drive from here". _W and _G
     * show the argument alone.
     */
    public String EVENT_DETAILS_19_F = "It's a %1$s from here";
    public String EVENT_DETAILS_19_TL = "It's a %1$s from here";
    public String EVENT_DETAILS_19_W = "%1$s";
    public String EVENT_DETAILS_19_G = "%1$s";

    public String EVENT_DETAILS_20_F = "You're a few min away.";
    public String EVENT_DETAILS_20_TL = "You're a few min away";
    public String EVENT_DETAILS_20_W = "Few min away";
    public String EVENT_DETAILS_20_G = "Few min away";

    /*
    ExtendedEventScheduleType.IN_EVENT
     */

    public String IN_EVENT_1_F = "%1$s is right now";
    /**
     * Takes the event name only. _W and _G show the name alone.
     */
    public String IN_EVENT_1_TL = "%1$s is right now";
    public String IN_EVENT_1_W = "%1$s";
    public String IN_EVENT_1_G = "%1$s";

    /**
     * Tiers 2 and 3 take the name. Their _W sets split it from a fixed meeting-kind line that has
     * no placeholder.
     */
    public String IN_EVENT_2_F = "%1$s is right now. It's an online meeting.";
    public String IN_EVENT_2_TL = "%1$s is right now (online mtg.)";
    public String IN_EVENT_2_W_A = "%1$s";
    public String IN_EVENT_2_W_B = "Online meeting";

    public String IN_EVENT_3_F = "%1$s is right now. It's a phone meeting";
    public String IN_EVENT_3_TL = "%1$s is right now (phone mtg.)";
    public String IN_EVENT_3_W_A = "%1$s";
    public String IN_EVENT_3_W_B = "Phone meeting";

    public String IN_EVENT_4_F = "%1$s is right now";
    public String IN_EVENT_4_TL = "%1$s is right now";
    public String IN_EVENT_4_W = "%1$s";

    /**
     * Takes two arguments, shown after "In" and after "at". The _W pieces show each one alone.
     */
    public String IN_EVENT_5_F = "In %1$s at %2$s";
    public String IN_EVENT_5_TL = "In %1$s at %2$s";
    public String IN_EVENT_5_W_A = "%1$s";
    public String IN_EVENT_5_W_B = "%1$s";

    public String IN_EVENT_6_F = "%1$s is right now at %2$s";
    public String IN_EVENT_6_TL = "%1$s is right now at %2$s";
    public String IN_EVENT_6_W_A = "%1$s";
    public String IN_EVENT_6_W_B = "%1$s";


    /**
     * Tiers 7 to 9 give the end time, the remaining duration or a fixed remark. _G_B and _G_C each
     * show one separate argument.
     */
    public String IN_EVENT_7_F = "It ends at %1$s";
    public String IN_EVENT_7_TL = "It ends at %1$s";
    public String IN_EVENT_7_W = "Ends at %1$s";
    public String IN_EVENT_7_G_A = "Event ends at %1$s";
    public String IN_EVENT_7_G_B = "%1$s";
    public String IN_EVENT_7_G_C = "%1$s";

    public String IN_EVENT_8_F = "It ends in %1$s";
    public String IN_EVENT_8_TL = "It ends in %1$s";
    public String IN_EVENT_8_W = "Ends in %1$s";
    public String IN_EVENT_8_G_A = "Event ends in %1$s";
    public String IN_EVENT_8_G_B = "%1$s";
    public String IN_EVENT_8_G_C = "%1$s";

    public String IN_EVENT_9_F = "It's about to end";
    public String IN_EVENT_9_TL = "It's about to end";
    public String IN_EVENT_9_W = "About to end";
    public String IN_EVENT_9_G_A = "Event about to end";
    public String IN_EVENT_9_G_B = "%1$s";
    public String IN_EVENT_9_G_C = "%1$s";

    /**
     * Exists only as _W, with no placeholder.
     */
    public String IN_EVENT_10_W = "(!) Conflict";

    /**
     * Tiers 11 to 13 repeat tiers 7 to 9 with "meeting" wording in _F, _TL and _W. Their _G texts
     * match those of tiers 7 to 9.
     */
    public String IN_EVENT_11_F = "The meeting ends at %1$s";
    public String IN_EVENT_11_TL = "The meeting ends at %1$s";
    public String IN_EVENT_11_W = "Meeting ends at %1$s";
    public String IN_EVENT_11_G_A = "Event ends at %1$s";
    public String IN_EVENT_11_G_B = "%1$s";
    public String IN_EVENT_11_G_C = "%1$s";

    public String IN_EVENT_12_F = "The meeting ends in %1$s";
    public String IN_EVENT_12_TL = "The meeting ends in %1$s";
    public String IN_EVENT_12_W = "Meeting ends in %1$s";
    public String IN_EVENT_12_G_A = "Event ends in %1$s";
    public String IN_EVENT_12_G_B = "%1$s";
    public String IN_EVENT_12_G_C = "%1$s";

    public String IN_EVENT_13_F = "The meeting is about to end";
    public String IN_EVENT_13_TL = "The meeting is about to end";
    public String IN_EVENT_13_W = "Meeting about to end";
    public String IN_EVENT_13_G_A = "Event about to end";
    public String IN_EVENT_13_G_B = "%1$s";
    public String IN_EVENT_13_G_C = "%1$s";


    /*
    ExtendedEventScheduleType.NO_EVENT
     */
    public String NO_EVENT_1_F = "No upcoming events";
    public String NO_EVENT_1_TL = "No upcoming events";
    public String NO_EVENT_1_W = "No events";
    public String NO_EVENT_1_G = "No upcoming events";

    /**
     * The one-task case is spelled out with no placeholder. Formatting NO_EVENT_3_F with 1 would
     * give "1 tasks left for today", whereas NO_EVENT_2_F reads "One task left for today".
     */
    public String NO_EVENT_2_F = "One task left for today";
    public String NO_EVENT_2_TL = "One task left for today";
    public String NO_EVENT_2_W = "1 task left";
    public String NO_EVENT_2_G = "1 task left for today";

    public String NO_EVENT_3_F = "%1$d tasks left for today";
    public String NO_EVENT_3_TL = "%1$d tasks left for today";
    public String NO_EVENT_3_W = "%1$d tasks left";
    public String NO_EVENT_3_G = "%1$d tasks left for today";

    public String NO_EVENT_4_F = "No upcoming events for today";
    /**
     * _F_A and _F_B split the _F message into two lines, neither with a placeholder.
     */
    public String NO_EVENT_4_F_A = "No upcoming events";
    public String NO_EVENT_4_F_B = "Add tasks to your day to get a head start!";
    public String NO_EVENT_4_W = "No events";
    public String NO_EVENT_4_G = "No upcoming events for today";


    /*
    ExtendedEventScheduleType.TOMORROWS_SUMMARY
     */
    public String TOMORROWS_SUMMARY_1_F_A = "No upcoming events for today";
    /**
     * Tier 1 has no placeholder in any variant; the count is written out as "1 task".
     */
    public String TOMORROWS_SUMMARY_1_F_B = "Tomorrow 1 task planned";
    public String TOMORROWS_SUMMARY_1_TL_A = "No upcoming events for today";
    public String TOMORROWS_SUMMARY_1_TL_B = "Tomorrow 1 task planned";
    public String TOMORROWS_SUMMARY_1_W_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_1_W_B = "1 task planned";
    public String TOMORROWS_SUMMARY_1_G_A = "For Tomorrow";
    public String TOMORROWS_SUMMARY_1_G_B = "1 task planned";
    /**
     * Contains no % sequence, so formatting returns it character for character.
     */
    public String TOMORROWS_SUMMARY_1_G_C = "<task>";

    public String TOMORROWS_SUMMARY_2_F_A = "No upcoming events for today";
    /**
     * The count uses %1$d, so 4 gives "Tomorrow 4 tasks planned". Passing a String throws
     * IllegalFormatConversionException.
     */
    public String TOMORROWS_SUMMARY_2_F_B = "Tomorrow %1$d tasks planned";
    public String TOMORROWS_SUMMARY_2_TL_A = "No upcoming events for today";
    public String TOMORROWS_SUMMARY_2_TL_B = "Tomorrow %1$d tasks planned";
    public String TOMORROWS_SUMMARY_2_W_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_2_W_B = "%1$d tasks planned";
    public String TOMORROWS_SUMMARY_2_G_A = "For Tomorrow";
    public String TOMORROWS_SUMMARY_2_G_B = "%1$d tasks planned";

    public String TOMORROWS_SUMMARY_3_F_A = "No upcoming events for today";
    /**
     * The _TL set has an extra third line, _TL_C, that _F has no counterpart for.
     */
    public String TOMORROWS_SUMMARY_3_F_B = "BTW, tomorrow's schedule looks free too";
    public String TOMORROWS_SUMMARY_3_TL_A = "No upcoming events for today";
    public String TOMORROWS_SUMMARY_3_TL_B = "BTW, tomorrow's schedule looks free too";
    public String TOMORROWS_SUMMARY_3_TL_C = "Add tasks to get a head start!";
    public String TOMORROWS_SUMMARY_3_W_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_3_W_B = "No events";
    public String TOMORROWS_SUMMARY_3_G_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_3_G_B = "No events";

    /**
     * Takes two arguments, the place to leave and a time, separated by " ~". "home", "8:10" gives
     * "To arrive at work at your usual time, leave home ~8:10".
     */
    public String TOMORROWS_SUMMARY_3_1_F = "To arrive at work at your usual time, leave %1$s ~%2$s";
    public String TOMORROWS_SUMMARY_3_1_TL = "To arrive at work at your usual time, leave %1$s ~%2$s";

    /**
     * _W_B and _W_C take one argument each, and _G_B joins two with " - ".
     */
    public String TOMORROWS_SUMMARY_4_W_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_4_W_B = "starts at %1$s";
    public String TOMORROWS_SUMMARY_4_W_C = "%1$s";
    public String TOMORROWS_SUMMARY_4_G_A = "Tomorrow";
    public String TOMORROWS_SUMMARY_4_G_B = "%1$s - %2$s";

    /**
     * TOMORROWS_SUMMARY_4_1 and 4_7 hold the same text in separate fields, each taking one time.
     */
    public String TOMORROWS_SUMMARY_4_1_F = "Tomorrow your first event is at %1$s";
    public String TOMORROWS_SUMMARY_4_1_TL = "Tomorrow your first event is at %1$s";

    /**
     * Same two arguments as TOMORROWS_SUMMARY_3_1, with place first and time second.
     */
    public String TOMORROWS_SUMMARY_4_6_F = "Looks like no events at work. To arrive at your usual time, leave %1$s ~%2$s";
    public String TOMORROWS_SUMMARY_4_6_TL = "Looks like no events at work. To arrive at your usual time, leave %1$s ~%2$s";

    public String TOMORROWS_SUMMARY_4_7_F = "Tomorrow your first event is at %1$s";
    public String TOMORROWS_SUMMARY_4_7_TL = "Tomorrow your first event is at %1$s";

    /**
     * Tiers 4_8 and 4_9 take the event name. Tier 4_10 adds a second argument for the place.
     */
    public String TOMORROWS_SUMMARY_4_8_F = "It is %1$s. It's an online meeting";
    public String TOMORROWS_SUMMARY_4_8_TL = "It is %1$s. It's an online meeting";

    public String TOMORROWS_SUMMARY_4_9_F = "It is %1$s. It's phone meeting";
    public String TOMORROWS_SUMMARY_4_9_TL = "It is %1$s. It's phone meeting";

    public String TOMORROWS_SUMMARY_4_10_F = "It is %1$s at %2$s";
    public String TOMORROWS_SUMMARY_4_10_TL = "It is %1$s at %2$s";

    /**
     * Tiers 4_11 and 4_12 take one arrival time each.
     */
    public String TOMORROWS_SUMMARY_4_11_F = "FYI: starting earlier than usual at work, planned to be there at %1$s";
    public String TOMORROWS_SUMMARY_4_11_TL = "FYI: starting earlier than usual at work, planned to be there at %1$s";

    public String TOMORROWS_SUMMARY_4_12_F = "FYI: starting later  than usual at work, planned to be there at %1$s";
    public String TOMORROWS_SUMMARY_4_12_TL = "FYI: starting later  than usual at work, planned to be there at %1$s";

    /**
     * Same arguments and order as TOMORROWS_SUMMARY_3_1, but the leave clause comes first in the
     * sentence.
     */
    public String TOMORROWS_SUMMARY_4_13_F = "Leave %1$s ~%2$s, to arrive at work at your usual time";
    public String TOMORROWS_SUMMARY_4_13_TL = "Leave %1$s ~%2$s, to arrive at work at your usual time";

    /**
     * A three-line message: _A takes a time, _B a name and _C the place and time. Each line is
     * numbered from %1$s.
     */
    public String TOMORROWS_SUMMARY_4_14_F_A  = "Tomorrow your first event is at %1$s";
    public String TOMORROWS_SUMMARY_4_14_F_B = "It is %1$s";
    public String TOMORROWS_SUMMARY_4_14_F_C = "Leave %1$s ~%2$s, to arrive at work at your usual time";

    public String TOMORROWS_SUMMARY_4_14_TL_A  = "Tomorrow your first event is at %1$s";
    public String TOMORROWS_SUMMARY_4_14_TL_B = "It is %1$s";
    public String TOMORROWS_SUMMARY_4_14_TL_C = "Leave %1$s ~%2$s, to arrive at work at your usual time";

    /**
     * _A takes the arrival time. _B takes the place to leave, the leave time and a parenthesised
     * value: "home", "8:10", "25 min" gives "Leave home by 8:10 (25 min)".
     */
    public String TOMORROWS_SUMMARY_4_15_F_A = "Tomorrow you scheduled to be at work at %1$s";
    public String TOMORROWS_SUMMARY_4_15_F_B = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_15_TL_A = "Tomorrow you scheduled to be at work at %1$s";
    public String TOMORROWS_SUMMARY_4_15_TL_B = "Leave %1$s by %2$s (%3$s)";

    /**
     * _A has no placeholder, _B takes name and time, and _C has the same three-argument leave line
     * as 4_15.
     */
    public String TOMORROWS_SUMMARY_4_16_F_A = "Tomorrow you have an early meeting at work";
    public String TOMORROWS_SUMMARY_4_16_F_B = "%1$s at %2$s";
    public String TOMORROWS_SUMMARY_4_16_F_C = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_16_TL_A = "Tomorrow you have an early meeting at work";
    public String TOMORROWS_SUMMARY_4_16_TL_B = "%1$s at %2$s";
    public String TOMORROWS_SUMMARY_4_16_TL_C = "Leave %1$s by %2$s (%3$s)";

    /**
     * Tiers 4_17 and 4_18 share the layout: a fixed opening, the arrival time in _B and the
     * three-argument leave line in _C.
     */
    public String TOMORROWS_SUMMARY_4_17_F_A = "Tomorrow starting at work earlier than usual";
    public String TOMORROWS_SUMMARY_4_17_F_B = "You planned be there at %1$s";
    public String TOMORROWS_SUMMARY_4_17_F_C = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_17_TL_A = "Tomorrow starting at work earlier than usual";
    public String TOMORROWS_SUMMARY_4_17_TL_B = "You planned be there at %1$s";
    public String TOMORROWS_SUMMARY_4_17_TL_C = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_18_F_A = "Tomorrow starting at work later than usual";
    public String TOMORROWS_SUMMARY_4_18_F_B = "You planned be there at %1$s";
    public String TOMORROWS_SUMMARY_4_18_F_C = "Leave %1$s by %2$s (%3$s)";

    /**
     * This _TL_A sentence differs from TOMORROWS_SUMMARY_4_18_F_A, although both take no argument.
     */
    public String TOMORROWS_SUMMARY_4_18_TL_A = "Tomorrow you planned to arrive at work late";
    public String TOMORROWS_SUMMARY_4_18_TL_B = "You planned be there at %1$s";
    public String TOMORROWS_SUMMARY_4_18_TL_C = "Leave %1$s by %2$s (%3$s)";

    /**
     * _A takes the first item's name, _B its time and then its place, and _C the three-argument
     * leave line.
     */
    public String TOMORROWS_SUMMARY_4_19_F_A = "Tomorrow: %1$s is up first";
    public String TOMORROWS_SUMMARY_4_19_F_B = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_4_19_F_C = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_19_TL_A = "Tomorrow: %1$s is up first";
    public String TOMORROWS_SUMMARY_4_19_TL_B = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_4_19_TL_C = "Leave %1$s by %2$s (%3$s)";

    /**
     * Like 4_19, except that _B takes only the arrival time.
     */
    public String TOMORROWS_SUMMARY_4_20_F_A = "Tomorrow: %1$s is up first";
    public String TOMORROWS_SUMMARY_4_20_F_B = "Scheduled to be there at %1$s";
    public String TOMORROWS_SUMMARY_4_20_F_C = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_4_20_TL_A = "Tomorrow: %1$s is up first";
    public String TOMORROWS_SUMMARY_4_20_TL_B = "Scheduled to be there at %1$s";
    public String TOMORROWS_SUMMARY_4_20_TL_C = "Leave %1$s by %2$s (%3$s)";

    /**
     * Takes three arguments: place, time and a parenthesised value. "home", "8:10", "25 min" gives
     * "FYI: To arrive at work at your usual time, leave home ~8:10, (25 min)".
     */
    public String TOMORROWS_SUMMARY_4_21_F = "FYI: To arrive at work at your usual time, leave %1$s ~%2$s, (%3$s)";
    public String TOMORROWS_SUMMARY_4_21_TL = "FYI: To arrive at work at your usual time, leave %1$s ~%2$s, (%3$s)";

    /**
     * Tiers 4_22 and 4_23 each take one arrival time, written after "~".
     */
    public String TOMORROWS_SUMMARY_4_22_F = "FYI: Seems like you will arrive at work ~%1$s which is later than usual";
    public String TOMORROWS_SUMMARY_4_22_TL = "FYI: Seems like you will arrive at work ~%1$s which is later than usual";

    public String TOMORROWS_SUMMARY_4_23_F = "FYI: Seems like you will arrive at work ~%1$s which is early than usual";
    public String TOMORROWS_SUMMARY_4_23_TL = "FYI: Seems like you will arrive at work ~%1$s which is early than usual";



    /**
     * Takes one argument, the item that fills most of the day.
     */
    public String TOMORROWS_SUMMARY_5_F = "Tomorrow: %1$s for most of the day";
    public String TOMORROWS_SUMMARY_5_TL = "Tomorrow: %1$s for most of the day";

    /**
     * Tiers 6 and 8 take time then place, and tier 9 takes only the time.
     */
    public String TOMORROWS_SUMMARY_6_F = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_6_TL = "Starting at %1$s at %2$s";

    /**
     * Tiers 7, 12, 18 and 24 share the text of the 4_15 _B line, in separate fields: place to
     * leave, leave time, then parenthesised value.
     */
    public String TOMORROWS_SUMMARY_7_F = "Leave %1$s by %2$s (%3$s)";
    public String TOMORROWS_SUMMARY_7_TL = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_8_F = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_8_TL = "Starting at %1$s at %2$s";

    public String TOMORROWS_SUMMARY_9_F = "Starting at %1$s";
    public String TOMORROWS_SUMMARY_9_TL = "Starting at %1$s";


    /**
     * Tiers 10 and 13 hold the same text, with three arguments: name, place and time.
     */
    public String TOMORROWS_SUMMARY_10_F = "FYI: Your first event is %1$s at %2$s at %3$s";
    public String TOMORROWS_SUMMARY_10_TL = "FYI: Your first event is %1$s at %2$s at %3$s";

    public String TOMORROWS_SUMMARY_11_F = "FYI: Up first, you're scheduled to be at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_11_TL = "FYI: Up first, you're scheduled to be at %1$s at %2$s";

    public String TOMORROWS_SUMMARY_12_F = "Leave %1$s by %2$s (%3$s)";
    public String TOMORROWS_SUMMARY_12_TL = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_13_F = "FYI: Your first event is %1$s at %2$s at %3$s";
    public String TOMORROWS_SUMMARY_13_TL = "FYI: Your first event is %1$s at %2$s at %3$s";

    /**
     * Takes two arguments, name then time.
     */
    public String TOMORROWS_SUMMARY_14_F = "FYI: Your first event is %1$s at %2$s";
    public String TOMORROWS_SUMMARY_14_TL = "FYI: Your first event is %1$s at %2$s";

    /**
     * No placeholder.
     */
    public String TOMORROWS_SUMMARY_15_F = "Tomorrow looks like a busy day";
    public String TOMORROWS_SUMMARY_15_TL = "Tomorrow looks like a busy day";

    /**
     * Tiers 16 and 19 hold the same three-argument text: name, place, time.
     */
    public String TOMORROWS_SUMMARY_16_F = "Up first: %1$s at %2$s at %3$s";
    public String TOMORROWS_SUMMARY_16_TL = "Up first: %1$s at %2$s at %3$s";

    /**
     * Takes the place, then the time.
     */
    public String TOMORROWS_SUMMARY_17_F = "Up first: Be at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_17_TL = "Up first: Be at %1$s at %2$s";

    public String TOMORROWS_SUMMARY_18_F = "Leave %1$s by %2$s (%3$s)";
    public String TOMORROWS_SUMMARY_18_TL = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_19_F = "Up first: %1$s at %2$s at %3$s";
    public String TOMORROWS_SUMMARY_19_TL = "Up first: %1$s at %2$s at %3$s";

    public String TOMORROWS_SUMMARY_20_F = "Up first: %1$s at %2$s";
    public String TOMORROWS_SUMMARY_20_TL = "Up first: %1$s at %2$s";

    /**
     * Tier 21_1 takes a name, and tier 21_2 takes a place.
     */
    public String TOMORROWS_SUMMARY_21_1_F = "Tomorrow: %1$s is up first";
    public String TOMORROWS_SUMMARY_21_1_TL = "Tomorrow: %1$s is up first";

    public String TOMORROWS_SUMMARY_21_2_F = "Tomorrow: Up first, be at %1$s";
    public String TOMORROWS_SUMMARY_21_2_TL = "Tomorrow: Up first, be at %1$s";

    public String TOMORROWS_SUMMARY_22_F = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_22_TL = "Starting at %1$s at %2$s";

    public String TOMORROWS_SUMMARY_23_F = "Scheduled to be there at %1$s";
    public String TOMORROWS_SUMMARY_23_TL = "Scheduled to be there at %1$s";

    public String TOMORROWS_SUMMARY_24_F = "Leave %1$s by %2$s (%3$s)";
    public String TOMORROWS_SUMMARY_24_TL = "Leave %1$s by %2$s (%3$s)";

    public String TOMORROWS_SUMMARY_25_F = "Starting at %1$s at %2$s";
    public String TOMORROWS_SUMMARY_25_TL = "Starting at %1$s at %2$s";

    public String TOMORROWS_SUMMARY_26_F = "Starting at %1$s";
    public String TOMORROWS_SUMMARY_26_TL = "Starting at %1$s";

    public String TOMORROWS_SUMMARY_27_F = "Tomorrow your first event is at %1$s";
    public String TOMORROWS_SUMMARY_27_TL = "Tomorrow your first event is at %1$s";

    /**
     * Tiers 28 and 30 write "It’s" with a typographic apostrophe, while other fields use a
     * straight one, so a text search for "It's" does not find them.
     */
    public String TOMORROWS_SUMMARY_28_F = "It’s %1$s at %2$s";
    public String TOMORROWS_SUMMARY_28_TL = "It’s %1$s at %2$s";

    public String TOMORROWS_SUMMARY_29_F = "Scheduled to be at %1$s";
    public String TOMORROWS_SUMMARY_29_TL = "Scheduled to be at %1$s";

    public String TOMORROWS_SUMMARY_30_F = "It’s %1$s";
    public String TOMORROWS_SUMMARY_30_TL = "It’s %1$s";

    /*
    ExtendedEventScheduleType.ROUTE_ERROR
     */

    public String ROUTE_ERROR_1_F = "Sorry, problem getting ETA";
    /**
     * All four variants hold the same text, with no placeholder.
     */
    public String ROUTE_ERROR_1_TL = "Sorry, problem getting ETA";
    public String ROUTE_ERROR_1_W = "Sorry, problem getting ETA";
    public String ROUTE_ERROR_1_G = "Sorry, problem getting ETA";


    /*
    ExtendedEventScheduleType.WAITING_FOR_ROUTE
     */
    public String WAITING_FOR_ROUTE_1_F = "Waiting for ETA";
    /**
     * All four variants hold the same text, with no placeholder.
     */
    public String WAITING_FOR_ROUTE_1_TL = "Waiting for ETA";
    public String WAITING_FOR_ROUTE_1_W = "Waiting for ETA";
    public String WAITING_FOR_ROUTE_1_G = "Waiting for ETA";

    /*
   ExtendedEventScheduleType.WONT_MAKE_IT
    */
    public String WONT_MAKE_IT_1_F = "It's at %1$s. You'll get there after the event ends.";
    /**
     * _F and _TL take one place argument, and _W and _G have none. "Office" gives "It's at Office.
     * You won't make it on time" from _TL.
     */
    public String WONT_MAKE_IT_1_TL = "It's at %1$s. You won't make it on time";
    public String WONT_MAKE_IT_1_W = "Won't make it on time";
    public String WONT_MAKE_IT_1_G = "You won't make it on time";

    /**
     * Tier 2 has no placeholder in any variant.
     */
    public String WONT_MAKE_IT_2_F = "You won't make it there in time";
    public String WONT_MAKE_IT_2_TL = "You won't make it there in time";
    public String WONT_MAKE_IT_2_W = "Won't make it on time";
    public String WONT_MAKE_IT_2_G = "You won't make it on time";

    /**
     * These three fields sit outside the schedule-type groups, carry no variant suffix and contain
     * no placeholder. Their texts can be shown without formatting.
     */
    public String SHUT_DOWN_MAIN = "Important Notice!";
    public String SHUT_DOWN_SECONDARY_1 = "miduApp will shut down on June 28th";
    public String SHUT_DOWN_SECONDARY_2 = "See more details at app.example";

}
