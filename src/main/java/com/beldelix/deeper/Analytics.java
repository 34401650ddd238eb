package com.beldelix.deeper;

public class Analytics {

    public static String getModeName(int mode) {
        switch (mode) {
            case 1: return "ice_fishing";
            case 2: return "boat";
            default: return "normal";
        }
    }
}
