package com.app.utils;

/**
 * Maps codes 0 to 19 to resource ids. Any other code makes every getter return 0, which callers
 * must treat as having no resource.
 */
public class ResourceMapper {
    /**
     * Package-private and not final, so classes in com.app.utils can change it after construction.
     */
    int code;

    public ResourceMapper(int code) {
        this.code = code;
    }

    public int getBackgroundRes() {
        // Every code from 0 to 19 gets the same background.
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
                return 2131099761;

            default:
                return 0; // no resource
        }
    }

    public int getTextColorRes() {
        // Codes 0 and 15 to 19 form one group and codes 1 to 14 form the other. getBadgeRes uses
        // the same split.
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 2131099755;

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
                return 2131099760;

            default:
                return 0; // no resource
        }
    }

    public int getIconRes() {
        // getTintRes and getStrokeRes use this same five-way grouping. Keep all three in step when
        // adding or moving a code.
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // The same id that getBadgeRes returns for codes 1 to 14.
                return 2130969098;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 2130969064;

            case 2:
                return 2130969065;

            case 4:
                return 2130969067;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 2130969066;

            default:
                return 0; // no resource
        }
    }

    public int getLabelRes() {
        // Each code has its own label.
        switch (code) {
            case 0:
                return 2131099779;

            case 1:
                return 2131099780;

            case 2:
                return 2131099781;

            case 3:
                return 2131099782;

            case 4:
                return 2131099783;

            case 5:
                return 2131099750;

            case 6:
                return 2131099751;

            case 7:
                return 2131099752;

            case 8:
                return 2131099753;

            case 9:
                return 2131099754;

            case 10:
                return 2131099770;

            case 11:
                return 2131099771;

            case 12:
                return 2131099772;

            case 13:
                return 2131099773;

            case 14:
                return 2131099774;

            case 15:
                return 2131099791;

            case 16:
                return 2131099792;

            case 17:
                return 2131099793;

            case 18:
                return 2131099794;

            case 19:
                return 2131099795;

            default:
                return 0; // no resource
        }
    }

    public int getTintRes() {
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 2131099784;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 2131099785;

            case 2:
                return 2131099786;

            case 4:
                return 2131099788;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 2131099787;

            default:
                return 0; // no resource
        }
    }

    public int getStrokeRes() {
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 2131099801;

            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 2131099802;

            case 2:
                return 2131099803;

            case 4:
                return 2131099805;

            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 2131099804;

            default:
                return 0; // no resource
        }
    }

    public int getImageRes() {
        // Codes 0 to 4 share one image. From 5 to 19, codes that are equal modulo 5 share an
        // image, except 13 and 14, which have their own.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 2131100069;

            case 5:
            case 10:
            case 15:
                return 2131100126;

            case 6:
            case 11:
            case 16:
                return 2131100129;

            case 7:
            case 12:
            case 17:
                return 2131100136;

            case 8:
            case 18:
                return 2131100137;

            case 9:
            case 19:
                return 2131100138;

            case 13:
                return 2131100139;

            case 14:
                return 2131100140;

            default:
                return 0; // no resource
        }
    }

    public int getAltImageRes() {
        // Identical to getImageRes except for the image shared by codes 0 to 4.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 2131099984;

            case 5:
            case 10:
            case 15:
                return 2131100126;

            case 6:
            case 11:
            case 16:
                return 2131100129;

            case 7:
            case 12:
            case 17:
                return 2131100136;

            case 8:
            case 18:
                return 2131100137;

            case 9:
            case 19:
                return 2131100138;

            case 13:
                return 2131100139;

            case 14:
                return 2131100140;

            default:
                return 0; // no resource
        }
    }

    public int getBadgeRes() {
        switch (code) {
            case 0:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return 2130968617;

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
                return 2130969098;

            default:
                return 0; // no resource
        }
    }
}
