/*
 * Holds fixed int resource IDs for the app, sorted into three nested classes of public static
 * final int constants: drawables, colours and strings. Each value packs a package byte, a type
 * byte and a 16-bit entry index, so the type byte in a value must match the nested class it sits
 * in. There is no state and no code to call. Other code reads a constant and passes it to whatever
 * lookup expects that kind of ID. The fields are compile-time constants, so Java copies their
 * values into each class that reads them, and a changed value only reaches callers that are
 * recompiled.
 */
package com.bratatia.resources;

/**
 * Resource IDs used by the app.
 */
public final class AppResources {
	/**
	 * Each drawable ID has the form 0x7fTTEEEE. The package byte is 0x7f, the type byte is 0x02
	 * for every entry in this class, and the low 16 bits are the entry index. Pass these only
	 * where a drawable ID is expected. A ColorRes or StringRes value has a different type byte,
	 * so using one here asks the resource table for the wrong kind of resource.
	 */
	public static final class DrawableRes {
		/**
		 * Entry index 0x007d is 125. The elegant_blue_* drawables fill 0x75 to 0x7d with no gap,
		 * in name order: bg, date_ring, hrs, midu_icon, min, next_dur_ring, sec, small_hand and
		 * this task entry. Declaration order in this class says nothing about which value comes
		 * next.
		 */
		public static final int elegant_blue_task = 0x7f02007d;
		public static final int elegant_blue_sec = 0x7f02007b;
		public static final int elegant_blue_min = 0x7f020079;
		public static final int elegant_blue_hrs = 0x7f020077;
		/**
		 * At 0x50 this sits between elegant_black_hr_hand (0x4f) and elegant_black_midu (0x51).
		 * The plain elegant_black_* drawables are interleaved with the diamond, gold, rose, silver
		 * and yellow_gold sets, so the elegant_black_ prefix does not mark one contiguous range.
		 */
		public static final int elegant_black_intent = 0x7f020050;
		public static final int elegant_blue_small_hand = 0x7f02007c;
		public static final int elegant_blue_midu_icon = 0x7f020078;
		public static final int elegant_black_hr_hand = 0x7f02004f;
		public static final int elegant_blue_bg = 0x7f020075;
		public static final int elegant_blue_next_dur_ring = 0x7f02007a;
		/**
		 * 0x2d is the lowest index among the elegant_* drawables. custom_complication_styles at
		 * 0x2c comes just before it, and the common_signin_btn_* entries fill the range below
		 * that, down to 0x14.
		 */
		public static final int elegant_black_amb_bg = 0x7f02002d;
		public static final int elegant_blue_date_ring = 0x7f020076;
		public static final int elegant_black_bg = 0x7f02002f;
		public static final int elegant_black_date_ring = 0x7f020031;
		/**
		 * The *_amb_* drawables are entries of their own, not flags on the plain ones.
		 * elegant_black_hr_amb_hand is 0x4e and elegant_black_hr_hand is 0x4f, and nothing in this
		 * class links the two, so code that switches between them must hold both IDs.
		 */
		public static final int elegant_black_hr_amb_hand = 0x7f02004e;
		public static final int elegant_black_next_dur_ring = 0x7f020056;
		public static final int elegant_black_sec_hand = 0x7f020060;
		public static final int elegant_black_small_hand = 0x7f02006b;
		/**
		 * ic_intent_call (0xbb) and ic_call (0xa2) are different entries, as are ic_intent_do
		 * (0xbc) and ic_do (0xae). Passing one where the other is meant still resolves to a valid
		 * drawable, so the mix-up shows only as the wrong image and raises no error.
		 */
		public static final int ic_intent_call = 0x7f0200bb;
		public static final int ic_intent_do = 0x7f0200bc;
		/**
		 * The four ic_bucket_* icons take consecutive indexes 0x9e to 0xa1 in name order (overdue,
		 * place, scheduled, somtimes), although they are declared here in a different order.
		 */
		public static final int ic_bucket_place = 0x7f02009f;
		public static final int ic_bucket_overdue = 0x7f02009e;
		public static final int ic_bucket_scheduled = 0x7f0200a0;
		public static final int ic_bucket_somtimes = 0x7f0200a1;
		/**
		 * common_full_open_on_phone (0x12), open_on_phone (0xdb) and open_on_phone_animation
		 * (0xdc) are three separate drawables; the words their names share do not make them
		 * interchangeable.
		 */
		public static final int common_full_open_on_phone = 0x7f020012;
		public static final int open_on_phone = 0x7f0200db;
		/**
		 * The diamond set fills 0x32 to 0x3d without a gap: twelve entries, three of them *_dim
		 * variants. Its members are spread through this class, and small_hand at 0x3d is declared
		 * far below, so collect the set by value range rather than by where the lines sit.
		 */
		public static final int elegant_black_diamond_sec_hand = 0x7f02003c;
		/**
		 * The ic_agenda_* icons occupy 0x95 to 0x9a in name order: attendees, conflict, icon,
		 * loading, location, retry. ic_agenda_attendees and ic_agenda_location are declared much
		 * further down than the others.
		 */
		public static final int ic_agenda_icon = 0x7f020097;
		public static final int elegant_black_diamond_hr_hand = 0x7f020036;
		public static final int ic_add_reminder = 0x7f020093;
		public static final int elegant_black_diamond_date_ring = 0x7f020034;
		/**
		 * The three ic_when_* icons run 0xd5 charging, 0xd6 free and 0xd7 leave, ending just below
		 * ic_work_routin at 0xd8.
		 */
		public static final int ic_when_free = 0x7f0200d6;
		public static final int ic_when_leave = 0x7f0200d7;
		public static final int ic_when_charging = 0x7f0200d5;
		public static final int ic_after_meeting = 0x7f020094;
		/**
		 * Two prefixes exist side by side: elegant_lightsilver_* (bg 0x8e, date_ring 0x8f,
		 * small_hand 0x90) and elegant_light_silver_* (bg 0x87 up to sec 0x8d).
		 * elegant_lightsilver_bg and elegant_light_silver_bg are distinct IDs, so each field must
		 * be used exactly as named.
		 */
		public static final int elegant_lightsilver_bg = 0x7f02008e;
		/**
		 * The ic_from_* icons are consecutive: home 0xb4, place 0xb5, the_car 0xb6, work 0xb7.
		 */
		public static final int ic_from_the_car = 0x7f0200b6;
		public static final int ic_from_work = 0x7f0200b7;
		public static final int ic_from_home = 0x7f0200b4;
		public static final int ic_from_place = 0x7f0200b5;
		public static final int ic_agenda_loading = 0x7f020098;
		public static final int ic_agenda_retry = 0x7f02009a;
		/**
		 * ic_later_today (0xbf) is a separate entry from ic_later (0xbe), which sits one index
		 * below it.
		 */
		public static final int ic_later_today = 0x7f0200bf;
		public static final int ic_no_reminder = 0x7f0200ca;
		public static final int ic_agenda_conflict = 0x7f020096;
		/**
		 * The four ic_plusone_*_off_client sizes take 0xce to 0xd1 in their name order: medium,
		 * small, standard, tall.
		 */
		public static final int ic_plusone_medium_off_client = 0x7f0200ce;
		public static final int ic_plusone_small_off_client = 0x7f0200cf;
		public static final int ic_plusone_standard_off_client = 0x7f0200d0;
		public static final int ic_plusone_tall_off_client = 0x7f0200d1;
		public static final int elegant_black_diamond_bg_dim = 0x7f020033;
		public static final int elegant_black_diamond_next_dur_ring_dim = 0x7f02003b;
		public static final int elegant_black_diamond_date_ring_dim = 0x7f020035;
		/**
		 * elegant_black_dim_bg (0x3e) lies just past the diamond block and is not one of the
		 * diamond *_dim entries, even though it is declared among them.
		 */
		public static final int elegant_black_dim_bg = 0x7f02003e;
		public static final int elegant_black_amb_midu = 0x7f02002e;
		public static final int elegant_black_diamond_bg = 0x7f020032;
		public static final int elegant_black_diamond_next_dur_ring = 0x7f02003a;
		public static final int elegant_black_diamond_intent = 0x7f020037;
		public static final int elegant_black_diamond_midu = 0x7f020038;
		/**
		 * The gold set fills 0x3f to 0x4d, fifteen entries with no gap. Apart from the plain
		 * elegant_black_* names, it is the only set here with *_amb_* forms of its date ring,
		 * hour, minute and small hands, next_dur ring and intent.
		 */
		public static final int elegant_black_gold_hr_hand = 0x7f020043;
		public static final int elegant_black_gold_small_hand = 0x7f02004d;
		public static final int elegant_black_gold_min_hand = 0x7f020048;
		public static final int elegant_black_gold_sec_hand = 0x7f02004b;
		public static final int elegant_black_gold_midu = 0x7f020046;
		public static final int elegant_black_gold_bg = 0x7f02003f;
		public static final int elegant_black_gold_date_amb_ring = 0x7f020040;
		public static final int elegant_black_gold_hr_amb_hand = 0x7f020042;
		public static final int elegant_black_gold_next_dur_amb_ring = 0x7f020049;
		/**
		 * Here the amb part comes last (elegant_black_gold_intent_amb, 0x45), while the other gold
		 * names put it in the middle, as in elegant_black_gold_hr_amb_hand. A search for *_amb_*
		 * will not find this entry.
		 */
		public static final int elegant_black_gold_intent_amb = 0x7f020045;
		public static final int elegant_black_gold_date_ring = 0x7f020041;
		public static final int elegant_black_gold_intent = 0x7f020044;
		public static final int elegant_black_gold_small_amb_hand = 0x7f02004c;
		public static final int elegant_black_gold_min_amb_hand = 0x7f020047;
		public static final int elegant_black_diamond_min_hand = 0x7f020039;
		public static final int elegant_black_gold_next_dur_ring = 0x7f02004a;
		/**
		 * The settings_watch_face_preview_* drawables take 0xe9 to 0xeb. highlight, at 0xeb, has
		 * the largest index in this class.
		 */
		public static final int settings_watch_face_preview_arms_and_ticks = 0x7f0200e9;
		public static final int settings_watch_face_preview_highlight = 0x7f0200eb;
		public static final int settings_watch_face_preview_background = 0x7f0200ea;
		public static final int ic_no_connection = 0x7f0200c9;
		public static final int ic_mail = 0x7f0200c2;
		public static final int ic_done = 0x7f0200af;
		public static final int ic_sign_in = 0x7f0200d3;
		public static final int ic_call = 0x7f0200a2;
		public static final int ic_notify = 0x7f0200cb;
		public static final int ic_list = 0x7f0200c1;
		/**
		 * ic_meeting (0xc3) and ic_meeting_done (0xc4) are adjacent. ic_done (0xaf) is a different
		 * entry.
		 */
		public static final int ic_meeting_done = 0x7f0200c4;
		public static final int ic_meeting = 0x7f0200c3;
		public static final int ic_delete = 0x7f0200ac;
		public static final int ic_plus = 0x7f0200cd;
		public static final int ic_dismiss = 0x7f0200ad;
		public static final int ic_go_now = 0x7f0200ba;
		/**
		 * ic_confirmation_screen (0xaa) is distinct from generic_confirmation (0x91) and
		 * generic_confirmation_animation (0x92), which are declared further down.
		 */
		public static final int ic_confirmation_screen = 0x7f0200aa;
		/**
		 * The yellow_gold set lives in the 0x7f02006c to 0x7f020074 range. Its colours in
		 * ColorRes use the shorter elegant_black_yellow_* prefix instead.
		 */
		public static final int elegant_black_yellow_gold_next_dur_ring = 0x7f020072;
		public static final int elegant_black_yellow_gold_small_hand = 0x7f020074;
		public static final int elegant_black_yellow_gold_hr_hand = 0x7f02006e;
		public static final int elegant_black_yellow_gold_min_hand = 0x7f020071;
		public static final int elegant_black_yellow_gold_sec_hand = 0x7f020073;
		public static final int elegant_black_yellow_gold_midu = 0x7f020070;
		public static final int elegant_black_yellow_gold_intent = 0x7f02006f;
		/**
		 * bg at 0x6c opens the yellow_gold range and small_hand at 0x74 closes it. The nine parts
		 * between follow name order, the same nine parts in the same order as the rose and silver
		 * sets.
		 */
		public static final int elegant_black_yellow_gold_bg = 0x7f02006c;
		public static final int elegant_black_yellow_gold_date_ring = 0x7f02006d;
		/**
		 * The rose set fills 0x57 to 0x5f in name order: bg, date_ring, hr_hand, intent, midu,
		 * min_hand, next_dur_ring, sec_hand, small_hand. Its colours in ColorRes keep the same
		 * elegant_black_rose_ prefix.
		 */
		public static final int elegant_black_rose_next_dur_ring = 0x7f02005d;
		public static final int elegant_black_rose_small_hand = 0x7f02005f;
		public static final int elegant_black_rose_hr_hand = 0x7f020059;
		public static final int elegant_black_rose_min_hand = 0x7f02005c;
		public static final int elegant_black_rose_sec_hand = 0x7f02005e;
		public static final int elegant_black_rose_midu = 0x7f02005b;
		public static final int elegant_black_rose_date_ring = 0x7f020058;
		public static final int elegant_black_rose_intent = 0x7f02005a;
		public static final int elegant_black_rose_bg = 0x7f020057;
		/**
		 * The silver set holds the same nine parts at 0x61 to 0x69. elegant_black_sec_hand at 0x60
		 * separates it from the rose set, which matches the order of the names.
		 */
		public static final int elegant_black_silver_next_dur_ring = 0x7f020067;
		public static final int elegant_black_silver_small_hand = 0x7f020069;
		public static final int elegant_black_silver_hr_hand = 0x7f020063;
		public static final int elegant_black_silver_min_hand = 0x7f020066;
		public static final int elegant_black_silver_sec_hand = 0x7f020068;
		public static final int elegant_black_silver_midu = 0x7f020065;
		public static final int elegant_black_silver_intent = 0x7f020064;
		public static final int elegant_black_silver_date_ring = 0x7f020062;
		public static final int elegant_black_silver_bg = 0x7f020061;
		/**
		 * custom_complication_styles (0x2c) is the only entry between the common_signin_btn_* run
		 * and the first elegant_* drawable.
		 */
		public static final int custom_complication_styles = 0x7f02002c;
		/**
		 * The preview_* drawables span 0xde to 0xe8: black_silver, blue, dark_gray, gold, rose and
		 * silver up to 0xe3, then preview_tlc at 0xe4, tlc_elegant at 0xe7 and yellow_gold at
		 * 0xe8.
		 */
		public static final int preview_black_silver = 0x7f0200de;
		public static final int preview_blue = 0x7f0200df;
		public static final int preview_dark_gray = 0x7f0200e0;
		public static final int preview_gold = 0x7f0200e1;
		public static final int preview_rose = 0x7f0200e2;
		public static final int preview_silver = 0x7f0200e3;
		public static final int preview_yellow_gold = 0x7f0200e8;
		public static final int preview_tlc_elegant = 0x7f0200e7;
		/**
		 * The drawables use the prefix elegant_darkgray_* (0x7e to 0x86), while ColorRes and
		 * StringRes spell it dark_gray, so no single string prefix finds both. This task entry at
		 * 0x86 is the last of the nine.
		 */
		public static final int elegant_darkgray_task = 0x7f020086;
		/**
		 * Index 0x0000, the lowest drawable entry; the positive counterpart on the next line is
		 * 0x0001.
		 */
		public static final int accept_deny_dialog_negative_bg = 0x7f020000;
		public static final int accept_deny_dialog_positive_bg = 0x7f020001;
		public static final int action_item_background = 0x7f020002;
		public static final int action_item_icon_background = 0x7f020003;
		/**
		 * The bucket_ask_user_* entries are 0x0a be, 0x0b call and 0x0c do, separate from the
		 * ic_be, ic_call and ic_do icons.
		 */
		public static final int bucket_ask_user_be = 0x7f02000a;
		public static final int bucket_ask_user_call = 0x7f02000b;
		public static final int bucket_ask_user_do = 0x7f02000c;
		/**
		 * card_background, card_frame and card_frame_pressed are consecutive at 0x0d to 0x0f. The
		 * pressed frame has its own ID.
		 */
		public static final int card_background = 0x7f02000d;
		public static final int card_frame = 0x7f02000e;
		public static final int card_frame_pressed = 0x7f02000f;
		public static final int close_button = 0x7f020011;
		public static final int common_ic_googleplayservices = 0x7f020013;
		/**
		 * The common_signin_btn_icon_* entries fill 0x14 to 0x1f and the common_signin_btn_text_*
		 * entries fill 0x20 to 0x2b, twelve each, with matching dark and light names in both runs.
		 */
		public static final int common_signin_btn_icon_dark = 0x7f020014;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020015;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020016;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020017;
		public static final int common_signin_btn_icon_disabled_light = 0x7f020018;
		public static final int common_signin_btn_icon_focus_dark = 0x7f020019;
		public static final int common_signin_btn_icon_focus_light = 0x7f02001a;
		public static final int common_signin_btn_icon_light = 0x7f02001b;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02001c;
		public static final int common_signin_btn_icon_normal_light = 0x7f02001d;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f02001e;
		public static final int common_signin_btn_icon_pressed_light = 0x7f02001f;
		/**
		 * DrawableRes.common_signin_btn_text_dark (0x7f020020) and
		 * ColorRes.common_signin_btn_text_dark (0x7f0f008d) share a name but not a type byte. The
		 * same holds for the _light pair.
		 */
		public static final int common_signin_btn_text_dark = 0x7f020020;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020021;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020022;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020023;
		public static final int common_signin_btn_text_disabled_light = 0x7f020024;
		public static final int common_signin_btn_text_focus_dark = 0x7f020025;
		public static final int common_signin_btn_text_focus_light = 0x7f020026;
		public static final int common_signin_btn_text_light = 0x7f020027;
		public static final int common_signin_btn_text_normal_dark = 0x7f020028;
		public static final int common_signin_btn_text_normal_light = 0x7f020029;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02002a;
		public static final int common_signin_btn_text_pressed_light = 0x7f02002b;
		public static final int elegant_black_date_amb_ring = 0x7f020030;
		public static final int elegant_black_diamond_small_hand = 0x7f02003d;
		public static final int elegant_black_midu = 0x7f020051;
		/**
		 * elegant_black_min_amb_hand (0x52) and elegant_black_min_amb_hr (0x53) are two different
		 * entries with adjacent indexes.
		 */
		public static final int elegant_black_min_amb_hand = 0x7f020052;
		public static final int elegant_black_min_amb_hr = 0x7f020053;
		public static final int elegant_black_min_hand = 0x7f020054;
		public static final int elegant_black_next_dur_amb_ring = 0x7f020055;
		public static final int elegant_black_small_amb_hand = 0x7f02006a;
		public static final int elegant_darkgray_bg = 0x7f02007e;
		public static final int elegant_darkgray_date_ring = 0x7f02007f;
		public static final int elegant_darkgray_hrs = 0x7f020080;
		public static final int elegant_darkgray_midu = 0x7f020081;
		public static final int elegant_darkgray_min = 0x7f020082;
		public static final int elegant_darkgray_next_dur_ring = 0x7f020083;
		public static final int elegant_darkgray_sec = 0x7f020084;
		public static final int elegant_darkgray_small_hand = 0x7f020085;
		/**
		 * The elegant_light_silver_* drawables run bg 0x87, hrs 0x88, intent 0x89, midu_icon 0x8a,
		 * min 0x8b, next_dur_ring 0x8c, sec 0x8d. There is no date ring or small hand under this
		 * prefix; those names exist only as elegant_lightsilver_* at 0x8f and 0x90.
		 */
		public static final int elegant_light_silver_bg = 0x7f020087;
		public static final int elegant_light_silver_hrs = 0x7f020088;
		public static final int elegant_light_silver_intent = 0x7f020089;
		public static final int elegant_light_silver_midu_icon = 0x7f02008a;
		public static final int elegant_light_silver_min = 0x7f02008b;
		public static final int elegant_light_silver_next_dur_ring = 0x7f02008c;
		public static final int elegant_light_silver_sec = 0x7f02008d;
		public static final int elegant_lightsilver_date_ring = 0x7f02008f;
		public static final int elegant_lightsilver_small_hand = 0x7f020090;
		/**
		 * generic_confirmation (0x91) and generic_confirmation_animation (0x92) are separate IDs,
		 * as are open_on_phone and open_on_phone_animation.
		 */
		public static final int generic_confirmation = 0x7f020091;
		public static final int generic_confirmation_animation = 0x7f020092;
		public static final int ic_agenda_attendees = 0x7f020095;
		public static final int ic_agenda_location = 0x7f020099;
		public static final int ic_attendees = 0x7f02009b;
		public static final int ic_back = 0x7f02009c;
		public static final int ic_be = 0x7f02009d;
		public static final int ic_cancel_speaker = 0x7f0200a3;
		/**
		 * The ic_cc_* drawables take 0xa4 to 0xa9: checkmark, clear, then settings_button_bottom,
		 * center, e and top.
		 */
		public static final int ic_cc_checkmark = 0x7f0200a4;
		public static final int ic_cc_clear = 0x7f0200a5;
		public static final int ic_cc_settings_button_bottom = 0x7f0200a6;
		public static final int ic_cc_settings_button_center = 0x7f0200a7;
		public static final int ic_cc_settings_button_e = 0x7f0200a8;
		public static final int ic_cc_settings_button_top = 0x7f0200a9;
		public static final int ic_conflict = 0x7f0200ab;
		public static final int ic_do = 0x7f0200ae;
		/**
		 * ic_drive (0xb0) and ic_drive_small (0xb1) are separate drawables, so choosing a size
		 * means choosing the field.
		 */
		public static final int ic_drive = 0x7f0200b0;
		public static final int ic_drive_small = 0x7f0200b1;
		public static final int ic_expand_less_white_22 = 0x7f0200b2;
		public static final int ic_expand_more_white_22 = 0x7f0200b3;
		public static final int ic_full_cancel = 0x7f0200b8;
		public static final int ic_full_sad = 0x7f0200b9;
		public static final int ic_keyboard_white_18dp = 0x7f0200bd;
		public static final int ic_later = 0x7f0200be;
		/**
		 * ic_launcher at 0xc0 sits inside the ic_* run, which spans 0x93 (ic_add_reminder) to 0xd9
		 * (ic_x).
		 */
		public static final int ic_launcher = 0x7f0200c0;
		public static final int ic_mic_white_18dp = 0x7f0200c5;
		public static final int ic_midu_complication = 0x7f0200c6;
		public static final int ic_more_horiz_24dp_wht = 0x7f0200c7;
		public static final int ic_more_vert_24dp_wht = 0x7f0200c8;
		public static final int ic_permission = 0x7f0200cc;
		public static final int ic_public_transport = 0x7f0200d2;
		public static final int ic_walk = 0x7f0200d4;
		public static final int ic_work_routin = 0x7f0200d8;
		public static final int ic_x = 0x7f0200d9;
		public static final int open_on_phone_animation = 0x7f0200dc;
		public static final int preference_wrapped_icon = 0x7f0200dd;
		/**
		 * Last declared field. Its index 0xe4 falls between preview_silver (0xe3) and
		 * preview_tlc_elegant (0xe7).
		 */
		public static final int preview_tlc = 0x7f0200e4;
	}

