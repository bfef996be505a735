package wj.app.taskbarsecondary.commondroid;

//Исключение, вызываемое при попытке получения
//сочетания величин, которое пока не добавлено.
//Вех доступных комбинаций устанавливается в
//DefCustom.
public class NoSuchSizeException extends RuntimeException {
}
