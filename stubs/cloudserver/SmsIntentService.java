// Part of the cloud server stand-in (see CloudServer): SMS intent extraction (rest/sms). The cloud's
// language service is not to be had here; this is a plain rule-based stand-in, no language model. A
// clause of the text that asks its reader to call or to do something ("call me", "please buy milk",
// "remind me to ...", or the user's own "I'll call you" in a text sent) gives a CALL or a DO intent,
// and a time phrase read plainly ("at 5pm", "at 17:30", "in 20 minutes", "tomorrow", "tonight",
// "now") gives its time. A text with none of these gives no intent. Times are this machine's local
// time, as the SDK's trigger factory reads them ("yyyy-MM-dd'T'HH:mm").
package cloudserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * extract splits the text at punctuation and tries the clauses in order; the first clause that
 * yields a person to call or a thing to do gives the intent, while its time is read from the whole
 * text, not from that clause alone.
 */
class SmsIntentService {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    /** a clause: its polite or promising lead-in, the verb that asks, and what follows */
    private static final Pattern ASK = Pattern.compile("^((?:(?:please|pls|kindly|can you|could you|would you|don'?t forget to"
            + "|remember to|you need to|need you to|i'?ll|i will)\\s+)*)(call|phone|ring|pick up|pickup|bring|buy|email|send|handle"
            + "|remind(?: me| you)?(?: to| about| of)?|do(?! (?:you|we|i|they)\\b))\\s+(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern MINE = Pattern.compile("\\bi'?ll\\b|\\bi will\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern AT = Pattern.compile("\\bat (\\d{1,2})(?::(\\d{2}))?\\s*(am|pm)?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern IN = Pattern.compile("\\bin (\\d+|an?|one) (minute|min|hour)s?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOMORROW = Pattern.compile("\\btomorrow\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_OF_DAY = Pattern.compile("\\b(?:this )?(morning|noon|afternoon|evening|tonight|night)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern NOW = Pattern.compile("\\b(?:right )?(?:now|asap)\\b", Pattern.CASE_INSENSITIVE);

    CloudServer.Answer extract(CloudServer.Request request) {
        String text = CloudServer.string(request.body, "messageText");
        boolean incoming = !"OUTGOING".equals(CloudServer.string(request.body, "imMessageDirection"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("encryptedMessages", new ArrayList<>());
        answer.put("intentId", UUID.randomUUID().toString());
        if (text == null) {
            return CloudServer.Answer.json(answer);
        }
        for (String clause : text.split("[.!?;,\\n]")) {
            Matcher ask = ASK.matcher(clause.trim());
            // a text received asks its reader; a text sent counts where the user promises it
            if (!ask.matches() || incoming == MINE.matcher(ask.group(1)).find()) {
                continue;
            }
            String verb = ask.group(2).toLowerCase(Locale.US);
            String rest = ask.group(3);
            // "remind me to buy bread" asks to buy bread
            Matcher inner = verb.startsWith("remind") ? ASK.matcher(rest) : null;
            if (inner != null && inner.matches() && !inner.group(2).toLowerCase(Locale.US).startsWith("remind")) {
                verb = inner.group(2).toLowerCase(Locale.US);
                rest = inner.group(3);
            }
            Map<String, Object> body = new HashMap<>();
            body.put("smsDirection", incoming ? "INCOMING" : "OUTGOING");
            Map<String, Object> when = when(text);
            if (verb.equals("call") || verb.equals("phone") || verb.equals("ring")) {
                Map<String, Object> who = whoToCall(rest, incoming);
                if (who == null) {
                    continue;
                }
                body.put("whoToCall", who);
                answer.put("intent", "CALL");
                answer.put("callReminderResponseBody", body);
            } else {
                String what = withoutTimes(rest);
                if (what.isEmpty()) {
                    continue;
                }
                body.put("doBeActionType", verb.startsWith("remind") ? "REMIND" : verb.replace(" ", "").toUpperCase(Locale.US));
                body.put("whatToDo", java.util.Collections.singletonMap("whatToBring", what));
                answer.put("intent", "DO");
                answer.put("doReminderResponseBody", body);
            }
            if (when != null) {
                body.put("when", when);
            }
            break;
        }
        return CloudServer.Answer.json(answer);
    }

    /** me/us (the sender of a text received), you (the receiver of the user's text), or a name */
    private static Map<String, Object> whoToCall(String rest, boolean incoming) {
        String first = rest.trim().split("\\s+")[0];
        Map<String, Object> who = new HashMap<>();
        if (first.matches("(?i)me|us") && incoming || first.equalsIgnoreCase("you") && !incoming) {
            who.put("contactDescription", incoming ? "SENDER" : "RECEIVER");
        } else if (first.matches("[A-Z][\\p{L}'-]*")) {
            who.put("contactDescription", "CONTACT");
            who.put("contactName", first);
        } else {
            return null;
        }
        return who;
    }

    /** the text's time phrase as the SDK's When, null when it has none */
    private static Map<String, Object> when(String text) {
        LocalDateTime now = LocalDateTime.now();
        boolean tomorrow = TOMORROW.matcher(text).find();
        Matcher at = AT.matcher(text);
        Matcher in = IN.matcher(text);
        Matcher partOfDay = PART_OF_DAY.matcher(text);
        Map<String, Object> when = new HashMap<>();
        when.put("timeTriggered", "AT");
        if (in.find()) {
            String count = in.group(1).toLowerCase(Locale.US);
            long amount = count.matches("\\d+") ? Long.parseLong(count) : 1;
            LocalDateTime time = in.group(2).equalsIgnoreCase("hour") ? now.plusHours(amount) : now.plusMinutes(amount);
            when.put("startTime", time.format(TIME_FORMAT));
            when.put("specificTime", true);
        } else if (at.find() && (at.group(2) != null || at.group(3) != null) && Integer.parseInt(at.group(1)) < 24) {
            int hour = Integer.parseInt(at.group(1));
            if (at.group(3) != null) {
                hour = hour % 12 + (at.group(3).equalsIgnoreCase("pm") ? 12 : 0);
            }
            LocalDateTime time = LocalDate.now().atTime(LocalTime.of(hour, at.group(2) == null ? 0 : Integer.parseInt(at.group(2))));
            if (tomorrow || !time.isAfter(now)) {
                time = time.plusDays(1);
            }
            when.put("startTime", time.format(TIME_FORMAT));
            when.put("specificTime", true);
        } else if (tomorrow || partOfDay.find()) {
            // a day, or a part of one, with no hour: the SDK picks the part of that day
            LocalDate day = tomorrow ? LocalDate.now().plusDays(1) : LocalDate.now();
            when.put("startTime", day.atStartOfDay().format(TIME_FORMAT));
            if (partOfDay.reset().find()) {
                when.put("partOfDay", partOfDay.group(1).toUpperCase(Locale.US));
            } else {
                when.put("specificTime", false);
            }
        } else if (NOW.matcher(text).find()) {
            when.put("timeTriggered", "NOW");
        } else {
            return null;
        }
        return when;
    }

    private static String withoutTimes(String what) {
        for (Pattern time : new Pattern[]{AT, IN, TOMORROW, PART_OF_DAY, NOW}) {
            what = time.matcher(what).replaceAll(" ");
        }
        return what.replaceAll("(?i)\\bplease\\b", " ").replaceAll("\\s+", " ").trim();
    }
}
