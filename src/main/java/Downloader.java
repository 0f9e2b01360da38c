/*
 * Fetches a URL over a MIDP HttpConnection on a background thread and buffers the whole body in
 * memory, reporting state changes and percentage progress to an optional Updatable listener.
 * startDownload stores the URL and starts a thread whose run calls download. download fills data
 * and byteCount, which getText and getRawText later turn into strings, so those are meant for use
 * after STATUS_DONE. urlEncode is a standalone helper that percent-encodes a value.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Downloader extends Thread {
	public String url;
	Updatable listener;
	/**
	 * The STATUS_ values are the state argument given to the listener; ERROR_CODE is the value
	 * sent with STATUS_ERROR, both for a non-200 response and for an exception.
	 */
	public final static byte STATUS_IDLE = 0;
	public final static byte STATUS_DONE = 1;
	public final static byte STATUS_PROGRESS = 2;
	public final static byte STATUS_ERROR = 3;
	public final static byte ERROR_CODE = 101;
	private int progress;
	public byte[] data;
	private boolean cancelled;
	/**
	 * Number of bytes stored by the current download; the text getters use it as the length, so
	 * unused growth space at the end of data is ignored.
	 */
	private int byteCount;

	public void startDownload(String url) {
		try {
			// If this throws, url keeps its previous value and the thread is still started below.
			this.url = new String(url.getBytes("UTF-8"));
			System.out.println(this.url);
		} catch (Exception e) {

		}
		progress = 0;
		// The new thread wraps this object, so run executes there while this Downloader itself is
		// not started as a thread.
		new Thread(this).start();
	}

	public static String urlEncode(String value) {
		char[] chars = new char[value.length()];
		value.getChars(0, value.length(), chars, 0);
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < chars.length; ++i) {
			// Stops at the first NUL; ASCII letters, digits and -_.~ pass unchanged, other ASCII
			// such as ' ', '&' or '=' and all others become lowercase UTF-8 escapes, e.g. ' '
			// gives %20 and 'é' gives %c3%a9.
			if (chars[i] == 0) {
				break;
			} else if (chars[i] < 0x80) {
				if (Character.isDigit(chars[i]) || Character.isLowerCase(chars[i])
						|| Character.isUpperCase(chars[i]) || "-_.~".indexOf(chars[i]) >= 0) {
					buf.append(chars[i]);
				} else {
					buf.append(chars[i] < 0x10 ? "%0" : "%").append(
							Integer.toHexString(chars[i]));
				}
			} else if (chars[i] < 0x800) {
				buf.append('%').append(
						Integer.toHexString(0xC0 | (chars[i] >> 6 & 0x1F)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] & 0x3F)));
			} else if (chars[i] < 0x10000) {
				buf.append('%').append(
						Integer.toHexString(0xE0 | (chars[i] >> 12 & 0xF)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] >> 6 & 0x3F)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] & 0x3F)));
			} else if (chars[i] < 0x200000) {
				buf.append('%').append(
						Integer.toHexString(0xF8 | (chars[i] >> 18 & 0x7)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] >> 12 & 0x3F)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] >> 6 & 0x3F)));
				buf.append('%').append(
						Integer.toHexString(0x80 | (chars[i] & 0x3F)));
			}
		}

		return buf.toString();
	}

	/**
	 * 按百分比设置当前进度
	 * 
	 * @param progress 当前进度百分比
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * 获得当前进度
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 下载线程运行
	 */
	public void run() {
		// download catches Exception itself, so only the close calls in its finally block can
		// reach this handler, and the listener gets no extra notification.
		try {
			download(url);
		} catch (IOException ioe) {

		}
	}

	/**
	 * 下载指定URL到RAM
	 */
	public void download(String url) throws IOException {
		HttpConnection connection = null;
		int responseCode;
		int responseLength;
		int byteRead;
		int numread = 0;
		InputStream input = null;

		// Resetting before connecting lets a reused Downloader start again from 0%.
		notifyListener(Downloader.STATUS_IDLE, 0);
		progress = 0;

		try {
			// Open an HTTP Connection
			connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE);
			// With connectionMode 0 the request carries a fixed X-Online-Host header; otherwise it
			// sends close, form content-type and language headers.
			if (GameCanvas.connectionMode == 0) {
				connection.setRequestProperty("X-Online-Host",
						"gameportal.example:8080");
			} else {
				connection.setRequestProperty("Connection", "Close");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept_language", "zh-cn");
			}
			input = connection.openInputStream();
			// The status is checked before any byte is read, so an empty body is checked too;
			// anything but 200 drops the data and reports ERROR_CODE.
			responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				input.close();
				connection.close();
				data = null;
				System.gc();
				notifyListener(Downloader.STATUS_ERROR, ERROR_CODE);
				return;
			}

			// getLength gives -1 when the length is unknown; 1024 is then assumed, so reading
			// stops after 1024 bytes.
			responseLength = (int) connection.getLength();
			if (responseLength < 0)
				responseLength = 1024;
			data = new byte[Math.min(responseLength, 1024)];

			byteCount = 0;
			while ((byteRead = input.read()) != -1) {
				byteCount++;
				if (numread >= data.length) {
					// Doubling continues until the buffer exceeds half the length, then it jumps
					// to the exact length; for 5000 bytes: 1024, 2048, 4096, 5000.
					int size = (data.length > responseLength / 2) ? responseLength
							: data.length * 2;
					byte[] grown = new byte[size];
					System.arraycopy(data, 0, grown, 0, numread);
					data = grown;
				}
				data[numread] = (byte) byteRead;
				numread++;
				// Stops at the declared length even if the server sends more bytes.
				if (numread >= responseLength)
					break;
				// Stop when cancelled
				if (cancelled) {
					// A cancelled download still falls through to the 100% and STATUS_DONE
					// notifications below.
					break;
				}
				// Refresh percentage of progress
				if (numread * 100 / responseLength != progress) {
					progress = numread * 100 / responseLength;
					notifyListener(Downloader.STATUS_PROGRESS, progress);
				}
			}

			progress = 100;
			notifyListener(Downloader.STATUS_PROGRESS, progress);
			notifyListener(Downloader.STATUS_DONE, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			notifyListener(Downloader.STATUS_ERROR, ERROR_CODE);
		} finally {
			// A stream or connection that never opened was already reported by the catch.
			if (input != null)
				input.close();
			if (connection != null) {
				connection.close();
			}
			System.gc();
		}
	}

	/**
	 * 取得下载值为文本
	 */
	public String getText() {
		// Decodes only the first byteCount bytes and trims surrounding whitespace and control
		// characters.
		String byteToString = new String(GameCanvas.decodeUtf8(data, 0,
				byteCount));
		return byteToString.trim();
	}

	/**
	 * 通知改变状态
	 */
	protected final void notifyListener(int state, int data) {
		// With no listener set, notifications are dropped.
		if (listener != null)
			listener.notifyListener(state, data);
	}

	/**
	 * 取得下载原始数据
	 */
	public String getRawText() {
		// Uses the platform default charset without trimming.
		String byteToString = new String(data, 0, byteCount);
		return byteToString;
	}

	/**
	 * 设置监听对象
	 */
	public void setListener(Updatable listener) {
		this.listener = listener;
	}
}
