/*
 * Holds the custom permission names the app uses as string constants: a C2D message permission and
 * provider read and write permissions, with debug variants.
 */
package wj.app.main;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="wj.app.main.permission.C2D_MESSAGE";
        public static final String READ_PERM="wj.app.provider.READ_PERM";
		public static final String READ_PERM_DEBUG="wj.app.provider.READ_PERM_DEBUG";
		public static final String WRITE_PERM="wj.app.provider.WRITE_PERM";
		public static final String WRITE_PERM_DEBUG="wj.app.provider.WRITE_PERM_DEBUG";
    }

}
