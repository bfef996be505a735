/*
 * Callback run when a registered spoken command is recognized.
 */
package wj.app.voice;

public interface ISpeechAction {
    void doAction();
}
