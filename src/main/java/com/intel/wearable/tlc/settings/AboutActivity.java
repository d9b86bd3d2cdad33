/*
 * Builds the About screen. A version line and HTML links for terms, privacy and licenses are
 * created as TextViews that share one set of margin layout params, and they are added to a
 * container in that order. When extra logs are supported, a switch shows and changes the startup
 * task's extra-logging state, and a dialog picks the start time before logging is enabled.
 * Otherwise that area is hidden.
 */
package com.intel.wearable.tlc.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.LOG_LEVEL;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.tlc_logic.config.LogFlags;
import com.intel.wearable.tlc.tlc_logic.startup.StartupTask;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;

public class AboutActivity extends MainActivityBase {

    /**
     * Shared by every TextView built here, and set once in onCreate before any of them is created.
     */
    private LinearLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (runOnCreateChecks() == false) return;

        setContentView(R.layout.activity_about);

        int vMargin = (int)getResources().getDimension(R.dimen.big_margin);
        int hMargin = (int)getResources().getDimension(R.dimen.settings_start_margin);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The horizontal margin goes on both sides and the vertical margin above and below.
        layoutParams.setMargins(hMargin, vMargin,hMargin, vMargin);


        // Each entry is an anchor whose href comes from a string resource. createLinkView adds a
        // font colour and renders the entry as HTML.
        String[] links =
                new String[]{
                    "<a href=\"" + this.getString(R.string.link_terms_conditions) + "\">Terms & conditions</a>",
                    "<a href=\"" + this.getString(R.string.link_privacy) + "\">Privacy policy</a>"
                };

        String[] licenses =
                new String[]{
                    "<a href=\"" + this.getString(R.string.link_licenses) + "\">Licenses</a>"
                };

        LinearLayout linksContainer = (LinearLayout) findViewById(R.id.about_link_container);


        // Added first so the version line sits above the links.
        TextView versionView = createVersionView();
        linksContainer.addView(versionView);

        for (String l : links) {
            TextView v = createLinkView(l);

            linksContainer.addView(v);
        }

        for (String l : licenses) {
            TextView v = createLinkView(l);
            linksContainer.addView(v);
        }

        if (LogFlags.extraLogsSupported) {
            final StartupTask startupTask = ClassFactory.getInstance().resolve(StartupTask.class);
            boolean isLoggedIn = startupTask.isExtraLogsEnabled();
            final Switch extraLogsSwitch = (Switch) findViewById(R.id.extra_logs_switch);
            // The switch is set before the listener is attached, so setting its initial state does
            // not fire the listener.
            extraLogsSwitch.setChecked(isLoggedIn);
            extraLogsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the switch on enables logging only after the dialog confirms and
                    // supplies the start timestamp.
                    if (isChecked) {
                        new ExtraLogsDialog(AboutActivity.this, new ExtraLogsDialog.ExtraLogsCallback() {
                            @Override
                            public void onResult(boolean changeMade, long fromTimestamp) {
                                if (changeMade) {
                                    startupTask.enableExtraLogs(LOG_LEVEL.DEBUG, fromTimestamp);
                                } else {
                                    // Unchecking the switch fires this listener again with
                                    // isChecked false, so a cancelled dialog ends in
                                    // disableExtraLogs.
                                    extraLogsSwitch.setChecked(false);
                                }
                            }
                        }).show();
                    } else {
                        startupTask.disableExtraLogs();
                    }
                }
            });
        } else {
            View extra_logs_area = findViewById(R.id.extra_logs_layout);
            extra_logs_area.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnResumeChecks();
    }

    private TextView createVersionView() {
        TextView versionTextView = new TextView(this);
        versionTextView.setLayoutParams(layoutParams);
        versionTextView.setText("Version: " + getVersionName());
        int color = ColorUtils.getColor(this, R.color.color_new_theme_header);

        versionTextView.setTextColor(color);
        return versionTextView;
    }

    private String getVersionName() {
        // A fixed stamp that is appended after the version name.
        final String timeStamp = "2018-06-06";// const
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = versionName + " " + timeStamp;
        return versionName;

    }

    private TextView createLinkView(String linkHtml) {
        TextView textView = new TextView(this);
        textView.setClickable(true);
        // LinkMovementMethod makes the anchors in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int color = ColorUtils.getColor(this, R.color.color_new_theme_line_and_text);
        // Drops the alpha byte so the colour fits an HTML #RRGGBB value. For example, 0xFF336699
        // becomes 0x336699, whose hex string is "336699".
        color = color & 0x00ffffff;
        String hexString = Integer.toHexString(color);
        // Html.fromHtml applies the font colour to the link markup that follows it.
        String text = "<font color=#" + hexString + ">" + linkHtml;

        textView.setText(Html.fromHtml(text));
        textView.setLayoutParams(layoutParams);
        return textView;
    }
}
