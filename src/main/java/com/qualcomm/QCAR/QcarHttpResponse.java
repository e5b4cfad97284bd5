package com.qualcomm.QCAR;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

// What QcarHttpClient.execute returns, built from the HTTP response
public class QcarHttpResponse
{
    public int statusCode;
    public String contentType;
    /**
     * Starts empty, so a response without a body reads as zero bytes rather than null.
     */
    public byte[] content = new byte[0];

    // Reads the whole body; a response without one (e.g. 204) keeps no content type and no content
    public static QcarHttpResponse createQcarResponse(HttpResponse response) throws IOException
    {
        QcarHttpResponse ret = new QcarHttpResponse();
        ret.statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        if (entity != null)
        {
            // A body may come without a Content-Type header; contentType then stays null.
            ret.contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
            ret.content = EntityUtils.toByteArray(entity);
        }
        return ret;
    }
}
