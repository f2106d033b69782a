/*
 * Sends HTTP requests from an Android app with HttpURLConnection and hands results back either
 * through a callback posted to a caller-supplied Handler or, in startSyncPostTask, as a returned
 * result object. Each asynchronous method starts a new Thread per call and sets a 15 s connect
 * timeout and a 30 s read timeout before connecting. A status of 300 or more counts as failure, an
 * IOException as a network error, and any other exception as a general error. The JSON POST paths
 * can wrap the body with LibUtil.CreateRequest, zlib-compress it, and inflate an octet-stream
 * reply before parsing it as JSON, where a non-zero "Code" next to a "Message" marks a failure.
 * The static appVersion, filled lazily by initAppVersion, is shared by every POST that wraps its
 * body.
 */
package com.taltetro.util.urlsession;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.commom.AsyncCompleteBlock;
import com.taltetro.util.LibUtil;
import com.taltetro.util.ZlibUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
  * <p>
  *    URLSession 类可以构造网络请求并发送请求包,实现网络传输与结果处理
  * </p>
  */
public class URLSession {

    //创建单例实现
    private volatile static URLSession instance = null;
    /**
     * Cached versionName of the running app, passed to LibUtil.CreateRequest; it stays null until
     * initAppVersion succeeds once with a non-null Context, and is then reused by every later
     * call.
     */
    private static String appVersion;

    /**
     * 通过单例的方式调用此方法
     * @return
     */
    public static URLSession shareInstance() {
        // Double-checked creation: the unlocked check skips the monitor once the instance exists,
        // and the second check inside the lock stops two threads that both saw null from each
        // building an instance; the field is volatile so a thread never sees a reference before
        // construction finishes.
        if (instance == null) {
            synchronized (URLSession.class) {
                if (instance == null) {
                    instance = new URLSession();
                }
            }
        }
        return instance;
    }

    /**
      * 此方法通过数据包位置及字节流进行网络传送
      * @param strServerUrl 服务地址
      * @param data 请求数据包
      * @param handler 回调呈现线程
      * @param completeBlock 回调处理接口 @see URLSessionCompleteBlock
      */
    public void startPostTask(String strServerUrl, JSONObject data, Handler handler, final URLSessionCompleteBlock completeBlock) {
        // Plain JSON POST: no chunked streaming, no LibUtil wrapping and no compression, so the
        // body is the JSON text as bytes and the reply is always read as text lines; ctx is null,
        // so initAppVersion leaves appVersion unchanged.
        doPostTask(strServerUrl, data, null, handler, completeBlock,false, false, false);
    }

    /**
      * 此方法通过数据包位置及字节流进行网络传送
      * @param strServerUrl 服务地址
      * @param data 请求数据包
      * @param ctx UI上下文
      * @param handler 回调呈现线程
      * @param completeBlock 回调处理接口 @see URLSessionCompleteBlock
      */
    public void startPostTaskWithEncrypt(String strServerUrl, JSONObject data, Context ctx, Handler handler,
                                         final URLSessionCompleteBlock completeBlock) {
        // All three doPostTask flags are true, so the body is chunk-streamed, wrapped by
        // CreateRequest with the cached appVersion, then compressed.
        doPostTask(strServerUrl, data, ctx, handler, completeBlock,true, true, true);
    }

    /**
      * 此方法通过数据包位置及字节流进行网络传送
      * @param strServerUrl 服务地址
      * @param data 请求数据包
      * @param ctx UI上下文
      * @param handler 回调呈现线程
      * @param useHasHead 是否启用分块传输模式
      * @param completeBlock 回调处理接口 @see URLSessionCompleteBlock
      */
    public void startPostTaskWithEncrypt(String strServerUrl, JSONObject data, Context ctx, Handler handler, boolean useHasHead,
                                         final URLSessionCompleteBlock completeBlock) {
        // Only chunked streaming is left to the caller; wrapping and compression stay on, so ctx
        // must be usable by LibUtil.
        doPostTask(strServerUrl, data, ctx, handler, completeBlock,useHasHead, true, true);
    }

