package com.brilanex.app.upload;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs a multipart upload off the calling thread and posts the resulting JSON to the handler.
 */
public class UploadThread extends Thread
{
	private Handler handler;

	private HashMap<String, String> paramMap;
	private HashMap<String, String> filePathMap;
	private String uploadUrl;

	public UploadThread(Handler handler, HashMap<String, String> paramMap, HashMap<String, String> filePathMap, String uploadUrl)
	{
		this.handler = handler;

		this.paramMap = paramMap;
		this.filePathMap = filePathMap;
		this.uploadUrl = uploadUrl;
	}

	public void run()
	{
		super.run();

		try
		{
			MultipartUpload upload = new MultipartUpload(uploadUrl, "UTF-8");

			JSONObject result = upload.upload(paramMap, filePathMap);

			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failure is also sent as what = 1, with no result, so the handler tells the page
			// that the upload failed.
			handler.sendEmptyMessage(1);
		}
	}
}
