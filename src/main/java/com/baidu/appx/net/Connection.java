/*
 * Runs one HTTP POST built from a BaseContentProvider, streams the response into a DataReceiver
 * and reports the outcome to a ConnectionListener on the main thread. Called on the main looper,
 * start hands the work to the NetHelper executor; elsewhere it runs in the caller's thread.
 * executeRequest checks network and cancellation, sends the request, rejects non-2xx statuses,
 * feeds the body to the receiver and has it parse. Every failure goes through handleError, which
 * retries after a delay until retryCount runs out, then delivers the error.
 */
package com.baidu.appx.net;

import android.os.Handler;
import android.os.Looper;

import com.baidu.appx.util.Logger;
import com.baidu.appx.util.NetHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class Connection {
  public BaseContentProvider mProvider;
  public ConnectionListener mCallback;
  public DataReceiver<?> mReceiver;
  /**
   * Total attempts, not extra ones: shouldRetry decrements before testing, so 3 gives the first
   * try plus two retries (3→2 retry, 2→1 retry, 1→0 deliver the error).
   */
  public int retryCount = 3;
  /**
   * Used as the delay in milliseconds before handleError re-dispatches a failed request.
   */
  public int timeout = 3000;
  public Object tag;

  /**
   * Volatile because cancel may run on another thread while the worker polls this flag between
   * steps and between read chunks.
   */
  private volatile boolean cancelled = false;
  /**
   * Response entity of the request in progress, shared by executeRequest, readBody and
   * releaseEntity; cleared only after its content is consumed.
   */
  private HttpEntity entity = null;

  public Connection(BaseContentProvider provider, DataReceiver<?> receiver) {
    this.mProvider = provider;
    this.mReceiver = receiver;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  private void releaseEntity() {
    if (entity != null) {
      try {
        entity.consumeContent();
        entity = null;
      } catch (IOException e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * 执行网络请求 如果执行线程为 UI 线程，则开启异步线程进行网络访问，如果不在 UI 线程执行直接变成同步执行网络访问
   */
  public void start() {
    dispatch();
  }

  private void dispatch() {
    // 判断是否在UI线程
    if (Looper.myLooper() == Looper.getMainLooper()) {
      startAsync();
    } else {
      executeRequest();// 同步执行，网络访问阻塞
    }
  }

  /**
   * 在 UI 线程中调用，启动异步线程去进行网络访问
   */
  public void startAsync() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new RuntimeException("This thread(non_ui) forbids invoke.");
    }
    submitTask();
  }

  private void submitTask() {
    // The runnable catches exceptions that escape executeRequest, for example from its error
    // handlers or finally block, and turns them into an unknown-error result.
    NetHelper.getExecutor().submit(new Runnable() {

      @Override
      public void run() {
        try {
          executeRequest();
        } catch (Exception ex) {
          Logger.logException(ex);
          failUnknown();
        }
      }
    });
  }

  /**
   * 在非 UI 线程中调用，执行网络访问业务逻辑
   */
  public void executeRequest() {

    // validate
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new RuntimeException("This thread(ui) forbids invoke.");
    }

    // No network is reported with code -1 and still goes through handleError, so it is retried
    // like other failures.
    if (!NetHelper.isNetworkAvailable()) {
      failNetworkUnavailable();
      return;
    }

    // A connection cancelled before sending just cleans up again; no result reaches the callback.
    if (isCancelled()) {
      cancel();
      return;
    }

    HttpClient client = NetHelper.getHttpClient();

    try {
      HttpPost request = new HttpPost(mProvider.getUrl());
      attachHeaders(request);
      attachBody(request);

      Logger.debug("BDHttpConnection",
          "------ connection starting ------ " + Logger.describe(mProvider));

      HttpResponse response = client.execute(request);
      entity = response.getEntity();

      com.baidu.appx.model.ErrorInfo error = checkStatus(response);// 检查状态码：null 为正常，非 null 为网络错误
      if (error != null) {
        Logger.debug("BDHttpConnection", "error " + error.message);
        handleError(error);
        return;
      }

      if (isCancelled()) {
        cancel();
        return;
      }

      // Order matters: the receiver gets all bytes before parse, and onSuccess reads its error and
      // data afterwards.
      readBody(response);
      mReceiver.parse();
      onSuccess();
    } catch (ClientProtocolException e) {
      Logger.logException(e);
      failNetworkError();
    } catch (IOException e) {
      Logger.logException(e);
      failNetworkError();
    } catch (Exception e) {
      Logger.logException(e);
      failUnknown();
    } finally {
      // Runs on every path, so the receiver is closed and the entity released even after an early
      // return or exception.
      cleanup();
    }
  }

  private void attachBody(HttpPost request) {
    byte[] body = mProvider.getBody();
    if (body != null) {
      request.setEntity(new ByteArrayEntity(body));
    }
  }

  private void attachHeaders(HttpPost request) {
    HashMap<String, String> headers = mProvider.getHeaders();
    if (headers != null) {
      Set<String> keys = headers.keySet();
      for (String key : keys) {
        request.addHeader(key, headers.get(key));
      }
    }
  }

  private com.baidu.appx.model.ErrorInfo checkStatus(HttpResponse response) {
    StatusLine status = response.getStatusLine();
    int statusCode = status.getStatusCode();
    // Any status outside 200..299 fails; e.g. 404 yields ErrorInfo(-2, "http status code 404") and
    // the body is never read.
    if (statusCode < 200 || statusCode >= 300) {
      return com.baidu.appx.model.ErrorInfo.create(
          -2, "http status code "
              + statusCode);
    }
    return null;
  }

  private boolean readBody(HttpResponse response) throws IOException {
    Logger.debug("BDHttpConnection", "start read data in thread id "
        + Thread.currentThread().getId());
    mReceiver.open();
    byte[] buf = new byte[512];
    InputStream is = entity.getContent();
    while (true) {
      int bytesRead = is.read(buf);
      if (bytesRead == -1) {
        break;
      }
      mReceiver.write(buf, bytesRead);
      // Cancellation is checked after each chunk, so a cancel is noticed after at most one further
      // 512-byte write to the receiver.
      if (isCancelled()) {
        cancel();
        return false;
      }
    }
    mReceiver.close();

    releaseEntity();

    return true;
  }

  private void cleanup() {
    if (mReceiver != null) {
      mReceiver.close();
    }
    releaseEntity();
  }

  public void deliverResult(final com.baidu.appx.model.ErrorInfo error, final Object result) {
    if (mCallback != null) {
      // The listener is captured now, so later changes to mCallback do not affect this delivery;
      // onFinished always runs on the main thread.
      final ConnectionListener callback = mCallback;
      Handler ui = new Handler(Looper.getMainLooper());
      ui.post(new Runnable() {

        @Override
        public void run() {
          Logger.debug("BDHttpConnection",
              "------ connection finished ------ "
                  + Logger.describe(mProvider)
                  + Logger.describe(mReceiver));
          callback.onFinished(Connection.this, error, result);
        }
      });
    } else {
      Logger.debug("BDHttpConnection",
          "------ connection finished (no callback)------ "
              + Logger.describe(mProvider)
              + Logger.describe(mReceiver));
    }

  }

  public void onSuccess() {
    cleanup();
    deliverResult(mReceiver.getError(), mReceiver.getData());
  }

  public void failNetworkUnavailable() {
    com.baidu.appx.model.ErrorInfo error = com.baidu.appx.model.ErrorInfo.create(
        -1,
        "Net not available");
    handleError(error);
  }

  public void failNetworkError() {
    failWithMessage("network error");
  }

  public void failWithMessage(String msg) {
    Logger.debug("BDHttpConnection", "on net error");
    com.baidu.appx.model.ErrorInfo error = com.baidu.appx.model.ErrorInfo.create(
        -2, msg);
    handleError(error);
  }

  public void failUnknown() {
    // Integer.MIN_VALUE marks failures not classed as network errors, next to -1 (no network) and
    // -2 (transport or HTTP status).
    handleError(com.baidu.appx.model.ErrorInfo.create(Integer.MIN_VALUE,
        "unknow error"));
  }

  public void cancel() {
    cancelled = true;
    cleanup();
  }

  public boolean shouldRetry() {
    retryCount -= 1;
    return retryCount > 0;
  }

  public void handleError(com.baidu.appx.model.ErrorInfo error) {
    cleanup();
    if (shouldRetry()) {
      Logger.debug("BDHttpConnection", "should retry to connect");
      Handler ui = new Handler(Looper.getMainLooper());
      // The retry is posted to the main looper, so dispatch sees the UI thread and runs the
      // request on the executor via startAsync.
      ui.postDelayed(new Runnable() {

        @Override
        public void run() {
          Logger.debug("BDHttpConnection", "retry connection " + retryCount);
          dispatch();
        }
      }, timeout);
    } else {
      Logger.debug("BDHttpConnection", "on call back error = " + error.toString());
      deliverResult(error, null);
    }
  }
}
