package wj.app.taskbarsecondary.commondroid;

//ошибка, возникающая при попытке сопоставить
//сочетание величин dpi и screen description,
//и не нашедая такой пары в ScreenDescription.
public class NoSuchDpi extends RuntimeException {

}
