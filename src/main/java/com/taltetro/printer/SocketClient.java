/*
 * Minimal TCP client: connect opens a socket with a 5-second connect timeout, 5-second read
 * timeout and 1024-byte buffers. socketSend writes and flushes. socketReceive polls for whatever
 * reply arrives, and close releases the streams and the socket.
 */
package com.taltetro.printer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	public final int BufferSize = 1024;
	
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;

	/**
	 * 连接服务器
	 * 
	 * @param host
	 *            连接服务器的ip地址
	 * @param port
	 *            连接服务器的端口号
	 *
	 */
	public boolean connect(String host, String port) throws Exception {
		try {
			// A non-numeric port throws NumberFormatException, which the generic catch logs and
			// rethrows. An unknown host is turned into a plain Exception with a fixed message.
			int porti = Integer.valueOf(port);
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, porti), 5000);
			socket.setSendBufferSize(BufferSize);
			socket.setReceiveBufferSize(BufferSize);
			// 设置数据接收超时时间
			socket.setSoTimeout(5000);

			// 获得输入流和输出流，以进行数据通信
			in = socket.getInputStream();
			out = socket.getOutputStream();
			Log.v("TAG", "connected To Server!");

			return true;
		} catch (UnknownHostException e) {
			Log.v("UnknownHostException", "connectToServer", e);
			throw new Exception("未知的服务器主机！");
		} catch (Exception e) {
			Log.v("Exception", "connectToServer", e);
			throw e;
		}

	}

	/**
	 * 断开向服务器的连接
	 */
	public void close() {
		try {
			if (out != null) {
				out.close();
			}

			if (in != null) {
				in.close();
			}

		} catch (Exception e) {
			Log.v("Exception", "close", e);
		}

		try {
			if (socket != null) {
				socket.close();
				// Clearing socket means a later socketSend or socketReceive needs a new connect
				// first.
				socket = null;
			}
		} catch (Exception e) {
			Log.v("Exception", "close", e);
		}

		Log.v("TAG", "disconnected To Server!");
	}

	/**
	 * 向服务器发送数据
	 * 
	 * @param data
	 *            待发送的数据
	 */
	public void socketSend(byte[] data) throws Exception {
		// connect must have succeeded first; before that, and after close, socket is null.
		if (this.socket.isConnected() == false)
			throw new Exception("打印尚未连接,不能打印!");

		out.write(data);
		out.flush();

	}

	/**
	 * 接收一个段数据
	 * 
	 * @throws IOException
	 */
	public byte[] socketReceive() throws IOException {

		if (this.socket.isConnected() == false)
			return null;

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();

		// The 2000 ms limit applies only before the first byte arrives. Once anything is buffered,
		// the first moment with no bytes available returns the data. With nothing received, or
		// when input is shut down, the result is null.
		long debugtime = System.currentTimeMillis();

		while (this.socket.isConnected()) {

			if (in.available() == 0) {
				if (this.socket.isInputShutdown()) {
					break;
				}
				if (bOut.size() > 0) {
					Log.v("TAG", "Receive 接收完成:" + bOut.size());
					return bOut.toByteArray();
				}

				if (System.currentTimeMillis() - debugtime > 2000) {
					Log.v("TAG", "socketCommSend 通过超时!");
					break;
				}
			} else {
				// Bytes are read one at a time, and only when available() reports data, so this
				// read does not wait on the 5-second timeout.
				bOut.write(in.read());
			}

		}

		return null;
	}
}
