/*
 * HTTP request body backed by a file, for Apache HttpClient uploads. Each getContent or writeTo
 * call opens a fresh FileInputStream, which is what lets isRepeatable return true, and writeTo
 * streams 4 KB chunks while reporting the running total to the optional listener.
 */
package dlxx.framework.suger.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * 以文件为内容的请求体，写出时报告累计已发送的字节数
 */
public class CustomFileEntityManager extends AbstractHttpEntity {

	public interface ProgressListener {
		void transferred(long bytesSoFar);
	}

	private final File mFile;
	private final ProgressListener mListener;

	public CustomFileEntityManager(File file, String contentType, ProgressListener listener) {
		mFile = file;
		mListener = listener;
		setContentType(contentType);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return mFile.length();
	}

	@Override
	public InputStream getContent() throws IOException {
		return new FileInputStream(mFile);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(mFile);
		try {
			byte[] buffer = new byte[4096];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				if (mListener != null) {
					// The count is cumulative, not per chunk: a 10,000-byte file read in full
					// chunks reports 4096, 8192, then 10000.
					mListener.transferred(sent);
				}
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
