package wj.app.respluginapp;

/**
 * Inherits the library's MetricaContentProvider unchanged, under this package's class name.
 */
public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {

}
