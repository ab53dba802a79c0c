/*
 * Maps a style code from 0 to 19 to Android drawable and color resource IDs, with one switch per
 * screen element. The code is fixed at construction, and every getter reads only that code. Any
 * other value makes a getter return 0, which is never a valid resource ID, so callers can test for
 * it. Several getters share the same groupings, so a code moves between visual groups only if
 * every matching switch is edited.
 */
package com.app.utils;

import com.yw.lkgps2.R;

public class ResourceMapper {
    /**
     * Accepted without a range check; a value outside 0–19 makes every getter return 0.
     */
    int code;

    public ResourceMapper(int code) {
        this.code = code;
    }

    public int getBackgroundRes() {
        // All twenty codes share one drawable; only codes outside 0–19 differ, and they get 0.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return R.drawable.bg_btn_white_t_r;

            default:
                return 0; // no resource
        }
    }

    public int getButtonBackgroundRes() {
        // Two groups: codes 0 and 15–19 get the blue button, and codes 1–14 get the white one.
        // getBadgeRes uses the same split.
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return R.drawable.bg_btn_blue_r;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.drawable.bg_btn_white_r;

            default:
                return 0; // no resource
        }
    }

    public int getButtonTextColorRes() {
        // getLoginBackgroundRes and getBarBackgroundRes use this same five-way grouping. Keep all
        // three in step when adding or moving a code.
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // White text goes to exactly the codes that getButtonBackgroundRes gives the blue
                // button. All the other colour groups are for codes whose button is white.
                return R.color.white;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return R.color.style_a_blue_dark;

            case 2:
                return R.color.style_b_navy;

            case 4:
                return R.color.style_d_blue_light;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.color.style_c_green;

            default:
                return 0; // no resource
        }
    }

    public int getLoadingBackgroundRes() {
        // Each code has its own loading background.
        switch (code) {
            case 0:
                return R.drawable.bg_loading;

            case 1:
                return R.drawable.bg_loading_a;

            case 2:
                return R.drawable.bg_loading_b;

            case 3:
                return R.drawable.bg_loading_c;

            case 4:
                return R.drawable.bg_loading_d;

            case 5:
                return R.drawable.bg_loading_5;

            case 6:
                return R.drawable.bg_loading_6;

            case 7:
                return R.drawable.bg_loading_7;

            case 8:
                return R.drawable.bg_loading_8;

            case 9:
                return R.drawable.bg_loading_9;

            case 10:
                return R.drawable.bg_loading_10;

            case 11:
                return R.drawable.bg_loading_11;

            case 12:
                return R.drawable.bg_loading_12;

            case 13:
                return R.drawable.bg_loading_13;

            case 14:
                return R.drawable.bg_loading_14;

            case 15:
                return R.drawable.bg_loading_15;

            case 16:
                return R.drawable.bg_loading_16;

            case 17:
                return R.drawable.bg_loading_17;

            case 18:
                return R.drawable.bg_loading_18;

            case 19:
                return R.drawable.bg_loading_19;

            default:
                return 0; // no resource
        }
    }

    public int getLoginBackgroundRes() {
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // Codes 0 and 15–19 use the unsuffixed base drawable, as getBarBackgroundRes does
                // with bg_top.
                return R.drawable.bg_login;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return R.drawable.bg_login_a;

            case 2:
                return R.drawable.bg_login_b;

            case 4:
                return R.drawable.bg_login_d;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.drawable.bg_login_c;

            default:
                return 0; // no resource
        }
    }

    public int getBarBackgroundRes() {
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return R.drawable.bg_top;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return R.drawable.bg_top_a;

            case 2:
                return R.drawable.bg_top_b;

            case 4:
                return R.drawable.bg_top_d;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.drawable.bg_top_c;

            default:
                return 0; // no resource
        }
    }

    public int getLogoRes() {
        // Codes 0–4 share one logo. From 5 up, a code mostly shares its logo with the codes 5 and
        // 10 away, as in 7, 12 and 17. Codes 13 and 14 have their own logos, so 8 pairs only with
        // 18, and 9 only with 19.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return R.drawable.logo_a;

            case 5:
            case 10:
            case 15:
                return R.drawable.logo_5;

            case 6:
            case 11:
            case 16:
                return R.drawable.logo_6;

            case 7:
            case 12:
            case 17:
                return R.drawable.logo_7;

            case 8:
            case 18:
                return R.drawable.logo_8;

            case 9:
            case 19:
                return R.drawable.logo_9;

            case 13:
                return R.drawable.logo_13;

            case 14:
                return R.drawable.logo_14;

            default:
                return 0; // no resource
        }
    }

    public int getDefaultAvatarRes() {
        // Identical to getLogoRes except for the image shared by codes 0 to 4.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Codes 0–4 get a generic header image instead of a logo. The other cases should
                // change whenever getLogoRes changes them.
                return R.drawable.header;

            case 5:
            case 10:
            case 15:
                return R.drawable.logo_5;

            case 6:
            case 11:
            case 16:
                return R.drawable.logo_6;

            case 7:
            case 12:
            case 17:
                return R.drawable.logo_7;

            case 8:
            case 18:
                return R.drawable.logo_8;

            case 9:
            case 19:
                return R.drawable.logo_9;

            case 13:
                return R.drawable.logo_13;

            case 14:
                return R.drawable.logo_14;

            default:
                return 0; // no resource
        }
    }

    public int getBadgeRes() {
        // Uses the same split as getButtonBackgroundRes: blue_light for codes 0 and 15–19, white
        // for codes 1–14.
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return R.color.blue_light;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return R.color.white;

            default:
                return 0; // no resource
        }
    }
}
