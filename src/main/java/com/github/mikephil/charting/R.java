package com.github.mikephil.charting;

public final class R {
    public static final class color {
        public static final int fresh_1 = 0x7f050000;
        public static final int fresh_2 = 0x7f050001;
        public static final int fresh_3 = 0x7f050002;
        public static final int fresh_4 = 0x7f050003;
        public static final int fresh_5 = 0x7f050004;
        public static final int mono_1 = 0x7f050005;
        public static final int mono_2 = 0x7f050006;
        public static final int mono_3 = 0x7f050007;
        public static final int mono_4 = 0x7f050008;
        public static final int mono_5 = 0x7f050009;
        public static final int liberty_1 = 0x7f05000a;
        public static final int liberty_2 = 0x7f05000b;
        public static final int liberty_3 = 0x7f05000c;
        public static final int liberty_4 = 0x7f05000d;
        public static final int liberty_5 = 0x7f05000e;
        public static final int colorful_1 = 0x7f05000f;
        public static final int colorful_2 = 0x7f050010;
        public static final int colorful_3 = 0x7f050011;
        public static final int colorful_4 = 0x7f050012;
        public static final int colorful_5 = 0x7f050013;
        public static final int greens_1 = 0x7f050014;
        public static final int greens_2 = 0x7f050015;
        public static final int greens_3 = 0x7f050016;
        public static final int greens_4 = 0x7f050017;
        public static final int greens_5 = 0x7f050018;
        public static final int joyful_1 = 0x7f050019;
        public static final int joyful_2 = 0x7f05001a;
        public static final int joyful_3 = 0x7f05001b;
        public static final int joyful_4 = 0x7f05001c;
        public static final int joyful_5 = 0x7f05001d;
        public static final int pastel_1 = 0x7f05001e;
        public static final int pastel_2 = 0x7f05001f;
        public static final int pastel_3 = 0x7f050020;
        public static final int pastel_4 = 0x7f050021;
        public static final int pastel_5 = 0x7f050022;
        public static final int vordiplom_1 = 0x7f050023;
        public static final int vordiplom_2 = 0x7f050024;
        public static final int vordiplom_3 = 0x7f050025;
        public static final int vordiplom_4 = 0x7f050026;
        public static final int vordiplom_5 = 0x7f050027;
        public static final int vordiplom_6 = 0x7f050028;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f060000;

        public static final int activity_vertical_margin = 0x7f060001;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f02006a;
    }

    public static final class string {
        public static final int app_name = 0x7f070000;

    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
