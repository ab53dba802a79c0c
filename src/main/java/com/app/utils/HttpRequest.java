/*
 * Sends form-encoded POST requests to a server path plus service name on a worker thread, pulls
 * the text of a string element out of the XML reply, and passes it to registered ResponseListener
 * objects. A caller builds an instance, adds listeners, then calls executeWithCallback or
 * executeAsync. Either method builds the body and starts requestRunnable, which runs doPost and
 * then notifies listeners on the worker thread or through callbackHandler. When a wait message is
 * set, showDialogHandler and dismissHandler show and hide a loading dialog around the request. All
 * instances share the static requestStats map and enableGzip flag, which decide whether gzip is
 * requested.
 */
package com.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import com.yw.lkgps2.R;
import com.yw.views.LoadingDialog;
import com.yw.views.MessageToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpRequest {

	public interface ResponseListener extends EventListener {
		public void onResponse(String serviceName, int requestId, String response);
	}

	private Context context;
	String requestBody;
	private String apiKey = "YOUR_API_KEY";
	private String response = null;
	private Thread worker = null;
	/**
	 * Read from PreferenceStore when the instance is created; the five-argument constructor then
	 * overwrites it.
	 */
	private String serverPath = PreferenceStore.getInstance().getString("ServerPath");
	private int requestId;
	private String serviceName;
	/**
	 * Additions go through lock; notifyListeners walks the Vector's enumeration without taking it.
	 */
	private Vector<ResponseListener> listeners = new Vector<HttpRequest.ResponseListener>();
	private Lock lock = new ReentrantLock();
	private LoadingDialog loadingDialog = null;
	private String waitMessage;
	private int retryCount;
	/**
	 * True makes requestRunnable notify listeners on the worker thread; false routes the
	 * notification through callbackHandler.
	 */
	private boolean dispatchResult;
	/**
	 * Keyed by service name and shared by every instance, so the gzip decision for a service
	 * carries over between requests.
	 */
	public static Map<String, RequestStats> requestStats = new ConcurrentHashMap<String, HttpRequest.RequestStats>();
	public static boolean enableGzip = true;

	/**
	 * Votes on whether gzip pays off for one service; doPost sets gzipEnabled to successCount >
	 * failureCount after each counted reply.
	 */
	private class RequestStats {
		public int successCount;
		public int failureCount;
		public boolean gzipEnabled;
	}

	/**
	 * With showWait false, waitMessage stays null and requestRunnable shows no dialog.
	 */
	public HttpRequest(Context context, int requestId, boolean showWait, String serviceName) {
		this.serviceName = serviceName;
		this.context = context;
		this.requestId = requestId;
		if (showWait) {
			this.waitMessage = (String) context.getResources().getText(R.string.msg_wait);
		}
	}

	public HttpRequest(Context context, String serverPath, int requestId, boolean showWait, String serviceName) {
		this.serviceName = serviceName;
		this.context = context;
		this.requestId = requestId;
		this.serverPath = serverPath;
		if (showWait) {
			this.waitMessage = (String) context.getResources().getText(R.string.msg_wait);
		}
	}

	/**
	 * Sets the static enableGzip, so this choice affects every later request from any instance.
	 */
	public HttpRequest(Context context, int requestId, String waitMessage, String serviceName, boolean enableGzip) {
		this.serviceName = serviceName;
		this.context = context;
		this.requestId = requestId;
		this.waitMessage = waitMessage;
		HttpRequest.enableGzip = enableGzip;
	}

	public HttpRequest(Context context, int requestId, String waitMessage, String serviceName) {
		this.serviceName = serviceName;
		this.context = context;
		this.requestId = requestId;
		this.waitMessage = waitMessage;
	}

	/**
	 * 请求在线程内完成后，直接在该线程内通知监听者。
	 * 
	 * @param params
	 *            请求参数
	 */
	public void executeWithCallback(Map<String, Object> params) {
		// Set before the thread starts so requestRunnable reads the chosen mode.
		this.dispatchResult = true;
		buildRequestBody(params);
		worker = new Thread(requestRunnable);
		worker.start();
	}

	/**
	 * 请求在线程内完成后，通过Handler在主线程通知监听者。
	 * 
	 * @param params
	 *            请求参数
	 */
	public void executeAsync(Map<String, Object> params) {
		this.dispatchResult = false;
		buildRequestBody(params);
		worker = new Thread(requestRunnable);
		worker.start();
	}

	private String doPost() {
		try {
			URL url = new URL(serverPath + "/" + serviceName);
			byte[] data = requestBody.getBytes();
			if (AppFlags.debuggable) {
				Log.i("WebService", "Request[" + serviceName + "]:" + data.length + "," + requestBody);
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting is limited to 5000 ms, and each wait for reply data to 10000 ms.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			boolean gzipEnabled = false;
			// The first request for a service stores stats with gzipEnabled true and follows only
			// the global flag; later requests need both the stored vote and the global flag.
			if (requestStats.containsKey(serviceName)) {
				gzipEnabled = requestStats.get(serviceName).gzipEnabled && enableGzip;
			} else {
				RequestStats stats = new RequestStats();
				stats.gzipEnabled = true;
				requestStats.put(serviceName, stats);
				gzipEnabled = enableGzip;
			}
			if (gzipEnabled) {
				conn.setRequestProperty("Accept-Encoding", "gzip");// 设置客户端支持Gzip压缩，以提高传输速度
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.getOutputStream().write(data);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			data = outStream.toByteArray();
			// Gzip was asked for, but the server may still reply uncompressed; gunzip then returns
			// null.
			if (gzipEnabled) {
				// Gzip解压缩
				byte[] result = gunzip(data);
				if (result != null) {
					if (AppFlags.debuggable) {
						Log.i("WebService", "Reponse[" + serviceName + "]:" + result.length + ",GZIP:" + data.length + "," + new String(result, "UTF-8"));
						if (requestStats.containsKey(serviceName)) {
							// Counts the case where decompressing gives fewer bytes than were
							// received, e.g. 300 bytes out of 350, as a vote against gzip. These
							// votes are only counted when AppFlags.debuggable is true.
							if (result.length < data.length) {
								requestStats.get(serviceName).failureCount += 1;
							} else {
								requestStats.get(serviceName).successCount += 1;
							}
							requestStats.get(serviceName).gzipEnabled = (requestStats.get(serviceName).successCount > requestStats.get(serviceName).failureCount);
						}
					}
					data = result;
				} else {
					// A reply that cannot be decompressed turns gzip off for all instances, and
					// the raw bytes are parsed as they are.
					enableGzip = false;
					if (AppFlags.debuggable) {
						Log.i("WebService", "Reponse[" + serviceName + "]:" + data.length + "," + new String(data, "UTF-8"));
					}
				}
			} else {// 非Gzip压缩数据
				if (AppFlags.debuggable) {
					Log.i("WebService", "Reponse[" + serviceName + "]:" + data.length + "," + new String(data, "UTF-8"));
				}
				if (requestStats.containsKey(serviceName)) {
					// Plain replies over 400 bytes count as a vote for gzip. For example, a new
					// service whose first plain reply is 300 bytes ends at 0 to 1, so gzipEnabled
					// becomes false.
					if (data.length > 400) {
						requestStats.get(serviceName).successCount += 1;
					} else {
						requestStats.get(serviceName).failureCount += 1;
					}
					requestStats.get(serviceName).gzipEnabled = (requestStats.get(serviceName).successCount > requestStats.get(serviceName).failureCount);
				}
			}
			outStream.close();
			inStream.close();
			// Walks the whole document and keeps the text of the last string element. It returns
			// null if there is no such element or parsing fails.
			XmlPullParser parser = Xml.newPullParser();
			String result = null;
			try {
				parser.setInput(new ByteArrayInputStream(data), "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
						result = parser.nextText();
					}
					eventType = parser.next();
				}
				return result;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inflates a gzip byte array in 1024-byte chunks. Any exception, such as input that is not
	 * gzip, gives null instead of throwing.
	 */
	public static byte[] gunzip(byte[] data) {
		try {
			// 创建一个新的 byte 数组输入流
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			// 使用默认缓冲区大小创建新的输入流
			GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
			// 创建 ByteArrayOutputStream
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int offset = -1;
			while ((offset = gzipInputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, offset);
			}
			data = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			gzipInputStream.close();
			byteArrayInputStream.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public void addListener(ResponseListener listener) {
		lock.lock();
		try {
			listeners.addElement(listener);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Null entries are skipped. The catch is outside the loop, so an exception from one listener
	 * stops the listeners after it.
	 */
	public void notifyListeners(String serviceName, int requestId, String response) {
		try {
			Enumeration<ResponseListener> elements = listeners.elements();
			while (elements.hasMoreElements()) {
				ResponseListener listener = elements.nextElement();
				if (listener != null) {
					listener.onResponse(serviceName, requestId, response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog message is posted before the request and the dismissal after notification. Both
	 * handlers run on the same Looper, so they are handled in that order.
	 */
	private Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			if (waitMessage != null) {// 阻塞对话框
				showDialogHandler.sendEmptyMessage(0);
			}
			// Null when the connection, the read or the XML parsing fails; listeners receive that
			// null as the response.
			response = doPost();
			if (!dispatchResult) {// 通过Handler在主线程通知，否则在当前线程直接通知
				callbackHandler.sendEmptyMessage(0);
			} else {
				notifyListeners(serviceName, requestId, response);
			}
			if (waitMessage != null) {
				dismissHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Joins entries as key=value with "&", encoding only the values. For example, {a=1, b="x y"}
	 * gives "a=1&b=x+y" in the map's iteration order. requestBody is never cleared, so a second
	 * call on the same instance appends to the earlier body.
	 */
	private void buildRequestBody(Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			try {
				if (requestBody != null && requestBody.length() != 0) {
					// A null value throws NullPointerException here, which is not caught and
					// reaches the execute caller.
					requestBody += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8");
				} else {
					requestBody = entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The key parameter is added only when the caller supplied neither "Key" nor "key".
		if (!params.containsKey("Key") && !params.containsKey("key")) {
			requestBody += "&key=" + apiKey;
		}
	}

	/**
	 * Handler() with no arguments binds to the Looper of the thread that constructs this object,
	 * so construction must happen on a thread with a Looper, normally the main thread.
	 */
	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				notifyListeners(serviceName, requestId, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Handler showDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				showDialog(waitMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Goes on only when retryCount is already at least 2. It then increments the count, restarts
	 * requestRunnable with the same body and shows a retry toast.
	 */
	private Handler reSendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (retryCount < 2) {
					return;
				}
				retryCount += 1;
				worker = new Thread(requestRunnable);
				worker.start();
				MessageToast.makeText(R.string.msg_retry).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reuses an existing dialog and only sets the message on creation. BadTokenException, thrown
	 * when the context's window is gone, is ignored.
	 */
	private void showDialog(String message) {
		try {
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(context);
				loadingDialog.setMessage(message);
				loadingDialog.setCancelable(false);
			}
			loadingDialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			// The reference is cleared so the next showDialog creates a new dialog with the
			// current context.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