    /**
      * 此方法通过Get请求的形式拉取数据
      * @param strServerUrl 服务地址
      * @param handler 回调呈现线程
      * @param completeBlock 回调处理接口 @see URLSessionCompleteBlock
      */
    public void startGetTask(final String strServerUrl, final Handler handler, final URLSessionCompleteBlock completeBlock) {

        // The request runs on a new thread so the blocking connect and read stay off the calling
        // thread; every result reaches completeBlock through handler.post, so the callback runs on
        // the Handler's thread.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection connection                = null;
                InputStream inputStream                     = null;
                InputStreamReader inputStreamReader         = null;
                BufferedReader bufferedReader               = null;
                try {
                    URL requestUrl = new URL(strServerUrl);

                    connection = (HttpURLConnection) requestUrl.openConnection();

                    //设置与数据请求方式
                    connection.setRequestMethod("GET");

                    //设置不使用缓存
                    connection.setUseCaches(false);

                    //设置连接超时时间
                    connection.setConnectTimeout(15*1000);
                    //设置读取超时时间
                    connection.setReadTimeout(30*1000);
                    //设置请求字符格式
                    connection.setRequestProperty("Accept-Charset", "utf-8");
                    //必须在connect之前写配置项

                    connection.connect();

                    int code = connection.getResponseCode();
                    final String responseMessage = connection.getResponseMessage();
                    // Any status of 300 or more is reported as FAILED with the code and the
                    // server's reason phrase; redirects that HttpURLConnection did not follow land
                    // here too.
                    if (connection.getResponseCode() >= 300) {
                        final int finalCode = code;
                        handler.post(() -> completeBlock.onComplete(URLSessionResultCode.FAILED, null, "[HTTP请求失败]Code:"+ finalCode + " Message:" + responseMessage));
                    } else {
                        inputStream = connection.getInputStream();
                        inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                        bufferedReader = new BufferedReader(inputStreamReader);

                        // readLine strips line terminators, so a body of "a\nb" arrives as "ab";
                        // the text is not parsed, only wrapped.
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append( line );
                        }

                        // The raw body is returned under the single key "content", so callers
                        // receive a JSONObject even when the server sends plain text.
                        JSONObject responseObject = new JSONObject();
                        responseObject.put("content", sb.toString());
                        handler.post(() -> completeBlock.onComplete(URLSessionResultCode.SUCCESS, responseObject, null));
                    }
                } catch (final IOException ioException) {
                    // IOException is caught before Exception so connection and read errors are
                    // reported as NETWORK_EXCEPTION rather than the generic EXCEPTION code.
                    ioException.printStackTrace();
                    handler.post(() -> completeBlock.onComplete(URLSessionResultCode.NETWORK_EXCEPTION, null, "[网络异常]\n" + ioException.toString()));
                } catch (final Exception exception) {
                    exception.printStackTrace();
                    handler.post(() -> completeBlock.onComplete(URLSessionResultCode.EXCEPTION, null, "[未知异常]\n" + exception.toString()));
                } finally {
                    // Each stream is closed only if it was opened, so a failure before the status
                    // check, or an error status, leaves the nulls untouched; a close error is only
                    // printed and no second callback is posted.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }

                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    }
                    catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
      * 此方法通过Get请求的形式拉取文件数据流
      * @param strServerUrl 服务地址
      * @param path 文件路径
      * @param handler 回调呈现线程
      * @param completeBlock 回调处理接口
      */
    public void startGetFileTask(final String strServerUrl, final Handler handler,
                                 final String path,
                                 final AsyncCompleteBlock<ByteArrayOutputStream> completeBlock) {

      // Downloads a body as raw bytes on a new thread and reports it through AsyncCompleteBlock,
      // where the boolean is true only for a 2xx-range reply read to the end.
      new Thread(new Runnable() {
          public void run() {
            HttpURLConnection connection    = null;
            InputStream inputStream         = null;
            try {
              // The base URL and path are joined by plain concatenation, so any separating slash
              // must already be in one of them.
              URL requestUrl = new URL(strServerUrl + path);

              connection = (HttpURLConnection) requestUrl.openConnection();

              //设置与数据请求方式
              connection.setRequestMethod("GET");

              //设置不使用缓存
              connection.setUseCaches(false);

              //设置连接超时时间
              connection.setConnectTimeout(15*1000);
              //设置读取超时时间
              connection.setReadTimeout(30*1000);
              //设置请求字符格式
              connection.setRequestProperty("Accept-Charset", "utf-8");
              //必须在connect之前写配置项

              connection.connect();

              int code = connection.getResponseCode();
              final String responseMessage = connection.getResponseMessage();
              // Errors here are reported as false with a null stream and a message, in the same
              // text format the URLSessionResultCode methods use.
              if (connection.getResponseCode() >= 300) {
                  final int finalCode = code;
                  handler.post(() -> completeBlock.onComplete(false, null, "[HTTP请求失败]Code:"+ finalCode + " Message:" + responseMessage));
              } else {
                inputStream             = connection.getInputStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The body is copied in chunks of at most 1024 bytes until read returns -1; the
                // ByteArrayOutputStream grows as needed, so the size of the reply need not be
                // known in advance.
                byte[] buffer = new byte[1024];
                // 将该输入流写入 ByteArrayOutputStream
                for(int length; (length = inputStream.read(buffer)) != -1;) {
                  baos.write(buffer, 0, length);
                }

                inputStream.close();
                // Closing a ByteArrayOutputStream has no effect on its contents, so the closed
                // baos can still be handed to the callback and read with toByteArray.
                baos.close();
                handler.post(() -> completeBlock.onComplete(true, baos, null));
              }
            } catch (final IOException ioException) {
              ioException.printStackTrace();
              handler.post(() -> completeBlock.onComplete(false, null, "[网络异常]\n" + ioException.toString()));
            } catch (final Exception exception) {
              exception.printStackTrace();
              handler.post(() -> completeBlock.onComplete(false, null, "[未知异常]\n" + exception.toString()));
            } finally {
              try {
                if (inputStream != null) {
                  inputStream.close();
                }
              }
              catch (IOException ioException) {
                ioException.printStackTrace();
              }
            }
          }
      }).start();
    }

