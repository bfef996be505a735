/*
 * String markers for a file's sending state, from marked to send, through normal or immediate
 * sending, to sent.
 */
package wj.app.main.remoteservices.Const;

public class FileMarkers {

    public static final String FILE_TO_SEND = "fileToSend";

    /**Нормальная отправка*/
    public static final String FILE_IS_SENDING_NORMALLY = "send";

    /**Моментальная отправка*/
    public static final String FILE_IS_SENDING_IMMEDIATE = "sending_anyway";

    public static final String FILE_IS_SENDED = "sended";


}
