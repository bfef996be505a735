/*
 * Maps one named value to an integer per screen description; set overwrites, and get throws
 * NoSuchSizeException for a screen never set.
 */
package wj.app.taskbarsecondary.commondroid;

import java.util.HashMap;

/*****
Класс-контейнер образует связку между именем значения
и заданными для поддерживаемых экранов величинами.
*****/
public class Size {
    private String name;
    private HashMap<ScreenDescription, Integer> sizes;

    public Size(String name) {
        this.name = name;
        sizes = new HashMap<ScreenDescription, Integer>();
    }

    public Size(String name, HashMap<ScreenDescription, Integer> s) {
        this.name = name;
        // The given map is stored as is, not copied, so the caller's later changes to it show
        // through here.
        sizes = s;
    }

    public String name() {
        return name;
    }

    public void set(ScreenDescription sd, int size) {
        sizes.put(sd, size);
    }

    public int get(ScreenDescription sd) {
        if(!sizes.containsKey(sd)) {
            throw new NoSuchSizeException();
        }
        return sizes.get(sd);
    }
}
