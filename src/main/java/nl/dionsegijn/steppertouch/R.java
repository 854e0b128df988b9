package nl.dionsegijn.steppertouch;

public final class R {

    public static final class attr {
        public static final int stepperActionsColor = 2130968928;
        public static final int stepperActionsDisabledColor = 2130968929;
        public static final int stepperBackgroundColor = 2130968930;
        public static final int stepperButtonColor = 2130968931;
        public static final int stepperTextColor = 2130968932;
        public static final int stepperTextSize = 2130968933;
    }

    public static final class color {
        public static final int stepper_actions = 2131099755;
        public static final int stepper_actions_blue = 2131099756;
        public static final int stepper_actions_disabled = 2131099757;
        public static final int stepper_background = 2131099758;
        public static final int stepper_background_blue = 2131099759;
        public static final int stepper_button = 2131099760;
        public static final int stepper_text = 2131099761;
        public static final int stepper_text_blue = 2131099762;
    }

    public static final class dimen {
        public static final int st_textsize = 2131165340;
    }

    public static final class drawable {
        public static final int ic_github = 2131230841;
    }

    public static final class id {
        public static final int viewTextStepperCount = 2131362027;
    }

    public static final class layout {
        public static final int view_step_counter = 2131492932;
    }

    public static final class string {
        public static final int app_name = 2131623969;
        public static final int github_repo = 2131623999;
    }

    public static final class styleable {
        public static final int[] StepperTouch = {R.attr.stepperActionsColor, R.attr.stepperActionsDisabledColor, R.attr.stepperBackgroundColor, R.attr.stepperButtonColor, R.attr.stepperTextColor, R.attr.stepperTextSize};
        public static final int StepperTouch_stepperActionsColor = 0;
        public static final int StepperTouch_stepperActionsDisabledColor = 1;
        public static final int StepperTouch_stepperBackgroundColor = 2;
        public static final int StepperTouch_stepperButtonColor = 3;
        public static final int StepperTouch_stepperTextColor = 4;
        public static final int StepperTouch_stepperTextSize = 5;
    }
}