	/**
	 * Colour IDs. Every value starts with 0x7f0f, type byte 0x0f, so a value from here passed
	 * where a drawable or string ID is expected names the wrong kind of resource, even when a
	 * field of the same name exists in another nested class.
	 */
	public static final class ColorRes {

		/**
		 * Part of the run 0x88 to 0x8e: btn_colored_background_material, button_icon_color,
		 * card_grey_text_color, card_text_color, circular_button and the two
		 * common_signin_btn_text_* colours. The run is in name order but sits after white at 0x87,
		 * so a name's place in the alphabet does not predict its index.
		 */
		public static final int button_icon_color = 0x7f0f0089;

		public static final int card_text_color = 0x7f0f008b;
		/**
		 * black (0x02), black_54p (0x03) and black_86p (0x04) are three separate colours with
		 * adjacent indexes.
		 */
		public static final int black_54p = 0x7f0f0003;
		public static final int card_grey_text_color = 0x7f0f008a;
		public static final int black_86p = 0x7f0f0004;
		public static final int btn_colored_background_material = 0x7f0f0088;
		/**
		 * The elegant_blue_* colours fill 0x5d to 0x64: arc, complication, primary, sxi_2, sxi_3,
		 * sxi_4, task, travel.
		 */
		public static final int elegant_blue_complication_color = 0x7f0f005e;
		public static final int elegant_black_diamond_travel_color = 0x7f0f0049;
		public static final int elegant_blue_travel_color = 0x7f0f0064;
		public static final int elegant_blue_task_color = 0x7f0f0063;
		public static final int disabled_text_light = 0x7f0f0042;
		public static final int light_grey = 0x7f0f007a;
		public static final int dark_blue = 0x7f0f003c;
		/**
		 * complication_ranged_primary_color (0x37) and complication_ranged_secondary_color (0x38)
		 * are different entries from complicationDrawable_rangedValuePrimaryColor (0x25) and
		 * complicationDrawable_rangedValueSecondaryColor (0x26).
		 */
		public static final int complication_ranged_primary_color = 0x7f0f0037;
		public static final int complication_ranged_secondary_color = 0x7f0f0038;
		/**
		 * dismiss_close_pressed (0x44) is its own colour, next to dismiss_close at 0x43.
		 */
		public static final int dismiss_close_pressed = 0x7f0f0044;
		public static final int view_bg_ring_color = 0x7f0f0086;
		public static final int teal = 0x7f0f0085;
		public static final int orange = 0x7f0f007b;
		/**
		 * The rose colours are three entries: primary 0x51, task 0x52, travel 0x53. There is no
		 * rose complication or outer_arc colour in this class, unlike gold.
		 */
		public static final int elegant_black_rose_task_color = 0x7f0f0052;
		public static final int elegant_black_rose_primary_color = 0x7f0f0051;
		public static final int elegant_black_rose_travel_color = 0x7f0f0053;
		public static final int dismiss_close = 0x7f0f0043;
		public static final int color_light_blue = 0x7f0f000f;
		public static final int complication_color_light_blue = 0x7f0f0030;
		public static final int elegant_black_task_color = 0x7f0f0058;
		/**
		 * sxi_font_color (0x83), sxi_small_font_color (0x84), sxi_bg_color (0x82) and
		 * elegant_black_sxi_font_color (0x57) are four distinct colours. None is an alias of
		 * another.
		 */
		public static final int sxi_font_color = 0x7f0f0083;
		public static final int elegant_black_sxi_font_color = 0x7f0f0057;
		public static final int elegant_black_silver_task_color = 0x7f0f0055;
		public static final int elegant_black_silver_primary_color = 0x7f0f0054;
		public static final int elegant_black_silver_travel_color = 0x7f0f0056;
		/**
		 * The gold colours take 0x4a to 0x4e: complication, outer_arc, primary, task, travel. That
		 * is five entries, against three each for rose and silver.
		 */
		public static final int elegant_black_gold_task_color = 0x7f0f004d;
		public static final int elegant_black_gold_primary_color = 0x7f0f004c;
		public static final int elegant_black_gold_complication_color = 0x7f0f004a;
		public static final int elegant_black_gold_outer_arc_color = 0x7f0f004b;
		public static final int elegant_black_gold_travel_color = 0x7f0f004e;
		/**
		 * outer_arc_color (0x7c), complication_wf_outer_arc_color (0x3b),
		 * elegant_black_outer_arc_color (0x4f) and elegant_black_gold_outer_arc_color (0x4b) are
		 * four separate IDs.
		 */
		public static final int outer_arc_color = 0x7f0f007c;
		/**
		 * The dark gray colours fill 0x65 to 0x6c with the same eight parts as blue: arc,
		 * complication, primary, sxi_2, sxi_3, sxi_4, task, travel.
		 */
		public static final int elegant_dark_gray_primary_color = 0x7f0f0067;
		public static final int elegant_dark_gray_task_color = 0x7f0f006b;
		public static final int white = 0x7f0f0087;
		/**
		 * The light silver colours are split across two prefixes. elegant_light_silver_* holds
		 * arc, complication, sxi_2 to sxi_4 and task at 0x6d to 0x72, while primary and travel are
		 * named elegant_silver_light_* at 0x73 and 0x74.
		 */
		public static final int elegant_light_silver_task_color = 0x7f0f0072;
		public static final int dark_grey = 0x7f0f003d;
		public static final int color_yellow = 0x7f0f0016;
		public static final int complication_color_yellow = 0x7f0f0036;
		public static final int red = 0x7f0f007f;
		public static final int color_red = 0x7f0f0014;
		public static final int complication_color_red = 0x7f0f0035;
		public static final int fuchsia = 0x7f0f0075;
		public static final int color_purple = 0x7f0f0013;
		public static final int complication_color_purple = 0x7f0f0034;
		/**
		 * primary_text_dark (0x7d), primary_text_light (0x7e) and secondary_text_light (0x80) are
		 * separate colours, and disabled_text_light at 0x42 is another.
		 */
		public static final int primary_text_light = 0x7f0f007e;
		public static final int color_pink = 0x7f0f0012;
		public static final int complication_color_pink = 0x7f0f0033;
		public static final int primary_text_dark = 0x7f0f007d;
		public static final int color_orange = 0x7f0f0011;
		public static final int complication_color_orange = 0x7f0f0032;
		public static final int common_signin_btn_text_dark = 0x7f0f008d;
		public static final int color_magenta = 0x7f0f0010;
		public static final int complication_color_magenta = 0x7f0f0031;
		public static final int common_signin_btn_text_light = 0x7f0f008e;
		public static final int color_gray = 0x7f0f000d;
		public static final int complication_color_gray = 0x7f0f002e;
		public static final int ambient_mode_text = 0x7f0f0001;
		public static final int secondary_text_light = 0x7f0f0080;
		public static final int color_green = 0x7f0f000e;
		public static final int complication_color_green = 0x7f0f002f;
		public static final int green = 0x7f0f0078;
		public static final int full_transparent = 0x7f0f0076;
		public static final int color_dark_green = 0x7f0f000b;
		public static final int complication_color_dark_green = 0x7f0f002d;
		public static final int color_blue = 0x7f0f000a;
		public static final int circular_button_pressed = 0x7f0f0009;
		/**
		 * The eleven complication_color_* colours fill 0x2c to 0x36 in name order, blue through
		 * yellow. Their distance from the matching color_* entry is not fixed: color_blue 0x0a to
		 * 0x2c is 0x22, but color_yellow 0x16 to 0x36 is 0x20. Derive neither from the other.
		 */
		public static final int complication_color_blue = 0x7f0f002c;
		public static final int blue = 0x7f0f0005;
		public static final int circular_button_normal = 0x7f0f0008;
		public static final int elegant_black_diamond_primary_color = 0x7f0f0047;
		/**
		 * complication_bg (0x29), complication_bg_ambient (0x2a) and complication_bg_color (0x2b)
		 * are three distinct colours in a row.
		 */
		public static final int complication_bg_color = 0x7f0f002b;
		public static final int black = 0x7f0f0002;
		/**
		 * circular_button_disabled, _normal and _pressed take 0x07 to 0x09, while circular_button
		 * itself is 0x8c in the late run. The base name therefore does not sit next to its
		 * variants.
		 */
		public static final int circular_button_disabled = 0x7f0f0007;
		public static final int circular_button = 0x7f0f008c;
		/**
		 * Both spellings exist as separate colours: grey 0x79, gray 0x77, light_grey 0x7a,
		 * dark_grey 0x3d and semitransparent_grey 0x81. color_gray at 0x0d is yet another.
		 */
		public static final int grey = 0x7f0f0079;
		public static final int semitransparent_grey = 0x7f0f0081;
		public static final int complication_bg = 0x7f0f0029;
		public static final int sxi_small_font_color = 0x7f0f0084;
		public static final int complication_bg_ambient = 0x7f0f002a;
		public static final int dark_red = 0x7f0f003e;
		public static final int dialog_shade_background = 0x7f0f0040;
		public static final int complication_routine = 0x7f0f0039;
		public static final int elegant_black_travel_color = 0x7f0f0059;
		public static final int elegant_black_diamond_task_color = 0x7f0f0048;
		/**
		 * The yellow colours are primary 0x5a, task 0x5b and travel 0x5c. The task colour is
		 * declared further down.
		 */
		public static final int elegant_black_yellow_primary_color = 0x7f0f005a;
		public static final int elegant_black_yellow_travel_color = 0x7f0f005c;
		public static final int elegant_silver_light_primary_color = 0x7f0f0073;
		public static final int elegant_silver_light_travel_color = 0x7f0f0074;
		public static final int elegant_black_outer_arc_color = 0x7f0f004f;
		public static final int elegant_blue_primary_color = 0x7f0f005f;
		public static final int elegant_light_silver_complication_color = 0x7f0f006e;
		/**
		 * elegant_black_complication_color (0x46) and elegant_black_primary_color (0x50) are far
		 * apart, with the diamond, gold and outer_arc colours between them in name order.
		 */
		public static final int elegant_black_complication_color = 0x7f0f0046;
		public static final int elegant_black_primary_color = 0x7f0f0050;
		public static final int elegant_dark_gray_travel_color = 0x7f0f006c;
		public static final int action_button_background = 0x7f0f0000;
		public static final int card_default_background = 0x7f0f0006;
		/**
		 * The common_* colours occupy 0x17 to 0x20: the action bar splitter, four dark text
		 * entries, the default background, then four light text entries.
		 */
		public static final int common_action_bar_splitter = 0x7f0f0017;
		public static final int common_signin_btn_dark_text_default = 0x7f0f0018;
		public static final int common_signin_btn_dark_text_disabled = 0x7f0f0019;
		public static final int common_signin_btn_dark_text_focused = 0x7f0f001a;
		public static final int common_signin_btn_dark_text_pressed = 0x7f0f001b;
		public static final int common_signin_btn_default_background = 0x7f0f001c;
		public static final int common_signin_btn_light_text_default = 0x7f0f001d;
		public static final int common_signin_btn_light_text_disabled = 0x7f0f001e;
		public static final int common_signin_btn_light_text_focused = 0x7f0f001f;
		public static final int common_signin_btn_light_text_pressed = 0x7f0f0020;
		/**
		 * The eight complicationDrawable_* colours fill 0x21 to 0x28. The two
		 * complicationDrawable_*Typeface names in StringRes are strings, not colours.
		 */
		public static final int complicationDrawable_backgroundColor = 0x7f0f0021;
		public static final int complicationDrawable_borderColor = 0x7f0f0022;
		public static final int complicationDrawable_highlightColor = 0x7f0f0023;
		public static final int complicationDrawable_iconColor = 0x7f0f0024;
		public static final int complicationDrawable_rangedValuePrimaryColor = 0x7f0f0025;
		public static final int complicationDrawable_rangedValueSecondaryColor = 0x7f0f0026;
		public static final int complicationDrawable_textColor = 0x7f0f0027;
		public static final int complicationDrawable_titleColor = 0x7f0f0028;
		public static final int complication_time_ticks = 0x7f0f003a;
		public static final int complication_wf_outer_arc_color = 0x7f0f003b;
		/**
		 * dialog_background (0x3f) and dialog_shade_background (0x40) are adjacent, and
		 * dismiss_overlay_bg at 0x45 is a separate colour.
		 */
		public static final int dialog_background = 0x7f0f003f;
		public static final int dismiss_overlay_bg = 0x7f0f0045;
		public static final int elegant_black_yellow_task_color = 0x7f0f005b;
		public static final int elegant_blue_arc_color = 0x7f0f005d;
		public static final int elegant_blue_sxi_2_color = 0x7f0f0060;
		public static final int elegant_blue_sxi_3_color = 0x7f0f0061;
		public static final int elegant_blue_sxi_4_color = 0x7f0f0062;
		public static final int elegant_dark_gray_arc_color = 0x7f0f0065;
		public static final int elegant_dark_gray_complication_color = 0x7f0f0066;
		public static final int elegant_dark_gray_sxi_2_color = 0x7f0f0068;
		public static final int elegant_dark_gray_sxi_3_color = 0x7f0f0069;
		public static final int elegant_dark_gray_sxi_4_color = 0x7f0f006a;
		public static final int elegant_light_silver_arc_color = 0x7f0f006d;
		public static final int elegant_light_silver_sxi_2_color = 0x7f0f006f;
		public static final int elegant_light_silver_sxi_3_color = 0x7f0f0070;
		public static final int elegant_light_silver_sxi_4_color = 0x7f0f0071;
		public static final int gray = 0x7f0f0077;
		/**
		 * The last declared colour; its index 0x82 sits just before sxi_font_color at 0x83.
		 */
		public static final int sxi_bg_color = 0x7f0f0082;
	}

