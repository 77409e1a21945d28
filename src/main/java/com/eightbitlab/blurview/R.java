package com.eightbitlab.blurview;

public final class R {

    public static final class attr {

        public static int blurOverlayColor = 2130968716;

        private attr() {
        }
    }

    public static final class drawable {

        public static int blue_noise = 2131231383;

        private drawable() {
        }
    }

    public static final class styleable {

        public static int BlurView_blurOverlayColor = 0;

        public static int[] BlurView = {2130968716};

        private styleable() {
        }
    }

    private R() {
    }
}
