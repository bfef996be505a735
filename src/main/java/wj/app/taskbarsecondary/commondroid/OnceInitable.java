/*
 * Runs a subclass's init at most once until reset. The flag is static and so shared by all
 * instances of all subclasses; each constructor stores itself in a static field.
 */
package wj.app.taskbarsecondary.commondroid;

//init() вызывается только один раз, пока не будет вызван reset().
public abstract class OnceInitable {
    private static OnceInitable self;
    protected OnceInitable() {
        self = this;
    }

    private static boolean initPerformed = false;
    protected abstract void init();
    public void initialize() {
        if(!initPerformed) {
            initPerformed = true;
            init();
        }
    }

    public boolean isInitPerformed() {
        return initPerformed;
    }

    protected void reset() {
        initPerformed = false;
    }
}
