/*
 * Queues network requests on a shared thread pool and returns each result through a DataCallback
 * on the thread that made the request. Each public method may update the stored host, shows the
 * progress indicator unless silent, and then pairs a BaseHandler with a BaseTask carrying an HTTP
 * or SOAP flag. The task checks connectivity, calls the matching ElementNetUtil method and posts
 * NET_SUCCESS or NET_FAILED to the handler. The handler hides the indicator and then either passes
 * status, object and JSON to the callback or tells the NetConnectListener that the connection
 * failed. The host, both listeners and the context are shared by every request of one manager.
 */
package com.melnotix.mainmodule.common.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.response.ResultBean;
import com.melnotix.mainmodule.utils.ElementNetUtil;
import com.melnotix.mainmodule.utils.ElementUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServerDataManager {

	private final String TAG = ServerDataManager.class.getSimpleName();

	protected Context context;
	private ProgressDialogListener progressDialogListener;
	private NetConnectListener netConnectListener;
	/**
	 * This is the process-wide ThreadPoolManager instance, so requests from every manager run on
	 * the same threads.
	 */
	private ThreadPoolManager threadPoolManager;

	/**
	 * This host persists between calls. A host passed to one call replaces it for that call and
	 * for every later request of this manager. Tasks take it when they are queued.
	 */
	private String hostUrl;

	private static ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(3, 5, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

	/**
	 * Either listener may be null, and every use checks for that. The context goes to each task
	 * for its connectivity check, and hostUrl is only the starting host.
	 */
	public ServerDataManager(Context context, String hostUrl, ProgressDialogListener progressDialogListener,
			NetConnectListener netConnectListener) {
		this.context = context;
		this.hostUrl = hostUrl;
		this.progressDialogListener = progressDialogListener;
		this.netConnectListener = netConnectListener;
		this.threadPoolManager = ThreadPoolManager.getInstance();
	}

	/**
	 * These overloads supply a null host, which keeps the stored host, and the default waiting
	 * message.
	 */
	public void getDataFromServer(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		getDataFromServer(null, requestBean, callBack, "请稍候...", inSilence);
	}

	public void getDataFromServer(String hostUrl, RequestBean requestBean,
			DataCallback callBack, boolean inSilence) {
		getDataFromServer(hostUrl, requestBean, callBack, "请稍候...", inSilence);
	}

	public void getDataFromServer(RequestBean requestBean,  DataCallback callBack,
			String message, boolean inSilence) {
		getDataFromServer(null, requestBean, callBack, message, inSilence);
	}

	/**
	 * The Handler is created on this calling thread, so results arrive on that thread's Looper. On
	 * a thread without a Looper, the Handler constructor throws and the catch below only prints
	 * the error.
	 */
	public void getDataFromServer(String hostUrl, RequestBean requestBean, DataCallback callBack, String message,
								  boolean inSilence) {
		try {
			if(ElementUtil.isNotNull(hostUrl)) {
				// "other" clears the host so the request uses its own URL
				if("other".equals(hostUrl)) {
					this.hostUrl = null;
				} else {
					this.hostUrl = hostUrl;
				}
			}
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show(message);
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			// The task copies the current host at this point, so the host set just above still
			// applies if a later call changes the field before the task runs.
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_POST);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDataFromServerHttpPut(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		getDataFromServerHttpPut(null, requestBean, callBack, inSilence);
	}

	/**
	 * Here "other" has no special meaning: any host that ElementUtil.isNotNull accepts, including
	 * "other", is stored and used as given.
	 */
	public void getDataFromServerHttpPut(String hostUrl, RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		try {
			if(ElementUtil.isNotNull(hostUrl)) {
				this.hostUrl = hostUrl;
			}
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show("请稍候...");
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_PUT);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDataFromServerHttpDelete(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		getDataFromServerHttpDelete(null, requestBean, callBack, inSilence);
	}

	public void getDataFromServerHttpDelete(String hostUrl, RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		try {
			if(ElementUtil.isNotNull(hostUrl)) {
				this.hostUrl = hostUrl;
			}
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show("请稍候...");
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_DELETE);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDataFromServerHttpGet(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		getDataFromServerHttpGet(null, requestBean, callBack, "请稍候...", inSilence);
	}

	public void getDataFromServerHttpGet(String hostUrl, RequestBean requestBean,
			DataCallback callBack, boolean inSilence) {
		getDataFromServerHttpGet(hostUrl, requestBean, callBack, "请稍候...", inSilence);
	}

	public void getDataFromServerHttpGet(RequestBean requestBean,  DataCallback callBack,
			String message, boolean inSilence) {
		getDataFromServerHttpGet(null, requestBean, callBack, message, inSilence);
	}

	public void getDataFromServerHttpGet(String hostUrl, RequestBean requestBean, DataCallback callBack, String message,
			boolean inSilence) {
		try {
			if(ElementUtil.isNotNull(hostUrl)) {
				this.hostUrl = hostUrl;
			}
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show(message);
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_GET);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The SOAP variants take no host argument and leave the stored host unchanged. They use
	 * whatever host the constructor or the last host-setting call left.
	 */
	public void getDataFromServerSoap(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		try {
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show("请稍候...");
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_SOAP);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDataFromServerSoapDirect(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		try {
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show("请稍候...");
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_SOAP_DIRECT);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getDataFromServerSoapMagento(RequestBean requestBean, DataCallback callBack, boolean inSilence) {
		try {
			if (!inSilence && progressDialogListener != null) {
				progressDialogListener.show("请稍候...");
			}
			BaseHandler handler = new BaseHandler(context, callBack, requestBean, inSilence);
			BaseTask baseTask = new BaseTask(context, requestBean, handler, ElementComParams.HTTP_SOAP_MAGENTO);
			threadPoolManager.addTask(baseTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a pool thread and reports back only by sending a message to its handler.
	 */
	class BaseTask implements Runnable {

		private Context context;
		private RequestBean requestBean;
		private BaseHandler handler;
		private int flag;
		private String hostUrl;

		public BaseTask(Context context, RequestBean requestBean, BaseHandler handler, int flag) {
			this.context = context;
			this.hostUrl = ServerDataManager.this.hostUrl;
			this.requestBean = requestBean;
			this.handler = handler;
			this.flag = flag;
		}

		@Override
		public void run() {
			ResultBean resultBean = null;
			try {
				Message msg = new Message();
				// Connectivity is checked first. Without a network no request is made, and the
				// handler receives NET_FAILED with a null object.
				if (ElementNetUtil.hasNetwork(context)) {
					// The flag selects the ElementNetUtil call; a flag that matches no case leaves
					// resultBean null.
					switch (flag) {
					case ElementComParams.HTTP_POST:
						resultBean = ElementNetUtil.getDataHttpPost(requestBean, hostUrl);
						break;
					case ElementComParams.HTTP_GET:
						resultBean = ElementNetUtil.getDataHttpGet(requestBean, hostUrl);
						break;
					case ElementComParams.HTTP_SOAP:
						resultBean = ElementNetUtil.getDataSoap(requestBean, hostUrl);
						break;
						case ElementComParams.HTTP_SOAP_DIRECT:
							resultBean = ElementNetUtil.getDataSoapDirect(requestBean, hostUrl);
							break;
						case ElementComParams.HTTP_SOAP_MAGENTO:
							resultBean = ElementNetUtil.getDataSoapMagento(requestBean, hostUrl);
							break;
					case ElementComParams.HTTP_PUT:
						resultBean = ElementNetUtil.getDataHttpPut(requestBean, hostUrl);
						break;
						case ElementComParams.HTTP_DELETE:
							resultBean = ElementNetUtil.getDataHttpDelete(requestBean, hostUrl);
							break;
						default:
						break;
					}
					// NET_SUCCESS only means a request was attempted. A null resultBean is still
					// sent and becomes status -1 in the handler.
					msg.what = ElementComParams.NET_SUCCESS;
					msg.obj = resultBean;
					handler.sendMessage(msg);
				} else {
					msg.what = ElementComParams.NET_FAILED;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// An exception from the network call stops here and no message is sent. The
				// handler never runs, so this request gets neither a callback nor an indicator
				// dismissal.
				e.printStackTrace();
			}
		}
	}

	/**
	 * One handler per request, holding its callback and silence flag. It uses the outer manager's
	 * progress and network listeners.
	 */
	class BaseHandler extends Handler {

		private Context context;
		private RequestBean requestBean;
		private DataCallback callBack;
		private boolean inSilence;

		public BaseHandler(Context context, DataCallback callBack, RequestBean requestBean, boolean inSilence) {
			this.context = context;
			this.callBack = callBack;
			this.requestBean = requestBean;
			this.inSilence = inSilence;
		}

		@Override
		public void handleMessage(Message msg) {
			boolean delivered = false;
			try {
				super.handleMessage(msg);
				// The indicator is dismissed for every message type before any callback runs, so a
				// callback can show a new one.
				if (!inSilence && progressDialogListener != null) {
					progressDialogListener.dismiss();
				}
				switch (msg.what) {
				case ElementComParams.NET_SUCCESS:
					delivered = true;
					// A null result becomes status -1, with no object and no JSON.
					if(msg.obj == null)
					{
						callBack.processData(-1, null, null);
					}else
					{
						callBack.processData(((ResultBean)msg.obj).getStatusCode(), ((ResultBean)msg.obj).getObject(),((ResultBean)msg.obj).getJson());
					}
					break;
				// With no network the callback is not called at all. Only netConnectListener is
				// told, if it is set.
				case ElementComParams.NET_FAILED:
					if (netConnectListener != null) {
						netConnectListener.onFailure();
					}
					break;
				// Any other what value is reported to the callback as status -1.
				default:
					delivered = true;
					callBack.processData(-1, null, null);
					break;
				}
			} catch (Exception e) {
				// An exception before the callback was reached leads to one processData(-1, null,
				// null) call; one thrown by the callback itself is not answered a second time.
				e.printStackTrace();
				if (!delivered) {
					callBack.processData(-1, null, null);
				}
			}
		}
	}

}
