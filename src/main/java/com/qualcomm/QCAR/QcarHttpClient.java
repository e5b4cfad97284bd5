package com.qualcomm.QCAR;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// An httpClient class that wraps the android apache http client
//
// Note: do not use the same QcarHttpClient instance in multiple threads as this will
// cause the cancel command to cancel the execute commands run with the threads.
public class QcarHttpClient
{
  private static final String LOGTAG = "QCAR";
  private Future postTask = null;

  // Inner class to help with timeout wrapping in execute()
  private class HttpResponseCallable implements Callable
  {
    private QcarHttpPost qcarPost;
    private QcarHttpParams qcarParams;
    
    public HttpResponseCallable(QcarHttpPost post, QcarHttpParams params)
    {
      this.qcarPost = post;
      this.qcarParams = params;
    }
    
    @Override
    public HttpResponse call() throws Exception
    {
      // Check the delay start
      if (qcarParams.delayedStart_ms != 0)
      {
        // The delay runs inside the worker thread, which is why execute adds it to the wait
        // timeout.
        Thread.sleep(qcarParams.delayedStart_ms);
      }

      // Android implementation: The HTTP execute call with timeout
      HttpClient httpclient = new DefaultHttpClient(QcarHttpParams.createHttpParams(qcarParams));
      return httpclient.execute(QcarHttpPost.createHttpPost(qcarPost));
    }
  }

  // Method will cancel the post request if one was started
  public boolean cancel()
  {
    if (postTask != null)
    {
      // Passing true interrupts the worker, which can stop the delay sleep or the blocking
      // request.
      return postTask.cancel(true);
    }
    return false;
  }

  // Method will run the post request
  public QcarHttpResponse execute(QcarHttpPost qcarRequest, QcarHttpParams qcarParams)
  {
    if (qcarRequest == null)
    {
      return null;
    }
    try
    {
      // Starting task in a separate thread to allow for timeout tracking
      ExecutorService exService = Executors.newSingleThreadExecutor();
      postTask = exService.submit(new HttpResponseCallable(qcarRequest, qcarParams));
      // The worker thread ends once this request is done or cancelled.
      exService.shutdown();
      
      // Blocking call for thread to finish task
      HttpResponse response = null;
      
      // The total wait is the delay plus the timeout, for example 500 + 10000 gives a limit of
      // 10500 ms.
      response = (HttpResponse)postTask.get((qcarParams.delayedStart_ms + qcarParams.requestTimeout_ms), TimeUnit.MILLISECONDS);
      return QcarHttpResponse.createQcarResponse(response);
    }
    catch (Exception e)
    {
      if (postTask != null)
      {
        postTask.cancel(true);
      }
    }
    return null;
  }
}
