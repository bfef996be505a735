/*
 * Table of supported screens, each a density in dpi and a pixel area; get maps display metrics to
 * an entry.
 */
package wj.app.taskbarsecondary.commondroid;

public enum ScreenDescription {
    D213_S713x1280(213, 713, 1280),
    D160_S752x1280(160, 752, 1280),
    D240_S660x1024(240, 660, 1024),
    D160_S600x976(160, 976, 600),
    D213_S736x1280(213, 736, 1280),
    D160_S552x1024(160, 552, 1024),
    D240_S480x800(240, 480, 800),
    D240_S600x1024(240, 600, 1024);

    //добавлять следующие ключи точно в таком же формате:
    //D&_S&x&(dpi, сторона1, сторона2)

    private int dpi;
    private int size;

    ScreenDescription(int dpi, int side1, int side2) {
        this.dpi = dpi;
        // Only the product of the sides is kept, so side order does not matter: 713 by 1280 and
        // 1280 by 713 both give 912640.
        size = side1 * side2;
    }

    public static ScreenDescription get(int dpi, int s) {
        ScreenDescription ret;
        for(ScreenDescription sd: ScreenDescription.values()) {
            if(equals(sd, dpi, s)) {
                return sd;
            }
        }

        //точного совпадения нет - берется описатель
        //с тем же dpi; null, если такого dpi нет.
        ret = null;
        // Fallback among entries with the same dpi: the first is taken, then replaced by the next
        // while its area is below s. For dpi 240 and s 700000, 660x1024 (675840) gives way to
        // 480x800, which gives way to 600x1024, the result; with s 500000 the first entry stays.
        for(ScreenDescription sd: ScreenDescription.values()) {
            if(sd.dpi == dpi) {
                if(ret == null) {
                    ret = sd;
                } else {
                    if (ret.size < s) {
                        ret = sd;
                    }
                }
            }
        }
        return ret;
    }

    private static boolean equals(ScreenDescription sd, int dpi, int s) {
        return sd.dpi == dpi ? s == sd.size : false;
    }

    public int dpi() {
        return dpi;
    }
}
