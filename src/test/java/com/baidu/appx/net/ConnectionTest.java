package com.baidu.appx.net;

import static com.baidu.appx.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.protocol.Encrypter;
import com.baidu.appx.protocol.ResponseDecoder;
import com.baidu.appx.util.AppInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
  private HttpServer server;
  private final AtomicInteger hits = new AtomicInteger();
  private volatile int status = 200;
  private volatile String header;
  private volatile String body;
  private volatile CountDownLatch answer = new CountDownLatch(0);

  private boolean finished;
  private boolean onMainThread;
  private ErrorInfo error;
  private Object result;

  @Before
  public void startServer() throws Exception {
    AppInfo.setContext(RuntimeEnvironment.getApplication());
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      hits.incrementAndGet();
      header = exchange.getRequestHeaders().getFirst("X-Test");
      body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      try {
        answer.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      if (status == 200) {
        byte[] answer;
        try {
          answer = Encrypter.getScheme().encrypt("{\"code\":0,\"data\":{\"ok\":true}}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
      } else {
        exchange.sendResponseHeaders(status, -1);
      }
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void connect() throws Exception {
    start();
    waitUntil(1000, () -> finished);
  }

  private Connection start() {
    final String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    BaseContentProvider provider = new BaseContentProvider() {
      public String getUrl() {
        return url;
      }

      public byte[] getBody() {
        return "hello".getBytes(StandardCharsets.UTF_8);
      }

      public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "yes");
        return headers;
      }
    };
    Connection connection = new Connection(provider, new ResponseDecoder());
    connection.mCallback = new ConnectionListener() {
      public void onFinished(Connection connection, ErrorInfo error_, Object result_) {
        finished = true;
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        error = error_;
        result = result_;
      }
    };
    connection.start();
    return connection;
  }

  @Test
  public void postsHeadersAndBodyAndDeliversTheAnswerOnTheMainThread() throws Exception {
    connect();
    assertEquals("yes", header);
    assertEquals("hello", body);
    assertEquals(0, error.code);
    assertTrue(((JSONObject) result).getBoolean("ok"));
    assertTrue(onMainThread);
  }

  @Test
  public void serverErrorIsTriedThreeTimesThenReportedAsMinusTwo() throws Exception {
    status = 500;
    connect();
    assertEquals(3, hits.get());
    assertEquals(-2, error.code);
    assertNull(result);
    assertTrue(onMainThread);
  }

  @Test
  public void noNetworkIsReportedAsMinusOne() throws Exception {
    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(null);
    connect();
    assertEquals(0, hits.get());
    assertEquals(-1, error.code);
  }

  @Test
  public void requestCancelledInFlightReportsNothing() throws Exception {
    answer = new CountDownLatch(1);
    Connection connection = start();
    waitUntil(() -> hits.get() == 1);
    connection.cancel();
    answer.countDown();
    long end = System.currentTimeMillis() + 1000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertFalse(finished);
  }
}
