/*
 * Carries out the first upload stage: it sends the file name, type, size and MD5 hash to the
 * upload service and turns the reply into a FileDetailResponse with block size, range, hash and a
 * completion flag. All request values are computed in the constructor from the local path.
 */
package dlxx.framework.suger.http.model;

import dlxx.framework.suger.http.https.HttpDataBase;
import dlxx.framework.suger.http.response.FileDetailResponse;
import dlxx.framework.suger.manager.Cryptography.MD5;
import dlxx.framework.suger.util.FileManager;
import dlxx.framework.suger.util.FusionCode;
import dlxx.framework.suger.util.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一阶段发送文件信息，获得上传文件结构体FileDetailModel
 * 
 */
public class GetUpLoadFileDetail extends HttpDataBase {



	protected String url = null;
	private String username;
	private String hashcode;
	private String filetype;
	private String filename;
	private String filesize;
	private String filelocal;
	private boolean isRepeatUpload;

	public GetUpLoadFileDetail(String fileAdress) {
		filelocal = fileAdress;
		File mfile = new File(fileAdress);
		setIM(true);
		username = "";
		// The hash and size are taken once, at construction, so later changes to the file are not
		// reflected; File.length() gives 0 for a missing file.
		hashcode = MD5.getMD5(mfile);
		filesize = String.valueOf(mfile.length());
		filetype = FileManager.getFileTypeString(mfile.getName());
		filename = mfile.getName();
		isRepeatUpload = false;
		url = FusionCode.Address.UPLOADSERVICE + "category/savefileinfo.do";
	}

	@Override
	protected String initUrl() {
		Logger.d("UploadUtil", "----第一阶段------url = " + url);
		return url;
	}

	@Override
	protected String initBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", username);
		json.put("hashcode", hashcode);
		json.put("filesize", filesize);
		// An empty type becomes "notype", and the field itself is changed, so later calls send the
		// same value.
		if (filetype.equals(""))
			filetype = "notype";
		json.put("filetype", filetype);
		json.put("filename", filename);
		return json.toString();
	}

	@Override
	protected Object transferDataStr(String responseStr) {
		Logger.d("cooker", "-----------responseStr = " + responseStr);
		FileDetailResponse response = new FileDetailResponse();
		try {
			JSONObject json = new JSONObject(responseStr);
			JSONObject result = json.getJSONObject("result");
			response.resultCode = result.getString("code");
			JSONObject data = result.getJSONObject("data");
			response.model.blocksize = data.getString("blocksize");
			response.model.range = data.getString("range");
			// The constructor sets isRepeatUpload to false, so the server's hashcode and
			// isfinished are used; the other branch keeps the local hash and forces isfinished to
			// "0".
			if (isRepeatUpload) {
				response.model.md5 = hashcode;
				response.model.isfinished = "0";
			} else {
				response.model.md5 = data.getString("hashcode");
				response.model.isfinished = data.getString("isfinished");
				// filecode is read only when isfinished is "1". A JSON error leaves the response
				// partly filled and is swallowed without logging.
				if (response.model.isfinished.equals("1")) {
					response.model.uuid = data.getString("filecode");
				}
			}
			response.model.filelocal = filelocal;
		} catch (JSONException e) {
		}
		return response;
	}
}
