/*
 * Integer lookup tables for styleable groups. Each group has an int array and a set of index
 * constants that give positions in that array; a constant's name is the array's name plus an
 * underscore and an attribute name. In every group shown, the constants cover indices 0 through
 * length minus 1 with no gaps, so an array and its constants must change together.
 */
package com.intel.wearable.tlc;

/**
 * Final class with no instance state; all its content is the nested Styleable class.
 */
public final class ResourceIds {

    /**
     * Constants are declared in alphabetical order of name, not in index order, so reading down
     * the list does not show array order; check the value of each constant instead.
     */
    public static final class Styleable {
        /**
         * AcceptDenyDialogPreference and AcceptDenySwitchPreference share their first five entries
         * at the same positions 0 to 4, so the shared names carry equal indices in both groups.
         */
        public static final int AcceptDenyDialogPreference_dialogIcon = 2;
        public static final int AcceptDenyDialogPreference_dialogMessage = 1;
        public static final int AcceptDenyDialogPreference_dialogTitle = 0;
        public static final int AcceptDenyDialogPreference_showNegativeDialogButton = 4;
        public static final int AcceptDenyDialogPreference_showPositiveDialogButton = 3;
        public static final int AcceptDenySwitchPreference_dialogIcon = 2;
        public static final int AcceptDenySwitchPreference_dialogMessage = 1;
        public static final int AcceptDenySwitchPreference_dialogTitle = 0;
        /**
         * Switch-only entries take positions 5 and 6 in the seven-entry array, after the shared
         * ones.
         */
        public static final int AcceptDenySwitchPreference_showDialogWhenTurningOff = 6;
        public static final int AcceptDenySwitchPreference_showDialogWhenTurningOn = 5;
        public static final int AcceptDenySwitchPreference_showNegativeDialogButton = 4;
        public static final int AcceptDenySwitchPreference_showPositiveDialogButton = 3;
        /**
         * ActionLabel indices 0 to 8 carry android_ in their names and point at the entries at the
         * front of its array. minTextSize and maxTextSize follow at 9 and 10, the last two of 11.
         */
        public static final int ActionLabel_android_fontFamily = 8;
        public static final int ActionLabel_android_gravity = 3;
        public static final int ActionLabel_android_lineSpacingExtra = 6;
        public static final int ActionLabel_android_lineSpacingMultiplier = 7;
        public static final int ActionLabel_android_maxLines = 5;
        public static final int ActionLabel_android_text = 4;
        public static final int ActionLabel_android_textColor = 2;
        public static final int ActionLabel_android_textStyle = 1;
        public static final int ActionLabel_android_typeface = 0;
        public static final int ActionLabel_maxTextSize = 10;
        public static final int ActionLabel_minTextSize = 9;
        /**
         * ActionPage repeats ActionLabel's entries with extra ones inserted, which shifts
         * positions. gravity is index 3 in both, but ActionPage puts src at 4, so text moves from
         * ActionLabel's 4 to 5 here. An index from one group cannot be used with the other group's
         * array.
         */
        public static final int ActionPage_android_color = 7;
        public static final int ActionPage_android_elevation = 11;
        public static final int ActionPage_android_fontFamily = 10;
        public static final int ActionPage_android_gravity = 3;
        public static final int ActionPage_android_lineSpacingExtra = 8;
        public static final int ActionPage_android_lineSpacingMultiplier = 9;
        public static final int ActionPage_android_maxLines = 6;
        public static final int ActionPage_android_src = 4;
        public static final int ActionPage_android_stateListAnimator = 12;
        public static final int ActionPage_android_text = 5;
        public static final int ActionPage_android_textColor = 2;
        public static final int ActionPage_android_textStyle = 1;
        public static final int ActionPage_android_typeface = 0;
        /**
         * The last three entries, indices 15 to 17, equal the last three of CircularButton, where
         * the same names sit at 5 to 7.
         */
        public static final int ActionPage_buttonRippleColor = 16;
        public static final int ActionPage_imageScaleMode = 15;
        /**
         * minTextSize and maxTextSize hold the same values as in ActionLabel, but at 13 and 14
         * here instead of 9 and 10.
         */
        public static final int ActionPage_maxTextSize = 14;
        public static final int ActionPage_minTextSize = 13;
        public static final int ActionPage_pressedButtonTranslationZ = 17;
        /**
         * Single-entry group, so its only valid index is 0.
         */
        public static final int BoxInsetLayout_Layout_layout_box = 0;
        /**
         * Nine entries: width at 0 and height at 1 come first, and gravity takes the last slot at
         * 8.
         */
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_gravity = 8;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_orientation = 7;
        public static final int CircleIndicator_ci_width = 0;
        /**
         * android_src is index 0, ahead of the fourteen other entries. The percent variants sit at
         * 12 and 13, apart from the base radius values at 2 and 3.
         */
        public static final int CircledImageView_android_src = 0;
        public static final int CircledImageView_circle_border_cap = 6;
        public static final int CircledImageView_circle_border_color = 5;
        public static final int CircledImageView_circle_border_width = 4;
        public static final int CircledImageView_circle_color = 1;
        public static final int CircledImageView_circle_padding = 7;
        public static final int CircledImageView_circle_radius = 2;
        public static final int CircledImageView_circle_radius_percent = 12;
        public static final int CircledImageView_circle_radius_pressed = 3;
        public static final int CircledImageView_circle_radius_pressed_percent = 13;
        public static final int CircledImageView_image_circle_percentage = 9;
        public static final int CircledImageView_image_horizontal_offcenter_percentage = 10;
        public static final int CircledImageView_image_tint = 11;
        public static final int CircledImageView_shadow_width = 8;
        public static final int CircledImageView_square_dimen = 14;
        /**
         * The five android_ entries fill indices 0 to 4, and the three shared with ActionPage fill
         * 5 to 7.
         */
        public static final int CircularButton_android_clickable = 0;
        public static final int CircularButton_android_color = 2;
        public static final int CircularButton_android_elevation = 3;
        public static final int CircularButton_android_src = 1;
        public static final int CircularButton_android_stateListAnimator = 4;
        public static final int CircularButton_buttonRippleColor = 6;
        public static final int CircularButton_imageScaleMode = 5;
        public static final int CircularButton_pressedButtonTranslationZ = 7;
        /**
         * Nineteen entries, indices 0 to 18. Related names are not next to each other; for
         * example, borderColor is 9 while borderWidth is 14.
         */
        public static final int ComplicationDrawable_backgroundColor = 0;
        public static final int ComplicationDrawable_backgroundDrawable = 1;
        public static final int ComplicationDrawable_borderColor = 9;
        public static final int ComplicationDrawable_borderDashGap = 13;
        public static final int ComplicationDrawable_borderDashWidth = 12;
        public static final int ComplicationDrawable_borderRadius = 10;
        public static final int ComplicationDrawable_borderStyle = 11;
        public static final int ComplicationDrawable_borderWidth = 14;
        public static final int ComplicationDrawable_highlightColor = 18;
        public static final int ComplicationDrawable_iconColor = 8;
        public static final int ComplicationDrawable_rangedValuePrimaryColor = 16;
        public static final int ComplicationDrawable_rangedValueRingWidth = 15;
        public static final int ComplicationDrawable_rangedValueSecondaryColor = 17;
        public static final int ComplicationDrawable_textColor = 2;
        public static final int ComplicationDrawable_textSize = 6;
        public static final int ComplicationDrawable_textTypeface = 4;
        public static final int ComplicationDrawable_titleColor = 3;
        public static final int ComplicationDrawable_titleSize = 7;
        public static final int ComplicationDrawable_titleTypeface = 5;
        /**
         * Sole entry of a one-element array, so index 0.
         */
        public static final int DelayedConfirmationView_update_interval = 0;
        /**
         * DotsPageIndicator and PageIndicatorView lay out thirteen entries in the same order, so
         * each dot attribute has the same index in both, such as spacing at 0 and shadowDy at 12.
         * The array values differ.
         */
        public static final int DotsPageIndicator_dotColor = 3;
        public static final int DotsPageIndicator_dotColorSelected = 4;
        public static final int DotsPageIndicator_dotFadeInDuration = 8;
        public static final int DotsPageIndicator_dotFadeOutDelay = 6;
        public static final int DotsPageIndicator_dotFadeOutDuration = 7;
        public static final int DotsPageIndicator_dotFadeWhenIdle = 5;
        public static final int DotsPageIndicator_dotRadius = 1;
        public static final int DotsPageIndicator_dotRadiusSelected = 2;
        public static final int DotsPageIndicator_dotShadowColor = 9;
        public static final int DotsPageIndicator_dotShadowDx = 11;
        public static final int DotsPageIndicator_dotShadowDy = 12;
        public static final int DotsPageIndicator_dotShadowRadius = 10;
        public static final int DotsPageIndicator_dotSpacing = 0;
        /**
         * Three entries: the aspect-ratio adjust is 0 and circle crop is the last, at 2.
         */
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int PageIndicatorView_pageIndicatorDotColor = 3;
        public static final int PageIndicatorView_pageIndicatorDotColorSelected = 4;
        public static final int PageIndicatorView_pageIndicatorDotFadeInDuration = 8;
        public static final int PageIndicatorView_pageIndicatorDotFadeOutDelay = 6;
        public static final int PageIndicatorView_pageIndicatorDotFadeOutDuration = 7;
        public static final int PageIndicatorView_pageIndicatorDotFadeWhenIdle = 5;
        public static final int PageIndicatorView_pageIndicatorDotRadius = 1;
        public static final int PageIndicatorView_pageIndicatorDotRadiusSelected = 2;
        public static final int PageIndicatorView_pageIndicatorDotShadowColor = 9;
        public static final int PageIndicatorView_pageIndicatorDotShadowDx = 11;
        public static final int PageIndicatorView_pageIndicatorDotShadowDy = 12;
        public static final int PageIndicatorView_pageIndicatorDotShadowRadius = 10;
        public static final int PageIndicatorView_pageIndicatorDotSpacing = 0;
        /**
         * Ten entries: aspectRatio takes the last index, 9, after the width, height and margin
         * percents at 0 to 8.
         */
        public static final int PercentLayout_Layout_layout_aspectRatio = 9;
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        public static final int ProgressSpinner_color_sequence = 0;
        /**
         * The two android_ entries come first at 0 and 1, then layoutManager, spanCount,
         * reverseLayout and stackFromEnd at 2, 3, 4 and 5.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Two-entry group: rectLayout is 0 and roundLayout is 1.
         */
        public static final int WatchViewStub_rectLayout = 0;
        public static final int WatchViewStub_roundLayout = 1;
        public static final int WearableActionDrawer_action_menu = 0;
        public static final int WearableActionDrawer_drawer_title = 1;
        public static final int WearableActionDrawer_show_overflow_in_peek = 2;
        /**
         * Four entries: neutralButtonText is 0, and the three icons follow at 1 to 3 as positive,
         * neutral and negative.
         */
        public static final int WearableDialogPreference_negativeButtonIcon = 3;
        public static final int WearableDialogPreference_neutralButtonIcon = 2;
        public static final int WearableDialogPreference_neutralButtonText = 0;
        public static final int WearableDialogPreference_positiveButtonIcon = 1;
        public static final int WearableDrawerView_drawer_content = 1;
        public static final int WearableDrawerView_peek_view = 0;
        /**
         * The four android_ entries are indices 0 to 3, and the Round layout entries fill 4 to 11
         * in the twelve-entry array.
         */
        public static final int WearableFrameLayout_android_foreground = 0;
        public static final int WearableFrameLayout_android_foregroundGravity = 2;
        public static final int WearableFrameLayout_android_foregroundTint = 3;
        public static final int WearableFrameLayout_android_measureAllChildren = 1;
        public static final int WearableFrameLayout_layout_gravityRound = 4;
        public static final int WearableFrameLayout_layout_heightRound = 6;
        public static final int WearableFrameLayout_layout_marginBottomRound = 11;
        public static final int WearableFrameLayout_layout_marginLeftRound = 8;
        public static final int WearableFrameLayout_layout_marginRightRound = 10;
        public static final int WearableFrameLayout_layout_marginRound = 7;
        public static final int WearableFrameLayout_layout_marginTopRound = 9;
        public static final int WearableFrameLayout_layout_widthRound = 5;
        public static final int WearableNavigationDrawer_navigation_style = 0;
        /**
         * Three entries, 0 to 2, matching the length of WearableRecyclerView's array.
         */
        public static final int WearableRecyclerView_bezel_width = 0;
        public static final int WearableRecyclerView_circular_scrolling_gesture_enabled = 1;
        public static final int WearableRecyclerView_scroll_degrees_per_screen = 2;
        /**
         * One array per group follows, named after the group, and each array's length equals its
         * number of index constants above. Every array shown lists its values in ascending order,
         * and the index constants follow that order. Adding a value in the middle moves the index
         * of every later entry, so those constants must be updated too.
         */
        public static final int[] AcceptDenyDialogPreference = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
        /**
         * Its first five values match AcceptDenyDialogPreference's array exactly, which is why the
         * shared indices agree.
         */
        public static final int[] AcceptDenySwitchPreference = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
        public static final int[] ActionLabel = new int[]{16842902, 16842903, 16842904, 16842927, 16843087, 16843091, 16843287, 16843288, 16843692, 2130771975, 2130771976};
        /**
         * Eighteen values. Compared with ActionLabel's array, the extra ones sit at 4, 7, 11, 12
         * and 15 to 17, which is where the index differences between the two groups come from.
         */
        public static final int[] ActionPage = new int[]{16842902, 16842903, 16842904, 16842927, 16843033, 16843087, 16843091, 16843173, 16843287, 16843288, 16843692, 16843840, 16843848, 2130771975, 2130771976, 2130772001, 2130772002, 2130772003};
        public static final int[] BoxInsetLayout_Layout = new int[]{2130771977};
        public static final int[] CircleIndicator = new int[]{2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
        /**
         * Its first value belongs to android_src at index 0; the remaining fourteen run in
         * sequence and match indices 1 to 14.
         */
        public static final int[] CircledImageView = new int[]{16843033, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000};
        /**
         * Shares values with ActionPage's array: src, color, elevation and stateListAnimator among
         * the android_ entries, and all of the last three.
         */
        public static final int[] CircularButton = new int[]{16842981, 16843033, 16843173, 16843840, 16843848, 2130772001, 2130772002, 2130772003};
        /**
         * The longest array shown, 19 values, matching ComplicationDrawable indices 0 to 18.
         */
        public static final int[] ComplicationDrawable = new int[]{2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022};
        public static final int[] DelayedConfirmationView = new int[]{2130772023};
        public static final int[] DotsPageIndicator = new int[]{2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036};
        public static final int[] LoadingImageView = new int[]{2130772037, 2130772038, 2130772039};
        /**
         * Same length as DotsPageIndicator's array, 13, which keeps the two paired index layouts
         * aligned.
         */
        public static final int[] PageIndicatorView = new int[]{2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052};
        public static final int[] PercentLayout_Layout = new int[]{2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062};
        public static final int[] ProgressSpinner = new int[]{2130772063};
        /**
         * Six values; the two smaller ones at the front belong to the android_ indices 0 and 1.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772064, 2130772065, 2130772066, 2130772067};
        public static final int[] WatchViewStub = new int[]{2130772068, 2130772069};
        public static final int[] WearableActionDrawer = new int[]{2130772070, 2130772071, 2130772072};
        public static final int[] WearableDialogPreference = new int[]{2130772073, 2130772074, 2130772075, 2130772076};
        public static final int[] WearableDrawerView = new int[]{2130772077, 2130772078};
        /**
         * Twelve values; the four at the front match android_ indices 0 to 3.
         */
        public static final int[] WearableFrameLayout = new int[]{16843017, 16843018, 16843264, 16843885, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086};
        public static final int[] WearableNavigationDrawer = new int[]{2130772087};
        /**
         * Three values for bezel_width, circular_scrolling_gesture_enabled and
         * scroll_degrees_per_screen, at 0, 1 and 2.
         */
        public static final int[] WearableRecyclerView = new int[]{2130772088, 2130772089, 2130772090};
    }
}
