/*
 * Uploads one local file to the upload service in chunks of at most 500 KB, resuming at the byte
 * offset the server reports. run first asks the server for the file's state through
 * GetUpLoadFileDetail. A file already marked finished is reported as success at once. Otherwise
 * sendFileContent writes the next chunk as a multipart body into a cache file, doPost sends it,
 * and the reply's range becomes the next offset, so sendFileContent and uploadInitResponse call
 * each other once per chunk until the reply says finished. A TimerTask reads the shared counters
 * uploadedSize, tempUploadSize and fileSize to report progress, while the entity listener updates
 * tempUploadSize as bytes go out; after an outcome is reported mCallbackContext is nulled, and
 * setstop's cancel flag turns later results into code "6".
 */
package dlxx.framework.suger.util;

import android.util.Log;

import dlxx.framework.suger.http.https.HttpConnectionManager;
import dlxx.framework.suger.http.https.HttpConnectionTask;
import dlxx.framework.suger.http.https.IDataHttpListener;
import dlxx.framework.suger.http.model.GetUpLoadFileDetail;
import dlxx.framework.suger.http.response.FileDetailResponse;
import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.manager.Translate.Listener.BreakListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件分块断点上传
 */
public class BreakUploadUtil implements Runnable {
	/**
	 * Receives progress and the single final outcome; set to null after success or failure is
	 * reported, so when several error branches fire along one failure path only the first reaches
	 * the listener.
	 */
	private BreakListener mCallbackContext = null;
	/**
	 * Keeps the first detail model received for each file path; a later response for the same path
	 * does not replace it.
	 */
	private HashMap<String, FileDetailResponse.DLFileModel> mHashmap = new HashMap<String, FileDetailResponse.DLFileModel>();

	private DefaultHttpClient client = null;
	/**
	 * The POST in flight; clearNet aborts it and sets it to null, which is how setstop interrupts
	 * a running chunk.
	 */
	private HttpRequestBase request = null;
	/**
	 * Holds the path of the multipart body file written by parseData, not the bytes themselves;
	 * doPost reads it and resets it.
	 */
	private String dataBuf = null;
	private Hashtable<String, String> sendHead = null;
	/**
	 * Set by doPost just before each chunk is posted; ProgressTask measures elapsed milliseconds
	 * from it.
	 */
	long startTime = 0;
	// 上传进度定时器
	private Timer progressTimer = new Timer();
	protected boolean cancel = false;
	/**
	 * Length of the whole local file in bytes, refreshed before every chunk.
	 */
	protected double fileSize = 0;

	/**
	 * File bytes in the current chunk, end - start; for a 1,200,000-byte file this is 512000,
	 * 512000, then 176000.
	 */
	private double rangeSizeOfUpload = 0;
	// 上报服务器发送到第几个下标
	public double uploadedSize = 0;
	// 当前正在上传的分段上传到第几个下标
	protected double tempUploadSize = 0;
	/**
	 * Byte length of the whole multipart body file, boundary and part headers included, so
	 * slightly larger than rangeSizeOfUpload; the listener scales by the ratio of the two.
	 */
	double bufferLength = 1;

	public final static int UPLOAD_FINISHED = 0;

	public final static int UPLOAD_FAIL = 1;

	public final static int UPDATE_PROGRESS = 2;
	public final static int UPLOAD_CANCEL = 3;
	private String md5 = null;
	/**
	 * Last computed percentage, written by ProgressTask and truncated by getprogress.
	 */
	public double i = 0;
	// 一次性上传文件大小500k
	private static final int UPLOADSIZE = 500 * 1024;

	// 是否完成数据上传
	public final static String HASFINISHED = "1";

	public final static String NOTFINISHED = "0";

	/**
	 * Connection timeout (15 s) and socket read timeout (150 s) in milliseconds, applied in
	 * getHttpClient.
	 */
	protected static int timeout = 15 * 1000;
	protected static int wait_timeout = 150000;

	/**
	 * Shared 1024-byte read buffer that parseData uses for chunks larger than 1024 bytes.
	 */
	private final byte[] buffer = new byte[1024];
	private static String TAG = "UploadUtil";

	private String httpUrl;
	private String filename;

