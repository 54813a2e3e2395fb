package cht.bss.common2.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;

/**
 * Stand-in for the maker's Network2Util (not served by any registry), over Apache HttpClient 5.
 * Headers are given as one comma-joined string of "Name: value" pairs; a call answers
 * {statusCode, body}. A POST with attached files, or with multipart forced, sends the body as the
 * text part named by setTextBlockName and each file as a file part.
 */
public class Network2Util {

	private final List<String[]> attachFiles = new ArrayList<>();
	private boolean forceMultiPart = false;
	private String textBlockName = "text";

	public void addAttachFile(String partName, String filePath) {
		attachFiles.add(new String[] { partName, filePath });
	}

	public void setForceMultiPart(boolean forceMultiPart) {
		this.forceMultiPart = forceMultiPart;
	}

	public void setTextBlockName(String textBlockName) {
		this.textBlockName = textBlockName;
	}

	public String[] httpCliGet(String url, String header, String charset, Integer timeoutSeconds, String proxyHost,
			Integer proxyPort) throws IOException {
		HttpGet get = new HttpGet(url);
		setHeaders(get, header);
		return execute(get, charset, timeoutSeconds, proxyHost, proxyPort);
	}

	public String[] httpCliPost(String url, String header, String body, String charset, Integer timeoutSeconds,
			String proxyHost, Integer proxyPort) throws IOException {
		Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
		HttpPost post = new HttpPost(url);
		String contentType = setHeaders(post, header);
		if (forceMultiPart || !attachFiles.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(cs);
			builder.addTextBody(textBlockName, body == null ? "" : body, ContentType.APPLICATION_JSON.withCharset(cs));
			for (String[] attach : attachFiles) {
				File file = new File(attach[1]);
				builder.addBinaryBody(attach[0], file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
			}
			post.setEntity(builder.build());
		} else {
			ContentType type = contentType == null ? ContentType.APPLICATION_JSON.withCharset(cs) : ContentType.parse(contentType);
			post.setEntity(new StringEntity(body == null ? "" : body, type));
		}
		return execute(post, charset, timeoutSeconds, proxyHost, proxyPort);
	}

	/** Sets every header but Content-Type, which is returned for the entity. */
	private String setHeaders(HttpUriRequestBase request, String header) {
		String contentType = null;
		if (header == null) {
			return null;
		}
		for (String pair : header.split(",")) {
			int idx = pair.indexOf(':');
			if (idx <= 0) {
				continue;
			}
			String name = pair.substring(0, idx).trim();
			String value = pair.substring(idx + 1).trim();
			if ("Content-Type".equalsIgnoreCase(name)) {
				contentType = value;
			} else {
				request.addHeader(name, value);
			}
		}
		return contentType;
	}

	private String[] execute(HttpUriRequestBase request, String charset, Integer timeoutSeconds, String proxyHost,
			Integer proxyPort) throws IOException {
		int seconds = timeoutSeconds == null ? 60 : timeoutSeconds;
		RequestConfig.Builder config = RequestConfig.custom()
				.setConnectionRequestTimeout(Timeout.of(seconds, TimeUnit.SECONDS))
				.setResponseTimeout(Timeout.of(seconds, TimeUnit.SECONDS));
		if (proxyHost != null && proxyPort != null) {
			config.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		request.setConfig(config.build());
		Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return client.execute(request, response -> new String[] { String.valueOf(response.getCode()),
					response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), cs) });
		}
	}
}