	/**
	 * String IDs all have type byte 0x08. Several names also appear in ColorRes, such as
	 * color_red and the complication_color_* entries. The enclosing class decides which resource a
	 * name refers to, so StringRes.color_red is a label and ColorRes.color_red is a colour.
	 */
	public static final class StringRes {
		/**
		 * The two auth_*_display_name strings are 0x46 and 0x47, between app_not_up_to_date at
		 * 0x45 and click_to_open_on_phone at 0x48.
		 */
		public static final int auth_google_play_services_client_google_display_name = 0x7f080047;
	
		public static final int auth_google_play_services_client_facebook_display_name = 0x7f080046;
		/**
		 * At 0x94 this is the highest index in StringRes. app_not_up_to_date (0x45) and the
		 * common_android_wear_* strings (0x00 to 0x02) are separate entries.
		 */
		public static final int wear_not_up_to_date = 0x7f080094;
		/**
		 * Each index from 0x00 to 0x1f belongs to a common_* string: the three
		 * common_android_wear_* strings, a long run from 0x03 to 0x1c, then common_open_on_phone,
		 * common_signin_button_text and its _long form.
		 */
		public static final int common_android_wear_notification_needs_update_text = 0x7f080000;
		public static final int common_android_wear_update_text = 0x7f080001;
		public static final int common_android_wear_update_title = 0x7f080002;
		public static final int common_google_play_services_api_unavailable_text = 0x7f080003;
		public static final int common_google_play_services_enable_button = 0x7f080004;
		public static final int common_google_play_services_enable_text = 0x7f080005;
		public static final int common_google_play_services_enable_title = 0x7f080006;
		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f080007;
		public static final int common_google_play_services_install_button = 0x7f080008;
		public static final int common_google_play_services_install_text_phone = 0x7f080009;
		public static final int common_google_play_services_install_text_tablet = 0x7f08000a;
		public static final int common_google_play_services_install_title = 0x7f08000b;
		public static final int common_google_play_services_invalid_account_text = 0x7f08000c;
		public static final int common_google_play_services_invalid_account_title = 0x7f08000d;
		public static final int common_google_play_services_needs_enabling_title = 0x7f08000e;
		public static final int common_google_play_services_network_error_text = 0x7f08000f;
		public static final int common_google_play_services_network_error_title = 0x7f080010;
		public static final int common_google_play_services_notification_needs_update_title = 0x7f080011;
		public static final int common_google_play_services_notification_ticker = 0x7f080012;
		public static final int common_google_play_services_sign_in_failed_text = 0x7f080013;
		public static final int common_google_play_services_sign_in_failed_title = 0x7f080014;
		public static final int common_google_play_services_unknown_issue = 0x7f080015;
		public static final int common_google_play_services_unsupported_text = 0x7f080016;
		public static final int common_google_play_services_unsupported_title = 0x7f080017;
		public static final int common_google_play_services_update_button = 0x7f080018;
		public static final int common_google_play_services_update_text = 0x7f080019;
		/**
		 * Declared before the two updating strings but placed after them by index (0x1e against
		 * 0x1b and 0x1c). The update_title string at 0x1a is declared near the end of the class.
		 */
		public static final int common_signin_button_text = 0x7f08001e;
		public static final int common_google_play_services_updating_text = 0x7f08001b;
		public static final int common_google_play_services_updating_title = 0x7f08001c;
		public static final int common_signin_button_text_long = 0x7f08001f;
		/**
		 * These seven strings are consecutive and in name order, from 0x66 install_midu_on_watch
		 * through 0x6c sign_in_to_app.
		 */
		public static final int install_midu_on_watch = 0x7f080066;
		public static final int missing_app_on_phone = 0x7f080067;
		public static final int missing_midu_on_watch = 0x7f080068;
		public static final int missing_permission = 0x7f080069;
		public static final int no_connection_to_app = 0x7f08006a;
		public static final int open_app_on_phone_store = 0x7f08006b;
		public static final int sign_in_to_app = 0x7f08006c;
		/**
		 * The buttons_rect_* strings fill 0x20 to 0x2b, twelve entries in name order, three per
		 * edge for bottom, left, right and top. They follow the common_* block directly.
		 */
		public static final int buttons_rect_bottom_center = 0x7f080020;
		/**
		 * complicationDrawable_textTypeface (0x56) and complicationDrawable_titleTypeface (0x57)
		 * are strings. The colours with the same prefix live in ColorRes at 0x21 to 0x28.
		 */
		public static final int complicationDrawable_textTypeface = 0x7f080056;
		public static final int complicationDrawable_titleTypeface = 0x7f080057;
		public static final int buttons_rect_bottom_left = 0x7f080021;
		public static final int buttons_rect_bottom_right = 0x7f080022;
		/**
		 * The click_to_* strings are 0x48 open_on_phone, 0x49 update_on_phone and 0x4a
		 * update_on_wear, leading straight into the color_* strings at 0x4b.
		 */
		public static final int click_to_open_on_phone = 0x7f080048;
		/**
		 * The eight toast_* strings are contiguous, from 0x8c coming_soon through 0x93 task_done,
		 * although their declarations are interleaved with buttons_* and sxi_button_* lines.
		 */
		public static final int toast_coming_soon = 0x7f08008c;
		public static final int buttons_rect_left_bottom = 0x7f080023;
		public static final int click_to_update_on_phone = 0x7f080049;
		public static final int buttons_rect_left_center = 0x7f080024;
		public static final int buttons_rect_left_top = 0x7f080025;
		public static final int click_to_update_on_wear = 0x7f08004a;
		/**
		 * The sxi_button_* strings fill 0x75 to 0x82 in name order, fourteen entries from call to
		 * text_on_the_way2, with the text_* ones starting at 0x7e.
		 */
		public static final int sxi_button_call = 0x7f080075;
		public static final int buttons_rect_right_bottom = 0x7f080026;
		public static final int toast_dialing_from_phone = 0x7f08008d;
		public static final int sxi_button_delete = 0x7f080076;
		public static final int buttons_rect_right_center = 0x7f080027;
		public static final int buttons_rect_right_top = 0x7f080028;
		public static final int toast_email_sent = 0x7f08008e;
		public static final int sxi_button_dismiss = 0x7f080077;
		public static final int buttons_rect_top_center = 0x7f080029;
		public static final int buttons_rect_top_left = 0x7f08002a;
		public static final int toast_opened_on_phone = 0x7f08008f;
		public static final int sxi_button_here = 0x7f080078;
		public static final int buttons_rect_top_right = 0x7f08002b;
		/**
		 * The buttons_round_* strings take the next sixteen indexes, 0x2c to 0x3b. Each of the
		 * four corners adds _lower and _upper forms.
		 */
		public static final int buttons_round_bottom_center = 0x7f08002c;
		public static final int toast_reminder_added = 0x7f080090;
		public static final int sxi_button_late = 0x7f080079;
		public static final int sxi_button_later = 0x7f08007a;
		public static final int buttons_round_bottom_left = 0x7f08002d;
		public static final int buttons_round_bottom_left_lower = 0x7f08002e;
		public static final int toast_reminder_deleted = 0x7f080091;
		public static final int buttons_round_bottom_left_upper = 0x7f08002f;
		public static final int buttons_round_bottom_right = 0x7f080030;
		public static final int buttons_round_bottom_right_lower = 0x7f080031;
		public static final int toast_reminder_snoozed = 0x7f080092;
		public static final int buttons_round_bottom_right_upper = 0x7f080032;
		public static final int buttons_round_center_left = 0x7f080033;
		public static final int buttons_round_center_right = 0x7f080034;
		public static final int toast_task_done = 0x7f080093;
		public static final int buttons_round_top_center = 0x7f080035;
		public static final int buttons_round_top_left = 0x7f080036;
		public static final int buttons_round_top_left_lower = 0x7f080037;
		public static final int buttons_round_top_left_upper = 0x7f080038;
		public static final int buttons_round_top_right = 0x7f080039;
		public static final int buttons_round_top_right_lower = 0x7f08003a;
		public static final int buttons_round_top_right_upper = 0x7f08003b;
		public static final int sxi_button_navigate = 0x7f08007b;
		/**
		 * StringRes.color_yellow is 0x7f080055, while ColorRes.color_yellow is 0x7f0f0016.
		 * Passing the wrong one compiles, because both are int, but it resolves the wrong kind of
		 * resource.
		 */
		public static final int color_yellow = 0x7f080055;
		/**
		 * The eight style_* strings are contiguous at 0x6d to 0x74 in name order: black,
		 * black_gold, black_rose, black_silver, black_yellow, blue, dark_gray, light_silver. They
		 * sit right after sign_in_to_app at 0x6c.
		 */
		public static final int style_black_gold = 0x7f08006e;
		public static final int color_red = 0x7f080054;
		public static final int color_purple = 0x7f080053;
		public static final int complication_color_purple = 0x7f080060;
		public static final int color_pink = 0x7f080052;
		public static final int style_blue = 0x7f080072;
		public static final int color_orange = 0x7f080051;
		public static final int style_black_silver = 0x7f080070;
		public static final int color_magenta = 0x7f080050;
		public static final int style_dark_gray = 0x7f080073;
		public static final int color_gray = 0x7f08004d;
		public static final int color_green = 0x7f08004e;
		public static final int complication_color_green = 0x7f08005b;
		public static final int style_black = 0x7f08006d;
		public static final int color_dark_green = 0x7f08004c;
		public static final int complication_color_dark_green = 0x7f080059;
		public static final int complication_color_gray = 0x7f08005a;
		public static final int app_not_up_to_date = 0x7f080045;
		/**
		 * The eleven color_* strings fill 0x4b to 0x55 without a gap, blue through yellow in name
		 * order.
		 */
		public static final int color_blue = 0x7f08004b;
		public static final int sxi_button_share_eta = 0x7f08007d;
		public static final int style_light_silver = 0x7f080074;
		public static final int sxi_button_nearby = 0x7f08007c;
		public static final int sxi_button_text_done = 0x7f08007f;
		public static final int color_light_blue = 0x7f08004f;
		public static final int style_black_rose = 0x7f08006f;
		public static final int complication_color_light_blue = 0x7f08005c;
		/**
		 * sxi_button_text_on_the_way1 (0x81) and sxi_button_text_on_the_way2 (0x82) are two
		 * distinct strings.
		 */
		public static final int sxi_button_text_on_the_way1 = 0x7f080081;
		public static final int sxi_button_text_on_the_way2 = 0x7f080082;
		public static final int complication_color_orange = 0x7f08005e;
		public static final int complication_color_pink = 0x7f08005f;
		public static final int style_black_yellow = 0x7f080071;
		public static final int sxi_button_text_details = 0x7f08007e;
		public static final int complication_color_red = 0x7f080061;
		public static final int complication_color_yellow = 0x7f080062;
		/**
		 * The eleven complication_color_* strings fill 0x58 to 0x62, and each sits exactly 0x0d
		 * above the color_* string with the same suffix: color_blue 0x4b plus 0x0d gives 0x58, and
		 * color_yellow 0x55 plus 0x0d gives 0x62. The same names in ColorRes keep no fixed gap, so
		 * use the field, not the offset.
		 */
		public static final int complication_color_blue = 0x7f080058;
		public static final int sxi_button_text_not_going = 0x7f080080;
		/**
		 * app_name is 0x44 and app_not_up_to_date is 0x45, adjacent by index but declared far
		 * apart.
		 */
		public static final int app_name = 0x7f080044;
		public static final int common_google_play_services_update_title = 0x7f08001a;
		public static final int common_open_on_phone = 0x7f08001d;
		public static final int complication_color_magenta = 0x7f08005d;
		/**
		 * dismiss_overlay_button_label through time_difference_short_hours_and_minutes take 0x3c
		 * to 0x42 in name order, directly after the buttons_round_* block that ends at 0x3b.
		 */
		public static final int dismiss_overlay_button_label = 0x7f08003c;
		public static final int generic_cancel = 0x7f08003d;
		public static final int generic_yes = 0x7f08003e;
		public static final int navigation_drawer_content_description = 0x7f08003f;
		/**
		 * tap_to_retry (0x83) sits between the last sxi_button_* string at 0x82 and the first
		 * toast_* string at 0x8c.
		 */
		public static final int tap_to_retry = 0x7f080083;
		/**
		 * The three time_difference_* strings are 0x40 now, 0x41 short_days_and_hours and 0x42
		 * short_hours_and_minutes, each a separate ID.
		 */
		public static final int time_difference_now = 0x7f080040;
		public static final int time_difference_short_days_and_hours = 0x7f080041;
		public static final int time_difference_short_hours_and_minutes = 0x7f080042;
	}
}