	/**
	 * A missing file is reported with "1" right here, and run later returns without reporting
	 * again; the upload URL is fixed at construction.
	 */
	public BreakUploadUtil(String filepath, BreakListener mCallbackContext) {
		this.filename = filepath;
		this.mCallbackContext = mCallbackContext;
		cancel = false;
		File file = new File(filepath);
		if (!file.exists()) {
			if (mCallbackContext != null) {
				mCallbackContext.fail("1");
			}
		}
		this.httpUrl = FusionCode.Address.UPLOADSERVICE + "category/saveblock.do";
	}

	// 开始上传
	public void run() {
		if (!new File(filename).exists()) {// 文件不存在，构造时已报告"1"
			return;
		}
		// sendErrorMessage(90) reports "90", or "6" if setstop was already called.
		if (filename.length() > 200) {// 路径超过200个字符时报错
			sendErrorMessage(90);
			return;
		}
		Log.d("cooker.9.22", "---444---");

		// The rest of the upload continues from the detail request's onReceiveData callback.
		getFileDetailByFilename(filename);

	}

	// 向服务器获取文件的断点上传字节位置
	public void getFileDetailByFilename(final String filename) {
		// If already cancelled, no request is sent and nothing is reported.
		if (!cancel) {
			GetUpLoadFileDetail dl = new GetUpLoadFileDetail(filename);
			dl.sendJsonRequest(new IDataHttpListener() {

				@Override
				public void onReceiveStream(InputStream result) {

				}

				@Override
				public void onReceiveHeaders(Header[] headers) {
					if (cancel) {
						return;
					}
				}

				@Override
				public void onReceiveError(int errorCode, String errorMsg) {
					// Returns silently when cancelled; otherwise reports "5" and drops the
					// listener.
					Logger.d(TAG, "-------------onReceiveError-------------------------");
					if (cancel) {
						return;
					}
					if (mCallbackContext != null) {
						if (cancel) {
							if (mCallbackContext != null) {
								mCallbackContext.fail("6");
							}
						} else {
							if (mCallbackContext != null) {
								mCallbackContext.fail("5");// 网络异常
							}
						}
						mCallbackContext = null;
					}
				}

				@Override
				public void onReceiveData(Object responseObj) {
					// A cancelled upload reports "6" here instead of starting to send chunks.
					if (cancel) {
						if (mCallbackContext != null) {

							if (cancel) {
								if (mCallbackContext != null) {
									mCallbackContext.fail("6");
								}
							} else {
								if (mCallbackContext != null) {
									mCallbackContext.fail("5");// 网络断开连接
								}
							}
							mCallbackContext = null;
						}
						return;
					} else {
						// Caches the model for this path, then hands the response to uploadfile to
						// decide between resuming and finishing.
						if (filename != null) {
							if (!mHashmap.containsKey(filename)) {
								mHashmap.put(filename, ((FileDetailResponse) responseObj).model);
							}
						}

						uploadfile((FileDetailResponse) responseObj);
					}

				}

				@Override
				public void onNetNotConnected(int errorCode, String errorMsg) {
					// Reports "6" if cancelled, otherwise "5"; the listener is nulled either way.
					if (cancel) {
						if (mCallbackContext != null) {

							if (cancel) {
								if (mCallbackContext != null) {
									mCallbackContext.fail("6");
								}
							} else {
								if (mCallbackContext != null) {
									mCallbackContext.fail("5");// 网络断开连接
								}
							}
							mCallbackContext = null;
						}
						return;
					}
					if (mCallbackContext != null) {
						if (cancel) {
							if (mCallbackContext != null) {
								mCallbackContext.fail("6");
							}
						} else {
							if (mCallbackContext != null) {
								mCallbackContext.fail("5");// 网络异常
							}
						}
						mCallbackContext = null;
					}
				}
			});

		}

	}

	// -------------------------------------------------------------------断点续传部分

