/*
 * Fixed four-color palette; each hex string is parsed once into an ARGB int when the enum loads,
 * and get() returns it.
 */
package wj.app.taskbarsecondary;

import android.graphics.Color;

public enum AppColors {
    BLACK("#000000"),
    WHITE("#FFFFFF"),
    GRAY("#515151"),
    GREEN("#C9D73E");

    private int color;

    AppColors(String hex) {
        color = Color.parseColor(hex);
    }

    public int get() {
        return color;
    }
}