    /**
      * 此方法通过数据包位置及字节流进行网络传送,同步请求
      * @param strServerUrl 服务地址
      * @param data 请求数据包
      * @param ctx UI上下文
      * @param useHasHead 是否使用http头部信息
      * @param useZuip 是否启用数据压缩处理
      */
    public URLSessionSyncRequestResult startSyncPostTask(String strServerUrl, JSONObject data, Context ctx,
                                                         boolean useHasHead, boolean useZuip) {
        // Synchronous counterpart of doPostTask: it blocks the calling thread for the whole
        // exchange and returns the outcome instead of posting it, so it must not be called on a
        // thread that may not do network I/O.
        initAppVersion(ctx);

        // Filled in by exactly one branch below; on an error status or a non-zero "Code",
        // responseData stays unset and only resultCode and errMessage are written.
        URLSessionSyncRequestResult syncResult = new URLSessionSyncRequestResult();

        URL url;
        HttpURLConnection httpURLConnection;
        OutputStream byteArrayOutputStream          = null;
        DataOutputStream dataOutputStream           = null;
        InputStream inputStream                     = null;
        InputStreamReader inputStreamReader         = null;
        BufferedReader bufferedReader               = null;
        try {
            //初始化请求包
            String strData = data.toString();

            url = new URL(strServerUrl);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            //设置与数据请求方式
            httpURLConnection.setRequestMethod("POST");

            //设置config是否携带数据
            httpURLConnection.setDoOutput(true);
            //设置有数据返回
            httpURLConnection.setDoInput(true);

            //设置不使用缓存
            httpURLConnection.setUseCaches(false);

            //设置连接超时时间
            httpURLConnection.setConnectTimeout(15*1000);
            //设置读取超时时间
            httpURLConnection.setReadTimeout(30*1000);
            //设置请求字符格式
            httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
            //设置内容类型
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            //必须在connect之前写配置项

            httpURLConnection.setChunkedStreamingMode(0);
            // Chunked streaming is always on here, unlike doPostTask, and is set before connect
            // because it cannot be changed once the connection is open; 0 selects the default
            // chunk length.
            httpURLConnection.connect();

            // Fetching the output stream after connect sends the request headers; the body written
            // next goes out in chunks.
            byteArrayOutputStream   = httpURLConnection.getOutputStream();
            dataOutputStream        = new DataOutputStream(byteArrayOutputStream);

            byte[] requestData = strData.getBytes();
            // In this method useHasHead selects CreateRequest wrapping, while in doPostTask the
            // same name only switches chunked streaming and wrapping is its own flag.
            if (useHasHead) {
                requestData = new LibUtil(ctx).CreateRequest(appVersion, strData);
            }

            // Compression is applied after wrapping, so the server must inflate first and then
            // unwrap.
            if (useZuip) {
                requestData = ZlibUtils.compress(requestData);
            }
            dataOutputStream.write(requestData);
            dataOutputStream.flush();

            // getResponseCode waits for the server's reply, which is why the body must be fully
            // written and flushed first.
            int code = httpURLConnection.getResponseCode();
            final String responseMessage = httpURLConnection.getResponseMessage();
            if (httpURLConnection.getResponseCode() >= 300) {
                final int finalCode = code;
                syncResult.resultCode = URLSessionResultCode.FAILED;
                syncResult.errMessage = "[HTTP请求失败]Code:" + finalCode + " Message:" + responseMessage;
            } else {
                inputStream = httpURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder outPutResult = new StringBuilder();
                // Only a compressed request whose reply declares application/octet-stream is
                // inflated; any other reply, even with useZuip set, is read as UTF-8 text lines.
                if (useZuip && httpURLConnection.getContentType().contains("application/octet-stream")) {
                    // The compressed branch reads the raw InputStream, not the reader, because
                    // decoding the bytes as characters first would corrupt the zlib data.
                    int total = 0;
                    int bufferSize = 10240;
                    // 读取压缩的返回数据
                    byte[] resultBuffer = new byte[bufferSize];
                    // Each read asks for at most 1024 bytes, so one doubling of the 10240-byte
                    // result buffer is always enough room for the next chunk.
                    int inputSize = 1024;
                    byte[] tmpBuffer = new byte[inputSize + 1];
                    for(int length; (length = inputStream.read(tmpBuffer, 0, inputSize)) != -1; ) {
                        // Growth example: with total 9500 and a 1024-byte read, 10524 >= 10240, so
                        // the buffer becomes 20480 bytes and the first 9500 bytes are copied over
                        // before the new chunk is appended.
                        if (length + total >= bufferSize) {
                            //缓冲区重算
                            bufferSize = 2 * bufferSize;
                            byte[] newBuffer = new byte[bufferSize];
                            System.arraycopy(resultBuffer, 0, newBuffer, 0, total);
                            resultBuffer = newBuffer;
                        }
                        System.arraycopy(tmpBuffer, 0, resultBuffer, total, length);
                        total += length;
                    }

                    // An empty octet-stream body throws, which the generic catch reports as
                    // EXCEPTION rather than an empty success.
                    if (total > 0) {
                        // copyOf trims the buffer to the bytes actually received, so unused tail
                        // bytes are not fed to the decompressor.
                        byte[] decodedData = ZlibUtils.decompress(Arrays.copyOf(resultBuffer, total));
                        String unzipBackStr = new String(decodedData, "utf-8");
                        outPutResult.append(unzipBackStr);
                    } else {
                        throw new Exception("返回数据无法解析");
                    }
                } else {
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        outPutResult.append(line);
                    }
                }

                // The whole body must be one JSON object; anything else throws JSONException,
                // which falls to the generic catch as EXCEPTION.
                JSONObject responseObject = new JSONObject(outPutResult.toString());
                // isNull is true both for an absent key and for an explicit null, so the Code
                // check applies only when both "Code" and "Message" hold values.
                if (!responseObject.isNull("Code") && !responseObject.isNull("Message")) {
                    String message = responseObject.getString("Message");
                    int code2 = responseObject.getInt("Code");

                    // Code 0 means success; any other value makes "Message" the error text, e.g.
                    // {"Code":5,"Message":"x"} gives FAILED with errMessage "x".
                    if(0 != code2){
                        syncResult.resultCode = URLSessionResultCode.FAILED;
                        syncResult.errMessage = message;
                    } else {
                        syncResult.resultCode = URLSessionResultCode.SUCCESS;
                        syncResult.responseData = responseObject;
                    }
                } else {
                    // A reply without a usable Code/Message pair is accepted as-is as a success.
                    syncResult.resultCode = URLSessionResultCode.SUCCESS;
                    syncResult.responseData = responseObject;
                }
            }
        } catch (final IOException ioException) {
            // Exceptions are turned into result codes rather than rethrown, so the caller must
            // check resultCode before using responseData.
            ioException.printStackTrace();
            syncResult.resultCode = URLSessionResultCode.NETWORK_EXCEPTION;
            syncResult.errMessage = "[网络异常]\n" + ioException.toString();
        } catch (final Exception exception) {
            exception.printStackTrace();
            syncResult.resultCode = URLSessionResultCode.EXCEPTION;
            syncResult.errMessage = "[未知异常]\n" + exception.toString();
        } finally {
            // One try covers every close, so an IOException from an earlier close skips the
            // remaining ones.
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }

                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            }
            catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        return syncResult;
    }

    /**
     * 功能描述：读取并缓存应用版本号
     */
    private static void initAppVersion(Context ctx) {
        // The lookup runs only while no version is cached and a Context was given; a failed lookup
        // leaves appVersion unset, so the next call with a Context tries again.
        if (TextUtils.isEmpty(appVersion) && ctx != null) {
            PackageManager packageManager = ctx.getPackageManager();
            try {
                // Flags 0 requests the basic PackageInfo, which is enough to read versionName.
                PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared body of the startPostTask variants: useHasHead switches chunked streaming,
     * IsEncryptThree switches CreateRequest wrapping and useZuip switches compression of the
     * request and inflation of an octet-stream reply.
     */
    private void doPostTask(final String strServerUrl, final JSONObject data, final Context ctx, final Handler handler,
                            final URLSessionCompleteBlock completeBlock, boolean useHasHead, boolean useZuip, boolean IsEncryptThree) {
        // The version is read on the caller's thread before the worker starts, so the worker sees
        // whatever appVersion holds at that point.
        initAppVersion(ctx);
        new Thread(new Runnable() {
            public void run() {
                URL url;
                HttpURLConnection httpURLConnection;
                OutputStream byteArrayOutputStream          = null;
                DataOutputStream dataOutputStream           = null;
                InputStream inputStream                     = null;
                InputStreamReader inputStreamReader         = null;
                BufferedReader bufferedReader               = null;
                try {
                    //初始化请求包
                    String strData = data.toString();

                    url = new URL(strServerUrl);

                    httpURLConnection = (HttpURLConnection) url.openConnection();

                    //设置与数据请求方式
                    httpURLConnection.setRequestMethod("POST");

                    //设置config是否携带数据
                    httpURLConnection.setDoOutput(true);
                    //设置有数据返回
                    httpURLConnection.setDoInput(true);

                    //设置不使用缓存
                    httpURLConnection.setUseCaches(false);

                    //设置连接超时时间
                    httpURLConnection.setConnectTimeout(15*1000);
                    //设置读取超时时间
                    httpURLConnection.setReadTimeout(30*1000);
                    //设置请求字符格式
                    httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
                    //设置内容类型
                    httpURLConnection.setRequestProperty("Content-type", "application/json");
                    //必须在connect之前写配置项

                    if (useHasHead) {
                        // Without chunked mode HttpURLConnection buffers the whole body to set a
                        // Content-Length before sending.
                        httpURLConnection.setChunkedStreamingMode(0);
                    }
                    httpURLConnection.connect();

                    byteArrayOutputStream   = httpURLConnection.getOutputStream();
                    dataOutputStream        = new DataOutputStream(byteArrayOutputStream);

                    byte[] requestData = strData.getBytes();
                    // Wrapping uses the JSON text and the cached appVersion; if no version was
                    // ever read, appVersion is still null when passed.
                    if (IsEncryptThree) {
                        requestData = new LibUtil(ctx).CreateRequest(appVersion, strData);
                    }

                    // Compression is applied to whatever the previous step produced, wrapped or
                    // plain.
                    if (useZuip) {
                        requestData = ZlibUtils.compress(requestData);
                    }
                    dataOutputStream.write(requestData);
                    dataOutputStream.flush();

                    int code = httpURLConnection.getResponseCode();
                    final String responseMessage = httpURLConnection.getResponseMessage();
                    if (httpURLConnection.getResponseCode() >= 300) {
                        final int finalCode = code;
                        handler.post(() -> completeBlock.onComplete(URLSessionResultCode.FAILED, null, "[HTTP请求失败]Code:"+ finalCode + " Message:" + responseMessage));
                    } else {
                        inputStream = httpURLConnection.getInputStream();
                        inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                        bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder outPutResult = new StringBuilder();
                        // The reply's Content-Type is logged on every successful status, because
                        // it decides which read branch below is taken.
                        Log.e("Content-Type", String.valueOf(httpURLConnection.getContentType()));
                        // Same selection rule as the synchronous path: inflation happens only when
                        // compression was requested and the reply is declared
                        // application/octet-stream.
                        if (useZuip && httpURLConnection.getContentType().contains("application/octet-stream")) {
                            int total = 0;
                            int bufferSize = 10240;
                            // 读取压缩的返回数据
                            byte[] resultBuffer = new byte[bufferSize];
                            int inputSize = 1024;
                            byte[] tmpBuffer = new byte[inputSize + 1];
                            // Same growth rule as startSyncPostTask: reads of at most 1024 bytes
                            // into a buffer that doubles from 10240 whenever the next chunk would
                            // reach its end.
                            for(int length; (length = inputStream.read(tmpBuffer, 0, inputSize)) != -1; ) {
                                if (length + total >= bufferSize) {
                                    //缓冲区重算
                                    bufferSize = 2 * bufferSize;
                                    byte[] newBuffer = new byte[bufferSize];
                                    System.arraycopy(resultBuffer, 0, newBuffer, 0, total);
                                    resultBuffer = newBuffer;
                                }
                                System.arraycopy(tmpBuffer, 0, resultBuffer, total, length);
                                total += length;
                            }

                            // Zero bytes of compressed reply is turned into an exception, reported
                            // through the generic EXCEPTION callback.
                            if (total > 0) {
                                byte[] decodedData = ZlibUtils.decompress(Arrays.copyOf(resultBuffer, total));
                                String unzipBackStr = new String(decodedData, "utf-8");
                                outPutResult.append(unzipBackStr);
                            } else {
                                throw new Exception("返回数据无法解析");
                            }
                        } else {
                            String line = null;
                            while ((line = bufferedReader.readLine()) != null) {
                                outPutResult.append(line);
                            }
                        }

                        // A body that is not a single JSON object ends in the generic catch as
                        // EXCEPTION.
                        JSONObject responseObject = new JSONObject(outPutResult.toString());
                        if (!responseObject.isNull("Code") && !responseObject.isNull("Message")) {
                            String message = responseObject.getString("Message");
                            int code2 = responseObject.getInt("Code");

                            // Unlike startSyncPostTask, a non-zero Code still hands the parsed
                            // reply to the callback together with the message.
                            if(0 != code2){
                                handler.post(() -> completeBlock.onComplete(URLSessionResultCode.FAILED, responseObject, message));
                            } else {
                              handler.post(() -> completeBlock.onComplete(URLSessionResultCode.SUCCESS, responseObject, null));
                            }
                        } else {
                          // Replies without both Code and Message are passed on as SUCCESS without
                          // further checks.
                          handler.post(() -> completeBlock.onComplete(URLSessionResultCode.SUCCESS, responseObject, null));
                        }
                    }
                } catch (final IOException ioException) {
                    // Each outcome posts exactly one callback: the branches above post on a
                    // completed exchange, and these catches post on the first thrown exception.
                    ioException.printStackTrace();
                    handler.post(() -> completeBlock.onComplete(URLSessionResultCode.NETWORK_EXCEPTION, null, "[网络异常]\n" + ioException.toString()));
                } catch (final Exception exception) {
                    exception.printStackTrace();
                    handler.post(() -> completeBlock.onComplete(URLSessionResultCode.EXCEPTION, null, "[未知异常]\n" + exception.toString()));
                } finally {
                    // Streams are closed on the worker thread after the callback has been posted,
                    // so the callback must not rely on them.
                    try {
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }

                        if (dataOutputStream != null) {
                            dataOutputStream.close();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }

                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }

                    }
                    catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 功能描述：上传数据库日志文件
     */
    public static void  UploadDbLog(final Handler handler, final String strServerUrl, final String logFileType,
                                     final String dbFilePath,
                                     final URLSessionCompleteBlock completeBlock) {
      // Static and independent of the singleton: uploads a file's raw bytes as the POST body, with
      // no wrapping or compression, on a new thread.
      new Thread(new Runnable() {
        public void run() {

          URL url;
          HttpURLConnection httpURLConnection;
          OutputStream byteArrayOutputStream          = null;
          DataOutputStream dataOutputStream           = null;
          InputStream inputStream                     = null;
          InputStreamReader inputStreamReader         = null;
          BufferedReader bufferedReader               = null;
          try {

            File file = new File(dbFilePath);
            String name = file.getName();
            // The whole file is read before any connection is made, so a missing file fails with
            // an IOException reported as NETWORK_EXCEPTION and no request is sent.
            FileInputStream is = new FileInputStream(dbFilePath);
            // The array is sized from available() and filled with a single read.
            byte[] data = new byte[is.available()];
            is.read(data, 0, data.length);
            is.close();

            // The target is built by concatenation: with logFileType "crash" and a file named
            // "app.db", "crash_app.db" is appended directly to strServerUrl.
            url = new URL(strServerUrl + logFileType + "_" + name);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            //设置与数据请求方式
            httpURLConnection.setRequestMethod("POST");

            //设置config是否携带数据
            httpURLConnection.setDoOutput(true);
            //设置有数据返回
            httpURLConnection.setDoInput(true);

            //设置不使用缓存
            httpURLConnection.setUseCaches(false);

            //设置连接超时时间
            httpURLConnection.setConnectTimeout(15*1000);
            //设置读取超时时间
            httpURLConnection.setReadTimeout(30*1000);
            //设置请求字符格式
            httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
            //设置内容类型
            httpURLConnection.setRequestProperty("Content-type", "application/stream");
            //必须在connect之前写配置项

            httpURLConnection.setChunkedStreamingMode(0);
            // Chunked streaming is set before connect so the file body is streamed instead of
            // being buffered again to compute a length.
            httpURLConnection.connect();

            byteArrayOutputStream   = httpURLConnection.getOutputStream();
            dataOutputStream        = new DataOutputStream(byteArrayOutputStream);

            // The bytes are sent exactly as read from the file.
            byte[] requestData = data;
            dataOutputStream.write(requestData);
            dataOutputStream.flush();

            int code = httpURLConnection.getResponseCode();
            final String responseMessage = httpURLConnection.getResponseMessage();
            // The reply is handled as in doPostTask minus decompression: an error status, or a
            // body that is not a JSON object, means failure.
            if (httpURLConnection.getResponseCode() >= 300) {
              final int finalCode = code;
              handler.post(() -> completeBlock.onComplete(URLSessionResultCode.FAILED, null, "[HTTP请求失败]Code:"+ finalCode + " Message:" + responseMessage));
            } else {
              inputStream = httpURLConnection.getInputStream();
              inputStreamReader = new InputStreamReader(inputStream, "utf-8");
              bufferedReader = new BufferedReader(inputStreamReader);

              StringBuilder outPutResult = new StringBuilder();
              String line = null;
              while ((line = bufferedReader.readLine()) != null) {
                outPutResult.append(line);
              }

              // The text reply must be a single JSON object; otherwise JSONException reaches the
              // generic catch as EXCEPTION.
              JSONObject responseObject = new JSONObject(outPutResult.toString());
              if (!responseObject.isNull("Code") && !responseObject.isNull("Message")) {
                String message = responseObject.getString("Message");
                int code2 = responseObject.getInt("Code");

                // Non-zero Code reports FAILED with the server's message and still passes the
                // parsed reply.
                if(0 != code2){
                  handler.post(() -> completeBlock.onComplete(URLSessionResultCode.FAILED, responseObject, message));
                } else {
                    handler.post(() -> completeBlock.onComplete(URLSessionResultCode.SUCCESS, responseObject, null));
                }
              } else {
                  handler.post(() -> completeBlock.onComplete(URLSessionResultCode.SUCCESS, responseObject, null));
              }
            }
          } catch (final IOException ioException) {
            // Errors from the file read and from the network both land in this IOException catch,
            // so NETWORK_EXCEPTION may also mean the local file could not be read.
            ioException.printStackTrace();
              handler.post(() -> completeBlock.onComplete(URLSessionResultCode.NETWORK_EXCEPTION, null, "[网络异常]\n" + ioException.toString()));
          } catch (final Exception exception) {
            exception.printStackTrace();
              handler.post(() -> completeBlock.onComplete(URLSessionResultCode.EXCEPTION, null, "[未知异常]\n" + exception.toString()));
          } finally {
            // Closes only the streams that were opened, in one try, printing any close error
            // without posting a second callback.
            try {
              if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
              }

              if (dataOutputStream != null) {
                dataOutputStream.close();
              }

              if (inputStream != null) {
                inputStream.close();
              }

              if (inputStreamReader != null) {
                inputStreamReader.close();
              }

              if (bufferedReader != null) {
                bufferedReader.close();
              }

            }
            catch (IOException ioException) {
              ioException.printStackTrace();
            }
          }
        }
      }).start();
    }
}