	// 文件上传
	private void uploadfile(FileDetailResponse response) {

		// range is the server's count of bytes already stored, as a decimal string parsed later
		// with Integer.valueOf.
		String range = response.model.range;// 获取文件已经上传的长度
		String md5 = response.model.md5;
		String filelocal = response.model.filelocal;
		String uuid = response.model.uuid;
		// isfinished "0" resumes sending, "1" reports success with the server's uuid, and any
		// other value is a failure.
		if (response.model.isfinished.equals(NOTFINISHED)) {// 未完成，继续上传
			if (cancel) {
				if (mCallbackContext != null) {
					if (cancel) {
						if (mCallbackContext != null) {
							mCallbackContext.fail("6");
						}
					} else {
						if (mCallbackContext != null) {
							mCallbackContext.fail("5");// 网络断开连接
						}
					}
					mCallbackContext = null;
				}
				return;
			}

			Logger.d(TAG, "--\u7b2c\u4e8c\u9636\u6bb5\u5f00\u59cb--" + range + "---" + filelocal + "----" + md5);
			// Sends the local path held in filename; the server's filelocal is only logged.
			FileUpload(range, filename, md5);
		} else if (response.model.isfinished.equals(HASFINISHED)) {
			if (cancel) {
				if (mCallbackContext != null) {
					if (cancel) {
						if (mCallbackContext != null) {
							mCallbackContext.fail("6");
						}
					} else {
						if (mCallbackContext != null) {
							mCallbackContext.fail("5");// 网络断开连接
						}
					}
					mCallbackContext = null;
				}
				return;
			}

			Logger.d(TAG, "----------\u5df2\u7ecf\u4e0a\u4f20\u5b8c\u6210---------");
			// Stops any progress timer before reporting success so no progress call follows the
			// result.
			if (progressTimer != null) {
				progressTimer.cancel();
			}

			if (mCallbackContext != null) {
				mCallbackContext.success(uuid);
				mCallbackContext = null;
			}

		} else {
			// Unknown isfinished value: "6" if cancelled, else "5".
			if (mCallbackContext != null) {
				if (cancel) {
					if (mCallbackContext != null) {
						mCallbackContext.fail("6");
					}
				} else {
					if (mCallbackContext != null) {
						mCallbackContext.fail("5");// 网络异常
					}
				}
				mCallbackContext = null;
			}

		}
	}

	// 开始文件上传
	public void FileUpload(String range, String Filelocal, String md5) {

		// Stops a timer left from earlier; sendFileContent starts a fresh one for each chunk.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		this.md5 = md5;
		if (cancel) {
			sendErrorMessage(0);
			return;
		}
		// The NOTFINISHED flag routes uploadInitResponse straight into chunk sending; its uuid
		// argument is used only in the finished branch, so this literal is never reported.
		uploadInitResponse(range, new File(Filelocal), NOTFINISHED, "uuid");
	}

