/*
 * Sends GET and form-encoded POST requests to one base host through Apache HttpClient, checking
 * https servers against a BKS trust store loaded from a raw resource. The constructor picks a
 * scheme registry by the host's prefix and builds the single inner client that every request uses.
 * read and write add the x-token and User-Agent headers and pass the body through processResponse,
 * which reports an answer code of 401 or 404 to the bad-token listener. Each request overwrites
 * statusCode, which getStatusCode then returns.
 */
package ru.pelnorex.netlib;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import ru.pelnorex.netlib.exceptions.TokenException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;

import wj.app.lib.logger.Logger;

/**
 * Extends DefaultHttpClient, yet every request goes through the inner httpClient, which takes
 * the scheme registry of the overridden connection manager below for an https host.
 */
public class HttpsConnection extends DefaultHttpClient {
	private HttpClient httpClient;
	private Context context;
	private String host;

	/**
	 * Status of whichever response was handled last, set by loadStream and processResponse; 0
	 * until the first request.
	 */
	private int statusCode;
	
	/**
	 * Header name under which read and write send the user provider's token.
	 */
	public static final String XTOKEN = "x-token";
	
	/**
	 * The first client exists only to borrow its params and its scheme registry for plain http;
	 * for an https host the second takes the trust store's scheme registry instead, with a
	 * thread-safe manager so several threads can share one client.
	 */
	public HttpsConnection(Context context, String host) {
		// Must be set before the https branch below runs, because newSslSocketFactory reads
		// context to open the key store.
		this.context = context;

		httpClient = new DefaultHttpClient();
		ClientConnectionManager ccm = httpClient.getConnectionManager();
		HttpParams params = httpClient.getParams();
		// Connect timeout of 5000 ms; the same params object is passed to the second client, so
		// the setting carries over.
		params.setParameter("http.connection.timeout", 5000);
		// The prefix test is case-sensitive, so only a host beginning with lowercase "https:" gets
		// the trust-store registry; here httpClient is still the first client, whose params
		// createClientConnectionManager uses.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, host.startsWith("https:")
				? createClientConnectionManager().getSchemeRegistry() : ccm.getSchemeRegistry()), params);
		
		this.host = host;
	}
	
	/**
	 * Registers plain http on port 80 and the trust-store factory for https on port 443; the
	 * constructor calls this directly and uses only the returned manager's registry.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		return new SingleClientConnManager(httpClient.getParams(), registry);
	}

	/**
	 * Loads the BKS trust store from the raw keystore resource and requires strict hostname
	 * matching; any failure, from a missing resource to a rejected password, is rethrown as an
	 * AssertionError, which is unchecked.
	 */
	private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(R.raw.keystore);
			try {
				trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
			} finally {
				in.close();
			}
	
			SSLSocketFactory sf = new SSLSocketFactory(trusted);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			return sf;
			
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Fetches the base host itself without token or User-Agent headers and returns the unread
	 * body, buffered; the caller owns the stream and must close it.
	 */
	public InputStream loadStream() throws IOException {
		Logger.instance().d("GET " + host);
				
		HttpGet httpGet = new HttpGet(host);
		HttpResponse response = httpClient.execute(httpGet);

		InputStream is = new BufferedInputStream(response.getEntity().getContent()); 
		statusCode = response.getStatusLine().getStatusCode();
		
		return is;
	}
	
	/**
	 * The URL is host + "/" + api, so api goes without a leading slash; host "base" and api "list"
	 * give "base/list".
	 */
	public String read(String api) throws IOException {
		Logger.instance().d("GET " + host + "/" + api);
		
		HttpGet httpGet = new HttpGet(host + "/" + api);
		httpGet.setHeader(XTOKEN, Api.getUserProvider().getToken());
		httpGet.setHeader("User-Agent", getUserAgent());
		
		return processResponse(httpClient.execute(httpGet));
	}

	/**
	 * Posts msg as the single form field data, URL-encoded in UTF-8, with the same headers as
	 * read.
	 */
	public String write(String api, String msg) throws IOException {
		Logger.instance().d("POST " + host + "/" + api);
		Logger.instance().d(">> " + msg);
		
				
		HttpPost httppost = new HttpPost(host + "/" + api);
		httppost.setHeader(XTOKEN, Api.getUserProvider().getToken());
		httppost.setHeader("User-Agent", getUserAgent());
		
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("data", msg));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    
	    return processResponse(httpClient.execute(httppost));
	}

	/**
	 * The whole body is read as UTF-8 first, so the caller gets the raw text whatever the answer
	 * code. A code of 401 or 404 calls the bad-token listener, and any exception raised inside the
	 * try block is logged here and not passed on.
	 */
	private String processResponse(HttpResponse response) throws IOException {
		String s = EntityUtils.toString(response.getEntity(), "UTF-8");
		Logger.instance().d("<< " + s);
		statusCode = response.getStatusLine().getStatusCode();
		
    	try {
			BaseAnswer answer = JsonParser.parseBaseAnswer(s);
			
			if ((answer != null) && (answer.getCode() == 401 || answer.getCode() == 404))
			{
				Api.getBadTokenListener().onBadToken();
				throw new TokenException();
			}
		} catch (Exception e) {
			Logger.instance().e(e);
		}
		
		return s;
	}
	
	public int getStatusCode() {
		return statusCode; 
	}
	
	/**
	 * Builds "Android-v<protocol> - <maker> <model>/<release> (<login>; <token>)" from the API
	 * protocol version, android.os.Build fields and the user provider; read and write send it on
	 * every request.
	 */
	public static String getUserAgent()
	{
		String s = "Android-v" + Api.getVerRESTProtocol() + " - ";
		
		s = s  + Build.MANUFACTURER + " ";
		s = s  + Build.MODEL        + "/";
		s = s  + Build.VERSION.RELEASE + " ";
		s = s  + "(" + Api.getUserProvider().getLogin() + "; " + Api.getUserProvider().getToken() + ")";
		
		return s;
	}
	
}
