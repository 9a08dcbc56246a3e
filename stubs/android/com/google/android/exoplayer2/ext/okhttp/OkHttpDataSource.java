// Stand-in for ExoPlayer extension-okhttp's OkHttpDataSource (not served): only the members telverex.PlayerInstance uses.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Reads one DataSpec over okhttp; a non-2xx answer throws InvalidResponseCodeException with its body. */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    /** Makes data sources that all call through one okhttp client. */
    public static final class Factory implements DataSource.Factory {
        private final Call.Factory callFactory;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory);
        }
    }

    private final Call.Factory callFactory;
    private final Map<String, String> requestProperties = new HashMap<>();
    @Nullable private DataSpec dataSpec;
    @Nullable private Response response; // set while open
    private long bytesRemaining;

    private OkHttpDataSource(Call.Factory callFactory) {
        super(/* isNetwork= */ true);
        this.callFactory = callFactory;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        // Unlike ExoPlayer's class without FLAG_ALLOW_GZIP, no Accept-Encoding: identity is sent,
        // so a gzipped body has length -1.
        Map<String, String> headers = new HashMap<>(requestProperties);
        headers.putAll(dataSpec.httpRequestHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            request.header("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        // A POST without httpBody gets a null body, which okhttp rejects; ExoPlayer's class sends
        // an empty one.
        request.method(dataSpec.getHttpMethodString(), dataSpec.httpBody == null ? null : RequestBody.create(dataSpec.httpBody));
        Response answer;
        try {
            answer = callFactory.newCall(request.build()).execute();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        ResponseBody body = answer.body();
        // Any non-2xx throws here; ExoPlayer's class treats a 416 at the document's end as an
        // empty open.
        if (!answer.isSuccessful()) {
            byte[] errorBody;
            try {
                errorBody = body.bytes();
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            answer.close();
            throw new InvalidResponseCodeException(
                    answer.code(), answer.message(), null, answer.headers().toMultimap(), dataSpec, errorBody);
        }
        // A server that ignores Range answers 200 with the whole resource: skip up to the position.
        long skip = answer.code() == 200 ? dataSpec.position : 0;
        long contentLength = body.contentLength();
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                : contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
        try {
            body.source().skip(skip);
        } catch (IOException e) {
            answer.close();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        response = answer;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0 || response == null) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        int read;
        try {
            read = response.body().source().read(buffer, offset, toRead);
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
            transferEnded();
        }
    }

    @Nullable
    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }
}
