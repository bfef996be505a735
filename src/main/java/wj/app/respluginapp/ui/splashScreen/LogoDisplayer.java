package wj.app.respluginapp.ui.splashScreen;

/**
 * Implemented by the screen that shows the logo; called once initialization is done so the logo
 * can be hidden.
 */
public  interface LogoDisplayer {
    /**
     *  Calls when we finish initialization and we want to stop logo displaying.
     */
    void stopLogoShowing();
}
