/*
 * Shows the sign-up tutorial as a sequence of images, moved through by the arrow buttons or by
 * swipes. Swipes reach it through TutorialGestureListener, which calls onNextStep and
 * onPreviousStep. Moving past the last image, or tapping the sign-up text, opens
 * AskRegistrationActivity and closes this screen. The reminder message from the launching intent
 * is passed on.
 */
package com.intel.wearable.tlc.main.askRegistration;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.tlc.MainActivityBase;
import com.intel.wearable.tlc.R;
import com.intel.wearable.tlc.main.tutorial.TutorialGestureListener;
import com.intel.wearable.tlc.main.tutorial.TutorialListener;
import com.intel.wearable.tlc.tlc_logic.analytics.actions.ActionType;
import com.intel.wearable.tlc.tlc_logic.analytics.reporter.ActionReporter;
import com.intel.wearable.tlc.tlc_logic.notify.ActionSourceType;
import com.intel.wearable.tlc.utils.uiUtils.ColorUtils;

public class AskTutorialActivity extends MainActivityBase implements View.OnClickListener, TutorialListener {
    /**
     * With one image stepCount is 1, so any next step from step 0 ends the tutorial, since 0 + 1
     * >= 1.
     */
    private static final int[] tutorialImages = new int[]{R.drawable.tutorial_ask_1};
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView signUpButton;
    private ImageView tutorialImage;

    private int currentStep;
    private int stepCount;
    private GestureDetector gestureDetector;
    private ActionReporter actionReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ColorUtils.getColor(this, R.color.color_new_theme_sxi_background));
        }

        // Must run before onStart, because showCurrentStep indexes tutorialImages with
        // currentStep.
        initSteps();

        setContentView(R.layout.activity_ask_tutorial);
        initButtons();

        tutorialImage = (ImageView) findViewById(R.id.tutorial_image);
        gestureDetector = new GestureDetector(this, new TutorialGestureListener(this));

        actionReporter = ClassFactory.getInstance().resolve(ActionReporter.class);

        Log.d("TLC_AskTutorialActivity", "onCreate -");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("TLC_AskTutorialActivity", "onStart +");
        // Runs on every start, so returning to the screen redraws the current image and reports
        // StartTutorial again.
        showCurrentStep();
        actionReporter.reportAction(ActionType.StartTutorial,ActionSourceType.ASK);
        Log.d("TLC_AskTutorialActivity", "onStart -");
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            moveToNextStep();
        } else if (view == prevButton) {
            moveToPrevStep();
        } else if (view == signUpButton) {
            finishTutorial();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, which turns swipes into onNextStep or
        // onPreviousStep calls.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onNextStep() {
        moveToNextStep();
    }

    @Override
    public void onPreviousStep() {
        moveToPrevStep();
    }

    private void initButtons() {
        prevButton = (ImageView) findViewById(R.id.prev_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        signUpButton = (TextView) findViewById(R.id.sign_up_button);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        signUpButton.setText(R.string.ask_wizard_tutorial_signed_in);

        // INVISIBLE keeps the arrows' layout space but hides them, leaving swipes and the sign-up
        // text as the ways forward.
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void initSteps() {
        currentStep = 0;
        stepCount = tutorialImages.length;
    }

    private void showCurrentStep() {
        int imageResourceId = tutorialImages[currentStep];
        tutorialImage.setImageResource(imageResourceId);
    }

    private void moveToNextStep() {
        Log.d("TLC_AskTutorialActivity", "moveToNextStep: mCurrentStep=" + currentStep);
        // Moving past the last index ends the tutorial instead of advancing.
        if ((currentStep + 1) >= stepCount) {
            finishTutorial();
        } else {
            currentStep += 1;
            showCurrentStep();
        }
    }

    private void moveToPrevStep() {
        Log.d("TLC_AskTutorialActivity", "moveToPrevStep: mCurrentStep=" + currentStep);
        // At step 0 a back move does nothing; there is no wrap to the last image.
        if (currentStep > 0) {
            currentStep -= 1;
            showCurrentStep();
        }
    }

    private void finishTutorial() {
        Log.d("TLC_AskTutorialActivity", "onTutorialEnded: ");

        Intent navigationIntent = new Intent(this, AskRegistrationActivity.class);
        if (getIntent() != null) {
            String notificationMessage = getIntent().getStringExtra("FW_ASK_REMINDER_KEY");
            // Copied even when null; AskRegistrationActivity then reads null and treats it as
            // absent.
            navigationIntent.putExtra("FW_ASK_REMINDER_KEY", notificationMessage);
        }
        startActivity(navigationIntent);
        finish();
    }
}
