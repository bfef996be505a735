/*
 * Global registry from names to Size entries; put creates an entry on first use, and get reads it
 * for the current screen description or throws NoSuchSizeException.
 */
package wj.app.taskbarsecondary.commondroid;

import java.util.HashMap;

/*****
Хранит именованные размеры для каждого ScreenDescription.
putAdjust пересчитывает значение для остальных экранов
пропорционально их dpi.
*****/

public abstract class Sizer {
    private static HashMap<String, Size> sizes = new HashMap<>();

    public static void put (ScreenDescription sd, int size, String name) {
        if(!sizes.containsKey(name)) {
            sizes.put(name, new Size(name));
        }
        sizes.get(name).set(sd, size);
    }

    public static void putAdjust(
            ScreenDescription sd, int size, String name) {
        put(sd, size, name);
        for(ScreenDescription s: ScreenDescription.values()) {
            if(sd != s) {
                // Scales by the dpi ratio and truncates: 30 at 240 dpi gives 7200/160 = 45 at 160
                // dpi and 33 at 213 dpi. Values already stored for other screens are overwritten.
                int nsize
                        = (int)((float) (sd.dpi() * size)
                        / s.dpi());
                put(s, nsize, name);
            }
        }
    }

    public static int get(String name) {
        return get(name, InitCloseDispatcher.getScreenDescription());
    }

    private static int get(String name, ScreenDescription sd) {
        if(!sizes.containsKey(name)) {
            throw new NoSuchSizeException();
        }
        return sizes.get(name).get(sd);
    }
}