	// 设置超时时间
	public HttpClient getHttpClient(String url) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, wait_timeout);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		// Reuses a client kept by HttpConnectionManager for this URL when one exists, else builds
		// a new one with the same parameters.
		HttpClient client = HttpConnectionManager.getInstance().getClientFromUrl(url, httpParameters);
		if (null == client) {
			client = HttpConnectionTask.getNewHttpClient(httpParameters);
		}

		return client;
	}

	// 接收上传返回的数据
	void uploadInitResponse(String range, File mfile, String isfinish, String uuid) {
		// Entered once per chunk with the offset the server last confirmed; NOTFINISHED sends the
		// next chunk, anything else ends the upload.
		if (isfinish.equals(NOTFINISHED)) {
			try {
				this.mrange = range;
				// uploadedSize becomes the confirmed offset and tempUploadSize restarts at 0, so
				// progress is offset plus bytes of the current chunk.
				this.uploadedSize = Integer.valueOf(range);
				this.fileSize = mfile.length();
				this.tempUploadSize = 0;
				Logger.d(TAG, "---------uploadInitResponse------------mfile.getAbsolutePath() = "
						+ mfile.getAbsolutePath());
				sendFileContent(range, mfile);
			} catch (JSONException e) {
				// Cancellation inside sendFileContent arrives here as an IOException, so
				// sendErrorMessage reports "6" rather than "5".
				sendErrorMessage(0);
				Logger.d(TAG, "---------uploadInitResponse------------e.getMessage() = " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				sendErrorMessage(0);
				Logger.d(TAG, "------uploadInitResponse---------------e.getMessage() =" + e.getMessage());
				e.printStackTrace();
			}
		} else if (cancel) {
			sendErrorMessage(0);
		} else {
			// Server reported finished: report the filecode parsed from the last reply.
			sendUploadSuccessMessage(uuid);
			Logger.d(TAG, "------\u4e0a\u4f20\u5b8c\u6210---------------");

		}
	}

	private String mrange;
	private int start;
	private int end;

	private String result;
	private HashMap<String, File> files = new HashMap<String, File>();
	protected Timer timer;
	protected TimerTask timerTask;
	private String BOUNDARY;
	protected int responseCode;
	String mTemprange;// 每次上报分段用
	String misfinish;
	String uuid;

	/**
	 * Synchronized so two chunk sends on one instance cannot interleave their use of start, end,
	 * BOUNDARY and dataBuf.
	 */
	private synchronized void sendFileContent(String range, File mfile) throws JSONException, IOException {
		if (cancel) {
			// Each cancel check throws IOException so uploadInitResponse's catch reports the
			// cancellation.
			throw new IOException();
		}
		result = null;
		Logger.d(TAG, "-------mfile.getName(), = " + mfile.getName());
		// files is cleared and refilled with only this file, so each request carries one part.
		files.clear();
		files.put(mfile.getName(), mfile);
		// Example: range "512000" on a 1,200,000-byte file gives start 512000, end 1024000; range
		// "1024000" gives end 1536000, clipped to 1200000.
		start = Integer.valueOf(range);
		end = start + UPLOADSIZE;
		if (end > mfile.length()) {
			end = (int) mfile.length();

		}

		// start exceeds end only when the server's offset lies past the file's length; start equal
		// to end still posts an empty part.
		if (start > end) {
			Logger.d(TAG, "-------------\u5206\u6bb5\u51fa\u9519----------------start = " + start + "----end = " + end);
			sendErrorMessage(0);
			return;
		}
		if (cancel) {
			throw new IOException();
		}
		// A cancelled java.util.Timer cannot schedule again, so each chunk needs a new Timer.
		progressTimer = null;
		progressTimer = new Timer();
		progressTimer.schedule(new ProgressTask(), 400, 500);
		Logger.e(TAG, "-----\u5f00\u59cb\u5206\u5757----" + "files = " + mfile.getAbsolutePath() + "--start = " + start + "----end = "
				+ end + "-----length = " + mfile.length() + "----end -start=" + (end - start) + "----range = " + range);
		// Boundary is "7b" plus the last 10 characters of a random UUID, regenerated per chunk;
		// doPost reuses it for the Content-Type header.
		BOUNDARY = UUID.randomUUID().toString(); // 边界标识
		BOUNDARY = "7b" + BOUNDARY.substring(BOUNDARY.length() - 10);
		rangeSizeOfUpload = end - start;
		if (cancel) {
			throw new IOException();
		}
		dataBuf = parseData(files, BOUNDARY, start, end);
		if (cancel) {
			throw new IOException();
		}
		// doPost returns null on any failure after reporting it itself.
		result = doPost();
		if (cancel) {
			throw new IOException();
		}
		progressTimer.cancel();
		dataBuf = null;
		Logger.e(TAG, "---\u7ed3\u675f\u83b7\u53d6\u670d\u52a1\u5668\u8fd4\u56de\u7ed3\u679c--" + result);
		// 服务器返回空值
		if (result == null) {
			// If doPost already reported the failure, the listener is null and this call only
			// stops the timer.
			Logger.d(TAG, "-------------\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u4e3aNull--------------");
			sendErrorMessage(0);
		} else {
			try {
				// Expected reply shape: result.data with range, isfinished, and filecode when
				// finished.
				JSONObject mjson = new JSONObject(result);
				mjson = mjson.getJSONObject("result").getJSONObject("data");
				mTemprange = mjson.getString("range");
				misfinish = mjson.getString("isfinished");
				if (HASFINISHED.equals(misfinish)) {// 上传完成时读取服务器返回的文件编码
					uuid = mjson.getString("filecode");
				} else {
					uuid = "uuid";
				}
			} catch (Exception e) {
				Logger.d(TAG, "-------------\u89e3\u6790json\u51fa\u9519-------------");
				sendErrorMessage(0);
				return;
			}
			if (cancel) {
				throw new IOException();
			}
			// Chains to the next chunk with the server's new offset; each chunk adds two nested
			// calls to the stack until the reply says finished.
			uploadInitResponse(mTemprange, mfile, misfinish, uuid);
		}

	}

	private String randomStr;

	/**
	 * 生成请求参数,并复制到本地文件
	 * 
	 * @return 本次请求参数生成的文件的完整路径
	 * @throws IOException
	 **/
	private String parseData(Map<String, File> files, String BOUNDARY, int start, int end) throws IOException {
		// The timestamped cache file is written completely before the POST, so the request length
		// is known; doPost deletes it afterwards.
		FileOutputStream outSte = null;
		// 先把数据写进本地临时文件
		String mfile_temp = ExternalStorage.getSDCacheDir(FusionField.mAppContext, "cache")
				+ "/uploadfile" + System.currentTimeMillis() + ".txt";
		try {
			File mfileTemp = new File(mfile_temp);
			if (!mfileTemp.exists()) {
				mfileTemp.createNewFile();
			}
			outSte = new FileOutputStream(mfileTemp);
			// The body uses twelve dashes, which is "--" followed by the boundary "----------" +
			// BOUNDARY declared in doPost's Content-Type, as multipart delimiters require.
			String PREFIX = "------------", LINEND = "\r\n";
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
					sb.append(file.getKey());
					sb.append("\"");
					sb.append(LINEND);
					sb.append("Content-Type: application/octet-stream");
					sb.append(LINEND);
					sb.append(LINEND);
					outSte.write(sb.toString().getBytes());
					RandomAccessFile raf = null;
					try {
						raf = new RandomAccessFile(file.getValue(), "r");
						// Starts reading at the chunk's offset in the source file.
						raf.seek(start);
						int len = -1;
						int tempLen = 0;
						byte[] curBuffer;
						// Chunks of 1024 bytes or fewer get an exact-size buffer; larger ones
						// start with the shared 1024-byte buffer.
						if (end - start - 1024 < 1) {
							curBuffer = new byte[end - start];
						} else {
							curBuffer = buffer;
						}
						// Example, 3000-byte chunk: read 1024, 1976 remain (< 2048) so the buffer
						// becomes 1976; read 1976, tempLen reaches 3000 and the next pass breaks
						// without reading past end.
						while ((len = raf.read(curBuffer)) != -1) {
							if (tempLen < end - start) {// 本段尚未写满
								outSte.write(curBuffer, 0, len);
								outSte.flush();
								tempLen += len;
								// 剩余不足2k时按剩余长度分配缓冲区
								if (end - start - tempLen < 2 * 1024) {
									curBuffer = new byte[end - start - tempLen];
								}
							} else {
								break;
							}
						}
						// 发送文件数据完成
						outSte.write(LINEND.getBytes());
					} finally {
						if (raf != null) {
							Util.safeClose(raf);
						}
					}
				}
				// 发送结束数据
				byte[] end_data = (PREFIX + BOUNDARY + "--" + LINEND).getBytes();
				outSte.write(end_data);
			}
		} finally {
			if (outSte != null) {
				Util.safeClose(outSte);
			}
		}
		Logger.d(TAG, "--------------parseData-----------------");
		return mfile_temp;
	}

	private String doPost() {
		String result = null;
		File temp = null;
		HttpEntity entity = null;
		try {
			Logger.d(TAG, "----\u7b2c\u4e8c\u9636\u6bb5------httpUrl = " + httpUrl);

			request = new HttpPost(httpUrl);
			if (dataBuf != null) {

				// Resets per-chunk progress state before the entity starts streaming; bufferLength
				// must be set before listener calls divide by it.
				File tempFile = new File(dataBuf);
				// 只是置初值
				tempUploadSize = 0;
				startTime = System.currentTimeMillis();
				bufferLength = tempFile.length();
				randomStr = BOUNDARY;
				// The entity streams the body file and reports bytes sent through listener, which
				// feeds tempUploadSize.
				entity = new CustomFileEntityManager(tempFile, "multipart/form-data; boundary=----------" + randomStr,
						listener);
				((HttpPost) request).setEntity(entity);
				dataBuf = null;
				temp = tempFile;

			}
			// Headers are rebuilt for every chunk so range, truesize, timestamp and hash match
			// this request.
			setRequestHeaders();
			responseCode = 0;
			Logger.e(TAG, "----------------cancel = " + cancel);
			// A cancel that arrived while the body was prepared aborts before anything is sent.
			if (cancel) {
				if (request != null) {
					request.abort();
				}
				throw new InterruptedException("Connection canceled");
			}

			HttpResponse response = null;
			try {
				Logger.d(TAG, "-----------doPost--------------------" + bufferLength);
				response = getHttpClient(httpUrl).execute(request);
				responseCode = response.getStatusLine().getStatusCode();

			} catch (ConnectTimeoutException e) {
				Logger.d(TAG, "ConnectTimeoutException");
				sendErrorMessage(0);
				throw new InterruptedException("ConnectTimeoutException");
			} catch (SocketException e) {
				Logger.d(TAG, "---------SocketException----------------");
				sendErrorMessage(0);
				throw new InterruptedException("SocketException");

			} catch (SocketTimeoutException e) {
				Logger.d(TAG, "---------SocketTimeoutException----------------");
				sendErrorMessage(0);
				throw new InterruptedException("SocketTimeoutException");
			} finally {
				// Runs even after a successful execute, so a cancel during the transfer always
				// ends as failure "6".
				if (cancel) {
					sendErrorMessage(0);
					throw new InterruptedException("Connection canceled");
				}
			}
			Logger.d(TAG, "-----------------------responseCode = " + responseCode);
			if (cancel) {
				sendErrorMessage(0);
				throw new InterruptedException("Connection canceled");
			}
			// Only 200 yields a result; 401 reports failure but returns null, and the other codes
			// report and throw, landing in the catches below.
			switch (responseCode) {
			case 200:// 请求完成，且有响应结果
				if (response != null) {
					Logger.d(TAG, "---------doPost----------------" + response);
				}
				// An empty 200 body makes getData return null, and the resulting exception ends in
				// the Throwable catch as a failure.
				result = new String(getData(response));
				break;
			case 503:
				sendErrorMessage(0);
				throw new InterruptedException("Connection busy");
			case 401:
				sendErrorMessage(0);
				break;
			case 403:
			case 500:
			case 502:
				sendErrorMessage(0);
				throw new InterruptedException("Connection bad request");
			default:
				Logger.d(TAG, "---doPost-----Connection response error:" + responseCode);
				sendErrorMessage(0);
				throw new IOException("Connection response error:" + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendErrorMessage(0);
			Logger.d(TAG, "---------------doPost-----------------" + e.getMessage());
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			sendErrorMessage(0);
			Logger.d(TAG, "---------------doPost-----------------" + e1.getMessage());

		} catch (Throwable e2) {
			e2.printStackTrace();
			sendErrorMessage(0);
			Logger.d(TAG, "---------------doPost-----------------" + e2.getMessage());

		} finally {
			// Deletes the body file and releases the request whether the post succeeded or not.
			if (temp != null) {
				temp.delete();
			}
			clearNet();
			System.gc();
		}
		return result;
	}

	/** 对请求中的元素进行排序，然后拼装起来做MD5 */
	private String sortAndCalHash(String[] strings) {
		// Sorting in place makes the hash independent of argument order; the sorted values are
		// concatenated and hashed with MD5.
		Arrays.sort(strings);
		StringBuilder sb = new StringBuilder();
		for (String elem : strings) {
			sb.append(elem);
		}
		return MD5.calMd5(sb.toString());
	}

	/**
	 * Scheduled per chunk 400 ms after start and then every 500 ms, until the chunk's timer is
	 * cancelled.
	 */
	public class ProgressTask extends TimerTask {
		public void run() {
			// Example: a 512200-byte body and 2000 ms elapsed give speed 2561.1; the remaining
			// time below is bytes left divided by this value.
			double speed = (bufferLength * 10) / (System.currentTimeMillis() - startTime);
			if (speed < 1) {
				Logger.e("UploadTask", "Lower for upload");
			}
			// This is skipped until the current part has reported bytes sent, which stops a stale
			// reading right after a new part starts, and once an outcome has cleared the callback.
			BreakListener callback = mCallbackContext;
			if (tempUploadSize != 0 && callback != null) {
				Logger.d(TAG, "---" + uploadedSize + "---" + tempUploadSize + "---" + fileSize);
				// Example: offset 512000, 256000 sent of this chunk, file 1,200,000 gives 64%.
				i = (uploadedSize + tempUploadSize) / fileSize * 100;
				Logger.d(TAG, "--\u53cd\u9988\u8fdb\u5ea6----" + i);
				double last = fileSize - (uploadedSize + tempUploadSize);
				double last_time = last / speed;
				callback.onprogress(i, fileSize, last, speed, last_time);
			}

		}
	}

	CustomFileEntityManager.ProgressListener listener = new CustomFileEntityManager.ProgressListener() {

		@Override
		public void transferred(long num) {
			// Maps body bytes sent to file bytes: 256100 of a 512200-byte body on a 512000-byte
			// chunk gives 256000.
			tempUploadSize = num / bufferLength * rangeSizeOfUpload;
		}
	};

	/**
	 * Reads the whole response body; returns null when there is no entity or the body is empty.
	 */
	public final byte[] getData(HttpResponse response) throws IllegalStateException, IOException {
		HttpEntity entity = response.getEntity();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream inputStream = null;
		if (entity != null) {
			try {
				inputStream = entity.getContent();
				byte[] rec = new byte[4096];
				int readMore = 0;
				while ((readMore = inputStream.read(rec)) != -1) {
					b.write(rec, 0, readMore);
				}
				if (b.size() > 0) {
					return b.toByteArray();
				}

			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (b != null) {
					b.close();
				}
			}
		} else {
			if (inputStream != null) {
				inputStream.close();
			}
			if (b != null) {
				b.close();
			}
		}
		return null;
	}

	/**
	 * Copies the freshly built sendHead map onto the current request; does nothing if no request
	 * exists.
	 */
	public void setRequestHeaders() {// 设置POST或者PUT请求的Header
		if (request != null) {
			setHeader();
			Set<String> s = sendHead.keySet();
			Iterator<String> io = s.iterator();
			while (io.hasNext()) {
				String key = io.next();
				request.setHeader(key, sendHead.get(key));
			}
		}
	}

	/**
	 * Aborting an already finished request is caught and only logged; request is nulled in every
	 * case.
	 */
	protected void clearNet() {
		try {
			if (request != null) {
				request.abort();
			}
		} catch (Exception e) {
			Logger.d("clear net Exception:", e.toString());
		} finally {
			request = null;
		}
	}

	public void setHeader() {
		if (sendHead == null) {
			sendHead = new Hashtable<String, String>();
		}

		String appcode = FusionCode.Address.appcodeIM;
		sendHead.clear();

		sendHead.put("range", mrange);
		sendHead.put("username", "101");
		sendHead.put("hashcode", md5);
		// String.valueOf on a double, so a 512000-byte chunk is sent as "512000.0".
		sendHead.put("truesize", String.valueOf(rangeSizeOfUpload));

		String deviceId = DeviceUtil.getDeviceId();
		String appClientCode = FusionField.appcode;// APPID
		String appServerCode = "SAVEBLOCK";
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String preHash = "PRE_HASH_PLACEHOLDER";

		// The hash covers the same six values in sorted order, so the values sent in the headers
		// below have to match the ones hashed here.
		String hash = sortAndCalHash(new String[] { deviceId, appClientCode, appcode, appServerCode, timeStamp, preHash });

		sendHead.put("deviceId", deviceId);
		sendHead.put("APPCLIENTCODE", appClientCode);
		sendHead.put("APPCODE", appcode);
		sendHead.put("APPSERVERCODE", appServerCode);
		sendHead.put("TIMESTAMP", timeStamp);
		sendHead.put("HASH", hash);
		sendHead.put("User-Agent", FusionField.userAgent);
	}

	/**
	 * Code priority: cancelled gives "6", 90 gives "90", anything else "5"; the listener is then
	 * nulled so only the first report counts.
	 */
	protected void sendErrorMessage(int ret) {

		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (cancel) {
			if (mCallbackContext != null) {
				mCallbackContext.fail("6");
			}
		} else {
			if (ret == 90) {
				if (mCallbackContext != null) {
					mCallbackContext.fail(ret + "");// 路径长度限制
				}
			} else {
				if (mCallbackContext != null) {
					mCallbackContext.fail("5");// 网络异常
				}
			}

		}
		mCallbackContext = null;
	}

	/**
	 * Stops progress reporting, reports the file code, then drops the listener.
	 */
	protected void sendUploadSuccessMessage(String uuid) {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (mCallbackContext != null) {
			mCallbackContext.success(uuid);
		}
		mCallbackContext = null;
	}

	/**
	 * Sets cancel before aborting, so the exception the abort causes in doPost is reported as "6".
	 */
	public void setstop() {
		cancel = true;
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		clearNet();
	}

	/**
	 * Whole-number percentage from the last ProgressTask run; stays 0 until a chunk reports bytes
	 * sent.
	 */
	public int getprogress() {
		return (int) i;
	}

}
