package com.qualcomm.QCAR;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// An httpParams class that wraps the android apache http params
public class QcarHttpParams
{
  private static final String TAG = "QCAR";

  // The delay before the request is started in ms
  int delayedStart_ms;
  
  // The request timeout in ms
  int requestTimeout_ms;
  
  // Creates an HTTP params instance
  public static HttpParams createHttpParams(QcarHttpParams qcarHttpParams)
  {
    // Android implementation
    HttpParams httpparams = new BasicHttpParams();
    
    // The same value limits both the connect phase and each socket read.
    HttpConnectionParams.setConnectionTimeout(httpparams, qcarHttpParams.requestTimeout_ms);
    HttpConnectionParams.setSoTimeout(httpparams, qcarHttpParams.requestTimeout_ms);
    return httpparams;
  }
}
