package wj.app.taskbarsecondary.commondroid;

//исключение на случай, если init()
//для чего-то еще не был вызван.
public class NoInitWasPerformed extends RuntimeException {

}
