// Stand-in for the speech SDK's SDKResources: the ids of the SDK's own resources (named com_ixnotec_speechanywhere_*), looked
// up by name in the app's resources; a name the app does not hold gives 0.
package com.ixnotec.speechanywhere.internal;

import android.content.Context;

import java.lang.reflect.Field;

public class SDKResources {

    private static SDKResources _instance;

    public final Id id;
    public final Drawable drawable;
    public final Layout layout;
    public final StringRes string;

    private SDKResources(Context context) {
        id = new Id(context);
        drawable = new Drawable(context);
        layout = new Layout(context);
        string = new StringRes(context);
    }

    public static synchronized SDKResources getInstance(Context context) {
        if (_instance == null) {
            _instance = new SDKResources(context);
        }
        return _instance;
    }

    /** Sets each int field of the subclass to the id of the resource of that name and type. */
    abstract static class Group {
        Group(Context context, String type) {
            for (Field field : getClass().getFields()) {
                if (field.getType() != int.class) continue;
                try {
                    field.setInt(this, context.getResources().getIdentifier(field.getName(), type, context.getPackageName()));
                } catch (IllegalAccessException e) {
                    Logger.e("SDKResources", "cannot set " + field.getName() + ": " + e);
                }
            }
        }
    }

    public static final class Id extends Group {
        public int com_ixnotec_speechanywhere_correction_alternatives_layout_wrapper;
        public int com_ixnotec_speechanywhere_correction_layout_alternatives_left;
        public int com_ixnotec_speechanywhere_correction_layout_alternatives_right;
        public int com_ixnotec_speechanywhere_correction_layout_commands;
        public int com_ixnotec_speechanywhere_correction_layout_done_button;
        public int com_ixnotec_speechanywhere_correction_layout_pager;
        public int com_ixnotec_speechanywhere_correction_layout_separator;
        public int com_ixnotec_speechanywhere_correction_layout_viewPagerCountDots;
        public int com_ixnotec_speechanywhere_correction_layout_viewPagerIndicator;
        public int com_ixnotec_speechanywhere_correction_title;
        public int com_ixnotec_speechanywhere_flame;
        public int com_ixnotec_speechanywhere_volumemeter_0_green;
        public int com_ixnotec_speechanywhere_volumemeter_0_grey;
        public int com_ixnotec_speechanywhere_volumemeter_0_red;
        public int com_ixnotec_speechanywhere_volumemeter_0_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_1_green;
        public int com_ixnotec_speechanywhere_volumemeter_1_grey;
        public int com_ixnotec_speechanywhere_volumemeter_1_red;
        public int com_ixnotec_speechanywhere_volumemeter_1_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_2_green;
        public int com_ixnotec_speechanywhere_volumemeter_2_grey;
        public int com_ixnotec_speechanywhere_volumemeter_2_red;
        public int com_ixnotec_speechanywhere_volumemeter_2_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_3_green;
        public int com_ixnotec_speechanywhere_volumemeter_3_grey;
        public int com_ixnotec_speechanywhere_volumemeter_3_red;
        public int com_ixnotec_speechanywhere_volumemeter_3_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_4_green;
        public int com_ixnotec_speechanywhere_volumemeter_4_grey;
        public int com_ixnotec_speechanywhere_volumemeter_4_red;
        public int com_ixnotec_speechanywhere_volumemeter_4_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_5_green;
        public int com_ixnotec_speechanywhere_volumemeter_5_grey;
        public int com_ixnotec_speechanywhere_volumemeter_5_red;
        public int com_ixnotec_speechanywhere_volumemeter_5_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_6_green;
        public int com_ixnotec_speechanywhere_volumemeter_6_grey;
        public int com_ixnotec_speechanywhere_volumemeter_6_red;
        public int com_ixnotec_speechanywhere_volumemeter_6_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_7_green;
        public int com_ixnotec_speechanywhere_volumemeter_7_grey;
        public int com_ixnotec_speechanywhere_volumemeter_7_red;
        public int com_ixnotec_speechanywhere_volumemeter_7_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_8_green;
        public int com_ixnotec_speechanywhere_volumemeter_8_grey;
        public int com_ixnotec_speechanywhere_volumemeter_8_red;
        public int com_ixnotec_speechanywhere_volumemeter_8_yellow;
        public int com_ixnotec_speechanywhere_volumemeter_9_green;
        public int com_ixnotec_speechanywhere_volumemeter_9_grey;
        public int com_ixnotec_speechanywhere_volumemeter_9_red;
        public int com_ixnotec_speechanywhere_volumemeter_9_yellow;
        public int com_ixnotec_speechanywhere_wcis_web_view;

        Id(Context context) {
            super(context, "id");
        }
    }

    public static final class Drawable extends Group {
        public int com_ixnotec_speechanywhere_correction_layout_active_dot;
        public int com_ixnotec_speechanywhere_correction_layout_inactive_dot;
        public int com_ixnotec_speechanywhere_flame;
        public int com_ixnotec_speechanywhere_flameanimationdrawable_text;
        public int com_ixnotec_speechanywhere_volumesegment;
        public int com_ixnotec_speechanywhere_volumesegment_green;
        public int com_ixnotec_speechanywhere_volumesegment_red;
        public int com_ixnotec_speechanywhere_volumesegment_yellow;

        Drawable(Context context) {
            super(context, "drawable");
        }
    }

    public static final class Layout extends Group {
        public int com_ixnotec_speechanywhere_correction_alternatives_layout;
        public int com_ixnotec_speechanywhere_correction_alternatives_with_command_layout;
        public int com_ixnotec_speechanywhere_correction_command_layout;
        public int com_ixnotec_speechanywhere_correction_layout;
        public int com_ixnotec_speechanywhere_correction_layout_item;

        Layout(Context context) {
            super(context, "layout");
        }
    }

    public static final class StringRes extends Group {
        public int com_ixnotec_speechanywhere_correction_layout_cancel;
        public int com_ixnotec_speechanywhere_correction_layout_hint;
        public int com_ixnotec_speechanywhere_correction_layout_hint_no_alternatives;

        StringRes(Context context) {
            super(context, "string");
        }
    }
}
