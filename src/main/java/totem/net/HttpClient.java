package totem.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Posts form-encoded requests to the server. The session cookie is kept (and persisted), so the
 * server knows the logged-in user.
 */
public class HttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static String baseUrl;

	/**
	 * Sets the server's base URL; the system property "server.url", when set, takes its place.
	 */
	public static void init(Context context, String url) {
		baseUrl = System.getProperty("server.url", url);
		client.setCookieStore(new PersistentCookieStore(context.getApplicationContext()));
	}

	/**
	 * Posts params to base URL + path; the answer goes to handler.
	 */
	public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		client.post(baseUrl + path, params, handler);
	}
}
