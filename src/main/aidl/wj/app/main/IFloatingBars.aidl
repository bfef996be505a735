package wj.app.main;

interface IFloatingBars {
    boolean isBarsOnScreen();

    void showBars();

    void hideBars();

    void showOrHideBars();
}
