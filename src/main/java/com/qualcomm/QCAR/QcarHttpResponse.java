package com.qualcomm.QCAR;

import org.apache.http.HttpResponse;

// What QcarHttpClient.execute returns, built from the HTTP response
public class QcarHttpResponse
{
    public static QcarHttpResponse createQcarResponse(HttpResponse response)
    {
        return new QcarHttpResponse();
    }
}
