/*
 * Posts text fields and files as one multipart/form-data request and returns the response body
 * parsed as a JSONObject. The charset given at construction encodes the text parts and decodes the
 * reply.
 */
package com.brilanex.app.upload;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 값과 파일(경로)을 multipart/form-data 로 올리고 응답을 JSONObject 로 돌려준다.
 */
public class MultipartUpload
{
	private final String uploadUrl;
	private final String charset;

	public MultipartUpload(String uploadUrl, String charset)
	{
		this.uploadUrl = uploadUrl;
		this.charset = charset;
	}

	public JSONObject upload(Map<String, String> params, Map<String, String> files) throws Exception
	{
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		// Text parts carry the charset in their type, matching the bytes made with
		// getBytes(charset).
		MediaType text = MediaType.parse("text/plain; charset=" + charset);
		// 값이 없는(null) 항목은 보내지 않는다
		for (Map.Entry<String, String> param : params.entrySet())
		{
			if (param.getValue() != null)
				body.addFormDataPart(param.getKey(), null, RequestBody.create(param.getValue().getBytes(charset), text));
		}
		// Each value here is a path, and the part's filename is its last segment: for
		// /a/b/clip.mp3 that is clip.mp3.
		for (Map.Entry<String, String> file : files.entrySet())
		{
			if (file.getValue() != null)
			{
				File f = new File(file.getValue());
				body.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(f, MediaType.parse("application/octet-stream")));
			}
		}

		Request request = new Request.Builder().url(uploadUrl).post(body.build()).build();
		// execute() blocks the calling thread until the reply arrives; try-with-resources closes
		// the response.
		try (Response response = new OkHttpClient().newCall(request).execute())
		{
			return new JSONObject(new String(response.body().bytes(), charset));
		}
	}
}
