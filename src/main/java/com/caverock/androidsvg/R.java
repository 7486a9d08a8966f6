package com.caverock.androidsvg;

public final class R {
    private R() {}

    public static final class attr {
        public static final int css = 2130969066;
        public static final int svg = 2130970235;
    }

    public static final class styleable {
        public static final int SVGImageView_css = 0;
        public static final int SVGImageView_svg = 1;
        public static final int[] SVGImageView = {
                R.attr.css,
                R.attr.svg
        };
    }
}
